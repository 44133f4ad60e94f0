/*
 * Gathers the app's shared fixed values as static fields: Intent and preference keys, activity
 * request and result codes, tab, page and view indexes, projector status and error codes with
 * their text names, input-source codes, and storage paths. The paths are built by string
 * concatenation from DeviceUtility.getSDCardPath() once, when the class is first initialized, and
 * are not rebuilt afterwards. Three drawable arrays near the end have their positions matched by
 * index constants, so element order and those constant values must change together.
 */
package jp.co.branevan.pjqconnection.setting;

import cn.com.talvilor.lib.util.device.DeviceUtility;

import java.io.File;

import jp.co.branevan.pjqconnection.R;

public class Constants{
	
	public static final String PREFS_FILE_NAME = "prefs";
	public static final String START_EXTRA = "start_activity";
	public static final String TITLE_NAME = "title";
	public static final String FULL_SCREEN = "full_screen";
	public static final String OPEN_FILE = "open_file";
	
	public static final String PREFS_KEY_AUTH_TOKEN = "AUTH_TOKEN";
	public static final String API_KEY = "YOUR_API_KEY";

	// Request code
	public static final int REQUEST_CODE_DRAW = 0;
	/**
	 * Equal values occur within this group: 1, 2 and 3 each appear twice, e.g. REQUEST_CODE_VIEW
	 * and REQUEST_CODE_REMOTE_CONTROL are both 2. A result handler therefore receives the same
	 * number for either name, and Java rejects two such names as case labels in one switch.
	 */
	public static final int REQUEST_CODE_PROJECTOR_SETTING = 4;
	public static final int REQUEST_CODE_TIME_CYCLE_SETTING = 5;
	public static final int REQUEST_CODE_VIEW = 2;
	public static final int REQUEST_CODE_SETTING = 3;
	public static final int REQUEST_CODE_ERROR_STATUS_BACK = 8;
	
	public static final int REQUEST_CODE_BOOKMARK = 1;
	public static final int REQUEST_CODE_COMMON_SETTING = 3;
	public static final int REQUEST_CODE_ADD_DEVICES_SETTING = 7;
	public static final int REQUEST_CODE_REMOTE_CONTROL = 2;
	public static final int REQUEST_CODE_PASSWORD_SETTING = 6;
	public static final int REQUEST_CODE_CAMERA = 1;

	
	
	/**
	 * Success is zero and both failure values in this class, FAIL (-1) and NO_SDCARD (-3), are
	 * negative, so a test of result < 0 catches either.
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = -1;
	public static final String ASYNC_TRREAD_NAME = "AsyncThread";
	public static final String ASYNC_TRREAD_NAME_CLEAR = "AsyncThreadClear";
	public static final String ASYNC_TRREAD_NAME_WAIT = "AsyncThreadWait";
	public static final int TIME_OUT = 5000;
	// tab id
	public static final short TAB_SELECT_PJ = 0;
	/**
	 * Tab ids are short, so they widen to int automatically, but an int must be cast before it can
	 * be stored in a short.
	 */
	public static final short TAB_SELECT_FILE = 1;
	public static final short TAB_SETTING = 2;
	//device list
	public static final short DEVICE_SEARCH = 4;
	/**
	 * PRESENT_OK through PRESENT_TIMEOUT (10 to 12) and COPY_OK and COPY_FILES_OK (13, 14) form
	 * one run of distinct numbers, so a switch over both groups has no repeated labels.
	 */
	public static final int PRESENT_OK = 10;
	public static final int PRESENT_FAIL = 11;
	public static final int PRESENT_TIMEOUT = 12;
	public static final int PRESENT_MODE = 2;

	// array index
	public static final int AREA00 = 0;
	/**
	 * AREA00 to AREA04 take the values 0 to 4, the five positions of DISPLAY_AREA, so
	 * DISPLAY_AREA[AREA03] is R.drawable.area03.
	 */
	public static final int AREA01 = 1;
	public static final int AREA02 = 2;
	public static final int AREA03 = 3;
	public static final int AREA04 = 4;

