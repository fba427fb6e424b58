/*
 * Lists recorded audio clips as rows from record_list_item, each with a length label, a bar that
 * widens with the clip's length, a sync label, a delete button and a playback icon animation.
 * getView downloads a clip through UpLoadBiz when its file is missing under
 * AppConstants.RECORD_DIR. It gives each bound row its own MediaPlayer tracked in arry and wires
 * taps on the bar to pause or play that player while animating the icon. MyCompletionListener
 * stops the animation when playback ends.
 */
package com.garratia.ibu.location.module.locationui;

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
import com.garratia.ibu.location.module.locationui.dao.RecordDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<RecordEntity> list;
	private Boolean isEdit;
	private Context context;
	/**
	 * Shared field that click listeners read at tap time; they compare only view ids, which match
	 * in every row.
	 */
	LoactionHolder holder = null;
	public static Map<Integer, Boolean> isSelected;
	final private Integer maxwidth;
	/**
	 * One request object serves every download, so each call overwrites medianame and recordPath
	 * before passing it to UpLoadBiz.
	 */
	private RecordEntity request = new RecordEntity();
	private UpLoadBiz upLoadBiz;
	/**
	 * Set true on play and false on pause or completion; the play or pause choice reads the row's
	 * own player instead.
	 */
	private Boolean isplay = false;
	/**
	 * Every MediaPlayer created by getView is added here; a recycled row's old player is released
	 * and removed.
	 */
	public List<MediaPlayer> arry = new ArrayList<MediaPlayer>();

	public RecordListAdapter(Context context, List<RecordEntity> list,
			Integer width, Boolean recordEdit) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// Integer arithmetic halves the given width: 720 gives 360 and 721 also gives 360.
		this.maxwidth = width * 50 / 100;
		upLoadBiz = new UpLoadBiz(context);
		isEdit = recordEdit;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new LoactionHolder();

			convertView = mInflater.inflate(R.layout.record_list_item, null);
			holder.media_item_time_create = (TextView) convertView
					.findViewById(R.id.record_time);
			holder.imageView = (ImageView) convertView.findViewById(R.id.recordImg);
			holder.laParams = holder.imageView.getLayoutParams();
			holder.isSyc = (TextView) convertView.findViewById(R.id.isSycn);
			holder.playrecord = (ImageView) convertView.findViewById(R.id.play_record);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.delete_record);
			convertView.setTag(holder); // 绑定ViewHolder对象
		} else {
			holder = (LoactionHolder) convertView.getTag(); // 取出ViewHolder对象
		}
		final RecordEntity entity = list.get(position);
		if (entity != null) {
			holder.media_item_time_create.setText(entity.keeptime + "''");
			// isEdit only decides whether unsynced rows (isdelete 0) show delete; synced rows
			// (isdelete 1) hide it in both modes, and any other isdelete value leaves the row as
			// it was.
			if (isEdit) {
				if (entity.isdelete == 1) {
					holder.isSyc.setText("已同步");
					holder.deleteButton.setVisibility(View.GONE);
				} else if (entity.isdelete == 0) {
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.isSyc.setText("未同步");
				}
			} else {
				if (entity.isdelete == 1) {
					holder.isSyc.setText("已同步");
					holder.deleteButton.setVisibility(View.GONE);
				} else if (entity.isdelete == 0) {
					holder.deleteButton.setVisibility(View.GONE);
					holder.isSyc.setText("未同步");
				}
			}

			// 计算宽度
			final Float x = Float.parseFloat(entity.keeptime) / 59;
			// keeptime must be numeric text or parseFloat throws; with maxwidth 360, keeptime 30
			// gives x ≈ 0.508 and w = 183, 59 or more clamps to 360, and 10 gives 61, raised to
			// 100.
			int w = (int) (maxwidth * x);
			if (w > maxwidth) {
				holder.laParams.width = maxwidth;
			} else if (w < 100) {
				holder.laParams.width = 100;
			} else {
				holder.laParams.width = (int) (maxwidth * x);
			}
			Log.e("test", "holder.laParams.width===" + holder.laParams.width);
			holder.laParams.height = 60;
			holder.imageView.setLayoutParams(holder.laParams);
			File file = new File(AppConstants.RECORD_DIR + "/" + entity.medianame);
			if (file != null && file.exists()) {
				 BitmapFactory.decodeFile( AppConstants.RECORD_DIR + "/" + entity.medianame);
			} else if (!file.exists() && entity.mediaurl != null
					&& !"".equals(entity.mediaurl)) {
				// A clip with no local file but a URL is downloaded into RECORD_DIR under
				// medianame; the empty callback does not refresh the row, so a later tap finds the
				// file and prepares it.
				request.medianame = entity.medianame;
				request.recordPath = AppConstants.RECORD_DIR;
				upLoadBiz.downloadRecord(entity.mediaurl,request, 
						new UICallBack() {
							@Override
							public void callInMain(String resp) {
								
							}
						});
			}
			// Deletes through RecordDao before list.remove so list.get(position) still yields this
			// row's record.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == holder.deleteButton.getId()) {
						RecordDao.getInstance().deleteRecord(context,
								list.get(position), 1);
						list.remove(position);
						notifyDataSetChanged();
					}
				}
			});
			
			// Re-applying the resource on each bind gives the AnimationDrawable that the tap
			// handler starts and stops.
			holder.playrecord.setBackgroundResource(R.anim.play_record); //设置要播放的动画
 			final AnimationDrawable recordAnima = (AnimationDrawable) holder.playrecord.getBackground();
			recordAnima.setOneShot(false);
			final MediaPlayer mp = new MediaPlayer();
			// A recycled row still holds the player of the row it showed before; releasing it and
			// removing it from arry keeps one player per bound view.
			if (holder.player != null) {
				holder.player.release();
				arry.remove(holder.player);
			}
			holder.player = mp;
			arry.add(mp);

			// Prepared synchronously at bind time; if the file is not there yet, the failure is
			// only printed and prepared[0] starts false, so the tap handler prepares again.
			initMediaPlayer(AppConstants.RECORD_DIR + "/" + entity.medianame,mp);
			// A one-element array lets the anonymous listener change the flag, since captured
			// locals must be effectively final.
			final boolean[] prepared = {file.exists()};
			// Captured locally so the handler updates this row's icon, not the one the shared
			// holder points to at tap time.
			final ImageView playrecord = holder.playrecord;
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == holder.imageView.getId()) {
						// The row's own player decides, so a tap on another row starts it.
						if (mp != null && mp.isPlaying()) {
							if(recordAnima!=null){
								recordAnima.stop();
							}
							Log.e("test", "stop====" + String.valueOf(isplay));
							playrecord.setBackgroundResource(R.anim.play_record);
							try {
								// pause keeps the playback position, so the next tap resumes from
								// where it stopped.
								mp.pause();
								isplay = false;
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Log.e("test","medianame=============" + entity.medianame);
							File file = new File(AppConstants.RECORD_DIR + "/"	+ entity.medianame);
							if (file.exists()) {
								Log.e("test", "start====" + String.valueOf(isplay));
								RecordEntity current = list.get(position);
								if (!prepared[0]) {
									initMediaPlayer(AppConstants.RECORD_DIR + "/" + entity.medianame,mp);
									prepared[0] = true;
								}
								recordAnima.start();
								playMusic(mp);
								mp.setOnCompletionListener(new MyCompletionListener(recordAnima,playrecord));
								isplay = true;
							} 
						}
					}
				}
			});
		}
		return convertView;
	}

	public class LoactionHolder {
		public TextView media_item_time_create;
		public TextView isSyc;
		public Button deleteButton;
		public ImageView imageView;
		public ImageView playrecord;
		ViewGroup.LayoutParams laParams;
		public MediaPlayer player;
	}
	public void initMediaPlayer(String path,MediaPlayer mp){
		// reset returns the player to its idle state, which setDataSource requires on a player
		// that was already prepared.
		mp.reset();
		try {
			mp.setDataSource(path);
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void playMusic(MediaPlayer mp){
		try {
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public class MyCompletionListener implements MediaPlayer.OnCompletionListener{
		AnimationDrawable recordAnima;
		View v;
		public MyCompletionListener(AnimationDrawable recordAnima,View v){
			this.recordAnima = recordAnima;
			this.v = v;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Runs when this row's clip finishes; restoring the resource and stopping the loop
			// returns the icon to its idle look.
			isplay = false;
			v.setBackgroundResource(R.anim.play_record);
			Log.e("test", "start====" + String.valueOf(isplay));
			if(recordAnima!=null){
				recordAnima.stop();
			}
			
		}
	}
}
