/*
 * Feeds a five-row settings list for one projector: a head row with the name and a four-field IP
 * editor, then fixed rows for password, error-status switch, input source and web control. getView
 * picks each row's layout from getItemViewType. Head rows are set up by canEditHeadInfo and then
 * filled by bindDeviceInfo2View, and each IP field's IPEditListener passes edits to combineIP,
 * which rebuilds the dotted ip string and stores it in the DeviceInfo. Toggling the error-status
 * switch starts a worker thread that queries the projector and posts a code to handler, which
 * shows a dialog and may turn the switch back off. Setting changes raise the shared static
 * DevicesPJSettingActivity.ChangeSettingFlag. setCanEditPJName and setCanEditPJIP must be called
 * before rows are bound, because canEditHeadInfo reads them at bind time.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;
import cn.com.talvilor.project.switchbutton.Switch;

import java.util.Objects;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.service.PJStatusService;
import jp.co.branevan.pjqconnection.ui.activity.DevicesPJSettingActivity;

public class PortConfigAdapter extends BaseAdapter {
    private OnDeviceDeleteListener mListener;
    private OnNameClickListener nameClickListener;
    //设备信息
    private DeviceInfo deviceInfo = null;
    private PJApplication mPjApplication;

    private Context context;
    /**
     * Receives result codes from the status worker thread. The constructor creates it with a
     * callback, so messages are handled on the looper of the thread that builds the adapter.
     */
    private Handler handler;
    /**
     * Working copy of the dotted IP. The constructor seeds it from the DeviceInfo, combineIP
     * rebuilds it one segment at a time, and getConfigedIp returns it.
     */
    private String ip; //保存的设备的IP

    private boolean canEditPJName = false; //是否可以修改PJ的名称
    private boolean canEditPJIP = false; //是否可以修改PJ的IP
    /**
     * Range 1 to 4. Focus listeners set it to the focused IP field, and IPEditListener advances it
     * when a segment is full, so focus moves to views[ip_View_pos].
     */
    private int ip_View_pos = 1;  //修改IP时用于记录当前所修改的位数 会根据用户输入时切换

    //下面这2个int数组是各项内容对应的View的ID，使用循环来对其进行赋值
    private int[] bindHeadViewIds = new int[]{R.id.device_name_view, R.id.device_ip1, R.id.device_ip2, R.id.device_ip3, R.id.device_ip4};
    private int[] bindPortViewIds = new int[]{R.id.port_name, R.id.port_img, R.id.isSelected};

    /**
     * These type values must stay within 0 to VIEW_TYPE-1, because BaseAdapter requires every view
     * type to be below getViewTypeCount.
     */
    private final int VIEW_TYPE_HEAD = 0; //头布局
    private final int VIEW_TYPE_PASSWORD = 1; //密码设置布局
    private final int VIEW_TYPE_INPUT_SOURCE = 2; //输入源显示布局
    private final int VIEW_TYPE_ERROR_STATUS = 3; //错误状态警告布局
    private final int VIEW_TYPE_WEB_CONTROL = 4; //WEB控制布局

    private final int VIEW_TYPE = 5; //ViewType的数量
    private boolean isDeleteMode; //删除模式


    /**
     * volatile because the switch listener writes it on the UI thread, while the status worker
     * thread reads it and may overwrite it.
     */
    private volatile boolean errorStatus = false; //点击开关后的状态
    /**
     * Holds the switch of the most recently bound error row, so the handler can reset it after a
     * failed check.
     */
    private CheckBox switchButton; // 错误警告的开关

    /**
     * Codes sent from the status worker to handler; each one selects a dialog text.
     */
    private static final int ERROR_STATUS_UNSUPPORTED = 1; //错误状态标记Value
    private static final int ERROR_STATUS_INVALID = 2; //错误状态标记Value
    private static final int ERROR_STATUS_BEFORE_D2 = 3; //错误状态标记Value

    public OnDeviceDeleteListener getmListener() {
        return mListener;
    }

    public void setOnDeleteDeviceListener(OnDeviceDeleteListener listener) {
        this.mListener = listener;
    }

    public void setOnNameClickListener(OnNameClickListener listener) {
        this.nameClickListener = listener;
    }

    public boolean isCanEditPJName() {
        return canEditPJName;
    }

    public void setCanEditPJName(boolean canEditPJName) {
        this.canEditPJName = canEditPJName;
    }

    public boolean isCanEditPJIP() {
        return canEditPJIP;
    }

    public void setCanEditPJIP(boolean canEditPJIP) {
        this.canEditPJIP = canEditPJIP;
    }

    public boolean isErrorStatus() {
        return errorStatus;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.isDeleteMode = deleteMode;
    }

    //获得配置好的IP格式：0.0.0.0
    public String getConfigedIp() {
        // Returns the working ip field, not deviceInfo's copy; combineIP keeps the two equal after
        // each segment edit.
        return ip;
    }

    public interface OnDeviceDeleteListener {
        void deleteDevice(String ip);
    }

    public interface OnNameClickListener {
        void modifyName(DeviceInfo deviceInfo, View[] views);
    }

    /**
     * The constructor reads deviceInfo.getIp() immediately, so deviceInfo must not be null.
     */
    public PortConfigAdapter(Context context, DeviceInfo deviceInfo) {
        //根据错误状态的检查结果弹出对应的Dialog
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // UNSUPPORTED and INVALID arrive after the worker has set errorStatus to false, so
                // setChecked turns the switch back off. BEFORE_D2 leaves the switch on, because
                // errorStatus stays true.
                switch (msg.what) {
                    case ERROR_STATUS_UNSUPPORTED:
                        // An empty title makes createDialog skip setTitle, so only the message is
                        // shown.
                        createDialog("", R.string.error_status_unsupported, null);
                        switchButton.setChecked(errorStatus);
                        break;
                    case ERROR_STATUS_INVALID:
                        createDialog("", R.string.error_status_invalid, null);
                        switchButton.setChecked(errorStatus);
                        break;
                    case ERROR_STATUS_BEFORE_D2:
                        createDialog("", R.string.error_status_before_D2, null);
                        break;
                }
                handler.handleMessage(msg);
                return true;
            }
        });
        this.context = context;
        this.deviceInfo = deviceInfo;
        //当前获得ip 以作为更新添加时的依据
        this.ip = deviceInfo.getIp();
    }

    @Override
    public int getCount() {
        // The five head view IDs double as the row count, which matches the five row types handled
        // in getItemViewType.
        return bindHeadViewIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Only the head row carries data; every other row returns null.
        if (position == 0) {
            // 头视图设备接入端口
            return deviceInfo;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Row order is 0 head, 1 password, 2 error status, 3 input source, 4 web control. Rows 2
        // and 3 map to type constants 3 and 2, so position and type differ there.
        if (position == 0) {
            return VIEW_TYPE_HEAD;
        } else if (position == 1) {
            return VIEW_TYPE_PASSWORD;
        } else if (position == 2) {
            return VIEW_TYPE_ERROR_STATUS;
        } else if (position == 3) {
            return VIEW_TYPE_INPUT_SOURCE;
        } else if (position == 4) {
            return VIEW_TYPE_WEB_CONTROL;
        }
        // Positions outside 0 to 4 fall back to the head type.
        return VIEW_TYPE_HEAD;
    }

    @Override
    public int getViewTypeCount() {
        //在调用getViewType的时候一定要对ViewTypeCount设置，这里共有5种类型
        return VIEW_TYPE;
    }

    //获得对应位置的InfoView
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        // Re-read on every call, so freeSrc only clears it until the next getView.
        mPjApplication = (PJApplication) parent.getContext().getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (itemViewType) {
            case VIEW_TYPE_HEAD: // Head 视图 - 用于显示投影仪的名称和IP

                // A new head view caches its five child views in its tag, and a recycled one reads
                // them back, so findViewById runs once per view.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.device_config_item_head, null);
                    //刷新Head
                    final int bindHeadViewSize = bindHeadViewIds.length;
                    final View[] views = new View[bindHeadViewSize];
                    for (int i = 0; i < bindHeadViewSize; i++) {
                        views[i] = convertView.findViewById(bindHeadViewIds[i]);
                    }
                    convertView.setTag(views);
                    //设置名字及IP是否可修改
                    canEditHeadInfo(views);
                    // canEditHeadInfo runs first, so when IP editing is on, the setText calls in
                    // bindDeviceInfo2View pass through each IPEditListener and into combineIP.
                    bindDeviceInfo2View(views);
                } else {
                    final View[] views = (View[]) convertView.getTag();
                    canEditHeadInfo(views);
                    bindDeviceInfo2View(views);
                }
                break;
            case VIEW_TYPE_PASSWORD:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.device_config_password, null);
                }
                break;
            case VIEW_TYPE_ERROR_STATUS:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.device_config_error, null);
                }
                // Looked up on every bind, whether the view is new or recycled, so switchButton
                // points to the switch shown last.
                switchButton = (Switch) convertView.findViewById(R.id.switch_button);
                // The switch state is taken from deviceInfo before the new listener is attached.
                switchButton.setChecked(deviceInfo.getErrorStatus());
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The new state is stored before the worker starts; the worker reads it
                        // and may overwrite it.
                        errorStatus = isChecked;
                        //隐藏点击开关的键盘
                        InputMethodManager inputMethodManager = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // requireNonNull throws if the service is unavailable. The cast below
                        // requires context to be an Activity.
                        if (Objects.requireNonNull(inputMethodManager).isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getApplicationWindowToken(), 0);
                        }
                        // The status query runs off the UI thread, and its results reach the UI
                        // only through handler messages.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // When the switch is turned off, no query is made and false is
                                // stored.
                                if (errorStatus) {
                                    String status = PJStatusService.getPJStatus(getConfigedIp());
                                    // A null status means none could be obtained: the switch is
                                    // reverted and the unsupported dialog is shown.
                                    if (status == null) {
                                        // 未取得状态：展示不支持的设备的Dialog
                                        errorStatus = false;
                                        handler.sendEmptyMessage(ERROR_STATUS_UNSUPPORTED);
                                    } else if (status.equals("")) {
                                        // 状态值为空：展示无效的Dialog
                                        if (!getConfigedIp().equals("---.---.---.---")) {
                                            errorStatus = false;
                                            handler.sendEmptyMessage(ERROR_STATUS_INVALID);
                                        }
                                    } else {
                                        //返回了status值，因此可再继续判断是不是D2之前的版本
                                        if (status.substring(4, 9).equals("0x001")) {
                                            errorStatus = true;
                                            handler.sendEmptyMessage(ERROR_STATUS_BEFORE_D2);
                                        }
                                    }
                                }
                                // Reached after each branch above, so deviceInfo receives the
                                // final value of errorStatus whether the check passed or failed.
                                deviceInfo.setErrorStatus(errorStatus);
                            }
                        }).start();
                        //该处逻辑代表设置了此选项
                        if (!DevicesPJSettingActivity.ChangeSettingFlag)
                            DevicesPJSettingActivity.ChangeSettingFlag = true;
                    }
                });
                break;
            case VIEW_TYPE_INPUT_SOURCE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.device_config_input, null);
                }
                break;
            case VIEW_TYPE_WEB_CONTROL:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.device_config_web, null);
                }
                break;
        }
        // Rows 1, 3 and 4 use static layouts, and nothing is bound to them here.
        return convertView;
    }

    // 该方法是用来设置名字及IP是否可进行修改
    private void canEditHeadInfo(View[] views) {
        // With name editing off, the name view is disabled rather than only left unclickable.
        if (canEditPJName) {
            views[0].setClickable(true);
            views[0].setOnClickListener(new PJNameOnClickListener(views));
        } else {
            views[0].setEnabled(false);
        }
        if (canEditPJIP) {
            for (int i = 1; i < 5; i++) {
                views[i].setClickable(true);
                views[i].setFocusable(true);
                // The IP field's own tag prevents a second TextWatcher from being added when a
                // recycled head view is bound again. The focus listener below is simply replaced
                // on each bind.
                if (views[i].getTag() == null) {
                    IPEditListener ipEditListener = new IPEditListener(views, i);
                    views[i].setTag(ipEditListener);
                    ((EditText) views[i]).addTextChangedListener(ipEditListener);
                }
                views[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Maps the focused field to 1 to 4, so auto-advance starts from the field
                        // the user is in.
                        if (v.getId() == R.id.device_ip1) {
                            ip_View_pos = 1;
                        } else if (v.getId() == R.id.device_ip2) {
                            ip_View_pos = 2;
                        } else if (v.getId() == R.id.device_ip3) {
                            ip_View_pos = 3;
                        } else if (v.getId() == R.id.device_ip4) {
                            ip_View_pos = 4;
                        }
                    }
                });
            }
        } else {
            for (int i = 1; i < 5; i++) {
                views[i].setEnabled(false);
            }
        }
    }

    /**
     * Builds a one-button message dialog. The title is set only when non-empty, the message comes
     * from a string resource, touches outside do not dismiss it, and the OK listener may be null.
     */
    private void createDialog(String title, int resId, DialogInterface.OnClickListener listener) {
        AlertDialogManager.MessageDialogArgs messageDialogArgs = new AlertDialogManager.MessageDialogArgs();

        if (!StringUtility.isEmpty(title)) {
            // タイトル表示
            messageDialogArgs.setTitle(title);
        }

        messageDialogArgs.setMessage(resId);
        messageDialogArgs.setCanceledOnTouchOutside(false);

        //OKボタン関連 ：点击OK的信息
        messageDialogArgs.setPositiveListener(listener);
        messageDialogArgs.setPositiveText(R.string.dailog_ok_btn);

        AlertDialogManager.showOneButtonMessageDialog(context, messageDialogArgs);
    }

    public void freeSrc() {
        // Drops the application reference; getView sets it again on its next call.
        mPjApplication = null;
    }

    //将保存的Device的信息进行展示
    private void bindDeviceInfo2View(View... views) {
        ((TextView) views[0]).setText(deviceInfo.getName());
        // This local ip shadows the field, so binding shows deviceInfo's stored IP rather than the
        // working copy.
        String ip = deviceInfo.getIp();
        // An empty IP blanks all four fields.
        if (StringUtility.isEmpty(ip)) {
            for (int i = 1; i <= 4; i++) {
                ((EditText) views[i]).setText("");
            }
        } else {
            // x.x.x.x 依次拆分到四个输入框
            ((EditText) views[1]).setText(ip.substring(0, ip.indexOf(".")));
            String rest = ip.substring(ip.indexOf(".") + 1);
            ((EditText) views[2]).setText(rest.substring(0, rest.indexOf(".")));
            String rest2 = rest.substring(rest.indexOf(".") + 1);
            ((EditText) views[3]).setText(rest2.substring(0, rest2.indexOf(".")));
            String rest3 = rest2.substring(rest2.indexOf(".") + 1);
            ((EditText) views[4]).setText(rest3);
        }
    }

    private class PJNameOnClickListener implements View.OnClickListener {
        private View[] views;

        PJNameOnClickListener(View[] views) {
            this.views = views;
        }

        @Override
        public void onClick(View v) {
            // Passes the device and the cached head views to the listener set through
            // setOnNameClickListener, which must be set before a click when name editing is on.
            nameClickListener.modifyName(deviceInfo, views);
        }
    }

    /**
     * Watches one IP field (pos 1 to 4). It limits the field to three characters, moves focus when
     * a full valid segment is typed, and merges each change into ip.
     */
    private class IPEditListener implements TextWatcher {
        private View[] views;
        private int pos;

        IPEditListener(View[] views, int pos) {
            this.views = views;
            this.pos = pos;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final int ip_range_max = 255;
            ((EditText) views[pos]).setFilters(new InputFilter[]{
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                            // Rejects an edit when the resulting length would exceed 3. For
                            // example, dst "12" plus one typed character gives 3 and passes, while
                            // a fourth character gives 4 and returns "", which blocks it.
                            // Returning null keeps the edit.
                            if (dst.length() - (dend - dstart) + (end - start) > 3) {
                                return "";
                            }
                            return null;
                        }
                    }
            });
            // A three-digit value up to 255 completes the segment. For example, typing 192 in
            // field 1 moves ip_View_pos to 2 and focuses views[2]. Field 4 does not advance.
            if (s.length() >= 3 && Integer.valueOf(s.toString()) <= ip_range_max) {
                if (ip_View_pos >= 1 && ip_View_pos < 4)
                    ip_View_pos++;
                else
                    return;
                views[ip_View_pos].requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!StringUtility.isEmpty(s.toString())) {
                // Values over 255 are cleared. The clear re-enters this watcher with empty text,
                // which that nested call skips, and this call then merges the now empty segment.
                if (Integer.valueOf(s.toString()) > 255)
                    s.clear();
                //将修改后的这一段合并到IP中
                combineIP(s.toString(), pos);
            }
        }
    }

    private void combineIP(String ipValue, int pos) {
        // An empty ip becomes "...", which is three dots and four empty segments, so each case
        // below can find its dots.
        if (StringUtility.isEmpty(this.ip)) {
            this.ip = "...";
        }
        switch (pos) {
            case 1:
                // Replaces the text before the first dot.
                this.ip = ipValue + this.ip.substring(this.ip.indexOf("."));
                break;
            case 2:
                this.ip = this.ip.substring(0, this.ip.indexOf(".") + 1) + ipValue +
                        this.ip.substring(this.ip.indexOf(".", this.ip.indexOf(".") + 1));
                break;
            case 3:
                // Keeps everything through the second dot and resumes at the last dot.
                this.ip = this.ip.substring(0, this.ip.indexOf(".", this.ip.indexOf(".") + 1) + 1) +
                        ipValue + this.ip.substring(this.ip.lastIndexOf("."));
                break;
            case 4:
                // Replaces everything after the last dot.
                this.ip = this.ip.substring(0, this.ip.lastIndexOf(".") + 1) + ipValue;
        }
        // The change flag is raised only when the rebuilt IP differs from deviceInfo's, so
        // re-binding the same IP does not mark the settings as changed.
        if (!Objects.equals(deviceInfo.getIp(), this.ip))
            DevicesPJSettingActivity.ChangeSettingFlag = true;
        // The unqualified ip here is the field, so deviceInfo receives the rebuilt address.
        deviceInfo.setIp(ip);
    }


}
