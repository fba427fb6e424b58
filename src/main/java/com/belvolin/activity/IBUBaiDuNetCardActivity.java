/*
 * Shows a one-row table whose only entry opens IBUBaiduCloudActivity and passes the caller's
 * extras on to it. The "type" extra ("1", "2" or "6") picks the request code used to start it.
 * When a RESULT_OK result comes back and its request code matches the returned "type", the data is
 * handed back to this activity's own caller and the activity finishes. It acts as a relay. With no
 * extras, the cloud screen is started without expecting a result.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolin.schedule.IBUScheduleActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;

public class IBUBaiDuNetCardActivity extends BaseActivity{
	
	private ImageButton mImageButtonBack;
	private UITableView mUITableView;
	private  LayoutInflater mlayoutInflater;
	/**
	 * Holds the extras read in intiData. The click listener reads them later to choose the request
	 * code. It is null when the caller sent no extras.
	 */
	private Bundle bundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_baidu_netcard);
        // intiView fills the view fields that intiData then uses, so the order matters.
        intiView();
        intiData();
	}
	
	void intiView(){
		mImageButtonBack = (ImageButton) findViewById(R.id.ibu_baidu_btnback);
		mUITableView = (UITableView) findViewById(R.id.utv_detail_function1);	
	}
	
	void intiData(){
		bundle = this.getIntent().getExtras();
		mlayoutInflater = LayoutInflater.from(this);	
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		UITableViewClickListener listener = new UITableViewClickListener();
		mUITableView.setClickListener(listener);
		// px2dip multiplies by the display density, giving pixels for 70 dp.
		mUITableView.setItemHeight(px2dip(this, 70));
		
		RelativeLayout allianceView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item11, null);
        ((TextView) allianceView.findViewById(R.id.tv_title)).setText("百度云");
        ((ImageView)allianceView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.ibu_icon_baidu);
		ViewItem viewItem = new ViewItem(allianceView);
        mUITableView.addViewItem(viewItem) ;
        
        
        mUITableView.commit();	
	}
	
	public  int px2dip(Context context, float p_Px) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    
	    // The +0.5f rounds to the nearest whole number. At density 1.5: 70*1.5+0.5 = 105.5, cast
	    // to 105.
	    return (int) (p_Px * scale + 0.5f);
	}
	
	private class UITableViewClickListener implements UITableView.ClickListener
	{
		@Override
		public void onClick(int index) {
			switch (index) {
			// Index 0 is the single row added in intiData.
			case 0:
				Intent _intent = new Intent();
				if(bundle != null)
				{
					// The caller type decides which request code the result comes back with
					_intent.putExtras(bundle);
					// Callers that pass extras must include a "type" string. If the type is not
					// "1", "2" or "6", no activity is started.
					if(bundle.getString("type").equals("1"))
					{						
						_intent.setClass(IBUBaiDuNetCardActivity.this, IBUBaiduCloudActivity.class);
						IBUBaiDuNetCardActivity.this.startActivityForResult(_intent, 4);
					}
					else if(bundle.getString("type").equals("2"))
					{
						_intent.setClass(IBUBaiDuNetCardActivity.this, IBUBaiduCloudActivity.class);
						IBUBaiDuNetCardActivity.this.startActivityForResult(_intent, IBUBusinessCircleActivity.RESULT_LOAD_FILE);
					}
					else if(bundle.getString("type").equals("6"))
					{
						_intent.setClass(IBUBaiDuNetCardActivity.this, IBUBaiduCloudActivity.class);
						IBUBaiDuNetCardActivity.this.startActivityForResult(_intent, IBUScheduleActivity.RESULT_LOAD_FILE);
					}
				}
				else
				{				
					// Started without a result, so onActivityResult's relay never runs for this
					// path.
					_intent.setClass(IBUBaiDuNetCardActivity.this, IBUBaiduCloudActivity.class);
					IBUBaiDuNetCardActivity.this.startActivity(_intent);
				}
					
				break;

			default:
				break;
			}
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as backing out, is ignored and this screen stays
		// open.
		if (resultCode == RESULT_OK) {
			
			// This local shadows the field. It holds the returned extras, so the type checked
			// below is the one the cloud screen sent back, not the caller's.
			Bundle bundle = data.getExtras();
			// Request code 4 pairs with the type "1" launch in the click listener.
			if (requestCode == 4) {
					if(bundle!= null && bundle.getString("type").equals("1"))
					{
						Intent _intent = new Intent();
						_intent.setClass(IBUBaiDuNetCardActivity.this, ChatRoomActivity.class);
						_intent.putExtras(data.getExtras());
						// The result goes to whichever activity started this one for a result.
						// finish() then delivers it.
						IBUBaiDuNetCardActivity.this.setResult(RESULT_OK, _intent);
						IBUBaiDuNetCardActivity.this.finish();
					}
			} else if (requestCode == IBUBusinessCircleActivity.RESULT_LOAD_FILE) {
					// Same relay as above, for type "2" launched with
					// IBUBusinessCircleActivity.RESULT_LOAD_FILE.
					if(bundle != null && bundle.getString("type").equals("2") )
					{
						Intent _intent = new Intent();
						_intent.setClass(IBUBaiDuNetCardActivity.this, IBUBusinessCircleActivity.class);
						_intent.putExtras(data.getExtras());
						IBUBaiDuNetCardActivity.this.setResult(RESULT_OK, _intent);
						IBUBaiDuNetCardActivity.this.finish();
					}
			} else if (requestCode == IBUScheduleActivity.RESULT_LOAD_FILE) {
					// Same relay as above, for type "6" launched with
					// IBUScheduleActivity.RESULT_LOAD_FILE.
					if(bundle!= null && bundle.getString("type").equals("6"))
					{
						Intent _intent = new Intent();
						_intent.setClass(IBUBaiDuNetCardActivity.this, IBUScheduleActivity.class);
						_intent.putExtras(data.getExtras());
						IBUBaiDuNetCardActivity.this.setResult(RESULT_OK, _intent);
						IBUBaiDuNetCardActivity.this.finish();
					}
			}
		}
	}
}
