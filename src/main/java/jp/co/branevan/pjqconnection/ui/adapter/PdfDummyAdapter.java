/*
 * Single-item adapter whose only view is a full-size PdfImageGalleryView showing the bitmap of the
 * black drawable, sized to the screen dimensions given to the constructor. getItem and getItemId
 * return 0 for any position, and each getView call builds a new view without reusing convertView.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.ui.widget.PdfImageGalleryView;

public class PdfDummyAdapter extends BaseAdapter {

	int screenWidth = 0;
	int screenHight = 0;

    public PdfDummyAdapter( int xScreenWidth, int xScreenHight) {
    	screenWidth = xScreenWidth;
    	screenHight = xScreenHight;
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		PdfImageGalleryView v = new PdfImageGalleryView(parent.getContext());
        v.setScreen(screenWidth, screenHight);

        v.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The drawable is cast to BitmapDrawable, so R.drawable.black must resolve to a bitmap
        // resource.
        BitmapDrawable pic=(BitmapDrawable)parent.getResources().getDrawable(R.drawable.black);

        v.setImageBitmap(pic.getBitmap());

        return v;
    }

	@Override
	public int getCount() {
		return 1;
	}
}
