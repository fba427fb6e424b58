/*
 * Builds the OA screen, which has an apply page and an approval page in a ViewPager, switched by a
 * two-button radio group in the title bar. onCreateView calls initView, initData and initAction in
 * that order: initView finds the widgets, initData fills the pager and initAction attaches the
 * listeners to them. The radio group and the page-change listener keep each other in step, so
 * checking a button selects a page and swiping checks the matching button. The right title button
 * opens a popup whose buttons report back to the same onClick. onActivityResult either passes
 * search text to a pager or rebuilds both pagers through the shared lists field.
 */
package com.brinevo.ibu.menuview.oa;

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
import com.brinevo.ibu.utils.PopUtils;
import com.brinevo.ibu.view.GeneralTipsView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * OA界面
 */
public class OAFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {



    /**
     * Root view inflated in initView and returned from onCreateView.
     */
    private View view;


    private ImageButton tp_leftImage;
    private ImageButton tp_rightImage;
    /**
     * Passed to the apply pager's constructor, and replaced with a fixed value whenever the pages
     * are rebuilt after result 10080 or 9999.
     */
    public String ress="hah";

    private ImageButton tp_rightImage_1;


    private ViewPager vp_display;
    private RadioButton tp_rb_left;
    private RadioButton tp_rb_right;
    private RadioGroup tp_rg;

    /**
     * Backing list for the pager adapter: index 0 is the apply pager and index 1 the approval
     * pager, matching the left and right radio buttons.
     */
    private List<Fragment> lists;
    private CommPagerAdapter myPagerAdapter;
    private OAApplyPager oaApplyPager;
    private OAApprovalPager oaApprovalPager;

    /**
     * Set only by initpopw, so the dismiss calls in onClick need the popup to have been opened
     * through tp_rightImage first.
     */
    private PopupWindow popupWindow;

