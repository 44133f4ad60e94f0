/*
 * Shows DeviceInfo entries in connectionlist_item rows with an icon chosen from the device type
 * and status, along with the name, the IP and a selection mark. getView reuses a recycled row but
 * looks its child views up again on each call. Tapping a row's enter icon hands the row position
 * to the EnterDevice listener when one is set.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.DeviceInfo;

public class DeviceListAdapter  extends BaseAdapter{
	private List<DeviceInfo> deviceDataList = null ;
	private EnterDevice enterDeviceInterface = null;
	private int selectPos ;
	
	public DeviceListAdapter( List<DeviceInfo> deviceDataList ,int selectPos  )
	{
		this.deviceDataList = deviceDataList ;
		this.selectPos = selectPos;
	}
	
	public void setEnterDeviceListener( EnterDevice enterDeviceInterface ) {
		this.enterDeviceInterface = enterDeviceInterface;
	}
	
	public List<DeviceInfo> getDeviceDataList() {
		return deviceDataList;
	}
	public void setDeviceDataList(List<DeviceInfo> deviceDataList) {
		this.deviceDataList = deviceDataList;
	}

	public int getCount() {
		return deviceDataList.size() ;
	}

	/**
	 * Returns the DeviceInfo itself, and getItemId uses the position as the id.
	 */
	public Object getItem(int position) {
		return deviceDataList.get( position ) ;
	}

	public long getItemId(int position) {
		return position ;
	}
	public void setPos( int pos ){
		selectPos = pos ;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView == null ){
			convertView = LayoutInflater.from(parent.getContext() ).inflate(R.layout.connectionlist_item, null);
		}
		
		DeviceInfo info = deviceDataList.get(position) ;
		ImageView icon ;
		ImageView selectMark ;
		TextView contentText ;
		TextView ipText ;
		
		icon = (ImageView)convertView.findViewById( R.id.icon );
		selectMark = (ImageView)convertView.findViewById( R.id.selectDevice );
		contentText = (TextView)convertView.findViewById( R.id.content_text );
		ipText = (TextView)convertView.findViewById( R.id.ip_text );
		
		// The drawable name is built from the type and the status. Type 3 with status 2 gives
		// pj3_select, status 1 gives pj3, and status 0 gives pj3_disable. For any other status,
		// icon_id keeps the type value itself.
		int type = info.getType()  ;
		int icon_id = type;
		if (info.getStatus()== 2) {
			// pj_xx_select
			icon_id = parent.getResources().getIdentifier("pj" + type
					+ "_select", "drawable", parent.getContext().getPackageName());
		} else if (info.getStatus() == 1) {
			// pj_xx
			icon_id = parent.getResources().getIdentifier("pj" + type,
					  "drawable", parent.getContext().getPackageName());
		} else if (info.getStatus() == 0) {
			// pj_xx_disable
			icon_id = parent.getResources().getIdentifier("pj" + type
					+ "_disable", "drawable", parent.getContext().getPackageName());
		}

		icon.setImageDrawable( parent.getResources().getDrawable(	icon_id));
		
		contentText.setText( info.getName() );
		ipText.setText( info.getIp() );
		
		// The mark follows each DeviceInfo's isSelected flag and is set in both directions, since
		// a recycled row may still show it.
		if ( info.isSelected() ) {
			selectMark.setVisibility(View.VISIBLE);
		} else {
			selectMark.setVisibility(View.GONE);
		}
		
		ImageView enter = (ImageView) convertView.findViewById( R.id.icon_enter);
		// A new listener on each bind keeps the reported position in step with the row's current
		// item.
		enter.setOnClickListener( new OnEnterIconClickListener(position) );
		
		return convertView;
	}

	private class OnEnterIconClickListener implements View.OnClickListener {
		int position;
		private OnEnterIconClickListener( int position ) {
			this.position = position;
		}
		@Override
		public void onClick(View view) {
			// Taps that happen before setEnterDeviceListener is called are ignored.
			if ( enterDeviceInterface != null ) {
				enterDeviceInterface.onEnterDevice(position);
			}
		}
	}
	
	public interface EnterDevice {
		void onEnterDevice( int position );
	}
}
