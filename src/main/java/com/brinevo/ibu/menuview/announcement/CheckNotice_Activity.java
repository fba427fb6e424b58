/*
 * Shows how a notice has been read, as a two-page pager of read and unread lists with a tab label
 * and an indicator bar for each page. Tapping a label moves the pager, and the page listener shows
 * the indicator under the selected page and hides the other one.
 */
package com.brinevo.ibu.menuview.announcement;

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

public class CheckNotice_Activity extends AppCompatActivity implements View.OnClickListener {
    private TitleBarView titleBarView;
    private ViewPager viewPager;
    private ArrayList<Fragment> lists;
    private TextView tv_xq, tv_jl, tv_1, tv_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checknotice_activity);
        titleBarView = (TitleBarView) findViewById(R.id.tbv_title);
        titleBarView.setTitle("查阅情况");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        lists = new ArrayList<>();
        tv_xq = (TextView) findViewById(R.id.tv_xq);
        tv_xq.setText("已读");
        tv_jl = (TextView) findViewById(R.id.tv_jl);
        tv_jl.setText("未读");
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_xq.setOnClickListener(this);
        tv_jl.setOnClickListener(this);
        // Page 0 is the read list and page 1 the unread list, matching the labels tv_xq and tv_jl
        // and the indicators tv_1 and tv_2.
        lists.add(new CheckNoticeFragment());
        lists.add(new NoCheckNoticeFragment());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),lists);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new CheckNotice_Activity.MyOnPageChangeListener());
        viewPager.setCurrentItem(0);
        // The pager already starts on item 0, so setting item 0 does not raise onPageSelected; the
        // first indicator is made visible directly instead.
        tv_1.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_xq:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_jl:
                viewPager.setCurrentItem(1);
                break;
        }
    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrolled(int i, float v, int i1) {

        }

        //当viewPager选中某个fragment的时候切换对应的指示条
        public void onPageSelected(int i) {
            // Any index other than 0 is treated as page 1, which holds while the adapter has
            // exactly two fragments.
            if (i == 0) {
                viewPager.setCurrentItem(0);
                tv_1.setVisibility(View.VISIBLE);
                tv_2.setVisibility(View.GONE);
            } else {
                viewPager.setCurrentItem(1);
                tv_2.setVisibility(View.VISIBLE);
                tv_1.setVisibility(View.GONE);

            }
        }

        public void onPageScrollStateChanged(int i) {

        }
    }
}
