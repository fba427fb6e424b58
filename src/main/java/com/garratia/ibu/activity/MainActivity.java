/*
 * Home screen activity that shows a grid of eight function buttons, a four-tab footer, the user's
 * round avatar and a badge with the total of pending approvals. On creation it reads the stored
 * menu JSON into menuMap, which onClick later checks to decide whether a button opens its screen
 * or shows a no-access toast. A MainService built with mHandler does the background work: onResume
 * asks it for approval counts and initData asks it to download the avatar. Messages posted to
 * mHandler are routed to reflushUI, to a fresh count request or to an avatar reload. The back key
 * raises an exit confirmation instead of leaving this screen directly.
 */
package com.garratia.ibu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.MyGridViewAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.service.MainService;
import com.garratia.ibu.view.CountTipView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView personinfo;
    private ImageView imgHead;
    private ImageView imagehead = null;
    private RelativeLayout mainlayout = null;

    private LinearLayout main_footbar_lay1, main_footbar_lay2, main_footbar_lay3, main_footbar_lay4;
    private ImageButton button1, button2, button3, button4;

    private ImageButton imgOne;
    private ImageButton imgTwo;
    private ImageButton imgThree;
    private ImageButton imgFour;
    private ImageButton imgFive;
    private ImageButton imgSix;
    private ImageButton imgSeven;
    private ImageButton imgEight;

    private TextView txtOne;
    private TextView txtTwo;
    private TextView txtThree;
    private TextView txtFour;
    private TextView txtFive;
    private TextView txtSix;
    private TextView txtSeven;
    private TextView txtEight;
    private GridView gridview;

    public static MyGridViewAdapter gridviewAdapter;

    private static int[] images = {R.drawable.project_record, R.drawable.project_report,
            R.drawable.sales_opportunities, R.drawable.market_approval, R.drawable.sales_data,
            R.drawable.product_information, R.drawable.my_workbench,
            R.drawable.micro_conference};
    private static int[] images2 = {R.drawable.project_record,
            R.drawable.sales_opportunities, R.drawable.market_approval, R.drawable.sales_data,
            R.drawable.product_information, R.drawable.my_workbench,
            R.drawable.micro_conference};
    private static int[] itemNames = {R.string.projectrecord, R.string.projectapproval, R.string.saleschance,
            R.string.salesapprove, R.string.sale_data1, R.string.goodsinfo, R.string.myworkbench,
            R.string.micromeeting};
    private static int[] itemNames2 = {R.string.projectrecord, R.string.saleschance,
            R.string.salesapprove, R.string.sale_data1, R.string.goodsinfo, R.string.myworkbench,
            R.string.micromeeting};
    /**
     * Backgrounds chosen by the index getBackground returns; the stored index must lie in 0 to 3,
     * since any other value makes the lookup in onResume throw ArrayIndexOutOfBoundsException.
     */
    private int[] resources = {R.drawable.background, R.drawable.background1, R.drawable.background2, R.drawable.background3};
    private Intent intent = null;
    /**
     * Menu names the user may open, filled only by getMenu; every stored value is true, so a name
     * is denied exactly when its lookup returns null.
     */
    private HashMap<String, Boolean> menuMap = new HashMap<String, Boolean>();
    /**
     * Badge showing the summed approval count; it is hidden while the total is 0.
     */
    public CountTipView countTipView;
    private MainService mainService = null;

    @SuppressWarnings("static-access")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the username check so that onResume, which runs even when no layout was
        // set, always has a service to call.
        mainService = new MainService(this, mHandler);

        // Without a username no layout is inflated and no views are looked up, so the view fields
        // stay null; onResume guards only mainlayout for this case.
        if (Config.USERNAME != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
            setContentView(R.layout.main_new);

            // Permissions are loaded before the views are wired, so menuMap is ready by the time a
            // button can be tapped.
            getMenu();

            initView();
            initData();

        }

    }

    /**
     * Looks up the views and wires the clicks: the footer items go to the four tab listeners and
     * the grid buttons to this activity's onClick. findViewById results are used without null
     * checks, so each id must exist in main_new.
     */
    public void initView() {
        mainlayout = (RelativeLayout) findViewById(R.id.mainLayout);

        main_footbar_lay1 = (LinearLayout) findViewById(R.id.bottom_home_layout_ly);
        main_footbar_lay1.setSelected(true);

        button1 = (ImageButton) findViewById(R.id.home_bottom_home_bn_2);
        imagehead = (ImageView) findViewById(R.id.imghead);
        imagehead.setOnClickListener(clickListener_ibu);
        main_footbar_lay1.setOnClickListener(clickListener_ibu);
        button1.setOnClickListener(clickListener_ibu);

        main_footbar_lay2 = (LinearLayout) findViewById(R.id.bottom_home_layout_ly2);
        main_footbar_lay2.setSelected(false);

        button2 = (ImageButton) findViewById(R.id.home_bottom_home_bn_2);

        main_footbar_lay2.setOnClickListener(clickListener_alliance);
        button2.setOnClickListener(clickListener_alliance);

        main_footbar_lay3 = (LinearLayout) findViewById(R.id.bottom_home_layout_ly3);
        main_footbar_lay3.setSelected(false);

        button3 = (ImageButton) findViewById(R.id.home_bottom_home_bn_3);

        main_footbar_lay3.setOnClickListener(clickListener_navigation);
        button3.setOnClickListener(clickListener_navigation);

        main_footbar_lay4 = (LinearLayout) findViewById(R.id.bottom_home_layout_ly4);
        main_footbar_lay4.setSelected(false);
        button4 = (ImageButton) findViewById(R.id.home_bottom_home_bn_4);

        main_footbar_lay4.setOnClickListener(clickListener_systemsetting);
        button4.setOnClickListener(clickListener_systemsetting);

        personinfo = (ImageView) findViewById(R.id.imghead);
        imgOne = (ImageButton) findViewById(R.id.one);
        imgOne.setOnClickListener(this);
        imgTwo = (ImageButton) findViewById(R.id.two);
        imgTwo.setOnClickListener(this);
        imgThree = (ImageButton) findViewById(R.id.three);
        imgThree.setOnClickListener(this);
        imgFour = (ImageButton) findViewById(R.id.four);
        imgFour.setOnClickListener(this);
        imgFive = (ImageButton) findViewById(R.id.five);
        imgFive.setOnClickListener(this);
        imgSix = (ImageButton) findViewById(R.id.six);
        imgSix.setOnClickListener(this);
        imgSeven = (ImageButton) findViewById(R.id.seven);
        imgSeven.setOnClickListener(this);
        imgEight = (ImageButton) findViewById(R.id.eight);
        imgEight.setOnClickListener(this);

        txtOne = (TextView) findViewById(R.id.txt_one);
        txtTwo = (TextView) findViewById(R.id.txt_two);
        txtThree = (TextView) findViewById(R.id.txt_three);
        txtFour = (TextView) findViewById(R.id.txt_four);
        txtFive = (TextView) findViewById(R.id.txt_five);
        txtSix = (TextView) findViewById(R.id.txt_six);
        txtSeven = (TextView) findViewById(R.id.txt_seven);
        txtEight = (TextView) findViewById(R.id.txt_eight);
        countTipView = (CountTipView) findViewById(R.id.countTipView);

        // count is still its initial 0 on first creation, so the badge starts hidden until a count
        // message reaches reflushUI.
        if (count == 0)
            countTipView.setVisibility(View.INVISIBLE);
        else
            countTipView.setVisibility(View.VISIBLE);

        countTipView.setDrawText(count + "");
    }

    /**
     * Total of the eight approval counters, rewritten by reflushUI and read by initView.
     */
    int count = 0;

    @Override
    protected void onResume() {
        super.onResume();

        // Counts are requested again each time the screen returns to the front, so approvals
        // handled on other screens can show up in the badge.
        mainService.getApprovalCount();

        // mainlayout is null when onCreate skipped the layout for a missing username.
        if (mainlayout != null) {
            mainlayout.setBackgroundResource(resources[getBackground()]);
        }

    }

    /**
     * Reads the background index saved under "BACKGROUND" in the "ibu_shared" preferences,
     * defaulting to 0; for example a stored 2 selects background2 from resources.
     */
    public int getBackground() {
        int BACKGROUND = 0;
        SharedPreferences sp = getSharedPreferences("ibu_shared", Context.MODE_PRIVATE);
        // The value is read twice, but either way the result equals the stored int, or 0 when
        // nothing is saved.
        if (sp.getInt("BACKGROUND", 0) != 0) {
            BACKGROUND = sp.getInt("BACKGROUND", 0);
        }
        return BACKGROUND;
    }


    /**
     * 加载头像
     */
    public void initData() {
        // Shows the cached avatar file named after the user, with the contact drawable passed as
        // the default, before the download starts.
        Bitmap bmpTemp = FileUtil.getIconBitmapFormSDCard(this, Config.HEAD_ICON_DOWNLOADPATH, Config.USERNAME + ".jpg", R.drawable.contact);
        personinfo.setImageBitmap(MyTools.GetRoundedCornerBitmap(
                bmpTemp));
        // Tapping the avatar opens PersonInfoActivity.
        personinfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PersonInfoActivity.class);
                startActivity(intent);

            }
        });

        // A code-1000 message on mHandler, the handler this service holds, reloads the avatar from
        // the download path.
        mainService.downLoadIcon();
    }

    /**
     * 获取用户权限列表
     */
    public void getMenu() {
        // Expects the JSON object stored under "menu", whose "parentmenuList" array holds entries
        // with "menuname", "isList" and, for lists, a "childmenuname" array of objects with their
        // own "menuname".
        SharedPreferences right = getSharedPreferences("ibu_shared", Context.MODE_PRIVATE);
        String menu = right.getString("menu", "");
        // An absent or empty menu string leaves menuMap empty, so every button that checks a
        // permission shows the no-access toast.
        if (menu == null || "".equals(menu)) {
        } else {
            JSONObject jo = JsonUtils.getObject(menu);

            try {
                JSONArray ja = jo.getJSONArray("parentmenuList");

                for (int i = 0; i < ja.length(); i++) {
                    JSONObject joo = ja.getJSONObject(i);
                    // isList "0" grants only the parent name; "1" grants the parent and each child
                    // name; any other value grants nothing for that entry.
                    if ("0".equals(joo.getString("isList"))) {
                        menuMap.put(joo.getString("menuname"), true);
                    } else if ("1".equals(joo.getString("isList"))) {
                        menuMap.put(joo.getString("menuname"), true);
                        // Child errors are caught here, so a malformed child list only stops
                        // adding that parent's remaining children and the loop goes on with the
                        // next parent.
                        try {
                            JSONArray jaa = joo.getJSONArray("childmenuname");
                            for (int j = 0; j < jaa.length(); j++) {
                                JSONObject jao = jaa.getJSONObject(j);
                                menuMap.put(jao.getString("menuname"), true);
                            }
                        } catch (Exception e) {
                            Log.d("debug-->", "??????????????");
                        }
                    }
                }

            } catch (JSONException e) {
                // A JSONException at this level ends parsing, but names added before it stay in
                // menuMap.
                Log.d("debug-->", "??????????????");
            }
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true, so the default back handling, which would finish the activity, is
        // skipped and only the dialog appears.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dialogShow(this);
                // The login flag is cleared at the key press itself, before and regardless of the
                // answer given in the dialog.
                BaseApplication.setIslogin("");
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    public void dialogShow(Context context) {
        // Confirming hands the exit to ExitApplication's shared instance; cancelling only
        // dismisses the dialog and keeps this screen.
        new AlertDialog.Builder(context).setTitle(R.string.exit).setMessage(R.string.confirm_exit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ExitApplication.getInstance().exit();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Created on the main thread with the activity, so messages from MainService are handled
     * there; codes not listed are ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // The worker thread only posts to reflushHeadImageHandler, so the avatar
                    // itself is reloaded back on the main thread.
                    new Thread(new ReflushHeadImageRunnable()).start();
                    break;
                // msg.obj must be the string-to-integer counts map that reflushUI casts it to.
                case 100101:
                    reflushUI(msg.obj);
                    break;
                // Codes 100102, 100103 and 100104 each lead to a fresh count request, which
                // refreshes the badge.
                case 100102:
                    mainService.getApprovalCount();
                    break;
                case 100103:
                    mainService.getApprovalCount();
                    break;
                case 100104:
                    mainService.getApprovalCount();
                    break;
                // 505 only shows the login-limitation toast.
                case 505:
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.login_limitation), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Runs on its own thread and does nothing but send an empty message, handing the reload back
     * to reflushHeadImageHandler.
     */
    private class ReflushHeadImageRunnable implements Runnable{

        @Override
        public void run() {
            Log.i("ReflushHeadImageRunnable","-----------ReflushHeadImageRunnable---------");
            reflushHeadImageHandler.sendMessage(Message.obtain());
        }

    }
    /**
     * Bound to the main thread when the activity is constructed, so the view update in
     * reflushHeadImage runs there.
     */
    private Handler reflushHeadImageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            reflushHeadImage();
        }
    };

    /**
     * Reads the downloaded avatar from the download path joined with the username and ".jpg"; any
     * exception is printed and the previous image stays.
     */
    private synchronized void reflushHeadImage() {
        try {
            Log.e("reflushContentList", "reflushContentList");
            Bitmap bmpTemp = FileUtil.getBitmapForPath(this, Config.HEAD_ICON_DOWNLOADPATH + Config.USERNAME + ".jpg");

            personinfo.setImageBitmap(MyTools.
                    GetRoundedCornerBitmap(bmpTemp));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sums the counters under the string keys "1" through "8" and shows the total on the badge;
     * for example counts 2, 0, 3 and five zeros give 5 and a visible badge, while all zeros hide
     * it.
     */
    public void reflushUI(Object obj) {
        HashMap<String, Integer> countMap = new HashMap<String, Integer>();
        countMap = (HashMap<String, Integer>) obj;

        System.out.println("ccccccccccccc==:" + obj.toString());

        // Reset first so the new total replaces the previous one instead of adding to it.
        count = 0;
        for (int i = 1; i <= 8; i++) {
            // Each key "1" to "8" must be present, since a missing one yields null and intValue
            // then throws NullPointerException.
            count += countMap.get(i + "").intValue();
        }
        System.out.println("count==" + count);

        if (count == 0)
            countTipView.setVisibility(View.INVISIBLE);
        else
            countTipView.setVisibility(View.VISIBLE);

        countTipView.setDrawText(count + "");
    }

    private void setImgText(int[] image, int[] text) {
        for (int i = 0; i < image.length; i++) {
            if (image.length > 7) {
                imgOne.setImageResource(image[i]);
                imgTwo.setImageResource(image[i]);
            }
        }
    }

    /**
     * Routes the eight grid buttons. The outer test on the project-approval permission only
     * changes button four: with it, four opens ProjectCheckListActivity; without it, four always
     * shows the no-access toast. Buttons one and two check their own permission in both branches,
     * and three and five to eight open their screens unchecked.
     */
    @SuppressWarnings("static-access")
    @Override
    public void onClick(View v) {

        // Permission names are looked up by the text of string resources, so the menu names stored
        // by getMenu must match that text in the current locale.
        if (menuMap.get(getResources().getString(R.string.projectapproval)) != null && menuMap.get(getResources().getString(R.string.projectapproval)).booleanValue()) {
            switch (v.getId()) {
                case R.id.one:
                    if (menuMap.get(getResources().getString(R.string.projectrecord)) != null && menuMap.get(getResources().getString(R.string.projectrecord)).booleanValue()) {
                        intent = new Intent(this, ProjectRecordMainActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.two:
                    if (menuMap.get(getResources().getString(R.string.saleschance)) != null && menuMap.get(getResources().getString(R.string.saleschance)).booleanValue()) {
                        intent = new Intent(this, SaleChanceMainActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.three:
                    intent = new Intent(this, MyWorkbench.class);
                    startActivity(intent);
                    break;
                case R.id.four:
                    if (menuMap.get(getResources().getString(R.string.projectapproval)) != null && menuMap.get(getResources().getString(R.string.projectapproval)).booleanValue()) {
                        intent = new Intent(this, ProjectCheckListActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.five:
                    intent = new Intent(this, SaleDataActivity.class);
                    startActivity(intent);
                    break;
                case R.id.six:
                    intent = new Intent(this, SalesApprovalActivity.class);
                    startActivity(intent);
                    break;
                case R.id.seven:
                    intent = new Intent(this, GoodsListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.eight:
                    intent = new Intent(this, SmallMeetingListActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.one:
                    if (menuMap.get(getResources().getString(R.string.projectrecord)) != null && menuMap.get(getResources().getString(R.string.projectrecord)).booleanValue()) {
                        intent = new Intent(this, ProjectRecordMainActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.two:
                    if (menuMap.get(getResources().getString(R.string.saleschance)) != null && menuMap.get(getResources().getString(R.string.saleschance)).booleanValue()) {
                        intent = new Intent(this, SaleChanceMainActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.three:
                    intent = new Intent(this, MyWorkbench.class);
                    startActivity(intent);
                    break;
                case R.id.four: {
                    Toast.makeText(MainActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
                }
                break;
                case R.id.five: {
                    Intent intent = new Intent(MainActivity.this, SaleDataActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.six: {
                    Intent intent = new Intent(MainActivity.this, SalesApprovalActivity.class);
                    startActivity(intent);
                }

                break;
                case R.id.seven: {
                    Intent intent = new Intent(this, GoodsListActivity.class);
                    startActivity(intent);
                }

                break;
                case R.id.eight: {
                    Intent intent = new Intent(this, SmallMeetingListActivity.class);
                    startActivity(intent);
                }

                break;

                default:
                    break;
            }
        }

    }


    /**
     * Home tab: marks the first footer item selected and clears the other three.
     */
    private View.OnClickListener clickListener_ibu = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            main_footbar_lay1.setSelected(true);
            main_footbar_lay2.setSelected(false);
            main_footbar_lay3.setSelected(false);
            main_footbar_lay4.setSelected(false);
        }

    };

    /**
     * Alliance tab only shows a toast and clears the selection on tabs two and three; no screen
     * opens.
     */
    private View.OnClickListener clickListener_alliance = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Toast.makeText(MainActivity.this, R.string.business_alliance, Toast.LENGTH_SHORT).show();
            main_footbar_lay2.setSelected(false);
            main_footbar_lay3.setSelected(false);

        }

    };
    /**
     * Navigation tab works the same way with its own toast.
     */
    private View.OnClickListener clickListener_navigation = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Toast.makeText(MainActivity.this, R.string.business_navigation, Toast.LENGTH_SHORT).show();
            main_footbar_lay2.setSelected(false);
            main_footbar_lay3.setSelected(false);

        }

    };

    /**
     * Settings tab resets the footer so the home item is selected before opening
     * SystemSettingActivity, so home is highlighted on return.
     */
    private View.OnClickListener clickListener_systemsetting = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            main_footbar_lay1.setSelected(true);
            main_footbar_lay2.setSelected(false);
            main_footbar_lay3.setSelected(false);
            main_footbar_lay4.setSelected(false);
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, SystemSettingActivity.class);
            startActivity(intent);
        }

    };

}