    /**
     * Paired by index with args: four guide images, each with its own caption.
     */
    private int[]res={R.drawable.oa1,R.drawable.oa2,R.drawable.oa3,R.drawable.oa4};
    String[] args={"1、每个人都能随手发起流程 ！","2、还可以拍照做附件、通知多人传阅！","3、自定义流程什么都能办","4、每天推送每件事都不落下"};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.USERNAME ==null){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters, because initData and initAction use the views that initView looks up.
        initView(inflater);
        initData(inflater);
        initAction();


        return view;
    }

    private void initAction() {
        // Only tp_rightImage is used in the title bar, so the second right button is hidden.
        tp_rightImage_1.setVisibility(View.INVISIBLE);
        tp_rb_left.setText("申请");
        tp_rb_right.setText("审批");
        tp_leftImage.setOnClickListener(this);
        tp_rg.setOnCheckedChangeListener(this);
        tp_rightImage.setOnClickListener(this);
    }

    private void initData(LayoutInflater inflater) {
        lists = new ArrayList<Fragment>();
        oaApplyPager = new OAApplyPager(inflater.getContext(), getActivity(), ress);
        oaApprovalPager = new OAApprovalPager(inflater.getContext(), getActivity(), "hahha");


        lists.add(oaApplyPager);
        lists.add(oaApprovalPager);


        myPagerAdapter = new CommPagerAdapter(lists);
        vp_display.setAdapter(myPagerAdapter);
        // Keeps the radio buttons in step when the user swipes between pages.
        vp_display.setOnPageChangeListener(new MyOnPageChangeListener());
        vp_display.setCurrentItem(0);
    }

    private void initView(LayoutInflater inflater) {
        // Inflated with no parent, and the result is returned as the fragment's view.
        view = View.inflate(inflater.getContext(), R.layout.goodslistfragment2, null);
        // The preference file is private. "isshow" defaults to true, so the guide appears on
        // first creation only. commit() writes the false flag at once.
        SharedPreferences sp=inflater.getContext().getSharedPreferences("OAFragment",Context.MODE_PRIVATE);
        boolean showGuide=sp.getBoolean("isshow", true);
        if (showGuide){
            GeneralTipsView gpv=new GeneralTipsView(res,args);
            // Shown through the host activity's framework fragment manager under the tag "gpv".
            gpv.show(getActivity().getFragmentManager(), "gpv");//显示新手导入
            sp.edit().putBoolean("isshow",false).commit();
        }
        tp_leftImage = (ImageButton) view.findViewById(R.id.tp_leftImage);
        tp_rightImage= (ImageButton) view.findViewById(R.id.tp_rightImage);
        tp_rightImage.setBackgroundResource(R.xml.search_selector);


        tp_rightImage_1 = (ImageButton) view.findViewById(R.id.tp_rightImage_1);
        vp_display = (ViewPager) view.findViewById(R.id.vp_display);
        tp_rb_left = (RadioButton) view.findViewById(R.id.tp_rb_left);
        tp_rb_right = (RadioButton) view.findViewById(R.id.tp_rb_right);
        tp_rg = (RadioGroup) view.findViewById(R.id.tp_rg);


    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tp_leftImage:
                // Only an IBUMainActivity host has toggle; with any other host the tap does
                // nothing.
                if (getActivity() instanceof IBUMainActivity) {
                    IBUMainActivity fca = (IBUMainActivity) getActivity();
                    fca.toggle();
                }
                break;
            case R.id.tp_rightImage:
                // A new popup is built on every tap.
                initpopw();
                break;
            case R.id.btn_1:
                intent=new Intent(getActivity(),AddApplyActivity.class);
                // Started on the host activity with request code 10080, which onActivityResult
                // handles when the result reaches this fragment.
                getActivity().startActivityForResult(intent, 10080);

                popupWindow.dismiss();
                break;
            case R.id.btn_2:
                // Help shows the guide again whatever the stored isshow flag says.
                GeneralTipsView gpv=new GeneralTipsView(res,args);
                gpv.show(getActivity().getFragmentManager(), "gpv");//显示新手导入
                popupWindow.dismiss();
                break;
            case R.id.btnCancel:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void initpopw() {
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.ibucardpopw, null);
        Button btn_1 = (Button) view1.findViewById(R.id.btn_1);
        Button btn_2 = (Button) view1.findViewById(R.id.btn_2);
        Button btn_3 = (Button) view1.findViewById(R.id.btn_3);
        Button btn_4= (Button) view1.findViewById(R.id.btnCancel);
        btn_1.setText("新增流程");
        btn_2.setText("帮助");
        // The popup offers only two actions plus cancel, so btn_3 is hidden and has no listener.
        btn_3.setVisibility(View.GONE);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        // The returned window is stored so the button handlers can dismiss it.
        popupWindow = PopUtils.getInstance(view1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The left button selects page 0 and shows the right title button; the right button
        // selects page 1 and hides it.
        switch (checkedId) {
            case R.id.tp_rb_left:
                vp_display.setCurrentItem(0);
                tp_rightImage.setVisibility(View.VISIBLE);
                break;
            case R.id.tp_rb_right:
                vp_display.setCurrentItem(1);
                tp_rightImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        public void onPageScrolled(int position, float percent, int offset) {

        }


        public void onPageSelected(int p) {

            // Any page other than 0 counts as the approval page. If the button was not already
            // checked, checking it fires onCheckedChanged, which also updates the visibility of
            // the right title button.
            if (p == 0) {
                vp_display.setCurrentItem(0);
                tp_rb_left.setChecked(true);
            } else {
                vp_display.setCurrentItem(1);
                tp_rb_right.setChecked(true);
            }
        }

        public void onPageScrollStateChanged(int position) {

        }
    }


    /**
     * Receives a single result string through setResults.
     */
    public interface SetResultListener {//申请的监听
        void setResults(String result);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            final String searchresult;
            switch (requestCode) {
                // Codes 10085 and 10086 both carry a searchContent extra, which goes to the apply
                // and approval pager respectively.
                case 10085:
                    searchresult = bundle.getString("searchContent");
                    oaApplyPager.again(searchresult);

                    break;
                case 10086:
                    final String searchresult10086 = bundle.getString("searchContent");
                   oaApprovalPager.again(searchresult10086);

                    break;
                // The list is cleared and refilled with new pagers, and the same adapter is set
                // again so the pager rebuilds its pages from the refilled list. The current page
                // is left as the pager sets it.
                case 10080://申请界面
                    String resu=data.getStringExtra("result");
                    lists.clear();
                    ress="sssssssssssssssssssssssss";
                    oaApplyPager = new OAApplyPager(getActivity(), getActivity(), ress);
                    oaApprovalPager= new OAApprovalPager(getActivity(), getActivity(), "hahha");


                    lists.add(oaApplyPager);
                    lists.add(oaApprovalPager);


                    vp_display.setAdapter(myPagerAdapter);


                    break;
                // Rebuilds the pages the same way as case 10080, then moves to the approval page.
                case 9999://切换 完成界面的时候

                    Log.i("GGGG","9999");

                    lists.clear();

                    ress="sssssssssssssssssssssssss";
                    oaApplyPager = new OAApplyPager(getActivity(), getActivity(), ress);
                    oaApprovalPager= new OAApprovalPager(getActivity(), getActivity(), "hahha");


                    lists.add(oaApplyPager);
                    lists.add(oaApprovalPager);


                    vp_display.setAdapter(myPagerAdapter);

                    vp_display.setCurrentItem(1);



                    break;
            }
        }

    }

}
