/*
 * Shows a WebView chart that compares a department's actual and planned contract amounts month by
 * month, for search criteria taken from the launching intent or from the search screen.
 * getDeptFactAndPlanAmounts posts the criteria on a background thread, parses the reply into a
 * FactAndPlanAmount and hands a Message to myHandler on the main thread. On success, reflushUI
 * runs initChart to turn the result into the data and labels strings, then reloads the bundled
 * HTML page, which can read them through getData and getLabels. Server result codes and network
 * errors become message.what values, and each branch of the handler closes the progress dialog
 * held in pbDialog.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ChartDataUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.BaseItem;
import com.garratia.ibu.model.ChartData;
import com.garratia.ibu.model.FactAndPlanAmount;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptFactAndPlanAmountComparisonActivity extends BaseActivity {

    /**
     * Request code for the search screen; onActivityResult acts only on results that come back
     * with this code.
     */
    public static final int REQUESTCODE = 100;
    public static final int GET_KNOWLEDGE_LIST = 1001;
    /**
     * message.what values set by the worker thread; the handler also switches on the raw values
     * -1, -2, -3 and 505 for other server codes.
     */
    public static final int GET_KNOWLEDGE_SUCCESS = 100101;
    public static final int GET_KNOWLEDGE_FAILED = 100102;
    public static final int NETWORK_CONNECTION_FAILS = 100103;
    public static final int HTTP_TIMEOUT = 100104;

    private ImageView goBack;
    private ImageView chooseDepts = null;
    private TextView topTextView = null;
    private WebView web = null;
    private RelativeLayout weblayout = null;

    private WebSettings webSettings;
    /**
     * Current search criteria: sent URL-encoded as the data parameter and passed to the search
     * screen as the "searchresult" extra.
     */
    private String searchresult = "";
    /**
     * Form body rebuilt on each query and read by the worker thread.
     */
    private String request = "";
    /**
     * Replaced on the main thread with each successful result; initChart reads it.
     */
    private FactAndPlanAmount factAndPlanAmounts = new FactAndPlanAmount();
    /**
     * Cleared and refilled on every initChart call, so it never holds more than the two current
     * series.
     */
    private List<ChartData> charts = new ArrayList<ChartData>();

    /**
     * initChart uses only the first two entries: index 0 for actual amounts, index 1 for planned.
     */
    String[] colors = { "#3883bd", "#3F5C71", "#a6bfd2", "#4572a7", "#80699b",
            "#4b7bb5", "#4673a9", "#406b9d", "#39608e", "#32557d" };

    /**
     * Chart strings built by initChart; both stay empty until the first successful query.
     */
    private String data = "";
    private String labels = "";

    @JavascriptInterface
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are set up only when a username is set; otherwise the activity has no content view
        // and the view fields stay null.
        if (Config.USERNAME != null) {
            // Must run before setContentView, because Android rejects window features requested
            // after the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.webview);
            // initView must come first, since initData uses the views it looks up.
            initView();
            initData();
        }
    }

    private void initView() {
        goBack = (ImageView) findViewById(R.id.leftImage);
        chooseDepts = (ImageView) findViewById(R.id.rightImage);
        topTextView = (TextView) findViewById(R.id.toptext);

        weblayout = (RelativeLayout) findViewById(R.id.weblayout);
        web = (WebView) findViewById(R.id.web);
        web.setBackgroundColor(0); // 设置webView背景透明
        webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true); // 设置是否显示放大缩小控制
        // Exposes the @JavascriptInterface methods of this activity to page script under this
        // name.
        web.addJavascriptInterface(this, "DeptFactAndPlanAmountComparisonActivity");
        // The first load happens before any data arrives, so the page then gets empty strings from
        // getData and getLabels.
        web.loadUrl("file:///android_asset/DeptFactAndPlanAmountComparison.html");
    }

    private void initData() {
        topTextView.setText("部门计划达成情况");
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same navigation as the back key in onKeyDown: open the statistics screen and
                // finish this one.
                Intent intent = new Intent();
                // 跳转到数据统计界面
                intent.setClass(getApplicationContext(), DataStatisticsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        chooseDepts.setBackgroundResource(R.xml.select);
        chooseDepts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeptFactAndPlanAmountComparisonActivity.this,
                        DeptFactAndPlanAmountComparisonSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("searchresult", searchresult);
                bundle.putInt("interface", 2);
                intent.putExtras(bundle);
                // The chosen criteria return through onActivityResult with REQUESTCODE and start a
                // new query.
                startActivityForResult(intent, REQUESTCODE);
            }
        });
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            searchresult = "";
            searchresult = bundle.getString("searchresult");
            // A query runs only for non-empty criteria; otherwise the page stays as first loaded.
            if (searchresult.length() > 0) {
                getDeptFactAndPlanAmounts(searchresult);
            }
        }
    }

    /** 根据条件，查询部门的实际合同额与计划合同额 */
    public void getDeptFactAndPlanAmounts(String key) {
        // The dialog opens before the thread starts; each handler branch except default closes it.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
                R.string.waiting_tip).toString());
        this.request = "";
        // Example: username "u1" and key "k" give "username=u1&data=" followed by
        // NetUtil.encode("k").
        this.request += "username=" + Config.USERNAME;
        this.request += "&data=" + NetUtil.encode(key);
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = new Message();
                try {
                    String res = NetUtil.HttpPost(Config.GET_DEPTMENT_FACT_PLAN_COMPAR_URL, request, 1001);
                    // An empty reply skips parsing and is reported as GET_KNOWLEDGE_FAILED.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            // If parsing throws, code stays "" and falls through to the final
                            // else, so the result is GET_KNOWLEDGE_FAILED.
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Code "100" is success: both lists are parsed into parallel money and
                        // month arrays sized to their JSON arrays.
                        if ("100".equals(code)) {
                            message.what = GET_KNOWLEDGE_SUCCESS;
                            FactAndPlanAmount result = new FactAndPlanAmount();
                            JSONArray ja = jo.getJSONArray("actualSaleList");
                            BaseItem actualSaleList = new BaseItem();
                            // money[i] and month[i] come from the same element, so the arrays stay
                            // aligned by index.
                            double[] money = new double[ja.length()];
                            String[] month = new String[ja.length()];
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                money[i] = Double.valueOf(joo.getDouble("value"));
                                // Month labels get a "月" suffix; a month value "3" becomes "3月".
                                month[i] = String.valueOf(joo.getString("month")) + "月";
                            }
                            actualSaleList.setMoney(money);
                            actualSaleList.setMonth(month);
                            result.setActualSaleList(actualSaleList);

                            // The plan list is parsed the same way, but only the actual list's
                            // months become chart labels, so the two series line up by index
                            // alone.
                            JSONArray ja1 = jo.getJSONArray("planSaleList");
                            BaseItem planSaleList = new BaseItem();
                            double[] money1 = new double[ja1.length()];
                            String[] month1 = new String[ja1.length()];
                            for (int i = 0; i < ja1.length(); i++) {
                                JSONObject joo1 = (JSONObject) ja1.get(i);
                                money1[i] = Double.valueOf(joo1.getDouble("value"));
                                month1[i] = String.valueOf(joo1.getString("month")) + "月";
                            }
                            planSaleList.setMoney(money1);
                            planSaleList.setMonth(month1);
                            result.setPlanSaleList(planSaleList);
                            message.obj = result;

                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = GET_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = GET_KNOWLEDGE_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_KNOWLEDGE_FAILED;
                }
                // Exactly one message is sent per query, whatever the outcome.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * initChart must run before loadUrl, so the reloaded page reads the new strings through the
     * bridge.
     */
    public void reflushUI() {
        web.setVisibility(View.VISIBLE);
        weblayout.setBackgroundResource(R.drawable.background);
        initChart();
        web.loadUrl("file:///android_asset/DeptFactAndPlanAmountComparison.html");
    }

    /**
     * Builds two series from factAndPlanAmounts, actual first and planned second, and packs them
     * and the month labels into the strings served to the page.
     */
    public void initChart() {
        charts.clear();
        ChartData chart = new ChartData();
        chart.setName("实际合同额");
        chart.setColor(colors[0]);
        chart.setValues(factAndPlanAmounts.getActualSaleList().getMoney());
        charts.add(chart);

        ChartData chart1 = new ChartData();
        chart1.setName("计划合同额");
        chart1.setColor(colors[1]);
        chart1.setValues(factAndPlanAmounts.getPlanSaleList().getMoney());
        charts.add(chart1);

        data = ChartDataUtils.packageDoubleData(charts);
        labels = ChartDataUtils.packageDataLabels(factAndPlanAmounts.getActualSaleList().getMonth());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
            case REQUESTCODE:
                if (bundle != null) {
                    // Same steps as the launch path in initData: store the criteria and query only
                    // when they are non-empty.
                    searchresult = "";
                    searchresult = bundle.getString("searchresult");
                    if (searchresult.length() > 0) {
                        getDeptFactAndPlanAmounts(searchresult);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Called from page script; returns whatever initChart last built, or "" before the first
     * success.
     */
    @JavascriptInterface
    public String getData() {
        Log.i("data-->", this.data);
        return data;
    }

    @JavascriptInterface
    public String getLabels() {
        Log.i("labels-->", labels);
        return labels;
    }

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so the
     * worker's messages run on that thread's looper.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // A general failure hides the WebView and shows the no-data background, the same as
            // server code 106 (-2).
            case GET_KNOWLEDGE_FAILED:
                closeProgressDialog();
                web.setVisibility(View.GONE);
                weblayout.setBackgroundResource(R.drawable.nodata);
                break;
            case GET_KNOWLEDGE_SUCCESS:
                closeProgressDialog();
                // Stored before reflushUI because initChart reads this field.
                factAndPlanAmounts = (FactAndPlanAmount) msg.obj;
                reflushUI();
                break;
            // Server code 202: shows the session tip, then goes to login and finishes.
            case -1:
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(DeptFactAndPlanAmountComparisonActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case -2:
                closeProgressDialog();
                web.setVisibility(View.GONE);
                weblayout.setBackgroundResource(R.drawable.nodata);
                break;
            // Server code 101: goes to login when no username is set, otherwise only shows a
            // parameter-error toast.
            case -3:
                closeProgressDialog();
                if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
                    closeProgressDialog();
                    Intent intent2 = new Intent();
                    intent2.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent2);
                    finish();
                } else {
                    Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case NETWORK_CONNECTION_FAILS:
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                break;
            case HTTP_TIMEOUT:
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                break;
            // Server code 505: shows the login-limitation tip, then goes to login and finishes.
            case 505:
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                Intent intent1 = new Intent();
                intent1.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(intent1);
                finish();
                break;
            default:
                break;
            }
        }
    };

    // 监听安卓系统的back键，点击back时返回数据统计界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and goes to the statistics screen; other keys get
        // default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监听back键
            Intent intent = new Intent();
            // 跳转到数据统计界面
            intent.setClass(getApplicationContext(), DataStatisticsActivity.class);
            startActivity(intent);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    protected void showProgressDialog(String title, String message) {
        // Each call makes a new dialog and overwrites the reference to any earlier one.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        // The dialog can be dismissed with back but not by touching outside it.
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    protected void closeProgressDialog() {
        // Clearing the reference after dismiss makes later calls do nothing, as with the second
        // call in case -3.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * Shared by showProgressDialog and closeProgressDialog; null when no dialog is open.
     */
    private GarratiaProgressDialog pbDialog;

}
