/*
 * Shows an options screen for a projector connection: a list of setting rows built from the shared
 * configuration, where tapping a row opens a dialog (user name, PPT auto-advance, display area,
 * document sort order, add bookmark). Each dialog's confirm button writes the choice back to
 * PJConfiguration. Rows are CusPreferenceItem objects held in preferenceList and drawn by
 * CommonSettingAdapter; code finds rows by key or by fixed index and then calls
 * notifyDataSetChanged. Changes that matter to a connected projector go out through
 * PresentationManager in changeMode and changePortion. A ProjectorListener added in onResume and
 * removed in onDestroy copies presenter-mode changes into the list, and onDestroy stores the
 * illustrate-mode switch state.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;
import cn.com.talvilor.project.switchbutton.Switch;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.data.BookmarkTableMgr;
import jp.co.branevan.pjqconnection.model.Bookmark;
import jp.co.branevan.pjqconnection.model.CusPreferenceItem;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.adapter.CommonSettingAdapter;
import jp.co.branevan.pjqconnection.ui.adapter.ImageItemDialogAdapter;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;

public class ContentsCommonViewSettingActivity extends LiveViewerCustomActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    // contents:normal content could be clicked
    public static final int TYPE_NORMAL = 0;
    // contents:category,showing as normal category
    public static final int TYPE_CATEGORY = 1;
    // contents:content for to be switched
    public static final int TYPE_CUSTOM = 2;
    // is used in nomal layout
    public final String KEY_ILLUSTRATE_MODE = "illustrateMode";
    public final String KEY_USERNAME = "illustrateUsername";
    public final String KEY_DISPLAY_MODE = "DisplayMode";
    public final String KEY_PREVIEW_MODE = "PreviewMode";
    public final String KEY_DOC_SORT = "docSort";
    public final String KEY_PPT = "ppt";
    public final String KEY_ADD_BOOKMARK = "addBookmark";
    /**
     * Upper limit on user name length, enforced both by the input filter in NameEditListener and
     * by the check on the confirm button.
     */
    private final int User_Name_MaxCount = 20;
    private Display display;
    private Point size;
    /**
     * Created in initialview on the thread that runs onCreate; projector callbacks post their list
     * updates through it.
     */
    private Handler mHand = null;
    private ListView settinglist;

    /**
     * Row models shown in the settings list; index 0 is always the illustrate-mode row and index 1
     * the user-name row, which onClick and updatePresenterMode rely on.
     */
    private ArrayList<CusPreferenceItem> preferenceList;
    private EditText name;
    private TextView naviBarTitle;
    private ImageButton back_btn;
    private EditText webTitle;
    private ImageView mTxtClear;
    private BookmarkTableMgr mBookmarkTableMgr;
    private CommonSettingAdapter mCommonSettingAdapter;
    private EditText url;
    private Button mSave;
    private Button mCancel;
    private PJConfiguration mConfiguration;
    private CheckBox pptSwitch;
    private CheckBox repeatOption;
    private Button mConfirm;
    private EditText interval;
    /**
     * Whichever custom dialog was opened last (user name, PPT or bookmark); the confirm and cancel
     * handlers in onClick dismiss this one instance.
     */
    private Dialog dialog;
    private CustomProjectorListener pjlistener;
    private PresentationManager presentationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initWindow();
        this.overridePendingTransition(R.anim.slide_up,R.anim.stay);
        setContentView(R.layout.common_view_setting);
        // The configuration must be assigned before initialview, because createSettingElements
        // reads it to build the rows.
        mConfiguration = mPjApplication.getConfiguration();

        // If the bookmark table cannot be opened, the error is only printed and mBookmarkTableMgr
        // stays null.
        try {
            mBookmarkTableMgr = new BookmarkTableMgr(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialview();
        bindEvents();
        // Only creates the projector listener here; it is added in onResume and removed in
        // onDestroy.
        presentInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish activity when switching to background
        if (this.mPjApplication.isRunInBackground()) {
            this.finish();
        }
        presentResume();

    }

    private void initWindow() {
        Intent intent = this.getIntent();
        if (null != intent) {
            // determine whether to full screen shows
            if (intent.getBooleanExtra("full_screen", false)) {
                // set the full-screen display
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void initialview() {
        // normal layout
        settinglist = ((ListView) findViewById(R.id.setting_list));
        preferenceList = new ArrayList<CusPreferenceItem>();
        // The rows are built before the adapter is created, so the adapter receives the complete
        // list.
        createSettingElements();
        mCommonSettingAdapter = new CommonSettingAdapter(preferenceList, mPjApplication);
        settinglist.setAdapter(mCommonSettingAdapter);
        // navigation bar
        back_btn = (ImageButton) findViewById(R.id.back_cancel);
        // The shared navigation bar layout is switched to a single cancel-style back button, with
        // the plain back button and its divider hidden.
        back_btn.setVisibility(View.VISIBLE);
        findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.right_line).setVisibility(View.GONE);
        naviBarTitle = (TextView) findViewById(R.id.title);
        naviBarTitle.setText(R.string.options);
        mHand = new Handler();
    }

    private void bindEvents() {
        back_btn.setOnClickListener(this);
        settinglist.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // saveConfig reads preferenceList, so it has to run before the list is set to null a few
        // lines below.
        saveConfig();
        clearMyListener();
        presentDestory();
        preferenceList = null;
        super.onDestroy();
    }

    /**
     * Handles clicks for the back button and for the buttons inside the custom dialogs; each
     * branch is selected by view id, because this activity is the listener for all of them.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_cancel) {
            // back button click
            onBackPressed();
        } else if (v.getId() == R.id.confirm) {
            // ppt Save button click
            // ppt minimum input value is 5
            if (interval.getText().toString().equals("")
                    || Integer.parseInt(interval.getText().toString()) < 5) {
                interval.setText(String.valueOf(5));
            }
            // Write data
            mConfiguration.setPptInterval(Integer.parseInt(interval.getText().toString()));
            // The switch states and the interval are written to the configuration only here;
            // closing the dialog another way keeps the old values, except for the clamp done in
            // onCheckedChanged.
            mConfiguration.setUsingPPT(pptSwitch.isChecked());
            mConfiguration.setRepeatPPT(repeatOption.isChecked());
            dialog.dismiss();
        } else if (v.getId() == R.id.confirmName) {
            // User Name is not empty
            if (!StringUtility.isEmpty(name.getText().toString())) {
                // User Name more than 20
                if (name.length() > User_Name_MaxCount) {
                    String message = getResources().getString(R.string.user_name_count_error);
                    Create_Normal_Dialog(message);
                    return;
                    // check the input that is not an English input.
                } else {

                    // The anchors ^ and $ make find require the whole name to consist of ASCII
                    // letters, digits, space and the listed ASCII punctuation ranges; any other
                    // character, for example a non-Latin letter, shows an error and keeps the
                    // dialog open.
                    Pattern p = Pattern.compile("^[a-zA-Z0-9 -/:-@\\[-`{-~]+$");
                    Matcher m = p.matcher(name.getText().toString());
                    if (m.find()) {
                    } else {
                        String message = getResources().getString(R.string.user_name_error);
                        Create_Normal_Dialog(message);
                        return;
                    }
                }

                // ok Save button click,save the User Name
                mConfiguration.setUserName(name.getText().toString());
                // Projector PJAPP update User Name
                this.mPjApplication.sendUserName_PJA();
                // Update SettingActivity
                preferenceList.get(1).setSummary(name.getText().toString());
                mCommonSettingAdapter.setPreferenceList(preferenceList);
                mCommonSettingAdapter.notifyDataSetChanged();
            } else {
                // User Name is empty, the default set "User"
                preferenceList.get(1).setSummary("User");
                mConfiguration.setUserName("User");
                // Update PJAPP
                this.mPjApplication.sendUserName_PJA();
                mCommonSettingAdapter.notifyDataSetChanged();
            }
            // Sends the new name together with the illustrate-mode flag to the projector when one
            // is connected.
            changeMode();
            dialog.dismiss();
        } else if (v.getId() == R.id.saveMark) {
            // bookMark Save button click
            if (mBookmarkTableMgr.searchBookmark(url.getText().toString()) == null) {
                mBookmarkTableMgr.getAllBookmark();
                // The app's current bookmark object receives the edited title and URL and is then
                // written to the database.
                Bookmark bk = mPjApplication.getCurBookmark();
                String title = webTitle.getText().toString();
                String srurl = url.getText().toString();
                // With an empty title nothing is saved and the dialog stays open.
                if (!StringUtility.isEmpty(title)) {
                    bk.setTitle(title);
                    bk.setUrl(srurl);

                    // write Database
                    if (!mBookmarkTableMgr.saveBookmark(bk)) {
                        Log.e(getPackageName(), "save mark error");
                    }
                    dialog.dismiss();
                }
            } else {
                // bookMark Save button click,bookMark already exist
                AlertDialogManager.MessageDialogArgs messageDialogArgs = new AlertDialogManager.MessageDialogArgs();
                messageDialogArgs.setMessage(R.string.bookMark_already_exist);
                messageDialogArgs.setPositiveText(R.string.dailog_ok_btn);
                messageDialogArgs.setPositiveListener(null);
                AlertDialogManager.showOneButtonMessageDialog(this, messageDialogArgs);
            }

        } else if (v.getId() == R.id.cancleSave) {
            // bookMark Cancel button click
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (v.getId() == R.id.txt_clear) {
            // clear bookMark text
            webTitle.setText("");
        }
    }

    /**
     * Opens the dialog that matches the tapped row's key; category rows carry an empty key and
     * fall through to default.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CusPreferenceItem clicked = preferenceList.get(position);

        // Taps closer together than 600 ms after the last accepted tap are ignored, which keeps a
        // second dialog from opening over the first.
        if (isFastDoubleClick()) {
            return;
        }

        switch (clicked.getKey()) {
            // The illustrate-mode row is a switch row; its state is read from the list in
            // saveConfig, not handled here.
            case KEY_ILLUSTRATE_MODE:

                break;

            case KEY_USERNAME:
                dialog = createCustomDialog(R.layout.username_setting);
                // The dialog's views only exist inside the dialog window, so they are looked up
                // there and the confirm button is routed back to onClick.
                mConfirm = (Button) Objects.requireNonNull(dialog.getWindow())
                        .findViewById(R.id.confirmName);
                mConfirm.setOnClickListener(this);
                name = (EditText) dialog.getWindow().findViewById(R.id.name);
                name.setText(mConfiguration.getUserName());
                name.addTextChangedListener(new NameEditListener());
                // Puts the cursor after the existing name.
                name.setSelection(name.getText().toString().length());
                break;

            case KEY_DISPLAY_MODE:
                // Moderator in the second stop window display area setup
                if (PresentationManager.getModerator_Flag()) {
                    String message = getString(R.string.moderator_stopping);
                    Create_Normal_Dialog(message);
                    return;
                }
                postion = mConfiguration.getDisplayMode();
                // The adapter is built with the current display mode so that item starts as
                // selected; ImageSelectListener later reads the user's choice from this same
                // adapter.
                ImageItemDialogAdapter adapter = new ImageItemDialogAdapter(postion);
                createImgSingleSelectDialog(getResources().getString(R.string.DisplayMode),
                        adapter);
                break;

            case KEY_PREVIEW_MODE:
                break;

            case KEY_DOC_SORT:
                // document sorted by style
                postion = mConfiguration.getSortType();
                // The current sort type marks the checked item; the confirm button applies it in
                // TextSelectListener.
                createTxTSingleSelectDialog(getResources().getString(R.string.docSort),
                        getResources().getStringArray(R.array.sortMode_text_list),
                        mConfiguration.getSortType());
                break;

            case KEY_PPT:
                // PPT set
                dialog = createCustomDialog(R.layout.ppt_setting);
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);

                dialog.dispatchKeyEvent(event);
                mConfirm = (Button) Objects.requireNonNull(dialog.getWindow())
                        .findViewById(R.id.confirm);
                mConfirm.setOnClickListener(this);
                // The switches are cast to the library Switch type but kept as CheckBox fields,
                // and both report changes to onCheckedChanged.
                pptSwitch = (Switch) dialog.getWindow().findViewById(R.id.pptSwitch);
                pptSwitch.setOnCheckedChangeListener(this);
                repeatOption = (Switch) dialog.getWindow().findViewById(R.id.repeatSwitch);
                repeatOption.setOnCheckedChangeListener(this);
                // interval must be assigned before readPPTConfig, because setChecked there can
                // call onCheckedChanged, which reads interval.
                interval = (EditText) dialog.getWindow().findViewById(R.id.ppt_interval);
                // set the value of ppt configuration to activity
                readPPTConfig();
                dialog.setOnKeyListener(new PPTSettingListener());
                interval.addTextChangedListener(new IntervalEditListener());
                break;

            case KEY_ADD_BOOKMARK:
                Bookmark curBookmark = mPjApplication.getCurBookmark();
                // not bookMark page
                if (curBookmark != null && curBookmark.getUrl() != null) {
                    initBookmarkDialog(curBookmark);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called when either PPT switch changes: it hides the keyboard, clamps an empty or too-small
     * interval to 5 and saves that 5 at once, then removes focus from the field.
     */
    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Objects.requireNonNull(manager).isActive()) {
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        if (interval.getText().toString().equals("")
                || Integer.parseInt(interval.getText().toString()) < 5) {
            // 5 is minimum value
            interval.setText(String.valueOf(5));
            mConfiguration.setPptInterval(5);
        }
        interval.clearFocus();
    }

    /**
     * add the contents to the list
     */
    private void createSettingElements() {
        // Builds the rows in a fixed order; index 0 is illustrate mode and index 1 is the user
        // name, and other code relies on these positions.
        setCustomPreference(KEY_ILLUSTRATE_MODE, getResources().getString(R.string.illustrateMode),
                null, null, mConfiguration.isIllustrateMode());
        String defName = mConfiguration.getUserName();
        // A missing name is replaced with "User" both on screen and in the configuration.
        if (StringUtility.isEmpty(defName)) {
            mConfiguration.setUserName("User");
            defName = "User";
        }
        setNormalPreference(KEY_USERNAME, getResources().getString(R.string.illustrateUsername),
                defName, null);
        setCategoryPreference("", getResources().getString(R.string.DisplayMode));
        String source = String.valueOf(mConfiguration.getDisplayMode());
        String path = "area0";
        // The icon is looked up by resource name built from "area0" plus the display mode, for
        // example mode 2 gives drawable "area02".
        int id = getResources().getIdentifier(path + source, "drawable", getPackageName());
        setNormalPreference(KEY_DISPLAY_MODE, null, null, getResources().getDrawable(id));

        // The display category decides the rows after the display-mode icon: 0 adds a sort
        // section, 1 moves PPT in front of the display-mode section, 2 adds the bookmark row, and
        // any other value adds nothing.
        switch (mConfiguration.getDisplayCategory()) {
            case 0:
                // set document sorting style according to the sorting style
                setCategoryPreference("", getResources().getString(R.string.docSort));
                int sort = mConfiguration.getSortType();
                setNormalPreference(KEY_DOC_SORT,
                        getResources().getStringArray(R.array.sortMode_text_list)[sort], null, null);
                break;
            case 1:
                // replace the display mode entries so the ppt entry comes first
                preferenceList.remove(preferenceList.size() - 1);
                preferenceList.remove(preferenceList.size() - 1);
                setNormalPreference(KEY_PPT, getResources().getString(R.string.ppt), null, null);
                setCategoryPreference("", getResources().getString(R.string.DisplayMode));
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), id, null);
                setNormalPreference(KEY_DISPLAY_MODE, null, null, drawable);
                break;
            case 2:
                // bookMark to join the list
                setNormalPreference(KEY_ADD_BOOKMARK, getResources().getString(R.string.addBookmark),
                        null, null);
                break;
        }

    }

    // create a normal layout
    private void setNormalPreference(String key, String title, String summary, Drawable icon) {
        CusPreferenceItem setItem = new CusPreferenceItem();
        setItem.setKey(key);
        setItem.setTitle(title);
        setItem.setType(TYPE_NORMAL);
        setItem.setSummary(summary);
        setItem.setIcon(icon);
        preferenceList.add(setItem);
    }

    // create a category entry
    private void setCategoryPreference(String key, String title) {
        CusPreferenceItem cateItem = new CusPreferenceItem();
        cateItem.setKey(key);
        cateItem.setTitle(title);
        cateItem.setType(TYPE_CATEGORY);
        cateItem.setSummary(null);
        cateItem.setIcon(null);
        preferenceList.add(cateItem);
    }

    // create custom entries
    private void setCustomPreference(String key, String title, String summary, Drawable icon,
                                     boolean on_off) {
        CusPreferenceItem CustomItem = new CusPreferenceItem();
        CustomItem.setKey(key);
        CustomItem.setTitle(title);
        CustomItem.setType(TYPE_CUSTOM);
        CustomItem.setSummary(summary);
        CustomItem.setIcon(icon);
        CustomItem.setSwitch(on_off);
        preferenceList.add(CustomItem);
    }

    // create custom dialog
    private android.app.Dialog createCustomDialog(int resource) {
        android.app.AlertDialog customDialog;

        AlertDialogManager.BaseDialogArgs builder = new AlertDialogManager.BaseDialogArgs();
        // set heigh to LAYOUT_WRAP_CONTENT
        int height = AlertDialogManager.BaseDialogArgs.LAYOUT_WRAP_CONTENT;
        builder.setHeight(height);
        display = getWindowManager().getDefaultDisplay(); // get screen instances
        size = new Point();
        display.getSize(size);
        int xselectw;

        // Using the shorter side keeps the same width in portrait and landscape, for example a
        // 1080 by 1920 screen gives 1080 - 50 = 1030 pixels either way.
        if (size.x > size.y) {
            xselectw = size.y;
        } else {
            xselectw = size.x;
        }
        // set width to be (shorter screen side – 50 pixels)
        int width = xselectw - 50;
        builder.setWidth(width);
        // A tap outside closes the dialog without running any confirm logic.
        builder.setCanceledOnTouchOutside(true);
        customDialog = AlertDialogManager.showCustomViewDialog(this, builder, resource);
        Objects.requireNonNull(customDialog.getWindow()).setGravity(Gravity.CENTER);
        return customDialog;

    }

    // currently selected position in the choice dialogs
    private int postion = 0;

    // create choice dialog forTxTDoc
    private void createTxTSingleSelectDialog(String title, String[] docSort, int select) {
        // The saved sort type is the starting choice, so pressing OK without tapping an item saves
        // the same value again.
        postion = mConfiguration.getSortType();
        AlertDialogManager.SingleChoiceDialogArgs singleChoiceArgs = new AlertDialogManager.SingleChoiceDialogArgs();
        if (!StringUtility.isEmpty(title)) {
            singleChoiceArgs.setTitle(title);
        }
        singleChoiceArgs.setCanceledOnTouchOutside(true);
        singleChoiceArgs.setItems(docSort);
        singleChoiceArgs.setCheckedItem(select);
        // One listener handles item taps, storing the index in postion; a second one handles the
        // OK button and writes the value. No cancel action is set.
        singleChoiceArgs.setItemListener(new TextSelectListener(false));
        singleChoiceArgs.setPositiveText(R.string.dailog_ok_btn);
        singleChoiceArgs.setPositiveListener(new TextSelectListener(true));
        singleChoiceArgs.setNegativeListener(null);
        AlertDialogManager.showSingleChoiceDialog(this, singleChoiceArgs);

    }

    // create image choice dialog
    private void createImgSingleSelectDialog(String title, ImageItemDialogAdapter adapter) {
        postion = mConfiguration.getSortType();
        AlertDialogManager.SingleChoiceDialogArgs singleChoiceArgs = new AlertDialogManager.SingleChoiceDialogArgs();

        if (!StringUtility.isEmpty(title)) {
            singleChoiceArgs.setTitle(title);
        }
        // Unlike the sort dialog, a tap outside does not close this one.
        singleChoiceArgs.setCanceledOnTouchOutside(false);
        singleChoiceArgs.setItemsId(0);
        singleChoiceArgs.setItemListener(new ImageSelectListener(adapter, false));
        // The custom adapter supplies the image rows and keeps the selected item, which the OK
        // listener reads through getItem.
        singleChoiceArgs.setListAdapter(adapter);
        singleChoiceArgs.setPositiveText(R.string.dailog_ok_btn);
        singleChoiceArgs.setPositiveListener(new ImageSelectListener(adapter, true));
        AlertDialogManager.showSingleChoiceDialog(this, singleChoiceArgs);

    }

    // handle ok and cancel button of choice dialog for TxTDoc
    private class TextSelectListener implements android.content.DialogInterface.OnClickListener {

        private boolean isOK;

        private TextSelectListener(boolean isOK) {
            this.isOK = isOK;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // keep the original position when the positive button is pressed
            postion = (which == DialogInterface.BUTTON_POSITIVE) ? postion : which;
            // positive button
            if (isOK) {
                // set the sorting mode
                mConfiguration.setSortType(postion);

                // update config UI
                for (int i = 0; i < preferenceList.size(); i++) {
                    // get the style category location
                    if (preferenceList.get(i).getKey().equals(KEY_DOC_SORT)) {
                        // get the current style
                        preferenceList.get(i).setTitle(
                                getResources().getStringArray(R.array.sortMode_text_list)[postion]);
                        mCommonSettingAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

    // handle ok and cancel button of choice dialog for ImgDoc
    private class ImageSelectListener implements android.content.DialogInterface.OnClickListener {

        private boolean isConfirm;// OK or CANCEL
        private ImageItemDialogAdapter itemAdapter; // Currently selected item

        private ImageSelectListener(ImageItemDialogAdapter adapter, boolean isConfirm) {
            // OK or CANCEL
            this.isConfirm = isConfirm;
            // Currently selected item
            this.itemAdapter = adapter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // whether it is a positive button
            if (isConfirm) {
                // the display mode cannot be changed while the moderator has stopped it
                if (PresentationManager.getModerator_Flag()) {
                    Create_Normal_Dialog(getString(R.string.moderator_stopping));
                    return;
                }
                mConfiguration.setDisplayMode(itemAdapter.getItem());
                // Sends the new area to the projector only when it is connected and display is on.
                changePortion();
                // update config UI
                for (int i = 0; i < preferenceList.size(); i++) {
                    // get the style category location
                    if (preferenceList.get(i).getKey().equals(KEY_DISPLAY_MODE)) {
                        // get the current style
                        String source = String.valueOf(itemAdapter.getItem());
                        String path = "area0";
                        int id = getResources().getIdentifier(path + source, "drawable",
                                getPackageName());
                        // The row icon is replaced by the drawable id for the new mode, built the
                        // same way as in createSettingElements.
                        preferenceList.get(i).setIcon(id);
                        mCommonSettingAdapter.notifyDataSetChanged();
                        break;
                    }
                }

            }
        }

    }

    // create custom settings for bookmark
    private void initBookmarkDialog(Bookmark bk) {
        // create custom dialog
        dialog = createCustomDialog(R.layout.add_bookmark);
        //get save submition
        mSave = (Button) Objects.requireNonNull(dialog.getWindow()).findViewById(R.id.saveMark);
        mSave.setOnClickListener(this);
        // get cancle submition
        mCancel = (Button) dialog.getWindow().findViewById(R.id.cancleSave);
        mCancel.setOnClickListener(this);
        // get clear submition
        mTxtClear = (ImageView) dialog.getWindow().findViewById(R.id.txt_clear);
        mTxtClear.setOnClickListener(this);
        // get title
        webTitle = (EditText) dialog.getWindow().findViewById(R.id.webtitle);
        // Set title
        webTitle.setText(bk.getTitle());
        // The watcher shows the clear icon only while the title has text.
        webTitle.addTextChangedListener(new BookmarkTitleWatcher());
        // get bookMark url
        url = (EditText) dialog.getWindow().findViewById(R.id.url);
        // Set url
        url.setText(bk.getUrl());
        // The URL field is shown but cannot be edited, so the saved URL is always the current
        // page's.
        url.setClickable(false);
        url.setFocusable(false);
    }

    // Simple alert information box
    private void Create_Normal_Dialog(String message) {

        AlertDialog.Builder myDig = new AlertDialog.Builder(this);
        myDig.setIcon(R.drawable.ic_launcher);
        myDig.setTitle("");
        myDig.setMessage(message);
        myDig.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        myDig.show();
    }

    /**
     * Copies the illustrate-mode switch state from its row into the configuration and pushes it to
     * a connected projector; the loop stops early only on the preview-mode key.
     */
    private void saveConfig() {
        for (int i = 0; i < preferenceList.size(); i++) {
            if (preferenceList.get(i).getKey().equals(KEY_ILLUSTRATE_MODE)) {
                mConfiguration.setIllustrateMode(preferenceList.get(i).getSwitch());

                changeMode();
            }
            if (preferenceList.get(i).getKey().equals(KEY_PREVIEW_MODE)) {
                mConfiguration.setPreviewMode(preferenceList.get(i).getSwitch());
                break;
            }
        }
    }

    /**
     * Sends the illustrate-mode flag, the user name and the app's IP to the projector; it does
     * nothing when not connected, and a host lookup failure is only printed.
     */
    private void changeMode() {
        PresentationManager proman = PresentationManager.getPresentationManager();
        if (proman.isConnected()) {
            PJConfiguration pjconfig = PJConfiguration.getInstance();
            String name = pjconfig.getUserName();
            boolean mode = pjconfig.isIllustrateMode();

            try {
                proman.SetOptionService(mode, name, mPjApplication.getIp());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    private void changePortion() {
        PresentationManager proman = PresentationManager.getPresentationManager();
        if (proman.isConnected()) {
            PJConfiguration pjconfig = PJConfiguration.getInstance();
            // The stored display mode is converted by the application before it is sent.
            int mode = mPjApplication.transDisplayMode(pjconfig.getDisplayMode());

            try {
                // The area change is sent only while the projector's display status is on.
                if (proman.getDisplayStatus() == PresentationManager.DisplayStatus.DISPLAY_STATUS_ON) {
                    proman.ChangePortion(mode, mPjApplication.getIp(), 1);
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the saved interval and both switch states into the PPT dialog's widgets when it
     * opens.
     */
    private void readPPTConfig() {
        // set the ppt switching time display value
        interval.setText(String.valueOf(mConfiguration.getPPTInterval()));
        pptSwitch.setChecked(mConfiguration.isUsingPPT());
        repeatOption.setChecked(mConfiguration.isRepeatPPT());
    }

    /**
     * Static, so the time of the last accepted tap is shared by every instance of this activity.
     */
    private static long lastClickTime;

    /**
     * If there are two consecutive clicks really soon
     *
     * @return true when the last click was less than 600 ms ago
     */
    public static boolean isFastDoubleClick() {
        // A rejected tap does not update lastClickTime, so the window is measured from the last
        // accepted tap. With taps at 1000, 1400 and 1700 ms, the second (400 ms later) is rejected
        // and the third (700 ms after 1000) is accepted. A zero or negative difference counts as a
        // new tap.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 600) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // detach listeners from views
    private void clearMyListener() {
        if (pptSwitch != null) {
            pptSwitch.setOnCheckedChangeListener(null);
        }
        if (repeatOption != null) {
            repeatOption.setOnCheckedChangeListener(null);
        }
        if (back_btn != null) {
            back_btn.setOnClickListener(null);
        }
        if (mConfirm != null) {
            mConfirm.setOnClickListener(null);
        }
        if (mSave != null) {
            mSave.setOnClickListener(null);
        }
        if (mCancel != null) {
            mCancel.setOnClickListener(null);
        }
        if (mTxtClear != null) {
            mTxtClear.setOnClickListener(null);
        }
        if (settinglist != null) {
            settinglist.setOnItemClickListener(null);
        }
    }

    // Bookmark title textWatcher
    private class BookmarkTitleWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon is hidden when the title is empty and shown otherwise.
            if (s.length() == 0 && mTxtClear != null) {
                mTxtClear.setVisibility(View.GONE);
            } else {
                if (mTxtClear != null) {
                    mTxtClear.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s,
                                  int start, int before, int count) {

        }

    }

    // username textWatcher
    private class NameEditListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A new length filter is installed on every change. It rejects any insertion that
            // would push the text past 20 characters: with 19 characters, pasting "ab" gives 21
            // and the paste is dropped whole.
            name.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                            Spanned dest, int dstart, int dend) {
                    if (dest.length() + source.length() > User_Name_MaxCount) {
                        return "";
                    }
                    return null;
                }
            }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    // intervas textwatcher
    private class IntervalEditListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            interval.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                            Spanned dest, int dstart, int dend) {
                    // Limits the interval to three characters: with "120" in the field, typing "5"
                    // gives 4, so the character is rejected. The lower bound of 5 is applied
                    // elsewhere.
                    if (dest.length() + source.length() > 3) {
                        return "";
                    }
                    return null;
                }
            }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    // PPT setting keyListener, handles the enter key
    private class PPTSettingListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (Objects.requireNonNull(imm).isActive()) {
                        imm.hideSoftInputFromWindow(interval.getWindowToken(), 0);
                    }
                    if (interval.getText().toString().equals("")
                            || Integer.parseInt(interval.getText().toString()) < 5) {
                        interval.setText(String.valueOf(5));
                    }
                    interval.clearFocus();
                    return true;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Only presenter-mode updates from the projector are handled; the other callbacks are empty.
     */
    private class CustomProjectorListener extends ProjectorListener {
        @Override
        public void projectorConnectionEstablished(String controlAddress) {

        }

        @Override
        public void projectorConnectionFailed(String controlAddress) {
        }

        @Override
        public void projectorNotice(String noticeMessage, ProjectorNoticeCode code) {

        }

        @Override
        public void startCaptureResult(int errorCode) {

        }

        @Override
        public void updatePortionMode(final int mode) {
        }

        @Override
        public void updatePresenterMode(final boolean bPresenter) {
            // The callback may arrive off the UI thread, so the configuration, row 0 and adapter
            // updates are posted to mHand.
            if (mHand != null) {
                // update the configuration and the list on the UI thread
                mHand.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            mConfiguration.setIllustrateMode(bPresenter);
                            preferenceList.get(0).setSwitch(bPresenter);
                            mCommonSettingAdapter.notifyDataSetChanged();
                            // After the local state changes, the illustrate mode and the user name
                            // are sent back to the projector.
                            changeMode();
                        } catch (Exception e) {
                            Log.e("", e.toString());
                        }
                    }
                });
            }
        }

    }

    private void presentInit() {
        presentationManager = PresentationManager.getPresentationManager();
        pjlistener = new CustomProjectorListener();
    }

    private void presentResume() {
        // Called on every resume; the listener is removed only in onDestroy through
        // presentDestory.
        presentationManager.addProjectorListener(pjlistener);
    }

    private void presentDestory() {
        presentationManager.removeProjectorListener(pjlistener);
    }

}
