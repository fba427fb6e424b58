/*
 * Relative layout that takes a list of strings in its constructor and, in initView, creates one
 * ImageView per entry.
 */
package com.brinevo.ibu.menuview.oa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

public class ImageViewPlugins extends RelativeLayout {
    public List<String> lists;
    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public ImageViewPlugins(Context context, AttributeSet attrs,List<String> lists) {
        super(context, attrs);
        // lists must be set before initView runs, because initView iterates it.
        this.lists=lists;
        initView(context);
    }

    private void initView(Context context) {
        for(int i=0;i<lists.size();i++) {
            ImageView imageView=new ImageView(context);
        }
    }

}
