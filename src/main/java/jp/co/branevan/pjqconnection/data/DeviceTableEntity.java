/*
 * Holds one projector device row as strings and moves it between three forms. setDataSource copies
 * a DeviceInfo in, makeContentValues turns the fields into column/value pairs for writing, and
 * convertCursor fills the same fields back from a query row. Scalar columns sit in named fields.
 * The input ports sit in two arrays parallel to PORT_COLUMNS, and the notification switches sit in
 * Error_Notify_Select parallel to Error_Notify_Type. Writing and reading walk the same name arrays
 * and build each column name the same way. The per-port getters read those arrays at fixed
 * indexes, so reordering PORT_COLUMNS changes what each getter returns.
 */
package jp.co.branevan.pjqconnection.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.talvilor.lib.data.db.DataEntity;

import java.util.List;

import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.NotifyItem;
import jp.co.branevan.pjqconnection.model.PortItem;
import jp.co.branevan.pjqconnection.setting.Constants;

/**
 * Maps one DEVICE_TABLE row to and from Cursor and ContentValues. Every value is text: numbers in
 * decimal, flags as "true"/"false". The legacy columns Video_* and HDMI_* are left alone.
 */
public class DeviceTableEntity extends DataEntity
{
	/**
	 * 表名
	 */
	public static final String TABLE_NAME = Constants.DEVICE_TABLE_NAME;

	/**
	 * Column prefixes of the input ports, in the order of DeviceInfo's port list. Each has a
	 * _Name and a _Select column.
	 */
	private static final String[] PORT_COLUMNS = { "Computer1", "Computer2", "Computer3", "DVI_D", "Video1",
			"Video2", "S_Video", "Component", "HDMI1", "HDMI2", "HDMI3", "HDMI4", "LAN", "USB_A", "USB_B",
			"HDBaseT", "SDI", "Display_Port" };

	/**
	 * The error notification columns, indexed like Constants.COVER_ERROR .. OTHER_WARNING and
	 * PJStatusService's notify switches. The names are also the NotifyItem names.
	 */
	public static final String[] Error_Notify_Type = { Constants.COVER_ERROR_STRING, Constants.FAN_ERROR_STRING,
			Constants.FAN_WARNING_STRING, Constants.LAMP_ERROR_STRING, Constants.LIGHT_SOURCE_ERROR_STRING,
			Constants.AIR_FLOW_ERROR_STRING, Constants.TEMP_ERROR_STRING, Constants.COLD_ERROR_STRING,
			Constants.FILTER_ERROR_STRING, Constants.LENS_DOOR_ERROR_STRING, Constants.SHUTTER_ERROR_STRING,
			Constants.LENS_SHIFT_ERROR_STRING, Constants.LAMP1_WARNING_STRING, Constants.LAMP2_WARNING_STRING,
			Constants.LIGHT_SOURCE_WARNING_STRING, Constants.HUMIDITY_ERROR_STRING,
			Constants.COLOR_WHEEL_ERROR_STRING, Constants.AC_BLACK_OUT_ERROR_STRING,
			Constants.OTHER_ERROR_STRING, Constants.OTHER_WARNING_STRING };

	/**
	 * "true"/"false" per entry of Error_Notify_Type.
	 */
	public String[] Error_Notify_Select = new String[Error_Notify_Type.length];

	// カラム
	private String ip;
	private String name;
	private String mac;
	private String networkPassword;
	private String pjcontrolPassword;
	private String timeCycle;
	private String errorStatus;
	private String type;
	private String panel;
	private String modelFlg;
	/**
	 * Index i holds the values of the columns PORT_COLUMNS[i] + "_Name" and PORT_COLUMNS[i] +
	 * "_Select"; for example, index 8 holds HDMI1_Name and HDMI1_Select. Both arrays stay null
	 * until convertCursor or setDataSource fills them.
	 */
	private final String[] portName = new String[PORT_COLUMNS.length];
	private final String[] portSelect = new String[PORT_COLUMNS.length];