	public static final int SEARCH_VIEW = 1;
	/**
	 * CONFIRM_VIEW equals SEARCH_VIEW (1) and DISPLAY_VIEW equals TOP_VIEW (0), so these pairs
	 * cannot be told apart by value or used as separate case labels in one switch.
	 */
	public static final int CONFIRM_VIEW = 1;
	
	public static final int CONTROL_VIEW = 2;
	public static final int TOP_VIEW = 0;
	
	public static final int DISPLAY_VIEW = 0;
	
	/**
	 * The three states are ordered 0 to 2, so a test such as state >= NORMAL holds for both NORMAL
	 * and CONNECTED.
	 */
	public static final int DISABLED = 0;
	public static final int NORMAL = 1;
	public static final int CONNECTED = 2;
	
	//add file
	public static final int CATEGORY_DOCUMENT = 0;
	/**
	 * CATEGORY_DOCUMENT to CATEGORY_CAMERA (0 to 3) follow the order of UPLOAD_WAY_IMG, so
	 * UPLOAD_WAY_IMG[CATEGORY_WEB] is R.drawable.upload_way_web.
	 */
	public static final int CATEGORY_IMAGE = 1;
	public static final int CATEGORY_WEB = 2;
	public static final int CATEGORY_CAMERA = 3;
	
	/**
	 * PJFILES is not final, but the paths below copy its value at class initialization, so
	 * assigning a new folder name later leaves HTML_PATH, DOC_PATH and the rest pointing at the
	 * old folder.
	 */
	public static String PJFILES = "PJFiles";
	/**
	 * Each directory path ends with File.separator, so a file name can be appended directly, e.g.
	 * DOC_PATH + "a.pdf"; if getSDCardPath() returned null, Java concatenation would start the
	 * path with the text null.
	 */
	public static String HTML_PATH = DeviceUtility.getSDCardPath()+File.separator + PJFILES + File.separator + "html" + File.separator;
	public static String DOCPIC_PATH = DeviceUtility.getSDCardPath()+File.separator + PJFILES + File.separator + ".DocPics" + File.separator;
	public static String DOC_PATH = DeviceUtility.getSDCardPath()+File.separator + PJFILES + File.separator + "docs" + File.separator;
	public static String MYPIC_PATH = DeviceUtility.getSDCardPath()+File.separator + PJFILES + File.separator + "MyPictures" + File.separator;
	/**
	 * THUMBNAIL_PATH has no storage root, only a trailing separator, so it forms a full location
	 * only when placed after a directory path, e.g. MYPIC_PATH + THUMBNAIL_PATH.
	 */
	public static String THUMBNAIL_PATH = "Thumbnail" + File.separator;
	
	/**
	 * Unlike the directory paths, this names a single file directly inside the PJFiles folder and
	 * has no trailing separator.
	 */
	public static String CAMERA_TMP_PATH = DeviceUtility.getSDCardPath()+File.separator + PJFILES + File.separator + "LiveViewerCamera.tmp";
	/**
	 * Follows Android's Android/obb/<package>/ layout for expansion files, under the same storage
	 * root as the paths above.
	 */
	public static String EXPANSION_FILE_PATH = DeviceUtility.getSDCardPath()+ File.separator + "Android" + File.separator
    		+ "obb" + File.separator + "jp.co.branevan.PJQuickConnection" + File.separator;
	public static String PDF_SERVICE_PATH = DeviceUtility.getSDCardPath()+ File.separator + PJFILES
    		+ File.separator + "PJQuickConnectionPDFPlugin.apk";
	public static String PDF_SERVICE_PACKAGE_NAME = "jp.co.branevan.PJQuickConnectionPDFPlugin";
	
	
	/**
	 * ERROR_TYPE_NORMAL (-1) and ERROR_TYPE_NONE (-2) lie outside the type-code range 0 to 19
	 * below, so neither can be mistaken for one of those codes.
	 */
	public static final int ERROR_TYPE_NORMAL = -1;
	public static final int ERROR_DUMMY_ITEM1 = 0;
	public static final int ERROR_CURRENT_ITEM = 1;
	public static final int ERROR_DUMMY_ITEM2 = 2;
	public static final int ERROR_HISTORY_ITEM = 3;
	public static final int ERROR_STATUS_ITEM = 6;
	public static final int MAX_ERROR_STATUS_ITEMS = 6;
	/**
	 * MAX_STATUS_ITEMS is one past the highest status-item position below (SERIAL_NUMBER_ITEM,
	 * 14), so an array of this length has a slot for every item constant from 0 to 14.
	 */
	public static final int MAX_STATUS_ITEMS = 15;
	public static final int MAX_TIME_STATUS_ITEMS = 4;
	/**
	 * DEVICE_PAGE, CONTENT_PAGE and SETTING_PAGE (0, 1, 2) equal TAB_SELECT_PJ, TAB_SELECT_FILE
	 * and TAB_SETTING by value, while NULL_PAGE (-1) falls outside both ranges.
	 */
	public static final int NULL_PAGE = -1;
	public static final int CONTENT_PAGE = 1;
	public static final int SETTING_PAGE = 2;
	public static final int DEVICE_PAGE = 0;
	
