/*
 * Shows one OA application in two swipeable pages: page 0 holds OAApplyDetails_Fragment and page 1
 * holds OAApplyDetailsSpeed_Fragment. Tapping tv_xq or tv_jl moves the pager to page 0 or 1. Every
 * page change goes through MyOnPageChangeListener, which colors the active label blue and shows
 * only that page's indicator, tv_1 or tv_2.
 */
package com.brinevo.ibu.menuview.oa;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.brinevo.ibu.adapter.MyFragmentPagerAdapter;
import com.brinevo.ibu.view.TitleBarView;

import java.util.ArrayList;

public class OAApplyDetails_Activity extends AppCompatActivity implements View.OnClickListener {


    private TextView tv_xq;
    private TextView tv_jl;
    private TextView tv_1;
    private TextView tv_2;
    private ViewPager vp_display;
    /**
     * Insertion order sets the page indexes that onClick and onPageSelected rely on: details at 0,
     * progress at 1.
     */
    private ArrayList<Fragment> lists = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oaapplydetails_activity);

        TitleBarView tbv_title = (TitleBarView) findViewById(R.id.tbv_title);
        tbv_title.setTitle("工作流程");
        tv_xq = (TextView) findViewById(R.id.tv_xq);
        tv_jl = (TextView) findViewById(R.id.tv_jl);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        vp_display = (ViewPager) findViewById(R.id.vp_display);


        lists.add(new OAApplyDetails_Fragment(this));
        lists.add(new OAApplyDetailsSpeed_Fragment(this));


        MyFragmentPagerAdapter myPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), lists);
        vp_display.setAdapter(myPagerAdapter);
        vp_display.setOnPageChangeListener(new MyOnPageChangeListener());

        // The listener is not called for the page shown at start, so this line and the tv_1 line
        // below set page 0's label color and indicator by hand.
        tv_xq.setTextColor(Color.BLUE);

        vp_display.setCurrentItem(0);
        tv_1.setVisibility(View.VISIBLE);
        tv_jl.setOnClickListener(this);
        tv_xq.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Any other clicked view id falls through and leaves the page unchanged.
        switch (v.getId()) {

            case R.id.tv_xq:

                vp_display.setCurrentItem(0);

                break;
            case R.id.tv_jl:

                vp_display.setCurrentItem(1);

                break;
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Any position other than 0 is treated as the progress page. With two pages, that can
            // only be position 1.
            if (position == 0) {

                vp_display.setCurrentItem(0);
                tv_1.setVisibility(View.VISIBLE);
                tv_2.setVisibility(View.GONE);
                tv_xq.setTextColor(Color.BLUE);
                tv_jl.setTextColor(Color.DKGRAY);

            } else {
                vp_display.setCurrentItem(1);
                tv_2.setVisibility(View.VISIBLE);
                tv_1.setVisibility(View.GONE);
                tv_jl.setTextColor(Color.BLUE);
                tv_xq.setTextColor(Color.DKGRAY);

            }


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }


}
