/*
 * Lists the projector's input ports, one row per PortItem, each with an editable name, a type icon
 * and a selection checkbox. Every getView call inflates a new row, attaches a click listener and a
 * name TextWatcher, and fills the row through bindPort2View. Name edits, row clicks and checkbox
 * changes write directly into the shared PortItem list. Name edits and row clicks also raise
 * DevicesPJSettingActivity.ChangeSettingFlag; checkbox changes do not.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.talvilor.lib.util.string.StringUtility;

import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.PortItem;
import jp.co.branevan.pjqconnection.ui.activity.DevicesPJSettingActivity;

public class PortListAdapter extends BaseAdapter {
    /**
     * Shared with the caller; items are changed in place.
     */
    private final List<PortItem> portList;
    private final Context context;
    //输入源的内容ID
    private final int[] bindPortViewIds = new int[]{R.id.port_name, R.id.port_img, R.id.isSelected};
    private PJApplication mPjApplication;


    public PortListAdapter(Context context, List<PortItem> portList) {
        this.portList = portList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return portList.size();
    }

    @Override
    public Object getItem(int position) {
        return portList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mPjApplication = (PJApplication) parent.getContext().getApplicationContext();
        // convertView is ignored, so each row gets fresh views and never keeps a watcher or
        // listener from another position.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_config_item_port, null);
        View[] views = null;
        if (portList != null) {
            final int bindViewSize = bindPortViewIds.length;
            views = new View[bindViewSize];
            for (int i = 0; i < bindViewSize; i++)
                views[i] = view.findViewById(bindPortViewIds[i]);
            //view点击事件及可编辑框的满足
            view.setOnClickListener(new PortListAdapter.PortOnClickListener(position, views));
            ((EditText) views[0]).addTextChangedListener(new PortNameEditListener(position));
            // The watcher is attached before bindPort2View sets the name, so that setText also
            // passes through it.
            bindPort2View(position, views);
        }
        return view;
    }

    public void freeSrc() {
        mPjApplication = null;
    }

    private class PortNameEditListener implements TextWatcher {
        private final int pos;
        private boolean isWrite = false;
        //为了对该edit进行限制首先写入str
        private String before_str;

        PortNameEditListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before_str = s.toString();
            // isWrite is true only if the field held text before the change. The first setText
            // into an empty field is therefore not written back, and neither is an edit that
            // starts from an empty field.
            isWrite = !StringUtility.isEmpty(s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //只有修改前不为空且前后值不相同的时候才进行写入
            if (this.isWrite && !s.toString().equals(before_str)){
                // Only a real change is written; rebinding with identical text compares equal and
                // is skipped.
                portList.get(pos).setPortName(s.toString());
                PJApplication.AppLog(15,"PortNameEditListener: afterTextChanged: ",false);
                if (!DevicesPJSettingActivity.ChangeSettingFlag)
                    DevicesPJSettingActivity.ChangeSettingFlag = true;
            }
        }
    }

    /**
     * 依次往 views 中添加内容
     *
     * @param position - PortItem 的 index
     */
    private void bindPort2View(int position, View... views) {
        ((EditText) views[0]).setText(portList.get(position).getPortName());
        // Derives the icon name from the port type. For example, "Video 1-A" becomes "Video 1_A",
        // then "Video1_A", then "video1_a". getIdentifier returns 0 when no drawable has that
        // name.
        String port_layout_name = portList.get(position).getType().replace('-', '_').replace(" ", "").toLowerCase();
        ((ImageView) views[1]).setImageResource(context.getResources().getIdentifier(port_layout_name, "drawable", context.getPackageName()));
        ((CheckBox) views[2]).setOnCheckedChangeListener(null);
        ((CheckBox) views[2]).setChecked(portList.get(position).isSelect());
        ((CheckBox) views[2]).setOnCheckedChangeListener(
                (buttonView, isChecked) -> portList.get(position).setSelect(isChecked));
    }

    private class PortOnClickListener implements View.OnClickListener {
        private final int position;
        private final View[] bindViews;

        PortOnClickListener(int pos, View[] binds) {
            position = pos;
            bindViews = binds;
        }

        @Override
        public void onClick(View v) {
            // 选择时执行的代码
            PortItem item = portList.get(position);
            // Toggles the selection, then rebinds the row so the checkbox shows it. Rebinding
            // detaches the checkbox listener before setChecked, so the item is not toggled a
            // second time.
            item.setSelect(!item.isSelect());
            //刷新对应位置的布局
            bindPort2View(position, bindViews);
            //该处进行赋值
            if (!DevicesPJSettingActivity.ChangeSettingFlag)
                DevicesPJSettingActivity.ChangeSettingFlag = true;
        }
    }

}
