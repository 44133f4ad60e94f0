package jp.co.branevan.projector.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

/**
 * Singleton around the native frame buffer. The public size limits are used by every bounds check
 * and as the target size of sendImage(Bitmap).
 */
public class FrameBuffer implements Constants
{
	/**
	 * Tag for Android Log facility.
	 */
	private static final String TAG = "FrameBuffer";
	private static FrameBuffer instance = null;
	
	/**
	 * Size of the Navigation Bar in Android.
	 */
	public int NavigationBar_Size = 0;
	
	/**
	 * Pixel width available in the Projector. Used
	 * for calculating scaling of Images.
	 */
	public int PW_FRAMEBUFFER_MAX_WIDTH = 1024;
	/**
	 * Pixel height available in the the Projector.
	 */
	public int PW_FRAMEBUFFER_MAX_HEIGHT = 768;
	
	/**
	 * Private constructor for the Singleton.
	 */
	private FrameBuffer()
	{
	}
	
	public static FrameBuffer getFrameBuffer() 
	{
		if(instance == null)
		{
			instance = new FrameBuffer();
		}
		return instance;
	}
	
	/**
	 * Call this function to assign FrameBuffer data in C.
	 * @param width Pixel Width of the Frame Projector's Buffer.
	 * @param height Pixel Height of the Frame Projector's Buffer.
	 * @param depth Color format passed to the native setup.
	 * @return -100 if the size exceeds the frame buffer, otherwise the native result.
	 */
	public int setup (int width, int height, int depth) 
	{
		// Rejected before the native call. A size equal to the limit is accepted.
		if (width > PW_FRAMEBUFFER_MAX_WIDTH || height > PW_FRAMEBUFFER_MAX_HEIGHT) 
		{
			return -100;
		} else {
			return this.setupNative(width, height, depth);
		}
	}
	
	public int destroy() 
	{
		return this.destroyNative();
	}

	public int clear() 
	{
		return this.clearNative();
	}
	@SuppressWarnings("unused")
	public int bitBlit(Bitmap bm, int x, int y, int cx, int cy) 
	{
		// The target rectangle is checked before any scaling, using the requested cx and cy.
		if     (cx + x > PW_FRAMEBUFFER_MAX_WIDTH || cy + y > PW_FRAMEBUFFER_MAX_HEIGHT) 
		{
			return -100;
		} else {
			int bW, bH;
			
			Bitmap transBitmap = bm;
			Bitmap inbmp = null;
			
			bW = bm.getWidth ();
			bH = bm.getHeight();
			
			// A bitmap smaller than the target in both dimensions is enlarged. One equal in either
			// dimension and not larger is sent unscaled.
			if ( (bW <= cx) && (bH <= cy) )
			{
				if ( (bW < cx) && (bH < cy) )
				{	// Smaller than the target area: enlarge, keeping the aspect ratio.
					float scal = 1.0f;
					float scalW = ( (float) cx / (float) bW);
					float scalH = ( (float) cy / (float) bH);
					// Takes the smaller factor so neither side exceeds the target. For example,
					// 100x50 into 400x300 gives scalW 4 and scalH 6. 50*4=200 fits, 100*6=600 does
					// not, so the result is 400x200.
					if ( (bH * scalW) > cy )
					{
						scal = scalH;
					}
					else if ( (bW * scalH) > cx || scalH == scalW )
					{
						scal = scalW;
					}
					
					bH = (int) (bH * scal);
					bW = (int) (bW * scal);
					inbmp = Bitmap.createScaledBitmap(bm, bW, bH, true);
					// Recycles the caller's bitmap. bm cannot be used after bitBlit.
					bm.recycle();
					transBitmap = inbmp.copy(Bitmap.Config.ARGB_8888, true);
				}
			}
			else
			{
				float scaledW = cx;
				float scaledH = cy;
				
				// Example: 800x600 into 400x400. Width scale 0.5 gives 400x300 and sets bW, bH to 400x300.
				// The height step is then skipped because 300 fits in 400.
				if ( (bW > cx) ) // Adjust width first.
				{
					float scal = scaledW / bW;
					scaledW = bW * scal;
					scaledH = bH * scal;
					bH = (int) scaledH;
					bW = (int) scaledW;
				}
				
				if ( (bH > cy) ) // Then adjust height.
				{
					float scal = (float) cy / bH;
					scaledH = bH * scal;
					scaledW = scal * bW;
					bH = (int) scaledH;
					bW = (int) scaledW;
				}
	
				inbmp = Bitmap.createScaledBitmap(bm, (int) scaledW, (int) scaledH, true);
				bm.recycle();
				transBitmap = inbmp.copy(Bitmap.Config.ARGB_8888, true);
			}
			
			// getPixels below writes bW * bH entries with stride bW into this array.
			int[] mPixels = new int[cx * cy]; // Width * Height of the desired buffer.
			transBitmap.getPixels(mPixels, 0, bW, 0, 0, bW, bH);
			int ret = bitBltPixelsNative(mPixels, x, y, bW, bH);
			
			// Both intermediate bitmaps are recycled only after the native call has returned.
			if(inbmp != null)
			{
				inbmp.recycle();
			}
			if(transBitmap != null)
			{
				transBitmap.recycle();
			}
			return ret;
		}
	}
	
