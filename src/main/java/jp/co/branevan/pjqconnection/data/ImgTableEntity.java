/*
 * Maps one row of the image table to fields and back: convertCursor fills the fields from a cursor
 * by column name, makeContentValues writes the same four columns, and setDataSource copies them
 * from an ImgInfo.
 */
package jp.co.branevan.pjqconnection.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.talvilor.lib.data.db.DataEntity;
import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.setting.Constants;

public class ImgTableEntity extends DataEntity
{
	public static final String TABLE_NAME = Constants.IMG_TABLE_NAME;

	public static final String COLUMN_NAME_IMG = "img";

	public static final String COLUMN_NAME_FOLDER = "folder";

	public static final String COLUMN_NAME_NUMBER = "number";

	public static final String COLUMN_NAME_SELECTED = "selected";

	private int number;

	private String imgName;

	private String folderName;

	/**
	 * Holds the selection as the text form of a boolean, "true" or "false"; the selected-image
	 * query in ImgTableMgr compares against exactly this text.
	 */
	private String selected;

	public int getImgTableNumber()
	{
		return this.number;
	}

	public String getImgTableImgName()
	{
		return this.imgName;
	}

	public String getImgTableFolderName()
	{
		return this.folderName;
	}

	public String getImgTableSelected()
	{
		return this.selected;
	}

	public void setImgTableNumber(int number)
	{
		this.number = number;
	}

	public void setImgTableImgName(String imgName)
	{
		this.imgName = imgName;
	}

	public void setImgTableFolderName(String folderName)
	{
		this.folderName = folderName;
	}

	public void setImgTableSelected(String isSelected)
	{
		this.selected = isSelected;
	}

	@Override
	public DataEntity convertCursor(Cursor cursor)
	{
		setImgTableNumber(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_NUMBER)));
		setImgTableImgName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IMG)));
		setImgTableFolderName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FOLDER)));
		setImgTableSelected(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SELECTED)));
		return this;
	}

	@Override
	public ContentValues makeContentValues()
	{
		ContentValues values = new ContentValues();
		// The number column is the one getFolder sorts on, ascending.
		values.put(COLUMN_NAME_NUMBER, Integer.valueOf(getImgTableNumber()));
		values.put(COLUMN_NAME_IMG, getImgTableImgName());
		values.put(COLUMN_NAME_FOLDER, getImgTableFolderName());
		values.put(COLUMN_NAME_SELECTED,getImgTableSelected());
		return values;
	}

	public void setDataSource(ImgInfo imgInfo)
	{
		if (imgInfo == null)
		{
			// A null source is logged and the fields keep their current values, which on a new
			// entity are 0 and nulls.
			PJApplication.AppLog(61, "ImgTableEntity: setDataSource: ImgInfo is NULL ", false);
			return;
		}
		this.setImgTableNumber(imgInfo.getNumber());
		this.setImgTableImgName(imgInfo.getImgName());
		this.setImgTableFolderName(imgInfo.getFolderName());
		// String.valueOf turns the flag into "true" or "false", so the stored text matches the
		// String.valueOf(true) used when querying selected images.
		this.setImgTableSelected(String.valueOf(imgInfo.isSelected()));
	}
}
