/*
 * Binds each voice recording to a list row with a play button, a duration label, a delete button
 * and an image. When the audio file is missing locally but the entry has a URL, getView starts a
 * download into the record directory through UpLoadBiz. Each bound row gets its own MediaPlayer,
 * prepared from the local path by initMediaPlayer. The play button and the image run the same
 * toggle: pause and stop the animation if playing, otherwise start the animation and playback and
 * attach MyCompletionListener to reset the button. The delete button, and the image's long press
 * while setDelete leaves it on, remove the entry and refresh the list.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：商圈录音列表适配器
 */
public class IBUBCircleVoiceAdapter extends BaseAdapter{
	
	private LayoutInflater mlayoutInflater;
	private Context mContext;
	private UpLoadBiz upLoadBiz;
	/**
	 * Shared by all rows and overwritten on every getView, so a click listener that reads it sees
	 * the most recently bound row's holder; the id checks still pass because every row inflates
	 * the same layout ids.
	 */
	ViewHolder holder ;
	/**
	 * The constructor replaces this with the caller's list object, so removals made by the row
	 * listeners change the caller's list as well.
	 */
	private ArrayList<RecordEntity> recordEntities = new ArrayList<RecordEntity>();
	//表示是否正在播放
	private Boolean isplay = false;
	/**
	 * One request object is reused for every download; only medianame and recordPath are
	 * overwritten before each call.
	 */
	private RecordEntity request = new RecordEntity();
	/**
	 * getView adds one new player to this list on every call and removes the player it replaces
	 * in a recycled row.
	 */
	public List<MediaPlayer> arry = new ArrayList<MediaPlayer>();
	/**
	 * Gates only the image long press; the delete button removes entries whatever this holds.
	 */
	private boolean isDelete = true;

	public IBUBCircleVoiceAdapter(Context context,ArrayList<RecordEntity> recordEntities){
		mlayoutInflater = LayoutInflater.from(context);
		mContext = context;
		this.recordEntities = recordEntities;
		upLoadBiz = new UpLoadBiz(context);
		
	}

