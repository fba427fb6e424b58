/*
 * Shows friend requests as list rows, taking each row's state from the Partner's sex field, its
 * date from the signature field and its note from the phone field. getView loads the avatar from a
 * cached file when one exists and from a remote URL otherwise, then sets labels and buttons by
 * state. Accepting and long-pressing do no work here: they send what 1 and what 2, with the
 * Partner as obj, to the handler the activity passed in. Tapping the avatar opens the user detail
 * screen.
 */
package com.belvolin.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolin.activity.IBUMainNewFriendActivity;
import com.belvolin.activity.IBUUserDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.model.Partner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IBUNewFriendAdapter  extends BaseAdapter {
    private LayoutInflater mlayoutInflater; 
    private ArrayList<Partner> mList;
    private DisplayImageOptions options;
    /**
     * Passed to every displayImage call; its completion callback does nothing.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Holder of the row being bound. It is reassigned at the start of each getView and stored into
     * the row's tag at the end.
     */
    private RequestHolder mRequestHolder;
    private IBUMainNewFriendActivity mContext;
    
    private Handler mHandler;
    
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public IBUNewFriendAdapter(IBUMainNewFriendActivity context, ArrayList<Partner> list, Handler mHandler) {  
        mlayoutInflater = LayoutInflater.from(context); 
        mContext = context;
        mList = list;
        // The default head stands in while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk and drawn with corners rounded by 10.
        options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_head)
		.showImageForEmptyUri(R.drawable.default_head)
		.showImageOnFail(R.drawable.default_head)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
        this.mHandler = mHandler;
    }  
  
    @Override
    public int getCount() {
        return mList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;
        // A fresh row gets a new holder, which is attached with setTag only after binding, below.
        if(convertView == null){  
            v = mlayoutInflater.inflate(R.layout.ibu_main_new_friend_listitem, null);  
            mRequestHolder = new RequestHolder();
            mRequestHolder.mImageView = (ImageView) v.findViewById(R.id.ibu_main_newfriend_head); 
            mRequestHolder.mTextViewUserName = (TextView) v.findViewById(R.id.ibu_main_newfriend_username); 
            mRequestHolder.mTextViewNote = (TextView) v.findViewById(R.id.ibu_main_newfriend_note); 
            mRequestHolder.mTextViewDate = (TextView) v.findViewById(R.id.ibu_main_newfriend_date); 
            mRequestHolder.mTextViewTips  = (TextView) v.findViewById(R.id.ibu_main_newfriend_tips); 
            mRequestHolder.mButtonAdd  = (Button) v.findViewById(R.id.ibu_main_newfriend_add); 
            mRequestHolder.mButtonAccept = (Button) v.findViewById(R.id.ibu_main_newfriend_accept); 
            mRequestHolder.mLinearLayout = (LinearLayout) v.findViewById(R.id.ibu_main_newfriend_desc); 
        }else{  
        	mRequestHolder = (RequestHolder) v.getTag();
        }   
        
        final Partner p = (Partner) getItem(position);

		// The Partner's id serves as the account, and its sex field carries the request state read
		// below.
		String mAccount = p.getId();
		String mState = p.getSex();

        String mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH + mAccount ;
        File file=new File(mLogoUrl);
    	if (!file.exists()) {
    		mLogoUrl = MyFriendUntil.getHeadUrl(mAccount);
		} else {
			mLogoUrl = "file://" + mLogoUrl;
		}
        imageLoader.displayImage(mLogoUrl, mRequestHolder.mImageView, options, animateFirstListener);
        mRequestHolder.mTextViewUserName.setText(p.getName());
        String reqDate = p.getSignture();
        // The signature must hold at least ten characters; only the first ten are shown as the
        // date.
        mRequestHolder.mTextViewDate.setText(reqDate.substring(0, 10));
        // State 1 shows the added tip and the phone as the note, hiding the note when the phone is
        // empty. State 0 shows the pending tip with a phone-contact note. State 2 shows only the
        // accept button and a request note. Any other state keeps whatever the recycled row
        // showed.
        if(mState.equals("1")){
        	if(p.getPhone().equals("")){
        		mRequestHolder.mTextViewNote.setVisibility(View.GONE);
        	}else{
        		mRequestHolder.mTextViewNote.setVisibility(View.VISIBLE);
        		mRequestHolder.mTextViewNote.setText(p.getPhone());
        	}
        	mRequestHolder.mButtonAccept.setVisibility(View.GONE);
        	mRequestHolder.mButtonAdd.setVisibility(View.GONE);
        	mRequestHolder.mTextViewTips.setVisibility(View.VISIBLE);
        	mRequestHolder.mTextViewTips.setText("已添加");
        }else if(mState.equals("0")){
        	mRequestHolder.mButtonAccept.setVisibility(View.GONE);
        	mRequestHolder.mButtonAdd.setVisibility(View.GONE);
        	mRequestHolder.mTextViewTips.setVisibility(View.VISIBLE);
        	mRequestHolder.mTextViewTips.setText("待验证");
        	mRequestHolder.mTextViewNote.setVisibility(View.VISIBLE);
        	mRequestHolder.mTextViewNote.setText("手机联系人");
        }else if(mState.equals("2")){
        	mRequestHolder.mButtonAccept.setVisibility(View.VISIBLE);
        	mRequestHolder.mButtonAdd.setVisibility(View.GONE);
        	mRequestHolder.mTextViewTips.setVisibility(View.GONE);
        	mRequestHolder.mTextViewNote.setVisibility(View.VISIBLE);
        	mRequestHolder.mTextViewNote.setText("申请添加你为好友");
        }
        
        mRequestHolder.mButtonAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
        // Listeners are set again on every bind so that each one captures the Partner of the
        // current position, not of the row's earlier use.
        mRequestHolder.mButtonAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = p;
				mHandler.sendMessage(msg);
			}
		});
        // Opens the user detail screen with the account, name and signature, and a type of 1.
        mRequestHolder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();  
				Intent intent = new Intent();
				intent.setClass(mContext, IBUUserDetailActivity.class);
				bundle.putString("username", p.getId());
				bundle.putString("nickname", p.getName());
				bundle.putString("signature", p.getSignture());
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				mContext.startActivity(intent);				
			}
		});
        mRequestHolder.mLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = p;
				mHandler.sendMessage(msg);
				return true;
			}
		});
        // For a recycled row this stores the same holder back.
        v.setTag(mRequestHolder);  
        return v;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }
    }

    /**
     * Child views of one row, looked up once when the row is inflated.
     */
    class RequestHolder {

    	ImageView mImageView;
    	TextView mTextViewUserName;
    	TextView mTextViewNote;
    	TextView mTextViewDate;
    	TextView mTextViewTips;
    	Button mButtonAdd;
    	Button mButtonAccept;
    	LinearLayout mLinearLayout;
    }
}
