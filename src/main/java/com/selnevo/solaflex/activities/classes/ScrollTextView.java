/*
 * Scrolls the single-line text horizontally like a marquee. It uses a linear Scroller that the
 * text view applies in computeScroll, and each finished pass starts the next one. startScroll sets
 * the start offset and calls resumeScroll, which works out the remaining distance and the
 * duration. pauseScroll stores the current offset in xPaused and stops the animation, and the
 * paused flag keeps computeScroll from restarting it.
 */
package com.selnevo.solaflex.activities.classes;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

public class ScrollTextView extends AppCompatTextView {

    private Scroller sScroller;
    /**
     * Duration in milliseconds of one full pass over scrollingLength; a shorter remaining distance
     * gets a proportionally shorter time.
     */
    private int scrollTime = 5000;
    /**
     * Scroll x offset the next pass starts from; minus the view width places the text just past
     * the right edge.
     */
    private int xPaused = 0;
    private boolean paused = false;

    public ScrollTextView(Context context) {
        this(context, null);
        setSingleLine();
        setEllipsize(null);
        // The view stays hidden until resumeScroll starts the first pass and makes it visible.
        setVisibility(View.INVISIBLE);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        // use textViewStyle so the TextView has correct initial settings
        this(context, attrs, android.R.attr.textViewStyle);
        setSingleLine();
        setEllipsize(null);
        setVisibility(View.INVISIBLE);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(null);
        setVisibility(View.INVISIBLE);
    }

    public void startScroll() {
        xPaused = -1 * this.getWidth();
        paused = true;
        resumeScroll();
    }

    private void resumeScroll() {
        if (!paused)
            return;

        setHorizontallyScrolling(true);
        sScroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(sScroller);

         int scrollingLength = calculateScrollingLength();
         // With a view 200 wide and text 300 wide, scrollingLength is 500; starting from xPaused
         // -200 gives dx 500, and from a pause at x 100 gives dx 200, both ending at x 300, where
         // the text has left on the left.
         int dx = scrollingLength - (this.getWidth() + xPaused);
         // keep a constant speed: the remaining distance gets its share of scrollTime
         int duration = new Double(scrollTime * dx * 1.00000 / (scrollingLength)).intValue();
         this.setVisibility(View.VISIBLE);

         sScroller.startScroll(xPaused, 0, dx, 0, duration);

        invalidate();
        paused = false;
    }

    private int calculateScrollingLength() {
        TextPaint tp = getPaint();
        Rect rect = new Rect();
        String strTxt = getText().toString();
        tp.getTextBounds(strTxt, 0, strTxt.length(), rect);
        // This is the full travel from minus the view width, with the text just off the right
        // edge, to the text width, with the text just off the left edge.
        int scrollingLength = rect.width() + getWidth();
        return scrollingLength;
    }

    public void pauseScroll() {
        // There is nothing to pause before startScroll has created a scroller.
        if (null == sScroller)
            return;

        if (paused)
            return;

        paused = true;

        // Abort the scroller and get the current x scroll offset
        xPaused = sScroller.getCurrX();
        sScroller.abortAnimation();
    }

    @Override
    public void computeScroll() {
        // Call super.. just in case it has stuff to process

        super.computeScroll();

        if (null == sScroller)
            return;

        // Once a pass has finished and scrolling is not paused, start over
        if (sScroller.isFinished() && !paused) {
            // startScroll rebuilds the scroller from minus the width, so the text comes in again
            // from the right.
            startScroll();
        }
    }

    public int getScrollTime() {
        return scrollTime;
    }

    public void setScrollTime(int scrollTime) {
        this.scrollTime = scrollTime;
    }

    public boolean isPaused() {
        return paused;
    }
}
