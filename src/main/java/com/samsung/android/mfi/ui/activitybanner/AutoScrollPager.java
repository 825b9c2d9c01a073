/*
 * Extends ViewPager to turn pages by itself every three seconds by replaying an animated fake
 * finger drag through the pager's own touch handling. With an AutoScrollAdapter it also loops, by
 * mapping positions onto a large offset and back with a modulo. autoScrollRunnable starts a
 * ValueAnimator whose shared listener turns each frame into a synthetic touch. A real finger down
 * sets canFakeDrag false to silence that drag; lifting it re-enables the drag and restarts an
 * interrupted turn. setAdapter must come before touches, setCurrentItem and resumeAutoScroll.
 */
package com.samsung.android.mfi.ui.activitybanner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import com.samsung.android.mfi.ui.adapter.AutoScrollAdapter;

public class AutoScrollPager extends ViewPager {
    private static final long AUTO_SCROLL_TIMEOUT = 3000L;
    private static final long AUTO_SCROLL_ANIMATION_TIMEOUT = 800L;
    private static final int OFFSET_MULTIPLIER = 40;
    /**
     * Static, so each newly constructed pager overwrites the values read from its own context's
     * configuration.
     */
    private static int CLICK_SLOP;
    private static int CLICK_TIMEOUT;
    private Handler mHandler = new Handler();
    private ValueAnimationListener valueAnimationListener =
            new ValueAnimationListener();
    private ClickDetector mClickDetector;
    private ValueAnimator valueAnimator;
    /**
     * Shared between the real touch handling and ValueAnimationListener; while it is false, no
     * synthetic events are sent.
     */
    private boolean canFakeDrag = true;

    public AutoScrollPager(Context context) {
        super(context);
        CLICK_SLOP = ViewConfiguration.get(context).getScaledTouchSlop();
        CLICK_TIMEOUT = ViewConfiguration.getTapTimeout();
    }

