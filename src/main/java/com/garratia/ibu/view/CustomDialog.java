/*
 * Shows a list dialog with the two entries in arr. A tap on the first entry sends a message with
 * what 6 and a tap on the second sends what 8, each with the dialog's id under the "id" key of its
 * Bundle, and then the dialog is dismissed. The layout comes from layoutRes and must contain a
 * ListView with id lv_customerdialog; its rows are inflated from customdialog_list_item1.
 */
package com.garratia.ibu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.ibu.R;

/*
 * 带“复制”“删除”选项的列表对话框
 */
public class CustomDialog extends Dialog {
	
	Context context;
	
	int layoutRes;
	
	private Message message;
	private Bundle bundle;
	private int id;
	private Handler handler;
	
	private myAdapter adapter;

	private ListView mListview;
	private String[] arr = {"复制","删除"};
	
	public CustomDialog(Context context){
		super(context);
		this.context = context;
	}
	
	public CustomDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		layoutRes = resLayout;
	}
	
	/**
	 * Only this constructor sets the handler and the id that item taps send; the other two leave
	 * them at null and 0.
	 */
	public CustomDialog(Context context,int theme, int resLayout,Handler handler, int id) {
		super(context, theme);
		this.context = context;
		layoutRes = resLayout;
		this.id = id;
		this.handler = handler;
	}
	
	/***
	 * 惯例，先初始化一下相关的数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		mListview = (ListView) findViewById(R.id.lv_customerdialog);
		adapter = new myAdapter(context);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position, which matches the index in arr.
				switch (arg2) {
				case 0:
					//点击复制
					message = new Message();
					message.what = 6;
					bundle = new Bundle();
					bundle.putInt("id", id);
					message.setData(bundle);
					handler.sendMessage(message);
					dismiss();
					break;
				case 1:
					//点击删除处理的方法
					message = new Message();
					message.what = 8;
					bundle = new Bundle();
					bundle.putInt("id", id);
					message.setData(bundle);
					handler.sendMessage(message);
					dismiss();
					break;
				}
			}
		});
	}

	
	/***
	 * 写一个适配器，子类为内部类
	 */
	class myAdapter extends BaseAdapter {
		private Context context;

		public myAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The row count follows arr, so the positions handled in onItemClick are 0 and 1.
			return arr.length;
		}

		@Override
		public Object getItem(int position) {
			return arr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused and only a new row is inflated, but the holder is rebuilt
			// and its text set on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.customdialog_list_item1, parent, false);
			}
			ViewHolder holer = new ViewHolder();
			holer.customDialogItem = (TextView) convertView.findViewById(R.id.tv_customdialog_item);
			holer.customDialogItem.setText(arr[position]);
			convertView.setTag(holer);
			return convertView;
		}
		private class ViewHolder {
			public TextView customDialogItem;
		}
	}

}
