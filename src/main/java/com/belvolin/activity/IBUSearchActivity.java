/*
 * Filters a list of Partner records as the user types, and opens a detail screen when a result is
 * tapped. On each edit, mDataList is rebuilt from mDataList_BK, and a message is posted so
 * myHandler can update the tip text and list visibility. Every way out of the screen hides the
 * keyboard, sets RESULT_OK with an intent naming IBUMainActivity, and finishes: a background tap,
 * the cancel button, the back key or picking a result. initView must run before initData, because
 * initData attaches listeners to the views initView looks up.
 */
package com.belvolin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IBUSearchActivity extends BaseActivity {
	private Button mButtonCancel;
	private EditText mEditText;
	private LinearLayout mLinearlayout;
	private ListView mListView;
	private TextView mTextView;
	private int mType;
	private int sType;
	/**
	 * Holds the matches now shown. Item clicks index into it by row position, so its order must
	 * match the list rows.
	 */
	private ArrayList<Partner> mDataList = new ArrayList<Partner>();
	/**
	 * Holds the full, unfiltered set that every keystroke filters against. Filtering only reads it
	 * and never changes it.
	 */
	private ArrayList<Partner> mDataList_BK = new ArrayList<Partner>();
	private InputMethodManager imm;
	private String req;
	private String mSearchText;
	private GarratiaProgressDialog pbDialog;
    private String mResultString;
    
    //常量
	public static final int HTTP_TIMEOUT = 2100104;
	public static final int NETWORK_CONNECTION_FAILS = 2100103;
	public static final int GET_FRIENDS_LIST = 21001;
	public static final int GET_FRIENDS_LIST_SEARCH = 21005;
	public static final int GET_FRIENDS_LIST_FAILED = 2100102;
	public static final int GET_FRIENDS_LIST_SUCCESS = 2100101;
	public static final int GET_WORKMATE_LIST_SUCCESS = 2100105;
	/**
	 * These are the paging counters checked by the GET_FRIENDS_LIST_SUCCESS case. Both start at 1,
	 * so they begin equal.
	 */
	int mTotalpage = 1;
	int mCurrentpage = 1;
	
	/**
	 * These are the paging counters for the GET_WORKMATE_LIST_SUCCESS case. Since both start at 1,
	 * the keyboard shows on the first such message.
	 */
	int cTotalpage = 1;
	int cCurrentpage = 1;
	
	private ImageLoadingListener animateFirstListener =  new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private ImageLoader imageLoader =  ImageLoader.getInstance();
	
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper, and its
	 * view updates run there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_FRIENDS_LIST_SUCCESS:
				if(mCurrentpage != mTotalpage){
				}
				break;
				
			case GET_FRIENDS_LIST_SEARCH:
				// The list is not hidden in this branch; only the tip is shown.
				if(mDataList.size() == 0){
					mTextView.setVisibility(View.VISIBLE);
					mTextView.setText("没有搜索出信息");
				}else{
					mTextView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				break;
				
			case GET_WORKMATE_LIST_SUCCESS:
				if(cCurrentpage == cTotalpage){
					imm.showSoftInput(mEditText,InputMethodManager.SHOW_FORCED);
				}
				break;
				
			// The three failure cases each toast mResultString, so that field must be set before
			// any of these messages is sent.
			case NETWORK_CONNECTION_FAILS:
				Toast.makeText(IBUSearchActivity.this, mResultString, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				Toast.makeText(IBUSearchActivity.this, mResultString, Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(IBUSearchActivity.this, mResultString, Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_main_contact_search);
		initView();
		// Order matters: initData dereferences the views found in initView, and they are null
		// until then.
		initData();
	}

	void initView() {
		mButtonCancel = (Button) findViewById(R.id.ibu_main_contact_btncancel);
		mLinearlayout = (LinearLayout) findViewById(R.id.ibu_main_contact_ll);
		mListView = (ListView) findViewById(R.id.ibu_contact_search_lv);
		mTextView = (TextView)findViewById(R.id.ibu_main_contacts_tips);
		mEditText = (EditText) findViewById(R.id.ibu_main_contact_etdsearch);

	}

	void initData() {
		mLinearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				Intent intent = new Intent();
				intent.setClass(IBUSearchActivity.this, IBUMainActivity.class);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		mButtonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				Intent intent = new Intent();
				intent.setClass(IBUSearchActivity.this, IBUMainActivity.class);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		mEditText.addTextChangedListener(mTextWatcher);
        // imm is assigned only after the watcher is attached. The listeners read it only when they
        // fire later, so it is set by then.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        mListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
				return false;
			}
		});
        
        mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position and selects the matching entry in mDataList.
				Partner p = mDataList.get(arg2);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(IBUSearchActivity.this,IBUUserDetailActivity.class);
				bundle.putString("username", p.getId());
				bundle.putString("nickname", p.getName());
				bundle.putString("signature", p.getSignture());
				intent.putExtras(bundle);
				startActivity(intent);
				
				// After the detail screen starts, this screen still reports RESULT_OK and
				// finishes. Going back from the details then returns to the caller, not to the
				// search.
				Intent _intent = new Intent();
				_intent.setClass(IBUSearchActivity.this, IBUMainActivity.class);
				setResult(Activity.RESULT_OK, _intent);
				finish();
			}
		});
	}
	
	
	
	/**
	 * Builds a one-field JSON object with the page number as a string, for example getData(3)
	 * gives {"currentpage":"3"}.
	 */
	public String getData(int currentpage){
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"currentpage\":\"" + String.valueOf(currentpage) + "\"");
        sb.append("}");
        return sb.toString();
    }
	
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Filtering restarts from the full backup each time rather than narrowing the last
			// result, so deleting characters widens the matches again. When the text is empty,
			// String.contains returns true, so every partner matches.
			mDataList.clear();
			for(Partner p : mDataList_BK){
				if(p.getId().contains(s) || p.getName().contains(s) || p.getPhone().contains(s) || p.getDept().contains(s)){
					mDataList.add(p);
				}
			}
			// The visibility change is left to the handler's GET_FRIENDS_LIST_SEARCH case rather
			// than done here.
			Message msg = new Message();
			msg.what = GET_FRIENDS_LIST_SEARCH;
			myHandler.sendMessage(msg);
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Each call builds a new dialog and overwrites pbDialog. Outside touches don't close it, but
	 * the back key can cancel it.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * Does nothing when no dialog is showing. Clearing the field keeps a later call from acting on
	 * a dismissed dialog.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed, which also finishes the activity; the
		// intent set here is what the caller receives.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		Intent intent = new Intent();
		intent.setClass(IBUSearchActivity.this, IBUMainActivity.class);
		setResult(Activity.RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Being a static nested class, it holds no reference to the activity. The synchronized wrapper
	 * lets displayedImages be shared across threads, and onLoadingComplete does nothing here.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	}
	
}
