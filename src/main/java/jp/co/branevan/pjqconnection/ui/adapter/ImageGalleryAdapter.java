/*
 * Gallery adapter for document pages. The image list only sets the page count; each page's bitmap
 * comes from the application's image cache, keyed by the position as a decimal string. A missing
 * bitmap shows a progress animation that starts 200 ms later through a Handler, while a cached one
 * is shown with MATRIX scaling. Any exception is logged and convertView is returned in place of a
 * new view.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.ui.widget.PdfImageGalleryView;

/**
 * アルバムAdapter。
 */
public class ImageGalleryAdapter extends BaseAdapter{

    private final Activity context;
    private final List<ImgInfo> images;
    private final PJApplication application;
    private int screenWidth;
    private int screenHight;
    private final Handler hand;


    /**
     *
     * @param activity
     * @param list
     */
    public ImageGalleryAdapter(Activity activity, List<ImgInfo> list, int width, int height) {
        this.context = activity;
        this.images = list;
        this.application = (PJApplication)(activity).getApplicationContext();
        this.screenWidth = width;
        this.screenHight = height;
        // new Handler() binds to the constructing thread's Looper, so the adapter must be created
        // on a thread that has one, such as the UI thread.
        hand = new Handler();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PdfImageGalleryView galleryView = new PdfImageGalleryView(context);
        try {
            galleryView.setScreen(screenWidth, screenHight);
            galleryView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Position 3 looks up key "3" in the cache.
            Bitmap bitmap = application.getImgCache(String.valueOf(position));

            if (bitmap == null) {
                galleryView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                AnimationDrawable drawable = (AnimationDrawable) ResourcesCompat.getDrawable(context.getResources(), R.anim.progress_round,null);
                galleryView.setImageDrawable(drawable);
                // The animation is started 200 ms after it is set on the view, not immediately.
                hand.postDelayed((Runnable) drawable::start, 200);
            }
            else {
                galleryView.setScaleType(ImageView.ScaleType.MATRIX);
                galleryView.setImageBitmap(bitmap);
            }
            return galleryView;
        } catch (Exception e) {
            PJApplication.AppLog(70, "ImageGalleryAdapter: getView: " + "Exception: " + e.getMessage(), true);
            // convertView may be null here when the gallery has no view to recycle.
            return convertView;
        }
    }

    /**
     * 设置屏幕尺寸
     * @param width  screen width
     * @param higth  screen higth
     */
    public void setLayoutParam(int width, int higth) {
        this.screenWidth = width;
        this.screenHight = higth;

    }
}