	/**
	 * Performs a BitBlt operation in the frame buffer.
	 * @param x 
	 * @param y
	 * @param width Width of the Bitmap to be transferred.
	 * @param height Height of the Bitmap to be transferred.
	 * @return -100 if the image does NOT fit within limits of FrameBuffer,
	 *         otherwise the native result.
	 */
	public int bitBlt(int[] mPixels, int x, int y, int width, int height) 
	{
		if (width + x > PW_FRAMEBUFFER_MAX_WIDTH || height + y > PW_FRAMEBUFFER_MAX_HEIGHT) 
		{ // Values outside FrameBuffer.
			return -100;
		} else {
			return bitBltPixelsNative(mPixels, x, y, width, height);
		}
	}
	
	/**
	 * Letterboxes the bitmap into a full-size frame. It returns 0 for null or recycled input, or
	 * on OutOfMemoryError, and it recycles mBmp.
	 */
	public int sendImage(Bitmap mBmp, boolean from) 
	{
		if (mBmp == null || mBmp.isRecycled())
			return 0;
		
		int bmpw = mBmp.getWidth();
		int bmph = mBmp.getHeight();
		
		// Both use the same fit-inside factor. For example, 1920x1080 into 1024x768 uses
		// min(0.533, 0.711) and gives about 1024x576.
		int ew = getEffectivePagesWidth (PW_FRAMEBUFFER_MAX_WIDTH, PW_FRAMEBUFFER_MAX_HEIGHT, bmpw, bmph);
		int eh = getEffectivePagesHeight(PW_FRAMEBUFFER_MAX_WIDTH, PW_FRAMEBUFFER_MAX_HEIGHT, bmpw, bmph);

		Bitmap bmpsc;
		Bitmap tmpbmp;

		try {
			bmpsc = Bitmap.createScaledBitmap(mBmp, ew, eh, true);
			tmpbmp= Bitmap.createBitmap(PW_FRAMEBUFFER_MAX_WIDTH, PW_FRAMEBUFFER_MAX_HEIGHT, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace ();
			return 0;
		}
		
		// Center the scaled image in a full frame buffer sized bitmap.
		Canvas cv = new Canvas(tmpbmp);
		// Centred. In the example above the offsets are (0, 96).
		cv.drawBitmap(bmpsc,
					  (PW_FRAMEBUFFER_MAX_WIDTH  - ew) / 2,
					  (PW_FRAMEBUFFER_MAX_HEIGHT - eh) / 2,
					   null);
		bmpsc.recycle ();
		
		mBmp.recycle();
		
		int[] mPixels = null;
		try {
			mPixels = new int[PW_FRAMEBUFFER_MAX_WIDTH * PW_FRAMEBUFFER_MAX_HEIGHT]; // Width * Height of the desired buffer.
		}
		catch (OutOfMemoryError e) {
			tmpbmp.recycle();
			return 0;
		}
		tmpbmp.getPixels(mPixels, 0, PW_FRAMEBUFFER_MAX_WIDTH, 0, 0, PW_FRAMEBUFFER_MAX_WIDTH, PW_FRAMEBUFFER_MAX_HEIGHT);
		
		int resultCode = sendImagePixelsNative(mPixels, PW_FRAMEBUFFER_MAX_WIDTH, PW_FRAMEBUFFER_MAX_HEIGHT);
		// Negative results are logged and still returned to the caller.
		if(resultCode < 0)
		{
			Log.e("-->(v18)", "sendImageBitmap(): Native sendImage() returned with Error: "+resultCode);
		}
		bmpsc.recycle();
		tmpbmp.recycle();
		
		// Ask for a garbage collection after every transfer.
		Runtime.getRuntime().gc();
		return resultCode;
	}
	
	public int sendImage(int[]mPixels, int width, int height) 
	{
		if (width > PW_FRAMEBUFFER_MAX_WIDTH || height > PW_FRAMEBUFFER_MAX_HEIGHT) 
		{
			return -100;
		} else {
			return sendImagePixelsNative(mPixels, width, height);
		}
	}

	private native int setupNative(int width, int height, int colorType);
	private native int destroyNative();
	private native int clearNative();
	
	private native int bitBltBitmapNative(Bitmap mBmp, int left, int top);
	private native int bitBltPixelsNative(int[] mPixels, int left, int top, int expectedWidth, int expectedHeight);
	private native int sendImagePixelsNative(int[] mPixels, int expectedWidth, int expectedHeight);
	private native int sendImageBitmapNative(Bitmap mBitmap);
	
	/**
	 * The cast truncates toward zero, so a scaled size can come out one pixel short.
	 */
	private static int getScaledWidth(int ow, float factor)
	{
		return (int) (ow * factor);
	}

	private static int getScaledHeight(int oh, float factor)
	{
		return (int) (oh * factor);
	}
	
	public static int getEffectivePagesWidth(int displayW, int displayH, int pageW, int pageH)
	{
		float scal = calculateScale(displayW, displayH, pageW, pageH);
		return getScaledWidth(pageW, scal);
	}

	public static int getEffectivePagesHeight(int displayW, int displayH, int pageW, int pageH)
	{
		float scal = calculateScale(displayW, displayH, pageW, pageH);
		return getScaledHeight(pageH, scal);
	}
	
	/**
	 * Returns the smaller ratio so the whole page fits inside the display.
	 */
	private static float calculateScale(int displayW, int displayH, float pageW, float pageH)
	{
	    float scaleTargetW;
	    float scaleTargetH;
	    
	    scaleTargetW = (displayW * 1.0f) / pageW;
	    scaleTargetH = (displayH * 1.0f) / pageH;

	    return ((scaleTargetW >= scaleTargetH) ? scaleTargetH : scaleTargetW);
	}

}
