/*
 * Compound view that shows a title, an optional reqInput1 label and a horizontal row of contact
 * images loaded from strings with xUtils BitmapUtils. Both constructors inflate the same layout
 * and add it as the only child, so the setters can use the views at once.
 */
package com.brinevo.ibu.menuview.oa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.garratia.ibu.R;

import java.util.List;

/**
 * 选择联系人控件
 */
public class OASelectContactView extends RelativeLayout {
    private View view;
    private TextView tvTitle,reqInput1;
    private BitmapUtils bitmapUtils;


    private ImageView iv;
    private ImageView iv1;
    private LinearLayout ll;
    private LinearLayout.LayoutParams params ;

    public OASelectContactView(Context context) {
        super(context);
        assignViews(context);
        addView(view);
    }

    public OASelectContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        assignViews(context);
        addView(view);
    }

    private void assignViews(Context context) {
        view = View.inflate(context, R.layout.oaselectcontact, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);

        reqInput1 = (TextView) view.findViewById(R.id.reqInput1);
        ll  = (LinearLayout) view.findViewById(R.id.ll);

    }

    /**
     * Shows reqInput1; nothing here hides it again.
     */
    public void setVisibilitys() {
        reqInput1.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }



    /**
     * Each string in resID is the source of one image. The row is cleared first, so repeated calls
     * replace the images rather than add to them. An empty list leaves the row empty, and a null
     * list throws at isEmpty.
     */
    public void setContent(List<String> resID,Context context) {
        ll.removeAllViews();

        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // The man drawable is shown while an image loads and if loading fails.
        bitmapUtils.configDefaultLoadingImage(R.drawable.man);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.man);


        if (resID.isEmpty()) {
            ll.removeAllViews();
        } else {
            for (int i=0;i<resID.size();i++) {
                iv1=new ImageView(context);
                // Each image is 45 scaled by px2dip on each side: at density 3.0 that is 135 px.
                // The 10 left margin is in raw pixels.
                params = new LinearLayout.LayoutParams(px2dip(context, 45), px2dip(context, 45));
                params.leftMargin = 10;
                iv1.setLayoutParams(params);
                bitmapUtils.display(iv1, resID.get(i));
                ll.addView(iv1);
            }
        }

    }
    /**
     * 根据手机的分辨率从 dip 转成 像素
     */
    public int px2dip(Context context,float pxValue) {
        // Adding 0.5 before the int cast rounds to the nearest value: at density 1.5, 45 gives
        // 67.5 + 0.5 = 68.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }
}
