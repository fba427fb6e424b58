/*
 * Shows a sales chart for one product, or for a range of months, inside a WebView. The launching
 * Intent supplies the year, product, month range and a mode flag. A worker thread posts a JSON
 * request and keeps the returned rows whose be_month falls inside startMonth..endMonth. A
 * main-thread Handler then turns the outcome into a toast, a redirect to login, or a chart
 * refresh. On success the rows are serialized into the data and labels strings and an asset HTML
 * page is reloaded; the page reads the series, title and subtitle back through the methods exposed
 * to JavaScript. initView must run before initData, because initData uses the views that initView
 * looks up.
 */
package com.garratia.ibu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.AnalysisSingleData;
import com.garratia.ibu.model.ChartData;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 销售分析-单品
 * @File: AnalysisSingleActivity.java
 * @Package com.garratia.ibu.activity
 */
public class AnalysisSingleActivity extends BaseActivity {

    /**
     * search is made visible and given a click listener in initData; gohome closes the screen.
     */
    private ImageView gohome, search;//search:查询
    private TextView topTextView = null;
    private WebView wv;
    private WebSettings webSettings;
    /**
     * The request parameters all come from Intent extras in initData. startMonth and endMonth are
     * parsed as integers for row filtering and are also concatenated into the subtitle text.
     */
    private String searchYear;
    private String selectProductId;
    private String selectProductName;
    private String startMonth;
    private String endMonth;
    /**
     * Chooses between the monthly endpoint and page (true) and the single-product ones (false).
     */
    private boolean isMonth = false;

    //查询json data数据集合
    private String data = "";
    //查询json label数据集合
    private String labels = "";

    //查询成功
    private static final int LIST_SUCCESS = 1002;
    //查询失败
    private static final int LIST_FAILED = 100202;
    /**
     * Holds the server's "tip" text, which is shown as the toast when the outcome is LIST_FAILED.
     */
    private String resultString;
    private GarratiaProgressDialog pbDialog;
    /**
     * This and NETWORK_CONNECTION_FAILS are message codes sent from the worker threads to
     * mHandler, alongside the server-derived codes -1, -2, -3 and 505.
     */
    private static final int HTTP_TIMEOUT = 100104;
    private static final int NETWORK_CONNECTION_FAILS = 100105;
    /**
     * Cycled by row index with i % 10, so the eleventh row (i = 10) reuses the first colour.
     */
    String[] colors = new String[]{"#3883bd", "#3F5C71", "#a6bfd2", "#4572a7",
            "#80699b", "#4b7bb5", "#4673a9", "#406b9d", "#39608e", "#32557d"};
    private static final int LIST_SUCCESS_MONTH = 1003;

    private List<ChartData> charts = new ArrayList<ChartData>();
    /**
     * Filled by a worker thread inside synchronized blocks, and read on the main thread by the
     * chart builders after the success message arrives. Rows are only ever appended, so running a
     * second request in the same activity would add to the earlier rows.
     */
    private List<AnalysisSingleData> singleDatas = new ArrayList<AnalysisSingleData>();

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set and the request started only when a user name is present. Otherwise
        // the activity stays blank and sends nothing.
        if (Config.USERNAME != null) {
            // 去除title栏
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.analysis_single);

