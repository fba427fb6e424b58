/*
 * Shows two swipeable pages under the title 审批记录, held in a ViewPager fed by
 * MyFragmentPagerAdapter. Tapping tv_xq or tv_jl selects page 0 or 1, and MyOnPageChangeListener
 * recolours these two labels and switches the marker views tv_1 and tv_2 for whichever page is
 * selected, by tap or by swipe. The back button closes the screen.
 */
package com.brinevo.ibu.menuview.oa;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.brinevo.ibu.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

//OA 审批记录流程
public class OAApprovalDetails_Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Pages in ViewPager order: index 0 is OAApprovalDetails_Fragment and index 1 is
     * OAApplyDetailsSpeed_Fragment; the tab clicks and onPageSelected rely on this order.
     */
    private ArrayList<Fragment> lists = new ArrayList<>();
    private ViewPager vp_display;
    private TextView tv_xq, tv_jl, tv_2, tv_1;

    private PopupWindow popupWindow;
    private ImageButton search;
    private Button gohome;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oaapprovaldetails_activity);
        gohome = (Button) findViewById(R.id.btn_back);
        gohome.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText("审批记录");
        search = (ImageButton) findViewById(R.id.ib_titleview_right);
        search.setBackgroundResource(R.xml.search_selector);

        // 整体viewpager
        vp_display = (ViewPager) findViewById(R.id.vp_display);
        // 详情、记录
        tv_xq = (TextView) findViewById(R.id.tv_xq);
        tv_jl = (TextView) findViewById(R.id.tv_jl);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        // 添加界面
        lists.add(new OAApprovalDetails_Fragment());
        lists.add(new OAApplyDetailsSpeed_Fragment());

        MyFragmentPagerAdapter myPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), lists);
        vp_display.setAdapter(myPagerAdapter);
        vp_display.setOnPageChangeListener(new MyOnPageChangeListener());
        // The pager already sits at item 0, so setCurrentItem(0) fires no onPageSelected; the
        // first tab's colour and tv_1 are therefore set by hand to match.
        tv_xq.setTextColor(Color.BLUE);
        vp_display.setCurrentItem(0);
        tv_1.setVisibility(View.VISIBLE);
        tv_jl.setOnClickListener(this);
        tv_xq.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_xq:
                this.vp_display.setCurrentItem(0);
                break;
            case R.id.tv_jl:
                this.vp_display.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Only onPageSelected does work here; scroll progress and scroll state changes are ignored.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Position 0 highlights tv_xq and shows tv_1; every other position is treated as page
            // 1, the only other page in lists, and highlights tv_jl with tv_2.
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
