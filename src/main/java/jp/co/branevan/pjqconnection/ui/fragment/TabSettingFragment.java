/*
 * Builds the settings tab as a list of CusPreferenceItem rows handed to CommonFragSettingAdapter,
 * and acts on row taps by key. The clear-history and clear-cookies rows open a confirm dialog
 * whose Clear button only sets a flag on the application. The license rows set
 * LicenseActivity.License_Key and open that activity. On each pause, saveConfig copies the switch
 * values held in the items into the configuration; the host must be a MainViewGroupActivity, since
 * onCreateView registers the fragment with it.
 */
package jp.co.branevan.pjqconnection.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;

import java.util.ArrayList;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.CusPreferenceItem;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.activity.LicenseActivity;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;
import jp.co.branevan.pjqconnection.ui.adapter.CommonFragSettingAdapter;

public class TabSettingFragment extends Fragment {

    /**
     * Row type stored on each item: 0 for a plain row, 1 for a category header with no summary or
     * icon, 2 for a row that also carries a switch state.
     */
    private final static int TYPE_NORMAL = 0;

    private final static int TYPE_CATEGORY = 1;

    private final static int TYPE_CUSTOM = 2;

    /**
     * Keys identify rows. SettingItemListener and saveConfig match on them instead of positions,
     * so each key must be unique in the list.
     */
    private final static String KEY_CLEAR_HISTORY = "clear_history";
    private final static String KEY_CLEAR_COOKIES = "clear_cookies";
    private final static String KEY_TEST_MODE = "testMode";
    private final static String KEY_CLOUD = "icloud";
    private final static String KEY_COPYRIGHT = "copyright";
    /**
     * These two are instance fields, but they are final with literal initializers, so they are
     * still compile-time constants and can serve as switch case labels.
     */
    private final String KEY_LICENSE = "License";
    private final String KEY_LICENSE_A = "license_Agree";

    private final static String APP_VERSION = "2.4.0(1)";

    private ListView settinglist;
    private Context mContext;
    /**
     * Row order here equals list position, which onItemClick uses to look up the tapped item.
     */
    private ArrayList<CusPreferenceItem> preferenceList;

    private PJApplication mApp;

    private CommonFragSettingAdapter mCommonSettingAdapter;

