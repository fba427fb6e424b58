/*
 * Collects project search criteria and hands them back to the caller as a result. onCreate builds
 * the screen only when Config.USERNAME is set: initView binds the widgets, then initData fills the
 * three spinners and picks the application-state options from the "categry" extra. The submit
 * button turns the current choices into a JSON-style string through getData, returns it under
 * "searchresult" with RESULT_OK and closes. The top-left icon and the back key close the screen
 * without a result.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.view.MyEditText;

/**
 * 项目搜索界面
 */
public class ProjectRecordSearchActivity extends BaseActivity {
	private ImageView gohome = null;
	private TextView topTextView = null;
	private MyEditText projectName;
	private Spinner applystate;
	private MyEditText projectOwner;
	private Spinner projectStatus;

	private MyEditText clientName = null;
	private Button button1 = null;
	private Spinner projectProgress = null;
	
	String[] values = new String[] {};

	private int categry;
	
	public String strtypeId;
    /**
     * Offered as application states when categry is 1; the chosen label itself is sent as
     * "applicationstate".
     */
    String[] searchwordApply = new String[] {"全部", "待提交", "待审批", "驳回" };
    String[] searchwordStatus = new String[] {"全部", "进行中", "完成", "关闭" };
    /**
     * Progress labels; getData sends the first entry as it is and strips the trailing percent sign
     * from the rest.
     */
    String[] searchwordProgress = new String[] {"全部", "10%", "20%", "40%", "60%", "80%", "90%", "100%"};
    /**
     * Shorter application-state list used for any categry other than 1, including when no extra is
     * passed.
     */
    String[] searchwordApplycomp = new String[] { "全部", "待审批", "驳回"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name nothing is inflated or bound, so the view fields stay null and no
		// listener is set.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.projectrecordsearch);

			initView();
			// initView must run first, because initData dereferences every widget field it
			// assigns.
			initData();
		}
	}

	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		applystate = (Spinner) findViewById(R.id.applystate);
		projectOwner = (MyEditText) findViewById(R.id.projectowner);
		projectStatus = (Spinner) findViewById(R.id.projectstatus);
		projectProgress = (Spinner) findViewById(R.id.project_Progress);
		projectName = (MyEditText) findViewById(R.id.projectName);
		clientName = (MyEditText) findViewById(R.id.clientname);
		button1 = (Button) findViewById(R.id.button_update);
	}

	public void initData() {
		topTextView.setText(R.string.searchword);
		gohome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 接收数据
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt yields 0 for a missing key, so an absent value selects the else branch
			// below.
			categry = bundle.getInt("categry");
		}
		if(categry == 1){
			// 应用的状态下拉选择
			ArrayAdapter<String> applyadapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, searchwordApply);
			applyadapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
			applystate.setAdapter(applyadapter);
		}else{
			ArrayAdapter<String> applyadapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, searchwordApplycomp);
			applyadapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
			applystate.setAdapter(applyadapter);
		}
		
		// The selection listeners do nothing; getData reads each spinner's current item only when
		// the button is pressed.
		applystate.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		ArrayAdapter<String> statusadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, searchwordStatus);
		statusadapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
		projectStatus.setAdapter(statusadapter);
		projectStatus.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 项目进展状态下拉选择
		ArrayAdapter<String> progressadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, searchwordProgress);
		progressadapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
		projectProgress.setAdapter(progressadapter);
		projectProgress.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 点击按钮返回所需要的查询数据
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// The class here only labels the result intent; setResult hands it to whoever
				// started this screen for a result, and nothing is launched.
				Intent intent = new Intent(ProjectRecordSearchActivity.this, ProjectRecordMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchresult", getData());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	// 封装返回的数据
	public String getData() {
		String progress = null;
		// For an ArrayAdapter the item id equals the position, so 0 means the first label is
		// selected, and that label is sent unchanged.
		if((int)projectProgress.getSelectedItemId() == 0){
			progress = projectProgress.getSelectedItem().toString();
		}else{
			// Drops the last character, so "40%" becomes "40" and "100%" becomes "100".
			progress = projectProgress.getSelectedItem().toString().substring(0, projectProgress.getSelectedItem().toString().length()-1);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// Free-text fields are trimmed and passed through MyTools.stringtoJson; spinner labels
		// come from the fixed arrays and are appended directly. With every spinner at its first
		// entry, state, applicationstate and projectprocess all read "全部".
		sb.append("\"name\":\""+MyTools.stringtoJson(projectName.getText().toString().trim())+"\",");
		sb.append("\"state\":\""+projectStatus.getSelectedItem().toString()+"\",");
		sb.append("\"ownername\":\""+MyTools.stringtoJson(projectOwner.getText().toString().trim())+"\",");
		sb.append("\"applicationstate\":\""+applystate.getSelectedItem().toString()+"\",");
		sb.append("\"projectprocess\":\""+progress+"\",");
		System.out.println("progress.substring(progress.length(), progress.length() - 1)"+progress);
		sb.append("\"clientele\":\""+MyTools.stringtoJson(clientName.getText().toString().trim())+"\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 系统键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without calling setResult, so the caller receives RESULT_CANCELED and no
		// search string.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
