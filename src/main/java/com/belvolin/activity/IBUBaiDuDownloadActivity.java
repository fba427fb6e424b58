/*
 * Shows a preview of a file named by the "fileName" extra, with an icon picked from its extension
 * and one action button. If the file already exists under Config.FILE_DOWNLOADPATH, the button
 * opens it. Otherwise the button broadcasts a "MYFILEDOWNLOAD" request and shows a downloading
 * label. A receiver is registered in initData and unregistered in onDestroy. When it hears
 * "MYBAIDUFILEDOWNLOADOK" it relabels the button to open the file. The second button is hidden.
 */
package com.belvolin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ReadFiles;

import java.io.File;

public class IBUBaiDuDownloadActivity extends BaseActivity{
	
	private ImageButton mImageButtonBack;
	private Button mButtonDown,mButtonNet;
	private TextView mTextViewName;
	private ImageView mImageViewIcon;
	private String mFileName;
	/**
	 * Built once with the activity, so the same instance is registered in initData and
	 * unregistered in onDestroy. unregisterReceiver needs exactly the instance that was
	 * registered.
	 */
	private myBadiDuFileDownLoadOk mFileDownLoadOk = new myBadiDuFileDownLoadOk();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ibu_chatfile_preview);
		initView();
		// initView must run first, because initData uses the view fields it fills.
		initData();
	}
	
	void initView()
	{
		mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_back);
		mTextViewName = (TextView) findViewById(R.id.ibu_file_name);
		mButtonDown = (Button) findViewById(R.id.button1);
		mButtonNet = (Button) findViewById(R.id.button2);
		mImageViewIcon = (ImageView) findViewById(R.id.imageView1);	
		
	}
	
	void initData()
	{
		// The activity requires a "fileName" extra. getExtras() returns null when the intent
		// carries no extras at all.
		mFileName = this.getIntent().getExtras().getString("fileName");
		mTextViewName.setText(mFileName);
		
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		setIcon(mFileName);
		
		mButtonDown.setText("下载文件");
		
		mButtonDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The path is plain concatenation with no separator added. For example, "a.pdf"
				// resolves to FILE_DOWNLOADPATH + "a.pdf".
				File _file = new File(Config.FILE_DOWNLOADPATH+mFileName);
				if(_file.exists())
				{
					// A click after the download finishes also takes this branch, because the
					// existence check is repeated on every click.
					Intent _intent =  ReadFiles.openFile(Config.FILE_DOWNLOADPATH+mFileName);
					startActivity(_intent);
					
				}
				else
				{
					// Ask the download service to fetch the file
					Intent _intent = new Intent("MYFILEDOWNLOAD");
					Bundle _bundle = new Bundle();
					_bundle.putString("fileName", mFileName);
					_bundle.putInt("type", 3);
					_bundle.putInt("fileID", 0);
					_intent.putExtras(_bundle);
					sendBroadcast(_intent);
					
					mButtonDown.setBackgroundDrawable(getResources().getDrawable(R.drawable.ibu_register_btn_selector));
					mButtonDown.setText("下载中...");	
				}
				
			}
		});
		
		mButtonNet.setVisibility(View.INVISIBLE);
		
		// Registered during onCreate and released in onDestroy, so the receiver is live for the
		// whole lifetime of the activity.
		registerReceiver(mFileDownLoadOk, new IntentFilter(myBadiDuFileDownLoadOk.IBU_MYBAIDUFILEDOWNLOADOK));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFileDownLoadOk);
	}
	
	public class myBadiDuFileDownLoadOk extends BroadcastReceiver
	{
		public static final String IBU_MYBAIDUFILEDOWNLOADOK = "MYBAIDUFILEDOWNLOADOK";
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(IBU_MYBAIDUFILEDOWNLOADOK))
			{
				// Only the label changes here. The next click opens the file because the existence
				// check in the click handler now finds it on disk.
				mButtonDown.setText("打开文件");
			}
			
		}
		
	}
	
	private void setIcon(String p_FileName)
	{
		// lastIndexOf takes the final dot, so "report.v2.pdf" yields ".pdf". A name with no dot,
		// such as "README", gives -1 and the generic icon.
		int _index = p_FileName.lastIndexOf(".");
		if(_index < 0)
		{
			mImageViewIcon.setImageResource(R.drawable.ibu_icon_other);
			return;
		}
		String  _sub = p_FileName.substring(_index);
			// The comparison is case-sensitive and exact, so ".JPG" and ".docx" both fall through
			// to the generic icon.
			if(_sub.equals(".jpg"))
			{
				mImageViewIcon.setImageResource(R.drawable.ibu_icon_jpg);
			}
			else if (_sub.equals(".doc")) {
				mImageViewIcon.setImageResource(R.drawable.ibu_icon_word);
			}
			else if (_sub.equals(".xls")) {
				mImageViewIcon.setImageResource(R.drawable.ibu_icon_excel);
			}
			else if(_sub.equals(".ppt")) {
				mImageViewIcon.setImageResource(R.drawable.ibu_icon_ppt);
			}
			else if(_sub.equals(".txt"))
			{
				mImageViewIcon.setImageResource(R.drawable.ibu_icon_txt);
			}
			else if(_sub.equals(".pdf"))
			{
				mImageViewIcon.setImageResource(R.drawable.ibu_icon_pdf);
			}
			else
			{
				mImageViewIcon.setImageResource(R.drawable.ibu_icon_other);
			}
	}
}
