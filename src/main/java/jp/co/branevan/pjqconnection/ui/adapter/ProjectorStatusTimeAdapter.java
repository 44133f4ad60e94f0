/*
 * Feeds projector status name/value rows into a list, inflating pj_status_item fresh for every
 * row. While the connect status is false (the default), every value is shown as "---" and only the
 * names are real.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.StatusItem;

public class ProjectorStatusTimeAdapter extends BaseAdapter {

	private List<StatusItem> statusList = null;
	private boolean connectStatus = false;
	private String TAG = "ProjectorStatusTimeAdapter";
	private Context context;

	public ProjectorStatusTimeAdapter(Context context) {
		this.context = context;
	}

	public void setConnectStatus(boolean status) {
		this.connectStatus = status;
	}

	public void setStatusList(List<StatusItem> datas) {
		this.statusList = datas;
	}

	@Override
	public int getCount() {
		// Reporting zero rows for a null list means the list view never asks for items before
		// setStatusList has been called.
		if (statusList == null) {
			return 0;
		}
		return statusList.size();
	}

	@Override
	public Object getItem(int index) {
		return statusList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentViewGroup) {
		View v = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.pj_status_item, null);
		TextView statusName = (TextView) v.findViewById(R.id.name);
		TextView statusValue = (TextView) v.findViewById(R.id.status);
		if (statusList == null) {
			return v;
		}
		StatusItem item = statusList.get(position);
		statusName.setText(item.getStatusName());
		// connectStatus is read only when a row is bound. After setConnectStatus, rows already on
		// screen change only when the list redraws them, for example after notifyDataSetChanged.
		if (connectStatus) {
			statusValue.setText(item.getStatusValue());
		} else {
			statusValue.setText("---");
		}

		return v;
	}
}
