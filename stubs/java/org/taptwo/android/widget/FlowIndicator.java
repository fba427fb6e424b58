// Stands in for taptwo ViewFlow's org.taptwo.android.widget.FlowIndicator: told which page ViewFlow shows.
package org.taptwo.android.widget;

import android.view.View;

public interface FlowIndicator {
    void setViewFlow(ViewFlow view);

    void onSwitched(View view, int position);
}