	/**
	 * デバイステーブルエンティティコンストラクタ
	 */
	public DeviceTableEntity()
	{

	}

	public String getIp()
	{
		return ip;
	}

	public String getName()
	{
		return name;
	}

	public String getMac()
	{
		return mac;
	}

	public String getNetworkPassword()
	{
		return networkPassword;
	}

	public String getPJControlPassword()
	{
		return pjcontrolPassword;
	}

	public String getTimeCycle()
	{
		return timeCycle;
	}

	public String getErrorStatus()
	{
		return errorStatus;
	}

	public String getType()
	{
		return type;
	}

	public String getPanel()
	{
		return panel;
	}

	public String getModelFlg()
	{
		return modelFlg;
	}

	/**
	 * Each port getter reads a fixed index that has to equal the position of its prefix in
	 * PORT_COLUMNS: Computer1 is 0, HDMI1 is 8 and Display_Port is 17.
	 */
	public String getComputer1_name()
	{
		return portName[0];
	}

	public String getComputer1_select()
	{
		return portSelect[0];
	}

	public String getComputer2_name()
	{
		return portName[1];
	}

	public String getComputer2_select()
	{
		return portSelect[1];
	}

	public String getComputer3_name()
	{
		return portName[2];
	}

	public String getComputer3_select()
	{
		return portSelect[2];
	}

	public String getDvi_d_name()
	{
		return portName[3];
	}

	public String getDvi_d_select()
	{
		return portSelect[3];
	}

	public String getVideo1_name()
	{
		return portName[4];
	}

	public String getVideo1_select()
	{
		return portSelect[4];
	}

	public String getVideo2_name()
	{
		return portName[5];
	}

	public String getVideo2_select()
	{
		return portSelect[5];
	}

	public String getS_video_name()
	{
		return portName[6];
	}

	public String getS_video_select()
	{
		return portSelect[6];
	}

	public String getComponent_name()
	{
		return portName[7];
	}

	public String getComponent_select()
	{
		return portSelect[7];
	}

	public String getHdmi1_name()
	{
		return portName[8];
	}

	public String getHdmi1_select()
	{
		return portSelect[8];
	}

	public String getHdmi2_name()
	{
		return portName[9];
	}

	public String getHdmi2_select()
	{
		return portSelect[9];
	}

	public String getHdmi3_name()
	{
		return portName[10];
	}

	public String getHdmi3_select()
	{
		return portSelect[10];
	}

	public String getHdmi4_name()
	{
		return portName[11];
	}

	public String getHdmi4_select()
	{
		return portSelect[11];
	}

	public String getLan_name()
	{
		return portName[12];
	}

	public String getLan_select()
	{
		return portSelect[12];
	}

	public String getUsb_a_name()
	{
		return portName[13];
	}

	public String getUsb_a_select()
	{
		return portSelect[13];
	}

	public String getUsb_b_name()
	{
		return portName[14];
	}

	public String getUsb_b_select()
	{
		return portSelect[14];
	}

	public String getHdbaset_name()
	{
		return portName[15];
	}

	public String getHdbaset_select()
	{
		return portSelect[15];
	}

	public String getSdi_name()
	{
		return portName[16];
	}

	public String getSdi_select()
	{
		return portSelect[16];
	}

	public String getDisplay_port_name()
	{
		return portName[17];
	}

	public String getDisplay_port_select()
	{
		return portSelect[17];
	}

