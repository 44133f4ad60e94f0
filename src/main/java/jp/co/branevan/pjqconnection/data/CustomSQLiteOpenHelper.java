/*
 * Creates and upgrades the app's SQLite schema at version 2, with tables for devices, bookmarks,
 * images and image folders. openDB must run before getDatabase: it obtains the writable database,
 * which lets SQLiteOpenHelper run onCreate or onUpgrade, and it stores the result for later calls.
 * Subclasses supply isDBUpdate.
 */
package jp.co.branevan.pjqconnection.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;

public abstract class CustomSQLiteOpenHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and
	 * onUpgrade handles only the step up from version 1.
	 */
	private static final int DATABASE_VERSION = 2; // 数据库版本号
	private String mDBNane = null;
	private SQLiteDatabase mDB = null; // 数据库对象
	private final Context mContext; // 上下文

	/**
	 * 
	 * <p>
	 * Description:构造函数
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            数据库名
	 */
	public CustomSQLiteOpenHelper(Context context, String name)
	{
		super(context, name, null, DATABASE_VERSION); // 调用父类构造函数
		mContext = context;
		mDBNane = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// 创建设备信息表
		db.execSQL("CREATE TABLE IF NOT EXISTS DEVICE_TABLE(IP TEXT,Name TEXT,Network_Password TEXT, PJControl_Password TEXT,"
				+ "TimeCycle TEXT,ErrorStatus TEXT,MAC TEXT,Type TEXT,Panel TEXT,ModelFlg TEXT,"
				+ "Computer1_Name TEXT,Computer1_Select TEXT,Computer2_Name TEXT,Computer2_Select TEXT,"
				+ "Computer3_Name TEXT,Computer3_Select TEXT,DVI_D_Name TEXT,DVI_D_Select TEXT,"
				+ "Video_Name TEXT,Video_Select TEXT,Video1_Name TEXT,Video1_Select TEXT,"
				+ "Video2_Name TEXT,Video2_Select TEXT,S_Video_Name TEXT,S_Video_Select TEXT,"
				+ "Component_Name TEXT,Component_Select TEXT,HDMI_Name TEXT,HDMI_Select TEXT,"
				+ "HDMI1_Name TEXT,HDMI1_Select TEXT,HDMI2_Name TEXT,HDMI2_Select TEXT,"
				+ "HDMI3_Name TEXT,HDMI3_Select TEXT,HDMI4_Name TEXT,HDMI4_Select TEXT,"
				+ "LAN_Name TEXT,LAN_Select TEXT,USB_A_Name TEXT,USB_A_Select TEXT,"
				+ "USB_B_Name TEXT,USB_B_Select TEXT,HDBaseT_Name TEXT,HDBaseT_Select TEXT,"
				+ "SDI_Name TEXT,SDI_Select TEXT,Display_Port_Name TEXT,Display_Port_Select TEXT,"
				+ "Cover_Error TEXT,Fan_Error TEXT,Lamp_Error TEXT,Light_Source_Error TEXT,"
				+ "Temp_Error TEXT,Air_Flow_Error TEXT,Cold_Error TEXT,Filter_Error TEXT,"
				+ "Lens_Door_Error TEXT,Shutter_Error TEXT,Lens_Shift_Error TEXT,Lamp1_Warning TEXT,"
				+ "Lamp2_Warning TEXT,Light_Source_Warning TEXT,Humidity_Error TEXT,Color_Wheel_Error TEXT,"
				+ "AC_Black_Out_Error TEXT,Other_Error TEXT,Other_Warning TEXT,"
				+ "Fan_Warning TEXT)");
		// 创建Bookmark表
		db.execSQL("CREATE TABLE IF NOT EXISTS BOOKMARK_TABLE(url TEXT,title TEXT)");
		// 创建图片表
		db.execSQL("CREATE TABLE IF NOT EXISTS IMG_TABLE(img TEXT,folder TEXT,selected TEXT,number INTEGER)");
		// 创建图片文件夹表
		db.execSQL("CREATE TABLE IF NOT EXISTS IMG_FLODER_TABLE(folder TEXT,selected TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// When oldVersion is not below newVersion, only missing tables are created and no columns
		// change.
		if (oldVersion >= newVersion)
		{
			this.onCreate(db);
			return;
		}
		// 从版本1以升级时可以向下判断以新加字段
		if (oldVersion == 1)
		{
			try
			{
				// Version 1 device tables lack Fan_Warning, so an upgrade from 1 to 2 adds that
				// column and keeps the existing device rows.
				db.execSQL("ALTER TABLE DEVICE_TABLE ADD COLUMN Fan_Warning TEXT");
			}
			catch (SQLException e)
			{
				// If the column cannot be added, the device table is dropped and rebuilt empty, so
				// its stored devices are lost; the other tables are kept.
				db.execSQL("DROP TABLE IF EXISTS DEVICE_TABLE");
				this.onCreate(db);
			}
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	}

	@Override
	public void close()
	{
		super.close();

	}

	public SQLiteDatabase getDatabase()
	{
		// mDB is set only by openDB, so before that call this returns null and sets the activity's
		// ReStartFlag.
		if (null == mDB)
			MainViewGroupActivity.ReStartFlag = true;
		return mDB;
	}

	public boolean openDB()
	{
		// getWritableDatabase opens or creates the database file and runs onCreate or onUpgrade
		// when they are needed.
		mDB = super.getWritableDatabase();

		if (null == mDB)
			return false;
		else
			return true;
	}

	protected abstract boolean isDBUpdate();
}