	/**
	 * Error type codes run from 0 to 19 without gaps, and the trailing comment gives each one's
	 * kind; the *_ERROR_STRING and *_WARNING_STRING names further down follow the same order.
	 */
	public static final int COVER_ERROR = 0;                    //Error
	public static final int FAN_ERROR = 1;                      //Error
	public static final int FAN_WARNING = 2;                    //Warning
	public static final int LAMP_ERROR = 3;                     //Error
	public static final int LIGHT_SOURCE_ERROR = 4;             //Error
	public static final int AIR_FLOW_ERROR = 5;                 //Error
	public static final int TEMP_ERROR = 6;                     //Error
	public static final int COLD_ERROR = 7;                     //Error
	public static final int FILTER_ERROR = 8;                   //Error
	public static final int LENS_DOOR_ERROR = 9;                //Error
	public static final int SHUTTER_ERROR = 10;                 //Error
	public static final int LENS_SHIFT_ERROR = 11;              //Error
	public static final int LAMP1_WARNING = 12;                 //Warning
	public static final int LAMP2_WARNING = 13;                 //Warning
	public static final int LIGHT_SOURCE_WARNING = 14;          //Warning
	public static final int HUMIDITY_ERROR = 15;                //Error

	public static final int COLOR_WHEEL_ERROR = 16;             //Error
	public static final int AC_BLACK_OUT_ERROR = 17;            //Error
	public static final int OTHER_ERROR = 18;                   //Error
	public static final int OTHER_WARNING = 19;                 //Warning
	/**
	 * MAX_ERROR_TYPE equals the number of type codes (20), so a loop from 0 while i <
	 * MAX_ERROR_TYPE visits each code from COVER_ERROR to OTHER_WARNING once; adding a type means
	 * raising this value.
	 */
	public static final int MAX_ERROR_TYPE = 20;

	public static final int ERROR_TYPE_NONE = -2;
	
	public static final String ERROR_STATUS_NONE = "No Data";
	public static final String STATUS_NONE = "---";
	public static final int STATUS_OFF = 0;
	public static final int STATUS_ON = 1;
	/**
	 * STATUS_VIEW equals STATUS_ON (1), so a stored 1 reads as either.
	 */
	public static final int STATUS_VIEW = 1;
	public static final int STATUS_STANDBY = 2;
	
	public static final String ACTIVITY_RESULT_TAG = "result_finish";
	public static final int ACTIVITY_RESULT_CODE = 10;
	/**
	 * Each setting result code is its request code plus ten: projector setting 4 gives 14, time
	 * cycle 5 gives 15, password 6 gives 16.
	 */
	public static final int ACTIVITY_RESULT_CODE_PROJECTOR_SETTING = 14;
	public static final int ACTIVITY_RESULT_CODE_TIME_CYCLE_SETTING = 15;
	public static final int ACTIVITY_RESULT_CODE_PASSWORD_SETTING = 16;
	public static final int MAX_COUNT = 10;
	public static final int MININTERVAL = 5;
	
