/*
 * Turns a GridView into a drag-to-reorder grid: a long press lifts a snapshot of a cell into a
 * floating window, neighbouring cells slide over with translate animations, and the adapter swaps
 * the data when the last slide ends. Each ACTION_DOWN arms a long-click listener that starts the
 * drag, then onTouchEvent moves the overlay, scrolls near the edges and calls OnMove while no
 * slide is running. On release, delayDrop waits on a background thread for running slides, then
 * posts doDrop back to the constructor's thread. Configure's static column count and first visible
 * row drive the position-to-child maths.
 */
package cn.com.talvilor.project.draggablegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import cn.com.talvilor.lib.view.R;
import cn.com.talvilor.project.draggablegrid.adapter.ImageDragAdapter;
import cn.com.talvilor.project.draggablegrid.constants.Constants;
import cn.com.talvilor.project.draggablegrid.model.ImgInfo;
import cn.com.talvilor.project.draggablegrid.utils.Configure;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Objects;

public class DraggableGridView extends GridView {
    private int xtox;
    private int ytoy;
    /**
     * startPosition is the data position the dragged item holds now, dragPosition walks toward
     * dropPosition (the target under the finger), and holdPosition is the neighbour being slid
     * during that walk.
     */
    private int startPosition;
    private int dragPosition;
    private int dropPosition;
	private int holdPosition;
    private int mLastX;
    private int mLastY;
    private int mHeadBarHight = 0;
    //主线程Handler，用于执行放下操作
    private Handler mHandler = null;
    
    /**
     * Time of the last edge scroll in milliseconds, with 0 meaning none yet; sleepTime is the
     * minimum gap between scrolls.
     */
    private long nowTime = 0;
    private final long sleepTime = 1000;

 	/**
 	 * String form of the final slide animation of a walk; onAnimationEnd compares against it so
 	 * only that animation triggers the exchange.
 	 */
 	private String LastAnimationID;

/**
 * Counts how many times delayDrop has re-posted itself while a slide was running; reset before
 * doDrop is posted.
 */
private int loopTime = 0;
	/**
	 * 移动图片所采用的源
	 */
	private ImageView dragImageView = null;

	/**
	 * 被拖动的单元格
	 */
	private ViewGroup dragItemView = null;

	private WindowManager windowManager = null;

	/**
	 * 相当于作图的X、Y 
	 */
	private WindowManager.LayoutParams windowParams = null;	
	/**
	 *
	 * 标记是否是第一次运行onTouch 
	 */
	private boolean isCountXY = false;
	/**
	 *
	 * 标记是否正在移动 
	 */
	private boolean isMoving = false;

    /**
     * Background looper that runs delayDrop and doStopDrag, so waiting for animations never blocks
     * the thread that created the view.
     */
    private final HandlerThread mHandlerThread;
    private final Handler asyncHandler;
    
