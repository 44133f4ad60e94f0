/*
 * Supplies the rows of a projector status list, inflating a fresh pj_status_item row for each
 * position and filling in the item's name and value. Callers pass the data through setStatusList
 * and the projector model through setModelFlag. The model flag decides which row positions get
 * special styling. For flags 2 and 3, row 5 is the highlighted row and row 11 may wrap. For other
 * flags, rows 6 and 10 get black names, row 6 is highlighted and row 13 may wrap. The highlighted
 * row turns red when its value is neither the normal-status string nor "---".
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
import jp.co.branevan.pjqconnection.model.StatusItem;

public class ProjectorStatusAdapter extends BaseAdapter {

	private List<StatusItem> statusList = null;
	private boolean connectStatus = false;
	private boolean colorStatus = false;
	private String TAG = "ProjectorStatusAdapter";
	private Context context;
	/**
	 * Starts at 99, so rows use the non-2/3 layout until setModelFlag is called.
	 */
	private int modelFlag = 99;

	public ProjectorStatusAdapter(Context context) {
		this.context = context;
	}

	public void setColorStatus(boolean status) {
		this.colorStatus = status;
	}
 
	public void setStatusList(List<StatusItem> datas) {
		this.statusList = datas;
	}
	public void setModelFlag(int modelFalg) {
		this.modelFlag = modelFalg;
	}
	public int getModelFlag(){
		return this.modelFlag;
	}
	public List<StatusItem> getStatusList() {
		return statusList;
	}

	@Override
	public int getCount() {
		// Unlike getView, this does not check for a null list, so setStatusList must be called
		// before the adapter is attached to a view.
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
		// convertView is ignored and a new row is inflated every time, so each row starts with the
		// layout's default colors and line settings and no earlier styling carries over between
		// positions.
		View v = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.pj_status_item, null);
		TextView statusName = (TextView) v.findViewById(R.id.name);
		TextView statusValue = (TextView) v.findViewById(R.id.status);

		if (statusList == null) {
			return v;
		}
		StatusItem item = statusList.get(position);
		// row positions differ between model types 2/3 and the others
		if(this.modelFlag==2||this.modelFlag==3){
			if (position == 5) {
				// The name is made black first, and the abnormal-value check below may then
				// override it with red. For example, a value of "---" at position 5 leaves the
				// name black.
				statusName.setTextColor(context.getResources().getColor(R.color.black));
			}
			// show an abnormal value in red
			if (!item.getStatusValue().equals(context.getResources().getString(R.string.normal_status)) && !item.getStatusValue().equals("---")) {
				// Only this one position is recolored; abnormal values on other rows keep their
				// default colors.
				if (position == 5) {
					statusName.setTextColor(Color.RED);
					statusValue.setTextColor(Color.RED);
				}
			}
			if (position == 11) {
				// Lets this row's value wrap over up to four lines instead of being cut to one.
				statusValue.setSingleLine(false);
				statusValue.setMaxLines(4);
			}
		}else {
			if (position == 6) {
				statusName.setTextColor(context.getResources().getColor(R.color.black));
			}
			if (position == 10) {
				statusName.setTextColor(context.getResources().getColor(R.color.black));
			}

			// show an abnormal value in red
			if (!item.getStatusValue().equals(context.getResources().getString(R.string.normal_status)) && !item.getStatusValue().equals("---")) {
				if (position == 6) {
					statusName.setTextColor(Color.RED);
					statusValue.setTextColor(Color.RED);
				}
			}
			if (position == 13) {
				statusValue.setSingleLine(false);
				statusValue.setMaxLines(4);
			}
		}
		
		statusName.setText(item.getStatusName());
		statusValue.setText(item.getStatusValue());
		return v;
	}
}
