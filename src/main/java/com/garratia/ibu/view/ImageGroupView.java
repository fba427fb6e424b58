/*
 * Draws a group avatar by laying out up to nine member images inside a fixed-size box, loading
 * each URL with Universal Image Loader. The box size comes from two styled attributes scaled by
 * screen density. setImageList clears the children, picks a square grid from getCloumnRow, then
 * places one ImageView per member using absolute margins. Two and three members get special
 * layouts, and five and six are centered vertically. All loads share one options object built in
 * init, with a default head placeholder and rounded corners.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 群组头像
 */
public class ImageGroupView extends RelativeLayout
{
	private float _density;
	// 成员头像icon
	private List<String> mGroupMemberResource = new LinkedList<String>();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private int mBackLayoutWidth = 0;
	private int mBackLayoutHeight = 0;

	private Context mContext;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Gap in pixels between images and around the box edge; it is not scaled by density.
	 */
	private int margin = 4;

	/**
	 * This constructor reads no attributes, so the box width and height keep their initial 0.
	 */
	public ImageGroupView(Context context)
	{
		super(context);
		init(context);
		mContext = context;
	}

	public ImageGroupView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imagegroupview);
		// Attribute indices 0 and 1 are read as plain ints defaulting to 100, taken as dp and
		// converted to pixels below.
		mBackLayoutWidth = a.getInt(0, 100);
		mBackLayoutHeight = a.getInt(1, 100);
		a.recycle();
		_density = this.getResources().getDisplayMetrics().density;
		// The compound assignment multiplies in float and truncates back to int; 100 at density
		// 1.5 gives 150 pixels.
		mBackLayoutWidth *= _density;
		mBackLayoutHeight *= _density;
	}

	public ImageGroupView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imagegroupview);
		mBackLayoutWidth = a.getInt(0, 100);
		mBackLayoutHeight = a.getInt(1, 100);
		a.recycle();
		_density = this.getResources().getDisplayMetrics().density;
		mBackLayoutWidth *= _density;
		mBackLayoutHeight *= _density;
	}

	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	@SuppressWarnings("deprecation")
	public void setImageList(LinkedList<String> groupMemberResource)
	{
		removeAllViews();
		// At most nine members are shown. subList returns a view of the caller's list rather than
		// a copy.
		if (groupMemberResource.size() > 9)
		{
			mGroupMemberResource = groupMemberResource.subList(0, 9);
		}
		else
		{
			mGroupMemberResource = groupMemberResource;
		}
		// Rows and columns are equal at ceil(sqrt(n)), so 2 to 4 members use 2x2 and 5 to 9 use
		// 3x3.
		int[] mCloumnRow = getCloumnRow();
		int mSize = mGroupMemberResource.size();
		if (mSize > 0)
		{
			// Each cell is the box minus one margin per gap and edge, split evenly; with a
			// 150-pixel box and 3 columns, (150 - 16) / 3 = 44.
			int imageWidth = (mBackLayoutWidth - margin * (mCloumnRow[1] + 1)) / mCloumnRow[1];
			int imageHeight = (mBackLayoutHeight - margin * (mCloumnRow[0] + 1)) / mCloumnRow[0];
			// Two members sit side by side at the 2x2 cell size, centered vertically. With a
			// 100-pixel box the cells are 44 wide, the first at 4 and the second at 100/2 + 2 =
			// 52.
			if (2 == mSize)
			{
				ImageView mImageView = new ImageView(mContext);
				LayoutParams mLayoutParams = new LayoutParams(imageWidth, imageHeight);
				mLayoutParams.leftMargin = margin;
				mLayoutParams.topMargin = (mBackLayoutHeight - imageHeight) / 2;
				mImageView.setLayoutParams(mLayoutParams);
				imageLoader.displayImage(mGroupMemberResource.get(0), mImageView, options, animateFirstListener);
				addView(mImageView);

				ImageView mImageView1 = new ImageView(mContext);
				LayoutParams mLayoutParams1 = new LayoutParams(imageWidth, imageHeight);
				mLayoutParams1.leftMargin = mBackLayoutWidth / 2 + margin / 2;
				mLayoutParams1.topMargin = (mBackLayoutHeight - imageHeight) / 2;
				mImageView1.setLayoutParams(mLayoutParams1);
				imageLoader.displayImage(mGroupMemberResource.get(1), mImageView1, options, animateFirstListener);
				addView(mImageView1);
				return;
			}
			// Three members use the 2x2 cell size: one centered horizontally on top and two side
			// by side in the lower half.
			if (3 == mSize)
			{
				ImageView mImageView = new ImageView(mContext);
				LayoutParams mLayoutParams = new LayoutParams(imageWidth, imageHeight);
				mLayoutParams.leftMargin = (mBackLayoutWidth - imageWidth) / 2;
				mLayoutParams.topMargin = margin;
				mImageView.setLayoutParams(mLayoutParams);
				imageLoader.displayImage(mGroupMemberResource.get(0), mImageView, options, animateFirstListener);
				addView(mImageView);

				ImageView mImageView1 = new ImageView(mContext);
				LayoutParams mLayoutParams1 = new LayoutParams(imageWidth, imageHeight);
				mLayoutParams1.leftMargin = margin;
				mLayoutParams1.topMargin = mBackLayoutHeight / 2 + margin / 2;
				mImageView1.setLayoutParams(mLayoutParams1);
				imageLoader.displayImage(mGroupMemberResource.get(1), mImageView1, options, animateFirstListener);
				addView(mImageView1);

				ImageView mImageView2 = new ImageView(mContext);
				LayoutParams mLayoutParams2 = new LayoutParams(imageWidth, imageHeight);
				mLayoutParams2.leftMargin = mBackLayoutWidth / 2 + margin / 2;
				mLayoutParams2.topMargin = mBackLayoutHeight / 2 + margin / 2;
				mImageView2.setLayoutParams(mLayoutParams2);
				imageLoader.displayImage(mGroupMemberResource.get(2), mImageView2, options, animateFirstListener);
				addView(mImageView2);
				return;
			}
			boolean isContinue = true;
			for (int i = 0; i < mCloumnRow[0]; i++)
			{
				for (int j = 0; j < mCloumnRow[1]; j++)
				{
					// Row-major index. Once it passes the last member the inner loop breaks and
					// the flag ends the outer loop, so a partial last row is left open.
					int index = mCloumnRow[1] * i + j;
					if (index > mSize - 1)
					{
						isContinue = false;
						break;
					}
					String mImageURL = mGroupMemberResource.get(index);
					ImageView mImageView = new ImageView(mContext);
					LayoutParams mLayoutParams = new LayoutParams(imageWidth, imageHeight);
					mLayoutParams.leftMargin = j * imageWidth + margin * (j + 1);
					mLayoutParams.topMargin = i * imageHeight + margin * (i + 1);

					// Five or six members fill only two rows of the 3x3 grid, so both rows shift
					// down to center them. With a 150-pixel box the cells are 44 and the shift is
					// (150 - 88 - 12) / 2 = 25.
					if (5 == mSize || 6 == mSize)
					{
						mLayoutParams.topMargin += (mBackLayoutHeight - imageHeight * 2 - margin * 3) / 2;
					}

					mImageView.setLayoutParams(mLayoutParams);
					imageLoader.displayImage(mImageURL, mImageView, options, animateFirstListener);
					addView(mImageView);
				}
				if (!isContinue)
				{
					isContinue = true;
					break;
				}
			}
		}
	}

	private void init(Context context)
	{
		// The default head drawable shows while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk, and their corners are rounded by 8.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(8)).build();
	}


	private int[] getCloumnRow()
	{
		int[] mColumnRow = new int[2];
		int listSize = mGroupMemberResource.size();
		if (listSize > 0)
		{
			int columnNum = (int) Math.ceil(Math.sqrt(listSize));
			int rowNum = columnNum;
			mColumnRow[0] = rowNum;
			mColumnRow[1] = columnNum;
		}
		else
		{
			mColumnRow[0] = 1;
			mColumnRow[1] = 1;
		}
		return mColumnRow;
	}

	/**
	 * Passed to every displayImage call; its completion hook has no body, so loads finish with the
	 * displayer's own behavior.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{

		}
	}
}
