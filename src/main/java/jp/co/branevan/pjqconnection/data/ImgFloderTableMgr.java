/*
 * Stores projector folder items as rows of the folder table and reads them back as PJItem objects.
 * Writes wrap an item in an ImgFloderTableEntity and pass it to a DatabaseDao built on the shared
 * database helper. Rows are matched on the folder column, which updates fill from the item's
 * content. Selecting an image path is a read-modify-write: the whole folder list is loaded, each
 * item's select flag is set by comparing its content with the folder name taken from the path, and
 * every item is written back.
 */
package jp.co.branevan.pjqconnection.data;

import android.content.Context;

import cn.com.talvilor.lib.data.db.DataEntity;
import cn.com.talvilor.lib.data.db.DatabaseDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.branevan.pjqconnection.model.PJItem;

public class ImgFloderTableMgr
{
	private final DatabaseDao mDao;

	/**
	 * Throws when the shared helper is null rather than building a DAO without a database.
	 */
	public ImgFloderTableMgr(Context context) throws Exception {
		LiveViewerDbHelper mDatabaseMgr = LiveViewerDbHelper.getDatabaseMgr(context);
		if (mDatabaseMgr == null) {
			throw new Exception("DatabaseMgr is Null.");
		}
		this.mDao = new DatabaseDao(mDatabaseMgr.getDatabase());
	}

	public boolean saveImgFloderInfo(PJItem imgFloderInfo)
	{
		ImgFloderTableEntity imgFloderEntity = new ImgFloderTableEntity();
		imgFloderEntity.setDataSource(imgFloderInfo);
		this.mDao.add(ImgFloderTableEntity.TABLE_NAME, "folder", imgFloderEntity);
		return true;
	}

	public boolean deleteFolder(String folderName)
	{
		String sql = "folder = ?";
		this.mDao.delete(ImgFloderTableEntity.TABLE_NAME, sql, new String[] { folderName });
		return true;
	}

	public ArrayList<PJItem> getFolderList()
	{
		DatabaseDao.QueryArguments queryArgs = this.mDao.new QueryArguments();
		queryArgs.setTableName(ImgFloderTableEntity.TABLE_NAME);

		List tmpEntityList = this.mDao.query(queryArgs, ImgFloderTableEntity.class);
		ArrayList<PJItem> imgFloderList = new ArrayList<PJItem>();
		if (tmpEntityList != null)
		{
			List<DataEntity> tmpList = new ArrayList<DataEntity>();
			for (int i = 0; i < tmpEntityList.size(); i++)
			{
				// Entities go through convert one at a time in a one-element list that is cleared
				// after each pass; items whose convert returns false are left out of the result.
				tmpList.add((ImgFloderTableEntity)tmpEntityList.get(i));
				PJItem info = new PJItem();
				if (info.convert(tmpList))
				{
					imgFloderList.add(info.convertToPJItem());

				}
				tmpList.clear();
			}
		}

		return imgFloderList;
	}

	public long updateImage(PJItem pjImage)
	{
		if (pjImage == null)
		{
			return 0L;
		}
		String QFolderName = "folder = ?";
		String[] ImageQueryId = new String[] {
			pjImage.getContent()
		};

		ImgFloderTableEntity imgTableInfo = new ImgFloderTableEntity();
		imgTableInfo.setDataSource(pjImage);
		return this.mDao.update(ImgFloderTableEntity.TABLE_NAME,imgTableInfo,QFolderName,ImageQueryId);
	}

	public void updateImageList(List<PJItem> pjImageList)
	{
		if ((pjImageList == null) || (pjImageList.size() == 0))
		{
			return;
		}
		for (PJItem pItem : pjImageList) {
			String QFolderName = "folder = ?";
			String[] ImageQueryId = new String[] {
				pItem.getContent()
			};

			ImgFloderTableEntity imgTableInfo = new ImgFloderTableEntity();
			imgTableInfo.setDataSource(pItem);
			this.mDao.update(ImgFloderTableEntity.TABLE_NAME,imgTableInfo,QFolderName,ImageQueryId);
		}
	}

	public void updateSelectImage(String path)
	{
		if (path == null)
		{
			return;
		}

		String relativePath = "";
		String relativeName = "";
		if (path.equals(""))
		{
			relativePath = "";
			relativeName = "";
		}
		else
		{
			try {
				String imageInfo = "MyPictures" + File.separator;
				int startIndex = imageInfo.length();
				// For /sdcard/MyPictures/Trip/a.jpg with / as separator, the marker MyPictures/ is
				// 11 characters long, so relativePath becomes Trip/a.jpg and relativeName Trip. If
				// relativePath has no separator, the substring throws, the exception is swallowed
				// and relativeName stays empty.
				relativePath = path.substring(path.lastIndexOf(imageInfo) + startIndex);
				relativeName = relativePath.substring(0, relativePath.lastIndexOf(File.separator));
			}catch (Exception e) {

			}
		}

		ArrayList<PJItem> imgFolderList = getFolderList();
		for (PJItem folderInfo : imgFolderList)
		{
			// An empty relativeName matches only folders whose content is empty, so an empty path
			// clears the flag on every other folder.
			if (folderInfo.getContent().equals(relativeName))
			{
				folderInfo.setSelect(true);
			}
			else {
				folderInfo.setSelect(false);
			}
		}
		updateImageList(imgFolderList);
	}
}
