/*
 * Binds a list of Bookmark objects to rows of the bookmark_item layout, showing each title and,
 * while edit mode is on, a delete mark and a select mark. getView reuses recycled rows through a
 * ViewHolder kept in the row tag. Each delete mark gets a click listener that carries its row
 * position to the DeleteBookmarkListener set through setOnDeleteBookmarkListener.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.Bookmark;

public class BookmarkAdapter extends BaseAdapter {
	private ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
	private boolean isEditMode = false;

	public BookmarkAdapter( ArrayList<Bookmark> bookmarks ) {
		this.bookmarks = bookmarks;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show up in getCount and
	 * getView.
	 */
	public void setBookmarksList( ArrayList<Bookmark> bookmarks ){
		this.bookmarks = bookmarks;
	}
	/**
	 * Only stores the flag; rows already on screen change when getView runs for them again.
	 */
	public void setEditMode( boolean isEditMode ) {
		this.isEditMode = isEditMode;
	}
	
	public boolean getEditMode(){
		return this.isEditMode;
	}
	
	/**
	 * Each BookmarkAdapter instance holds its own listener. Setting it on one instance does not
	 * affect the others.
	 */
	private DeleteBookmarkListener mBookmarkListener = null;

	public interface DeleteBookmarkListener {
		public void OnDeleteBookmark(int position);
	}

	public void setOnDeleteBookmarkListener( DeleteBookmarkListener listener ) {
		mBookmarkListener = listener;
	}

	/**
	 * Captures the position at bind time and forwards it to the adapter's current
	 * DeleteBookmarkListener when the mark is tapped.
	 */
	private class DeleteMarkListener implements View.OnClickListener{
		private int pos;
		public DeleteMarkListener( int pos ) {
			this.pos = pos;
		}

		@Override
		public void onClick(View view) {
			mBookmarkListener.OnDeleteBookmark( pos );
		}
		
	}
	
	public int getCount() {
		return this.bookmarks.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row builds its ViewHolder once, and a recycled row takes it back from the tag, so
		// findViewById runs only on inflation.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, null);
			holder = new ViewHolder();
			holder.mDelete_mark = (ImageView)convertView.findViewById(R.id.delete);
			holder.mTitle = (TextView)convertView.findViewById(R.id.webtitle);
			holder.select_mark = (ImageView)convertView.findViewById(R.id.selectSite);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.mTitle.setText(bookmarks.get(position).getTitle());

		if (isEditMode) {
			holder.mDelete_mark.setVisibility(View.VISIBLE);
			holder.select_mark.setVisibility(View.VISIBLE);
		}else{
			holder.mDelete_mark.setVisibility(View.GONE);
			holder.select_mark.setVisibility(View.GONE);
		}

		// Reset on every bind, because a recycled row would otherwise report the position it was
		// first bound to.
		holder.mDelete_mark.setOnClickListener( new DeleteMarkListener(position));

		return convertView;
	}

	private class ViewHolder{
		ImageView mDelete_mark;
		TextView mTitle;
		ImageView move_mark;
		ImageView select_mark;
	}
}
