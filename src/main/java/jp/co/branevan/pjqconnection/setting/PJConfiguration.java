/*
 * Keeps the app's persisted settings in one process-wide object backed by a private
 * SharedPreferences file. getInstance hands out the single instance, and loadConfiguration (or
 * setmSharedPreferences) must supply the store before any getter or setter runs, since each of
 * them dereferences it. Every getter reads the store afresh with a fixed default for an absent
 * key, and every setter opens an editor, writes one key and commits synchronously, returning
 * whether the write reached storage. The pen shape, color and line width are kept as decimal
 * strings and parsed back to int; the other values use native boolean, int or String entries.
 */
package jp.co.branevan.pjqconnection.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public class PJConfiguration {
    /**
     * Name of the preferences file opened by loadConfiguration; every key below lives in this one
     * file.
     */
    private static final String SESSION = "config";

    /**
     * Shared store behind every accessor. It stays null until loadConfiguration or
     * setmSharedPreferences sets it, and any getter or setter called before that throws a
     * NullPointerException.
     */
    private SharedPreferences mSharedPreferences = null;
    private static final String KEY_ILLUSTRATORATE_MODE = "illustrateMode";
    /**
     * Only written by isIllustrateMode as a copy of the value it last read; the stored preference
     * is what every read returns.
     */
    private boolean isIllustrateMode = false;


    /*
     *以下ペンのキーと初期値
     */
    private static final String DRAW_SHAPE = "draw_shape";

    /**
     * Like the shape key above, this and the line-width key hold decimal strings rather than int
     * entries, and getDrawColor and getDrawLineWidth parse them back to int.
     */
    private static final String DRAW_COLOR = "draw_color";

    private static final String DRAW_LINE_WIDTH = "draw_line_width";

    private static final String KEY_USERNAME = "userName";

    private String userName;

    private static final String KEY_SELECTED_DOC = "selectDoc";

    private static final String KEY_DISPLAY_MODE = "displayMode";
    private int displayMode = 0;

    private static final String KEY_SELECT_FOLDERNAME = "folderName";
    private static final String KEY_SORT_TYPE = "sortType";
    private int sortType = 0;

    private static final String KEY_SELECTED_DEVICE = "selectDevice";

    /**
     * Gives true when the key has never been written, while every other boolean setting here
     * defaults to false.
     */
    public boolean getExpansionFIle()
    {
        return mSharedPreferences.getBoolean(DOWNLOAD_EXPANSION_FILE,true);
    }

    /**
     * commit blocks until the write finishes and returns false if it could not be stored.
     */
    public boolean setExpansionFIle(boolean isUsingPPT){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(DOWNLOAD_EXPANSION_FILE, isUsingPPT);
        return editor.commit();
    }
    public SharedPreferences getmSharedPreferences() { return mSharedPreferences; }

    /**
     * Replaces the store directly. Because loadConfiguration only opens the file while this field
     * is null, a store set here first is kept by later loadConfiguration calls.
     */
    public void setmSharedPreferences(SharedPreferences mSharedPreferences) {
        this.mSharedPreferences = mSharedPreferences;
    }

    //choosepptmode
    private static final String KEY_PPT = "PPT";
    private boolean isUsingPPT = false;

    //choose repeat ppt
    private static final String KEY_REPEATING_PPT = "isRepeatPPT";
    private boolean isRepeatPPT = false;

    //choose the ppttime
    private static final String KEY_PPT_INTERVAL = "pptInterval";
    private int pptInterval = 5;

    private Context mContext;

    private static final String KEY_INITIAL_STARTUP = "Initial_Startup";
    private static final String KEY_AUTH_TOKEN = "AUTH_TOKEN";
    private static final String KEY_CLOUD_MODE = "isCloud";
    private static final String KEY_DISPLAY_CATEGORY = "DisplayCategory";

    private static final String KEY_FLASH_MODE = "flashMode";
    private static final String KEY_TEST_MODE = "testMode";
    private static final String KEY_GUIDELINE_MODE = "guideline";
    private static final String KEY_PREVIEW_MODE = "previewMode";

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private PJConfiguration() {
    }

    private static PJConfiguration instance = null;

    /**
     * Opens the preferences file on the first call only; later calls keep the existing store but
     * always replace the remembered Context with the one passed in.
     */
    public void loadConfiguration(Context context) {
        if (null == mSharedPreferences) {
            mSharedPreferences =
                    context.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
        }
        mContext = context;
    }


    /**
     * Creates the instance on first use and returns that same object afterwards; it still needs
     * loadConfiguration before any setting is read.
     */
    public static PJConfiguration getInstance() {
        if (null == instance) {
            instance = new PJConfiguration();
        }
        return instance;
    }

    public boolean isIllustrateMode() {
        isIllustrateMode = mSharedPreferences.getBoolean(KEY_ILLUSTRATORATE_MODE, false);
        return isIllustrateMode;
    }

    public boolean setIllustrateMode(boolean isIllustrateMode) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_ILLUSTRATORATE_MODE, isIllustrateMode);
        return editor.commit();
    }


    /**
     * Parses the stored string; an absent key yields the default "0", so 0. For example
     * setDrawShape(3) stores "3" and this returns 3. A stored string that is not a number throws
     * NumberFormatException.
     */
    public int getDrawShape() {
        return Integer.parseInt(Objects.requireNonNull(mSharedPreferences.getString(DRAW_SHAPE, "0")));
    }

    public boolean setDrawShape(int shape) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // Stored as the decimal text of the int, matching the parse in getDrawShape.
        editor.putString(DRAW_SHAPE, String.valueOf(shape));
        return editor.commit();
    }

    public int getDrawColor() {
        return Integer.parseInt(Objects.requireNonNull(mSharedPreferences.getString(DRAW_COLOR, "0")));
    }

    public boolean setDrawColor(int color) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(DRAW_COLOR, String.valueOf(color));
        return editor.commit();
    }

    /**
     * Same string-to-int path as getDrawShape, but an absent key gives a width of 2.
     */
    public int getDrawLineWidth() {
        return Integer.parseInt(Objects.requireNonNull(mSharedPreferences.getString(DRAW_LINE_WIDTH, "2")));
    }

    public boolean setDrawLineWidth(int lineWidth) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(DRAW_LINE_WIDTH, String.valueOf(lineWidth));
        return editor.commit();
    }


    /**
     * Returns an empty string when no name has been saved, and keeps a copy of the result in
     * userName.
     */
    public String getUserName() {
        userName = mSharedPreferences.getString(KEY_USERNAME, "");
        return userName;
    }

    public boolean setUserName(String userName) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_USERNAME, userName);
        return editor.commit();
    }

    /**
     * Empty string when no document name is stored.
     */
    public String getSelectedDocName() {
        return mSharedPreferences.getString(KEY_SELECTED_DOC, "");
    }

    public boolean setSelectDocName(String userEmail) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_SELECTED_DOC, userEmail);
        return editor.commit();
    }

    public int getDisplayMode() {
        displayMode = mSharedPreferences.getInt(KEY_DISPLAY_MODE, 0);
        return displayMode;
    }

    public boolean setDisplayMode(int isIllustrateMode) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_DISPLAY_MODE, isIllustrateMode);
        return editor.commit();
    }

    /**
     * -1 is returned when no device number has been stored.
     */
    public int getSelectedDeviceNO() {
        displayMode = mSharedPreferences.getInt(KEY_SELECTED_DEVICE, -1);
        return displayMode;
    }

    public boolean setSelectDevice(int selectedFolderName) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_SELECTED_DEVICE, selectedFolderName);
        return editor.commit();
    }

    public int getSortType() {
        sortType = mSharedPreferences.getInt(KEY_SORT_TYPE, 0);
        return sortType;
    }

    public boolean setSortType(int selectedBg) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_SORT_TYPE, selectedBg);
        return editor.commit();
    }

    public boolean isUsingPPT() {
        isUsingPPT = mSharedPreferences.getBoolean(KEY_PPT, false);
        return isUsingPPT;
    }

    public boolean setUsingPPT(boolean isUsingPPT) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_PPT, isUsingPPT);
        return editor.commit();
    }

    public boolean isRepeatPPT() {
        isRepeatPPT = mSharedPreferences.getBoolean(KEY_REPEATING_PPT, false);
        return isRepeatPPT;
    }

    public boolean setRepeatPPT(boolean isRepeatPPT) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_REPEATING_PPT, isRepeatPPT);
        return editor.commit();
    }

    /**
     * Defaults to 5 when no interval has been saved, the same as the field's initial value.
     */
    public int getPPTInterval() {
        pptInterval = mSharedPreferences.getInt(KEY_PPT_INTERVAL, 5);
        return pptInterval;
    }

    public boolean setPptInterval(int pptInterval) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_PPT_INTERVAL, pptInterval);
        return editor.commit();
    }

    public boolean isCloudMode() {
        return mSharedPreferences.getBoolean(KEY_CLOUD_MODE, false);
    }

    /**
     * Returns null, not an empty string, when no token is stored, so callers must handle null.
     */
    public String getAuthTaken() {
        return mSharedPreferences.getString(KEY_AUTH_TOKEN, null);
    }

    public boolean setCloudMode(boolean isCloudMode) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_CLOUD_MODE, isCloudMode);
        return editor.commit();
    }
    /**
     * Passing null to putString removes the key, after which getAuthTaken returns null again.
     */
    public boolean setAuthTaken(String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_AUTH_TOKEN, token);
        return editor.commit();
    }

    /**
     * Defaults to category 1 rather than 0 when nothing is stored.
     */
    public int getDisplayCategory(){ return mSharedPreferences.getInt(KEY_DISPLAY_CATEGORY, 1);}

    public boolean setDisplayCategory(int category) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_DISPLAY_CATEGORY, category);
        return editor.commit();
    }

    public boolean setFlashMode(int mode) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_FLASH_MODE, mode);
        return editor.commit();
    }

    /**
     * Defaults to 0 when no flash mode has been saved.
     */
    public int getFlashMode() {
        return mSharedPreferences.getInt(KEY_FLASH_MODE, 0);
    }

    public boolean setGuideLineMode(boolean on) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_GUIDELINE_MODE, on);
        return editor.commit();
    }

    public boolean getGuideLineMode() {
        return mSharedPreferences.getBoolean(KEY_GUIDELINE_MODE, false);
    }

    public boolean isPreviewMode() {
        return mSharedPreferences.getBoolean(KEY_PREVIEW_MODE, false);
    }

    public boolean setPreviewMode(boolean on) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_PREVIEW_MODE, on);
        return editor.commit();
    }

    public boolean isTestMode() {
        return mSharedPreferences.getBoolean(KEY_TEST_MODE, false);
    }

    public boolean setTestMode(boolean on) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_TEST_MODE, on);
        return editor.commit();
    }

    /**
     * False until setInitial_Startup(true) has been committed, including when the preferences file
     * does not exist yet.
     */
    public boolean isInitial_Startup() {
        return mSharedPreferences.getBoolean(KEY_INITIAL_STARTUP, false);
    }

    public boolean setInitial_Startup(boolean on) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_INITIAL_STARTUP, on);
        return editor.commit();
    }


    /**
     * Declared after its users; as a compile-time constant it is still available to
     * getExpansionFIle and setExpansionFIle.
     */
    private static final String DOWNLOAD_EXPANSION_FILE = "expansion";

}
