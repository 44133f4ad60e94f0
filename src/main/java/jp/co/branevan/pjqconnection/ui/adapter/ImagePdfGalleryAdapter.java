/*
 * Supplies one view per PDF page to a PdfImageGallery, with the count equal to the total page
 * number. Each call to getView builds a new PdfImageGalleryView. The page at getScalePicture shows
 * the application's scale cache, with scaleMatrix copied into its support matrix. Any other page
 * shows its bitmap from the application image cache. If that is missing, it shows the failure
 * bitmap when the position is in loadFaildPosition, and otherwise a delayed loading animation.
 * Callers record failures and set the scale state before the gallery asks for views again.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.ui.widget.PdfImageGallery;
import jp.co.branevan.pjqconnection.ui.widget.PdfImageGalleryView;

public class ImagePdfGalleryAdapter extends BaseAdapter {

	private String mFileName;
	private int mTotalPageNum;
	private Bitmap pic;
    private Bitmap faildPic;
	private Activity mContext;
	private Handler hand;
	
	private PdfImageGallery gallery;
	
	private PJApplication mApplication;
	
	private int screenWidth=0;
	private int screenHight=0;
	/**
	 * -1 marks that no page uses the scaled cache, since page positions start at 0.
	 */
	private int getScalePicture = -1;
	private Matrix scaleMatrix=new Matrix();
	
	public boolean needInit = false;
	
	private List<Integer> loadFaildPosition = new ArrayList<Integer>();

	public ImagePdfGalleryAdapter(final PdfImageGallery mGallery, final Activity context, final String xFileName, 
			final int xTotalPageNum, final int xScreenWidth, final int xScreenHight) {
		loadFaildPosition.clear();
	    pic=((BitmapDrawable)context.getResources().getDrawable(R.drawable.loading_image)).getBitmap();
	    faildPic = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.load_failed)).getBitmap();
	    mContext = context;
	    mApplication = (PJApplication)context.getApplicationContext();
	    mFileName = xFileName;
	    mTotalPageNum = xTotalPageNum;
	    screenWidth = xScreenWidth;
	    screenHight = xScreenHight;
	    // Handler() binds to the looper of the constructing thread, so the adapter has to be built
	    // on the UI thread for the delayed animation to touch views.
	    hand = new Handler();
	    gallery = mGallery;
	}

	public Matrix getScaleMatrix() {
		return scaleMatrix;
	}

	public void setScaleMatrix(float[] val) {
		// Copies the nine values into the existing matrix, so the object returned by
		// getScaleMatrix stays the same instance.
		this.scaleMatrix.setValues(val);
	}

	public int isGetScalePicture() {
		return getScalePicture;
	}

	public void setGetScalePicture(final int getScalePicture) {
		this.getScalePicture = getScalePicture;
	}
	
	public List<Integer> getLoadFaildPosition() {
		return loadFaildPosition;
	}

	public void addLoadFaildPosition(final int loadFaildPosition) {
		this.loadFaildPosition.add(loadFaildPosition);
	}

	public void clearLoadFaildPosition() {
		this.loadFaildPosition.clear();
	}

	@Override
	public int getCount() {
		return mTotalPageNum;
	}

	@Override
	public Object getItem(final int position) {
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		Bitmap bmCache; 

		// The cache key is the file name followed by the page index, so file "doc.pdf" at page 3
		// gives "doc.pdf3".
		final String key = mFileName + position;
		
		// convertView is ignored, so every call builds a fresh view.
		PdfImageGalleryView v = new PdfImageGalleryView(mContext);
        v.setScreen(screenWidth, screenHight);

		v.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		if (position == getScalePicture) {
			v.setScaleType(ImageView.ScaleType.MATRIX);
			v.setImageBitmap(mApplication.getScaleCache());
			if (!needInit) {
				v.mSuppMatrix.set(scaleMatrix);
                needInit =false;
			}
		} else {

			bmCache = mApplication.getImgCache(key);

			if(bmCache != null) {
				v.setScaleType(ImageView.ScaleType.MATRIX);
				v.setImageBitmap(bmCache);
			} else {
				// Each entry is unboxed and compared by value with position, so a page listed as
				// failed skips the loading animation.
				for (final Integer loadFaildPositionTemp: loadFaildPosition) {
					if (loadFaildPositionTemp == position) {
						v.setScaleType(ImageView.ScaleType.MATRIX);
						v.setImageBitmap(faildPic);
						return v;
					}
				}
				
				// Page not loaded yet: show a loading animation and block touches meanwhile
				v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				final AnimationDrawable tmppic = (AnimationDrawable) mContext.getResources().getDrawable(R.anim.progress_round);
				v.setImageDrawable(tmppic);
				// After 300 ms the gallery stops taking touches and the animation starts.
				hand.postDelayed(new Runnable() {
					@Override
					public void run() {
						gallery.setCanTouch(false);
						
						tmppic.start();
					}
				}, 300L) ;
			}
		}

		return v;
	}
    
    /**
     * Only views built after this call use the new size, because existing views keep the size they
     * were given.
     */
    public void setLayoutParam(final int screenWidth, final int screenHight) {
		
		this.screenWidth = screenWidth;
		this.screenHight = screenHight;
	}

}
