/*
 * Reads and writes image rows, each keyed by its folder and image name, through a DatabaseDao on
 * the shared database helper. Queries return ImgTableEntity rows that are turned into ImgInfo
 * through ImgTableInfo, one entity per convert call. Writes build an ImgTableEntity from an
 * ImgInfo. Folder listings come back ordered by the number column, and the selected-image lookup
 * filters on the text flag stored by ImgTableEntity.
 */
package jp.co.branevan.pjqconnection.data;

import android.content.Context;

import cn.com.talvilor.lib.data.db.DataEntity;
import cn.com.talvilor.lib.data.db.DatabaseDao;
import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import java.util.ArrayList;
import java.util.List;

import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.ImgTableInfo;

public class  ImgTableMgr {

    private final DatabaseDao mDao;

	public ImgTableMgr(Context context) throws Exception {
		LiveViewerDbHelper mDatabaseMgr = LiveViewerDbHelper.getDatabaseMgr(context);
		if (mDatabaseMgr == null) {
			throw new Exception("DatabaseMgr is Null.");
		}
		this.mDao = new DatabaseDao(mDatabaseMgr.getDatabase());
	}

	public ArrayList<ImgInfo> getSelectPictureByFolder(String folderName)
    {
        PJApplication.AppLog(60,  "saveImgInfo: getSelectPictureByFolder: Name = " + folderName, false);
        DatabaseDao.QueryArguments queryArgs = this.mDao.new QueryArguments();
        queryArgs.setTableName(ImgTableEntity.TABLE_NAME);
        String QFolderName = ImgTableEntity.COLUMN_NAME_FOLDER + " = ? and " + ImgTableEntity.COLUMN_NAME_SELECTED + " =?";
        queryArgs.setSelection(QFolderName);
        // The flag is compared as the string "true", matching how ImgTableEntity stores booleans,
        // so only the folder's selected images are returned.
        queryArgs.setSelectionArgs(new String[] {folderName,String.valueOf(true)}   );

        List tmpEntityList = this.mDao.query(queryArgs, ImgTableEntity.class);
        ArrayList<ImgInfo> imgInfoList = new ArrayList<ImgInfo>();
        if (tmpEntityList != null)
        {
            List<DataEntity> tmpList = new ArrayList<DataEntity>();
            for (int i = 0; i < tmpEntityList.size(); i++)
            {
                // Each entity is converted alone in a one-element list that is cleared afterward;
                // rows whose convert fails are skipped, so the result can be shorter than the
                // query.
                tmpList.add((ImgTableEntity)tmpEntityList.get(i));
                ImgTableInfo info = new ImgTableInfo();
                if (info.convert(tmpList))
                {
                    imgInfoList.add(info.convertToImgInfo());

                }
                tmpList.clear();
            }
        }

        return imgInfoList;
    }

	public boolean saveImgInfo(ImgInfo imgInfo)
	{
		PJApplication.AppLog(62,"saveImgInfo: Img = " + imgInfo.getFolderName()+imgInfo.getImgName(), false);
		ImgTableEntity imgEntity = new ImgTableEntity();
		imgEntity.setDataSource(imgInfo);

		// The insert runs inside the log message, so removing or guarding this log call would also
		// drop the insert; the method returns true whatever add reports.
		PJApplication.AppLog(62,"saveImgInfo: ret = " + this.mDao.add(ImgTableEntity.TABLE_NAME,ImgTableEntity.COLUMN_NAME_IMG, imgEntity), false);
		return true;
	}

	public boolean deleteImg(String folderName, String imgName)
	{
		String sql = ImgTableEntity.COLUMN_NAME_IMG + " = ? and " + ImgTableEntity.COLUMN_NAME_FOLDER + " = ?";
		// Arguments follow the placeholder order of the where clause: image name first, then
		// folder.
		this.mDao.delete(ImgTableEntity.TABLE_NAME, sql, new String[] { imgName, folderName });

		return true;
	}

