/*
 * Shows found devices in connectionlist_item rows with a fixed icon, the device name and its IP,
 * leaving out the enter icon. getView reuses a recycled row. getItem returns the DeviceInfo and
 * getItemId returns its position.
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

public class DeviceSearchListAdapter extends BaseAdapter{
	private List<DeviceInfo> deviceDataList = null ;
	private EnterDevice enterDeviceInterface = null;

	public DeviceSearchListAdapter( List<DeviceInfo> deviceDataList  ){
		this.deviceDataList = deviceDataList ;
	}

	public void setEnterDeviceListener(EnterDevice enterDeviceInterface ) {
		this.enterDeviceInterface = enterDeviceInterface;
	}
	public List<DeviceInfo> getDeviceDataList() {
		return deviceDataList;
	}
	/**
	 * Replaces the list reference; getCount and getView then read the new list.
	 */
	public void setDeviceDataList(List<DeviceInfo> deviceDataList) {
		this.deviceDataList = deviceDataList;
	}

	public int getCount() {
		return deviceDataList.size() ;
	}
	public Object getItem(int position) {
		return deviceDataList.get( position ) ;
	}
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView == null ){
			convertView = LayoutInflater.from(parent.getContext() ).inflate(R.layout.connectionlist_item, null);
		}

		DeviceInfo info = deviceDataList.get(position) ;
		ImageView icon ;
		TextView contentText ;
		TextView ipText ;

		icon = (ImageView)convertView.findViewById( R.id.icon );
		ImageView  enter = (ImageView) convertView.findViewById( R.id.icon_enter);
		contentText = (TextView)convertView.findViewById( R.id.content_text );
		ipText = (TextView)convertView.findViewById( R.id.ip_text );

		// The enter icon is hidden on every bind, so a recycled row never shows it.
		enter.setVisibility( android.view.View.GONE );

		// Type is fixed at 0, so every row looks up the drawable named pj0 whatever the device is.
		int type = 0;
		int icon_id = parent.getResources().getIdentifier("pj" + type,
				  "drawable", parent.getContext().getPackageName());
		icon.setImageDrawable( parent.getResources().getDrawable(	icon_id));
		contentText.setText( info.getName() );
		ipText.setText( info.getIp() );

		ImageView enter_ = (ImageView) convertView.findViewById( R.id.icon_enter);
		// The listener carries this row's position and reports to EnterDevice only when one has
		// been set.
		enter_.setOnClickListener( new OnEnterIconClickListener(position) );

		return convertView;
	}

	private class OnEnterIconClickListener implements View.OnClickListener {
		int position;
		public OnEnterIconClickListener( int position ) {
			this.position = position;
		}
		@Override
		public void onClick(View view) {
			if ( enterDeviceInterface != null ) {
				enterDeviceInterface.onEnterDevice(position);
			}
		}
	}

	public interface EnterDevice {
		void onEnterDevice( int position );
	}
}