    /**
     * Handler() without a looper binds to the calling thread's looper, so the view must be built
     * on a thread that has one.
     */
    public DraggableGridView(Context context) {
        super(context);
        mHandlerThread = new HandlerThread(Constants.ASYNC_TRREAD_NAME);
        mHandlerThread.start();
        asyncHandler = new Handler(mHandlerThread.getLooper());
        mHandler = new Handler();  //注意mHandler和asyncHandler在不同的线程
        Configure.init(context);
    }
	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mHandlerThread = new HandlerThread(Constants.ASYNC_TRREAD_NAME);
        mHandlerThread.start();
        asyncHandler = new Handler(mHandlerThread.getLooper());
        mHandler = new Handler();  //注意mHandler和asyncHandler在不同的线程
        Configure.init(context);
	}
	
	public void setHeadBarHight(int hight) {
		mHeadBarHight = hight;
	}
	
	/**
	 * 重写
	 */
	@Override
    public void setAdapter(ListAdapter adapter) {
		// Listeners below cast the adapter to ImageDragAdapter and BaseAdapter, so only such an
		// adapter works here; a null adapter throws on getCount.
		super.setAdapter(adapter);
		//记录item总数，用于计算滚动位置
		Configure.setItemTotalCount(getAdapter().getCount());
		//图片滑动监听的时候，也要知道位置来做相应的适配
		super.setOnScrollListener(scrollListener);
		setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// OnMove and the scroll listener divide positions by Configure.nColumns, so this keeps
		// that shared value in step with the grid.
		Configure.nColumns = numColumns;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Each grid starts its own background thread, which ends when the grid leaves its window.
		mHandlerThread.quit();
		super.onDetachedFromWindow();
	}

	/**
	 * 此处重写主要是计算开始拖拽所需要的多个值，获取当前的position，图标初始位置的区域
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //不被父类拦截
    	if (ev.getAction() == MotionEvent.ACTION_DOWN){
	        // Installs a new long-click listener holding this down event and returns false, so the
	        // touch is never intercepted and the long press later reads these down coordinates.
	        return setOnItemLongClickListener(ev);
    	}
		return super.onInterceptTouchEvent(ev);
    }
    
    /**
     * True when no scroll has happened yet or more than 1000 ms have passed: a scroll at 5000
     * blocks another at 5800 but allows one at 6001.
     */
    private boolean isCanScroll(){  
        return nowTime==0 ||(System.currentTimeMillis()-nowTime>sleepTime) ;//滑动1秒
    }
    

    /**
     * 首先计算得到点所在的是哪个item
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an overlay or a valid drag position this is an ordinary grid touch.
        if (dragImageView == null || dragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Edge zones are 30 px: with a height of 800, y below 30 scrolls up and y above 770
        // scrolls down.
        int topSlideArea = 0;    //顶部滚动区域
        int buttomSlideArea = getHeight();//底部滚动区域

		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			//已向上滚动时不再检查底部
			if (isCanScroll() && y < topSlideArea + 30) {
					nowTime = System.currentTimeMillis();
					
					setSelection(Configure.countTopPosition());
			} else if (isCanScroll()) {

					if (y > buttomSlideArea - 30) {
						nowTime = System.currentTimeMillis();
						setSelection(Configure.countBottomPosition());
					}
			}
			if (!isCountXY) {
				xtox = x - mLastX;
				ytoy = y - mLastY;
				isCountXY = true;
			}
			
			// The overlay follows every move, but OnMove only runs when isMoving is false, so a
			// new walk never starts over slides still running.
			onDrag(x, y);
			if (!isMoving) {
				OnMove(x, y);
			}
			
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// Removing before posting leaves at most one pending delayDrop.
			asyncHandler.removeCallbacks(delayDrop);
			asyncHandler.post(delayDrop);
			break;
		}
		default:
			break;
		}
        return super.onTouchEvent(ev);
    }
    
    PauseOnScrollListener scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true){

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// Records the first visible row: firstVisibleItem 9 with 4 columns gives row 2; OnMove
			// uses it to map positions to child views.
			Configure.firstVisibleItemLine = firstVisibleItem / Configure.nColumns;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops, the data set is rebound so visible cells redraw.
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
				((BaseAdapter)getAdapter()).notifyDataSetChanged();
			}
		}
    	
    };
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
        	// Outside delete mode a click toggles the item's selection mark; a cell with no
        	// selectPic view reaches the else branch and requireNonNull throws.
        	if(!(((ImageDragAdapter)getAdapter()).isDeleteMode())) {
        		ImageView selectPic = (ImageView)view.findViewById(R.id.selectPic);
        		ImgInfo imgInfo = (ImgInfo)getAdapter().getItem(position);
        		imgInfo.setSelected(!imgInfo.isSelected());
            	if(selectPic!=null&&imgInfo.isSelected()) {
            		selectPic.setVisibility(View.VISIBLE);
            	}else
            		Objects.requireNonNull(selectPic).setVisibility(View.INVISIBLE);
        	}
        }
    };
    
    /**
     * Always returns false; it only registers the listener, whose coordinates are those of the
     * captured down event rather than the moment of the long press.
     */
    public boolean setOnItemLongClickListener(final MotionEvent ev) {
    	
    	setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                int x = (int) ev.getX();
                int y = (int) ev.getY();

                mLastX = x;
                mLastY = y;
                startPosition = dragPosition = position;
                dropPosition = position;
                
                // Child index is the adapter position minus the first visible position.
                ViewGroup item = (ViewGroup) getChildAt(dragPosition
                        - getFirstVisiblePosition());
                
                //没drag的时候，和drag的时候计算的位置不能一样
                if (!isCountXY) {
                	isCountXY = true;
				}

                dragItemView = item;

                //info 拖动显示的区域
                item.destroyDrawingCache();
                item.setDrawingCacheEnabled(true);
                item.setDrawingCacheBackgroundColor(0);
				//依据拖动的区域bitmap得到单元格的拖动区域
				Bitmap orgBimap = Bitmap.createBitmap(item.getDrawingCache(true));
				// Crops 8 px from the left and top only: a 200x200 cell yields a 192x192 bitmap
				// starting at (8,8).
				Bitmap bitmap = Bitmap.createBitmap(orgBimap, 8, 8, orgBimap.getWidth()-8, orgBimap.getHeight()-8);
				startDrag(bitmap, x, y);
                hideDropItem();
                // The real cell is hidden so only the floating copy shows while dragging.
                item.setVisibility(View.INVISIBLE);
                isMoving = false;
                
                // Returning true consumes the long press so no item click follows.
                return true;
            }
        });
    	return false;
    }
    
	/**
	 * info 拖动显示的区域
	 */
	private void startDrag(Bitmap bitmap, int x, int y) {
		// Removes any earlier overlay so just one floating image exists.
		stopDrag();
		//得到单元格的拖动区域
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP|Gravity.START;
        windowParams.x = dragItemView.getLeft()+8;  //缺省去小边框
        // The overlay starts at the cell's left plus the 8 px crop and its top plus 60 scaled by
        // Configure.screenDensity, e.g. 120 px at density 2.
        windowParams.y =  dragItemView.getTop()+ (int) (60*Configure.screenDensity);
        		
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.alpha = 0.8f;//阴影背景

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bitmap);
		// "window" is the value of Context.WINDOW_SERVICE.
		windowManager = (WindowManager) getContext().getSystemService("window");
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;//dragImageView是在DraggableGridView中定义的ImageView
	}
    /**
     * Walks one cell at a time from startPosition to the cell under the finger, sliding each
     * neighbour one slot toward the start. With 4 columns, start 2 and drop 5: cell 3 moves left,
     * cell 4 moves to the end of the row above (x +3, y -1), cell 5 moves left. From 5 back to 2
     * the moves mirror: right, start of the next row (x -3, y +1), right.
     */
    public void OnMove(int x, int y) {
        int tempPosition = pointToPosition(x, y);
        if (tempPosition != AdapterView.INVALID_POSITION && tempPosition != dragPosition) {
            dropPosition = tempPosition;
        }
        // Every walk restarts from startPosition, which only changes after an exchange.
        if (dragPosition != startPosition){
            dragPosition = startPosition;
        }
    	int shiftPosition = dropPosition - dragPosition;
    	if(shiftPosition!=0){
	    	int shiftNumber = Math.abs(shiftPosition);
	    	Animation moveAnimation = null;
			float fToXDelta = 0.0f;
			float fToYDelta = 0.0f;

	    	ViewGroup moveViewGroup;
	    	for(int i=0; i<shiftNumber; ++i){
	    		if (shiftPosition > 0){
	    			holdPosition = dragPosition +1;

					//同一行时左移一格，换行时移到上一行末尾
					fToXDelta  = dragPosition/Configure.nColumns == holdPosition/Configure.nColumns ? -1 : Configure.nColumns-1;
					fToYDelta = (dragPosition/Configure.nColumns - holdPosition/Configure.nColumns) == 0 ? 0 : -1;
	    		}else{
	    			holdPosition = dragPosition - 1;

					//同一行时右移一格，换行时移到下一行开头
					fToXDelta  = (dragPosition/Configure.nColumns) == (holdPosition/Configure.nColumns) ? 1 : -(Configure.nColumns-1);
					fToYDelta = (dragPosition/Configure.nColumns - holdPosition/Configure.nColumns) == 0 ? 0 : 1;
	    		}
				//只对移动的区域进行处理，不做全区域处理
				moveViewGroup = (ViewGroup)getChildAt(holdPosition - Configure.firstVisibleItemLine * Configure.nColumns);
	   				moveAnimation = getMoveAnimation(fToXDelta, fToYDelta);
	   			dragPosition = holdPosition;
				
				//最后一个动画作为交换的标记
	   			if(holdPosition == dropPosition){
		   			LastAnimationID = moveAnimation.toString();
		   		}
		   		final ImageDragAdapter adapter = (ImageDragAdapter)getAdapter();
		   		moveAnimation.setAnimationListener(new Animation.AnimationListener() {
		   		
	   			   @Override
	   			   public void onAnimationStart(Animation animation) {
					   isMoving = true;
				   }
	   				   @Override
	   				   public void onAnimationRepeat(Animation animation) {
	   				   }

	   				   @Override
	   				   public void onAnimationEnd(Animation animation) {
						   //由于在最后一项交换会多执行一次，判断一下
						   if(animation.toString().equalsIgnoreCase(LastAnimationID)){
	   						   //交换互换位置
				       			adapter.exchange(startPosition, dropPosition);
				       			// After the swap the dragged item lives at dropPosition, so the
				       			// next walk starts there and isMoving lets OnMove run again.
				       			startPosition = dropPosition;
				       			isMoving = false;
				       		}
	   				   }

	   			   });
	   			   // 显示动画
				if(moveViewGroup != null) {
					moveViewGroup.startAnimation(moveAnimation);
				}
	    	}
    	}

    }
    
	private void onDrop() {
		final ImageDragAdapter adapter = (ImageDragAdapter)getAdapter();
       	// Re-enables the dragged item in the adapter and rebinds the grid so it is drawn again.
       	adapter.showDropItem(true);
       	adapter.notifyDataSetChanged();
	}
	
	private void onDrag(int x, int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			// Centres the overlay horizontally on the finger and puts its top at the finger:
			// finger x 300 with a 200 px cell gives x 100.
			windowParams.x = x - dragItemView.getWidth() /2;

			//拖动图片跟随手指
			windowParams.y = y ;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
	}

    /**
     * Clearing dragImageView makes onTouchEvent fall back to ordinary grid handling.
     */
    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            if (dragImageView.getDrawable() !=null){
                dragImageView.getDrawable().setCallback(null);
            }
            dragImageView.destroyDrawingCache();
			dragImageView = null;
        }
    }
    
	private void hideDropItem() {
		final ImageDragAdapter adapter = (ImageDragAdapter)getAdapter();
       	adapter.showDropItem(false);
	}
	
	/**
	 * Offsets are in multiples of the view's own width and height; fill-after keeps the cell at
	 * its slid place until the grid rebinds.
	 */
	public Animation getMoveAnimation(float toXValue, float toYValue) {
		//位移以自身尺寸为单位
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			toXValue, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, toYValue);
		mTranslateAnimation.setFillAfter(true);
		mTranslateAnimation.setDuration(200);

		return mTranslateAnimation;
	}
	//异步时启动定时器
	Runnable delayDrop = new Runnable() {
        @Override
        public void run() {
			if(isMoving&&loopTime<=3){
				loopTime++;
				asyncHandler.removeCallbacks(delayDrop);
				asyncHandler.postDelayed(delayDrop, 200);
			}else {
				if (mHandler != null) {
					//为增加drop的正确性，循环一次。
					//结束后再消息进行调用
					loopTime = 0;
					// mHandler belongs to the thread that ran the constructor, so
					// stopDrag and the adapter calls run there, not on the background looper.
					// Without mHandler no drop is posted.
					mHandler.post(doDrop);
				}
			}
        }
    };

	/**
	 * Runs on mHandler's thread, removing the overlay before restoring the dropped item.
	 */
	Runnable doDrop = new Runnable() {
		@Override
		public void run() {
			stopDrag();
			onDrop();
		}
	};

	/**
	 * Re-posts itself on the background handler every 500 ms while a slide is running, then
	 * removes the overlay.
	 */
	Runnable doStopDrag = new Runnable() {
		@Override
		public void run() {
			if(isMoving){
				asyncHandler.removeCallbacks(doStopDrag);
				asyncHandler.postDelayed(doStopDrag, 500);
			}else {
				stopDrag();
			}
		}
	};

}
