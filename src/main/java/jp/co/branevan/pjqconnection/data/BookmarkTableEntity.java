/*
 * Maps a bookmark's title and URL between a Bookmark object, a Cursor row and a ContentValues
 * record for the bookmark table. Callers fill an instance with setDataSource before the DAO reads
 * it through makeContentValues. Query rows come back through convertCursor, which fills and
 * returns this same instance.
 */
package jp.co.branevan.pjqconnection.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.talvilor.lib.data.db.DataEntity;

import jp.co.branevan.pjqconnection.model.Bookmark;
import jp.co.branevan.pjqconnection.setting.Constants;

public class BookmarkTableEntity extends DataEntity
{
	// カラム
	private String title;
	/**
	 * Both fields stay null until setDataSource or convertCursor fills them.
	 */
	private String url;
	/**
	 * 表名
	 */
	public static final String TABLE_NAME = Constants.BOOKMARK_TABLE_NAME;
	/**
	 * カラム名
	 */
	public static final String COLUMN_NAME_URL = "url";
	private static final String COLUMN_NAME_TITLE = "title";

	/**
	 * ブックマークテーブルエンティティコンストラクタ
	 */
	public BookmarkTableEntity()
	{

	}

	/**
	 * Getterメソッド
	 * 
	 * @return タイトル
	 */
	public String getBookmarkTableTitle()
	{
		return title;
	}

	/**
	 * Getterメソッド
	 * 
	 * @return URL
	 */
	public String getBookmarkTableUrl()
	{
		return url;
	}

	/**
	 * Setterメソッド
	 * 
	 * @param title
	 */
	private void setBookmarkTableTitle(final String title)
	{
		this.title = title;
	}

	/**
	 * Setterメソッド
	 * 
	 * @param url
	 */
	private void setBookmarkTableUrl(final String url)
	{
		this.url = url;
	}

	@SuppressWarnings("static-access")
	@Override
	public DataEntity convertCursor(Cursor cursor)
	{

		// The cursor must contain both the title and url columns; for an absent one getColumnIndex
		// yields -1, and reading that index throws.
		this.setBookmarkTableTitle(cursor.getString(cursor.getColumnIndex(BookmarkTableEntity.COLUMN_NAME_TITLE)));
		this.setBookmarkTableUrl(cursor.getString(cursor.getColumnIndex(BookmarkTableEntity.COLUMN_NAME_URL)));
		return this;
	}

	@SuppressWarnings("static-access")
	@Override
	public ContentValues makeContentValues()
	{

		// Null fields are put as null values, so a fresh entity yields a record with both columns
		// null.
		ContentValues cv = new ContentValues();
		cv.put(BookmarkTableEntity.COLUMN_NAME_TITLE, this.getBookmarkTableTitle());
		cv.put(BookmarkTableEntity.COLUMN_NAME_URL, this.getBookmarkTableUrl());
		return cv;
	}

	/**
	 * オブジェクト<Bookmark>からEntityに引き渡す
	 * 
	 * @param Bookmark
	 */
	public void setDataSource(final Bookmark Bookmark)
	{
		// A null bookmark leaves both fields as they were.
		if (Bookmark == null)
		{
			return;
		}

		this.setBookmarkTableTitle(Bookmark.getTitle());
		this.setBookmarkTableUrl(Bookmark.getUrl());
	}
}
