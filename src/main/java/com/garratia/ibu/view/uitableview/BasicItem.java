package com.garratia.ibu.view.uitableview;

import android.view.View;
import android.widget.EditText;

/**
 * Plain text row. Constructors that take no icon or color leave those fields at -1; height
 * defaults to 0.
 */
public class BasicItem implements IListItem {
	private String mTitle; // 标题

	private String mSubtitle; // 副标题

	/**
	 * Stays -1 unless a constructor or setDrawable supplies an id.
	 */
	private int mDrawable = -1; // 图标

	private boolean mClickable = true; // 点击
	
	private int mColor = -1;  //item颜色

    private int itemHeight = 0;//单元行高度

    /**
     * 构造 一级分组 种类固定
     * @param _drawable 自定义图标
     * @param _title 分组一级标题
     * @param _subtitle 分组二级标题
     */
	public BasicItem(int _drawable, String _title, String _subtitle) {
		mDrawable = _drawable;
		mTitle = _title;
		mSubtitle = _subtitle;
	}

    /**
     * 构造函数 更改标签的颜色 种类固定
     * @param _drawable 自定义图标
     * @param _title 分组一级标题
     * @param _subtitle 分组二级标题
     * @param _color 自定义文字颜色
     */
    public BasicItem(int _drawable, String _title, String _subtitle, int _color){
        this.mDrawable = _drawable;
        this.mTitle = _title;
        this.mSubtitle = _subtitle;
        this.mColor = _color;
    }

    /**
     * 构造 1级分组
     * @param _title 自定义1级标题
     */
	public BasicItem(String _title) {
		mTitle = _title;
	}

    /**
     * 构造在title下面添加 summary
     * @param _title 自定义 一级标题
     * @param _subtitle 自定义 二级标题
     */
	public BasicItem(String _title, String _subtitle) {
		mTitle = _title;
		mSubtitle = _subtitle;
	}

    /**
     * 构造 自定义一级标题颜色
     * @param _title 一级标题
     * @param _subtitle 二级标题
     * @param _color 一级标题颜色
     */
	public BasicItem(String _title, String _subtitle, int _color){
	    mTitle = _title ;
        mSubtitle = _subtitle ;
        this.mColor = _color ;
    }

    /**
     * 构造
     * @param _title 自定义一级标题
     * @param _subtitle 自定义二级标题
     * @param _clickable 是否可以被点击
     */
	public BasicItem(String _title, String _subtitle, boolean _clickable) {
		mTitle = _title;
		mSubtitle = _subtitle;
		mClickable = _clickable;
	}

	/**
	 * 得到当前drawable ID
	 */
	public int getDrawable() {
		return mDrawable;
	}

	public void setDrawable(int drawable) {
		this.mDrawable = drawable;
	}

	/**
	 * 得到标题
	 */
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * 得到副标题
	 */
	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String summary) {
		this.mSubtitle = summary;
	}

    /**
     * 得到Item一级标题的颜色
     * @return
     */
	public int getColor() {
		return mColor;
	}

    /**
     * 设置item 一级标题的字体颜色
     */
	public void setColor(int mColor) {
		this.mColor = mColor;
	}

	/**
	 * 是否可以被点击
	 * @return
	 */
	public boolean isClickable() {
		return mClickable;
	}

    /**
     * 设置是否有点击事件
     * @param clickable
     */
	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
	}

    /**
     * Height is only stored here; nothing in this class reads it.
     */
    @Override
    public void setItemHeight(int height) {
        this.itemHeight = height ;
    }

    @Override
    public int getItemHeight() {
        return this.itemHeight ;
    }

    /**
     * No custom view or editors: these setters ignore their argument and the getters always return
     * null.
     */
    @Override
    public void setCView(View v) {

    }

    @Override
    public View getCView() {
        return null;
    }

    @Override
    public void setDefineTitle(EditText mEditTextTitle) {
    }

    @Override
    public EditText getDefineTitle() {
        return null;
    }

    @Override
    public void setDefineContent(EditText mEditTextContent) {

    }

    @Override
    public EditText getDefineContent() {
        return null;
    }
}
