/*
 * Builds the slide-out left menu of the main activity: a header with the user's avatar, name,
 * department and signature, and a list of fourteen feature rows. A tap on a row logs an analytics
 * event, picks a fragment for that position and passes it to IBUMainActivity. Users without the
 * enterprise service get a prompt instead for most rows. Accepting that prompt either asks for an
 * email address or starts a background request, whose result returns through mHandler. Four rows
 * carry a "new" badge whose state is kept in SharedPreferences and cleared when the row is tapped.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUCustomerFragment;
import com.belvolin.fragment.AttendanceManagerFragment;
import com.belvolin.fragment.ClienteleContactListFragment;
import com.belvolin.fragment.IBUNewMainFragment;
import com.belvolin.fragment.SaleChanceMainFragment;
import com.belvolin.fragment.SaleDataFragment;
import com.belvolin.fragment.SalesApprovalFragment;
import com.belvolin.fragment.TeamManagerFragment;
import com.belvolin.fragment.WeeksheetFragment;
import com.belvolin.schedule.ScheduleFragment;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.view.CircularImageView;
import com.umeng.analytics.MobclickAgent;
import com.brinevo.ibu.menuview.announcement.AnnouMangerFragment;
import com.brinevo.ibu.menuview.commodityinfor.GoodsListFragment2;
import com.brinevo.ibu.menuview.oa.OAFragment;
import com.brinevo.ibu.menuview.ordercenter.OrderManagementFragment;
import com.brinevo.ibu.utils.AccessBitmap;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;

public class IBUMenuFragment extends ListFragment implements  View.OnClickListener{

	private slidingMenuAdapter mMenuAdapter;

	/**
	 * One menu row: its label, its icon resource and its badge visibility.
	 */
	public class menuItem {
		public String tag;
		public int iconRes;
		/**
		 * Holds a View visibility constant rather than a boolean, so getView can pass it straight
		 * to setVisibility. Rows built without the flag keep 0, which equals View.VISIBLE, but
		 * only the badge layout reads this field.
		 */
		public int isnew ;
		public menuItem() {
		}

		public menuItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}

		public menuItem(String tag, int iconRes,boolean isnew) {
			this.tag = tag;
			this.iconRes = iconRes;
			if(isnew){
				this.isnew = View.VISIBLE;
			}else{
				this.isnew = View.GONE;
			}
			
		}
		public void setinnew(boolean isnew){
			if(isnew){
				this.isnew = View.VISIBLE;
			}else{
				this.isnew = View.GONE;
			}
		}
	}

	/**
	 * The order of the adds in onActivityCreated sets the positions that onListItemClick and
	 * getItemViewType switch on, so reordering rows means updating both.
	 */
	private ArrayList<menuItem> mMenuList = new ArrayList<menuItem>();
	private Bundle bundle;
	public TextView mTextViewName;
	public TextView mTextViewDept;
	public TextView mTextViewSign;
	private RelativeLayout rl_myself;
	public CircularImageView mImageViewHead;

	/**
	 * Position of the row drawn with the dark selected background; 0 is the home entry.
	 */
	public int selectPosition = 0;
	/**
	 * Last handled position, used to ignore repeat taps on the same row.
	 */
	private int _index = 0;
	/* ******************************** 系统升级 ***************************************** */
	// 网络连接失败
	public static final int NETWORK_CONNECTION_FAILS = 100101;
	/**
	 * Message codes posted by reqHelp's worker thread and handled in mHandler. GET_SYSTEM_HELP is
	 * passed to NetUtil.HttpPost as an argument rather than posted.
	 */
	public static final int HTTP_TIMEOUT = 100102;
	public static final int GET_SYSTEM_UPDATE_INFO = 1000;
	public static final int GET_SYSTEM_UPDATE_INFO_SUCCESS = 1001;
	public static final int GET_SYSTEM_UPDATE_INFO_FAILED = 1002;
	public static final int GET_SYSTEM_HELP_SUCCESS = 1003;
	public static final int GET_SYSTEM_HELP_FAIL = 1004;
	public static final int GET_SYSTEM_HELP = 1005;
	/**
	 * Form-encoded POST body that reqHelp builds and its worker thread reads.
	 */
	private String map;
	public SharedPreferences pref;
	public ImageView imageView;
	public View view1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.ibu_main_leftmenu, null);
		view1 = inflater.inflate(R.layout.second_ibu_slidingmenu_row, null);
		 imageView = (ImageView) view1.findViewById(R.id.second_ibu_slidingmen_row_new);
		 
		mTextViewName = (TextView) v.findViewById(R.id.tv_ibu_leftmenu_name);
		mTextViewDept = (TextView) v.findViewById(R.id.tv_ibu_leftmenu_dept);
		mTextViewSign = (TextView) v.findViewById(R.id.tv_ibu_leftmenu_sign);
		rl_myself = (RelativeLayout) v.findViewById(R.id.rl_myself);
		rl_myself.setOnClickListener(this);
		mImageViewHead = (CircularImageView) v
				.findViewById(R.id.iv_ibu_leftmenu_head);
		// Each call rebinds pref, so after these lines it refers to the isnew18 store, and all
		// four badge keys are read and written there.
		pref = getActivity().getSharedPreferences("isnew4", Context.MODE_PRIVATE);
		pref = getActivity().getSharedPreferences("isnew16", Context.MODE_PRIVATE);
		pref = getActivity().getSharedPreferences("isnew17", Context.MODE_PRIVATE);
		pref = getActivity().getSharedPreferences("isnew18", Context.MODE_PRIVATE);
		// Runs after the header views are bound, because initData writes into them.
		initData();
		return v;
	}

	/**
	 * Prefers the stored avatar URL. When it is empty, the placeholder depends on
	 * Config.EMPLOYEESEX: "0" gives the woman image and any other value gives the man image.
	 */
	private void initData() {
		if (UserUtil.getHead(getActivity()).length() > 0) {
			AccessBitmap.getBitmapUtils(getActivity()).display(
					mImageViewHead, UserUtil.getHead(getActivity()));
		} else {
			if (Config.EMPLOYEESEX.equals("0")) {
				mImageViewHead
						.setImageResource(R.drawable.woman);
			} else {
				mImageViewHead
						.setImageResource(R.drawable.man);
			}
		}
		mTextViewDept.setText(UserUtil.getDept(getActivity()));
		mTextViewSign.setText(UserUtil.getSign(getActivity()));
		mTextViewName.setText(UserUtil.getUserName(getActivity()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter wraps mMenuList itself, so the rows added below appear after
		// notifyDataSetChanged without creating a new adapter.
		mMenuAdapter = new slidingMenuAdapter(mMenuList);
		// Kept so the adapter can call getLayoutInflater(bundle) when it inflates rows.
		bundle = savedInstanceState;
		setListAdapter(mMenuAdapter);
		menuItem item1 = new menuItem("我不忧", R.drawable.ibu_icon_leftmeua);
		menuItem item2 = new menuItem("企业客户", R.drawable.ibu_icon_leftmenub);
		menuItem item3 = new menuItem("企业联系人", R.drawable.ibu_icon_leftmenuc);
		// A missing key reads as true, so the badge shows until the row is first tapped.
		menuItem item4 = new menuItem("移动考勤", R.drawable.ibu_icon_leftmenuj, pref.getBoolean("isnew4", true));
		menuItem item5 = new menuItem("工作日程", R.drawable.ibu_icon_leftmenud);
		menuItem item6 = new menuItem("周报月报",R.drawable.ibu_icon_leftmenuf);
		menuItem item8 = new menuItem("团队管理", R.drawable.ibu_icon_leftmenuh);
		menuItem item9 = new menuItem("销售机会", R.drawable.ibu_icon_leftmenui);
		menuItem item10 = new menuItem("数据分析", R.drawable.ibu_icon_leftmenue);
		menuItem item12 = new menuItem("商品信息", R.drawable.ibu_icon_leftmenuk);
		menuItem item13 = new menuItem("销售审批", R.drawable.ibu_icon_leftmenno);
		menuItem item16 = new menuItem("订单中心", R.drawable.ibu_icon_leftmenul, pref.getBoolean("isnew16", true));
		menuItem item17 = new menuItem("工作流程",R.drawable.ibu_icon_leftmenum, pref.getBoolean("isnew17", true));
		menuItem item18 = new menuItem("公司发文",R.drawable.ibu_icon_leftmenun, pref.getBoolean("isnew18", true));

		// Display order differs from the item numbering. Positions 1, 4, 5 and 13 are the badge
		// rows: attendance, workflow, company notices and order center.
		mMenuList.add(item1);
		mMenuList.add(item4);
		mMenuList.add(item5);
		mMenuList.add(item6);
		mMenuList.add(item17);
		mMenuList.add(item18);
		mMenuList.add(item2);
		mMenuList.add(item3);
		mMenuList.add(item8);
		mMenuList.add(item9);
		mMenuList.add(item10);
		mMenuList.add(item12);
		mMenuList.add(item13);
		mMenuList.add(item16);


		mMenuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		super.onListItemClick(listView, v, position, id);
		 // A second tap on the current row does nothing, except at position 0, which is always
		 // reloaded. For example, tapping row 3 twice switches the screen only once.
		 if(_index == position && position!=0){
			
			 return;
		 }
		_index =position;
		
		Fragment newContent = null;

		
		listView.setSelection(position);

		// Set before the enterprise check, together with _index, so a row that only brings up the
		// prompt still counts as selected, and tapping it again is ignored.
		selectPosition = position;
		switch (position) {
		
		case 0: {
			MobclickAgent.onEvent(getActivity(),"menu000");
			newContent = IBUNewMainFragment.getInstance();
			break;
		}
		case 1: {//移动考勤
			MobclickAgent.onEvent(getActivity(),"menu003");
			// The badge is cleared before the enterprise check, so it goes away even when the
			// prompt is shown instead of the screen. The index passed to get must match this
			// case's position.
			pref.edit().putBoolean("isnew4", false).commit();
			menuItem item2 = mMenuList.get(1);
			item2.setinnew(false);
			mMenuAdapter.notifyDataSetChanged();
			newContent = new AttendanceManagerFragment();
			break;
		}
		case 2:
			MobclickAgent.onEvent(getActivity(),"menu004");
			newContent = new ScheduleFragment();
			break;
		case 3:
			MobclickAgent.onEvent(getActivity(),"menu005");
			newContent = new WeeksheetFragment();
			break;
		case 4:{
			// Same badge clearing as position 1, for the workflow row and the isnew17 key.
			pref.edit().putBoolean("isnew17", false).commit();
			menuItem item2 = mMenuList.get(4);
			item2.setinnew(false);
			mMenuAdapter.notifyDataSetChanged();
			MobclickAgent.onEvent(getActivity(),"menu012");
			newContent = new OAFragment();
			break;
		}
		case 5: {
			// Same badge clearing, for the company notice row and the isnew18 key.
			pref.edit().putBoolean("isnew18", false).commit();
			menuItem item2 = mMenuList.get(5);
			item2.setinnew(false);
			mMenuAdapter.notifyDataSetChanged();
			MobclickAgent.onEvent(getActivity(),"menu013");
			newContent = new AnnouMangerFragment();
			break;
		}
		case 6:
			MobclickAgent.onEvent(getActivity(),"menu001");
			newContent = new IBUCustomerFragment();
			break;
		case 7:
			MobclickAgent.onEvent(getActivity(),"menu002");
			newContent = new ClienteleContactListFragment();
			break;
		case 8:
			MobclickAgent.onEvent(getActivity(),"menu006");
			newContent = new TeamManagerFragment();
			break;
		case 9:
			MobclickAgent.onEvent(getActivity(),"menu007");
			newContent = new SaleChanceMainFragment();
			break;
		case 10:
			MobclickAgent.onEvent(getActivity(),"menu008");
			newContent = new SaleDataFragment();
			break;
		case 11:
			MobclickAgent.onEvent(getActivity(),"menu009");
			newContent = new GoodsListFragment2();
			break;
		case 12:
			MobclickAgent.onEvent(getActivity(),"menu011");
			newContent = new SalesApprovalFragment();
			break;
		case 13:{//订单中心
			// Same badge clearing, for the order center row and the isnew16 key.
			pref.edit().putBoolean("isnew16", false).commit();
			menuItem item2 = mMenuList.get(13);
			item2.setinnew(false);
			mMenuAdapter.notifyDataSetChanged();
			MobclickAgent.onEvent(getActivity(),"menu010");
			newContent = new OrderManagementFragment();
			break;
		}
		default:
			break;
		}
		// Without the enterprise service, only positions 0 and 3 switch screens. Position 2
		// matches the first range (0 < 2 < 3) and shows the prompt. Position 3 fails both tests
		// and opens the weekly report screen.
		if (!UserUtil.getIsEnterPrice(getActivity())) {
			if ((position > 0 && position < 3) || position > 3) {
				dialogShow(getActivity());
			} else if (newContent != null) {
				 switchFragment(newContent);
				  mMenuAdapter.notifyDataSetChanged();
			} else{
				 mMenuAdapter.notifyDataSetChanged();
			}
		} else {
			if (newContent != null) {
				switchFragment(newContent);
			}
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing when the fragment is detached or hosted by another activity, so this menu can
	 * only drive IBUMainActivity.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof IBUMainActivity) {
			IBUMainActivity mainActivity = (IBUMainActivity) getActivity();
			mainActivity.switchContent(fragment);
		}
	}

	/**
	 * Confirming checks Config.EMPLOYEEEMAIL first. An address that fails IsValidEmailNew leads to
	 * editEmail, and a valid one leads to reqHelp.
	 */
	public void dialogShow(final Context context) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("您未开通企业版服务,需要了解更多的我不忧企业版信息吗？")
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if(!ValidateUtils.IsValidEmailNew(Config.EMPLOYEEEMAIL)){
											editEmail(context);
										}else{
													reqHelp();
										}
									}
								})
				.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
	}
	
	//请求系统帮助
	public void reqHelp() {
		// The body is rebuilt on each call and carries only Config.USERNAME.
		map = "";
		map += "username=" + Config.USERNAME;
		// The network call runs off the UI thread. Its outcome travels back only as a Message
		// code, because the toasts and dialogs have to be shown by mHandler.
		new Thread(new Runnable() {
			public void run() {
				String jsonString = "";
				String value = "";
				Message msg = new Message();

				try {
					jsonString = NetUtil.HttpPost(Config.REQ_HELP_URL, map,
							GET_SYSTEM_HELP);
					// An empty response counts as failure. Otherwise a JSON "code" of "100" means
					// success; any other code, or a parse error that leaves value empty, means
					// failure.
					if (!"".equals(jsonString)) {
						
						try {
							value = JsonUtils.getObject(jsonString).getString(
									"code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(value)) {
							msg.what = GET_SYSTEM_HELP_SUCCESS;
						} else {
							msg.what = GET_SYSTEM_HELP_FAIL;
						}
					} else {
						msg.what = GET_SYSTEM_HELP_FAIL;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					msg.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					msg.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					msg.what = GET_SYSTEM_UPDATE_INFO_FAILED;
				}
				mHandler.sendMessage(msg);
			}
		}).start();

	}
	/**
	 * Bound to the looper of the thread that constructs the fragment, so handleMessage runs there.
	 * It needs getActivity() for every toast and dialog it shows.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case NETWORK_CONNECTION_FAILS:
				Toast.makeText(getActivity(),
						R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case GET_SYSTEM_UPDATE_INFO_FAILED:
				Toast.makeText(getActivity(),
						"获取最新版本信息失败", Toast.LENGTH_SHORT)
						.show();
				break;
			// Success is confirmed with a dialog, while every failure code is shown as a short
			// toast.
			case GET_SYSTEM_HELP_SUCCESS:
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("我不忧企业版相关资料已发送至你邮箱，请关注！！")
								.setPositiveButton(R.string.ok, null).create().show();
				break;

			case GET_SYSTEM_HELP_FAIL:
				Toast.makeText(getActivity(),
						"抱歉，请重新获取支持！", Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				Toast.makeText(getActivity(),
						R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 修改、填写邮箱
	 */
	public void editEmail(final Context context){
		// Confirming opens IBUModifyEmailActivity. Nothing here repeats the help request after the
		// email is edited.
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("填写邮件地址？")
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setClass(getActivity(), IBUModifyEmailActivity.class);
										getActivity().startActivity(intent);
									}
								})
				.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
	
	}

	/**
	 * Renders mMenuList with two row layouts: plain rows, and rows with a badge image.
	 */
	public class slidingMenuAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<menuItem> mDataList;
		final int VIEW_TYPE = 0;
		final int TYPE_1 = 0; // 元素1
		final int TYPE_2 = 1; // 元素2
		public slidingMenuAdapter(Context context, ArrayList<menuItem> dataList) {
			mContext = context;
			mDataList = dataList;
		}

		/**
		 * This constructor leaves mContext null. getView inflates through the enclosing fragment
		 * instead.
		 */
		public slidingMenuAdapter(ArrayList<menuItem> mMenuList) {
			mDataList = mMenuList;
		}
		/**
		 * Must list exactly the positions whose menuItem was built with a badge flag, because only
		 * the second layout has the badge view. ListView recycles views per type, so a convertView
		 * always matches its position's type.
		 */
		public int getItemViewType(int position) {
			//带“新”标记的菜单项使用第二种布局
			if(1 == position||4 == position ||5 == position||13 == position){
				return TYPE_2;
				}else{
					return TYPE_1;
				}
		}
	public int getViewTypeCount() {
			return 2;
		}

		public int getCount() {
			return mDataList.size();
		}

		public Object getItem(int position) {
			return mDataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern. A newly inflated row stores its ViewItem or ViewItemNew in
		 * its tag, and a recycled row reads the holder back from the tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			menuItem menuItem = mDataList.get(position);
			ViewItem viewitem = null;
			ViewItemNew viewitemnew = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					convertView = getLayoutInflater(bundle).inflate(
							R.layout.ibu_slidingmenu_row, parent, false);
					viewitem = new ViewItem();
					viewitem.mTag = (TextView) convertView
							.findViewById(R.id.ibu_slidingmenu_row_title);
					viewitem.mIcon = (ImageView) convertView
							.findViewById(R.id.ibu_slidingmenu_row_icon);
					viewitem.mLinearLayout = (LinearLayout) convertView
							.findViewById(R.id.ibu_slidingmenu_row_ll);
					convertView.setTag(viewitem);
					break;
				case TYPE_2:
					convertView = getLayoutInflater(bundle).inflate(
							R.layout.second_ibu_slidingmenu_row, parent, false);
					viewitemnew = new ViewItemNew();
					viewitemnew.mTag = (TextView) convertView
							.findViewById(R.id.second_ibu_slidingmenu_row_title);
					viewitemnew.mIcon = (ImageView) convertView
							.findViewById(R.id.second_ibu_slidingmenu_row_icon);
					viewitemnew.imageNew = (ImageView) convertView.findViewById(R.id.second_ibu_slidingmen_row_new);
					viewitemnew.mLinearLayout = (RelativeLayout) convertView
							.findViewById(R.id.second_ibu_slidingmenu_row_ll);
					convertView.setTag(viewitemnew);

					break;

				default:
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
					viewitem = (ViewItem) convertView.getTag();
					break;
				case TYPE_2:
					 viewitemnew = (ViewItemNew) convertView.getTag();
					break;

				default:
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				if (menuItem != null) {
					viewitem.mTag.setText(menuItem.tag);
					// The selected row gets a dark grey rgb(37, 37, 37) background. Every other
					// row is set to textcolor025, which also resets recycled rows that were once
					// selected.
					if (position == selectPosition) {
						viewitem.mLinearLayout.setBackgroundColor(Color.rgb(
								37, 37, 37));
					} else {
						viewitem.mLinearLayout
								.setBackgroundColor(getResources().getColor(
										R.color.textcolor025));
					}
					viewitem.mIcon.setImageResource(menuItem.iconRes);
				}
				break;
			case TYPE_2:
				if (menuItem != null) {
					//isnew 为 VISIBLE 时显示“新”标记，
					//为 GONE 时隐藏该View。 
					viewitemnew.mTag.setText(menuItem.tag);
					// A badge cleared in onListItemClick becomes GONE here on the next redraw.
					viewitemnew.imageNew.setVisibility(menuItem.isnew);
					if (position == selectPosition) {
						viewitemnew.mLinearLayout.setBackgroundColor(Color.rgb(
								37, 37, 37));
					} else {
						viewitemnew.mLinearLayout
								.setBackgroundColor(getResources().getColor(
										R.color.textcolor025));
					}
					viewitemnew.mIcon.setImageResource(menuItem.iconRes);
				}

				break;

			default:
				break;
			}
			return convertView;
		}
	}

	/**
	 * Holder for the plain row layout.
	 */
	public class ViewItem {
		TextView mTag;
		ImageView mIcon;
		LinearLayout mLinearLayout;
	}
	/**
	 * Holder for the badge row layout, whose container is a RelativeLayout.
	 */
	public class ViewItemNew {
		TextView mTag;
		ImageView mIcon;
		RelativeLayout mLinearLayout;
		ImageView imageNew;
	}

	/**
	 * Lets the host move the highlight. Because _index is synced too, a following tap on the same
	 * non-zero row is ignored.
	 */
	public void changeMenu(int pos) {
		selectPosition = pos;
		_index = selectPosition;
		mMenuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header opens the home screen through switchContent2 and resets both the highlight
		// and _index to row 0.
		case R.id.rl_myself:
			Fragment newContent = new IBUNewMainFragment();
			if (newContent != null && getActivity() instanceof IBUMainActivity) {
				IBUMainActivity mainActivity = (IBUMainActivity) getActivity();
				mainActivity.switchContent2(newContent);
				_index = 0;
				selectPosition = _index;
				mMenuAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		
	}
}