    public AutoScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        CLICK_SLOP = ViewConfiguration.get(context).getScaledTouchSlop();
        CLICK_TIMEOUT = ViewConfiguration.getTapTimeout();
    }

    /**
     * With five real pages the offset is 200, which leaves 200 pages to the left of the first real
     * page for backward swiping.
     */
    private int getOffsetAmount() {
        if (getAdapter() instanceof AutoScrollAdapter) {
            AutoScrollAdapter adapter = (AutoScrollAdapter) getAdapter();
            return adapter.getRealCount() * OFFSET_MULTIPLIER;
        } else {
            return 0;
        }
    }

    /**
     * Reports the position within the real pages: with five of them, pager position 203 reads as
     * 3.
     */
    @Override
    public int getCurrentItem() {
        int position = super.getCurrentItem();
        if (getAdapter() instanceof AutoScrollAdapter) {
            AutoScrollAdapter adapter = (AutoScrollAdapter) getAdapter();
            return position % adapter.getRealCount();
        } else {
            return super.getCurrentItem();
        }
    }

    /**
     * Always claims the gesture, so child pages never receive touches and taps reach them only as
     * performClick on the pager; the superclass still sees each event to keep its drag state, and
     * any IllegalArgumentException it throws is dropped.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ignored) {
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Without an adapter the event is consumed with nothing else done, since the click
        // detector exists only after setAdapter.
        if (getAdapter() == null) return true;


        switch (action) {
            // A real finger removes the pending auto turn and, through canFakeDrag, makes a
            // running fake drag stop sending events at its next frame.
            case MotionEvent.ACTION_DOWN:
                canFakeDrag = false;
                pauseAutoScroll();
                break;
            // isAnimStarted is still true only when a fake drag began and this touch cut it off,
            // so an interrupted turn restarts at once; otherwise auto scrolling is not restarted
            // here.
            case MotionEvent.ACTION_UP:
                canFakeDrag = true;
                if (valueAnimationListener.isAnimStarted()) {
                    mHandler.post(autoScrollRunnable);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                canFakeDrag = true;
                if (valueAnimationListener.isAnimStarted()) {
                    mHandler.post(autoScrollRunnable);
                }
                break;
        }

        // Real events are checked for a tap before the superclass handles them.
        mClickDetector.onMotionEvent(event);

        try {
            super.onTouchEvent(event);
        } catch (IllegalArgumentException ignored) {
        }
        return true;
    }

    public void pauseAutoScroll() {
        mHandler.removeCallbacks(autoScrollRunnable);
    }

    public void resumeAutoScroll() {
        // With one page or none there is nothing to turn to, so no run is scheduled; removing
        // first leaves at most one run pending.
        if (getAdapter().getCount() > 1) {
            mHandler.removeCallbacks(autoScrollRunnable);
            mHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_TIMEOUT);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // A new adapter starts with fake drags allowed and a fresh click detector, which
        // onTouchEvent needs.
        canFakeDrag = true;
        mClickDetector = new ClickDetector();
    }

    @Override
    public void setCurrentItem(int item) {
        // Jumps without animation.
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int pagerAdapterCount = getAdapter().getCount();
        if (pagerAdapterCount == 0) return;
        int offsetAmount = getOffsetAmount();
        // For example, with offset 200 and item 2, the pager moves to 202. With no pages there is
        // nowhere to move.
        super.setCurrentItem(offsetAmount + (item % pagerAdapterCount), smoothScroll);
    }

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Off screen, the runnable neither animates nor reposts itself, so turning stays
            // stopped until resumeAutoScroll is called.
            if (isShown()) {
                // Removing itself first keeps at most one run pending, whichever call posted this
                // one.
                mHandler.removeCallbacks(this);
                int width = getWidth();
                // Each update moves the fake finger left by the animated value. Over 800 ms the
                // drag covers one full width and turns one page.
                // A turn that a touch cut short is cancelled first, so one animator drives the
                // shared listener.
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                }
                valueAnimator = ValueAnimator.ofInt(0, width);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(valueAnimationListener);
                valueAnimator.addListener(valueAnimationListener);
                valueAnimator.setDuration(AUTO_SCROLL_ANIMATION_TIMEOUT);
                valueAnimator.start();
                // The next turn begins three seconds after this one starts, leaving 2.2 seconds of
                // rest after the 800 ms drag.
                mHandler.postDelayed(this, AUTO_SCROLL_TIMEOUT);
            }
        }
    };

    /**
     * Counts a touch as a click when it lasts less than the tap timeout and moves no more than the
     * touch slop on either axis. With a slop of 24 px and a timeout of 100 ms, a down at (100, 50)
     * and an up at (110, 55) after 80 ms counts.
     */
    private class ClickDetector {
        private float startX;
        private float startY;

        public void onMotionEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.startX = event.getX();
                    this.startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    boolean clicked = true;
                    // Each test is ANDed into clicked, so any one failing check rules out the
                    // click.
                    clicked = event.getEventTime() - event.getDownTime() < CLICK_TIMEOUT && clicked;
                    clicked = (int) Math.abs(event.getX() - this.startX) <= CLICK_SLOP && clicked;
                    clicked = (int) Math.abs(event.getY() - this.startY) <= CLICK_SLOP && clicked;
                    if (clicked) {
                        performClick();
                    }
                    break;
            }
        }
    }

    private class ValueAnimationListener implements
            Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        private boolean isAnimStarted = false;
        private boolean isRunning = false;
        /**
         * -1 means no synthetic gesture is in progress; all events of one gesture share one down
         * time, as MotionEvent sequences require.
         */
        private long downTime = -1;

        public boolean isAnimStarted() {
            return isAnimStarted;
        }

        /**
         * The fake finger starts at the right edge and moves left by offsetX, always at half
         * height. With width 1080 and getX() 0, offsets 0, 540 and 1080 put it at x 1080, 540 and
         * 0. Events go straight to ViewPager's onTouchEvent, skipping this class's override, so
         * they neither pause auto scrolling nor count as clicks.
         */
        private void sendEvent(int state, int offsetX) {
            if (downTime == -1) {
                downTime = System.currentTimeMillis();
            }
            float x = getX() + getWidth() - offsetX;
            float y = getY() + getHeight() / 2;
            final MotionEvent event = MotionEvent.obtain(downTime, System.currentTimeMillis(), state, x, y, 0);
            try {
                AutoScrollPager.super.onTouchEvent(event);
            } catch (IllegalArgumentException ignored) {
            }
            if (state == MotionEvent.ACTION_UP || state == MotionEvent.ACTION_CANCEL) {
                downTime = -1;
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // With a real finger down, isRunning stays false, so this animation's update, end and
            // cancel callbacks send nothing.
            if (canFakeDrag) {
                isRunning = true;
                isAnimStarted = true;
                sendEvent(MotionEvent.ACTION_DOWN, 0);
            } else {
                isRunning = false;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A completed drag lifts the finger one full width left of its start and clears
            // isAnimStarted, so a later finger up does not restart the turn.
            if (isRunning) {
                if (canFakeDrag) {
                    isAnimStarted = false;
                    sendEvent(MotionEvent.ACTION_UP, getWidth());
                }
                isRunning = false;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (isRunning) {
                if (canFakeDrag) {
                    // An offset of -1 puts the cancel event one pixel right of where the drag
                    // began.
                    sendEvent(MotionEvent.ACTION_CANCEL, -1);
                }
                isRunning = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // A real touch arriving mid-drag makes the next frame set isRunning false, which
            // silences the rest of this animation.
            if (isRunning) {
                if (canFakeDrag) {
                    sendEvent(MotionEvent.ACTION_MOVE, (int) animation.getAnimatedValue());
                } else {
                    isRunning = false;
                }
            }
        }
    }
}
