/*
 * A touch overlay that turns gestures into PTZ commands sent through three listeners. A one-finger
 * drag sets an anchor on press. Each move of at least ACTION_SPACE from the anchor sorts the
 * movement angle into one of eight 45-degree sectors and reports a start only when the sector
 * changes; on release the last sector gets an end command, or, if there was no drag, the overlay
 * plays a click and calls the landscape listener. Whenever two or more pointers appear, any
 * running PTZ is ended and multi-touch mode records each finger's down and up positions by pointer
 * id; when the last finger lifts, comparing the finger spacing at press and at release gives zoom
 * in or out. The listeners are called without null checks, so all three must be set before touches
 * arrive.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.RelativeLayout;

import com.elvoro.iVMS.realplay.PTZManager;
import com.elvoro.iVMS.realplay.TouchLandscapeListener;
import com.elvoro.iVMS.util.Utility;

import java.util.HashMap;

public class PTZPopFrame extends RelativeLayout {

    public static String TAG = "PTZPopFrame";
    
    public static final int ACTION_ZOOM_TIME = 1000;
    public static final int PTZ_DELAY_SPACE = 1000;
    /**
     * A release within this many milliseconds of the press sets useDelay on the stop command.
     */
    public static long QUICK_RELEASE_TIME = 200;
    
    /**
     * Minimum distance, in raw screen pixels, between anchor and current point before a move
     * counts as a direction step; smaller jitter is ignored.
     */
    private static final float ACTION_SPACE = 10;
    
    private OnArrowActionListener mArrowActionListener;
    private OnZoomActionListener mZoomActionListener;
    private TouchLandscapeListener mTouchLandscapeListener;
    /**
     * Raw screen coordinates as {x, y}: mAnchor is the start of the current drag segment and
     * mCoordinate is the latest point.
     */
    private float[] mAnchor = new float[2], mCoordinate = new float[2];
    /**
     * Sector 0 to 7 last sent as a start command, or -1 after a press so that the first step
     * always sends one.
     */
    private int mListPosition = -1;
    /**
     * mPTZOpened is true from a start command until its end command, so each start gets exactly
     * one end.
     */
    private boolean mMultiTouchMode, mPTZOpened;
    private long mDownTime = -1;
    
    /**
     * Set on pointer release: firstStruct is the finger lifted while two were tracked, and
     * secondStruct is the finger lifted when it was the only one left.
     */
    private TouchActionStruct firstStruct, secondStruct;
    /**
     * Keyed by pointer id, which stays the same while a finger is down, unlike the pointer index.
     */
    private HashMap<Integer, TouchActionStruct> mTouchActionStructMap;
    
    public PTZPopFrame(Context context) {
        super(context);
        mDownTime = -1;
        mMultiTouchMode = false;
        mPTZOpened = false;
        mTouchActionStructMap = new HashMap<Integer, TouchActionStruct>();
    }

    public PTZPopFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDownTime = -1;
        mMultiTouchMode = false;
        mPTZOpened = false;
        mTouchActionStructMap = new HashMap<Integer, TouchActionStruct>();
    }

    public PTZPopFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDownTime = -1;
        mMultiTouchMode = false;
        mPTZOpened = false;
        mTouchActionStructMap = new HashMap<Integer, TouchActionStruct>();
    }
    
    /**
     * Returns the direction from anchor to coordinate in the range 0 to 2π, measured from +x
     * towards +y, which points down on screen. asin of |dy| over the distance gives 0 to π/2, and
     * the branches fold that into the right quadrant; for example anchor (0,0) and coordinate
     * (0,10) take the second branch and give π − π/2 = π/2, straight down. It is only called after
     * the distance has reached ACTION_SPACE, so the division is never by zero.
     */
    private double getArc(float[] anchor, float[] coordinate) {
        double hypotenuse = Utility.calTwoPointerSpace(anchor, coordinate);
        double arcPosition = Math.asin(Math.abs(coordinate[1] - anchor[1]) / hypotenuse);
        if (coordinate[0] > anchor[0] && coordinate[1] >= anchor[1]) {
            return arcPosition;
            
        } else if (coordinate[0] <= anchor[0] && coordinate[1] > anchor[1]) {
            return Math.PI - arcPosition;
            
        } else if (coordinate[0] < anchor[0] && coordinate[1] <= anchor[1]) {
            return Math.PI + arcPosition;
            
        } else if (coordinate[0] >= anchor[0] && coordinate[1] < anchor[1]) {
            return Math.PI * 2 - arcPosition;
        }
        return arcPosition;
    }
    
    public boolean isMultiMode() {
        return mMultiTouchMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int tempCount = event.getPointerCount();
        // Masking with ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP are
        // recognised for any finger.
        int action = MotionEvent.ACTION_MASK & event.getAction();
        int tempActionIndex = event.getActionIndex();
        int tempActionId = event.getPointerId(tempActionIndex);
        
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            // A new record is made for every press, replacing any earlier one under the same
            // pointer id.
            TouchActionStruct tempActionStruct = new TouchActionStruct(tempActionId);
            tempActionStruct.setDown(event.getX(tempActionIndex), event.getY(tempActionIndex));
            mTouchActionStructMap.put(tempActionId, tempActionStruct);
            break;
            
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
            tempActionStruct = mTouchActionStructMap.get(tempActionId);
            tempActionStruct.setUp(event.getX(tempActionIndex), event.getY(tempActionIndex));
            // The size is checked before removal. With two fingers down, the first lift sees size
            // 2 and fills firstStruct, and the final ACTION_UP sees size 1 and fills secondStruct,
            // so both exist by the time the zoom is measured.
            if (2 == mTouchActionStructMap.size()) {
                firstStruct = tempActionStruct;
            } else if (1 == mTouchActionStructMap.size()) {
                secondStruct = tempActionStruct;
            }
            mTouchActionStructMap.remove(tempActionId);
            break;
            
            default:
                break;
        }
        
        // This check runs on every event, including moves, so a drag that gains a second finger
        // has its running PTZ ended once, with no delay.
        if (tempCount >= 2) {
            setMultiMode(true);
            if (mPTZOpened) {
                mArrowActionListener.onArrowAction(mListPosition, PTZManager.DEFAULT_PTZ_SPEED, PTZManager.PTZ_ACTION_END, false);
                mPTZOpened = false;
            }
        }
        
        if (isMultiMode()) {
            switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                // do nothing
                break;
                
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pinch zooms nothing; its records go, so the next touch starts anew.
                setMultiMode(false);
                mTouchActionStructMap.clear();
                break;
                
                default:
                    // ACTION_UP counts the lifting finger itself, so a count of 1 means the last
                    // finger is leaving; a POINTER_UP with two fingers still reports 2 and is
                    // skipped. For example, a spacing of 100 at press and 180 at release gives a
                    // difference of 80 > 0, so the zoom is reported as added; equal spacings
                    // report false.
                    if (1 == event.getPointerCount()) {
                        setMultiMode(false);
                        double tempDownDistance = Utility.calTwoPointerSpace(firstStruct.getDownPosition(),
                                secondStruct.getDownPosition());
                        double tempUpDistance = Utility.calTwoPointerSpace(firstStruct.getUpPosition(), 
                                secondStruct.getUpPosition());
                        boolean isZoom = tempUpDistance - tempDownDistance > 0;
                        mZoomActionListener.onZoomAction(isZoom);
                    }
            }
            
        } else {
            // The unmasked action works here because the single-pointer actions DOWN, MOVE, UP and
            // CANCEL have no pointer index bits.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // action anchor
                // Raw coordinates are relative to the screen, so they stay steady even if the view
                // itself moves.
                mAnchor[0] = event.getRawX();
                mAnchor[1] = event.getRawY();
                mCoordinate[0] = event.getRawX();
                mCoordinate[1] = event.getRawY();
                mListPosition = -1;
                mDownTime = System.currentTimeMillis();
                break;
                
            case MotionEvent.ACTION_MOVE: // action area
                mCoordinate[0] = event.getRawX();
                mCoordinate[1] = event.getRawY();
                if (Utility.calTwoPointerSpace(mAnchor, mCoordinate) >= ACTION_SPACE) {
                    // Adding π/8, half a sector, centres each sector on its axis. The modulo folds
                    // angles near 2π back to 0, and dividing by π/4 gives the index. For example
                    // π/2 gives (1.571 + 0.393) / 0.785 = 2.5, so sector 2 (down), and 6.2 gives
                    // 6.593 mod 6.283 = 0.31, so sector 0 (right).
                    double pie = 1 / 8d * Math.PI;
                    int position = (int)(((getArc(mAnchor, mCoordinate) + pie) % (2 * Math.PI)) / (pie * 2));
                    if (mListPosition != position) {
                        // A performCode of 0 is sent for a start; the end command later sends
                        // PTZ_ACTION_END for the same sector.
                        mArrowActionListener.onArrowAction(position, PTZManager.DEFAULT_PTZ_SPEED, 0, false);
                        mListPosition = position;
                        mPTZOpened = true;
                    }
                    // The anchor moves up with each step, so the direction follows the latest
                    // segment of the drag rather than the line from the first press.
                    mAnchor[0] = mCoordinate[0];
                    mAnchor[1] = mCoordinate[1];
                }
                break;
                
            case MotionEvent.ACTION_UP: // action stop
            case MotionEvent.ACTION_CANCEL:
                boolean useDelay = false;
                if (System.currentTimeMillis() - mDownTime < QUICK_RELEASE_TIME) {
                    useDelay = true;
                }
                // After a drag, release or cancel sends the stop of the last direction. Without a
                // drag, release counts as a tap and cancel as nothing.
                if (mPTZOpened) {
                    mArrowActionListener.onArrowAction(mListPosition, PTZManager.DEFAULT_PTZ_SPEED, PTZManager.PTZ_ACTION_END, useDelay);
                    mPTZOpened = false;
                    
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    mTouchLandscapeListener.onTouchLandscape();
                }
                break;
                
                default:
                    break;
            }
        }
        // Returning true claims every event, so the view keeps receiving the rest of each gesture
        // after the press.
        return true;
    }
    
    public void setMultiMode(boolean isMultiMode) {
        mMultiTouchMode = isMultiMode;
    }
    
    public void setOnArrowActionListener(OnArrowActionListener listener) {
        mArrowActionListener = listener;
    }

    public void setOnZoomActionListener(OnZoomActionListener listener) {
        mZoomActionListener = listener;
    }
    
    public void setTouchLandscapeListener(TouchLandscapeListener listener) {
        mTouchLandscapeListener = listener;
    }

    public static interface OnArrowActionListener {
        public void onArrowAction(int opCode, int speed, int performCode, boolean useDelay);
    }
    
    public static interface OnZoomActionListener {
        public void onZoomAction(boolean isZoomAdded);
    }
    
    /**
     * Holds one pointer's press and release positions in view-local coordinates from getX(index),
     * unlike the raw coordinates of the one-finger path; the zoom test only compares distances
     * between two of these, so both use the same space.
     */
    private class TouchActionStruct {
        
        private float[] mDown = new float[2], mUp = new float[2];
        private int mActionID;
        
        public TouchActionStruct(int actionID) {
            mActionID = actionID;
        }
        
        public int getActionID() {
            return mActionID;
        }
        
        public float[] getDownPosition() {
            return mDown;
        }
        
        public float getDownX() {
            return mDown[0];
        }
        
        public float getDownY() {
            return mDown[1];
        }
        
        public float[] getUpPosition() {
            return mUp;
        }
        
        public float getUpX() {
            return mUp[0];
        }
        
        public float getUpY() {
            return mUp[1];
        }
        
        public void setDown(float x, float y) {
            mDown[0] = x;
            mDown[1] = y;
        }
        
        public void setUp(float x, float y) {
            mUp[0] = x;
            mUp[1] = y;
        }
    }

}
