/*
 * Shows a workbench screen whose entries each open another activity, and loads a set of menu names
 * from stored preferences. onCreate builds the screen only when Config.USERNAME is set. initView
 * then looks up the views, and initData makes this activity their click listener before calling
 * getMenu. getMenu parses the JSON stored under the "menu" key of the "ibu_shared" preferences
 * into menuMap. onClick routes each tap by view id to the matching activity.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkbench extends BaseActivity implements View.OnClickListener {
    private ImageView goBack;
    private TextView textView;
    /** 我的客户 */
    private RelativeLayout myCustomers = null;
    /** 客户联系人 */
    private RelativeLayout clienteleContact = null;
    /** 客户关怀短信 */
    private RelativeLayout shortMessage = null;
    /** 工作报告 */
    private RelativeLayout workReport = null;
    /** 工作报告(周) */
    private RelativeLayout weekwork = null;
    /** 工作报告(月) */
    private RelativeLayout monthwork = null;
    /** 团队管理 */
    private RelativeLayout teamManager = null;
    private RelativeLayout attendancemanager = null;
    /**
     * Menu names found in the stored menu JSON, each mapped to true; a name listed twice keeps a
     * single true entry, and names absent from the JSON have no key at all.
     */
    private HashMap<String,Boolean> menuMap = new HashMap<String,Boolean>();
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user name, no layout is inflated and initView and initData are skipped, so none
        // of the view fields are assigned.
        if (Config.USERNAME != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.myworkbench);
            initView();
            initData();
        }
    }
    /**
     * Must run after setContentView, since every lookup searches the inflated myworkbench layout;
     * an id missing from that layout leaves its field null.
     */
    public void initView() {
        goBack = (ImageView) findViewById(R.id.leftImage);
        textView = (TextView) findViewById(R.id.toptext);
        myCustomers = (RelativeLayout) findViewById(R.id.myworkbench_kehu);
        clienteleContact = (RelativeLayout) findViewById(R.id.myworkbench_lianxiren);
        shortMessage = (RelativeLayout) findViewById(R.id.myworkbench_kehuguanhuai);
        workReport = (RelativeLayout) findViewById(R.id.myworkbench_gongzuobaogao);
        weekwork = (RelativeLayout) findViewById(R.id.myweekwork_gongzuobaogao);
        monthwork = (RelativeLayout) findViewById(R.id.mymonthwork_gongzuobaogao);
        teamManager = (RelativeLayout) findViewById(R.id.teammanager);
        attendancemanager = (RelativeLayout) findViewById( R.id.attendancemanager );
    }
    /**
     * Depends on initView having filled every field, because any field left null throws at its
     * setOnClickListener call.
     */
    public void initData() {
        textView.setText(R.string.myworkbench);
        goBack.setOnClickListener(this);
        myCustomers.setOnClickListener(this);
        clienteleContact.setOnClickListener(this);
        shortMessage.setOnClickListener(this);
        workReport.setOnClickListener(this);
        weekwork.setOnClickListener(this);
        monthwork.setOnClickListener(this);
        teamManager.setOnClickListener(this);
        attendancemanager.setOnClickListener( this );
        getMenu();
    }

    @Override
    public void onClick(View v) {
        // The three report entries finish this screen after starting their activity, so going back
        // from them does not return here; the other entries keep this screen on the back stack.
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
            // 我的客户
            case R.id.myworkbench_kehu:
                Intent myCustomerIntent = new Intent(this,
                        PersonClienteleListActivity.class);
                startActivity(myCustomerIntent);
                break;
            // 客户联系人
            case R.id.myworkbench_lianxiren:
                Intent contactIntent = new Intent(this,
                        ClienteleContactListActivity.class);
                startActivity(contactIntent);
                break;
            // 客户关怀短信
            case R.id.myworkbench_kehuguanhuai:
                Intent shortMessageIntent = new Intent(this,
                        CustomerCareHistoryListActivity.class);
                startActivity(shortMessageIntent);
                break;
            // 工作计划
            case R.id.myworkbench_gongzuobaogao:
                Intent workPlanIntent = new Intent(this, DaysheetActivity.class);
                startActivity(workPlanIntent);
                finish();
                break;
            //工作报告(周)
            case R.id.myweekwork_gongzuobaogao:
                Intent weekworkIntenet = new Intent(this,WeeksheetActivity.class);
                startActivity(weekworkIntenet);
                finish();
                break;
            //工作报告(月)
            case R.id.mymonthwork_gongzuobaogao:
                Intent monthworkIntent = new Intent(this,MonthsheetActivity.class);
                startActivity(monthworkIntent);
                finish();
                break;
            case R.id.teammanager:
                Intent teammanager = new Intent(this,
                        TeamManagerActivity.class);
                startActivity(teammanager);
                break;
            case R.id.attendancemanager:
                startActivity(new Intent(this, AttendanceManagerActivity.class));
                break;
        }
    }
    /**
     * Records each menu name in menuMap. Example:
     * {"parentmenuList":[{"menuname":"A","isList":"1","childmenuname":[{"menuname":"B"}]}]} maps A
     * and B to true, while an isList value other than "0" or "1" adds nothing.
     */
    public void getMenu(){
        SharedPreferences pre =this.getSharedPreferences("ibu_shared", MODE_PRIVATE);
        String sysflag = pre.getString("menu", "");
        if(sysflag!=null){
            // An absent key reads back as the default empty string, which skips parsing entirely.
            if(!("").equals(sysflag)){
                JSONObject jo = JsonUtils.getObject(sysflag);
                try {
                    JSONArray ja= jo.getJSONArray("parentmenuList");
                    for(int i=0;i<ja.length();i++){
                        JSONObject joo = ja.getJSONObject(i);
                        if("0".equals(joo.getString("isList"))){
                            //有该菜单就放在菜单表中。
                            menuMap.put(joo.getString("menuname"), true);
                        }else if("1".equals(joo.getString("isList"))){
                            //是列表
                            menuMap.put(joo.getString("menuname"), true);
                            // A failure while reading one list's children is caught here, so later
                            // parent entries are still processed; children read before the failure
                            // stay in the map.
                            try {
                                JSONArray jaa = joo.getJSONArray("childmenuname");
                                for(int j=0;j<jaa.length();j++){
                                    JSONObject jao = jaa.getJSONObject(j);
                                    menuMap.put(jao.getString("menuname"), true);
                                }
                            } catch (Exception e) {
                                Log.d("debug-->", "三级菜单解析失败");
                            }
                        }
                    }
                }  catch (JSONException e) {
                    // A JSONException at parent level lands here: the loop ends, and names already
                    // put into menuMap are kept.
                    Log.d("debug-->", "二级菜单解析失败");
                }

            }
        }
    }
    /**
     * Back finishes the activity, and the key event still goes to the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