	public boolean deleteFolder(String folderName)
	{
		String sql = ImgTableEntity.COLUMN_NAME_FOLDER + " = ?";
		this.mDao.delete(ImgTableEntity.TABLE_NAME, sql, new String[] { folderName });

		return true;
	}

	public ImgInfo getImg(String folderName, String imgName)
	{
		// Either name being empty returns null without querying the table.
		if ((folderName.equals("")) || (imgName.equals("")))
		{
			return null;
		}

		DatabaseDao.QueryArguments queryArgs = this.mDao.new QueryArguments();
		queryArgs.setTableName(ImgTableEntity.TABLE_NAME);
		String QImgName = ImgTableEntity.COLUMN_NAME_IMG + " = ? and " + ImgTableEntity.COLUMN_NAME_FOLDER + " = ?";
		queryArgs.setSelection(QImgName);
		queryArgs.setSelectionArgs(new String[] {imgName,folderName}   );

		List tmpEntityList = this.mDao.query(queryArgs, ImgTableEntity.class);
		if ((tmpEntityList != null) &&(tmpEntityList.size() > 0))
		{
			List<DataEntity> tmpList = new ArrayList<DataEntity>();
			// Only the first matching row is used, and the result of convert is not checked before
			// convertToImgInfo is called.
			ImgTableEntity entity = (ImgTableEntity) tmpEntityList.get(0);
			ImgTableInfo info = new ImgTableInfo();
			tmpList.add(entity);
			info.convert(tmpList);
			tmpList.clear();
			return info.convertToImgInfo();
		}

		return null;
	}

	public ArrayList<ImgInfo> getFolder(String folderName)
	{
		PJApplication.AppLog(62,"getFolder: folderName = " + folderName + " - order: number asc", false);
		DatabaseDao.QueryArguments queryArgs = this.mDao.new QueryArguments();
		// Rows come back sorted by number ascending, so callers receive the folder's images in
		// their stored order.
		queryArgs.setOrderBy(ImgTableEntity.COLUMN_NAME_NUMBER + " asc");
		queryArgs.setTableName(ImgTableEntity.TABLE_NAME);
		String QImgName = ImgTableEntity.COLUMN_NAME_FOLDER + " = ?";
		queryArgs.setSelection(QImgName);
		queryArgs.setSelectionArgs(new String[] { folderName }   );

		List tmpEntityList = this.mDao.query(queryArgs, ImgTableEntity.class);
		ArrayList<ImgInfo> imgInfoList = new ArrayList<ImgInfo>();
		if (tmpEntityList != null)
		{
			PJApplication.AppLog(62,"getFolder: tmpEntityList = " + tmpEntityList.size(), false);
			List<DataEntity> tmpList = new ArrayList<DataEntity>();
			for (int i = 0; i < tmpEntityList.size(); i++)
			{
				tmpList.add((ImgTableEntity)tmpEntityList.get(i));
				ImgTableInfo info = new ImgTableInfo();
				if (info.convert(tmpList))
				{
					imgInfoList.add(info.convertToImgInfo());

				}
				tmpList.clear();
			}
		}
		return imgInfoList;
	}

	public long updateImage(ImgInfo imgInfo)
	{
		if (imgInfo == null)
		{
			return 0L;
		}
		PJApplication.AppLog(40,"ImgTableMgr: updateImage: " + imgInfo.getImgName(), false);
		// The row to overwrite is found by the item's own folder and image name, so a changed name
		// matches no existing row; a null input returns 0 and otherwise the DAO's update result is
		// passed back.
		String QImageName = ImgTableEntity.COLUMN_NAME_FOLDER + " = ? and " + ImgTableEntity.COLUMN_NAME_IMG + " = ?";
		String[] ImageQueryId = new String[] {
				imgInfo.getFolderName(),
				imgInfo.getImgName()
		};

		ImgTableEntity imgTableInfo = new ImgTableEntity();
		imgTableInfo.setDataSource(imgInfo);
		return this.mDao.update(ImgTableEntity.TABLE_NAME,imgTableInfo,QImageName,ImageQueryId);
	}
}
