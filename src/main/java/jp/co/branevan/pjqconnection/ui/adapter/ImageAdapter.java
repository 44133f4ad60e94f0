/*
 * Grid adapter for album photos. Each cell loads its image through Universal Image Loader from a
 * file URI built from the folder and image name, and shows a delete badge that shakes in delete
 * mode and a selection tick. Selection lives in mImageStatusArray, keyed by grid position.
 * PicListener toggles the entry on an image tap and tells OnPictureSelectListener whether anything
 * is still selected. getCheckedItems gathers the selected ImgInfo objects in list order. Because
 * the keys are positions, selections outlive setImageList unless initImageStatus clears them.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.branevan.pjqconnection.R;

/**
 * アルバムGridViewアダップター。
 * アルバムのデフォルト動作を実現する。
 *
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * Called after every tap with true when at least one image is selected.
     */
    public interface OnPictureSelectListener {
        /**
         * Pic has been select.
         * @param isSelected is select.
         */
        void freshaddbuttom(boolean isSelected);
    }

    private ArrayList<ImgInfo> mList;

    private Context mContext;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    /**
     * One listener is shared by all cells; it remembers which URIs were already shown so the
     * fade-in plays only on first display.
     */
    private final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Total grid width; each image's maximum height is a quarter of it.
     */
    private final int mWidth;
    private OnPictureSelectListener mListener;

    private boolean isShowCheckBox = false;
    private boolean isShowingDel = false;
    private boolean checkAll = false;
    private boolean isShowingDisplayAnimation = false;
    /**
     * Missing keys read as false, so a position that was never tapped counts as unselected.
     */
    private final SparseBooleanArray mImageStatusArray = new SparseBooleanArray();

    public OnPictureSelectListener getmListener() {
        return mListener;
    }

    public void setListener(final OnPictureSelectListener listener) {
        this.mListener = listener;
    }

    /**
     * 表示動画を設定する
     */
    public void setShowingDisplayAnimation(boolean b){
        this.isShowingDisplayAnimation = b;
    }

    public void setImageList(ArrayList<ImgInfo> list){
        this.mList = list;
    }

    public ArrayList<ImgInfo> getImageList(){
        return this.mList;
    }

    public void setShowingDel(boolean b){
        this.isShowingDel = b;
    }

    public void setShowCheckBox(boolean b) {
        this.isShowCheckBox = b;
    }

    /**
     * Walks indices 0..size-1, so stored keys beyond the current list length are ignored. The
     * result keeps list order.
     */
    public ArrayList<ImgInfo> getCheckedItems() {
        ArrayList<ImgInfo> mTempList = new ArrayList<>();

        if ((mList != null) && (mList.size() > 0)) {
            for (int i = 0; i < mList.size(); i++) {
                if (mImageStatusArray.get(i)) {
                    mTempList.add(mList.get(i));
                }
            }
        }
        return mTempList;
    }

    /**
     * Returns true as soon as any index within the list is selected, and false for a null or empty
     * list.
     */
    private boolean checkedItems() {
        if ((mList != null) && (mList.size() != 0)) {
            for (int i = 0; i < mList.size(); i++) {
                if (mImageStatusArray.get(i)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     *
     * @param imageLoader
     * @param options
     */
    public ImageAdapter(ArrayList<ImgInfo> list,ImageLoader imageLoader,DisplayImageOptions options,int width) {
        this.mList = list;
        this.imageLoader = imageLoader;
        this.options = options;
        this.mWidth = width;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    public void initImageStatus() {
        // Sets each key already stored to false rather than removing it, which clears every tick.
        for (int i = 0; i < mImageStatusArray.size(); i++) {
            mImageStatusArray.put(i, false);
        }
    }
    
    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * アルバムアイテムselected.
     * @param b is selected.
     */
    public void setCheckedAll(boolean b) {
        this.checkAll = b;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        mContext = parent.getContext();

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_grid_selecet, null);
            holder = new ViewHolder();
            holder.mCheckBox = (ImageView)convertView.findViewById(R.id.selectPic);
            holder.deletePic = (ImageView)convertView.findViewById(R.id.deletePic);
            holder.image = (ImageView)convertView.findViewById(R.id.mypic_inAlbum);
            // For example, a width of 1080 caps the image height at 270.
            holder.image.setMaxHeight(mWidth/4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Clears the recycled cell's old bitmap so it does not flash while the new image loads.
        holder.image.setImageDrawable(null);
        // A new listener is bound per call, tying the tap to this position and to this cell's tick
        // view.
        holder.image.setOnClickListener(new PicListener(position, holder.mCheckBox));

        // No separator is inserted between folder and name, so the folder name must already end
        // with one for the path to resolve.
        imageLoader.displayImage("file://"+mList.get(position).getFolderName()+ mList.get(position).getImgName(),
                holder.image, options, animateFirstListener);
        
        if (isShowingDel) {
            Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
            holder.deletePic.setVisibility(View.VISIBLE);
            holder.deletePic.startAnimation(shake);
        } else {
            holder.deletePic.setVisibility(View.GONE);
            holder.deletePic.clearAnimation();
        }
        // The selection check just below sets the tick's visibility again, so its final state
        // follows the selection.
        holder.mCheckBox.setVisibility(isShowCheckBox ? View.VISIBLE : View.GONE);
        holder.mCheckBox.setTag(position);

        if (mImageStatusArray.get(position)) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.mCheckBox.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView deletePic;
        ImageView mCheckBox;
        ImageView image;
    }

    /**
     * Pic click listener.
     */
    private class PicListener implements View.OnClickListener {
        private final int pos;
        private final ImageView pic;

        PicListener(final int position, final ImageView selectImg) {
            this.pos = position;
            this.pic = selectImg;
        }

        @Override
        public void onClick(final View v) {
            // Toggles the entry; an absent key reads false, so the first tap selects.
            mImageStatusArray.put(pos, !mImageStatusArray.get(pos));
            if (mImageStatusArray.get(pos))
            {
                this.pic.setVisibility(View.VISIBLE);
            }
            else
            {
                this.pic.setVisibility(View.INVISIBLE);
            }
            // A listener must be set before any image is tapped, because it is called without a
            // null check.
            mListener.freshaddbuttom(checkedItems());
        }
    }
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
            if (loadedImage != null) {
                final ImageView imageView = (ImageView) view ;
                final boolean firstDisplay = !displayedImages.contains(imageUri);

                // Both branches replace the loader's bitmap with a 200x200 centre-cropped
                // thumbnail.
                final Bitmap bmp_new = ThumbnailUtils.extractThumbnail(loadedImage,200,200);

                if (firstDisplay) {
                    imageView.setImageBitmap(bmp_new);
                    // The fade-in runs for 500 ms and only when the URI was not seen before.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                else {
                    imageView.setImageBitmap(bmp_new);
                    displayedImages.add(imageUri);
                }
            }
        }
    }


}
