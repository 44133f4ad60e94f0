/*
 * Shows projector error status in a fixed layout. Row 0 is the current-info heading, row 1 the
 * current entry, row 2 the history heading, and rows from 3 onward are numbered history entries.
 * The list and connection flag are set from outside. getView inflates a new row each time and
 * fills it from the ErrorStatusItem at that position. It shows "No Data" while disconnected or
 * when an entry has no status items.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.ErrorStatusItem;
import jp.co.branevan.pjqconnection.model.StatusItem;

public class ProjectorErrorStatusAdapter extends BaseAdapter {
    /**
     * Stays null until setErrorList is called; getCount then reports 0.
     */
    private List<ErrorStatusItem> error_statusList = null;
    private Context context;
    private String TAG = "ProjectorErrorStatusAdapter";
    private boolean connectStatus = false;

    public ProjectorErrorStatusAdapter(Context context) {
        this.context = context;
    }

    /**
     * Neither setter refreshes the view; the new values appear on the next getView pass.
     */
    public void setConnectStatus(boolean isConnected) {
        this.connectStatus = isConnected;
    }

    public void setErrorList(List<ErrorStatusItem> list) {
        this.error_statusList = list;
    }

    public List<ErrorStatusItem> getErrorList() {
        return error_statusList;
    }

    @Override
    public int getCount() {
        return error_statusList == null ? 0 : error_statusList.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly; rows counted by getCount exist only when the list has been set.
        return error_statusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and each row is inflated fresh, so heading styling never carries
        // over to entry rows.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pj_error_status_item, null);
        TextView status_no = (TextView) view.findViewById(R.id.error_status_no);
        TextView status_name = (TextView) view.findViewById(R.id.error_status_name);
        TextView status_info = (TextView) view.findViewById(R.id.error_status_info);
        View error_status_view = view.findViewById(R.id.error_status_view);
        View error_status_view2 = view.findViewById(R.id.error_status_view2);
        if (error_statusList == null) return view;
        // Fetched before the position checks, so heading rows 0 and 2 also need an element in the
        // list.
        ErrorStatusItem error_status = error_statusList.get(position);
        // Headings show only a blue title in status_no, with the separators, name and info views
        // hidden.
        if (position == 0) {
            status_no.setText(R.string.current_info);
            status_no.setTextColor(Color.rgb(0, 112, 192));
            status_no.setTextSize(16);
            status_no.setPadding(50, 0, 0, 0);
            error_status_view.setVisibility(View.GONE);
            error_status_view2.setVisibility(View.GONE);
            status_name.setVisibility(View.GONE);
            status_info.setVisibility(View.GONE);
        } else if (position == 2) {
            status_no.setText(R.string.history_info);
            status_no.setTextColor(Color.rgb(0, 112, 192));
            status_no.setTextSize(16);
            status_no.setPadding(50, 0, 0, 0);
            error_status_view.setVisibility(View.GONE);
            error_status_view2.setVisibility(View.GONE);
            status_name.setVisibility(View.GONE);
            status_info.setVisibility(View.GONE);
        } else if (position == 1) {
            // The current entry shows no number, unlike history rows.
            status_no.setVisibility(View.GONE);
            if (connectStatus) {
                if (error_status.getStatusInfo().size() == 0) {
                    error_status_view.setVisibility(View.GONE);
                    status_name.setVisibility(View.GONE);
                    status_info.setText("No Data");
                } else {
                    status_name.setText(error_status.getStatusName());
                    String info_content = "";
                    // Joins the first five status items, each as its name, a space and its value,
                    // followed by a blank line.
                    for (int i = 0; i < 5; i++) {
                        StatusItem status_item = error_status.getStatusInfo().get(i);
                        info_content = info_content + status_item.getStatusName() + " " + status_item.getStatusValue() + "\n" + "\n";
                    }
                    status_info.setText(info_content);
                }
            } else {
                error_status_view.setVisibility(View.GONE);
                status_name.setVisibility(View.GONE);
                status_info.setText("No Data");
            }
        } else {
            // History rows show their own number, with less left padding than headings.
            status_no.setPadding(20, 15, 0, 0);
            status_no.setText(error_status.getStatusNo());
            if (connectStatus) {
                if (error_status.getStatusInfo().size() == 0) {
                    error_status_view.setVisibility(View.GONE);
                    status_name.setVisibility(View.GONE);
                    status_info.setText("No Data");
                } else {
                    status_name.setText(error_status.getStatusName());
                    String info_content = "";
                    for (int i = 0; i < 5; i++) {
                        StatusItem status_item = error_status.getStatusInfo().get(i);
                        info_content = info_content + status_item.getStatusName() + " " + status_item.getStatusValue() + "\n" + "\n";
                    }
                    status_info.setText(info_content);
                }
            } else {
                // While disconnected, every entry row shows "No Data" regardless of what the list
                // holds.
                error_status_view.setVisibility(View.GONE);
                status_name.setVisibility(View.GONE);
                status_info.setText("No Data");
            }
        }
        return view;
    }
}
