/*
 * Keeps a horizontal swipe inside this pager or hands it to the parent of the card engine's host
 * view, deciding per drag. onInterceptTouchEvent records where the finger went down. While
 * mDisallowIntercept is true it lets ViewPager intercept only ACTION_DOWN. onTouchEvent compares
 * each move against the recorded down point and releases the host's parent for vertical drags,
 * single-page adapters, or swipes past the first or last page. setEngineInstance must be called
 * before any move or up event arrives while sliding is enabled, because onTouchEvent dereferences
 * the engine.
 */
package com.oplus.ule.lite.customview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.card.CardEngine;
import app.card.Logger2;

import java.lang.reflect.Field;

/**
 * 重写Viewpager，用于滑动事件，处理水平滚动还是垂直滚动
 */
public class SwiperViewPager extends ViewPager {
    private static final String TAG = "SwiperViewPager";
    /**
     * Its host's parent is the view whose interception is switched on and off in onTouchEvent; it
     * stays null until setEngineInstance is called.
     */
    private CardEngine mEngineInstance;
    /**
     * 是否可用
     */
    private boolean mEnableSlidingAbility = false;
    //按下X坐标
    private int downX;
    //按下Y坐标
    private int downY;
    /**
     * 外层控件是否要响应
     */
    private boolean mDisallowIntercept = true;
    //当前的X坐标
    private int currentDownX;
    //当前的Y坐标
    private int currentDownY;
    /** 是否已经布局 */
    private boolean mIsLayout;

    public SwiperViewPager(final Context context) {
        super(context);
    }

