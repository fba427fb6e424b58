/*
 * Shows a pull-to-refresh customer list with an alphabet side index and two scopes, own or
 * company, chosen by a radio group and sent to the server as flag 1 or 2. The user can search,
 * filter, sort, open and create customers from it. Each request builds a form body, posts it on a
 * worker thread, parses the JSON into Clientele items in clienteles_bk and clienteles_ori, and
 * sends a Message to mHandler. On the main thread, mHandler sorts the items by initial letter,
 * copies them into the adapter's list and then syncs the customer property options. Option lists
 * come from list responses, the property endpoint and local storage through IBUCustomerProperty,
 * and are passed to child activities whose results return through onActivityResult.
 */
package com.belvolin.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.customer.adapter.IBUCustomerAdapter;
import com.belvolin.customer.adapter.IBUCustomerMenuAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.AddPersonClienteleActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.PersonClienteleSearchActivity;
import com.garratia.ibu.activity.SharesChooseAuthorityActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Clientele;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;
import com.brinevo.ibu.view.GeneralTipsView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as click, radio-change and pull-refresh listener, so onClick dispatches on
 * view id for both the header buttons and the popup's buttons.
 */
public class IBUCustomerFragment extends Fragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener {

    private ImageButton btnMenu;
    private ImageButton btnMore;
    private ListView listView;
    private ListView popListView;
    private PopupWindow popupWindow;
    private RadioGroup radioGroup;
    /**
     * Orders items by the sort letter that filledSortData assigns; it is used for every sort of
     * clienteles_bk.
     */
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private SideBar sideBar;
    /**
     * Handed to the side bar through setTextView in initData.
     */
    private TextView dialog;
    private IBUCustomerMenuAdapter menuAdapter;
    /**
     * Backs listView with the clienteles list. It is also asked for letter positions by the side
     * bar and told the current orderByDate flag.
     */
    private IBUCustomerAdapter myCustomerAdapter;
    private IBUCustomerAdapter searchCustomerAdapter;
    private EditText editText;
    private Button btnSearch;
    private LinearLayout linearLayout;
    private EditText editTextSearch;
    private Button btnBottom;
    private RelativeLayout relativeLayout;

    /**
     * Used only to hide the soft keyboard after the search button is pressed.
     */
    private InputMethodManager imm;
    private View header;
    /**
     * rb1 is the "my" button and rb2 the "company" button; onActivityResult checks rb1 to decide
     * whether a reload must go through onCheckedChanged.
     */
    private RadioButton rb2, rb1;

    /**
     * Holds either a plain keyword or a JSON filter string; isSearchList says which, and
     * getSearchPersonClientele sends it as keyword or as data accordingly.
     */
    private String search = "";
    /**
     * employees is overwritten as a scratch string by each of the three save methods, so its value
     * between calls means nothing.
     */
    private String ship, grades, employees, updateTime;
    /**
     * categry is 1 for the own scope and 2 for the company scope; it is sent as the flag parameter
     * and passed to the detail activity.
     */
    private int totalpage, categry;
    /**
     * One-based page index, reset to 1 on each fresh load and replaced by the server's currentpage
     * after a successful response.
     */
    private int currentpage = 1;
    private GarratiaProgressDialog pbDialog;
    /**
     * Last item built by the loop in getPersonClientele; the search loop uses a local variable
     * instead.
     */
    private Clientele clientele;
    /**
     * Request body built on the main thread just before a worker thread starts and reads it, so
     * each request rebuilds it from scratch before starting its thread.
     */
    private String map;

    /**
     * clienteles is the adapter's own list, so it is only changed in place (clear, addAll) and
     * never reassigned. clienteles_bk gathers fetched pages and is sorted. clienteles_ori keeps
     * the same items in server order for date ordering.
     */
    private ArrayList<Clientele> clienteles = null;
    private ArrayList<Clientele> clienteles_bk = null;
    private ArrayList<Clientele> clienteles_ori;


    /**
     * 客户来源
     */
    private ArrayList<String> clienteleSourceList = new ArrayList<String>();
    /**
     * Each id list runs parallel to its name list: entry i of one matches entry i of the other
     * because both are filled in the same loop.
     */
    private ArrayList<String> clienteleSourceIdList = new ArrayList<String>();
    /**
     * 员工人数
     */
    private ArrayList<String> numberOfEmployeesList = new ArrayList<String>();
    /**
     * Holds the keys for numberOfEmployeesList, filled pairwise with it by getSpinnerList,
     * getPropertyList and reLoad.
     */
    private ArrayList<String> numberOfEmployeesIdList = new ArrayList<String>();
    /**
     * 客户级别
     */
    private ArrayList<String> customerLevelList = new ArrayList<String>();
    /**
     * Holds the keys for customerLevelList, kept in step with it by the same three fill paths.
     */
    private ArrayList<String> customerLevelIdList = new ArrayList<String>();
    /**
     * 所属行业
     */
    private ArrayList<String> IndustryList = new ArrayList<String>();
    /**
     * The industry pair and the source pair are filled only by getSpinnerList; neither is
     * persisted or touched by getPropertyList or reLoad.
     */
    private ArrayList<String> IndustryIdList = new ArrayList<String>();
    /**
     * 公司性质
     */
    private ArrayList<String> natureOfTheCompanyList = new ArrayList<String>();
    /**
     * Holds the keys for natureOfTheCompanyList, kept in step with it by the same three fill
     * paths.
     */
    private ArrayList<String> natureOfTheCompanyIdList = new ArrayList<String>();

    /**
     * Labels for the scope-dependent menu, rebuilt by modifyMenu on every scope or order change.
     */
    private ArrayList<String> menu = new ArrayList<String>();

    /**
     * Local store for the three property option lists with their titles and update times. It is
     * created in initData before the first request so worker threads find it non-null.
     */
    private IBUCustomerProperty customerProperty;

    /**
     * These are the defaults until getPropertyList replaces them. The create dates are what
     * saveData stores and what getPowerData later sends back to the server.
     */
    private String employeesTitle = "员工人数";
    private String gradesTitle = "客户级别";
    private String shipTitle = "公司性质";
    private String employeesCreateDate = "2000-01-01 00:00:00";
    private String gradesCreateDate = "2000-01-01 00:00:00";
    private String shipCreateDate = "2000-01-01 00:00:00";

    /**
     * Gates item taps, the more button and both popup actions. It is set to true for the own scope
     * and false for the company scope.
     */
    private boolean myChecked = true; // "我的"是否选中true是
    /**
     * isSearch routes refresh and paging to the search endpoint. isSearchList marks search as a
     * JSON filter. orderByDate switches the company list between server order and letter order.
     */
    private boolean isSearch = false;
    private boolean isSearchList = false;
    private boolean orderByDate = false;