	@Override
	public int getCount() {
		return recordEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return recordEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
   
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured so the delete listeners remove the index this row was bound with.
		final int pos = position;
		View v;
		if(convertView == null){
		    v=mlayoutInflater.inflate(R.layout.ibu_business_circle_voice_listitem, null);
		    holder = new ViewHolder();
		    holder.buttonPlay = (Button)v.findViewById(R.id.ibu_bcircle_play);
		    holder.voiceLong = (TextView)v.findViewById(R.id.record_time);
		    holder.deleteButton = (Button) v.findViewById(R.id.delete_record);
		    holder.imageView = (ImageView) v.findViewById(R.id.ibu_bcircle_recordImg);
		    v.setTag(holder);
		}else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		final RecordEntity recordEntity = recordEntities.get(position);
		File file = new File(AppConstants.RECORD_DIR + "/" +recordEntity.medianame);
		// An existing local file means nothing is downloaded; otherwise a non-empty mediaurl
		// starts one, and its empty callback leaves the row as it is until the next click
		// re-checks the file.
		if(file != null && file.exists()){
			BitmapFactory.decodeFile(AppConstants.RECORD_DIR + "/" +recordEntity.medianame);
		}else if(!file.exists() && recordEntity.mediaurl != null && !"".equals(recordEntity.mediaurl)){
			// 本地没有录音文件时下载
			request.medianame = recordEntity.medianame;
			request.recordPath = AppConstants.RECORD_DIR;
			upLoadBiz.downloadRecord(recordEntity.mediaurl,request,new UICallBack() {
				
				@Override
				public void callInMain(String resp) {

				}
			});
		}
		 	
		   //录音播放设置动画
		holder.buttonPlay.setBackgroundResource(R.anim.play_record);

		holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(isDelete){
					recordEntities.remove(pos);
					notifyDataSetChanged();
				}
				// A removal consumes the long press, so the image's click listener does not also
				// fire on release.
				return isDelete;
			}
		});
		    final AnimationDrawable recordAnima= (AnimationDrawable) holder.buttonPlay.getBackground();
			// Not one-shot, so the animation loops until a pause or MyCompletionListener stops it.
			recordAnima.setOneShot(false);
			 //每条录音使用单独的MediaPlayer
			final MediaPlayer mp = new MediaPlayer();
			// A recycled row still holds the player from its previous binding; releasing it and
			// dropping it from arry leaves one live player per row view.
			if (holder.player != null) {
				holder.player.release();
				arry.remove(holder.player);
			}
			holder.player = mp;
			arry.add(mp);
			//初始化MediaPlayer
			initMediaPlayer(AppConstants.RECORD_DIR + "/" +recordEntity.medianame,mp);
			// A one-element array lets the anonymous listeners change the flag; it starts true
			// only when the file already existed, so preparation after a download happens once.
			final boolean[] prepared = {file.exists()};
			final Button buttonPlay = holder.buttonPlay;
			
			holder.buttonPlay.setBackgroundResource(R.anim.play_record);
			holder.buttonPlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int vid = v.getId();
					if (vid == holder.buttonPlay.getId()) {
						//判断是否正在播放
						if (mp != null && mp.isPlaying()) {
							//停止动画
							if (recordAnima != null) {
								recordAnima.stop();
							}
							try {
								//暂停
								mp.pause();
								isplay = false;

							} catch (Exception e) {
								e.printStackTrace();
							}

							//播放按钮重置成开始界面
							buttonPlay.setBackgroundResource(R.anim.play_record);

						} else {
							// Re-checked at click time because a download may have finished since
							// binding; if the file is still missing, the click does nothing.
							File file = new File(AppConstants.RECORD_DIR + "/" +recordEntity.medianame);						
							//判断文件是否存在
							if (file.exists()) {
								if (!prepared[0]) {
									initMediaPlayer(AppConstants.RECORD_DIR + "/" +recordEntity.medianame,mp);
									prepared[0] = true;
								}
								//开始播放
								recordAnima.start();
								playMusic(mp);
								//播放结束时恢复播放按钮背景
								mp.setOnCompletionListener(new MyCompletionListener(recordAnima,buttonPlay));
								isplay = true;
							}
							
						}
					}
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int vid = v.getId();
					if (vid == holder.imageView.getId()) {
						//判断是否正在播放
						if (mp != null && mp.isPlaying()) {
							//停止动画
							if (recordAnima != null) {
								recordAnima.stop();
							}
							try {
								//暂停
								mp.pause();
								isplay = false;

							} catch (Exception e) {
								e.printStackTrace();
							}

							//播放按钮重置成开始界面
							buttonPlay.setBackgroundResource(R.anim.play_record);

						} else {
							File file = new File(AppConstants.RECORD_DIR + "/" +recordEntity.medianame);						
							//判断文件是否存在
							if (file.exists()) {
								if (!prepared[0]) {
									initMediaPlayer(AppConstants.RECORD_DIR + "/" +recordEntity.medianame,mp);
									prepared[0] = true;
								}
								//开始播放
								recordAnima.start();
								playMusic(mp);
								//播放结束时恢复播放按钮背景
								mp.setOnCompletionListener(new MyCompletionListener(recordAnima,buttonPlay));
								isplay = true;
							}
							
						}
					}
				}
			});
			// Unlike the long press, this removal ignores isDelete.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					recordEntities.remove(pos);
					notifyDataSetChanged();
				}
			});
		    // The duration is shown with a trailing double-quote mark, so a keeptime of 12 reads
		    // 12".
		    holder.voiceLong.setText(recordEntity.keeptime+"\"");
		 
		return v;
		
	}
	
	/**
	 * player remembers the MediaPlayer bound to this row view so the next binding can release it.
	 */
	private class ViewHolder{
		/*
		 * 名称：自定义held类
		 * 属性：controls for every row
		 */
		public TextView voiceLong;
		public Button deleteButton;
		public Button buttonPlay;
		public ImageView imageView;
		public MediaPlayer player;
	}
	
	/*
	 * 功能：初始化MediaPlayer
	 */
	public void initMediaPlayer( String path, MediaPlayer mp){
		// Resetting first lets the same player take a new source; failures from setDataSource or
		// prepare are printed and swallowed, and prepare runs synchronously on the calling thread.
		mp.reset();
		//为多媒体对象设置播放的音频源
		try {
			mp.setDataSource(path);
			//准备播放音乐
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/*
	 * 功能：播放音乐函数
	 */
	public void playMusic( MediaPlayer mp) {
		//播放音频
		try {
			// Any exception from start is printed and ignored, so the caller has still started the
			// animation and set isplay.
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Holds one row's animation and play button so the end of playback can stop that animation and
	 * restore that button.
	 */
	public class MyCompletionListener implements MediaPlayer.OnCompletionListener{
		AnimationDrawable recordAnima;
		View v;
		public MyCompletionListener(AnimationDrawable recordAnima,View v)
		{
			this.recordAnima = recordAnima;
			this.v = v;
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Clears the adapter-wide flag; the clicks ask the row's own player whether it plays.
			isplay = false;
			Log.e("test", "start===="+String.valueOf(isplay));			
			if (recordAnima != null) {
				recordAnima.stop();
			}
			v.setBackgroundResource(R.anim.play_record);
		}
		
	}
	/**
	 * Set false to make a long press on the image keep the entry.
	 */
	public void setDelete(boolean isDelete){
		this.isDelete = isDelete;
	}
}
