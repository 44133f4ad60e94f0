/*
 * Builds an error-notification settings list. Row 0 is a fixed header, each middle row is a
 * checkbox for one NotifyItem with its label taken from the parallel notifyNameList, and the last
 * row shows the label picked from the time_cycle_list string array by time_cycle. Checkbox toggles
 * and row clicks both write the choice back into the caller's NotifyItem objects, so the caller
 * reads the result from the list it passed in. Only row clicks also raise
 * DevicesPJSettingActivity.ChangeSettingFlag. getItem and getItemViewType treat position 21 as the
 * time row, which agrees with getCount only when the list holds 20 items.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.NotifyItem;
import jp.co.branevan.pjqconnection.ui.activity.DevicesPJSettingActivity;

/**
 *
 * エラー通知設定リストアダップター
 *
 */
public class ErrorNotifyAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_TXT = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_TIME = 2;

    /**
     * Index into the time_cycle_list array; setTimeCycle keeps it in 0..7.
     */
    private int time_cycle=0;
    private String obtainTime =null;
    private Context context;
    private List<NotifyItem> notifyList;
    private List<String> notifyNameList;
    private PJApplication mPjApplication = null;
    /** 要绑定的view id,
     * {@link ErrorNotifyAdapter#getView(int, View, ViewGroup)}有使用到.*/
    private int[] bindNotifyViewIds = new int[]{
            R.id.errornotifyname,//要绑定的item id;
            R.id.isNotifySelected//是否选择;
    };

    /**
     * ワーニング表示画面リストアダップタ初期化
     * @param context アプリケーション入力項目
     * @param notifyList ワーニング項目初期かリスト
     * @param notifyNameList ワーニング項目名リスト
     */
    public ErrorNotifyAdapter(Context context,List<NotifyItem> notifyList, List<String> notifyNameList) {
        this.notifyList = notifyList;
        this.notifyNameList = notifyNameList;
        this.context = context;
    }

    public void setNotifyList(List<NotifyItem> notifyList) {
        this.notifyList = notifyList;
    }

    @Override
    public int getCount() {
        //notifyList.size()是通知所有的item没后开头（head）文和结尾（时间部分）增加的2
        return notifyList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Row positions 1..20 map to list index position - 1; the header and time rows return
        // null.
        if (position > 0 && position < 21) {
            return this.notifyList.get(position - 1);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gives the header type, row 21 the time type, and every other row an item.
        return position == 0 ? VIEW_TYPE_TXT : (position == 21)? VIEW_TYPE_TIME : VIEW_TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItem(position);
        int type = getItemViewType(position);
        View view;
        // Re-fetched on each call, so clearing it with freeSrc is undone by the next getView.
        mPjApplication = (PJApplication)parent.getContext().getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // convertView is not reused for any of the three types; each call inflates a fresh layout
        // and attaches new listeners to it.
        switch (type) {
            case VIEW_TYPE_TXT:
                view = inflater.inflate(R.layout.error_notify_head,null);
                break;
            case VIEW_TYPE_ITEM:
                view = inflater.inflate(R.layout.error_notify_item,null);
                //此处要添加一些绑定port的操作,将相应的id绑定checkbox和listener;
                if(this.notifyList != null){
                    int bindLength = bindNotifyViewIds.length;
                    View[] bindViews = new View[bindLength];
                    for(int i=0;i < bindLength;i++)
                        bindViews[i] = view.findViewById(bindNotifyViewIds[i]);
                    // Converts the row position to a list index, so row 1 binds item 0.
                    int pos = position-1;
                    //设置item 的监听器
                    view.setOnClickListener(new NotifyOnClickListener(pos,bindViews));
                    //将数据绑定到view上
                    bindPort2View(pos,bindViews);
                }
                break;
            case VIEW_TYPE_TIME:
                view = inflater.inflate(R.layout.error_notify_time,null);
                String[] time = view.getResources().getStringArray(R.array.time_cycle_list);
                // time_cycle is used directly as an array index; because setTimeCycle allows up to
                // 7, the array needs at least 8 entries.
                obtainTime = time[time_cycle];

                TextView times =(TextView)view.findViewById(R.id.time_interval_selected);

                times.setText(obtainTime);
                break;
            default:
                view = convertView;
                break;
        }
        return view;
    }

    /**
     * ページを切り換える時資源を開放する
     */
    public void freeSrc() {
        // Drops the application reference when the page is switched.
        mPjApplication = null;
    }

    /**
     * 绑定变化的监听器;
     * @param pos 适配器中的item的索引;
     * @param bindViews 要绑定的view的集合 需要与 {@link ErrorNotifyAdapter#bindNotifyViewIds} 一一对应
     */
    private void bindPort2View(final int pos,View... bindViews){
        ((TextView) bindViews[0]).setText(notifyNameList.get(pos));
        //要取消原本的监听器才能取消checkBox值的
        ((CheckBox) bindViews[1]).setOnCheckedChangeListener(null);
        ((CheckBox)bindViews[1]).setChecked(notifyList.get(pos).isSelect());
        ((CheckBox)bindViews[1]).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Writes the user's toggle straight into the NotifyItem. The old listener is
                // detached before setChecked, so setting the stored value cannot echo back through
                // a listener bound to another item.
                notifyList.get(pos).setSelect(isChecked);
            }
        });
    }

    /**
     * アイテムクリック
     */
    private class NotifyOnClickListener implements View.OnClickListener{

        /**
         * Holds the list index, already shifted by one from the row position.
         */
        private int position;
        private View[] bindViews;

        NotifyOnClickListener(int position,View[] bindViews){
            this.position = position;
            this.bindViews = bindViews;
        }

        /**
         * Flips the stored flag and then rebinds, so the checkbox mirrors the data. Because
         * rebinding detaches the listener before setChecked, the flip is not undone by the
         * checkbox callback.
         */
        @Override
        public void onClick(View v) {
            //获取当前position的data数据;
            NotifyItem item = notifyList.get(position);

            //将data数据置反
            item.setSelect(!item.isSelect());
            //绑定data到bindView上;
            bindPort2View(position,bindViews);

            //设置已变更标志
            if(!DevicesPJSettingActivity.ChangeSettingFlag)
                DevicesPJSettingActivity.ChangeSettingFlag = true;
        }
    }

    /**
     * 間隔時間を設定する。範囲外の場合は3にする
     * @param time_cycle 間隔時間のインデックス
     */
    public void setTimeCycle(int time_cycle){

        // Out-of-range input falls back to index 3. For example, -1 or 8 give 3, while 5 stays 5.
        if(time_cycle<0||time_cycle>7)
        {
            this.time_cycle=3;
        }
        else
        {
            this.time_cycle=time_cycle;
        }

    }
    /**
     * 現在間隔時間を取得する
     * @return 間隔時間のインデックス
     */
    public int getTimeCycle(){

        // Returns the stored index, not a value read back from any view.
        return this.time_cycle;

    }

}