    /**
     * 共享列表
     */
    private ArrayList<String> sharedId,  sharedName,  sharedPhone, sharedDeptId, sharedDeptCode, sharedDeptName;

    /**
     * Every handler branch that ends a list request calls onRefreshComplete on this view, so its
     * spinner stops whatever the outcome.
     */
    private PullToRefreshListView pullToRefreshListView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.USERNAME == null)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View v = inflater.inflate(R.layout.ibu_customer, container, false);

        // initView must run before initData, because initData attaches listeners to the views it
        // looks up and starts the first load.
        initView(v);
        initData();

        SharedPreferences sp = inflater.getContext().getSharedPreferences(
                "IBUCustomerFragment", Context.MODE_PRIVATE);

        // The flag defaults to true, so the help dialog shows on first use; commit then writes
        // false synchronously so later creations skip it.
        if (sp.getBoolean("isshow", true)) {
            // res and args are field initializers, which already hold their values by the time
            // onCreateView runs.
            GeneralTipsView gpv=new GeneralTipsView(res,args);
            gpv.show(getActivity().getFragmentManager(), "gpv");
            sp.edit().putBoolean("isshow", false).commit();
        }


        return v;
    }

    /**
     * Looks up the views and also builds the popup here. The popup's dismiss listener needs
     * relativeLayout, which is looked up on the line just before.
     */
    void initView(View v) {
        btnMenu = (ImageButton) v.findViewById(R.id.ibu_customer_menu);
        btnMore = (ImageButton) v.findViewById(R.id.ibu_customer_more);
        radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup1);
        pullToRefreshListView = (PullToRefreshListView)v.findViewById(R.id.ibu_cus_ptlv);
        listView = pullToRefreshListView.getRefreshableView();
        rb1 = (RadioButton) v.findViewById(R.id.my);
        rb2 = (RadioButton) v.findViewById(R.id.company);
        sideBar = (SideBar) v.findViewById(R.id.sidrbar);
        dialog = (TextView) v.findViewById(R.id.dialog);
        editText = (EditText) v.findViewById(R.id.ibu_card_serach_et);
        btnSearch = (Button) v.findViewById(R.id.btnSearch);
        linearLayout = (LinearLayout) v.findViewById(R.id.llsearch);
        btnBottom = (Button) v.findViewById(R.id.btn_bottom);
        relativeLayout = (RelativeLayout) v.findViewById(R.id.bk_rl);
        initPopWindow();
    }

    /**
     * Creates the shared lists, attaches listeners, builds the comparator, adapter and property
     * store, and ends by starting the first page-1 load.
     */
    void initData() {
        sharedId = new ArrayList<String>();
        sharedName = new ArrayList<String>();
        sharedPhone = new ArrayList<String>();
        sharedDeptId = new ArrayList<String>();
        sharedDeptCode = new ArrayList<String>();
        sharedDeptName = new ArrayList<String>();

        pullToRefreshListView.setBackgroundColor(Color.TRANSPARENT);
        listView.setBackgroundColor(Color.TRANSPARENT);
        editText.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        btnSearch.setOnClickListener(this);

        //实例化
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = myCustomerAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        // The lists are created before the adapter, which keeps the clienteles reference for the
        // rest of the fragment's life.
        clienteles = new ArrayList<Clientele>();
        clienteles_bk = new ArrayList<Clientele>();
        clienteles_ori = new ArrayList<Clientele>();
        // Starts in the own scope, matching myChecked's initial true.
        categry = 1;
        myCustomerAdapter = new IBUCustomerAdapter(getActivity(), clienteles);
        listView.setAdapter(myCustomerAdapter);
        //普通列表项点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In the own scope any row opens the detail screen. In the company scope only rows
                // whose permiss is "Y" do, and other taps do nothing.
                if(myChecked) {
                    Intent intent = new Intent(getActivity(), IBUCustomerAddActivity.class);
                    Bundle extras = new Bundle();
                    // position indexes clienteles directly, and so does the adapter.
                    extras.putString("id", clienteles.get(position).getId());
                    extras.putInt("categry", categry);
                    extras.putStringArrayList("csList",clienteleSourceList);
                    extras.putStringArrayList("csIdList",clienteleSourceIdList);
                    extras.putStringArrayList("neList",numberOfEmployeesList);
                    extras.putStringArrayList("neIdList",numberOfEmployeesIdList);
                    extras.putStringArrayList("clList",customerLevelList);
                    extras.putStringArrayList("cllIdList",customerLevelIdList);
                    extras.putStringArrayList("IList",IndustryList);
                    extras.putStringArrayList("IIdList",IndustryIdList);
                    extras.putStringArrayList("ncList",natureOfTheCompanyList);
                    extras.putStringArrayList("ncIdList",natureOfTheCompanyIdList);
                    intent.putExtras(extras);
                    // Request 100 is handled with 102 in onActivityResult, which reloads page 1 of
                    // the own scope.
                    startActivityForResult(intent, 100);
                }else {
                    if ("Y".equals(clienteles.get(position).permiss)) {
                        Intent intent = new Intent(getActivity(), IBUCustomerAddActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("id", clienteles.get(position).getId());
                        extras.putInt("categry", categry);
                        extras.putStringArrayList("csList",clienteleSourceList);
                        extras.putStringArrayList("csIdList",clienteleSourceIdList);
                        extras.putStringArrayList("neList",numberOfEmployeesList);
                        extras.putStringArrayList("neIdList",numberOfEmployeesIdList);
                        extras.putStringArrayList("clList",customerLevelList);
                        extras.putStringArrayList("cllIdList",customerLevelIdList);
                        extras.putStringArrayList("IList",IndustryList);
                        extras.putStringArrayList("IIdList",IndustryIdList);
                        extras.putStringArrayList("ncList",natureOfTheCompanyList);
                        extras.putStringArrayList("ncIdList",natureOfTheCompanyIdList);
                        intent.putExtras(extras);
                        startActivityForResult(intent, 100);
                    }
                }
            }

        });
        pullToRefreshListView.setOnRefreshListener(this);
        // Taken from the host activity, so initData must run after the fragment is attached.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        // Must exist before searchRefresh, since getSpinnerList on the worker thread checks its
        // stored update times.
        customerProperty = new IBUCustomerProperty(getActivity());
        // With isSearch still false this calls getPersonClientele for page 1 with refresh true.
        searchRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Tapping the text field opens a separate search screen with type 1 instead of editing
            // in place; its searchContent result arrives as REQUESTCODE1.
            case R.id.ibu_card_serach_et:
                Intent intent = new Intent();
                intent.setClass(getActivity(), IBUSearchPublicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                // REQUESTCODE1 is handled in onActivityResult.
                startActivityForResult(intent, REQUESTCODE1);
                break;

            case R.id.btnSearch:
                // An empty trimmed entry reloads the plain list. Any other text is sent as a
                // keyword search with isSearchList false. Both start again from page 1.
                search = editText.getText().toString().trim();
                currentpage = 1;
                if (search.length() == 0) {
                    getPersonClientele(currentpage, true);
                } else {
                    getSearchPersonClientele(search,currentpage,true,false);
                }
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                break;
            // In search mode this button leaves search and reloads the plain list. Otherwise it
            // calls toggle on the host, but only when the host is IBUMainActivity.
            case R.id.ibu_customer_menu:
                if (isSearch) {
                    isSearch = false;
                    isSearchList = false;
                    search = "";
                    searchRefresh();
                }else {
                    if (getActivity() instanceof IBUMainActivity) {
                        IBUMainActivity fca = (IBUMainActivity) getActivity();
                        fca.toggle();
                    }
                }
                break;
            case R.id.ibu_customer_more:
                // In the own scope this shows relativeLayout behind the popup; the popup's dismiss
                // listener hides it again. In the company scope it opens the filter screen, whose
                // result returns as REQUESTCODE2.
                if(myChecked){
                    relativeLayout.setVisibility(View.VISIBLE);
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation(btnBottom, Gravity.BOTTOM, 0, 0);
                    }
                }else {
                    Intent _intent = new Intent(getActivity(),PersonClienteleSearchActivity.class);
                    startActivityForResult(_intent,REQUESTCODE2);
                }
                break;
            // The popup's cancel button only dismisses the popup, which also hides relativeLayout
            // through the dismiss listener.
            case R.id.btnCancel:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            // In the own scope this opens the new-customer screen with all option lists, result
            // code 102. In the company scope it opens the employee picker with the current shared
            // lists, result code 300. The popup is closed after either.
            case R.id.btn_1:
                if(myChecked) {
                    Intent _intent = new Intent();
                    _intent.setClass(getActivity(), AddPersonClienteleActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("interType", "CustomerList");
                    extras.putStringArrayList("csList",clienteleSourceList);
                    extras.putStringArrayList("csIdList",clienteleSourceIdList);
                    extras.putStringArrayList("neList",numberOfEmployeesList);
                    extras.putStringArrayList("neIdList",numberOfEmployeesIdList);
                    extras.putStringArrayList("clList",customerLevelList);
                    extras.putStringArrayList("cllIdList",customerLevelIdList);
                    extras.putStringArrayList("IList",IndustryList);
                    extras.putStringArrayList("IIdList",IndustryIdList);
                    extras.putStringArrayList("ncList",natureOfTheCompanyList);
                    extras.putStringArrayList("ncIdList",natureOfTheCompanyIdList);
                    _intent.putExtras(extras);
                    startActivityForResult(_intent, 102);
                }else {
                    Intent selectUserIntent = new Intent(getActivity(),SharesChooseAuthorityActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("flag", "customer");
                    bundle1.putStringArrayList("sharedId", sharedId);
                    bundle1.putStringArrayList("sharedName", sharedName);
                    bundle1.putStringArrayList("sharedPhone", sharedPhone);
                    bundle1.putStringArrayList("sharedDeptId", sharedDeptId);
                    bundle1.putStringArrayList("sharedDeptCode", sharedDeptCode);
                    bundle1.putStringArrayList("sharedDeptName", sharedDeptName);
                    selectUserIntent.putExtras(bundle1);
                    startActivityForResult(selectUserIntent, 300);
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            // The own-scope branch starts its activity through the host activity, so the result
            // goes to the host activity's onActivityResult.
            case R.id.btn_2:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if(myChecked) {
                    Intent _intent = new Intent();
                    _intent.setClass(getActivity(), IBUCustomerDefineActivity.class);
                    getActivity().startActivityForResult(_intent, REQUESTCODE);
                }else {
                    // In the company scope this flips the order. True restores server order from
                    // clienteles_ori. False recomputes letters and re-sorts clienteles_bk. Both
                    // copy into clienteles, so the adapter's reference stays valid.
                    orderByDate = !orderByDate;
                    modifyMenu();
                    myCustomerAdapter.setOrderByDate(orderByDate);
                    if(orderByDate){
                        clienteles.clear();
                        clienteles.addAll(clienteles_ori);
                        myCustomerAdapter.notifyDataSetChanged();
                    }else {
                        filledSortData(clienteles_bk);
                        Collections.sort(clienteles_bk,pinyinComparator);
                        clienteles.clear();
                        clienteles.addAll(clienteles_bk);
                        reflushUI();
                    }
                }
                break;
            case R.id.btn_3:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Shows the same help dialog as the first-run tip in onCreateView.
                GeneralTipsView gpv=new GeneralTipsView(res,args);
                gpv.show(getActivity().getFragmentManager(), "gpv");
                break;

            default:
                break;
        }
    }


    /**
     * Request codes used with startActivityForResult. The literals 100, 102 and 300 serve the same
     * purpose, and each has a case in onActivityResult.
     */
    private static final int REQUESTCODE = 101;
    private static final int REQUESTCODE1 = 201;
    private static final int REQUESTCODE2 = 301;

    /**
     * RadioGroup选择回掉
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both branches set the scope, reset to page 1, leave search mode and reload. myChecked is
        // assigned after the request starts; the worker reads it only when parsing the response to
        // decide whether to store permiss.
        switch (checkedId) {
            case R.id.company:
                categry = 2;
                currentpage = 1;
                clienteles_bk.clear();
                isSearch = false;
                isSearchList = false;
                getPersonClientele(currentpage, true);
                myChecked = false;
                modifyMenu();
                break;
            case R.id.my:
                categry = 1;
                clienteles_bk.clear();
                currentpage = 1;
                isSearch = false;
                isSearchList = false;
                getPersonClientele(currentpage, true);
                myChecked = true;
                modifyMenu();
                break;

            default:
                break;
        }
    }

    /**
     * 显示进度条
     *
     * @param title
     * @param message
     */
    protected void showProgressDialog(String title, String message) {
        // Each call builds a new dialog and overwrites pbDialog. Cancelable is true so back
        // dismisses it, while touches outside do not.
        pbDialog = new GarratiaProgressDialog(getActivity());
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * 关闭进度条
     */
    protected void closeProgressDialog() {
        // Clearing pbDialog makes repeat calls do nothing; the -3 branch of mHandler calls this
        // twice.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * "@" sorts before everything and "#" after everything; other letters compare as strings.
     * Example: "A" against "#" returns -1 because o2 is "#"; "#" against "B" returns 1; "C"
     * against "C" returns 0. filledSortData produces only "A" to "Z" or "#".
     */
    public class PinyinComparator implements Comparator<Clientele> {
        @Override
        public int compare(Clientele o1, Clientele o2) {
            // getSortLetters must be non-null here; every sort in this class runs right after
            // filledSortData on the same list.
            if(o1.getSortLetters().equals(o2.getSortLetters())){
                return 0;
            }
            if(o1.getSortLetters().equals("@")||o2.getSortLetters().equals("#")){
                return -1;
            }else if(o1.getSortLetters().equals("#")||o2.getSortLetters().equals("@")){
                return 1;
            }else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    }

    /**
     * Synchronized on the fragment, the same monitor as getSpinnerList, saveData and the update
     * block in getPropertyList.
     */
    public synchronized void reflushUI() {
        myCustomerAdapter.notifyDataSetChanged();
    }

    /**
     * 填充客户列表的排序首字母
     *
     * @param dataList
     */
    private void filledSortData(ArrayList<Clientele> dataList) {
        // Takes the first character of the name's pinyin from characterParser and upper-cases it.
        // A letter A to Z becomes the sort letter, anything else "#". Example: pinyin "beijing"
        // gives "B", and pinyin "3m" gives "#".
        for (Clientele item : dataList) {
            //汉字转换为拼音
            String pinyin = characterParser.getSelling(item.getClienteleName());
            // Guards substring against empty pinyin, which then falls through to "#".
            String sortString = pinyin.length()>0 ? pinyin.substring(0, 1).toUpperCase() : "";
            if (sortString.matches("[A-Z]")) {
                //设置拼音首字母
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
        }
    }

    /**
     * 保存员工数到本地
     */
    private void saveWorkerData() {
        // Joins each list by prefixing every entry with a comma and dropping the first character.
        // ["1-10","11-50"] becomes ",1-10,11-50" and then "1-10,11-50"; an empty list becomes "".
        // reLoad splits on commas, so entries are expected to contain none.
        employees = "";
        for (String s : numberOfEmployeesList) {
            employees += "," + s;
        }
        customerProperty.saveWorker(employees.length() > 1 ? employees.substring(1) : "");
        employees = "";
        for (String s : numberOfEmployeesIdList) {
            employees += "," + s;
        }
        customerProperty.saveWorkerKey(employees.length() > 1 ? employees.substring(1) : "");
        // Besides the values and keys, it stores the title and create date; getPowerData sends the
        // stored date, and getSpinnerList treats a null date as nothing stored yet.
        customerProperty.saveWorkerTitle(employeesTitle);
        customerProperty.saveWorkerUpdateTime(employeesCreateDate);
    }

    /**
     * 保存公司性质到本地
     */
    private void saveNatureData() {
        // Same join as saveWorkerData, applied to the company-nature pair and its ship title and
        // date.
        employees = "";
        for (String s : natureOfTheCompanyList) {
            employees += "," + s;
        }
        customerProperty.saveShip(employees.length() > 1 ? employees.substring(1) : "");
        employees = "";
        for (String s : natureOfTheCompanyIdList) {
            employees += "," + s;
        }
        customerProperty.saveShipKey(employees.length() > 1 ? employees.substring(1) : "");
        customerProperty.saveShipTitle(shipTitle);
        customerProperty.saveShipUpdateTime(shipCreateDate);
    }

    /**
     * 保存客户级别到本地
     */
    private void saveLevelData() {
        // Same join as saveWorkerData, applied to the customer-level pair and its grade title and
        // date.
        employees = "";
        for (String s : customerLevelList) {
            employees += "," + s;
        }
        customerProperty.saveGrade(employees.length() > 1 ? employees.substring(1) : "");
        employees = "";
        for (String s : customerLevelIdList) {
            employees += "," + s;
        }
        customerProperty.saveGradekey(employees.length() > 1 ? employees.substring(1) : "");
        customerProperty.saveGradeTitle(gradesTitle);
        customerProperty.saveGradeUpdateTime(gradesCreateDate);
    }

    /**
     * 保存数据到本地
     */
    private synchronized void saveData() {
        // Runs on the main thread from mHandler after getPropertyList succeeds. The lock keeps it
        // from interleaving with a worker rewriting the same lists.
        saveWorkerData();
        saveLevelData();
        saveNatureData();
    }

    /**
     * Always yields {"q":""}, which getPersonClientele sends unencoded as its data parameter.
     */
    public String getData(){
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"q\":\""+""+"\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * 获取客户列表
     */
    private static final int GET_SHORTMESSAGE_LIST = 1001;
    private static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101; //接受成功
    private static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;  //接受失败
    private static final int NETWORK_CONNECTION_FAILS = 100103;  //网络连接失败
    private static final int HTTP_TIMEOUT = 100104;  //访问超时
    /**
     * Builds the body and fetches one page on a new thread. Server code 100 maps to success, 101
     * to -3, 106 to -2, 202 to -1, 505 to 505, and anything else to failure. Example: company
     * scope, page 2 gives "flag=2&data={"q":""}&username=" plus Config.USERNAME plus
     * "&currentpage=2".
     */
    private void getPersonClientele(int currentpages,boolean refresh) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                getResources().getText(R.string.waiting_tip).toString());
        map="flag="+categry+"&"+"data="+getData();
        map+="&username="+Config.USERNAME;
        map += "&"
                + "currentpage=" +String.valueOf(currentpages);
        // Copied into a final local so the anonymous Runnable can read it.
        final boolean reflush = refresh;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                // obtainMessage sets mHandler as the target, so sendToTarget runs handleMessage on
                // the thread that created mHandler.
                Message message = mHandler.obtainMessage();
                try {
                    String res = NetUtil.HttpPost(Config.GET_PERSONCLIENTELE_LIST_URL,
                            map, GET_SHORTMESSAGE_LIST);
                    // An empty response skips parsing and reports failure.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            // If parsing fails, jo stays null and code stays "". getSpinnerList
                            // then meets the null inside its own catches, and the code check falls
                            // through to failure.
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // A fresh load empties the accumulated pages here and again on success. A
                        // page load with refresh false keeps them, so the new page is appended.
                        if(reflush){
                            clienteles_bk.clear();
                        }
                        // The option lists are refreshed from every parsed response, whatever its
                        // code, while this thread holds the fragment's monitor.
                        getSpinnerList(jo);
                        if ("100".equals(code)) {
                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                            // These drive paging in onRefresh. A non-numeric value throws
                            // NumberFormatException, which the outer catch turns into failure.
                            totalpage = Integer.parseInt(jo.getString("totalpage"));
                            currentpage = Integer.parseInt(jo.getString("currentpage"));
                            if(reflush) {
                                clienteles_bk.clear();
                                clienteles_ori.clear();
                            }
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                clientele = new Clientele();
                                clientele.setId(joo.getString("id"));
                                clientele.setClienteleName(joo.getString("company"));
                                clientele.setCategry(categry);
                                clientele.setOwner(joo.getString("Owner"));
                                // org.json returns a JSON null as the text "null", so such items
                                // keep no date. Otherwise the first ten characters are kept, which
                                // is the date part of a value shaped like employeesCreateDate.
                                if(!joo.getString("updateTime").equals("null")) {
                                    clientele.setDate(joo.getString("updateTime").substring(0, 10));
                                }
                                // permiss is read only in the company scope; the item click
                                // listener checks it only there.
                                if(!myChecked) {
                                    clientele.permiss = joo.getString("permiss");
                                }
                                // The same object goes into both lists, so sort letters set later
                                // through clienteles_bk are also seen through clienteles_ori.
                                clienteles_bk.add(clientele);
                                clienteles_ori.add(clientele);
                            }
                        }else if("101".equals(code)){
                            message.what = -3;
                        }else if("106".equals(code)){
                            message.what = -2;
                        }else if("202".equals(code)){
                            message.what = -1;
                        }else if ("505".equals(code)) {
                            message.what = 505;
                        }else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }
                // Every path, including each caught exception, reaches this line, so the handler
                // always ends the spinner and progress dialog.
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Json转集合
     *
     * @param jo
     */
    private synchronized void getSpinnerList(JSONObject jo) {
        //公司性质
        natureOfTheCompanyIdList.clear();
        // Each section clears its pair and refills it inside its own try, so a missing or
        // malformed array leaves that pair empty without affecting the other sections.
        natureOfTheCompanyList.clear();
        try {
            JSONArray ja = jo.getJSONArray("companyPropertyList");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joo = (JSONObject) ja.get(i);
                // The id and the name are added in the same iteration, keeping entry i of both
                // lists matched.
                natureOfTheCompanyIdList.add(joo.getString("propertyid"));
                natureOfTheCompanyList.add(joo.getString("property"));
                System.out.println(joo.getString("propertyid") + "-" + joo.getString("property"));
            }
        } catch (Exception e) {
            System.out.println("" + e.getMessage());
        }

        //客户来源
        clienteleSourceList.clear();
        clienteleSourceIdList.clear();
        try {
            JSONArray ja = jo.getJSONArray("sourceList");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joo = (JSONObject) ja.get(i);
                clienteleSourceIdList.add(joo.getString("sourceid"));
                clienteleSourceList.add(joo.getString("source"));
                System.out.println(joo.getString("sourceid") + "--" + joo.getString("source"));
            }
        } catch (Exception e) {
            System.out.println("" + e.getMessage());
        }

        //所属行业
        IndustryList.clear();
        IndustryIdList.clear();
        try{
            JSONArray ja = jo.getJSONArray("companyIndustryList");
            for(int i=0;i<ja.length();i++){
                JSONObject joo = (JSONObject)ja.get(i);
                IndustryList.add(joo.getString("industry"));
                IndustryIdList.add(joo.getString("industryid"));
                System.out.println(joo.getString("industryid")+"---"+joo.getString("industry"));
            }
        }catch (Exception e){
            System.out.println(""+e.getMessage());
        }

        //客户级别
        customerLevelIdList.clear();
        customerLevelList.clear();
        try {
            JSONArray ja = jo.getJSONArray("gradeList");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joo = (JSONObject) ja.get(i);
                customerLevelIdList.add(joo.getString("gradeid"));
                customerLevelList.add(joo.getString("grade"));
                System.out.println(joo.getString("gradeid") + "----" + joo.getString("grade"));
            }
        } catch (Exception e) {
            System.out.println("" + e.getMessage());
        }

        //员工数
        numberOfEmployeesIdList.clear();
        numberOfEmployeesList.clear();
        try {
            JSONArray ja = jo.getJSONArray("employeesList");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joo = (JSONObject) ja.get(i);
                numberOfEmployeesIdList.add(joo.getString("employeesid"));
                numberOfEmployeesList.add(joo.getString("employees"));
                System.out.println(joo.getString("employeesid") + "-----" + joo.getString("employees"));
            }
        } catch (Exception e) {
            System.out.println("" + e.getMessage());
        }

        //如果没有保存更新时间，保存数据
        if (customerProperty != null && customerProperty.getWorkUpdateTime() == null) {
            saveWorkerData();
        }
        if (customerProperty != null && customerProperty.getGradeUpdateTime() == null) {
            saveLevelData();
        }
        if (customerProperty != null && customerProperty.getShipUpdateTime() == null) {
            saveNatureData();
        }
    }

    /**
     * 初始化弹出框
     */
    void initPopWindow() {
        // Inflated without a parent because the popup window hosts the view. btn_4 is the cancel
        // button, and the three labels read new customer, custom properties and help.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ibucardpopw, null);
        Button btn_1 = (Button) view.findViewById(R.id.btn_1);
        Button btn_2 = (Button) view.findViewById(R.id.btn_2);
        Button btn_3 = (Button) view.findViewById(R.id.btn_3);
        Button btn_4 = (Button) view.findViewById(R.id.btnCancel);
        btn_1.setText("新建客户");
        btn_2.setText("自定义属性");
        btn_3.setText("帮助");
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // A background drawable is set so the outside-touch setting can dismiss the popup.
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // Every way of dismissing, whether cancel, outside touch or an action button, hides
        // relativeLayout again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                relativeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * What values from getPropertyList. Code 115 becomes NODATA, which mHandler answers by
     * reloading the options from local storage.
     */
    private static final int GET_PROPERTY_LIST_SUCCESS = 100204;
    private static final int GET_PROPERTY_LIST_FAILED = 100205;
    private static final int GET_PROPERTY_LIST_NODATA = 100206;


    /**
     * 返回数据回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled child screen changes nothing. data is read
        // without a null check in the branches that use it.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Reloads the three property option lists from local storage.
                case REQUESTCODE:
                    reLoad();
                    break;

                case REQUESTCODE1:
                    // Switches to keyword search mode and reloads page 1 with the returned text.
                    search = data.getExtras().getString("searchContent");
                    isSearch = true;
                    isSearchList = false;
                    searchRefresh();
                    break;
                // Replaces the shared lists with the picker's result, builds a creatorIds filter
                // from them and searches in filter mode.
                case 300:
                    Bundle bundle = data.getExtras();
                    sharedId = bundle.getStringArrayList("sharedId");
                    sharedName = bundle.getStringArrayList("sharedName");
                    sharedPhone = bundle.getStringArrayList("sharedPhone");
                    sharedDeptId = bundle.getStringArrayList("sharedDeptId");
                    sharedDeptCode = bundle.getStringArrayList("sharedDeptCode");
                    sharedDeptName = bundle.getStringArrayList("sharedDeptName");

                    isSearch = true;
                    isSearchList = true;
                    search = getSeachText();
                    searchRefresh();
                    break;
                // The filter screen's name, property, date range and creator ids become one JSON
                // filter, sent as data in filter mode.
                case REQUESTCODE2:
                    String startDate = data.getExtras().getString("startDate");
                    String endDate = data.getExtras().getString("endDate");
                    String cusName = data.getExtras().getString("searchresult");
                    String cusPro = data.getExtras().getString("cusPro");
                    ArrayList<String> ids = data.getExtras().getStringArrayList("ids");
                    search = getSearchData(cusName,cusPro,startDate,endDate,ids);
                    isSearch = true;
                    isSearchList = true;
                    searchRefresh();
                    break;
                // After an add or edit, leaves search mode. If the own tab is already checked, it
                // reloads directly. Otherwise checking rb1 fires onCheckedChanged, which switches
                // scope and reloads, so both paths load own-scope page 1.
                case 100:
                case 102:
                    isSearch = false;
                    if(rb1.isChecked()) {
                        categry = 1;
                        clienteles_bk.clear();
                        currentpage = 1;
                        getPersonClientele(currentpage, true);
                    }else {
                        rb1.setChecked(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the filter by plain concatenation, so values go in unescaped and a null string
     * becomes the text null. Example: ids ["7","9"] gives
     * "creatorIds":[{"employeeId":"7"},{"employeeId":"9"}], and an empty list gives [].
     */
    private String getSearchData(String cusName, String cusPro, String startDate, String endDate, ArrayList<String> ids) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"customerName\":\"" + cusName + "\",");
        sb.append("\"customerProperty\":\"" + cusPro + "\",");
        sb.append("\"updateDateA\":\"" +startDate+"\",");
        sb.append("\"updateDateB\":\"" +endDate+ "\",");
        StringBuilder sbIds = new StringBuilder();
        for (String s : ids) {
            if (sbIds.length() > 0) sbIds.append(",");
            sbIds.append("{");
            sbIds.append("\"employeeId\":\"" + s + "\"");
            sbIds.append("}");
        }
        sb.append("\"creatorIds\":[" + sbIds.toString() + "]");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void onRefresh(boolean isDown) {
        // Pull-down empties the accumulated pages and reloads page 1 through searchRefresh, which
        // keeps the current search mode.
        if (isDown) {
            clienteles_bk.clear();
            currentpage = 1;
            searchRefresh();
        } else {
            // Pull-up requests the next page with refresh false so results append. Example:
            // totalpage 3 and currentpage 2 loads page 3. At page 3 the counter becomes 4, the
            // toast shows, and the counter stays 4 until the next successful response resets it.
            currentpage++;
            if (currentpage > totalpage) {
                Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                // No request is made on this path, so the handler never runs and the spinner must
                // be stopped here.
                pullToRefreshListView.onRefreshComplete();
            } else {
                if(!isSearch) {
                    getPersonClientele(currentpage, false);
                } else {
                    getSearchPersonClientele(search, currentpage, false,isSearchList);
                }
            }
        }
    }

    /**
     * 搜索客户列表
     */
    private void getSearchPersonClientele(String key,int currentpages,boolean refresh,boolean isSearchList) {
        // With isSearchList the JSON filter is sent as data with an empty keyword. Otherwise key
        // goes out as the plain keyword. Either is URL-encoded.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                getResources().getText(R.string.waiting_tip).toString());
        // Rebuilds the body from scratch, with flag carrying the scope. Example: keyword abc, own
        // scope, page 1 gives "username=" plus Config.USERNAME plus
        // "&currentpage=1&flag=1&keyword=abc".
        map = "";
        map = "username="+Config.USERNAME;
        map += "&" + "currentpage=" +String.valueOf(currentpages);
        map += "&" + "flag="+ categry;
        if(isSearchList) {
            map += "&" + "keyword="+"";
            map += "&" + "data=" + NetUtil.encode(key);
        }else {
            map += "&" + "keyword="+NetUtil.encode(key);
        }
        final boolean reflush = refresh;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                Message message = mHandler.obtainMessage();
                try {
                    String res = NetUtil.HttpPost(Config.GET_SEARCH_PERSONCLIENTELE_LIST_URL,
                            map, GET_SHORTMESSAGE_LIST);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // A fresh search empties the visible list on this worker thread as soon as
                        // a response is parsed, before its code is checked. The option lists are
                        // not refreshed here, and items get no categry or permiss.
                        if(reflush){
                            clienteles.clear();
                        }
                        if ("100".equals(code)) {
                            totalpage = Integer.parseInt(jo.getString("totalpage"));
                            currentpage = Integer.parseInt(jo.getString("currentpage"));
                            if(reflush) {
                                clienteles_bk.clear();
                                clienteles_ori.clear();
                            }
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                Clientele clientele = new Clientele();
                                clientele.setId(joo.getString("id"));
                                clientele.setClienteleName(joo.getString("company"));
                                clientele.setOwner(joo.getString("Owner"));
                                if(!joo.getString("updateTime").equals("null")) {
                                    clientele.setDate(joo.getString("updateTime").substring(0, 10));
                                }
                                clienteles_bk.add(clientele);
                                clienteles_ori.add(clientele);
                            }
                            // The success code is set only after the loop finishes, so an
                            // exception inside the loop leaves the failure code from the catch.
                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                        }else if("101".equals(code)){
                            message.what = -3;
                        }else if("106".equals(code)){
                            message.what = -2;
                        }else if("202".equals(code)){
                            message.what = -1;
                        }else if ("505".equals(code)) {
                            message.what = 505;
                        }else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * GET_SHORTMESSAGE_SEARCH_LIST is passed to NetUtil.NewHttpPost by getPropertyList. mHandler
     * has cases for the two codes after it.
     */
    private static final int GET_SHORTMESSAGE_SEARCH_LIST = 1002;
    private static final int GET_SHORTMESSAGE_SEARCH_LIST_SUCCESS = 100201; //接受成功
    private static final int GET_SHORTMESSAGE_SEARCH_LIST_FAILED = 100202;  //接受失败

    /**
     * 返回给后台Json格式数据
     * @return
     */
    private String getListData(){
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"propertylist\":["+ getPowerData()+"]");
        sb.append("}");
        return sb.toString();
    }
    /**
     * Lists employees, customergrade and ownership in that order, each with its stored create
     * date. A date never stored is concatenated as the text null.
     */
    private String getPowerData(){
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"propertykey\":\""+"employees"+"\",");
        sb.append("\"createdate\":\""+customerProperty.getWorkUpdateTime()+"\"");
        sb.append("},");
        sb.append("{");
        sb.append("\"propertykey\":\""+"customergrade"+"\",");
        sb.append("\"createdate\":\""+customerProperty.getGradeUpdateTime()+"\"");
        sb.append("},");
        sb.append("{");
        sb.append("\"propertykey\":\""+"ownership"+"\",");
        sb.append("\"createdate\":\""+customerProperty.getShipUpdateTime()+"\"");
        sb.append("}");
        return sb.toString();
    }
    /**
     * Sends the stored create dates and receives replacement lists. Code 100 rewrites titles,
     * dates and both lists per property, and mHandler then persists them with saveData. Code 115
     * leads to reLoad. This request shows no progress dialog.
     */
    private void getPropertyList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code ="";
                // Message.obtain leaves the target unset, so the message is sent with
                // mHandler.sendMessage rather than sendToTarget.
                Message message = Message.obtain();
                try {
                    String res = NetUtil.NewHttpPost(Config.IBU_CUSTOMEPROPERTYLIST,
                            getListData(), Config.USERNAME, GET_SHORTMESSAGE_SEARCH_LIST);
                    if(!"".equals(res)){
                        JSONObject jo = null;
                        try{
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        }catch (JSONException e){
                            System.out.println(""+e.getMessage());
                        }
                        if("100".equals(code)) {
                            message.what = GET_PROPERTY_LIST_SUCCESS;
                            JSONArray ja = jo.getJSONArray("propertylist");
                            // Holds the fragment's monitor while rewriting the lists, the same
                            // monitor as getSpinnerList and saveData, so a save on the main thread
                            // cannot read half-rewritten lists.
                            synchronized (IBUCustomerFragment.this) {
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject joo = (JSONObject) ja.get(i);
                                    String propertykey = joo.getString("propertykey");
                                    String Propertyname = joo.getString("propertyname");
                                    String createdate = joo.getString("createdate");
                                    JSONArray jaa = joo.getJSONArray("itemlist");
                                    // Each known key replaces its title, create date and both
                                    // parallel lists; an entry with any other key is ignored.
                                    if (propertykey.equals("employees")) {
                                        employeesTitle = Propertyname;
                                        employeesCreateDate = createdate;
                                        numberOfEmployeesList.clear();
                                        numberOfEmployeesIdList.clear();
                                        for (int j = 0; j < jaa.length(); j++) {
                                            JSONObject jooo = (JSONObject) jaa.get(j);
                                            String itemkey = jooo.getString("itemkey");
                                            String itemname = jooo.getString("itemname");
                                            numberOfEmployeesList.add(itemname);
                                            numberOfEmployeesIdList.add(itemkey);
                                        }
                                    } else if (propertykey.equals("customergrade")) {
                                        gradesTitle = Propertyname;
                                        gradesCreateDate = createdate;
                                        customerLevelList.clear();
                                        customerLevelIdList.clear();
                                        for (int j = 0; j < jaa.length(); j++) {
                                            JSONObject jooo = (JSONObject) jaa.get(j);
                                            String itemkey = jooo.getString("itemkey");
                                            String itemname = jooo.getString("itemname");
                                            customerLevelList.add(itemname);
                                            customerLevelIdList.add(itemkey);
                                        }
                                    } else if (propertykey.equals("ownership")) {
                                        shipTitle = Propertyname;
                                        shipCreateDate = createdate;
                                        natureOfTheCompanyList.clear();
                                        natureOfTheCompanyIdList.clear();
                                        for (int j = 0; j < jaa.length(); j++) {
                                            JSONObject jooo = (JSONObject) jaa.get(j);
                                            String itemkey = jooo.getString("itemkey");
                                            String itemname = jooo.getString("itemname");
                                            natureOfTheCompanyList.add(itemname);
                                            natureOfTheCompanyIdList.add(itemkey);
                                        }
                                    }
                                }
                            }
                        }else if("101".equals(code)){
                            message.what = -3;
                        }else if("115".equals(code)){
                            message.what = GET_PROPERTY_LIST_NODATA;
                        }else if("202".equals(code)){
                            message.what = -1;
                        }else if ("505".equals(code)) {
                            message.what = 505;
                        }else {
                            message.what = GET_PROPERTY_LIST_FAILED;
                        }
                    }else{
                        message.what = GET_PROPERTY_LIST_FAILED;
                    }
                }catch (SocketTimeoutException e){
                    System.out.println(""+e.getMessage());
                    message.what = HTTP_TIMEOUT;
                }catch (ConnectException e){
                    message.what = NETWORK_CONNECTION_FAILS;
                }catch (Exception e){
                    System.out.println(""+e.getMessage());
                    message.what = GET_PROPERTY_LIST_FAILED;
                }
                // Reached on every path, so each property request produces exactly one message.
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * 重新天加载本地数据
     */
    private void reLoad() {
        // Splits the comma-joined strings written by the save methods back into lists. Example:
        // "1-10,11-50" becomes ["1-10","11-50"]. split returns at least one element, so each list
        // is always cleared, and an empty stored string gives a list with one empty entry.
        String work = customerProperty.getWork();
        String workKey = customerProperty.getWorkKey();
        String grade = customerProperty.getGrade();
        String gradeKey = customerProperty.getGradekey();
        String ship = customerProperty.getShip();
        String shipKey = customerProperty.getShipKey();
        String[] strSplit00 = work.split("\\,");//定义一个数组包含接收过来的字符串  
        String[] strSplit01 = workKey.split("\\,");//定义一个数组包含接收过来的字符串  
        if (strSplit00.length > 0) {
            numberOfEmployeesList.clear();
            for (String s : strSplit00) {
                numberOfEmployeesList.add(s);
            }
        }
        if (strSplit01.length > 0) {
            numberOfEmployeesIdList.clear();
            for (String s : strSplit01) {
                numberOfEmployeesIdList.add(s);
            }
        }
        String[] strSplit10 = grade.split("\\,");//定义一个数组包含接收过来的字符串  
        String[] strSplit11 = gradeKey.split("\\,");//定义一个数组包含接收过来的字符串  
        if (strSplit10.length > 0) {
            customerLevelList.clear();
            for (String s : strSplit10) {
                customerLevelList.add(s);
            }
        }
        if (strSplit11.length > 0) {
            customerLevelIdList.clear();
            for (String s : strSplit11) {
                customerLevelIdList.add(s);
            }
        }
        String[] strSplit20 = ship.split("\\,");//定义一个数组包含接收过来的字符串
        String[] strSplit21 = shipKey.split("\\,");//定义一个数组包含接收过来的字符串
        if (strSplit20.length > 0) {
            natureOfTheCompanyList.clear();
            for (String s : strSplit20) {
                natureOfTheCompanyList.add(s);
            }
        }
        if (strSplit21.length > 0) {
            natureOfTheCompanyIdList.clear();
            for (String s : strSplit21) {
                natureOfTheCompanyIdList.add(s);
            }
        }
    }

    /**
     * 处理网络请求数据回调
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs on the main thread and turns worker results into UI changes. Every list-request
            // outcome ends the pull spinner and the progress dialog.
            switch (message.what) {
                case GET_PROPERTY_LIST_NODATA:
                    reLoad();
                    break;
                case GET_PROPERTY_LIST_SUCCESS:
                    saveData();
                    break;
                case GET_PROPERTY_LIST_FAILED:
                    break;
                case HTTP_TIMEOUT:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                // Assigns sort letters, sorts the accumulated pages, copies them into the
                // adapter's list and refreshes. It then starts a property sync, so each successful
                // list load also syncs options.
                case GET_SHORTMESSAGE_LIST_SUCCESS:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    filledSortData(clienteles_bk);
                    Collections.sort(clienteles_bk,pinyinComparator);
                    clienteles.clear();
                    clienteles.addAll(clienteles_bk);
                    reflushUI();
                    getPropertyList();
                    break;

                // A failed list load still refreshes the list and starts a property sync.
                case GET_SHORTMESSAGE_LIST_FAILED:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    reflushUI();
                    getPropertyList();
                    break;
                case GET_SHORTMESSAGE_SEARCH_LIST_SUCCESS:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    reflushUI();

                    break;
                case GET_SHORTMESSAGE_SEARCH_LIST_FAILED:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    reflushUI();
                    break;
                // Code 202 from the server shows a session message, opens login and finishes the
                // host activity.
                case -1: {
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getActivity(),R.string.session_tip,Toast.LENGTH_SHORT).show();
                    Intent _intent = new Intent();
                    _intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(_intent);
                    getActivity().finish();
                    break;
                }
                // Code 505 shows a login-limitation message and leaves for login the same way as
                // -1.
                case 505: {
                    closeProgressDialog();
                    pullToRefreshListView.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                }
                // Code 101 goes to login only when no username is set; otherwise it just stops the
                // spinners.
                case -3:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    String userName = Config.USERNAME;
                    if (userName == null || userName.trim().equals("")) {
                        //退出程序
                        closeProgressDialog();
                        Intent _intent1 = new Intent();
                        _intent1.setClass(getActivity(), LoginActivity.class);
                        startActivity(_intent1);
                        getActivity().finish();
                    }
                    break;
                // Code 106 is treated as an empty result, and the visible list is cleared.
                case -2:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    clienteles.clear();
                    myCustomerAdapter.notifyDataSetChanged();
                    break;
                // Performs the same action as the popup's btn_1 for the current scope, then closes
                // the popup.
                case 6:
                    if(myChecked) {
                        Intent _intent = new Intent();
                        _intent.setClass(getActivity(), AddPersonClienteleActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("interType", "CustomerList");
                        extras.putStringArrayList("csList",clienteleSourceList);
                        extras.putStringArrayList("csIdList", clienteleSourceIdList);
                        extras.putStringArrayList("neList", numberOfEmployeesList);
                        extras.putStringArrayList("neIdList", numberOfEmployeesIdList);
                        extras.putStringArrayList("clList", customerLevelList);
                        extras.putStringArrayList("cllIdList", customerLevelIdList);
                        extras.putStringArrayList("IList", IndustryList);
                        extras.putStringArrayList("IIdList", IndustryIdList);
                        extras.putStringArrayList("ncList", natureOfTheCompanyList);
                        extras.putStringArrayList("ncIdList", natureOfTheCompanyIdList);
                        _intent.putExtras(extras);
                        startActivityForResult(_intent, 102);
                    }else {
                        Intent selectUserIntent = new Intent(getActivity(),SharesChooseAuthorityActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("flag", "customer");
                        bundle1.putStringArrayList("sharedId", sharedId);
                        bundle1.putStringArrayList("sharedName", sharedName);
                        bundle1.putStringArrayList("sharedPhone", sharedPhone);
                        bundle1.putStringArrayList("sharedDeptId", sharedDeptId);
                        bundle1.putStringArrayList("sharedDeptCode", sharedDeptCode);
                        bundle1.putStringArrayList("sharedDeptName", sharedDeptName);
                        selectUserIntent.putExtras(bundle1);
                        startActivityForResult(selectUserIntent, 300);
                    }
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                case 7:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });


    /**
     * 修改菜单
     */
    private void modifyMenu(){
        // Rebuilds the labels for the current scope and swaps btnMore's icon. In the company scope
        // the second label offers the order that the next btn_2 tap switches to: name order while
        // orderByDate is true, time order otherwise.
        menu.clear();
        if(myChecked){
            btnMore.setImageResource(R.drawable.ibu_card_menu);
            menu.add("新建客户");
            menu.add("自定义属性");
            menu.add("取消");
        }else{
            btnMore.setImageResource(R.xml.search_selector);
            if(orderByDate){
                menu.add("按归属人查询");
                menu.add("按名称排序查询");
                menu.add("取消");
            }else {
                menu.add("按归属人查询");
                menu.add("按时间排序查询");
                menu.add("取消");
            }
        }
    }

    /**
     * Builds the creatorIds filter from the shared lists and needs sharedName to be at least as
     * long as sharedId. Example: ids ["3","8"] and names ["A","B"] give
     * {"creatorIds":[{"employeeId":"3","employeeName":"A"},{"employeeId":"8","employeeName":"B"}]}.
     * A null sharedId gives an empty array.
     */
    private String getSeachText(){
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"creatorIds\":[");
        if (sharedId != null) {
            for (int i = 0; i < sharedId.size(); i++) {
                sb.append("{");
                sb.append("\"employeeId\":\"" + sharedId.get(i) + "\",");
                sb.append("\"employeeName\":\"" + sharedName.get(i) + "\"");
                sb.append("}");
                if (i != sharedId.size() - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }

    /***
     * 搜索
     */
    private void searchRefresh() {
        // Resets paging to page 1 of 1 before the response arrives. A pull-up in the meantime
        // takes currentpage to 2, which exceeds totalpage 1 and shows the last-page toast.
        currentpage = 1;
        totalpage = 1;
        // isSearch chooses the search endpoint over the plain list. isSearchList is passed on so
        // the search text is sent as data rather than keyword.
        if (isSearch) {
            if(isSearchList){
                getSearchPersonClientele(search, currentpage, true,isSearchList);
            }else {
                getSearchPersonClientele(search, currentpage, true,isSearchList);
            }
        } else {
            getPersonClientele(currentpage, true);
        }
    }


    /**
     * 帮助提示内容
     */

    String[] args={"1、这是一个轻量级的CRM ！",
            "2、关联和管理你的客户联系人 ！",
            "3、所有订单尽在掌握！",
            "4、客户数据分析汇总，一清二楚！"};
    /**
     * Pairs by index with args to form the four pages of the help dialog.
     */
    private int[] res = { R.drawable.qyyh_1, R.drawable.qyyh_2,
            R.drawable.qyyh_3, R.drawable.qyyh_4};
}
