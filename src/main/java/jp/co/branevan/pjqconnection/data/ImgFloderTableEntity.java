/*
 * Maps an image folder's name and selection flag between a PJItem, a Cursor row and a
 * ContentValues record for the image folder table. setDataSource fills the fields from a PJItem,
 * and makeContentValues writes them out. convertCursor fills and returns this same instance from a
 * query row.
 */
package jp.co.branevan.pjqconnection.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.talvilor.lib.data.db.DataEntity;

import jp.co.branevan.pjqconnection.model.PJItem;
import jp.co.branevan.pjqconnection.setting.Constants;

public class ImgFloderTableEntity extends DataEntity
{
	// カラム
	private String folderName;
	private String selected;

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = Constants.IMG_FLODER_TABLE_NAME;
	/**
	 * カラム名
	 */
	public static final String COLUMN_NAME_FOLDER = "folder";
	public static final String COLUMN_NAME_SELECTED = "selected";

	/**
	 * 画像フォルダテーブルエンティティコンストラクタ
	 */
	public ImgFloderTableEntity()
	{

	}
	public String getImgTableFolderName()
	{
		return folderName;
	}

	public String getImgTableSelected()
	{
		return selected;
	}

	public void setImgTableFolderName(String folderName)
	{
		this.folderName = folderName;
	}

	public void setImgTableSelected(String selected)
	{
		this.selected = selected;
	}

	@SuppressWarnings("static-access")
	@Override
	public DataEntity convertCursor(Cursor cursor)
	{

		// The cursor must include both the folder and selected columns; otherwise getColumnIndex
		// gives -1, and reading that index throws.
		this.setImgTableFolderName(cursor.getString(cursor.getColumnIndex(ImgFloderTableEntity.COLUMN_NAME_FOLDER)));
		this.setImgTableSelected(cursor.getString(cursor.getColumnIndex(ImgFloderTableEntity.COLUMN_NAME_SELECTED)));
		return this;
	}

	@SuppressWarnings("static-access")
	@Override
	public ContentValues makeContentValues()
	{

		ContentValues cv = new ContentValues();
		cv.put(ImgFloderTableEntity.COLUMN_NAME_FOLDER, this.getImgTableFolderName());
		cv.put(ImgFloderTableEntity.COLUMN_NAME_SELECTED, this.getImgTableSelected());

		return cv;
	}

	/**
	 * オブジェクト<PJItem>からEntityに引き渡す
	 * 
	 * @param item
	 */
	public void setDataSource(final PJItem item)
	{
		// A null item leaves both fields unchanged.
		if (item == null)
		{
			return;
		}

		this.folderName = item.getContent();
		// The flag is stored as text, so a selected item gives "true" and an unselected one gives
		// "false".
		this.selected = String.valueOf(item.isSelect());

	}

}
