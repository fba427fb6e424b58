/*
 * Shows a dialog that cannot be cancelled and pages through images, one per caption. It has a text
 * view for the current caption and a button that dismisses the dialog. Resource IDs and captions
 * are kept in the fragment arguments and read back in onCreate. onCreateView then builds one
 * ImageView per caption into lists. The adapter serves those views by position, and the page
 * listener swaps the caption to match. The two arrays and lists share one index throughout.
 */
package com.brinevo.ibu.view;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.util.ReadFiles;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class GeneralTipsView extends DialogFragment {
	private ViewPager vp_display;
	private TextView tv_content;
	private TextView tv_button;
	private int[] res;
	private String[] args;
	private List<View> lists;
	private ImageView iv;
	private BitmapFactory.Options options;
	private int width;
	private int height;
	private int sh;
    private int sx;
	
	public int arg1;
	public int arg2;
	public int arg3;
	public int arg4;
	

	/**
	 * res and args are read by the same index and args.length drives the page loop, so res needs
	 * at least as many entries as args, and args needs at least one entry. Both are kept in the
	 * arguments too, so a dialog the system recreates (rotation, process restore) gets them back.
	 */
	public GeneralTipsView(int[] res,String args[]) {
		this.res = res;
		this.args = args;
		Bundle bundle = new Bundle();
		bundle.putIntArray("res", res);
		bundle.putStringArray("args", args);
		setArguments(bundle);
	}

	/**
	 * Used when the framework recreates the fragment. res and args are then restored from the
	 * arguments in onCreate.
	 */
	public GeneralTipsView() {
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getArguments().getIntArray("res");
		args = getArguments().getStringArray("args");
		// Back presses and outside touches cannot close the dialog, so only an explicit dismiss,
		// such as the button's, closes it.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Colour 0 is fully transparent, so only the inflated layout's own background shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		View view = View.inflate(inflater.getContext(), R.layout.generaltipsview, null);
		vp_display = (ViewPager) view.findViewById(R.id.vp_display);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		// The pager starts on page 0, so the first caption is shown before any page is selected.
		tv_content.setText(args[0]);
		tv_button = (TextView) view.findViewById(R.id.tv_button);
		tv_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		lists = new ArrayList<View>();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// 获显示器宽高
		int w = display.getWidth();
		int h = display.getHeight();
		int s = 1;
      
		for (int i = 0; i < args.length; i++) {
			iv = new ImageView(inflater.getContext());
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), res[i], options);
			// 图片宽高
			width = options.outWidth;
			height = options.outHeight;
			// 图片宽高的尺寸比
			sx = width / w;
			sh = height / h;
			// 如果图片宽或高的尺寸比不小于1
			if (sx >= 1 || sh >= 1) {
				if (sx > sh) {
					// 宽的尺寸比大
					s = sx;
				} else {
					// 高的尺寸比大
					s = sh;
				}
			}
			options.inJustDecodeBounds = false;
			// 如果s大于1那么图片尺寸会被压缩至(1/s)*(1/s)
			options.inSampleSize = s;
			// Each page's bitmap comes from ReadFiles.readBitMap by resource ID, and its view is
			// stored in lists at the caption's index.
			iv.setImageBitmap(ReadFiles.readBitMap(getActivity(), res[i]));
			lists.add(iv);
		}
		
		vp_display.setAdapter(new MypagerAdapter());
		vp_display.setOnPageChangeListener(new MyOnPageChangeListener());
		return view;
	}

	/**
	 * Keeps the caption in step with the pager: selecting page n shows args[n].
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			tv_content.setText(args[position]);
		}
	}

	/**
	 * Serves the prebuilt views from lists, and each view is its own key, so isViewFromObject is
	 * an identity check. destroyItem only detaches the view and leaves it in lists for reuse.
	 */
	public class MypagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(lists.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(lists.get(position));
			return lists.get(position);
		}

	}

}
