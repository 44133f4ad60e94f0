/*
 * Saves, looks up, lists, edits and deletes bookmarks keyed by URL, through a DAO over the shared
 * database helper. Each write builds a BookmarkTableEntity from a Bookmark and hands it to the
 * DAO. Each read queries with the entity class, then turns every returned entity into a Bookmark
 * by passing it, alone in a list, to Bookmark.convert. Every method uses the DAO that the
 * constructor creates.
 */
package jp.co.branevan.pjqconnection.data;

import android.content.Context;

import cn.com.talvilor.lib.data.db.DataEntity;
import cn.com.talvilor.lib.data.db.DatabaseDao;

import java.util.ArrayList;
import java.util.List;

import jp.co.branevan.pjqconnection.model.Bookmark;

/**
 * ブックマークテーブルマネージャ
 * 
 */
public class BookmarkTableMgr
{
	// データベースディオブジェクト
	private DatabaseDao mDao = null;

	public BookmarkTableMgr(Context con) throws Exception
	{
		// Throws instead of leaving mDao null when no helper is returned, so a constructed manager
		// always holds a DAO.
		LiveViewerDbHelper DatabaseMgr = LiveViewerDbHelper.getDatabaseMgr(con);
		if (null == DatabaseMgr)
			throw new Exception("DatabaseMgr is Null.");

		mDao = new DatabaseDao(DatabaseMgr.getDatabase());
	}

	/**
	 * ブックマーク保存
	 * 
	 * @param Bookmark
	 * @return
	 */
	public boolean saveBookmark(Bookmark Bookmark)
	{
		// タエンティティオブジェクト
		BookmarkTableEntity entity = new BookmarkTableEntity();
		// A null bookmark still reaches add, with both columns null, because setDataSource then
		// leaves the entity's fields unset.
		entity.setDataSource(Bookmark);

		mDao.add(BookmarkTableEntity.TABLE_NAME, BookmarkTableEntity.COLUMN_NAME_URL, entity);
		return true;
	}

	/**
	 * URLでブックマーク検索
	 * 
	 * @param url
	 * @return
	 */
	public Bookmark searchBookmark(String url)
	{
		DatabaseDao.QueryArguments query = mDao.new QueryArguments();
		query.setTableName(BookmarkTableEntity.TABLE_NAME);
		query.setSelection(BookmarkTableEntity.COLUMN_NAME_URL + " = ?");
		query.setSelectionArgs(new String[] { url });

		List objList = mDao.query(query, BookmarkTableEntity.class);

		Bookmark Bookmark = null;
		// Only the first matching row is used; no match, or a null list from the DAO, gives null.
		if (objList != null && objList.size() > 0)
		{
			Bookmark = new Bookmark();
			List<DataEntity> entityList = new ArrayList<DataEntity>();
			entityList.add((BookmarkTableEntity) objList.get(0));

			Bookmark.convert(entityList);
			entityList.clear();
		}

		return Bookmark;
	}

	/**
	 * ブックマークテーブルからデータを全部検索
	 * 
	 * @return
	 */
	public ArrayList<Bookmark> getAllBookmark()
	{
		DatabaseDao.QueryArguments query = mDao.new QueryArguments();
		query.setTableName(BookmarkTableEntity.TABLE_NAME);

		List objList = mDao.query(query, BookmarkTableEntity.class);

		ArrayList<Bookmark> BookmarkList = new ArrayList<Bookmark>();

		if (objList != null)
		{
			List<DataEntity> entityList = new ArrayList<DataEntity>();
			// The one list is cleared after each row, so every convert call sees exactly one
			// entity. Rows whose convert returns false are left out, and a null query result gives
			// an empty list.
			for (int i = 0; i < objList.size(); i++)
			{
				entityList.add((BookmarkTableEntity) objList.get(i));

				Bookmark Bookmark = new Bookmark();
				if (Bookmark.convert(entityList))
					BookmarkList.add(Bookmark);

				entityList.clear();
			}
		}

		return BookmarkList;
	}

	/**
	 * ブックマーク修正
	 * 
	 * @param url
	 * @param Bookmark
	 * @return
	 */
	public long editBookMark(String url, Bookmark Bookmark)
	{
		long result = 0;

		// タエンティティオブジェクト
		BookmarkTableEntity entity = new BookmarkTableEntity();
		entity.setDataSource(Bookmark);
		// ブックマーク修正処理の条件の指定
		String conditionStr = BookmarkTableEntity.COLUMN_NAME_URL + " = ?";
		// String.valueOf turns a null url into the text "null", so the condition then matches only
		// rows whose url holds that literal string.
		result = mDao.update(BookmarkTableEntity.TABLE_NAME, entity, conditionStr, new String[] { String.valueOf(url) });

		return result;
	}

	/**
	 * ブックマーク削除
	 * 
	 * @param url
	 * @return
	 */
	public boolean deleteBookmark(final String url)
	{
		String st = BookmarkTableEntity.COLUMN_NAME_URL + " = ?";
		mDao.delete(BookmarkTableEntity.TABLE_NAME, st, new String[] { String.valueOf(url) });
		return true;
	}

}
