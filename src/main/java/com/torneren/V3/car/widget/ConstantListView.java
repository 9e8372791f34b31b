/*
 * A ListView that measures itself tall enough for all its rows and can have drag-scrolling
 * switched off. onMeasure gives the list an AT_MOST height bound so that ListView sizes itself to
 * its content. dispatchTouchEvent checks the scrollable flag on every event.
 */
package com.torneren.V3.car.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * <p>Title: 固定listview 列表</p>
 */
public class ConstantListView extends ListView {
    /**
     * Read on each dispatched touch event, so a change through setScrollable applies from the next
     * move event.
     */
    public boolean scrollable = true;

    public ConstantListView(Context context) {
        super(context);
    }


    public ConstantListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstantListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //重写系统的onMeasure方法实现wrap_content
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The size is shifted right by two because MeasureSpec keeps its mode in the top two bits,
        // and the full Integer.MAX_VALUE would not fit.
        super.onMeasure(widthMeasureSpec,expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only move events are swallowed, so down and up events still reach the rows and taps keep
        // working while scrolling is off.
        if ((!scrollable) && (ev.getAction() == MotionEvent.ACTION_MOVE)) {
            return true;

        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