	public static final int OPENFILE_COMPLETE = 1;
    public static final int LOADFILE_COMPLETE = 0;
    
    public static final int CUSTOM_SEND_IMAGE = 9;
    public static final int ALBUM_ADD = 1000;
    
    public static final String IS_ONE_PEN = "one_pen_model";
    public static final int ALIGN_CENTER = 2;
	
	/**
	 * These table names are not final, so any assignment changes the name every later reader of
	 * the field sees.
	 */
	public static String IMG_TABLE_NAME = "IMG_TABLE";
	public static String IMG_FLODER_TABLE_NAME = "IMG_FLODER_TABLE";
	// device table info
	public static String DEVICE_TABLE_NAME = "DEVICE_TABLE";
	public static String BOOKMARK_TABLE_NAME = "BOOKMARK_TABLE";

    public static final int CLOSE_SLIDESHOW = 0;
	public static final String TEST_DEVICE_NAME = "Test Projector";
	
	public static final int COPY_OK = 13;
	public static final int COPY_FILES_OK = 14;
	
	public static final int CANCEL = 0;
	public static final int SAVE = 1;
	
	public static final String TYPE_PDF = "pdf";
	
	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_DATE = 1;
	public static final int SORT_BY_PROGRAMME = 2;
	
	public static final int SHEET_ID = 333;
	public static final int PANEL_XGA = 1;
	
	/**
	 * These action strings are not final; where they serve as Intent actions, sender and receiver
	 * must hold the same text for the action to match.
	 */
	public static String ACTION_ERROR_STATUS_CONNECT = "intent.action.errorStatus.true";
	public static String ACTION_ERROR_STATUS_LOST_CONNECT = "intent.action.errorStatus.false";
	public static String ACTION_SERVICE_NOTIFICATION = "intent.action.service.notification";
	
	
	//////////////   Model Name  ///////////////////
    public static final int	MODEL_TYPE_NONE 			= 0;    //  Model is undefined
    public static final int	MODEL_TYPE_D1D2				= 1;
    public static final int	MODEL_TYPE_G1 				= 2;
    public static final int	MODEL_TYPE_A9 				= 3;
    /**
     * MODEL_TYPE_OTHER (99) leaves 4 to 98 free between it and the defined models 1 to 3.
     */
    public static final int MODEL_TYPE_OTHER 			= 99;   //  All other models
    
    public static final int	AUTH_NONE	= 0;
    public static final int	AUTH_OK		= 1;
    public static final int	AUTH_NG		= 2;
    public static final int	AUTH_DISABLE= 3;
	
	public static final int SWITCH_TO_LAN = 1;
	
	public static final int	NO_SDCARD		= -3;		//	Can't access SD card(SD card missed)
	
	/**
	 * Status-item positions 0 to 14 are declared out of order over the next lines; 6 has no name
	 * in this group.
	 */
	public static final int INPUT_SOURCE_ITEM = 2;
	public static final int OUTPUT_RESOLUTION_ITEM = 8;
	
	public static final int TEMPERATURE_ITEM = 12;
	public static final int   SYSTEM_TIME_ITEM         = 9;  //  System time
	public static final int   POWER_VOLTAGE_ITEM       = 11;  //  Power voltage
	public static final int   NETWORK_SETTING_ITEM     = 13;  //  Network Setting
	public static final int   SERIAL_NUMBER_ITEM       = 14;  //  Serial Number
	
	public static final int   PROJECTOR_NAME_ITEM      = 0;  //  Projector Name
	public static final int   POWER_STATUS_ITEM        = 1;  //  Power Status
	public static final int   LAMP1_TIME_ITEM          = 3;  //  Lamp1 Usage Time
	public static final int   LAMP2_TIME_ITEM          = 4;  //  Lamp2 Usage Time
	public static final int   FILTER_TIME_ITEM         = 5;  //  Filter Usage Time
	public static final int   INPUT_SIGNAL_INFO_ITEM   = 7;  //  Input Signal Info.
	public static final int   LAMP_CYCLE_INFO_ITEM     = 10;  //  Lamp CycleSetting Info.
	
	public static final int TOTAL_HISTORY_STATUS_NUM	= 11;	//	Total Number of History Stats
	