    private PJConfiguration mConfiguration;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The getContext override returns this field, which initialize uses for the application
        // and the dialogs.
        mContext = container.getContext();
        ((MainViewGroupActivity) getActivity()).setSettingFrgmt(this);
        return initView(layoutInflater);
    }

    @Override
    public void onPause() {
        // Switch changes are written back on every pause, not as they happen.
        saveConfig();
        super.onPause();
    }

    private View initView(final LayoutInflater layoutInflater) {
        View settingView = layoutInflater.inflate(R.layout.tab_setting, null);
        initialize(settingView);
        bindEvents();
        return settingView;
    }

    /**
     * mConfiguration must be set before createSettingElements, which reads isTestMode.
     * updateversion must run after the rows exist and before the adapter receives the list.
     */
    private void initialize(View rootView) {
        mApp = (PJApplication) getContext().getApplicationContext();
        mConfiguration = mApp.getConfiguration();
        settinglist = (ListView) rootView.findViewById(R.id.setting_list);

        preferenceList = new ArrayList<>();

        createSettingElements();

        updateversion(APP_VERSION);

        mCommonSettingAdapter = new CommonFragSettingAdapter(preferenceList, mApp);
        settinglist.setAdapter(mCommonSettingAdapter);

    }

    private void setNormalPreference(String key, String title, String summary, Drawable icon) {
        CusPreferenceItem preferenceItem = new CusPreferenceItem();
        preferenceItem.setKey(key);
        preferenceItem.setTitle(title);
        preferenceItem.setType(TYPE_NORMAL);
        preferenceItem.setSummary(summary);
        preferenceItem.setIcon(icon);
        preferenceList.add(preferenceItem);
    }

    private void setCategoryPreference(String key, String title) {
        CusPreferenceItem preferenceItem = new CusPreferenceItem();
        preferenceItem.setKey(key);
        preferenceItem.setTitle(title);
        preferenceItem.setType(TYPE_CATEGORY);
        preferenceItem.setSummary(null);
        preferenceItem.setIcon(null);
        preferenceList.add(preferenceItem);
    }

    private void setCustomPreference(String key, String title, String summary, Drawable icon,
                                     boolean switchStatus) {

        CusPreferenceItem preferenceItem = new CusPreferenceItem();
        preferenceItem.setKey(key);
        preferenceItem.setTitle(title);
        preferenceItem.setType(TYPE_CUSTOM);
        preferenceItem.setSummary(summary);
        preferenceItem.setIcon(icon);
        preferenceItem.setSwitch(switchStatus);
        preferenceList.add(preferenceItem);
    }

    private void bindEvents() {
        settinglist.setOnItemClickListener(new SettingItemListener());

    }

    private void createSettingElements() {

        setNormalPreference(KEY_CLEAR_HISTORY, getResources().getString(R.string.setting_clear_history), getResources().getString(R.string.setting_title1), null);

        setNormalPreference(KEY_CLEAR_COOKIES, getResources().getString(R.string.setting_clear_cookies), null, null);

        setCustomPreference(KEY_TEST_MODE, getResources().getString(R.string.setting_test_mode), getResources().getString(R.string.setting_title3), null,
                mConfiguration.isTestMode());

        setNormalPreference(KEY_COPYRIGHT, getResources().getString(R.string.setting_copyright), getResources().getString(R.string.setting_title4), null);

        setNormalPreference(KEY_LICENSE,getResources().getString(R.string.open_source_license),getResources().getString(R.string.license),null);

        setNormalPreference(KEY_LICENSE_A,getResources().getString(R.string.license_Agreement),null,null);
    }

    /**
     * The loop breaks at the test mode row, position 2 in the current order, so later rows are
     * never checked. Turning test mode off while the current device has the dashed IP
     * "---.---.---.---" clears the current device.
     */
    public void saveConfig() {
        for (int i = 0; i < preferenceList.size(); i++) {
            if (preferenceList.get(i).getKey().equals(KEY_CLOUD)) {
                mApp.getConfiguration().setCloudMode(preferenceList.get(i).getSwitch());
            }
            if (preferenceList.get(i).getKey().equals(KEY_TEST_MODE)) {
                mApp.getConfiguration().setTestMode(preferenceList.get(i).getSwitch());
                if (mApp.getCurConnectDevice()!=null&&mApp.getCurConnectDevice().getIp().equals("---.---.---.---")) {
                    if (!preferenceList.get(i).getSwitch())
                        mApp.setCurConnectDevice(null);
                }
                break;
            }
        }
    }

    private void updateversion(String version) {
        for (CusPreferenceItem preferenceItemItem : preferenceList) {
            if (preferenceItemItem.getKey().equals(KEY_COPYRIGHT)) {
                String temp = preferenceItemItem.getTitle();
                String copyright = temp.substring(0, temp.indexOf("\nCopyright"));
                copyright = copyright + "\n" + version;
                copyright = copyright + temp.substring(temp.indexOf("\nCopyright"));
                preferenceItemItem.setTitle(copyright);
                break;
            }
        }
    }

    /**
     * The Clear button gets a DialogButtonListener bound to the row key. Cancel has no listener
     * and only closes the dialog, and touching outside does not dismiss it.
     */
    private void createDialog(String titlestr, String messagestr, String key) {
        AlertDialogManager.MessageDialogArgs args = new AlertDialogManager.MessageDialogArgs();
        if (!StringUtility.isEmpty(titlestr)) {
            args.setTitle(titlestr);
        }
        args.setMessage(messagestr);
        args.setCanceledOnTouchOutside(false);
        args.setPositiveText(R.string.clear);
        args.setPositiveListener(new DialogButtonListener(true, key));
        args.setNegativeText(R.string.cancel);
        args.setNegativeListener(null);

        AlertDialogManager.showTwoButtonMessageDialog(getContext(), args);
    }

    private class SettingItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes preferenceList directly, so it relies on the adapter
            // showing rows in list order.
            String key = preferenceList.get(position).getKey();
            String warnig;
            String Title;
            switch (key) {
                case TabSettingFragment.KEY_CLEAR_HISTORY:
                    Title = mApp.getApplicationContext().getResources().getString(R.string.setting_clear_history);
                    warnig = mApp.getApplicationContext().getResources().getString(R.string.setting_clear_history_warning);
                    createDialog(Title, warnig, TabSettingFragment.KEY_CLEAR_HISTORY);
                    break;
                case TabSettingFragment.KEY_CLEAR_COOKIES:
                    Title = mApp.getApplicationContext().getResources().getString(R.string.setting_clear_cookies);
                    warnig = mApp.getApplicationContext().getResources().getString(R.string.setting_clear_cookies_warning);
                    createDialog(Title, warnig, TabSettingFragment.KEY_CLEAR_COOKIES);
                    break;
                case KEY_LICENSE:
                    // License_Key is a static field set just before the start, telling
                    // LicenseActivity which text to show.
                    LicenseActivity.License_Key = KEY_LICENSE;
                    Intent intent = new Intent(getActivity(),LicenseActivity.class);
                    startActivity(intent);
                    break;
                case KEY_LICENSE_A:
                    LicenseActivity.License_Key = KEY_LICENSE_A;
                    Intent intent1 = new Intent(getActivity(),LicenseActivity.class);
                    startActivity(intent1);
                default:
                    break;
            }
        }
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * createDialog always passes true for isConfirm. On confirm, this listener only sets the
     * clear-cookies or clear-history flag on the application and clears nothing itself.
     */
    private class DialogButtonListener implements android.content.DialogInterface.OnClickListener {

        private boolean isConfirm;

        private String key;

        DialogButtonListener(boolean isConfirm, String key) {
            this.isConfirm = isConfirm;
            this.key = key;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (isConfirm) {
                if (key.equals(KEY_CLEAR_COOKIES)) {
                    mApp.setClearCookies(true);
                } else if (key.equals(KEY_CLEAR_HISTORY)) {
                    mApp.setClearHistory(true);
                }
            }
        }

    }

}
