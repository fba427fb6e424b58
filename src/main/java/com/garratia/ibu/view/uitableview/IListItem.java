/*
 * Contract for table rows: a click flag, a row height, and slots for an extra view and two
 * edit-text fields for title and content.
 */
package com.garratia.ibu.view.uitableview;

import android.view.View;
import android.widget.EditText;

public interface IListItem {
    boolean isClickable();

    void setClickable(boolean clickable);

    void setItemHeight(int height);

    int getItemHeight();

    void setCView(View v);

    View getCView();

    void setDefineTitle(EditText mEditTextTitle);

    EditText getDefineTitle();

    void setDefineContent(EditText mEditTextContent);

    EditText getDefineContent();
}