            initView();
            initData();
        }
    }

    /**
     * 初始化控件
     */
    public void initView() {
        gohome = (ImageView) findViewById(R.id.leftImage);
        topTextView = (TextView) findViewById(R.id.toptext);
        search = (ImageView) findViewById(R.id.rightImage1);

        wv = (WebView) findViewById(R.id.web);
        webSettings = wv.getSettings();
        //webview配置
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Exposes this activity's @JavascriptInterface methods to the page's scripts under the
        // global name AnalysisSingleActivity.
        wv.addJavascriptInterface(this, "AnalysisSingleActivity");
        // This first load happens before any data exists, so the bridge getters return empty
        // strings until a request succeeds.
        wv.loadUrl("file:///android_asset/AnalysisSingle.html");
    }

    public void initData() {
        search.setVisibility(View.VISIBLE);
        search.setBackgroundResource(R.xml.select);
        topTextView.setText("单品销售分析");

        //返回首页
        gohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //查询
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button just closes this screen, returning to whatever started it.
                finish();
            }
        });

        //接收图表参数
        Intent intent = getIntent();
        // Missing extras stay null. A null startMonth or endMonth makes Integer.parseInt throw in
        // the worker, and that ends up as LIST_FAILED.
        searchYear = intent.getStringExtra("searchYear");
        selectProductId = intent.getStringExtra("selectProductId");
        startMonth = intent.getStringExtra("startMonth");
        endMonth = intent.getStringExtra("endMonth");
        isMonth = intent.getBooleanExtra("isMonth", false);
        selectProductName = intent.getStringExtra("selectProductName");

        //发送请求
        showProgressDialog(
                getResources().getText(R.string.string_tip).toString(),
                getResources().getText(R.string.waiting_tip).toString());

        // The progress dialog shown just above is closed by every handler case except default.
        if (isMonth) {
            topTextView.setText("月度销售分析");
            getMonthList();
        } else {
            topTextView.setText("单品销售分析");
            getList();
        }
    }

    /**
     * 查询单品销售
     */
    private void getList() {
        // Runs the network call off the main thread. The outcome travels back only as
        // message.what; parsed rows go into the shared singleDatas list.
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                // Obtaining the message from mHandler ties it to that handler, so sendMessage
                // delivers it on the main thread.
                Message message = mHandler.obtainMessage();
                try {
                    String res = NetUtil.NewHttpPost(
                            Config.ANALYSIS_SINGLE, getData(), Config.USERNAME,
                            1001);
                    // An empty response is treated as a failure without any parsing.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        JSONArray ja;
                        // If parsing fails here, code stays "" and the chain below falls through
                        // to LIST_FAILED.
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Maps server codes to handler cases: "100" success, "101" to -3, "202" to
                        // -1, "106" to -2, "505" to 505, and anything else to LIST_FAILED.
                        if ("100".equals(code)) {
                            message.what = LIST_SUCCESS;
                            // A missing "thisYear" array, or a missing field in a row, throws
                            // JSONException. The outer catch then replaces the LIST_SUCCESS
                            // already set with LIST_FAILED.
                            ja = jo.getJSONArray("thisYear");
                            JSONObject joo;
                            for (int i = 0; i < ja.length(); i++) {
                                joo = (JSONObject) ja.get(i);
                                AnalysisSingleData ana = new AnalysisSingleData();
                                // The label is the month number plus "月", e.g. be_month 3 gives
                                // "3月".
                                ana.setMonthName(joo.getString("be_month") + "月");
                                ana.setAmount(joo.getDouble("product_amount"));
                                ana.setStock(joo.getDouble("product_stock"));
                                ana.setID(joo.getString("product_id"));
                                // Inclusive range check: with startMonth "3" and endMonth "5",
                                // months 3, 4 and 5 are kept and month 6 is dropped.
                                if (joo.getInt("be_month") >= Integer.parseInt(startMonth)
                                        && joo.getInt("be_month") <= Integer
                                        .parseInt(endMonth)) {
                                    synchronized (singleDatas) {
                                        singleDatas.add(ana);
                                    }

                                }
                            }
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = LIST_FAILED;
                        }
                    } else {
                        message.what = LIST_FAILED;
                    }
                } catch (SocketTimeoutException e1) {
                    System.out.println("" + e1.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e2) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e3) {
                    System.out.println("" + e3.getMessage());
                    message.what = LIST_FAILED;
                }
                // Exactly one message is sent per request, whatever path was taken above.
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Builds one chart entry per kept row, {"name": month label, "value": [amount], "color":
     * cycled colour}. For example, the first row for "3月" with amount 120.0 becomes
     * {"name":"3月","value":[120.0],"color":"#3883bd"}.
     */
    private String getSingleChartData() {
        JSONArray root = new JSONArray();
        try {
            for (int i = 0; i < singleDatas.size(); i++) {
                JSONObject temp = new JSONObject();
                temp.put("name", singleDatas.get(i).getMonthName());
                JSONArray values = new JSONArray();
                values.put(singleDatas.get(i).getAmount());
                temp.put("value",values);
                temp.put("color", colors[i % 10]);
                root.put(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Produces the axis labels in the same order as the chart entries, so index i in both arrays
     * describes the same row.
     */
    public String getSingleChartLabel() {
        JSONArray root = new JSONArray();
        try {
            for (int i = 0; i < singleDatas.size(); i++) {
                JSONObject temp = new JSONObject();
                temp.put("name", singleDatas.get(i).getMonthName());
                root.put(temp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Created during construction on the main thread, so messages are handled on the main looper
     * where touching views and starting activities is allowed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Code "202": shows the session message, opens the login screen and closes this
                // one.
                case -1:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.session_tip,
                            Toast.LENGTH_SHORT).show();
                    Intent intent0 = new Intent();
                    intent0.setClass(AnalysisSingleActivity.this,
                            LoginActivity.class);
                    startActivity(intent0);
                    finish();
                    break;
                case -2:
                    closeProgressDialog();
                    break;
                // Code "101": redirects to login only when no user name is stored; otherwise it
                // just closes the dialog.
                case -3:
                    closeProgressDialog();
                    if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
                        closeProgressDialog();
                        Intent login = new Intent();
                        login.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(login);
                        finish();
                    }
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(AnalysisSingleActivity.this,
                            R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(AnalysisSingleActivity.this, R.string.http_nocon,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Code "505": shows the login-limitation message and sends the user to the login
                // screen.
                case 505:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),R.string.login_limitation,Toast.LENGTH_SHORT).show();
                    Intent login = new Intent();
                    login.setClass(getApplicationContext(),
                            LoginActivity.class);
                    startActivity(login);
                    finish();
                    break;
                // Both strings must be built before the page reloads, because the page reads them
                // through the bridge while it loads.
                case LIST_SUCCESS:
                    closeProgressDialog();
                    data = getSingleChartData();
                    labels = getSingleChartLabel();
                    reflushSingleUI();
                    break;
                case LIST_FAILED:
                    closeProgressDialog();
                    Toast.makeText(AnalysisSingleActivity.this, resultString,
                            Toast.LENGTH_SHORT).show();
                    break;
                case LIST_SUCCESS_MONTH:
                    closeProgressDialog();
                    data = getSingleMonthChartData();
                    labels = getSingleMonthChartLabel();
                    reflushSingleMonthUI();
                    break;
                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well; that method is not
            // overridden here.
            return false;
        }
    });

    /**
     * Each call creates a new dialog and overwrites pbDialog, so only the most recent dialog can
     * be closed through closeProgressDialog.
     */
    protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        // Back can cancel the dialog, but a touch outside it cannot.
        pbDialog.setCancelable(true);
    }

    /**
     * pbDialog is cleared after dismissing, so repeated calls, such as the two in the -3 case, are
     * harmless.
     */
    protected void closeProgressDialog() {
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * Builds the request body by string concatenation without escaping. A null field becomes the
     * text null, e.g. "selectProductId":"null".
     */
    private String getData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"searchYear\":\"" + searchYear + "\",");
        sb.append("\"selectProductId\":\"" + selectProductId + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * The monthly request sends only the year; month filtering happens on the client after the
     * response arrives.
     */
    private String getMonthData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"searchYear\":\"" + searchYear + "\"");
        sb.append("}");
        return sb.toString();

    }

    /**
     * 月度销售
     */
    private void getMonthList() {
        // Follows the same flow as getList, but posts to the monthly endpoint, also requires
        // product_name in each row, and reports success as LIST_SUCCESS_MONTH.
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = mHandler.obtainMessage();
                try {
                    String res = NetUtil.NewHttpPost(
                            Config.ANALYSIS_MONTH, getMonthData(), Config.USERNAME,
                            1001);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        JSONArray ja;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = LIST_SUCCESS_MONTH;
                            ja = jo.getJSONArray("thisYear");
                            JSONObject joo;
                            for (int i = 0; i < ja.length(); i++) {
                                joo = (JSONObject) ja.get(i);
                                AnalysisSingleData ana = new AnalysisSingleData();
                                ana.setMonthName(joo.getString("be_month") + "月");
                                ana.setAmount(joo.getDouble("product_amount"));
                                ana.setStock(joo.getDouble("product_stock"));
                                ana.setID(joo.getString("product_id"));
                                // The monthly rows must include product_name; if it is absent, the
                                // outer catch reports LIST_FAILED.
                                ana.setName(joo.getString("product_name"));
                                if (joo.getInt("be_month") >= Integer.parseInt(startMonth)
                                        && joo.getInt("be_month") <= Integer
                                        .parseInt(endMonth)) {
                                    synchronized (singleDatas) {
                                        singleDatas.add(ana);
                                    }

                                }
                            }
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = LIST_FAILED;
                        }
                    } else {
                        message.what = LIST_FAILED;
                    }
                } catch (SocketTimeoutException e1) {
                    System.out.println("" + e1.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e2) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e3) {
                    System.out.println("" + e3.getMessage());
                    message.what = LIST_FAILED;
                }
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Produces the same entry shape as getSingleChartData, reading from the same singleDatas list.
     */
    private String getSingleMonthChartData() {
        JSONArray root = new JSONArray();
        try {
            for (int i = 0; i < singleDatas.size(); i++) {
                JSONObject temp = new JSONObject();
                temp.put("name", singleDatas.get(i).getMonthName());
                JSONArray values = new JSONArray();
                values.put(singleDatas.get(i).getAmount());
                temp.put("value",values);
                temp.put("color", colors[i % 10]);
                root.put(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Labels for the monthly page, index-aligned with getSingleMonthChartData.
     */
    public String getSingleMonthChartLabel() {
        JSONArray root = new JSONArray();
        try {
            for (int i = 0; i < singleDatas.size(); i++) {
                JSONObject temp = new JSONObject();
                temp.put("name", singleDatas.get(i).getMonthName());
                root.put(temp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return root.toString();
    }


    /**
     * Reloading the page makes its scripts run again and pull the freshly built data, labels and
     * titles through the bridge.
     */
    public void reflushSingleUI() {
        wv.setVisibility(View.VISIBLE);
        wv.loadUrl("file:///android_asset/AnalysisSingle.html");
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                super.run();
            }
        }.start();
    }

    /**
     * Loads the monthly page, which reads the same data string through getSingleMonthData.
     */
    public void reflushSingleMonthUI() {
        wv.setVisibility(View.VISIBLE);
        wv.loadUrl("file:///android_asset/AnalysisSingleMonth.html");
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                super.run();
            }
        }.start();
    }


    /**
     * Bridge methods are called from the WebView's own thread, not the main thread, and read
     * fields that the handler sets on the main thread.
     */
    @JavascriptInterface
    public String getSingleData() {
        Log.i("data-->", data);
        return data;
    }

    /**
     * Returns the same data string as getSingleData; which one is called depends on the page that
     * was loaded.
     */
    @JavascriptInterface
    public String getSingleMonthData() {
        Log.i("data-->", data);
        return data;
    }

    /**
     * The title is the product name passed in the Intent; it is null if the caller did not supply
     * it.
     */
    @JavascriptInterface
    public String getSingleTitle() {
        Log.i("data-->", data);
        return selectProductName;
    }

    /**
     * With the same start and end month, e.g. "3" and "3", the result is searchYear + "年3月销售分析".
     * With "3" and "5" it is searchYear + "年3月-5月销售分析". A null startMonth throws here.
     */
    @JavascriptInterface
    public String getSingleSubTitle() {
        Log.i("data-->", data);
        return startMonth.equals(endMonth) ? (searchYear + "年" + startMonth + "月销售分析"): (searchYear + "年" + startMonth + "月-" +endMonth + "月销售分析");
    }

    /**
     * Builds the same subtitle text as getSingleSubTitle, for the monthly page.
     */
    @JavascriptInterface
    public String getSingleMonthTitle() {
        return startMonth.equals(endMonth) ? (searchYear + "年" + startMonth + "月销售分析"): (searchYear + "年" + startMonth + "月-" +endMonth + "月销售分析");
    }


}
