// Stands in for taptwo's org.taptwo.android.widget.CircleFlowIndicator: one circle per ViewFlow page, the
// shown page filled.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View implements FlowIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewFlow viewFlow;
    private int position;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius and colour are fixed here and any XML attributes are ignored, whereas the
        // library reads its radius, colours and fade-out from them.
        radius = 4 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    public void setViewFlow(ViewFlow view) {
        viewFlow = view;
        invalidate();
    }

    public void onSwitched(View view, int position) {
        this.position = position;
        requestLayout();
        invalidate();
    }

    private int count() {
        return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (count() * radius * 4) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float start = (getWidth() - count * radius * 4) / 2 + radius * 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == position ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(start + i * radius * 4, y, radius, paint);
        }
    }
}
