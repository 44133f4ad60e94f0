/*
 * Binds a list of PJItem folders to rows built from uploadlist_item, showing each folder's icon,
 * title, selection marker and an enter arrow. A tap on a row runs doClick, which leaves at most
 * one folder selected, saves the list through the folder table manager and redraws. Taps on the
 * arrow, taps on the delete button and long presses on a row go to the EnterAlbum listener along
 * with the row position. The listener is called without a null check, so setEnterAlbumListener
 * must run before any row is touched.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.ImgFloderTableMgr;
import jp.co.branevan.pjqconnection.data.ImgTableMgr;
import jp.co.branevan.pjqconnection.model.PJItem;

public class ImageNavigationAdapter extends BaseAdapter{

	private final ImgTableMgr mImgTableMgr;
	private List<PJItem> folderList = null;
	final private ImgFloderTableMgr imgFloderTableMgr;
	private ImageView curImage;
	private Button curDel_btn;
	private float x;
	
	private float ux;
	private final int choosedPos = -1;
	private final boolean isSelect = false;

	public void setEnterAlbumListener(EnterAlbum mInterface) {
		this.mAlbumInterface = mInterface;
	}

	private EnterAlbum mAlbumInterface;

	public interface EnterAlbum {
		void onEnterAlbum(int position);
		
		void onDeleteFolder(int position);
		
		void onLongPress(final int position);
	}

	/**
	 * Only the list reference is kept, so the caller and this adapter share one list, and changes
	 * made on either side appear after the next redraw.
	 */
	public ImageNavigationAdapter(List<PJItem> xFolderList, ImgTableMgr mImgTabMgr, ImgFloderTableMgr xImgFloderTableMgr) {
		this.mImgTableMgr = mImgTabMgr;
		this.folderList = xFolderList;
		this.imgFloderTableMgr = xImgFloderTableMgr;
	}

	public List<PJItem> getFolderList() {
		return folderList;
	}

	public void setFolderList(List<PJItem> folderList) {
		this.folderList = folderList;
	}

	@Override
    public int getCount() {
        // folderList must be non-null here, even though getView checks it.
        return folderList.size();
    }

    @Override
    public Object getItem(int position) {
        return folderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	if (convertView == null) {
    		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uploadlist_item, null);
        }
        if(folderList != null){
        	ImageView mIcon = (ImageView) convertView.findViewById(R.id.icon);
        	TextView mTitle = (TextView) convertView.findViewById(R.id.content_text);
        	ImageView mSelected = (ImageView)convertView.findViewById(R.id.selected);
        	ImageView mIcon_enter = (ImageView) convertView.findViewById(R.id.icon_enter);
            mIcon.setBackground(folderList.get(position).getIcon());
            mTitle.setText(folderList.get(position).getContent());
            int resId = R.drawable.icon_next;
            mIcon_enter.setImageResource(resId);
            // A new listener is created on every bind, so a recycled row always carries its
            // current position rather than the one it was first built for.
            mIcon_enter.setOnClickListener(new OnMyClickListener(position));
            if(folderList.get(position).isSelect())
            	mSelected.setVisibility(View.VISIBLE);
            else
            	mSelected.setVisibility(View.INVISIBLE);
            Button mDel_btn = (Button) convertView.findViewById(R.id.del);
            mDel_btn.setOnClickListener(new OnMyClickListener(position));
        }
        convertView.setBackgroundResource(R.drawable.btn_selector);
        // The tag holds the position, so the long-press and click listeners read the row's current
        // index when the view has been recycled.
        convertView.setTag(position);
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final int position = (Integer) v.getTag();
				mAlbumInterface.onLongPress(position);
				// Returning false does not consume the long press, so the framework may still
				// deliver the row's normal click afterwards.
				return false;
			}
		});
        convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				doClick(position);
			}
		});
        
        return convertView;

    }
    
    /**
     * Toggles the tapped folder and clears every other folder. For example, with three folders and
     * row 1 selected, tapping row 1 deselects everything, while tapping row 2 selects only row 2;
     * if folder 2 then has no images, onEnterAlbum(2) also fires.
     */
    private void doClick(int xPos){
    	PJApplication.AppLog(15, "doClick: ARG: " + xPos, false);
    	for(int i = 0; i < folderList.size(); i++){
	        if(i == xPos)
	        {
	        	if(folderList.get(xPos).isSelect())
	        	{
	        		folderList.get(xPos).setSelect(false);
	        	}else{
	        		folderList.get(xPos).setSelect(true);
	        		if(!hasItemToShow(folderList.get(xPos).getContent()))
	        			mAlbumInterface.onEnterAlbum(xPos);
				}
	        }
	        else
	        	folderList.get(i).setSelect(false);
    	}
			// The whole list is saved after the loop, so every selection flag is stored before the
			// redraw.
			imgFloderTableMgr.updateImageList(folderList);
			notifyDataSetChanged();	
    }
    
    /**
     * Builds the path <public Pictures>/PJFiles/MyPictures/<name>/ and returns true only when the
     * image table returns a non-empty list for it; null or empty gives false.
     */
    private boolean hasItemToShow(String xAlbunName){
    	String path= 
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ "/PJFiles/MyPictures/";
    	path = path + xAlbunName + File.separator;
    	ArrayList<ImgInfo> imgList = mImgTableMgr.getSelectPictureByFolder(path);
    	if(imgList != null && imgList.size() > 0)
    		return true;
    	else
    		return false;
    }

    /**
     * One class serves both the enter arrow and the delete button and picks the action from the
     * clicked view's id.
     */
    private class OnMyClickListener implements android.view.View.OnClickListener {
    	private final int pos;

    	OnMyClickListener(final int position) {
            super();
            this.pos = position;
        }

        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.icon_enter:
                	mAlbumInterface.onEnterAlbum(pos);
                    break;

                // Any id other than the arrow counts as a delete. Before the callback runs, a
                // delete button that is currently shown is hidden and its image is restored.
                default:
	        		if (curDel_btn != null) {
                		curDel_btn.setVisibility(View.GONE);
                		curDel_btn = null;
                		curImage.setVisibility(View.VISIBLE);
	        		}
                	mAlbumInterface.onDeleteFolder(pos);
            }
        }
    }
}
