/*
 * Looks up, lists, saves, updates and deletes device records keyed by IP address, through a DAO
 * over the shared database helper's database. Writes turn a DeviceInfo into a DeviceTableEntity
 * through setDataSource. Reads turn each entity returned by the DAO into a DeviceInfo by passing
 * it, alone in a list, to DeviceInfo.convert.
 */
package jp.co.branevan.pjqconnection.data;

import android.content.Context;

import cn.com.talvilor.lib.data.db.DataEntity;
import cn.com.talvilor.lib.data.db.DatabaseDao;

import java.util.ArrayList;
import java.util.List;

import jp.co.branevan.pjqconnection.model.DeviceInfo;

/**
 * デバイステーブルマネージャ
 * 
 */
public class DeviceTableMgr
{
	// データベースディオブジェクト
	private DatabaseDao mDao;

	public DeviceTableMgr(Context con) throws Exception
	{
		// Throws when no helper is returned, so a constructed manager always has a DAO to use.
		LiveViewerDbHelper DatabaseMgr = LiveViewerDbHelper.getDatabaseMgr(con);
		if (null == DatabaseMgr)
			throw new Exception("DatabaseMgr is Null.");

		mDao = new DatabaseDao(DatabaseMgr.getDatabase());
	}

	/**
	 * IPでデバイス検索
	 * 
	 * @param ip
	 * @return
	 */
	public DeviceInfo getDevice(String ip)
	{
		DatabaseDao.QueryArguments query = mDao.new QueryArguments();
		query.setTableName(DeviceTableEntity.TABLE_NAME);
		// The lower-case ip matches the IP column because SQLite column names are not
		// case-sensitive.
		query.setSelection("ip = ?");
		query.setSelectionArgs(new String[] { ip });

		List objList = mDao.query(query, DeviceTableEntity.class);
		DeviceInfo device = null;
		// Only the first matching row is returned; no match, or a null list from the DAO, gives
		// null.
		if (objList != null && objList.size() > 0)
		{
			device = new DeviceInfo();
			List<DataEntity> entityList = new ArrayList<DataEntity>();
			entityList.add((DeviceTableEntity) objList.get(0));
			device.convert(entityList);
			entityList.clear();
		}
		return device;
	}

	/**
	 * デバイステーブルからデータを全部検索
	 * 
	 * @return
	 */
	public ArrayList<DeviceInfo> getAllDevice()
	{
		DatabaseDao.QueryArguments query = mDao.new QueryArguments();
		query.setTableName(DeviceTableEntity.TABLE_NAME);

		List objList = mDao.query(query, DeviceTableEntity.class);

		ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();

		if (objList != null)
		{
			List<DataEntity> entityList = new ArrayList<DataEntity>();
			// The one list is refilled for each row, so every convert call gets a single entity;
			// rows that convert rejects are left out.
			for (int i = 0; i < objList.size(); i++)
			{
				entityList.add((DeviceTableEntity) objList.get(i));

				DeviceInfo device = new DeviceInfo();
				if (device.convert(entityList))
					deviceList.add(device);

				entityList.clear();
			}
		}

		return deviceList;
	}

	/**
	 * デバイス保存
	 * 
	 * @param info
	 * @return
	 */
	public boolean save(DeviceInfo info)
	{
		// タエンティティオブジェクト
		DeviceTableEntity entity = new DeviceTableEntity();
		entity.setDataSource(info);

		mDao.add(DeviceTableEntity.TABLE_NAME, "IP", entity);

		return true;
	}

	/**
	 * デバイス削除
	 * 
	 * @param ip
	 * @return
	 */
	public boolean deleteDevice(final String ip)
	{
		String st = "IP = ?";
		mDao.delete(DeviceTableEntity.TABLE_NAME, st, new String[] { String.valueOf(ip) });
		return true;
	}

	public long deleteAllDevice()
	{
		// Returns whatever count the DAO reports for clearing the whole table.
		return mDao.deleteAll(DeviceTableEntity.TABLE_NAME);
	}

	/**
	 * デバイス修正
	 * 
	 * @param ip
	 * @param info
	 * @return
	 */
	public long updateDevice(String ip, DeviceInfo info)
	{
		long result = 0;

		// タエンティティオブジェクト
		DeviceTableEntity entity = new DeviceTableEntity();
		entity.setDataSource(info);
		// デバイス修正処理の条件の指定
		String conditionStr = "IP = ?";
		// A null ip becomes the string "null" through String.valueOf, so the update then matches
		// only rows whose IP holds that text.
		result = mDao.update(DeviceTableEntity.TABLE_NAME, entity, conditionStr, new String[] { String.valueOf(ip) });

		return result;
	}
}