	public static final String INPUT_NO_SIGNAL = "No Signal";
	public static final String INPUT_SYNC_OUT = "Sync Out";
	
	/**
	 * FLASH_OF, FLASH_ON and FLASH_AUTO (0, 1, 2) are the positions of flash_off, flash and
	 * flash_auto in FLASH_IMG, so FLASH_IMG[FLASH_AUTO] is R.drawable.flash_auto.
	 */
	public static final int FLASH_OF = 0;
	public static final int FLASH_ON = 1;
	public static final int FLASH_AUTO = 2;
	
	public static final int SCREEN_FULL = 1;
	public static final int SCREEN_LEFT_UP = 4;
	public static final int SCREEN_RIGHT_UP = 5;
	public static final int SCREEN_LEFT_DOWN = 6;
	public static final int SCREEN_RIGHT_DOWN = 7;
	
	/**
	 * The drawable arrays are final only as references, so their elements can still be overwritten
	 * at runtime; they hold R.drawable resource ids, not images.
	 */
	public static final int[] DISPLAY_AREA=new int[]{R.drawable.area00,R.drawable.area01,R.drawable.area02,R.drawable.area03,R.drawable.area04};
	public static final int[] FLASH_IMG=new int[]{R.drawable.flash_off,R.drawable.flash,R.drawable.flash_auto};
	public static final int[] UPLOAD_WAY_IMG=new int[]{R.drawable.upload_way_documents,R.drawable.upload_way_pictures,R.drawable.upload_way_web,R.drawable.upload_way_camera};
	/**
	 * LONG_SIDE_MAX is a mutable static, so every reader sees whatever value was last assigned.
	 */
	public static int LONG_SIDE_MAX = 1024;
	
	/**
	 * Twenty names whose positions do not follow the hex source codes below: position 1 is "Video
	 * 1" while COMPUTER2 is 0x01, so a source code cannot serve directly as an index here. The
	 * names also contain spaces, e.g. "Computer 1" against COMPUTER1_STRING "Computer1", so they
	 * never equal those strings.
	 */
	public static final String[] INPUT_SOURCE_LIST = new String[] {
		"Computer 1", "Video 1", "S-Video", "HDMI 1", "Computer 2",
		"Component", "USB-A", "Computer 3", "DVI-I", "DVI-D",
		"Video 2", "LAN", "USB-B", "HDMI 2", "HDMI 3",
		"Dummy", "HDMI 4", "HDBaseT", "SDI", "DisplayPort",
	};
    
	/**
	 * Eighteen space-free names, one per hex code below; "DVI-I" and "Dummy" from
	 * INPUT_SOURCE_LIST have no counterpart here.
	 */
	public static final String COMPUTER1_STRING = "Computer1";
	public static final String VIDEO1_STRING = "Video1";
	public static final String S_VIDEO_STRING = "S-Video";
	public static final String HDMI1_STRING = "HDMI1";
	public static final String COMPUTER2_STRING = "Computer2";
	public static final String COMPONENT_STRING = "Component";
	public static final String USB_A_STRING = "USB-A";
	public static final String COMPUTER3_STRING = "Computer3";
	public static final String DVI_D_STRING = "DVI-D";
	public static final String VIDEO2_STRING = "Video2";
	public static final String LAN_STRING = "LAN";
	public static final String USB_B_STRING = "USB-B";
	public static final String HDMI2_STRING = "HDMI2";
	public static final String HDMI3_STRING = "HDMI3";
	public static final String HDMI4_STRING = "HDMI4";
	public static final String HDBASET_STRING = "HDBaseT";
	public static final String SDI_STRING = "SDI";
	public static final String DISPLAY_PORT_STRING = "DisplayPort";
	
