// Stands in for taptwo's org.taptwo.android.widget.ViewFlow: shows one page (its adapter's view) at a time and
// pages with a horizontal swipe unless slipping is forbidden.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Keeps only the selected page as its one child, rebuilt through the adapter on each data change,
 * and a swipe past the touch slop jumps a whole page at once with no scroll animation or fling
 * velocity, unlike the taptwo ViewFlow, which scrolls between pages it keeps built on either side.
 */
public class ViewFlow extends FrameLayout {
    private Adapter adapter;
    private FlowIndicator indicator;
    private boolean forbidSlip;
    private int current;
    private float downX;
    private final int slop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            show(current);
        }

        @Override
        public void onInvalidated() {
            show(current);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        show(0);
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        this.indicator = indicator;
        indicator.setViewFlow(this);
    }

    public void setForbidSlip(boolean forbidSlip) {
        this.forbidSlip = forbidSlip;
    }

    // Only the shown page is built here, so the number of pages kept beside it has no effect.
    public void setmSideBuffer(int sideBuffer) {
    }

    public int getSelectedItemPosition() {
        return current;
    }

    private void show(int position) {
        int count = adapter == null ? 0 : adapter.getCount();
        current = Math.max(0, Math.min(position, count - 1));
        View old = getChildCount() > 0 ? getChildAt(0) : null;
        removeAllViews();
        View page = count > 0 ? adapter.getView(current, old, this) : null;
        if (page != null) addView(page);
        if (indicator != null) indicator.onSwitched(page, current);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        return !forbidSlip && ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > slop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !forbidSlip) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > slop) show(current + (dx < 0 ? 1 : -1));
        }
        return true;
    }
}
