/*
 * Hosts two notice lists, the user's own notices and the company notices, in a pager that a
 * two-button radio group in the title bar switches between. The radio group and the pager drive
 * each other: checking a button moves the pager, and selecting a page checks the matching button
 * and shows the right title button only on the first page. That right button opens a popup whose
 * buttons share this fragment's click handler. Search results that come back through
 * onActivityResult are routed by request code to the matching list's again method. A help dialog
 * is shown once on first display, remembered in shared preferences.
 */
package com.brinevo.ibu.menuview.announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.brinevo.ibu.adapter.CommPagerAdapter;
import com.brinevo.ibu.utils.ActivityStartUtils;
import com.brinevo.ibu.utils.PopUtils;
import com.brinevo.ibu.view.GeneralTipsView;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告管理的页面
 */

public class AnnouMangerFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageButton tp_leftImage;
    private ImageButton tp_rightImage;
    private ImageButton tp_rightImage_1;//设置为不可见
    private RadioButton tp_rb_left;
    private RadioButton tp_rb_right;
    private RadioGroup tp_rg;
    private ViewPager vp_display;
    private View view;
    private List<Fragment> lists;
    /**
     * Image resources and the three matching help lines for the help dialog; both arrays are
     * passed together, on first show and again from the popup help button.
     */
    private int res[] = new int[]{R.drawable.fw1, R.drawable.fw2, R.drawable.fw3};
    private PopupWindow popupWindow;
    String[] args = new String[]{"1、每个人都可以发文 ！",
            "2、全公司、全部门看这里",
            "3、看看谁还未读"};
    private OwnNoticesPager ownnoticespager;
    private CompanyNoticesPager companynoticespager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.USERNAME == null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView fills the view fields that initData and initAction use, so it
        // must run first.
        initView(inflater);
        initData(inflater);
        initAction();
        return view;
    }

    private void initAction() {
        tp_rightImage_1.setVisibility(View.INVISIBLE);
        tp_rb_left.setText("自己");
        tp_rb_right.setText("公司");
        tp_rightImage.setOnClickListener(this);
        tp_leftImage.setOnClickListener(this);
        tp_rg.setOnCheckedChangeListener(this);
    }

    private void initData(LayoutInflater inflater) {
        lists = new ArrayList<Fragment>();
        // Both pagers get the host activity as well as the context; the company pager uses it to
        // start its search screen for a result.
        ownnoticespager = new OwnNoticesPager(inflater.getContext(),getActivity());
        companynoticespager = new CompanyNoticesPager(inflater.getContext(),getActivity());
        lists.add(ownnoticespager);
        lists.add(companynoticespager);
        CommPagerAdapter myPagerAdapter = new CommPagerAdapter(lists);
        vp_display.setAdapter(myPagerAdapter);//适配器
        vp_display.setOnPageChangeListener(new AnnouMangerFragment.MyOnPageChangeListener());
        // Page 0 is the own-notices list and page 1 the company list; onCheckedChanged and
        // onPageSelected rely on this order.
        vp_display.setCurrentItem(0);
    }

    private void initView(LayoutInflater inflater) {
        view = View.inflate(inflater.getContext(), R.layout.goodslistfragment2, null);
        // The isshow flag defaults to true, so the help dialog appears on the first creation; the
        // flag is then stored as false, which keeps it from showing again.
        SharedPreferences sp = inflater.getContext().getSharedPreferences("AnnouMangerFragment", Context.MODE_PRIVATE);
        if (sp.getBoolean("isshow", true)) {
            GeneralTipsView gpv = new GeneralTipsView(res, args);
            gpv.show(getActivity().getFragmentManager(), "gpv");
            sp.edit().putBoolean("isshow", false).commit();
        }
        tp_leftImage = (ImageButton) view.findViewById(R.id.tp_leftImage);
        tp_rightImage = (ImageButton) view.findViewById(R.id.tp_rightImage);
        tp_rightImage_1 = (ImageButton) view.findViewById(R.id.tp_rightImage_1);
        tp_rightImage.setBackgroundResource(R.xml.search_selector);
        vp_display = (ViewPager) view.findViewById(R.id.vp_display);
        tp_rb_left = (RadioButton) view.findViewById(R.id.tp_rb_left);
        tp_rb_right = (RadioButton) view.findViewById(R.id.tp_rb_right);
        tp_rg = (RadioGroup) view.findViewById(R.id.tp_rg);
    }

    @Override
    public void onClick(View v) {
        // Handles both the title bar buttons and the popup buttons, because initpopw registers
        // this fragment on btn_1, btn_2 and btnCancel; the popup cases can only fire after
        // initpopw has set popupWindow.
        switch (v.getId()) {
            case R.id.btnCancel:
                popupWindow.dismiss();
                break;
            case R.id.btn_1:
                ActivityStartUtils.jump(getActivity(), AddNotice_Activity.class);
                popupWindow.dismiss();
                break;
            case R.id.btn_2:
                GeneralTipsView gpv = new GeneralTipsView(res, args);
                gpv.show(getActivity().getFragmentManager(), "gpv");
                popupWindow.dismiss();
                break;
            case R.id.tp_leftImage:
                // The left button toggles the host menu only when the host is IBUMainActivity; in
                // any other activity the click does nothing.
                if (getActivity() instanceof IBUMainActivity) {
                    IBUMainActivity fca = (IBUMainActivity) getActivity();
                    fca.toggle();
                }
                break;
            case R.id.tp_rightImage:
                initpopw();
                break;
        }
    }

    /**
     * 初始化弹窗
     */
    private void initpopw() {
        // A fresh popup view is built on every tap of the right button, and its window replaces
        // popupWindow, so the button handlers dismiss the current popup.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ibucardpopw, null);
        Button btn_1 = (Button) view.findViewById(R.id.btn_1);
        Button btn_2 = (Button) view.findViewById(R.id.btn_2);
        Button btn_3 = (Button) view.findViewById(R.id.btn_3);
        Button btn_4 = (Button) view.findViewById(R.id.btnCancel);
        btn_1.setText("新增发文");
        btn_2.setText("帮助");
        // The third slot is hidden, leaving add-notice, help and cancel.
        btn_3.setVisibility(View.GONE);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        popupWindow = PopUtils.getInstance(view);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tp_rb_left:
                vp_display.setCurrentItem(0);
                break;
            case R.id.tp_rb_right:
                vp_display.setCurrentItem(1);
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrolled(int i, float v, int i1) {

        }

        //当viewPager选中某个fragment的时候自动把对应的radioButton选中
        public void onPageSelected(int i) {
            // Checking the radio button fires onCheckedChanged, which sets the pager to the page
            // it is already on; because the right title button is visible only on page 0, the
            // popup can be opened only from the own-notices page.
            if (i == 0) {
                vp_display.setCurrentItem(0);
                tp_rb_left.setChecked(true);
                tp_rightImage.setVisibility(View.VISIBLE);//显示  右侧的隐藏按钮
            } else {
                vp_display.setCurrentItem(1);
                tp_rb_right.setChecked(true);
                tp_rightImage.setVisibility(View.GONE);//隐藏  右侧的隐藏按钮
            }
        }

        public void onPageScrollStateChanged(int i) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. 10086 is the request code CompanyNoticesPager
        // uses for its search, and both codes carry the keyword in the searchContent extra, which
        // again uses to reload that list from page 1.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 10085:
                    String searchresult = bundle.getString("searchContent");
                    Log.i("GoodsListFragment2", searchresult);
                    ownnoticespager.again(searchresult);
                    break;
                case 10086:
                    String searchresult10086 = bundle.getString("searchContent");
                    Log.i("GoodsListFragment2", searchresult10086);
                    companynoticespager.again(searchresult10086);
                    break;
            }
        }

    }
}