	/**
	 * The eighteen source codes use each value from 0x00 to 0x11 exactly once, though they are
	 * declared out of numeric order, e.g. DVI_D (0x03) appears after HDMI4.
	 */
	public static final int COMPUTER1 = 0x00;	//Computer 1
	public static final int COMPUTER2 = 0x01;	//Computer 2
	public static final int COMPUTER3 = 0x02;	//Computer 3
	public static final int VIDEO1 = 0x04;
	public static final int VIDEO2 = 0x05;
	
	
	public static final int S_VIDEO = 0x06;
	public static final int USB_A = 0x0d;
	public static final int USB_B = 0x0e;
	public static final int COMPONENT = 0x07;
	public static final int LAN = 0x0c;
	
	public static final int HDMI1 = 0x08;	//HDMI 1
	public static final int HDMI2 = 0x09;	//HDMI 2
	public static final int HDMI3 = 0x0a;	//HDMI 3
	public static final int HDMI4 = 0x0b;	//HDMI 4
	public static final int SDI = 0x10;
	public static final int DVI_D = 0x03;	//DVI-D
	public static final int DISPLAY_PORT = 0x11;
	public static final int HDBASET = 0x0f;
	
	/**
	 * Twenty text names, one per error type code 0 to 19 and in the same order; nothing in this
	 * class maps an int code to its string.
	 */
	public static final String COVER_ERROR_STRING = "Cover_Error";
	public static final String FAN_ERROR_STRING = "Fan_Error";
	public static final String FAN_WARNING_STRING = "Fan_Warning";
	public static final String LAMP_ERROR_STRING = "Lamp_Error";
	public static final String LIGHT_SOURCE_ERROR_STRING = "Light_Source_Error";
	public static final String AIR_FLOW_ERROR_STRING = "Air_Flow_Error";
	public static final String TEMP_ERROR_STRING = "Temp_Error";
	public static final String COLD_ERROR_STRING = "Cold_Error";
	public static final String FILTER_ERROR_STRING = "Filter_Error";
	public static final String LENS_DOOR_ERROR_STRING = "Lens_Door_Error";
	public static final String  SHUTTER_ERROR_STRING= "Shutter_Error";
	public static final String  LENS_SHIFT_ERROR_STRING= "Lens_Shift_Error";
	public static final String  LAMP1_WARNING_STRING= "Lamp1_Warning";
	public static final String  LAMP2_WARNING_STRING= "Lamp2_Warning";
	public static final String  LIGHT_SOURCE_WARNING_STRING= "Light_Source_Warning";
	public static final String  HUMIDITY_ERROR_STRING= "Humidity_Error";
	public static final String  COLOR_WHEEL_ERROR_STRING= "Color_Wheel_Error";
	public static final String  AC_BLACK_OUT_ERROR_STRING= "AC_Black_Out_Error";
	public static final String  OTHER_ERROR_STRING= "Other_Error";
	public static final String  OTHER_WARNING_STRING= "Other_Warning";
	
	/********** Auto power on/off Time Command ************/
	public static final String time_cycle_1s = "TIME_CYCLE_1s";
	/**
	 * Seconds end in a lower-case s and minutes in an upper-case M, e.g. "TIME_CYCLE_10s" against
	 * "TIME_CYCLE_10M", so comparisons must keep case.
	 */
	public static final String time_cycle_10s = "TIME_CYCLE_10s";
	public static final String time_cycle_30s = "TIME_CYCLE_30s";
	public static final String time_cycle_1m = "TIME_CYCLE_1M";
	public static final String time_cycle_5m = "TIME_CYCLE_5M";
	public static final String time_cycle_10m = "TIME_CYCLE_10M";
	public static final String time_cycle_30m = "TIME_CYCLE_30M";
	public static final String time_cycle_60m = "TIME_CYCLE_60M";
	
	//Auto power on/off Value
	public static final int   PJ_TIME_ADD       = 0x00;
	public static final int   PJ_TIME_MOD       = 0x01;
	public static final int   PJ_TIME_DEL       = 0x02;
	public static final int   PJ_TIME_NONE      = 0x03;
	public static final int   PJ_TIME_KEEP      = 0x04;
	
	/**
	 * Pairs with TEST_DEVICE_NAME; the dashes mean this text does not parse as an IPv4 address.
	 */
	public static final String TEST_DEVICE_IP = "---.---.---.---";
	
	public static final int MAX_NETWORK_PWD_LEN = 16;
}
