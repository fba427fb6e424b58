/*
 * Full-screen image viewer that pages through image URLs passed in the starting Intent, loading
 * each into an ImageView with BitmapUtils. A long press shows a save/cancel bar and remembers the
 * page, and Save downloads that page's URL into /sdcard/ibu. When the "flag" extra is true, a
 * title bar appears whose right button deletes the current page from both the view list and the
 * URL list. The back button, or deleting the last page, returns the remaining URLs as the "data"
 * extra with RESULT_OK.
 */
package com.brinevo.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.brinevo.ibu.menuview.oa.AddApplyActivity;
import com.brinevo.ibu.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Display_Activity extends BaseActivity implements View.OnClickListener {

	private ViewPager vp_display;
	private TextView tv_point;

	private ArrayList<View> lists;
	private MyPagerAdapter adapter;
	private LinearLayout ll_display;
	private Button bt_save;
	private Button bt_cancel;
	public int down_postion;
	private PopupWindow popupWindow;
	private String[] extras;
	private ImageView iv;
	private boolean flag;
	private Button gohome;
	private ImageButton search;
	private RelativeLayout rl_titles;
	private ArrayList<String> imagesViewurl;
	/**
	 * Starts at the "tv_point" extra and then follows onPageSelected; the delete button removes
	 * this index.
	 */
	public int deletepostion = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display);
		BitmapUtils bu = new BitmapUtils(this);

		lists = new ArrayList<View>();
		// Pages are built from extras, but deletion edits imagesViewurl and rebuilds extras from
		// it, so page i must match entry i of both.
		extras = getIntent().getStringArrayExtra("iv_point");
		imagesViewurl = getIntent().getStringArrayListExtra(
				"imagesViewurl");

		flag = getIntent().getBooleanExtra("flag", false);
		// Index of the page to open first; -1 when the extra is missing.
		int point_tv = getIntent().getIntExtra("tv_point", -1);
		// 替换删除的图片专用
		deletepostion = point_tv;

		View rl_titles = findViewById(R.id.myworkbench_layout_top);

		if (flag) {
			rl_titles.setVisibility(View.VISIBLE);
		} else {
			rl_titles.setVisibility(View.GONE);
		}
		gohome = (Button) findViewById(R.id.btn_back);
		TextView tv_back = (TextView) findViewById(R.id.tv_title);
		tv_back.setText("图片浏览");

		search = (ImageButton) findViewById(R.id.ib_titleview_right);
		search.setBackgroundResource(R.xml.search_selector);

		// 3、创建一个view代表一个页面
		if (extras.length > 0) {
			// One ImageView per URL, each filled by BitmapUtils from its URL or path.
			for (int i = 0; i < extras.length; i++) {
				iv = new ImageView(this);
				bu.display(iv, extras[i]);
				lists.add(iv);
			}
		}
		// Only the last ImageView built gets this listener, and instantiateItem replaces it with
		// its own click listener once the page is shown.
		if (iv != null) iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gohome.setOnClickListener(this);
		search.setOnClickListener(this);
		// 4.创建一个view的适配器adapter
		ll_display = (LinearLayout) findViewById(R.id.ll_display);
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		tv_point = (TextView) findViewById(R.id.tv_point);
		vp_display = (ViewPager) findViewById(R.id.vp_display);
		adapter = new MyPagerAdapter(this, lists);
		vp_display.setAdapter(adapter);

		// 5.viewPager的页面切换监听
		vp_display.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 设置页面关联的文本内容
				tv_point.setText((position + 1) + "/" + lists.size());
				// Keeps the delete target in step with the visible page.
				deletepostion = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 6.使viewPager跳转到指定页面
		vp_display.setCurrentItem(point_tv);
		// Example: a "tv_point" of 2 with five images shows "3/5".
		tv_point.setText((point_tv + 1) + "/" + lists.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_save:
			// down_postion was set by the long press that showed this bar.
			save2mobile(down_postion);
			break;
		case R.id.bt_cancel:
			ll_display.setVisibility(ll_display.GONE);
			break;
		case R.id.btn_back:
			// 返回键
			Intent intent1 = new Intent(this, AddApplyActivity.class);
			intent1.putStringArrayListExtra("data", imagesViewurl);
			setResult(RESULT_OK, intent1);
			finish();
			break;
		case R.id.ib_titleview_right:
			// 替换删除的图片专用 lists
			lists.remove(deletepostion);
			imagesViewurl.remove(deletepostion);
			extras = imagesViewurl.toArray(new String[imagesViewurl.size()]);
			if (lists.size() > 0) {
				// Rebuilds the pages because getItemPosition reports every page as stale.
				adapter.notifyDataSetChanged();
				// deletepostion is left unchanged, so deleting page 2 of 3 shows "2/2".
				tv_point.setText((deletepostion + 1) + "/" + lists.size());
			} else {
				// With no pages left, the viewer closes and hands back the now-empty URL list.
				Intent intent = new Intent(this, AddApplyActivity.class);
				intent.putStringArrayListExtra("data", imagesViewurl);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

	private void save2mobile(int postion) {
		// Example: for a URL ending in "/img/p1.jpg", the file is saved as /sdcard/ibu/p1.jpg. For
		// a string with no slash, lastIndexOf gives -1, the substring starts at 0, and the whole
		// string is used as the name.
		HttpUtils http = new HttpUtils();

		// Target path is /sdcard/ibu/ followed by the URL's last segment (its file name). Both
		// callbacks hide the save/cancel bar.
		http.download(extras[postion], "/sdcard/ibu/" + extras[postion].substring(extras[postion].lastIndexOf('/') + 1),
				new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ll_display.setVisibility(ll_display.GONE);
						ToastUtils
								.show(Display_Activity.this, "保存到手机失败", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						ll_display.setVisibility(ll_display.GONE);
						ToastUtils
								.show(Display_Activity.this, "保存到手机成功", Toast.LENGTH_SHORT);
					}
				});
	}

	// 2、收取页面数据的适配器
	public class MyPagerAdapter extends PagerAdapter {

		public Context context;
		public List<View> ivs;

		public MyPagerAdapter(Context context) {
		}

		/**
		 * Keeps a reference to the activity's own list, so removals made there appear after
		 * notifyDataSetChanged.
		 */
		public MyPagerAdapter(Context context, List<View> list) {
			this.context = context;
			ivs = list;
		}

		@Override
		public int getCount() {
			return ivs.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the view itself, because instantiateItem returns the view
			// it adds.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.i("TAG", position + "");
			container.removeView((View) object);
			Log.i("TAG", position + "");
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Listeners are set again each time a page is created, so the captured position is the
			// page's index at that moment; after a deletion the rebuilt pages capture their new
			// indexes.
			container.addView(ivs.get(position));
			// 添加单击事件
			ivs.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap closes the viewer when the save bar is hidden; otherwise it only hides
					// the bar.
					int visibility = ll_display.getVisibility();
					if (visibility == View.GONE) {
						finish();
					} else {
						ll_display.setVisibility(View.GONE);
					}
				}
			});
			ivs.get(position).setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					ll_display.setVisibility(View.VISIBLE);
					// Save and cancel listeners are attached here, not in onCreate, so those
					// buttons do nothing until some page is long-pressed.
					bt_save.setOnClickListener(Display_Activity.this);
					bt_cancel.setOnClickListener(Display_Activity.this);
					down_postion = position;
					return true;
				}
			});

			return ivs.get(position);
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE marks every page as stale, so each notifyDataSetChanged removes and
			// re-instantiates all pages.
			return PagerAdapter.POSITION_NONE;// 刷新数据
		}
	}
}
