/*
 * Reads the device's contacts on a worker thread, keeps each contact whose last listed phone
 * number starts with "1" and is not the signed-in account, and posts those numbers to a
 * batch-verification endpoint. The reply splits them into a header list of registered accounts
 * (state "1") and an alphabetically grouped main list of everyone else. Worker threads report only
 * through mHandler message codes, and its cases change the lists and call reflushUI to rebuild
 * both adapters. The flow runs getPhoneContacts, then message 900, then batchVerification, then
 * CONTACTS_BATCH_SUCCESS, then reflushUI. A tap on an add row posts a friend request through
 * addFriend.
 */
package com.brinevo.ibu.login_Register;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.utils.ActivityStartUtils;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.TitleBarNOActionView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_V3_5_Activity extends BaseActivity {
	/**
	 * The projection uses Phone constants against the Contacts table, and the _ID read from each
	 * row then serves as the CONTACT_ID filter in the per-contact phone query.
	 */
	String[] columns = new String[] { Phone.DISPLAY_NAME, Phone._ID };
	Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
	private MySortAdapter myAdapter;
	/**
	 * Passed as the last argument of NetUtil.NewHttpPost in both requests; the other constants are
	 * Message.what codes dispatched in mHandler.
	 */
	private static final int CONTACTS_KNOWLEDGE_LIST = 1002;
	private static final int CONTACTS_KNOWLEDGE_SUCCESS = 100201;
	private static final int CONTACTS_KNOWLEDGE_FAILED = 100202;
	private static final int HTTP_TIMEOUT = 100104;
	private static final int NETWORK_CONNECTION_FAILS = 100103;
	private static final int ADDCONTACTS_KNOWLEDGE_SUCCESS = 100205;
	private static final int CONTACTS_BATCH_SUCCESS = 100204;
	private LayoutInflater mlayoutInflater;

	/****** 悬浮头部 ****/
	private View mHeader;
	private TextView mTitle;
	private ListView mListViewHeader, mListView;

	private GarratiaProgressDialog pbDialog;
	/**
	 * Request body for batchVerification, whose thread reads it when it runs; addFriend also sets
	 * it, but its thread posts the captured data argument instead.
	 */
	private String map;// 添加联系人传递参数
	/**
	 * Unregistered contacts shown in the main list; entries whose number the server marks "1" are
	 * moved out into mAdds.
	 */
	private ArrayList<Partner> mContacts = new ArrayList<Partner>();
	private ArrayList<Partner> mContacts_BK = new ArrayList<Partner>();
	private ArrayList<Partner> mAdds = new ArrayList<Partner>();
	private String resultString = "";
	/**
	 * Accepted numbers, each prefixed with a comma, e.g. ",111,122"; getBatchData drops the
	 * leading comma.
	 */
	private String mPhoneBatch = "";
	/**
	 * Raw "accountResult" from the batch reply, in the form number|state,number|state, parsed in
	 * the CONTACTS_BATCH_SUCCESS case.
	 */
	private String mPhoneBatchResult = "";
	/**
	 * Numbers whose batch state is "1"; used to pick which contacts move into mAdds.
	 */
	ArrayList<String> mUser = new ArrayList<String>();
	/**
	 * Phone of the row whose add button was tapped last; addFriend captures it so the reply can
	 * mark that row.
	 */
	private String mAdd = "";
	private PinyinComparator pinyinComparator;
	private TextView dialog;
	private MyAdapter mAdapter;
	private Button bt_next;
	private CharacterParser characterParser;
	private ImageButton mImageButtonBack;
	private String mSearchText;
	private String mInvite = "";
	private InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_v3_5);
		// The contact read runs off the main thread. Its 900 message is handled on the main
		// thread, so it cannot run before onCreate returns, and initView and initData have already
		// set up the views by then.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPhoneContacts();
			}
		}).start();
		initView();
		initData();
	}

	public void initView() {
		((TitleBarNOActionView) findViewById(R.id.tb_title)).setTitle("添加联系人");
		mListView = (ListView) findViewById(R.id.ibu_main_contacts_lv);
		dialog = (TextView) findViewById(R.id.dialog);
		bt_next = (Button) findViewById(R.id.bt_next);
		mlayoutInflater = LayoutInflater.from(this);
		mHeader = mlayoutInflater.inflate(R.layout.ibu_main_contacts_header, null); // 头部
		mListViewHeader = (ListView) mHeader.findViewById(R.id.ibu_main_contacts_headerlv);			
		mTitle = (TextView) mHeader.findViewById(R.id.textView1);
	}

	void initData() {

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		mListView.setDivider(getResources().getDrawable(R.drawable.line_list));
		// 设置虚线颜色
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard on any touch; returning false lets the list still scroll and
		// handle the event.
		mListView.setOnTouchListener(new View.OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View arg0, MotionEvent arg1) {  
		        imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);      
		        return false;  
		    }  
		});
		mListViewHeader.setDivider(getResources().getDrawable(R.drawable.line_list));	
		// 设置虚线颜色
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityStartUtils.jump(Register_V3_5_Activity.this,IBUMainActivity.class);
				finish();
			}
		});
	}

	/**
	 * Runs on the worker thread. For each contact it runs a second query on the Phone table, and
	 * when the contact has several numbers the last row wins, with spaces removed (e.g. "138 0000
	 * 1111" becomes "13800001111"). Only non-empty numbers starting with "1" are kept, and the
	 * signed-in number (Config.USERNAME) is left out of both the batch string and the lists. A
	 * number stored under two contacts is added twice.
	 */
	private void getPhoneContacts() {

		ContentResolver resolver = getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(contactUri, columns, null, null,
				null);

		int PHONES_CONTACT_ID_INDEX = phoneCursor
				.getColumnIndex(Phone._ID);
		int PHONES_DISPLAY_NAME_INDEX = phoneCursor
				.getColumnIndex(Phone.DISPLAY_NAME);

		// On an empty cursor moveToFirst fails and isAfterLast reports true, so the loop body
		// never runs and only message 900 is sent.
		phoneCursor.moveToFirst();
		while (!phoneCursor.isAfterLast()) {
			// The id keeps its trailing tab when stored in the Partner; only the name is trimmed.
			String _id = phoneCursor.getString(PHONES_CONTACT_ID_INDEX)
					+ "\t";
			String name = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX)
					+ "\t";
			String phonenumber = "";
			// 根据contactID去Phone表中查询电话号码（因为该手机可能有多个电话号码，取最后一个）
			Cursor c = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
					+ "=" + phoneCursor.getString(PHONES_CONTACT_ID_INDEX),
					null, null);

			while (c.moveToNext()) {
				int p = c.getColumnIndex(Phone.NUMBER);
				String t = c.getString(p);
				phonenumber = "" + t.replace(" ", "");
			}
			c.close();

			if (phonenumber.trim().length() > 0
					&& phonenumber.substring(0, 1).equals("1")) {
				if (!phonenumber.equals(Config.USERNAME)) {
					mPhoneBatch += "," + phonenumber;
				}

			
				Partner p = new Partner();
				p.setId(_id);
				p.setName(name.trim());
				p.setPhone(phonenumber.trim());
				if (!Config.USERNAME.equals(phonenumber.trim())) {
					mContacts.add(p);
					mContacts_BK.add(p);
				}
				phonenumber = "";
			}

			phoneCursor.moveToNext();

		}

		phoneCursor.close();
		
		// Hands control back to mHandler on the main thread, which decides whether to start the
		// batch request.
		Message msg = mHandler.obtainMessage(900);
		msg.sendToTarget();
	}

	/**
	 * Created in a field initializer on the main thread, so it runs on the main looper, and every
	 * case that touches views or lists is safe from the worker threads. Returning false lets
	 * Handler.handleMessage run after the callback.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CONTACTS_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				break;
			case CONTACTS_KNOWLEDGE_FAILED:
				closeProgressDialog();
				// resultString holds the server's tip and is cleared once shown.
				Toast.makeText(Register_V3_5_Activity.this.getApplication(), resultString, Toast.LENGTH_SHORT)
						.show();
				resultString = "";
				break;
			case ADDCONTACTS_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				// Only the first header contact whose phone equals the added phone (msg.obj) is set
				// to "3", so its row shows the added tip.
				for (Partner pp : mAdds) {
					if (pp.getPhone().equals(msg.obj)) {
						pp.setSex("3");
						break;
					}
				}
				reflushUI();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(Register_V3_5_Activity.this, R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(Register_V3_5_Activity.this,
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// Worked example: accountResult "111|1,122|0" gives 111 the state "1", adds it to
			// mUser and sets its Partner's sex to "1", while 122 gets "0". The state is the last
			// "|" segment, so an item without "|" uses the number itself as its state. Afterwards
			// every contact in mUser moves to mAdds.
			case CONTACTS_BATCH_SUCCESS:
				closeProgressDialog();
				// 返回格式：号码|状态,号码|状态...
				String[] mResponds = mPhoneBatchResult.split("\\,");
				int l2 = mResponds.length;
				for (int k = 0; k < l2; k++) {
					String[] mll = mResponds[k].split("\\|");
					String mState = mll[mll.length - 1];
					if (mState.equals("1")) {
						mUser.add(mll[0]);
					}

					for (Partner pp : mContacts) {
						if (mll[0].equals(pp.getPhone())) {
							pp.setSex(mState);
						}
					}
				}
				for (Partner p : mContacts) {
					if (mUser.contains(p.getPhone())) {
						mAdds.add(p);
					}
				}
				// removeAll drops from the main list every entry equal to one in mAdds, so a
				// contact is listed under one heading only.
				mContacts.removeAll(mAdds);
				reflushUI();
				break;
			// Code "101" in either request's reply maps here.
			case -3:
				closeProgressDialog();
				Toast.makeText(Register_V3_5_Activity.this.getApplication(),
						R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
						.show();
				break;
			// Sent by getPhoneContacts. With no kept contacts no request is made, and reflushUI
			// never runs, so the lists stay empty.
			case 900:
				if (mContacts.size() > 0) {
					batchVerification();
				} else {			
					ToastUtils.show(Register_V3_5_Activity.this, "您的手机并没有任何用户", Toast.LENGTH_SHORT);						
				}
				break;
			default:
				closeProgressDialog();
				break;
			}
			return false;
		}
	});

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				reflushUI();
				break;
			}
		}
	};

	/**
	 * Rebuilds both lists from mContacts and mAdds. The header is removed first so repeated calls
	 * don't stack it, and it is added before setAdapter, which older Android versions require.
	 * Header height: 2 added contacts give 2*61+25 = 147, passed through px2dip. filledSortData
	 * must run before the sort because the comparator reads the sort letters. Both adapters are
	 * created anew on each call.
	 */
	private synchronized void reflushUI() {
		if (mListView.getHeaderViewsCount() > 0) {
			mListView.removeHeaderView(mHeader);
		}		
		int height = px2dip(this,(mAdds.size()*61+25));
		AbsListView.LayoutParams ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
		mHeader.setLayoutParams(ll);
		mListView.addHeaderView(mHeader);
		filledSortData(mContacts);
		Collections.sort(mContacts, pinyinComparator);
		myAdapter = new MySortAdapter(this,R.layout.ibu_main_contactslist_item, mContacts);
		mListView.setAdapter(myAdapter);
		mListView.setVisibility(View.VISIBLE);

		// 注意空页面需要单独处理
		if (mContacts.size() > 0) {
			myAdapter.notifyDataSetChanged();
			mListView.postInvalidate();
		} else {
		// An empty main list shows the nodata background in place of rows.
		mListView.setBackgroundResource(R.drawable.nodata);
		}
		
		mAdapter = new MyAdapter(this, R.layout.ibu_main_contacts_headerlist_item, mAdds);
		mListViewHeader.setAdapter(mAdapter);
	
		if (mAdds.size() > 0) {
			mAdapter.notifyDataSetChanged();
			mListViewHeader.postInvalidate();
		} else {
			// With no registered contacts the header's title is hidden.
			mTitle.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 为列表数据填充排序首字母
	 * 
	 * @param dataList
	 */
	private void filledSortData(ArrayList<Partner> dataList) {

		// Stores one sort letter per contact: "Zhang" gives "Z", while a spelling that starts with
		// a digit or a symbol gives "#".
		for (Partner item : dataList) {
			String pinyin = characterParser.getSelling(item.getName());
			// An empty spelling sorts as "#", because substring throws on an empty string.
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";

			if (sortString.matches("[A-Z]")) {
				item.setSortLetters(sortString.toUpperCase());
			} else {
				item.setSortLetters("#");
			}

		}

	}

	/**
	 * 添加联系人(加好友)
	 */
	public void addFriend(final String data) {
		// The phone is copied from mAdd now, so a later tap can't change which header row gets
		// marked. Reply code "100" sends ADDCONTACTS_KNOWLEDGE_SUCCESS with the phone as msg.obj.
		// "101" sends -3, and any other code, an empty reply or a JSON error (code stays "") sends
		// CONTACTS_KNOWLEDGE_FAILED. resultString is written here and read by the handler after
		// sendMessage.
		map = "";
		map = data;
		final String phone = mAdd;
		new Thread(new Runnable() {
			public void run() {
				String res;
				String code = "";
				Message message = new Message();
				try {
					message.obj = phone;
					res = NetUtil.NewHttpPost(Config.IBU_SENDFRIENDSREQUEST,data,Config.USERNAME,CONTACTS_KNOWLEDGE_LIST);

					if (!"".equals(res)) {
						JSONObject jo;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = ADDCONTACTS_KNOWLEDGE_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else {
							message.what = CONTACTS_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = CONTACTS_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					// Timeouts and refused connections get their own codes; the Exception catch
					// comes last so it only takes the remaining failures.
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = CONTACTS_KNOWLEDGE_FAILED;
				}
				// 通知机制
				mHandler.sendMessage(message);
			};
		}).start();
	}

	public void inviteFriend() {
	}

	/**
	 * 组装加好友请求参数
	 */
	public String getData(String mUserName, String mNickName, String mNote) {
		// Builds the friend-request JSON by hand, and JSONObject.quote escapes each value.
		// getData("111","Ann","") gives {"faccount":"111","fusername":"Ann","note ":""}. The key
		// "note " keeps its trailing space, and String.valueOf turns a null argument into "null".
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"faccount\":" + JSONObject.quote(String.valueOf(mUserName)) + ",");
		sb.append("\"fusername\":" + JSONObject.quote(String.valueOf(mNickName)) + ",");
		sb.append("\"note \":" + JSONObject.quote(String.valueOf(mNote)));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 打开对话框
	 * 
	 * @param title
	 * @param message
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/***
	 * 关闭等待框
	 */
	protected void closeProgressDialog() {
		// The null and showing check lets every handler case call this even when no dialog was
		// opened. Clearing the field makes a second call do nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * 批量验证通讯录号码
	 */
	private void batchVerification() {
		// map is set before the thread starts, and the thread reads it at run time.
		map = "";
		map = getBatchData();
		new Thread(new Runnable() {
			public void run() {
				String res;
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.NewHttpPost(Config.IBU_BATCHVERIFICATION,map,Config.USERNAME,CONTACTS_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
							// Stored before the message is sent, so the CONTACTS_BATCH_SUCCESS
							// case reads the new result; on a JSON error the earlier value stays.
							mPhoneBatchResult = jo.getString("accountResult");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = CONTACTS_BATCH_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else {
							message.what = CONTACTS_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = CONTACTS_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = CONTACTS_KNOWLEDGE_FAILED;
				}
				// 通知机制
				mHandler.sendMessage(message);
			};
		}).start();
	}

	public String getBatchData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// ",111,122" gives {"batchAccount":"111,122"}; an empty batch gives an empty value,
		// because substring(1) would otherwise drop nothing useful.
		sb.append("\"batchAccount\":" + "\""+ (mPhoneBatch.length()== 0 ? "" : mPhoneBatch.substring(1))+ "\"");
		sb.append("}");
		return sb.toString();
	}

	public String getInviteData() {
		StringBuffer sb = new StringBuffer();
		return sb.toString();

	}

	/**
	 * Adapter for the main list. It implements SectionIndexer with the char code of each row's
	 * sort letter as the section number, so its grouping depends on reflushUI having sorted the
	 * list first.
	 */
	public static class MySortAdapter extends ArrayAdapter<Partner> implements
			SectionIndexer {
		private Context context;
		private ArrayList<Partner> items;
		private int textViewId;
		public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

		public MySortAdapter(Context context, int textViewResourceId,
				ArrayList<Partner> items) {
			super(context, textViewResourceId, items);
			this.context = context;
			this.items = items;
			this.textViewId = textViewResourceId;
		}

		class ViewHolder {
			TextView tvLetter;
			TextView tvTitle;
			TextView tvPhone;
			Button btnInvite;
			TextView tvTips;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			final Partner item = items.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(textViewId,
						null);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) convertView
						.findViewById(R.id.catalog);
				viewHolder.tvPhone = (TextView) convertView
						.findViewById(R.id.phone);
				viewHolder.btnInvite = (Button) convertView
						.findViewById(R.id.btn_contacts_list_add);
				viewHolder.tvTips = (TextView) convertView
						.findViewById(R.id.btn_contacts_list_tips);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// E.g. sort letter "Z" gives section 90. A row shows the letter header only if it is
			// the first row with that letter.
			int section = getSectionForPosition(position);

			// 每个分组的第一项显示首字母
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(item.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.tvTitle.setText(item.getName());
			viewHolder.tvPhone.setText(item.getPhone());

			// State "2" shows the friend tip and "0" shows the invite button. Any other state sets
			// neither view, so a recycled row keeps whatever visibility it had.
			if (item != null && item.getSex() != null) {
				if (item.getSex().equals("2")) {
					viewHolder.btnInvite.setVisibility(View.GONE);
					viewHolder.tvTips.setVisibility(View.VISIBLE);
					viewHolder.tvTips.setText("我的好友");
				} else if (item.getSex().equals("0")) {
					viewHolder.tvTips.setVisibility(View.GONE);
					viewHolder.btnInvite.setVisibility(View.VISIBLE);
					viewHolder.btnInvite.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String content = "Hi，我在用我不忧APP，可以用来做企业内部社交、销售管理、个人商务应用，简单又实用，推荐你用一下。下载地址是：http://www.dwz.cn/vZJ8f ，记得安装好后加回我，我的IBU帐号就是我的手机号，好记吧！";
							sendMessage(content, item.getPhone());
						}
					});
				}
			}
			return convertView;
		}

		/**
		 * Opens the SMS app through a smsto intent with the text in the sms_body extra. Numbers
		 * that PhoneNumberUtils does not accept as global numbers do nothing. context is the
		 * activity passed in by reflushUI, so startActivity needs no new-task flag.
		 */
		public void sendMessage(String message,String phoneNumber) {//调用系统自带的短信
			if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + phoneNumber));
				intent.putExtra("sms_body", message);
				context.startActivity(intent);
			}
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		@Override
		public int getSectionForPosition(int position) {

			return items.get(position).getSortLetters().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan over the same list the adapter holds; it returns -1 when no row has that
			// letter.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = items.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		/**
		 * 提取英文的首字母，非英文字母用#代替。
		 * 
		 * @param str
		 * @return
		 */
		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		@Override
		public Object[] getSections() {
			return null;
		}

	}

	/**
	 * Non-static so its click handler can reach getData, addFriend and mAdd. Each of its rows came
	 * from mAdds, which the batch handler filled only with contacts whose state is "1", so getSex
	 * is set.
	 */
	public class MyAdapter extends ArrayAdapter<Partner> {
		private Context context;
		private ArrayList<Partner> items;
		private int textViewId;

		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<Partner> items2) {
			super(context, textViewResourceId, items2);
			this.context = context;
			this.items = items2;
			this.textViewId = textViewResourceId;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvPhone;
			Button btnAdd;
			TextView tvTips;
			TextView tvLetter;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			final Partner item = items.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(textViewId,
						null);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.tvPhone = (TextView) convertView
						.findViewById(R.id.phone);
				viewHolder.btnAdd = (Button) convertView
						.findViewById(R.id.btn_contacts_list_invite);
				viewHolder.tvTips = (TextView) convertView
						.findViewById(R.id.btn_contacts_list_invitetips);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvTitle.setText(item.getName());
			viewHolder.tvPhone.setText(item.getPhone());

			if (item.getSex().equals("1")) {
				viewHolder.btnAdd.setVisibility(View.VISIBLE);
				viewHolder.tvTips.setVisibility(View.GONE);
				viewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String data = getData(item.getPhone(), item.getName(),"");
						// mAdd must be set before addFriend, because addFriend reads it to know
						// which row to mark "3" on success.
						mAdd = item.getPhone();
						addFriend(data);

					}
				});

			} else if (item.getSex().equals("3")) {
				viewHolder.btnAdd.setVisibility(View.GONE);
				viewHolder.tvTips.setVisibility(View.VISIBLE);
				viewHolder.tvTips.setText("已添加");
			}

			return convertView;

		}

	}

	public class PinyinComparator implements Comparator<Partner> {

		@Override
		public int compare(Partner o1, Partner o2) {
			// Equal letters compare as 0. "@" sorts before everything and "#" after everything,
			// and other letters use string order. Example: "#" against "A" returns 1, so "#" rows
			// come last.
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			}
			if (o1.getSortLetters().equals("@")
					|| o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#")
					|| o2.getSortLetters().equals("@")) {

				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}

	}
	
	/**
	 * Multiplies by display density and rounds: 147 at density 2.0 gives (int)(294 + 0.5) = 294.
	 */
	public int px2dip(Context  context,float  pxValue){     		
		 		float  scale =context.getResources().getDisplayMetrics ().density ;     		
		     		return  (int) (pxValue * scale + 0.5f);     		
		 }   
}