	@Override
	public DataEntity convertCursor(Cursor cursor)
	{
		// Every column is looked up by name, so the query's projection has to include each one;
		// getColumnIndex gives -1 for a column the cursor lacks.
		ip = cursor.getString(cursor.getColumnIndex("IP"));
		name = cursor.getString(cursor.getColumnIndex("Name"));
		networkPassword = cursor.getString(cursor.getColumnIndex("Network_Password"));
		pjcontrolPassword = cursor.getString(cursor.getColumnIndex("PJControl_Password"));
		timeCycle = cursor.getString(cursor.getColumnIndex("TimeCycle"));
		errorStatus = cursor.getString(cursor.getColumnIndex("ErrorStatus"));
		mac = cursor.getString(cursor.getColumnIndex("MAC"));
		type = cursor.getString(cursor.getColumnIndex("Type"));
		panel = cursor.getString(cursor.getColumnIndex("Panel"));
		modelFlg = cursor.getString(cursor.getColumnIndex("ModelFlg"));
		// Column names are built as prefix plus "_Name" or "_Select", the same way
		// makeContentValues builds them, so a row written by one is read back by the other.
		for (int i = 0; i < PORT_COLUMNS.length; i++)
		{
			portName[i] = cursor.getString(cursor.getColumnIndex(PORT_COLUMNS[i] + "_Name"));
			portSelect[i] = cursor.getString(cursor.getColumnIndex(PORT_COLUMNS[i] + "_Select"));
		}
		for (int i = 0; i < Error_Notify_Type.length; i++)
		{
			// The notification names serve directly as column names, with no suffix.
			Error_Notify_Select[i] = cursor.getString(cursor.getColumnIndex(Error_Notify_Type[i]));
		}
		// Returns this entity itself, filled in place, not a new copy.
		return this;
	}

	@Override
	public ContentValues makeContentValues()
	{
		ContentValues cv = new ContentValues();
		// These keys are the same names convertCursor reads, so a field renamed in one place has
		// to be renamed in the other.
		cv.put("IP", ip);
		cv.put("Name", name);
		cv.put("Network_Password", networkPassword);
		cv.put("PJControl_Password", pjcontrolPassword);
		cv.put("TimeCycle", timeCycle);
		cv.put("ErrorStatus", errorStatus);
		cv.put("MAC", mac);
		cv.put("Type", type);
		cv.put("Panel", panel);
		cv.put("ModelFlg", modelFlg);
		for (int i = 0; i < PORT_COLUMNS.length; i++)
		{
			cv.put(PORT_COLUMNS[i] + "_Name", portName[i]);
			cv.put(PORT_COLUMNS[i] + "_Select", portSelect[i]);
		}
		for (int i = 0; i < Error_Notify_Type.length; i++)
		{
			// A switch that neither convertCursor nor setDataSource has set is still null here and
			// goes into the values as null.
			cv.put(Error_Notify_Type[i], Error_Notify_Select[i]);
		}
		return cv;
	}

	/**
	 * オブジェクト<DeviceInfo>からEntityに引き渡す. Ports and notifications are taken by position.
	 * 
	 * @param info
	 */
	public void setDataSource(final DeviceInfo info)
	{
		// A null device leaves every field null.
		if (info == null)
		{
			return;
		}

		ip = info.getIp();
		name = info.getName();
		mac = info.getMac();
		networkPassword = info.getNetworkPassword();
		pjcontrolPassword = info.getPJControlPassword();
		timeCycle = info.getTimeCycle();
		// String.valueOf stores these four values as text, so convertCursor later reads back that
		// text rather than the original type.
		errorStatus = String.valueOf(info.getErrorStatus());
		type = String.valueOf(info.getType());
		panel = String.valueOf(info.getPanel());
		modelFlg = String.valueOf(info.getModelFlg());
		List<PortItem> ports = info.getPortlist();
		// Copies by position and stops at the shorter of the two. A list of 5 ports fills indexes
		// 0..4 and leaves 5..17 as they were (null on a new entity); list entries past index 17
		// are ignored.
		for (int i = 0; i < PORT_COLUMNS.length && i < ports.size(); i++)
		{
			portName[i] = ports.get(i).getPortName();
			portSelect[i] = String.valueOf(ports.get(i).isSelect());
		}
		List<NotifyItem> notifies = info.getNotifylist();
		// The same rule applies to the notifications. Only the switch is copied, not NotifyItem's
		// name, so the list's order has to follow Error_Notify_Type for each switch to land in its
		// column.
		for (int i = 0; i < Error_Notify_Type.length && i < notifies.size(); i++)
		{
			Error_Notify_Select[i] = String.valueOf(notifies.get(i).isSelect());
		}
	}
}
