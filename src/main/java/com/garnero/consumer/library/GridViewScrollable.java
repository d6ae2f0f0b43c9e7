/*
 * A GridView that keeps its own touch gestures instead of letting a scrolling parent take them, so
 * it can scroll inside a ScrollView.
 */
package com.garnero.consumer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GridViewScrollable extends GridView {
    public GridViewScrollable(Context context) {
        super(context);
    }

    public GridViewScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewScrollable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 让GridView可以和ScrollView和谐相处
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This runs on every touch event and asks each ancestor not to intercept the rest of the
        // current gesture, before the normal grid handling runs.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }
}
