// Stands in for android-wheel's kankan.wheel.widget.adapters.ArrayWheelAdapter: the items and text colour of a wheel.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
    private final Context context;
    private final T[] items;
    private int textColor;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
