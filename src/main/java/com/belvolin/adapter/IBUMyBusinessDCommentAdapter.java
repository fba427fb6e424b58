/*
 * Binds the comments on a post's detail screen, splitting rows into plain comments and replies by
 * whether the commenter username is empty. Each branch shows the comment text as plain text, a
 * trimmed date and the author's rounded head image from the shared loader. Tapping either row
 * layout sends what=2 with the comment ID to the caller's handler. Row views are recycled through
 * a holder, and the image and date views for the chosen branch are looked up and stored in it on
 * every bind of that branch.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.common.entity.MyBusinessCommentEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IBUMyBusinessDCommentAdapter extends BaseAdapter {
	private LayoutInflater mlayoutInflater;
	private Context mContext;
	private ArrayList<MyBusinessCommentEntity> mDataList = new ArrayList<MyBusinessCommentEntity>();
	private Handler handler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The detail image is shown while loading, for an empty URI and on failure; corners are
	 * rounded with radius 10 and results are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	/**
	 * One listener instance is shared by every row's image load.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public IBUMyBusinessDCommentAdapter(Context mContext,
			ArrayList<MyBusinessCommentEntity> mList, Handler handler) {
		this.mContext = mContext;
		mlayoutInflater = LayoutInflater.from(mContext);
		// The list is kept by reference; a null list makes getCount throw.
		mDataList = mList;
		this.handler = handler;

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ibu_default_image)
				.showImageForEmptyUri(R.drawable.ibu_default_image)
				.showImageOnFail(R.drawable.ibu_default_image).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyBusinessCommentEntity item = (MyBusinessCommentEntity) getItem(position);
		View v;
		CommentHolder cHolder;
		if (convertView == null) {
			v = mlayoutInflater.inflate(
					R.layout.ibu_my_businessd_comment_listitem, null);
			cHolder = new CommentHolder();
			cHolder.mLinearLayoutComment = (LinearLayout) v
					.findViewById(R.id.ibu_business_comment);
			cHolder.mTextViewCommenter = (TextView) v
					.findViewById(R.id.ibu_my_business_commenter);
			cHolder.mTextViewCommenterContent = (TextView) v
					.findViewById(R.id.ibu_my_business_commenter_con);

			cHolder.mLinearLayoutReply = (LinearLayout) v
					.findViewById(R.id.ibu_business_comment_reply);
			cHolder.mTextViewAuthor = (TextView) v
					.findViewById(R.id.ibu_my_business_author);
			cHolder.mTextViewCommenterReply = (TextView) v
					.findViewById(R.id.ibu_my_business_commenter_reply);
			cHolder.mTextViewAuthorContent = (TextView) v
					.findViewById(R.id.ibu_my_business_author_con);

			v.setTag(cHolder);
		} else {
			v = convertView;
			cHolder = (CommentHolder) v.getTag();
		}

		// A null date throws at subSequence below; a date shorter than 8 characters also throws.
		String createDate = item.getDate();
		// An empty commenter username selects the plain-comment layout; a null username throws
		// here.
		if (item.getCommenterUsername().equals("")) {
			// These views are looked up on every plain bind and stored in the holder, because the
			// first lookup happens only when that branch is first used.
			cHolder.mImageView = (ImageView) v.findViewById(R.id.ibu_busi_detail_comment);
			cHolder.mTextViewCommenterDate = (TextView) v.findViewById(R.id.ibu_my_business_commenter_date);

			cHolder.mLinearLayoutReply.setVisibility(View.GONE);
			cHolder.mLinearLayoutComment.setVisibility(View.VISIBLE);
			cHolder.mTextViewCommenter.setText(item.getAuthor() + ":");
			String str = "<a><font color=\"#125089\">"
					+ item.getAuthor()
					+ ":</a><a><font color=\"#373737\"> "
					+ item.getContent() + "</a>";
			cHolder.mTextViewCommenterContent.setText(item.getContent());
			// Drops the first five and last three characters; for example, a 19-character date
			// keeps characters 5 to 15.
			cHolder.mTextViewCommenterDate.setText(createDate.subSequence(5, createDate.length()-3));
			
			// The head is built from the author's username in both branches, so a reply row also
			// shows the author's image.
			String imgUrl = MyFriendUntil.getHeadUrl(item.getAuthorUsername());
			imageLoader.displayImage(imgUrl, cHolder.mImageView, options, animateFirstListener);
		} else {
			// The reply views sit in their own layout and are looked up separately from the
			// plain-comment views.
			cHolder.mImageViewReply = (ImageView) v.findViewById(R.id.ibu_busi_detail_comment_reply);
			cHolder.mTextViewCommenterDateReply = (TextView) v.findViewById(R.id.ibu_my_business_author_date);

			cHolder.mLinearLayoutReply.setVisibility(View.VISIBLE);
			cHolder.mLinearLayoutComment.setVisibility(View.GONE);
			cHolder.mTextViewAuthor.setText(item.getAuthor());
			cHolder.mTextViewCommenterReply.setText(item.getCommenter() + ":");
			String str = "<a><font color=\"#125089\">"
					+ item.getAuthor()
					+ "</a><a><font color=\"#2d2d2d\"> 回复 </a><a><font color=\"#125089\">"
					+ item.getCommenter()
					+ ": </a><a><font color=\"#2d2d2d\">"
					+ item.getContent() + "</a>";
			cHolder.mTextViewAuthorContent.setText(item.getContent());
			cHolder.mTextViewCommenterDateReply.setText(createDate.subSequence(5, createDate.length()-3));
			
			String imgUrl = MyFriendUntil.getHeadUrl(item.getAuthorUsername());
			imageLoader.displayImage(imgUrl, cHolder.mImageViewReply, options, animateFirstListener);
		}
		// Setting a listener makes each name view clickable, so a tap on a name is consumed there
		// and does not trigger the row layout's message.
		cHolder.mTextViewCommenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		cHolder.mTextViewAuthor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		cHolder.mTextViewCommenterReply
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

		// This sends the same what=2 message as the plain-comment layout and as
		// IBUMyBusinessCommentAdapter, so the caller handles all of them alike.
		cHolder.mLinearLayoutReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 2;
				message.obj = item.getID();
				handler.sendMessage(message);
			}
		});

		cHolder.mLinearLayoutComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 2;
				message.obj = item.getID();
				handler.sendMessage(message);
			}
		});
		return v;
	}

	private class CommentHolder {
		public TextView mTextViewCommenter;
		public TextView mTextViewCommenterContent;

		public TextView mTextViewAuthor;
		public TextView mTextViewCommenterReply;
		public TextView mTextViewAuthorContent;

		public LinearLayout mLinearLayoutComment, mLinearLayoutReply;
		
		public ImageView mImageView,mImageViewReply;
		
		public TextView mTextViewCommenterDate,mTextViewCommenterDateReply;
	}

}
