/*
 * Shows the saved bookmarks in a list, either picking one to return to the caller or, in edit
 * mode, editing or deleting one. Tapping a row outside edit mode stores the row read from
 * BookmarkTableMgr as the application's current bookmark and finishes with RESULT_OK. In edit
 * mode, a tap opens a dialog whose title and URL fields, clear icons and save and cancel buttons
 * are only assigned once editBookmark has run. UpdateBookmark and OnDeleteBookmark change the
 * table row keyed by its stored URL and then change the same index in bookmarksList, the list the
 * adapter displays. Both therefore rely on bookmarksList and getAllBookmark() keeping the same
 * order.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;

import java.util.ArrayList;
import java.util.Objects;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.data.BookmarkTableMgr;
import jp.co.branevan.pjqconnection.model.Bookmark;
import jp.co.branevan.pjqconnection.ui.adapter.BookmarkAdapter;

public class ContentsWebBookmarkActivity extends LiveViewerCustomActivity implements AdapterView.OnItemClickListener, View.OnClickListener, BookmarkAdapter.DeleteBookmarkListener, View.OnFocusChangeListener{
	
	private Button editMarks;
	private Button editMarksCommit;
	private ImageButton cancle;
	private ListView mBookmarks;
	private EditText webTitle;
	private EditText url;
	private BookmarkAdapter mBookmarkAdapter;
	private BookmarkTableMgr mBookmarkTableMgr;
	public Button mSave;
	public Button mCancel;
	private ArrayList<Bookmark> bookmarksList;
	private ImageView mUrlClear;
	private ImageView mTxtClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list slides up over the previous screen, which stays in place.
		overridePendingTransition(R.anim.slide_up, R.anim.stay);
		setContentView(R.layout.bookmark_list);
		initialize();
		bindEvents();
	}
	
	private void initialize() {
		cancle = (ImageButton) findViewById(R.id.cancle);
		editMarks = (Button) findViewById(R.id.editmark);
		editMarksCommit = (Button) findViewById(R.id.editmark_commit);
		mBookmarks = (ListView) findViewById(R.id.bookmarks);
		try {
			mBookmarkTableMgr = new BookmarkTableMgr(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The adapter is given this same list object, so the later remove and add calls on
		// bookmarksList followed by notifyDataSetChanged update the rows shown.
		bookmarksList = mBookmarkTableMgr.getAllBookmark(); 
		mBookmarkAdapter = new BookmarkAdapter(bookmarksList);
		mBookmarks.setAdapter(mBookmarkAdapter);
		// The adapter reports row deletions through OnDeleteBookmark below.
		mBookmarkAdapter.setOnDeleteBookmarkListener(this);
	}
	
	private void bindEvents() {
		mBookmarks.setOnItemClickListener(this);
		cancle.setOnClickListener(this);
		editMarks.setOnClickListener(this);
		editMarksCommit.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Listeners and drawable callbacks are released before the activity is torn down.
		clearMyListener();
		super.onDestroy();
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The clear icons only exist after an edit dialog has been opened, so focus events before
		// that are ignored.
		if(mUrlClear != null && mTxtClear != null){
		// Each field controls the other field's clear icon. Focus entering the title hides the URL
		// icon, and leaving it shows the URL icon again only if the URL is non-empty. The URL
		// field does the same for the title icon.
		if(view.getId() == R.id.webtitle)
		{
			if(hasFocus)
			{
				mUrlClear.setVisibility(View.GONE);
			}else {
				if(url.getText().length() != 0)
				{
					mUrlClear.setVisibility(View.VISIBLE);
				}
				
			}
		}else if(view.getId() == R.id.url)
		{
			if(hasFocus)
			{
				mTxtClear.setVisibility(View.GONE);
			}else {
				if(webTitle.getText().length() != 0)
				{
					mTxtClear.setVisibility(View.VISIBLE);
				}
			}
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Edit mode is switched on and off by the editmark and editmark_commit buttons in onClick.
		if(mBookmarkAdapter.getEditMode()){
			editBookmark(position);
		}else{
			// The row is read again from the table by position, not from bookmarksList.
			mPjApplication.setCurBookmark(mBookmarkTableMgr.getAllBookmark().get(position));
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Handles both the header buttons and the dialog's clear icons, which editBookmark
		// registers with this same listener.
		if(v.getId() == R.id.cancle)
		{
			onBackPressed();
		}else if(v.getId() == R.id.editmark)
		{
			// Only one of editmark and editmark_commit is visible at a time. The list is redrawn
			// so the adapter can reflect the new mode.
			mBookmarkAdapter.setEditMode(true);
			editMarks.setVisibility(View.GONE);
			editMarksCommit.setVisibility(View.VISIBLE);
			mBookmarkAdapter.notifyDataSetChanged();
		}else if(v.getId() == R.id.editmark_commit){
			mBookmarkAdapter.setEditMode(false);
			editMarks.setVisibility(View.VISIBLE);
			editMarksCommit.setVisibility(View.GONE);
			mBookmarkAdapter.notifyDataSetChanged();
		}else if(v.getId() == R.id.txt_clear)
		{
			webTitle.setText("");
		}else if(v.getId() == R.id.url_clear){
			url.setText("");
		}
	}
	
	
	private void editBookmark(final int pos){
		AlertDialogManager.BaseDialogArgs args = new AlertDialogManager.BaseDialogArgs();
		args.setHeight(AlertDialogManager.BaseDialogArgs.LAYOUT_WRAP_CONTENT);
		Display dm = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        dm.getSize(point);
        // The dialog width is the shorter screen side minus 50. For example, a 1080 x 1920 screen
        // gives 1080 - 50 = 1030. The full size is also written to MainViewGroupActivity's static
        // fields.
        int width = point.x > point.y ? point.y : point.x;
        MainViewGroupActivity.NavBar_Width = point.x;
        MainViewGroupActivity.NavBar_Height = point.y;
        width = width - 50;
        args.setWidth(width);
        args.setCanceledOnTouchOutside(false);
        final Dialog dialog = AlertDialogManager.showCustomViewDialog(this, args, R.layout.add_bookmark);
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);
        
        mSave = (Button) dialog.getWindow().findViewById(R.id.saveMark);
        mTxtClear = (ImageView) dialog.getWindow().findViewById(R.id.txt_clear);
        mTxtClear.setOnClickListener(this);
		webTitle = (EditText) dialog.getWindow().findViewById(R.id.webtitle);
		// Prefilled from the stored row at pos. The title watcher is attached after this text is
		// set.
		webTitle.setText(mBookmarkTableMgr.getAllBookmark().get(pos).getTitle());
		webTitle.setOnFocusChangeListener(this);
		webTitle.requestFocus();
		webTitle.addTextChangedListener(new BookmarkTitleWatcher());
		InputMethodManager inputMager = Objects.requireNonNull((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// Asks the input method to show the soft keyboard for the activity's window token.
		inputMager.showSoftInputFromInputMethod(getWindow().getDecorView().getApplicationWindowToken(), 0);
		mCancel = (Button) dialog.getWindow().findViewById(R.id.cancleSave);
		url = (EditText) dialog.getWindow().findViewById(R.id.url);
		url.addTextChangedListener(new BookmarkUrlWatcher());
		url.setEnabled(true);
		url.setText(mBookmarkTableMgr.getAllBookmark().get(pos).getUrl());
		url.setOnFocusChangeListener(this);
		mUrlClear = (ImageView) dialog.getWindow().findViewById(R.id.url_clear);
		mUrlClear.setOnClickListener(this);
               
		// Each save listener carries the position it was opened for.
		mSave.setOnClickListener(new UpdateBookmark(dialog, pos));
		
		mCancel.setOnClickListener(new CancleEdit(dialog));
		
		TextView title = (TextView) dialog.getWindow().findViewById(R.id.title);
        title.setText(getResources().getString(R.string.editBookmark));  
	}
	
	/**
	 * Shows the URL clear icon while the field has text and hides it when the field is emptied.
	 */
	private class BookmarkUrlWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable e) {
			if (e.length() == 0 && mUrlClear != null) {
				mUrlClear.setVisibility(View.GONE);
			} else {
				if (mUrlClear != null) {
					mUrlClear.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * Same rule as BookmarkUrlWatcher, applied to the title field and its clear icon.
	 */
	private class BookmarkTitleWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable e) {
			if (e.length() == 0 && mTxtClear != null) {
				mTxtClear.setVisibility(View.GONE);
			} else {
				if (mTxtClear != null) {
					mTxtClear.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * Each view is null-checked because the clear icons are null unless a dialog was opened.
	 */
	private void clearMyListener()
	{
		if (cancle != null) {
			cancle.setOnClickListener(null);
		}
		
		if (editMarks != null) {
			editMarks.setOnClickListener(null);
		}
		if (mBookmarks != null) {
			mBookmarks.setOnItemClickListener(null);
		}
		if (mTxtClear != null) {
			mTxtClear.setOnFocusChangeListener(null);
			if(mTxtClear.getDrawable()!=null)
			{
				mTxtClear.getDrawable().setCallback(null);
			}
			mTxtClear.setImageDrawable(null);
			
		}
		if (mUrlClear != null) {
			mUrlClear.setOnFocusChangeListener(null);
			if(mUrlClear.getDrawable()!=null)
			{
				mUrlClear.getDrawable().setCallback(null);
			}
			mUrlClear.setImageDrawable(null);
		}
	}
	/**
	 * Closes the dialog without touching the table or the list.
	 */
	private class CancleEdit implements View.OnClickListener {
		
		private Dialog dialog;

		CancleEdit(Dialog dialog) {
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			if(dialog != null){
				dialog.dismiss();
			}
		}
		
	}
	
	/**
	 * Saves the dialog's text as a new Bookmark. The table row is found by the URL currently
	 * stored at pos, and the list entry at pos is replaced.
	 */
	private class UpdateBookmark implements View.OnClickListener {

		private int pos;
		private Dialog dialog;
		
		UpdateBookmark(Dialog dialog, int pos) {
			this.pos = pos;
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			Bookmark bookmark = new Bookmark();			
			bookmark.setTitle(webTitle.getText().toString());
			bookmark.setUrl(url.getText().toString());
			if(dialog != null)
			{
				dialog.dismiss();
			}
			
			// The old URL is read from the table before editBookMark changes it. That URL is the
			// key that locates the row to update.
			mBookmarkTableMgr.editBookMark(mBookmarkTableMgr.getAllBookmark().get(pos).getUrl(), bookmark);
			bookmarksList.remove(pos);
			// Remove then add at the same index keeps the row's place in the list.
			bookmarksList.add(pos, bookmark);
			mBookmarkAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void OnDeleteBookmark(int pos) {
		mBookmarkTableMgr.deleteBookmark(mBookmarkTableMgr.getAllBookmark().get(pos).getUrl());
		bookmarksList.remove(pos);
		mBookmarkAdapter.notifyDataSetChanged();
	}
}
