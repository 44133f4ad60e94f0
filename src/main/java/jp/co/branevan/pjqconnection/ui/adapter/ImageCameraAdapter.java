/*
 * Single-page gallery adapter that shows one captured bitmap in an ImageGalleryView filling its
 * parent. getCount is fixed at 1, and each getView builds a new view sized from the stored screen
 * dimensions. setLayoutParam changes those dimensions only for views created after the call.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.com.talvilor.lib.ui.widget.ImageGalleryView;

/**
 * Album アダップター
 * カメラ撮影した後よく見る。
 */
public class ImageCameraAdapter extends BaseAdapter {

    private Activity context;
    private Bitmap pic;
    private int screenWidth;
    private int screenHight;

    /**
     *
     * 参数 initialization
     * screenWidth Wide.
     * screenHight High.
     */
    public ImageCameraAdapter(Activity context, Bitmap pic, int screenWidth, int screenHight) {
        this.context = context;
        this.pic = pic;
        this.screenHight = screenHight;
        this.screenWidth = screenWidth;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, which here is always 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageGalleryView galleryView = new ImageGalleryView(context);
        galleryView.setScreen(screenWidth, screenHight);
        galleryView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With a null bitmap the view is still returned, just without an image.
        if (pic != null) {
            galleryView.setImageBitmap(pic);
        }
        // FIT_CENTER scales the whole picture to fit inside the view while keeping its aspect
        // ratio.
        galleryView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return galleryView;
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * 幅、 高さを管理する
     */
    public void setLayoutParam(int screenWidth, int screenHight) {
        this.screenWidth = screenWidth;
        this.screenHight = screenHight;
    }
}
