/*
 * Renders a list of CusPreferenceItem entries as settings rows, choosing the layout and holder
 * from the item type. Type 0 is a titled row with an optional summary and icon, type 1 is a
 * non-clickable category header, and type 2 is a row with a switch. getView inflates the layout
 * that getLayout picks, fills a holder through getHolder, and then fills the row for that type.
 * The addBookmark row is tinted from the application's current bookmark, and switch rows write
 * their checked state back into the shared preference list through ConfigChangedListener.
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

import java.util.ArrayList;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.Bookmark;
import jp.co.branevan.pjqconnection.model.CusPreferenceItem;
import jp.co.branevan.pjqconnection.util.Utility;

public class CommonFragSettingAdapter extends BaseAdapter {
	/**
	 * Key of the row whose title color shows whether the current bookmark can be reached.
	 */
	private final String KEY_ADD_BOOKMARK = "addBookmark";
	private ArrayList<CusPreferenceItem> preferenceList;
	private PJApplication app;
	private static String TAG = "CommonFragSettingAdapter";
	public CommonFragSettingAdapter( ArrayList<CusPreferenceItem> preferenceList ,PJApplication app ) {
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

		// Every row gets the gray background first; type 0 rows then put their own background
		// resource on preference_ll.
		view.setBackgroundColor(parent.getResources().getColor(R.color.bg_gray));


		switch (item.getType()) {
		case 0:
			NormalHolder normalHolder = (NormalHolder) holder;
			normalHolder.title.setText(item.getTitle());
			normalHolder.preference_ll.setBackgroundResource( R.drawable.list_item_selector );

			// For the addBookmark row, plain white replaces the selector background. The title is
			// gray when there is no current bookmark or when Utility.checkWebAvailable rejects its
			// title, and black otherwise.
			if ( preferenceList.get(position).getKey().equals( KEY_ADD_BOOKMARK ) ) {
				Bookmark curBookmark = app.getCurBookmark();
				normalHolder.preference_ll.setBackgroundResource( android.R.color.white );
				if ( null == curBookmark ) {
					normalHolder.title.setTextColor( Color.GRAY );
				} else {
					if ( Utility.checkWebAvailable( parent.getResources(), curBookmark.getTitle() )) {
						//取得且つ接続可能ならば、黒色
						normalHolder.title.setTextColor(Color.BLACK );
					} else {
						//接続不可能ならば、グレー色
						normalHolder.title.setTextColor( Color.GRAY );
					}
				}
			}

			// An empty summary hides both the summary text and the error_status_view, so the row
			// shows the title alone.
			if (!StringUtility.isEmpty(item.getSummary())) {
				normalHolder.summary.setText(item.getSummary());
			} else {
				normalHolder.summary.setVisibility(View.GONE);
				normalHolder.view.setVisibility(View.GONE);
			}

			// A positive icon resource id wins over a Drawable, and with neither the icon view is
			// hidden. For example, iconRes 0 with a non-null icon shows the Drawable.
			if (item.getIconRes() > 0) {
				normalHolder.icon.setImageResource(item.getIconRes());
			} else if (item.getIcon() != null) {
				normalHolder.icon.setImageDrawable(item.getIcon());
			} else {
				normalHolder.icon.setVisibility(View.GONE);
			}
			break;

		case 1:
			CategoryHolder categoryHolder = (CategoryHolder) holder;
			categoryHolder.category.setClickable(false);
			categoryHolder.category.setText(item.getTitle());
			break;
		case 2:
			CustomHolder customHolder = (CustomHolder) holder;
			customHolder.summary.setText(item.getSummary());
			customHolder.text.setText(item.getTitle());
			// setChecked runs before this adapter's listener is attached, so the state loaded from
			// the item is not written back to it during binding.
			customHolder.isSwitchon.setChecked(item.getSwitch());
			customHolder.isSwitchon
					.setOnCheckedChangeListener(new ConfigChangedListener(
							position));
			break;
		}
		return view;
	}

	/**
	 * Looks up the child views that each layout type needs; for a type other than 0, 1 or 2 it
	 * returns null.
	 */
	private Object getHolder(View convertView, int type) {
		Object holder = null;

		switch (type) {
		case 0:
			holder = new NormalHolder();
			((NormalHolder) holder).title = (TextView) convertView.findViewById(R.id.title);
			((NormalHolder) holder).summary = (TextView) convertView.findViewById(R.id.summary);
			((NormalHolder) holder).icon = (ImageView) convertView.findViewById(R.id.icon);
			((NormalHolder) holder).view = convertView.findViewById(R.id.error_status_view );
			((NormalHolder) holder).preference_ll = (LinearLayout) convertView.findViewById( R.id.preference_ll);
			break;
		case 1:
			holder = new CategoryHolder();
			((CategoryHolder) holder).category = (TextView) convertView
					.findViewById(R.id.title);
			break;
		case 2:
			holder = new CustomHolder();
			((CustomHolder) holder).summary = (TextView) convertView
					.findViewById(R.id.summary);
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
	 * Maps the item type to the _1 variant layouts; any other type leaves the result at 0.
	 */
	private int getLayout(int type) {
		int layout = 0;
		switch (type) {
		case 0:
			layout = R.layout.preference_1;
			break;
		case 1:
			layout = R.layout.preference_category;
			break;
		case 2:
			layout = R.layout.custom_preference_switch_1;
			break;
		}
		return layout;
	}

	private class NormalHolder {
		private TextView title;
		private TextView summary;
		private ImageView icon;
		private RelativeLayout preference_rl;
		private View view;
		private LinearLayout preference_ll;
	}

	private class CategoryHolder {
		private TextView category;
	}

	private class CustomHolder {
		private TextView text;
		private TextView summary;
		private CheckBox isSwitchon;
	}

	private class ConfigChangedListener implements CompoundButton.OnCheckedChangeListener {
		private int pos;

		public ConfigChangedListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			// Stores the new switch state in the item at the captured position, so preferenceList
			// keeps the user's choices.
			preferenceList.get(pos).setSwitch(isChecked);
		}

	}
}
