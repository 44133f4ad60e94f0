package cn.com.talvilor.project.draggablegrid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import jp.co.branevan.pjqconnection.R;

/**
 * The pictures of one album for the DraggableGridView. A cell shows the picture (its thumbnail
 * when there is one), the tick selectPic when it is selected and, in delete mode, a shaking
 * delete mark that removes it. The list is the caller's own and changes in place.
 */
public class ImageDragAdapter extends BaseAdapter {

    /**
     * Told of a picture deleted from the grid; isAble is false when the album is now empty.
     */
    public interface NotifyAlbum {
        void dealWithData(boolean isAble, ImgInfo item);
    }

    private final ArrayList<ImgInfo> images;
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().build();
    private NotifyAlbum notifyAlbum = null;
    private boolean deleteMode = false;
    private boolean showDropItem = true;
    /**
     * Where the dragged picture is now, hidden until it is dropped.
     */
    private int holdPosition = -1;

    public ImageDragAdapter(ArrayList<ImgInfo> images) {
        this.images = images;
    }

    public void setNotifyAlbumListener(NotifyAlbum notifyAlbum) {
        this.notifyAlbum = notifyAlbum;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * False while a picture is dragged, true when it is dropped and shown again.
     */
    public void showDropItem(boolean show) {
        this.showDropItem = show;
        if (show) {
            holdPosition = -1;
        }
    }

    /**
     * Moves the picture at from to to, shifting the ones between.
     */
    public void exchange(int from, int to) {
        if (from < 0 || to < 0 || from >= images.size() || to >= images.size()) {
            return;
        }
        images.add(to, images.remove(from));
        holdPosition = to;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_grid_selecet, parent, false);
        }
        final ImgInfo item = images.get(position);
        // Cells shifted while dragging keep their animation until they are bound again.
        convertView.clearAnimation();
        convertView.setVisibility(!showDropItem && position == holdPosition ? View.INVISIBLE : View.VISIBLE);

        ImageView picture = (ImageView) convertView.findViewById(R.id.mypic_inAlbum);
        File thumbnail = new File(item.getFolderName()
                + jp.co.branevan.pjqconnection.setting.Constants.THUMBNAIL_PATH + item.getImgName());
        String path = thumbnail.exists() ? thumbnail.getPath() : item.getFolderName() + item.getImgName();
        ImageLoader.getInstance().displayImage("file://" + path, picture, options);

        convertView.findViewById(R.id.selectPic).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

        View delete = convertView.findViewById(R.id.deletePic);
        if (deleteMode) {
            delete.setVisibility(View.VISIBLE);
            delete.startAnimation(AnimationUtils.loadAnimation(parent.getContext(), R.anim.shake));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    images.remove(item);
                    notifyDataSetChanged();
                    if (notifyAlbum != null) {
                        notifyAlbum.dealWithData(!images.isEmpty(), item);
                    }
                }
            });
        } else {
            delete.clearAnimation();
            delete.setVisibility(View.GONE);
            delete.setOnClickListener(null);
        }
        return convertView;
    }
}
