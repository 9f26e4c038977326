/*
 * A RelativeLayout cell for one live-view window that holds a video surface, an info line, a
 * progress bar, flash and refresh icons, and PTZ overlays with eight direction arrows and two sets
 * of focal-length arrows. Callers must call findSubViews once the children are inflated and before
 * any getter or animation method, because every widget field stays null until then. The screen,
 * row, column and window-serial values are only stored here and read back by callers. The refresh
 * icon sends clicks to the registered listener along with the current window serial. The two
 * animation methods show one overlay, start its AnimationDrawable backgrounds, and stop and hide
 * the others.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.realplay.OnRefreshClickListener;

public class LiveViewItemContainer extends RelativeLayout {
	public static String TAG = "LiveViewItemContainer";
	
	// Widget control
    private TextView mWindowInfoText; 
    private WindowLinearLayout mWindowLayout;
    private CustomSurfaceView mSurfaceView;
    private ProgressBar mProgressBar;
    private ImageView mFlashImageView, mRefreshImageView;
    
    // PTZ control
    private RelativeLayout mAllArrowContainer;
    /**
     * Touch overlay found by findSubViews and handed out through getPTZControlFrame, where callers
     * attach its gesture listeners.
     */
    private PTZPopFrame mPTZPopFrame;
    private RelativeLayout mArrowAddFocalLength, mArrowSubFocalLength;
    /**
     * Arrays whose sizes are fixed by the constructors (8, 4 and 4) and whose elements are filled
     * only by findSubViews.
     */
    private ImageView[] mImageViewArray, mAddFocalLengthArray, mSubFocalLengthArray;

    /**
     * Stays -1 until setWindowSerial is called, so a refresh click before that reports -1.
     */
    private int mWindowSerial = -1;
    private boolean mIsHaveLiveChannel;
    /**
     * Null until setOnRefreshClickListener runs; a refresh click in the meantime does nothing.
     */
    private OnRefreshClickListener mListener;
    
    /**
     * Default to 0 in every constructor; no code in this class reads them apart from their
     * getters.
     */
    private int mScreenIndex, mRowIndex, mColumnIndex;
    
    /**
     * The three constructors set the same defaults; keep them in step when adding state.
     */
    public LiveViewItemContainer(Context context) {
        super(context);
        mIsHaveLiveChannel = false;
        mScreenIndex = 0;
        mRowIndex = 0;
        mColumnIndex = 0;
        mImageViewArray = new ImageView[8];
        mAddFocalLengthArray = new ImageView[4];
        mSubFocalLengthArray = new ImageView[4];
    }

    public LiveViewItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsHaveLiveChannel = false;
        mScreenIndex = 0;
        mRowIndex = 0;
        mColumnIndex = 0;
        mImageViewArray = new ImageView[8];
        mAddFocalLengthArray = new ImageView[4];
        mSubFocalLengthArray = new ImageView[4];
    }

    public LiveViewItemContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsHaveLiveChannel = false;
        mScreenIndex = 0;
        mRowIndex = 0;
        mColumnIndex = 0;
        mImageViewArray = new ImageView[8];
        mAddFocalLengthArray = new ImageView[4];
        mSubFocalLengthArray = new ImageView[4];
    }
    
    /**
     * findViewById returns null for an id missing from the inflated layout, so it must run after
     * the children exist; otherwise the later getters and animation calls work on null views.
     */
    public void findSubViews() {
        mWindowInfoText = (TextView) findViewById(R.id.liveview_liveinfo_textview);
        mSurfaceView = (CustomSurfaceView)findViewById(R.id.liveview_surfaceview);
        mProgressBar = (ProgressBar)findViewById(R.id.liveview_progressbar);
        mFlashImageView =(ImageView)findViewById(R.id.liveview_flash_imageview);
        mRefreshImageView = (ImageView)findViewById(R.id.liveview_refresh_imageview);
        mWindowLayout = (WindowLinearLayout)findViewById(R.id.liveview_surface_infotext_layout);
        
        // PTZ control
        mAllArrowContainer = (RelativeLayout)findViewById(R.id.liveview_arrow_all_container);
        mPTZPopFrame = (PTZPopFrame) findViewById(R.id.liveview_ptz_control_frame);
        mArrowAddFocalLength = (RelativeLayout)findViewById(R.id.arrow_add_frame);
        mArrowSubFocalLength = (RelativeLayout)findViewById(R.id.arrow_sub_frame);
        
        // The slots run clockwise on screen from right through down, left and up, so index k lies
        // k eighths of a turn from right with y growing downward; showArrowAnimation's parameter
        // picks a slot by this index.
        mImageViewArray[0] = (ImageView)findViewById(R.id.arrow_right);
        mImageViewArray[1] = (ImageView)findViewById(R.id.arrow_right_down);
        mImageViewArray[2] = (ImageView)findViewById(R.id.arrow_down);
        mImageViewArray[3] = (ImageView)findViewById(R.id.arrow_left_down);
        mImageViewArray[4] = (ImageView)findViewById(R.id.arrow_left);
        mImageViewArray[5] = (ImageView)findViewById(R.id.arrow_left_up);
        mImageViewArray[6] = (ImageView)findViewById(R.id.arrow_up);
        mImageViewArray[7] = (ImageView)findViewById(R.id.arrow_right_up);
        // Each focal-length array is handled as a whole by showFocalLengthAnimation, so the order
        // of its four slots has no effect.
        mAddFocalLengthArray[0] = (ImageView)findViewById(R.id.arrow_add_left_down);
        mAddFocalLengthArray[1] = (ImageView)findViewById(R.id.arrow_add_left_up);
        mAddFocalLengthArray[2] = (ImageView)findViewById(R.id.arrow_add_right_down);
        mAddFocalLengthArray[3] = (ImageView)findViewById(R.id.arrow_add_right_up);
        mSubFocalLengthArray[0] = (ImageView)findViewById(R.id.arrow_sub_left_down);
        mSubFocalLengthArray[1] = (ImageView)findViewById(R.id.arrow_sub_left_up);
        mSubFocalLengthArray[2] = (ImageView)findViewById(R.id.arrow_sub_right_down);
        mSubFocalLengthArray[3] = (ImageView)findViewById(R.id.arrow_sub_right_up);

        // The listener and the serial are both read when the click happens, so
        // setOnRefreshClickListener and setWindowSerial may be called before or after
        // findSubViews.
        mRefreshImageView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onReFresh(mWindowSerial);
                }
            }
        });
    }
    
    public RelativeLayout getAllArrowFrame() {
        return mAllArrowContainer;
    }

    public int getColumnIndex() {
        return mColumnIndex;
    }

    public ImageView getFlashImageView() {
        return mFlashImageView;
    }
    
    public PTZPopFrame getPTZControlFrame() {
        return mPTZPopFrame;
    }
    
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public ImageView getRefreshImageView() {
        return mRefreshImageView;
    }
    
    public int getRowIndex() {
        return mRowIndex;
    }
    
    public int getScreenIndex() {
        return mScreenIndex;
    }

    public CustomSurfaceView getSurfaceView() {
        return mSurfaceView;
    }
    
    public TextView getWindowInfoText() {
        return mWindowInfoText;
    }
    
    public WindowLinearLayout getWindowLayout() {
        return mWindowLayout;
    }
    
    public int getWindowSerial() {
        return mWindowSerial;
    }

    public boolean isHaveLiveChannel() {
        return mIsHaveLiveChannel;
    }

    public void setColumnIndex(int index) {
        mColumnIndex = index;
    }

    public void setHaveLiveChannel(boolean haveLiveChannel) {
        mIsHaveLiveChannel = haveLiveChannel;
    }

    public void setOnRefreshClickListener(OnRefreshClickListener listener) {
        mListener = listener;
    }

    public void setRowIndex(int index) {
        mRowIndex = index;
    }
    
    public void setScreenIndex(int index) {
        mScreenIndex = index;
    }
    
    public void setWindowSerial(int windowSerial) {
        mWindowSerial = windowSerial;
    }
    
    /**
     * With opCode 0, only the arrow at index parameter is shown and animated, and the other seven
     * are stopped and hidden; for example parameter 2 leaves only the down arrow running. A
     * parameter outside 0 to 7 matches no slot, so every arrow ends up hidden. Any other opCode
     * hides all eight. Each arrow background must be an AnimationDrawable or the cast throws.
     */
    public void showArrowAnimation(int opCode, int parameter) {
        switch (opCode) {
        case 0: // open display
            for (int index = 0; index <= 7; index++) {
                if (index == parameter ) {
                    // The arrow is made visible before its animation starts so the first frames
                    // are drawn.
                    mImageViewArray[index].setVisibility(View.VISIBLE);
                    AnimationDrawable drawable = (AnimationDrawable)mImageViewArray[index].getBackground();
                    drawable.start();
                    continue;
                } 
                ((AnimationDrawable)mImageViewArray[index].getBackground()).stop(); // stop animation before hiding
                mImageViewArray[index].setVisibility(View.INVISIBLE);
            }
            break;
            
        default: // close display
            // Stops each animation as well as hiding the arrow, so no hidden drawable keeps
            // running.
            for (int inner_index = 0; inner_index <= 7; inner_index++) {
                ((AnimationDrawable)mImageViewArray[inner_index].getBackground()).stop();
                mImageViewArray[inner_index].setVisibility(View.INVISIBLE);
            }
            break;
        }
    }
    
    /**
     * With type 0, one focal-length direction is shown and the other is hidden first, so the two
     * overlays never run together. Any other type hides only the overlay that commandID selects.
     */
    public void showFocalLengthAnimation(int type, int commandID) {
        switch (type) {
        case 0: // add sub focal length
            // A commandID of 11 selects the "add" overlay. Every other value, not just one
            // particular value, selects the "sub" overlay.
            if (11 == commandID) {
                // The opposite overlay is stopped and hidden first, both its four arrows and its
                // frame, so the two overlays never animate together.
                for (int innerIndex = 0; innerIndex < mSubFocalLengthArray.length; innerIndex++) {
                    AnimationDrawable drawable = (AnimationDrawable)mSubFocalLengthArray[innerIndex].getBackground();
                    drawable.stop();
                    mSubFocalLengthArray[innerIndex].setVisibility(View.INVISIBLE);
                }
                // The frame and its child arrows are toggled separately, so a frame becomes
                // visible only after the arrows inside it are set visible too.
                mArrowSubFocalLength.setVisibility(View.INVISIBLE);
                mArrowAddFocalLength.setVisibility(View.VISIBLE);
                for (int index = 0; index < mAddFocalLengthArray.length; index++) {
                    mAddFocalLengthArray[index].setVisibility(View.VISIBLE);
                    AnimationDrawable drawable = (AnimationDrawable)mAddFocalLengthArray[index].getBackground();
                    drawable.start();
                }
                
            } else {
                for (int innerIndex = 0; innerIndex < mAddFocalLengthArray.length; innerIndex++) {
                    AnimationDrawable drawable = (AnimationDrawable)mAddFocalLengthArray[innerIndex].getBackground();
                    drawable.stop();
                    mAddFocalLengthArray[innerIndex].setVisibility(View.INVISIBLE);
                }
                mArrowAddFocalLength.setVisibility(View.INVISIBLE);
                mArrowSubFocalLength.setVisibility(View.VISIBLE);
                for (int index = 0; index < mSubFocalLengthArray.length; index++) {
                    mSubFocalLengthArray[index].setVisibility(View.VISIBLE);
                    AnimationDrawable drawable = (AnimationDrawable)mSubFocalLengthArray[index].getBackground();
                    drawable.start();
                }
            }
            break;
            
        default: // close add sub focal length
            // Closing affects only the overlay that commandID selects (11 for add, any other value
            // for sub) and leaves the other as it was.
            if (11 == commandID) {
                for (int index = 0; index < mAddFocalLengthArray.length; index++) {
                    AnimationDrawable drawable = (AnimationDrawable)mAddFocalLengthArray[index].getBackground();
                    drawable.stop();
                    mAddFocalLengthArray[index].setVisibility(View.INVISIBLE);
                }
                mArrowAddFocalLength.setVisibility(View.INVISIBLE);
                
            } else {
                for (int index = 0; index < mSubFocalLengthArray.length; index++) {
                    AnimationDrawable drawable = (AnimationDrawable)mSubFocalLengthArray[index].getBackground();
                    drawable.stop();
                    mSubFocalLengthArray[index].setVisibility(View.INVISIBLE);
                }
                mArrowSubFocalLength.setVisibility(View.INVISIBLE);
            }
            break;
        }
    }

}
