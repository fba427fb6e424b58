/*
 * Wraps an arbitrary view as a table row that stores its own click flag, height, extra view and
 * two edit-text fields. A delete button attached with setDelButton removes this row from the table
 * given to setUITableView, so that table must be set before the button is clicked.
 */
package com.garratia.ibu.view.uitableview;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class ViewItem implements IListItem {
    private ImageButton mImageButtonDel;
    private View mView;
    private boolean mClickable = true;
    private int mItemHeight = 0;
    private View cView;
    private EditText mEditTextTitle;
    private UITableView mUITableView;
    private EditText mEditTextContent;
    /**
     * Self-reference so the anonymous click listener can pass this item to removeViewItem.
     */
    private ViewItem instance;

    public ViewItem(View view) {
        this.mView = view;
        instance = this;
    }

    public View getView() {
        return mView;
    }

    @Override
    public boolean isClickable() {
        return mClickable;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.mClickable = clickable;
    }

    @Override
    public void setItemHeight(int height) {
        this.mItemHeight = height;
    }

    @Override
    public int getItemHeight() {
        return this.mItemHeight;
    }

    @Override
    public void setCView(View v) {
        this.cView = v;
    }

    @Override
    public View getCView() {
        return cView;
    }

    public void setUITableView(UITableView mUITableView) {
        this.mUITableView = mUITableView;
    }

    public UITableView getUITableView() {
        return mUITableView;
    }

    /**
     * Keeps the button and replaces any earlier click listener on it; each click asks the owning
     * table to remove this item.
     */
    public void setDelButton(ImageButton mImageButtonDel) {
        this.mImageButtonDel = mImageButtonDel;
        this.mImageButtonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUITableView().removeViewItem(instance);
            }
        });
    }

    @Override
    public void setDefineTitle(EditText mEditTextTitle) {
        this.mEditTextTitle = mEditTextTitle;
    }

    @Override
    public EditText getDefineTitle() {
        return mEditTextTitle;
    }

    @Override
    public void setDefineContent(EditText mEditTextContent) {
        this.mEditTextContent = mEditTextContent;
    }

    @Override
    public EditText getDefineContent() {
        return this.mEditTextContent;
    }


}
