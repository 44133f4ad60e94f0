/*
 * Renders CusPreferenceItem entries as settings rows by type: 0 is a titled row, 1 is a category
 * header and 2 is a switch row. Toggling a switch also pushes the new setting to a connected
 * presentation session. getView inflates a fresh row on each call, fills the holder from
 * getHolder, and tints the addBookmark row from the application's current bookmark.
 * ConfigChangedListener stores the switch state in the item and then calls changeMode. changeMode
 * reads the user name and display mode from PJConfiguration and sends them with the application's
 * IP through PresentationManager.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talvilor.lib.util.string.StringUtility;
import cn.com.talvilor.project.switchbutton.Switch;

import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.Bookmark;
import jp.co.branevan.pjqconnection.model.CusPreferenceItem;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.projector.sdkmanager.PresentationManager;

public class CommonSettingAdapter extends BaseAdapter {
	/**
	 * Key of the row whose title color depends on whether the current bookmark has a URL.
	 */
	private final String KEY_ADD_BOOKMARK = "addBookmark";
	private ArrayList<CusPreferenceItem> preferenceList;
	private PJApplication app;
	
	public CommonSettingAdapter( ArrayList<CusPreferenceItem> preferenceList ,PJApplication app ) {
		this.preferenceList = preferenceList;
		this.app = app;
	}

	public void setPreferenceList( ArrayList<CusPreferenceItem> preferenceList ){
		this.preferenceList = preferenceList;
	}
	public int getCount() {
		return this.preferenceList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		CusPreferenceItem item = preferenceList.get(position);
		// A new row is inflated every time, since the layout depends on the item type
		view = LayoutInflater.from( parent.getContext()).inflate(getLayout(item.getType()),parent, false);
		Object holder = getHolder(view, item.getType());
		view.setTag(holder);

		switch (item.getType()) {
		case 0:
			NormalHolder normalHolder = (NormalHolder) holder;
			normalHolder.title.setText(item.getTitle());
			normalHolder.preference_ll.setBackgroundResource( R.drawable.list_item_selector );
			// getKey is called on every type 0 item here and again below, so those items need a
			// non-null key.
			if ( preferenceList.get(position).getKey().equals( KEY_ADD_BOOKMARK ) ) {
				Bookmark curBookmark = app.getCurBookmark();
				normalHolder.preference_ll.setBackgroundResource( android.R.color.white );
				// The title is gray when no bookmark is current or its URL is null, and black when
				// a URL is present.
				if ( null == curBookmark ) {
					normalHolder.title.setTextColor( Color.GRAY );
				} else {
					if ( curBookmark.getUrl() != null )	{
						normalHolder.title.setTextColor(Color.BLACK );
					} else {
						normalHolder.title.setTextColor( Color.GRAY );
					}
				}
			}
			// An empty summary hides only the summary text; the title and icon still show.
			if (!StringUtility.isEmpty(item.getSummary())) {
				normalHolder.summary.setText(item.getSummary());
			} else {
				normalHolder.summary.setVisibility(View.GONE);
			}
			// A positive resource id is used first, then a Drawable; with neither, the icon view
			// is hidden.
			if (item.getIconRes() > 0) {
				normalHolder.icon.setImageResource(item.getIconRes());
			} else if (item.getIcon() != null) {
				normalHolder.icon.setImageDrawable(item.getIcon());
			} else {
				normalHolder.icon.setVisibility(View.GONE);
			}

			if ( item.getKey().equals( "copyright" )) {
				view.setBackgroundColor(Color.WHITE);
			}
			break;

		case 1:
			CategoryHolder categoryHolder = (CategoryHolder) holder;
			categoryHolder.category.setClickable(false);
			categoryHolder.category.setText(item.getTitle());
			break;
		case 2:
			CustomHolder customHolder = (CustomHolder) holder;
			customHolder.text.setText(item.getTitle());
			// Checked state is set before the listener is attached, so binding a row neither
			// rewrites the item nor triggers changeMode.
			customHolder.isSwitchon.setChecked(item.getSwitch());
			customHolder.isSwitchon
					.setOnCheckedChangeListener(new ConfigChangedListener(
							position));
			break;
		}
		return view;
	}

	/**
	 * Type 2 rows look up only the title and the switch; any type other than 0, 1 or 2 yields a
	 * null holder.
	 */
	private Object getHolder(View convertView, int type) {
		Object holder = null;

		switch (type) {
		case 0:
			holder = new NormalHolder();
			((NormalHolder) holder).title = (TextView) convertView
					.findViewById(R.id.title);
			((NormalHolder) holder).summary = (TextView) convertView
					.findViewById(R.id.summary);
			((NormalHolder) holder).icon = (ImageView) convertView
					.findViewById(R.id.icon);
			((NormalHolder) holder).preference_ll = (LinearLayout) convertView.findViewById( R.id.preference_ll);
			break;
		case 1:
			holder = new CategoryHolder();
			((CategoryHolder) holder).category = (TextView) convertView
					.findViewById(R.id.title);
			break;
		case 2:
			holder = new CustomHolder();
			((CustomHolder) holder).text = (TextView) convertView
					.findViewById(R.id.title);
			((CustomHolder) holder).isSwitchon = (Switch) convertView
					.findViewById(R.id.selected);
			break;
		default:
			break;
		}
		return holder;
	}

	/**
	 * Any type other than 0, 1 or 2 leaves the layout id at 0.
	 */
	private int getLayout(int type) {
		int layout = 0;
		switch (type) {
		case 0:
			layout = R.layout.preference;
			break;
		case 1:
			layout = R.layout.preference_category;
			break;
		case 2:
			layout = R.layout.custom_preference_switch;
			break;
		}
		return layout;
	}

	private class NormalHolder {
		private TextView title;
		private TextView summary;
		private ImageView icon;
		private RelativeLayout preference_rl;
		private LinearLayout preference_ll;
	}

	private class CategoryHolder {
		private TextView category;
	}

	private class CustomHolder {
		private TextView text;
		private CheckBox isSwitchon;
	}

	private class ConfigChangedListener implements CompoundButton.OnCheckedChangeListener {
		private int pos;

		ConfigChangedListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			// The item is updated before changeMode, so the list holds the new state even when no
			// session is connected.
			preferenceList.get(pos).setSwitch(isChecked);
			changeMode(isChecked);
		}

	}

	/**
	 * Does nothing unless PresentationManager reports a connection. The display mode from
	 * PJConfiguration passes through app.transDisplayMode before use.
	 */
	private void changeMode(boolean isChecked) {
		if (PresentationManager.getPresentationManager().isConnected()) {
			PJConfiguration config = PJConfiguration.getInstance();
			String name = config.getUserName();
			int displayMode = app.transDisplayMode(config.getDisplayMode());
			try {
				// SetOptionService always runs when connected. ChangePortion follows only while
				// the display status is DISPLAY_STATUS_ON and the moderator flag is false. An
				// UnknownHostException from either call is printed, and the switch keeps its new
				// state.
				PresentationManager.getPresentationManager().SetOptionService(isChecked, name, app.getIp());
				if (PresentationManager.getPresentationManager().getDisplayStatus() == PresentationManager.DisplayStatus.DISPLAY_STATUS_ON
					&& !PresentationManager.getModerator_Flag()) {
					PresentationManager.getPresentationManager().ChangePortion(displayMode, app.getIp(), 1);
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		
	}
}
