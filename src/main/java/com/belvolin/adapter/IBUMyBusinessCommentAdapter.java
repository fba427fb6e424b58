/*
 * Binds one post's comments to rows of the nested list, choosing a plain-comment layout or a reply
 * layout for each comment. A comment whose commenter username is empty shows "author: content".
 * Otherwise it shows author, a reply word, commenter and content in one coloured line built from
 * HTML. Tapping either layout sends what=2 with the comment's ID to the handler supplied by the
 * post adapter.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.location.common.entity.MyBusinessCommentEntity;

import java.util.ArrayList;

public class IBUMyBusinessCommentAdapter extends BaseAdapter {
	private LayoutInflater mlayoutInflater;
	private Context mContext;
	private ArrayList<MyBusinessCommentEntity> mDataList = new ArrayList<MyBusinessCommentEntity>();
	private Handler handler;

	/**
	 * The list is kept by reference; a null list makes getCount throw.
	 */
	public IBUMyBusinessCommentAdapter(Context mContext,ArrayList<MyBusinessCommentEntity> mList,Handler handler) {
		this.mContext = mContext;
		mlayoutInflater = LayoutInflater.from(mContext);
		mDataList = mList;
		this.handler = handler;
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
		// The position is the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyBusinessCommentEntity item = (MyBusinessCommentEntity) getItem(position);
		View v;
		CommentHolder cHolder;
		if (convertView == null) {
			v = mlayoutInflater.inflate(
					R.layout.ibu_my_business_comment_listitem, null);
			cHolder = new CommentHolder();
			cHolder.mFrameLayoutComment = (FrameLayout) v.findViewById(R.id.fl_comment_author_comment);
			cHolder.mTextViewCommenter = (TextView) v
					.findViewById(R.id.ibu_my_business_commenter);
			cHolder.mTextViewCommenterContent = (TextView) v
					.findViewById(R.id.ibu_my_business_commenter_con);

			cHolder.mFrameLayoutReply = (FrameLayout) v.findViewById(R.id.fl_comment_author_reply);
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

		// user text is escaped so it cannot inject markup into the styled line
		if (item.getCommenterUsername().equals("")) {
			cHolder.mFrameLayoutReply.setVisibility(View.GONE);
			cHolder.mFrameLayoutComment.setVisibility(View.VISIBLE);
			cHolder.mTextViewCommenter.setText(item.getAuthor() + ":");
			// String.valueOf turns a null author or content into the text "null" instead of
			// throwing; the two font colours set apart name and text.
			String str = "<a><font color=\"#125089\">"
					+ TextUtils.htmlEncode(String.valueOf(item.getAuthor()))
					+ ":</a><a><font color=\"#373737\"> "
					+ TextUtils.htmlEncode(String.valueOf(item.getContent())) + "</a>";
			cHolder.mTextViewCommenterContent.setText(Html.fromHtml(str));
		} else {
			// Both layouts are toggled on every bind because a recycled row may still show the
			// other one.
			cHolder.mFrameLayoutReply.setVisibility(View.VISIBLE);
			cHolder.mFrameLayoutComment.setVisibility(View.GONE);
			cHolder.mTextViewAuthor.setText(item.getAuthor());
			cHolder.mTextViewCommenterReply.setText(item.getCommenter() + ":");
			// Three encoded parts are joined here: author, the fixed reply word, and the commenter
			// followed by the content.
			String str = "<a><font color=\"#125089\">"
					+ TextUtils.htmlEncode(String.valueOf(item.getAuthor()))
					+ "</a><a><font color=\"#2d2d2d\"> 回复 </a><a><font color=\"#125089\">"
					+ TextUtils.htmlEncode(String.valueOf(item.getCommenter()))
					+ ": </a><a><font color=\"#2d2d2d\">"
					+ TextUtils.htmlEncode(String.valueOf(item.getContent())) + "</a>";
			cHolder.mTextViewAuthorContent.setText(Html.fromHtml(str));
		}
		// Setting a listener makes these text views clickable, so their taps are consumed there
		// and do not reach the surrounding frame's listener.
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
		cHolder.mTextViewCommenterReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// Listeners are replaced on every bind so they capture the comment currently shown; both
		// layouts send the same what=2 message.
		cHolder.mFrameLayoutReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 2;
				message.obj = item.getID();
				handler.sendMessage(message);
			}
		});
		
		cHolder.mFrameLayoutComment.setOnClickListener(new View.OnClickListener() {
			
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
	
	private class CommentHolder{
		public TextView mTextViewCommenter;
		public TextView mTextViewCommenterContent;
		
		public TextView mTextViewAuthor;
		public TextView mTextViewCommenterReply;
		public TextView mTextViewAuthorContent;
		
		public FrameLayout mFrameLayoutComment,mFrameLayoutReply;
	}

}
