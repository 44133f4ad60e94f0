package jp.co.branevan.pjqconnection.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.CusPreferenceItem;
import jp.co.branevan.pjqconnection.model.TreeListItem;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.adapter.CommonSettingAdapter;

public class TabSettingActivity extends LiveViewerCustomActivity {
    /**
     * Values stored as each row's type by the three builder methods below.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_CUSTOM = 2;
    private CommonSettingAdapter mCommonSettingAdapter;
    private ListView settinglist;
    private ArrayList<CusPreferenceItem> preferenceList;
    private String authToken = null;
    private PJConfiguration mConfiguration;
    private long folderId;
    // Configuration KEY
    private final String KEY_CLEAR_HISTORY = "clear_history";
    private final String KEY_CLEAR_COOKIES = "clear_cookies";
    private final String KEY_CLOUD = "icloud";
    private final String KEY_TEST_MODE = "testMode";
    private final String KEY_COPYRIGHT = "copyright";

    private final String APP_VERSION = "1.00";
    private PJConfiguration config;
    private TreeListItem items[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_setting);
        initialize();
        bindEvents();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        boolean runInBackground = mPjApplication.isRunInBackground();
        // StartSplashActivity clears this flag when the app was opened with a file or shared text.
        if (runInBackground) {
            finish();
        }
    }

    private void initialize() {
        mConfiguration = mPjApplication.getConfiguration();
        settinglist = (ListView)findViewById(R.id.setting_list);
        preferenceList = new ArrayList<CusPreferenceItem>();
        // Rows must exist before updateversion searches them and before the adapter is built from
        // the list.
        createSettingElements();
        updateversion(APP_VERSION);
        mCommonSettingAdapter = new CommonSettingAdapter(preferenceList, mPjApplication);
        settinglist.setAdapter(mCommonSettingAdapter);
    }

    private void bindEvents() {
    }

    private void setNormalPreference(String key, String title, String summary, Drawable icon) {
        CusPreferenceItem setNormal = new CusPreferenceItem();
        setNormal.setKey(key);
        setNormal.setTitle(title);
        setNormal.setType(TYPE_NORMAL);
        setNormal.setSummary(summary);
        setNormal.setIcon(icon);
        preferenceList.add(setNormal);
    }

    private void setCategoryPreference(String key, String title) {
        CusPreferenceItem setCategory = new CusPreferenceItem();
        setCategory.setKey(key);
        setCategory.setTitle(title);
        setCategory.setType(TYPE_CATEGORY);
        // Category rows have no summary or icon; createSettingElements gives them an empty key, so
        // key comparisons never match them.
        setCategory.setSummary(null);
        setCategory.setIcon(null);
        preferenceList.add(setCategory);
    }

    private void setCustomPreference(String key, String title, String summary, Drawable icon, boolean sw) {
        CusPreferenceItem setCustom = new CusPreferenceItem();
        setCustom.setKey(key);
        setCustom.setTitle(title);
        setCustom.setType(TYPE_CUSTOM);
        setCustom.setSummary(summary);
        setCustom.setIcon(icon);
        // sw is the switch's initial state; saveConfig later reads it back with getSwitch.
        setCustom.setSwitch(sw);
        preferenceList.add(setCustom);
    }

    private void createSettingElements() {
        setCategoryPreference("", getResources().getString(R.string.setting_title1));
        setNormalPreference(KEY_CLEAR_HISTORY, getResources().getString(R.string.setting_clear_history), null, null);
        setNormalPreference(KEY_CLEAR_COOKIES, getResources().getString(R.string.setting_clear_cookies), null, null);
        setCategoryPreference("", getResources().getString(R.string.setting_title2));
        setCustomPreference(KEY_CLOUD, getResources().getString(R.string.setting_cloud), null, null,
                mConfiguration.isCloudMode());
        setCategoryPreference("", getResources().getString(R.string.setting_title3));
        setCustomPreference(KEY_TEST_MODE, getResources().getString(R.string.setting_test_mode), null, null,
                mConfiguration.isTestMode());
        setCategoryPreference("", getResources().getString(R.string.setting_title4));
        setNormalPreference(KEY_COPYRIGHT, getResources().getString(R.string.setting_copyright), null, null);
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause so the switch states reach the configuration every time the
        // screen is left.
        saveConfig();
        super.onPause();
    }
    
    private void saveConfig() {
        if (preferenceList.size() > 0) {
            for (int i = 0; i < preferenceList.size(); i++) {
                String key = preferenceList.get(i).getKey();
                if (key.equals(KEY_CLOUD)) {
                    mPjApplication.getConfiguration().setCloudMode(preferenceList.get(i).getSwitch());
                }
                // The loop can stop at the test-mode row because the cloud row comes before it in
                // list order, so both flags are already written.
                if (key.equals(KEY_TEST_MODE)) {
                    mPjApplication.getConfiguration().setTestMode(preferenceList.get(i).getSwitch());
                    break;
                }
            }
        }
    }

    private void updateversion(String version) {
        for (CusPreferenceItem mCusPreferenceItem : preferenceList) {
            if (mCusPreferenceItem.getKey().equals(KEY_COPYRIGHT)) {
                String temp = mCusPreferenceItem.getTitle();
                // The title keeps its first four characters and everything from the first blank
                // line on, with the version placed between them. For example, "Ver.X\n\nCopyright"
                // becomes "Ver." + "1.00" + "\n\nCopyright".
                String versiontemp = temp.substring(0, 4);
                String detailtemp = temp.substring(temp.indexOf("\n\n"));
                String title = versiontemp + version + detailtemp;
                mCusPreferenceItem.setTitle(title);
                break;
            }
        }
    }
}