    public SwiperViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 通过反射的方式将mFirstLayout的值赋成false
        if (mIsLayout) {
            // mIsLayout is set by the first onLayout, so this runs only when the view is
            // reattached after it has been laid out. ViewPager's own onAttachedToWindow sets its
            // private mFirstLayout back to true, and this reflection undoes that for a non-empty
            // adapter. Any reflection failure is logged and ignored.
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                try {
                    Field firstLayout = ViewPager.class.getDeclaredField("mFirstLayout");
                    firstLayout.setAccessible(true);
                    firstLayout.set(this, false);
                } catch (Exception e) {
                    Logger2.error(TAG, () -> "onAttachedToWindow setFirstLayout Failed" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        try {
            // When sliding is disabled the pager never intercepts, so children receive every
            // event.
            if (mEnableSlidingAbility) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // Raw screen coordinates are used, so the move delta in onTouchEvent stays
                    // correct even if the pager itself shifts.
                    downX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();
                }
            } else {
                Logger2.debug(TAG,
                        () -> ("onInterceptTouchEvent mEnableSlidingAbility: " + false));
                return false;
            }
            Logger2.debug(TAG,
                    () -> ("onInterceptTouchEvent action:" + ev.getAction() + "; disallowIntercept:" + mDisallowIntercept));
            // With the flag true, the default and the state after up or cancel, only ACTION_DOWN
            // reaches ViewPager's own interception and later events are left to children. With it
            // false, every event is intercepted and routed to onTouchEvent.
            if (mDisallowIntercept) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return super.onInterceptTouchEvent(ev);
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    default:
                        return false;
                }
            }
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // Set once and never cleared, so onAttachedToWindow can tell a reattach from the first
        // attach.
        if (!mIsLayout) {
            mIsLayout = true;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        try {
            if (mEnableSlidingAbility) {
                // Without an adapter there are no pages to scroll, so nothing is consumed.
                if (getAdapter() == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        currentDownX = (int) event.getRawX();
                        currentDownY = (int) event.getRawY();
                        Logger2.debug(TAG,
                                () -> ("onTouchEvent ACTION_MOVE currentDownY  " + currentDownY + "  currentDownX" + currentDownX));
                        // Example: down at (100,200) and move at (130,260) give moveX=30 and
                        // moveY=60. Since 60 > 30 the drag counts as vertical, the parent may
                        // intercept, and the event is not consumed.
                        int moveX = currentDownX - downX;
                        int moveY = currentDownY - downY;
                        //上下滑动allow事件
                        if (Math.abs(moveY) > Math.abs(moveX)) {
                            mEngineInstance.getHost().getParent().requestDisallowInterceptTouchEvent(false);
                            Logger2.debug(TAG, () -> "onTouchEvent MoveY requestDisallowInterceptTouchEvent(false)!!! "
                                    + "Math.abs(moveY)  " + Math.abs(moveY) + "  Math.abs(moveX)" + Math.abs(moveX));
                            return false;
                        } else if (getAdapter().getCount() == 1) {
                            // A single page cannot scroll in either direction, so a horizontal
                            // drag is released to the parent as well.
                            mEngineInstance.getHost().getParent().requestDisallowInterceptTouchEvent(false);
                            Logger2.debug(TAG, () -> "onTouchEvent getChildCount() == 1 requestDisallowInterceptTouchEvent(false) "
                                    + (moveX < 0 ? "->" : "<-") + "!!!");
                            return false;
                        } else if (getCurrentItem() == 0 && moveX > 0) {
                            //只有当前页面是CurrentPage(0), 并且是从左往右滑动时，才让父层拦截事件
                            mEngineInstance.getHost().getParent().requestDisallowInterceptTouchEvent(false);
                            Logger2.debug(TAG, () -> "onTouchEvent requestDisallowInterceptTouchEvent(false) <-!!!");
                            return false;
                        } else if (getCurrentItem() == getAdapter().getCount() - 1 && moveX < 0) {
                            //只有当前页面是CurrentPage(getItemCount()-1), 并且是从右往左滑动时，才让父层拦截事件
                            mEngineInstance.getHost().getParent().requestDisallowInterceptTouchEvent(false);
                            Logger2.debug(TAG, () -> "onTouchEvent requestDisallowInterceptTouchEvent(false) ->!!!");
                            return false;
                        } else {
                            // Reached when the drag can change pages. For example, on page 0 of 3
                            // with moveX=-40 the parent is told not to intercept, so the gesture
                            // stays with the pager.
                            mEngineInstance.getHost().getParent().requestDisallowInterceptTouchEvent(true);
                            Logger2.debug(TAG, () -> "onTouchEvent moveX requestDisallowInterceptTouchEvent(true) " + (moveX < 0 ? "->" : "<-") + "!!!");
                            } 
                        break;
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        Logger2.debug(TAG,
                                () -> ("onTouchEvent ACTION_DOWN downY  " + downY + "  downX" + downX));
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger2.debug(TAG, () -> "onTouchEvent ACTION_UP ==>" + mDisallowIntercept);
                        // Restores parent disallow and the flag, so the next gesture starts with
                        // the pager holding events.
                        mEngineInstance.getHost().getParent().requestDisallowInterceptTouchEvent(true);
                        mDisallowIntercept = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Logger2.debug(TAG, () -> "onTouchEvent ACTION_CANCEL ==>" + mDisallowIntercept);
                        // Cancel resets only the flag; the parent's interception state is left as
                        // it was.
                        mDisallowIntercept = true;
                        break;
                    default:
                        break;
                }

                Logger2.debug(TAG, () -> (" onTouchEvent " + event.toString()));
                // Only moves that were not released reach ViewPager's own scrolling; the released
                // cases returned earlier without calling super.
                return super.onTouchEvent(event);
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 父控件是否要响应
     */
    @Override
    public void requestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
        // Does not call super, so the request is never forwarded to this pager's parent. It only
        // stores the flag that onInterceptTouchEvent reads.
        Logger2.debug(TAG, () -> ("requestDisallowInterceptTouchEvent: " +
                disallowIntercept));
        mDisallowIntercept = disallowIntercept;
    }

    /**
     * 是否可用
     */
    public void setEnableSlidingAbility(final boolean enableSlidingAbility) {
        Logger2.debug(TAG, () -> ("setEnableSlidingAbility:  " +
                enableSlidingAbility));
        // When false, both onInterceptTouchEvent and onTouchEvent return false for every event.
        this.mEnableSlidingAbility = enableSlidingAbility;
    }

    public void setEngineInstance(CardEngine engineInstance) {
        mEngineInstance = engineInstance;
    }
}
