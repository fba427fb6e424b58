/*
 * Lists the sharers of a work-collaboration item, building each sharer from parallel string lists
 * passed in the intent extras. onCreate builds the screen only when Config.USERNAME is set; it
 * calls initView to bind the views and then initData to fill the list. Each entry gets an index
 * letter from the pinyin of its name, so the side bar can jump to the first entry under a touched
 * letter. The list is read-only: the back button, the confirm button and the hardware back key all
 * just finish the activity.
 */
package com.belvolin.schedule;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolin.schedule.adapter.PublicContactAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.model.Shared;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 工作协同共享者列表界面
 */
public class IBUScheduleWorkDetailActivity extends BaseActivity {
	private ImageButton ibBack;
	private Button btnConfirm;
	private TextView titleTextView;
	private Button btnSearch;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private SideBar sideBar;
	private TextView dialog;
	private CharacterParser characterParser;// 汉字转换成拼音的类
	private PublicContactAdapter publicContactAdapter;
	private LinearLayout linearLayout;

	/**
	 * 获取短息提示消息列表
	 */
	public static final int			GET_SHORTMESSAGE_LIST                 = 1001;

	public static final int			GET_SHORTMESSAGE_LIST_SUCCESS         = 100101;
	public static final int			GET_SHORTMESSAGE_LIST_FAILED          = 100102;
	public static final int         NETWORK_CONNECTION_FAILS              = 100103;
	public static final int         HTTP_TIMEOUT                          = 100104;

	// 返回数据
	private ArrayList<Shared> shareds = new ArrayList<Shared>();	// 获取得到的共享者数据
	/**
	 * The seven lists are parallel: index i in each list describes the same sharer, and the size
	 * of sharedId decides how many sharers exist.
	 */
	private ArrayList<String> sharedId = null;                    	// 员工编号列表
	private ArrayList<String> sharedName = null;                    // 员工姓名列表
	private ArrayList<String> sharedPhone = null;                   // 员工手机号列表
	private ArrayList<String> sharedDeptId = null;                  // 员工部门id列表
	private ArrayList<String> sharedDeptCode = null;                // 员工部门code列表
	private ArrayList<String> sharedDeptName = null;                // 员工部门Name列表
	private ArrayList<String> sharedUrl = null;                     // 员工图像url列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // When Config.USERNAME is null, no layout is set and neither initView nor initData runs,
		 // so the activity stays blank.
		 if (Config.USERNAME != null)
	        {
			// requestWindowFeature has to be called before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
			setContentView(R.layout.layout_list_public);
			initView();
			initData();
	        }
	}

	public void initView() {
		ibBack = (ImageButton) findViewById(R.id.btn_public_back);
		btnConfirm = (Button) findViewById(R.id.btn_public_confirm);
		titleTextView = (TextView) findViewById(R.id.tv_public_title);
		btnSearch = (Button) findViewById(R.id.btn_public_search);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_public_ptlv);
		// The inner ListView of the pull-to-refresh wrapper receives both the adapter and the
		// side-bar jumps.
		listView = pullToRefreshListView.getRefreshableView();
		sideBar = (SideBar) findViewById(R.id.public_sidrbar);
		dialog = (TextView) findViewById(R.id.public_dialog);

		linearLayout = (LinearLayout) findViewById(R.id.rl_public_tsearch);

	}

	private void initData() {

		// Hides the search row because this list is only for viewing.
		linearLayout.setVisibility(View.GONE);
		titleTextView.setText("工作协同");

		characterParser = CharacterParser.getInstance();

		// These empty lists are kept only when the intent has no extras; the loop below then
		// builds no entries.
		sharedId = new ArrayList<String>();                    	        // 员工编号列表
		sharedName = new ArrayList<String>();                    		// 员工姓名列表
		sharedPhone = new ArrayList<String>();                   		// 员工手机号列表
		sharedDeptId = new ArrayList<String>();                  		// 员工部门id列表
		sharedDeptCode = new ArrayList<String>();                		// 员工部门code列表
		sharedDeptName = new ArrayList<String>();                		// 员工部门Name列表
		sharedUrl = new ArrayList<String>();                     		// 员工图像url列表

		// While a letter is touched, the side bar shows it in this overlay text view.
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			// publicContactAdapter is assigned at the end of initData, and initData finishes
			// before any touch can arrive here.
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = publicContactAdapter.getPositionForSection(s.charAt(0));
				// -1 means no entry has that letter, so the list does not move.
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});

		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
        {
			// Each key replaces its matching empty list; any of these lists may be shorter than
			// sharedId.
			sharedId = bundle.getStringArrayList("sharedId");
			sharedName = bundle.getStringArrayList("sharedName");
			sharedPhone = bundle.getStringArrayList("sharedPhone");
			sharedDeptId = bundle.getStringArrayList("sharedDeptId");
			sharedDeptCode = bundle.getStringArrayList("sharedDeptCode");
			sharedDeptName = bundle.getStringArrayList("sharedDeptName");
			sharedUrl = bundle.getStringArrayList("sharedUrl");
        }
		
		// sharedId sets the count, and a shorter list gives "" for the missing fields; for
		// example, 3 ids and 2 names leave the third sharer with an empty name.
		for (int i = 0; i < sharedId.size(); i++) { 
			Shared shared = new Shared();
			shared.setEmployeeId(sharedId.get(i));
			shared.setEmployeeName((sharedName.size() > i) ? sharedName.get(i):"");
			shared.setEmployeePhone((sharedPhone.size() > i) ? sharedPhone.get(i):"");
			shared.setDepartmentId((sharedDeptId.size() > i) ? sharedDeptId.get(i):"");
			shared.setDepartmentCode((sharedDeptCode.size() > i) ? sharedDeptCode.get(i):"");
			shared.setDepartmentName((sharedDeptName.size() > i) ? sharedDeptName.get(i):"");
			shared.setHeaderImg((sharedUrl.size() > i) ? sharedUrl.get(i):"");
			
			shareds.add(shared); 
		}
		// Tags each entry without reordering it, so the entries keep the order of the intent
		// lists.
		filledSortData(shareds);
		publicContactAdapter = new PublicContactAdapter(this, shareds);
		publicContactAdapter.setIsShowCheck(false);
		listView.setAdapter(publicContactAdapter);
		
	}

	/**
	 * 根据姓名拼音首字母设置索引标签（首字母不是英文字母的，则设置为"#"）
	 */
	private void filledSortData(ArrayList<Shared> clienteleContacts) {
		// Example: a name whose pinyin starts with "z" gets "Z"; an empty name, or pinyin that
		// starts with a digit or a symbol, gets "#".
		for (Shared clienteleContact : clienteleContacts) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(clienteleContact.getEmployeeName());
			String sortString;
			// 获取拼音字母的首字母，大写
			if (pinyin.length() > 0)
				sortString = pinyin.substring(0, 1).toUpperCase();
			else
				sortString = "";
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				clienteleContact.setSortLetters(sortString.toUpperCase());
			} else {
				clienteleContact.setSortLetters("#");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes directly and consumes the back key, so super never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
