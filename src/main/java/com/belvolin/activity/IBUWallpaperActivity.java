/*
 * Lets the user pick one of four bundled cover images as the page background. onCreate binds the
 * views and then runs initData. initData shows the user's avatar or a gender icon, fills the grid
 * through myAdapter and restores the saved wallpaper. A grid tap only records the index in the
 * position field. The set button reads that index, saves the matching drawable through
 * MyWallUntil, shows it, sends a broadcast and closes the screen. myAdapter's walls array and the
 * button's switch list the same four drawables in the same order, so a grid index and a switch
 * case must stay aligned.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.MyWallUntil;
import com.garratia.ibu.view.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** 
 * 壁纸更换
 */
public class IBUWallpaperActivity extends BaseActivity {

	private GridView mGridView;
	private Button mButton;
	private MyWallUntil mWallUntil;
	private myAdapter adapter;
	private ImageView mImageView;
	private CircularImageView mHeadImage;
	
	private DisplayImageOptions optionss;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Index of the last tapped grid item. It starts at 0, so pressing the set button without
	 * tapping any item applies the first cover image.
	 */
	private int position = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.ibu_wallpaper);
		// initView must run first, because initData dereferences every view that initView looks
		// up.
		initView();

		initData();
	}
	
	void initView(){
		
		mHeadImage =  (CircularImageView) findViewById(R.id.civ_ibu_wall_avatar);
		mGridView =  (GridView) findViewById(R.id.ibu_wall_gv);
		mButton = (Button) findViewById(R.id.ibu_wall_set);
		mImageView = (ImageView) findViewById(R.id.ibu_background);
	}
	
	void initData(){
		
		mWallUntil = new MyWallUntil(this);
		System.gc();
		
		optionss = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ibu_default_image)
		.showImageForEmptyUri(R.drawable.ibu_default_image)	//图片地址为空时的图片以resId形式指定
		.showImageOnFail(R.drawable.ibu_default_image)	//加载图片有异常的时候的图片以resId形式指定
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
	        // The avatar is cached locally as the head icon download path plus the username plus
	        // ".jpg". When no file exists there, MyFriendUntil.getHeadUrl is called with the
	        // username.
	        String imei = Config.USERNAME;
	  	    String path = Config.HEAD_ICON_DOWNLOADPATH + imei + ".jpg";
	  		File f = new File(path);
	  		if(!f.exists()){
	  			MyFriendUntil.getHeadUrl(imei);
	  		}else{
	  			String url = "file:/" + path;
	  		}
		
			// A non-empty image URL takes priority. Otherwise the sex code picks an icon: "0"
			// gives the woman icon and "1" the man icon, and any other code leaves the avatar view
			// as the layout set it.
			if(!Config.EMPLOYEEIMAGE.equals("")){							//设置用户头像
				imageLoader.displayImage(Config.EMPLOYEEIMAGE, mHeadImage, optionss, animateFirstListener);
			}
			else if(Config.EMPLOYEESEX.equals("0")){						//设置用户性别图片
				mHeadImage.setImageResource(R.drawable.woman);
				
			}else if(Config.EMPLOYEESEX.equals("1")){
				mHeadImage.setImageResource(R.drawable.man);
			}
			
			
			// px2dip multiplies 480 by the screen density and rounds, so on a density-2.0 screen
			// the grid is 960 px wide; its height follows the content.
			int width = px2dip(this, 480);					//控制Gridview宽高
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
			mGridView.setLayoutParams(ll);
		
		adapter = new myAdapter(this);
		mGridView.setAdapter(adapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only stores the tapped index; nothing is saved or shown until the set button is
				// pressed.
				IBUWallpaperActivity.this.position = position;
				
			}
		});
		
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wall type 0 marks a bundled drawable as the wallpaper, and the restore step at
				// the end of initData reads the saved ID only when the type is 0.
				mWallUntil.setWallType(0);
				switch (position) {
				case 0:
					mWallUntil.setWallID(R.drawable.ibu_avatar_cover_bg_01);	//设置页面背景图片
					setImage(R.drawable.ibu_avatar_cover_bg_01);
					break;
				case 1:
					mWallUntil.setWallID(R.drawable.ibu_avatar_cover_bg_02);
					setImage(R.drawable.ibu_avatar_cover_bg_02);
					break;
				case 2:
					mWallUntil.setWallID(R.drawable.ibu_avatar_cover_bg_03);
					setImage(R.drawable.ibu_avatar_cover_bg_03);
					break;
				case 3:
					mWallUntil.setWallID(R.drawable.ibu_avatar_cover_bg_04);
					setImage(R.drawable.ibu_avatar_cover_bg_04);
					break;
				default:
					break;
				}
				
				// Runs for every index, so the default case, which saves no ID, also closes the
				// screen.
				finish();
			}
		});
		
		//初始化墙纸
		if(mWallUntil.getWallType()==0){
	        // Restores the saved choice so the preview shows the current wallpaper when the screen
	        // opens; this also sends the change broadcast.
	        int resID = mWallUntil.getWallID();
	        
	        setImage(resID);
		}
	}
	
	/**
	 * Shows the drawable in the background preview and sends a broadcast with action
	 * "DownLoadsMyModfiy", so any receiver registered for that action is told that a wallpaper was
	 * applied.
	 */
	private void setImage(int resID){
		
		mImageView.setImageDrawable(getResources().getDrawable(resID));		//设置图片
		Intent intent=new Intent("DownLoadsMyModfiy");
		sendBroadcast(intent);
	}
	
	private class myAdapter extends BaseAdapter
	{
    
        private Context mContext; 
        private LayoutInflater mlayoutInflater;    
        private CHolder mCheckHolder;
     
        
        /**
         * Kept in the same order as the set button's switch, so index i here is case i there.
         */
        private int[] walls = {R.drawable.ibu_avatar_cover_bg_01,
        		R.drawable.ibu_avatar_cover_bg_02,
        		R.drawable.ibu_avatar_cover_bg_03,
        		R.drawable.ibu_avatar_cover_bg_04,
        		};
        
        myAdapter(Context context) 
        {
            mContext = context;
            mlayoutInflater = LayoutInflater.from(context);    
               
        }
         
        @Override
        public int getCount() 
        { 
            return walls.length;
        }
 
        @Override
        public Object getItem(int position) 
        {
        	return walls[position];
        }
 
        @Override
        public long getItemId(int position) 
        {
        	return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
 
            View v = null;
            // A newly inflated row gets a new holder, and a recycled row returns the holder saved
            // in its tag. The mCheckHolder field is reassigned on every call before it is used.
            if(convertView == null) 
            {    
                v = mlayoutInflater.inflate(R.layout.ibu_wall_listitem, null);
                mCheckHolder = new CHolder();
                mCheckHolder.mImageView =  (ImageView) v.findViewById(R.id.ibu_wall_image);
               
            }
            else
            {
                v= convertView;
                mCheckHolder= (CHolder) v.getTag();
            }
        	
            // The bitmap is decoded again on every bind, recycled rows included. RGB_565 takes 2
            // bytes per pixel where ARGB_8888 takes 4.
            Bitmap _bmp1 = readBitMap(IBUWallpaperActivity.this, walls[position]);		//从本地读取图片 以RGB.565的形式读图片
            mCheckHolder.mImageView.setImageBitmap(_bmp1);
      
            v.setTag(mCheckHolder);
            
            return v;
        }

		class CHolder
		{  
		    ImageView mImageView;    
		      
		}

	}
	
	/**
	 * Decodes a raw drawable resource at 2 bytes per pixel. The purgeable and input-shareable
	 * flags let older Android versions drop pixel data under memory pressure and decode it again
	 * later. The finally block closes the stream whether or not decoding succeeds, and a failure
	 * to close is ignored. decodeStream returns null for data it cannot decode.
	 */
	public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
      //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            try { is.close(); } catch (IOException e) { }
        }
   }
	
	   /**       
	     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	     */      
	    public int px2dip(Context context, float pxValue) {       
	        // Multiplies by the density and adds 0.5 before truncating, which rounds to the
	        // nearest pixel: 480 at density 1.5 gives 720.5, which becomes 720.
	        final float scale = context.getResources().getDisplayMetrics().density;       
	        return (int) (pxValue * scale + 0.5f);       
	    }   
	    
	/**
	 * Passed to every displayImage call in this screen; its completion callback has an empty body,
	 * so it adds nothing to the base listener's defaults.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			
		}
	}
	
}
