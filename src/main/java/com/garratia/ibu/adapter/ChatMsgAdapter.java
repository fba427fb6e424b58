/*
 * Turns a list of chat records into Android list rows. The record's type code (1 to 8) picks the
 * layout, and its isSend flag picks the right-hand or left-hand variant. For each known type,
 * getView inflates a fresh row, fills it from the record, and wires click and long-click listeners
 * that open other activities or show option dialogs. The dialogs change no data themselves: they
 * post a Message carrying the record id to the Handler given at construction, and that handler's
 * owner carries out the action. Voice rows share one MediaPlayer and the isplay and playingAnima
 * fields, so one clip's play state is tracked at a time; voice files missing from the record
 * directory are requested for download while rows are built.
 */
package com.garratia.ibu.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolin.activity.IBUCardDetailActivity;
import com.belvolin.activity.IBUChatFilePreviewActivity;
import com.belvolin.activity.IBUShowMaps;
import com.belvolin.activity.IBUUserDetailActivity;
import com.belvolin.activity.IBUWeiXinBrowserActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Partner;
import com.norromex.show.core.StickerInfo;
import com.norromex.show.sdk.StickerImageView;
import com.norromex.show.sdk.StickerTextView;
import com.brinevo.ibu.activity.Display_Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's list by reference rather than copying it, so getCount and getItem see
 * whatever the caller has put in that list by the time the list view queries the adapter again.
 */
public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, to build dialogs and to start the map and file-preview activities;
	 * dialogs built from it need it to be an Activity context to be shown.
	 */
	private Context mContext;
	/**
	 * Receives every dialog choice as a Message whose what is 6, 7 or 8 and whose data holds the
	 * record id under "id".
	 */
	private Handler mHandler;
	private ArrayList<ChatRecordEntity> mDataList;
	/**
	 * Starts most of the other activities and is the context passed to the sticker lookup and to
	 * ChatRecordDao.
	 */
	private Activity mActivity;
	/**
	 * Overwritten by every dialog choice just before its message is sent, so between choices it
	 * only holds the data of the last message posted.
	 */
	private Bundle bundle;
	/**
	 * Passed to every displayImage call; its completion hook has an empty body, so images appear
	 * exactly as the options' displayer draws them.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Process-wide Universal Image Loader instance; the library requires init to have been called
	 * on it before displayImage is used.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Used here only to fetch voice files that are not yet on disk.
	 */
	private UpLoadBiz upLoadBiz ;
	/**
	 * One request object is reused for every voice download; medianame and recordPath are
	 * overwritten right before each downloadRecord call.
	 */
	private RecordEntity request = new RecordEntity();

	/**
	 * The single player shared by all voice rows; initMediaPlayer resets it before each new clip,
	 * so starting one clip ends any earlier one.
	 */
	final MediaPlayer mp = new MediaPlayer();
	/**
	 * Each tap on a voice row appends the shared player to this public list.
	 */
	public List<MediaPlayer> arry = new ArrayList<MediaPlayer>();
	/**
	 * True from a successful start until either a tap pauses playback or the completion callback
	 * clears it; read by every voice row's click listener.
	 */
	private Boolean isplay = false;
	/**
	 * Animation of the row that last started playing, so a later tap on any voice row can stop it
	 * and rewind it to its first frame.
	 */
	private AnimationDrawable playingAnima;
	/**
	 * Display width, in pixels, for images in received rows; computed once from the screen
	 * density.
	 */
	private int width;

	/**
	 * Stores the references it is given and prepares the shared image options and the
	 * received-image width; the data list is not copied.
	 */
	public ChatMsgAdapter(Context context, Activity activity, Handler handler,
			ArrayList<ChatRecordEntity> dataList) {
		mContext = context;
		mDataList = dataList;
		this.upLoadBiz = new UpLoadBiz(context);
		mActivity = activity;
		mHandler = handler;
		// The same default drawable stands in while loading, for an empty URI and on failure;
		// images are cached in memory and on disk and drawn with corners of radius 10.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ibu_default_image)
				.showImageForEmptyUri(R.drawable.ibu_default_image)
				.showImageOnFail(R.drawable.ibu_default_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		// 120 multiplied by the density and rounded, e.g. density 2.0 gives 120 * 2.0 + 0.5 =
		// 240.5, stored as 240.
		width = px2dip(mContext, 120);
	}

	@Override
	public int getCount() {
		// Row count is the current size of the shared list.
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when records are inserted or removed before
		// a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		final ChatRecordEntity chatMsgEntity = mDataList.get(position);
		// Looked up on every call; each known case inflates with parent and attachToRoot false, so
		// the row gets the parent's layout params without being added to it.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Type codes choose the layout family: 1 and 4 are link cards or sticker text, 2 voice, 3
		// image, 5 sticker image, 6 map, 7 file and 8 card, each with a right variant for isSend 1
		// and a left variant otherwise.
		switch (chatMsgEntity.type) {
			case 1: {

				final String chatContent = chatMsgEntity.content;
				final String[] wxParts = chatContent.split("\\|");
				if (chatContent.startsWith("http://") && wxParts.length > 1) {
					if (chatMsgEntity.isSend == 1) {
						view = inflater.inflate(R.layout.chat_item_weixin_right, parent, false);
					} else {
						view = inflater.inflate(R.layout.chat_item_weixin_left, parent, false);
					}

					final ViewWXHolder viewWXHolder = new ViewWXHolder();
					viewWXHolder.username = (TextView) view.findViewById(R.id.wx_tv_username);
					viewWXHolder.chatLogoUrl = (ImageView) view.findViewById(R.id.wx_iv_userhead);
					viewWXHolder.chatTime = (TextView) view.findViewById(R.id.wx_tv_sendtime);
					viewWXHolder.mImageView = (ImageView) view.findViewById(R.id.wx_iv_chat);
					viewWXHolder.wxTitle = (TextView) view.findViewById(R.id.wx_tv_title);
					viewWXHolder.wxContent = (TextView) view.findViewById(R.id.wx_tv_content);
					viewWXHolder.chatWXTips = (ImageView) view.findViewById(R.id.wx_iv_tips);
					viewWXHolder.chatWXProgressBar = (ProgressBar) view.findViewById(R.id.wx_pb_chatimageprogressBar);
					viewWXHolder.mLinearLayout = (LinearLayout) view.findViewById(R.id.wx_ll) ;

					// Send state matters only for the sender's own rows: status 0 hides both
					// indicators, 1 shows the progress bar, 2 shows the tips icon; received rows
					// and any other status keep the layout's default visibility.
					if ((chatMsgEntity.isSend == 1)) {
						if (chatMsgEntity.status == 0) {
							viewWXHolder.chatWXTips.setVisibility(View.GONE);
							viewWXHolder.chatWXProgressBar.setVisibility(View.GONE);
						} else if (chatMsgEntity.status == 1) {
							viewWXHolder.chatWXTips.setVisibility(View.GONE);
							viewWXHolder.chatWXProgressBar.setVisibility(View.VISIBLE);
						} else if (chatMsgEntity.status == 2) {
							viewWXHolder.chatWXTips.setVisibility(View.VISIBLE);
							viewWXHolder.chatWXProgressBar.setVisibility(View.GONE);
						}
					}

					// Sender "0" gets the bundled app icon instead of a remote head image; type 1
					// is the only type with this special case.
					if (chatMsgEntity.sender.equals("0")) {
						viewWXHolder.chatLogoUrl.setImageResource(R.drawable.icon);
					} else {
							imageLoader.displayImage(MyFriendUntil.getHeadUrl(chatMsgEntity.sender), viewWXHolder.chatLogoUrl, options, animateFirstListener);
					}

					// Without an image part the loader is given a null URI, which shows the
					// empty-URI placeholder set in options.
					imageLoader.displayImage(wxParts.length > 2 ? wxParts[2] : null, viewWXHolder.mImageView,options,animateFirstListener);

					// sendTime must be set, since getTimestamp calls getTime on it directly.
					long dtime = getTimestamp(chatMsgEntity.sendTime);
					viewWXHolder.chatTime.setText(formatTimeStampString(mContext, dtime, true));
					viewWXHolder.username.setText(getUserName(chatMsgEntity));
					// Index 1 exists because the branch requires at least two parts; index 3 is
					// optional and falls back to an empty summary.
					viewWXHolder.wxTitle.setText(wxParts[1]);
					viewWXHolder.wxContent.setText(wxParts.length > 3 ? wxParts[3] : "");
					// Tapping the card opens the in-app browser with the raw URL part and the
					// title part.
					viewWXHolder.mLinearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent() ;
							intent.setClass(mContext, IBUWeiXinBrowserActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", wxParts[0]);
							bundle.putString("title", wxParts[1]);
							intent.putExtras(bundle);
							mActivity.startActivity(intent);
						}
					});

					// A failed send (status 2) gets the longer menu with a resend choice; any
					// other status gets the copy-and-delete menu.
					viewWXHolder.mLinearLayout.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (chatMsgEntity.status == 2) {
								popTextDialogR(chatMsgEntity.id);
							} else {
								popTextDialog(chatMsgEntity.id);
							}
							// Returning true consumes the long press, so on release the view's
							// ordinary click listener does not also run.
							return true;
						}
					});

				} else {
					if (chatMsgEntity.isSend == 1) {
						view = inflater.inflate(R.layout.chat_item_exp_right, parent, false);
					} else {
						view = inflater.inflate(R.layout.chat_item_exp_left, parent, false);
					}

					// Plain content is drawn by a sticker text view in black, with the whole
					// content string as its text.
					final ViewExpHolder viewTextHolder = new ViewExpHolder();
					viewTextHolder.username = (TextView) view.findViewById(R.id.exp_tv_username);
					viewTextHolder.chatLogoUrl = (ImageView) view.findViewById(R.id.exp_iv_headimage);
					viewTextHolder.chatTime = (TextView) view.findViewById(R.id.exp_tv_sendtime);
					viewTextHolder.chatStickerTextView = (StickerTextView) view.findViewById(R.id.exp_stv_chatexp);
					viewTextHolder.chatStickerTextView.setText(chatMsgEntity.content);
					viewTextHolder.chatStickerTextView.setTextColor(Color.BLACK);
					viewTextHolder.chatExpTips = (ImageView) view.findViewById(R.id.exp_iv_tips);
					viewTextHolder.chatExpProgressBar = (ProgressBar) view.findViewById(R.id.exp_pb_chatimageprogressBar);

					if ((chatMsgEntity.isSend == 1)) {
						if (chatMsgEntity.status == 0) {
							viewTextHolder.chatExpTips.setVisibility(View.GONE);
							viewTextHolder.chatExpProgressBar.setVisibility(View.GONE);
						} else if (chatMsgEntity.status == 1) {
							viewTextHolder.chatExpTips.setVisibility(View.GONE);
							viewTextHolder.chatExpProgressBar.setVisibility(View.VISIBLE);
						} else if (chatMsgEntity.status == 2) {
							viewTextHolder.chatExpTips.setVisibility(View.VISIBLE);
							viewTextHolder.chatExpProgressBar.setVisibility(View.GONE);
						}
					}

					// The holder keeps the record id, but the listeners below read the id from the
					// captured record instead.
					viewTextHolder._id = chatMsgEntity.id;

					if (chatMsgEntity.sender.equals("0")) {
						viewTextHolder.chatLogoUrl.setImageResource(R.drawable.icon);
					} else {
						imageLoader.displayImage(MyFriendUntil.getHeadUrl(chatMsgEntity.sender), viewTextHolder.chatLogoUrl, options, animateFirstListener);
					}

					long ctime = getTimestamp(chatMsgEntity.sendTime);
					viewTextHolder.chatTime.setText(formatTimeStampString(mContext, ctime, true));
					viewTextHolder.username.setText(getUserName(chatMsgEntity));

					// Unlike the link-card branch this returns false, so the long press is not
					// marked as consumed.
					viewTextHolder.chatStickerTextView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (chatMsgEntity.status == 2) {
								popTextDialogR(chatMsgEntity.id);
							} else {
								popTextDialog(chatMsgEntity.id);
							}
							return false;
						}
					});

					// Tapping the avatar opens the sender's card or user page through userDetail.
					viewTextHolder.chatLogoUrl.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							userDetail(chatMsgEntity.sender);
						}
					});

					// The holder is attached as the tag, though getView itself never reads tags
					// because it does not reuse rows.
					view.setTag(viewTextHolder);
				}

				break;
			}
			// Voice row: a button whose looping animation marks playback, a duration label and a
			// layout that plays or pauses the clip on tap.
			case 2: {
				if (chatMsgEntity.isSend == 1) {
					view = inflater.inflate(R.layout.chat_item_voice_right, parent, false);
				} else {
					view = inflater.inflate(R.layout.chat_item_voice_left, parent, false);
				}

				final ViewVoiceHolder viewVoiceHolder = new ViewVoiceHolder();
				viewVoiceHolder.username = (TextView) view.findViewById(R.id.voice_tv_username);
				viewVoiceHolder.chatLogoUrl = (ImageView) view.findViewById(R.id.voice_iv_headimage);
				viewVoiceHolder.chatTime = (TextView) view.findViewById(R.id.voice_tv_sendtime);
				viewVoiceHolder.chatVoiceButton = (Button) view.findViewById(R.id.voice_btn_chatbutton);
				viewVoiceHolder.chatVoiceLong = (TextView) view.findViewById(R.id.voice_tv_chatvoicelong);
				viewVoiceHolder.chatVoiceLayout = (RelativeLayout) view.findViewById(R.id.voice_rl_chatvoice);
				viewVoiceHolder.chatVoiceTips = (ImageView) view.findViewById(R.id.voice_tv_chatvoicetips);
				viewVoiceHolder.chatVoiceProgressBar = (ProgressBar) view.findViewById(R.id.voice_pb_chatvoiceprogressBar);

				// For sent voice rows the duration label is visible only once sending has finished
				// (status 0); while sending or after failure it is hidden.
				if ((chatMsgEntity.isSend == 1)) {
					if (chatMsgEntity.status == 0) {
						viewVoiceHolder.chatVoiceTips.setVisibility(View.GONE);
						viewVoiceHolder.chatVoiceProgressBar.setVisibility(View.GONE);
						viewVoiceHolder.chatVoiceLong.setVisibility(View.VISIBLE);
					} else if (chatMsgEntity.status == 1) {
						viewVoiceHolder.chatVoiceTips.setVisibility(View.GONE);
						viewVoiceHolder.chatVoiceProgressBar.setVisibility(View.VISIBLE);
						viewVoiceHolder.chatVoiceLong.setVisibility(View.GONE);
					} else if (chatMsgEntity.status == 2) {
						viewVoiceHolder.chatVoiceTips.setVisibility(View.VISIBLE);
						viewVoiceHolder.chatVoiceProgressBar.setVisibility(View.GONE);
						viewVoiceHolder.chatVoiceLong.setVisibility(View.GONE);
					}
				}

				viewVoiceHolder._id = chatMsgEntity.id;

				// Every voice row loads a remote head image; there is no sender "0" case here.
				imageLoader.displayImage(MyFriendUntil.getHeadUrl(chatMsgEntity.sender), viewVoiceHolder.chatLogoUrl, options, animateFirstListener);

				long btime = getTimestamp(chatMsgEntity.sendTime);
				viewVoiceHolder.chatTime.setText(formatTimeStampString(mContext, btime, true));
				viewVoiceHolder.username.setText(getUserName(chatMsgEntity));

				if (chatMsgEntity.isSend == 1) {
					// The cast below relies on these two anim resources being animation lists; any
					// other drawable type would throw ClassCastException.
					viewVoiceHolder.chatVoiceButton.setBackgroundResource(R.anim.play_record_right);
				} else {
					viewVoiceHolder.chatVoiceButton.setBackgroundResource(R.anim.play_record);
				}

				final AnimationDrawable recordAnima = (AnimationDrawable) viewVoiceHolder.chatVoiceButton.getBackground();
				// Looping rather than one-shot, so the animation keeps cycling until stop is
				// called on a pause or on completion.
				recordAnima.setOneShot(false);

				// Duration in seconds followed by a double quote, e.g. recordTime 12 is shown as
				// 12".
				viewVoiceHolder.chatVoiceLong.setText(String.valueOf(chatMsgEntity.recordTime) + "\"");

				if (chatMsgEntity.type == 2) {

					// The local file is named by localAudioAdd, e.g. content "dir/sub/clip01.amr"
					// maps to RECORD_DIR + "/clip01", with no extension.
					File file = new File(AppConstants.RECORD_DIR + "/" + localAudioAdd(chatMsgEntity.content));

					// A download is requested only when that file is missing and the content is
					// non-empty; rebuilding the row while a download is still running requests it
					// again.
					if (file != null && !file.exists() && chatMsgEntity.content != null && !"".equals(chatMsgEntity.content)) {

						// 存文件的路径
						request.medianame = localAudioAdd(chatMsgEntity.content);
						request.recordPath = AppConstants.RECORD_DIR;
						// The callback only prints; the row is not redrawn here when the download
						// finishes.
						upLoadBiz.downloadRecord(chatMsgEntity.content, request, new UICallBack() {
							@Override
							public void callInMain(String resp) {
								System.out.println("downloadok");
							}
						});
					}
				}

				// Only rows with status 0 get a play listener; sent rows still sending or failed
				// cannot be played.
				if (chatMsgEntity.status == 0) {
					viewVoiceHolder.chatVoiceLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							arry.add(mp);

							// isplay is shared by all rows, so a tap on any voice row while a clip
							// plays pauses the shared player and stops the last started animation,
							// even if another row was tapped.
							if (isplay) {
								if (mp != null) {
									if (playingAnima != null) {
										playingAnima.stop();
										playingAnima.selectDrawable(0);
									}
									
									Log.e("test", "stop====" + String.valueOf(isplay));

									// Gives the tapped row its idle background again, using the
									// same side-dependent resource as when the row was built.
									if (chatMsgEntity.isSend == 1) {
										viewVoiceHolder.chatVoiceButton.setBackgroundResource(R.anim.play_record_right);
									} else {
										viewVoiceHolder.chatVoiceButton.setBackgroundResource(R.anim.play_record);
									}
									try {
										// Paused rather than stopped, but the next tap goes
										// through initMediaPlayer, which resets the player, so
										// playback restarts from the beginning instead of
										// resuming.
										mp.pause();
										isplay = false;
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							} else {
								// Opens the same path the download above writes to; if the file is
								// still missing, prepare fails inside initMediaPlayer and the
								// error is only logged.
								initMediaPlayer(AppConstants.RECORD_DIR + "/" + localAudioAdd(chatMsgEntity.content), mp);
								playMusic(mp);
								// If preparing or starting failed, the player is not playing, so
								// no animation starts and isplay stays false; the next tap simply
								// tries again.
								if (mp.isPlaying()) {
									recordAnima.start();
									playingAnima = recordAnima;
									isplay = true;
									// A new completion listener is set on every start, replacing
									// the one from the previous clip.
									mp.setOnCompletionListener(new MyCompletionListener(recordAnima, v, viewVoiceHolder, chatMsgEntity.isSend));
								}
							}

						}
					});
				}

				// Voice rows get the menus without a copy choice: resend and delete for status 2,
				// delete only otherwise.
				viewVoiceHolder.chatVoiceLayout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (chatMsgEntity.status == 2) {
							popDialogR(chatMsgEntity.id);
						} else {
							popDialog(chatMsgEntity.id);
						}
						return false;
					}
				});

				viewVoiceHolder.chatLogoUrl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						userDetail(chatMsgEntity.sender);
					}
				});

				break;
			}
			// Image row: shows the thumbnail in the list and opens the full content URL on tap.
			case 3: {
				if (chatMsgEntity.isSend == 1) {
					view = inflater.inflate(R.layout.chat_item_img_right, parent, false);
				} else {
					view = inflater.inflate(R.layout.chat_item_img_left, parent, false);
				}

				final ViewImageHolder viewImageHolder = new ViewImageHolder();
				viewImageHolder.username = (TextView) view.findViewById(R.id.tv_username);
				viewImageHolder.chatLogoUrl = (ImageView) view.findViewById(R.id.iv_headimage);
				viewImageHolder.chatTime = (TextView) view.findViewById(R.id.tv_sendtime);
				viewImageHolder.chatImage = (ImageView) view.findViewById(R.id.iv_chatimage);
				viewImageHolder.chatRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_chatimgrelativelayout);
				viewImageHolder.chatImageTips = (ImageView) view.findViewById(R.id.iv_chatimage_tips);
				viewImageHolder.chatImageProgressBar = (ProgressBar) view.findViewById(R.id.voice_pb_chatimageprogressBar);

				if ((chatMsgEntity.isSend == 1)) {
					if (chatMsgEntity.status == 0) {
						viewImageHolder.chatImageTips.setVisibility(View.GONE);
						viewImageHolder.chatImageProgressBar.setVisibility(View.GONE);
					} else if (chatMsgEntity.status == 1) {
						viewImageHolder.chatImageTips.setVisibility(View.GONE);
						viewImageHolder.chatImageProgressBar.setVisibility(View.VISIBLE);
					} else if (chatMsgEntity.status == 2) {
						viewImageHolder.chatImageTips.setVisibility(View.VISIBLE);
						viewImageHolder.chatImageProgressBar.setVisibility(View.GONE);
					}
				}

				viewImageHolder._id = chatMsgEntity.id;
				imageLoader.displayImage(MyFriendUntil.getHeadUrl(chatMsgEntity.sender), viewImageHolder.chatLogoUrl, options, animateFirstListener);

				long ltime = getTimestamp(chatMsgEntity.sendTime);
				viewImageHolder.chatTime.setText(formatTimeStampString(mContext, ltime, true));
				viewImageHolder.username.setText(getUserName(chatMsgEntity));

				// thumbUrl feeds the list image, while the tap below passes content, so the two
				// fields can differ.
				imageLoader.displayImage(chatMsgEntity.thumbUrl, viewImageHolder.chatImage, options, animateFirstListener);

				ViewGroup.LayoutParams layoutparams = viewImageHolder.chatImage.getLayoutParams();
				// Sent images use the stored thumbnail size as is; received images use the fixed
				// width and keep the aspect ratio.
				if (chatMsgEntity.isSend == 1) {
					layoutparams.width = chatMsgEntity.thumbWidth;
					layoutparams.height = chatMsgEntity.thumbHeight;
				} else {

					layoutparams.width = width;
					if (chatMsgEntity.thumbWidth > 0) {
						// Multiplying before dividing keeps precision with integers: width 240 and
						// a 300x150 thumbnail give 240 * 150 / 300 = 120; a zero thumbWidth falls
						// to a square instead of dividing by zero.
						layoutparams.height = width * chatMsgEntity.thumbHeight / chatMsgEntity.thumbWidth;
					} else {
						layoutparams.height = width;
					}
				}
				viewImageHolder.chatImage.setLayoutParams(layoutparams);

				viewImageHolder.chatRelativeLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The viewer gets a one-element URL array under "iv_point" and the start
						// index 0 under "tv_point".
						Intent intent = new Intent(mActivity, Display_Activity.class);

						String[] urls = { chatMsgEntity.content };
						intent.putExtra("iv_point", urls);
						intent.putExtra("tv_point", 0);

						mActivity.startActivity(intent);
					}
				});

				viewImageHolder.chatRelativeLayout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (chatMsgEntity.status == 2) {
							popDialogR(chatMsgEntity.id);
						} else {
							popDialog(chatMsgEntity.id);
						}
						return false;
					}
				});

				viewImageHolder.chatLogoUrl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						userDetail(chatMsgEntity.sender);
					}
				});
				break;
			}
			// Same link-card and sticker-text split as type 1, except that avatars come from the
			// remote head URL for every sender.
			case 4: {

				final String chatExp = chatMsgEntity.content;
				final String[] wxExps = chatExp.split("\\|");
				if (chatExp.startsWith("http://") && wxExps.length > 1) {
					if (chatMsgEntity.isSend == 1) {
						view = inflater.inflate(R.layout.chat_item_weixin_right, parent, false);
					} else {
						view = inflater.inflate(R.layout.chat_item_weixin_left, parent, false);
					}

					final ViewWXHolder viewWXHolder = new ViewWXHolder();
					viewWXHolder.username = (TextView) view.findViewById(R.id.wx_tv_username);
					viewWXHolder.chatLogoUrl = (ImageView) view.findViewById(R.id.wx_iv_userhead);
					viewWXHolder.chatTime = (TextView) view.findViewById(R.id.wx_tv_sendtime);
					viewWXHolder.mImageView = (ImageView) view.findViewById(R.id.wx_iv_chat);
					viewWXHolder.wxTitle = (TextView) view.findViewById(R.id.wx_tv_title);
					viewWXHolder.wxContent = (TextView) view.findViewById(R.id.wx_tv_content);
					viewWXHolder.chatWXTips = (ImageView) view.findViewById(R.id.wx_iv_tips);
					viewWXHolder.chatWXProgressBar = (ProgressBar) view.findViewById(R.id.wx_pb_chatimageprogressBar);
					viewWXHolder.mLinearLayout = (LinearLayout) view.findViewById(R.id.wx_ll) ;

					if ((chatMsgEntity.isSend == 1)) {
						if (chatMsgEntity.status == 0) {
							viewWXHolder.chatWXTips.setVisibility(View.GONE);
							viewWXHolder.chatWXProgressBar.setVisibility(View.GONE);
						} else if (chatMsgEntity.status == 1) {
							viewWXHolder.chatWXTips.setVisibility(View.GONE);
							viewWXHolder.chatWXProgressBar.setVisibility(View.VISIBLE);
						} else if (chatMsgEntity.status == 2) {
							viewWXHolder.chatWXTips.setVisibility(View.VISIBLE);
							viewWXHolder.chatWXProgressBar.setVisibility(View.GONE);
						}
					}

					imageLoader.displayImage(MyFriendUntil.getHeadUrl(chatMsgEntity.sender), viewWXHolder.chatLogoUrl, options, animateFirstListener);
					imageLoader.displayImage(wxExps.length > 2 ? wxExps[2] : null, viewWXHolder.mImageView,options,animateFirstListener);

					long dtime = getTimestamp(chatMsgEntity.sendTime);
					viewWXHolder.chatTime.setText(formatTimeStampString(mContext, dtime, true));
					viewWXHolder.username.setText(getUserName(chatMsgEntity));
					viewWXHolder.wxTitle.setText(wxExps[1]);
					viewWXHolder.wxContent.setText(wxExps.length > 3 ? wxExps[3] : "");
					viewWXHolder.mLinearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent() ;
							intent.setClass(mContext, IBUWeiXinBrowserActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", wxExps[0]);
							bundle.putString("title", wxExps[1]);
							intent.putExtras(bundle);
							mActivity.startActivity(intent);
						}
					});

					viewWXHolder.mLinearLayout.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Always the copy-and-delete menu, whatever the status, and the press
							// is consumed by returning true.
							popTextDialog(chatMsgEntity.id);
							return true;
						}
					});

				} else {

					if (chatMsgEntity.isSend == 1) {
						view = inflater.inflate(R.layout.chat_item_exp_right, parent, false);
					} else {
						view = inflater.inflate(R.layout.chat_item_exp_left, parent, false);
					}

					// Sticker-text branch: fills the view like the type 1 text branch, and the
					// long-click menu again depends on status 2.
					final ViewExpHolder viewExpHolder = new ViewExpHolder();
					viewExpHolder.username = (TextView) view.findViewById(R.id.exp_tv_username);
					viewExpHolder.chatLogoUrl = (ImageView) view.findViewById(R.id.exp_iv_headimage);
					viewExpHolder.chatTime = (TextView) view.findViewById(R.id.exp_tv_sendtime);
					viewExpHolder.chatStickerTextView = (StickerTextView) view.findViewById(R.id.exp_stv_chatexp);
					viewExpHolder.chatStickerTextView.setText(chatMsgEntity.content);
					viewExpHolder.chatStickerTextView.setTextColor(Color.BLACK);
					viewExpHolder.chatExpTips = (ImageView) view.findViewById(R.id.exp_iv_tips);
					viewExpHolder.chatExpProgressBar = (ProgressBar) view.findViewById(R.id.exp_pb_chatimageprogressBar);

					if ((chatMsgEntity.isSend == 1)) {
						if (chatMsgEntity.status == 0) {
							viewExpHolder.chatExpTips.setVisibility(View.GONE);
							viewExpHolder.chatExpProgressBar.setVisibility(View.GONE);
						} else if (chatMsgEntity.status == 1) {
							viewExpHolder.chatExpTips.setVisibility(View.GONE);
							viewExpHolder.chatExpProgressBar.setVisibility(View.VISIBLE);
						} else if (chatMsgEntity.status == 2) {
							viewExpHolder.chatExpTips.setVisibility(View.VISIBLE);
							viewExpHolder.chatExpProgressBar.setVisibility(View.GONE);
						}
					}

					viewExpHolder._id = chatMsgEntity.id;

					imageLoader.displayImage(MyFriendUntil.getHeadUrl(chatMsgEntity.sender), viewExpHolder.chatLogoUrl, options, animateFirstListener);

					long dtime = getTimestamp(chatMsgEntity.sendTime);
					viewExpHolder.chatTime.setText(formatTimeStampString(mContext, dtime, true));
					viewExpHolder.username.setText(getUserName(chatMsgEntity));

					viewExpHolder.chatStickerTextView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (chatMsgEntity.status == 2) {
								popTextDialogR(chatMsgEntity.id);
							} else {
								popTextDialog(chatMsgEntity.id);
							}
							return false;

						}
					});

					viewExpHolder.chatLogoUrl.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});

					// A view keeps only its latest click listener, so this one replaces the empty
					// listener set just above and avatar taps open the sender's details.
					viewExpHolder.chatLogoUrl.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							userDetail(chatMsgEntity.sender);
						}
					});
					view.setTag(viewExpHolder);
				}

				break;
			}
			// Sticker row: the content names a sticker that the sticker image view draws.
			case 5: {
				if (chatMsgEntity.isSend == 1) {
					view = inflater.inflate(R.layout.chat_item_gif_right, parent, false);
				} else {
					view = inflater.inflate(R.layout.chat_item_gif_left, parent, false);
				}

				final ViewGifHolder viewGifHolder = new ViewGifHolder();
				viewGifHolder.chatTime = (TextView) view.findViewById(R.id.gif_tv_sendtime);
				viewGifHolder.chatLogoUrl = (ImageView) view.findViewById(R.id.gif_iv_userhead);
				viewGifHolder.username = (TextView) view.findViewById(R.id.gif_tv_username);
				viewGifHolder.chatStickerImageView = (StickerImageView) view.findViewById(R.id.gif_siv_chatgif);
				viewGifHolder.chatGifTips = (ImageView) view.findViewById(R.id.gif_iv_tips);
				viewGifHolder.chatGifProgressBar = (ProgressBar) view.findViewById(R.id.gif_pb_chatimageprogressBar);

				if ((chatMsgEntity.isSend == 1)) {
					if (chatMsgEntity.status == 0) {
						viewGifHolder.chatGifTips.setVisibility(View.GONE);
						viewGifHolder.chatGifProgressBar.setVisibility(View.GONE);
					} else if (chatMsgEntity.status == 1) {
						viewGifHolder.chatGifTips.setVisibility(View.GONE);
						viewGifHolder.chatGifProgressBar.setVisibility(View.VISIBLE);
					} else if (chatMsgEntity.status == 2) {
						viewGifHolder.chatGifTips.setVisibility(View.VISIBLE);
						viewGifHolder.chatGifProgressBar.setVisibility(View.GONE);
					}
				}

				viewGifHolder._id = chatMsgEntity.id;
				String sticker = chatMsgEntity.content;
				// The sticker id is the text before the first '|'; content without a '|' is used
				// whole as the id.
				String stickerID = sticker.split("\\|")[0];
				// The sticker is looked up by id with the activity as context and handed to the
				// view.
				StickerInfo stickerInfo = StickerInfo.stickerWithID(mActivity, stickerID);
				viewGifHolder.chatStickerImageView.setSticker(stickerInfo);

				imageLoader.displayImage(MyFriendUntil.getHeadUrl(chatMsgEntity.sender), viewGifHolder.chatLogoUrl, options, animateFirstListener);

				long atime = getTimestamp(chatMsgEntity.sendTime);
				viewGifHolder.chatTime.setText(formatTimeStampString(mContext, atime, true));
				viewGifHolder.username.setText(getUserName(chatMsgEntity));

				// Long press offers resend and delete for status 2 and delete only otherwise, with
				// no copy choice.
				viewGifHolder.chatStickerImageView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (chatMsgEntity.status == 2) {
							popDialogR(chatMsgEntity.id);
						} else {
							popDialog(chatMsgEntity.id);
						}
						return false;
					}
				});

				viewGifHolder.chatLogoUrl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						userDetail(chatMsgEntity.sender);
					}
				});

				view.setTag(viewGifHolder);
				break;
			}
			// Map row: shows a place label and opens a map screen at the coordinates stored in the
			// content.
			case 6: {
				if (chatMsgEntity.isSend == 1) {
					view = inflater.inflate(R.layout.chat_item_maps_right, parent, false);
				} else {
					view = inflater.inflate(R.layout.chat_item_maps_left, parent, false);
				}

				final ViewMapHolder viewMapHolder = new ViewMapHolder();
				viewMapHolder.chatTime = (TextView) view.findViewById(R.id.map_tv_sendtime);
				viewMapHolder.chatLogoUrl = (ImageView) view.findViewById(R.id.map_iv_headimage);
				viewMapHolder.username = (TextView) view.findViewById(R.id.map_tv_username);
				viewMapHolder.button = (ImageButton) view.findViewById(R.id.btn_map);
				viewMapHolder.address = (TextView) view.findViewById(R.id.map_address);
				viewMapHolder.chatMapTips = (ImageView) view.findViewById(R.id.map_iv_chattips);
				viewMapHolder.chatMapProgressBar = (ProgressBar) view.findViewById(R.id.map_pb_chatprogressBar);

				if ((chatMsgEntity.isSend == 1)) {
					if (chatMsgEntity.status == 0) {
						viewMapHolder.chatMapTips.setVisibility(View.GONE);
						viewMapHolder.chatMapProgressBar.setVisibility(View.GONE);
					} else if (chatMsgEntity.status == 1) {
						viewMapHolder.chatMapTips.setVisibility(View.GONE);
						viewMapHolder.chatMapProgressBar.setVisibility(View.VISIBLE);
					} else if (chatMsgEntity.status == 2) {
						viewMapHolder.chatMapTips.setVisibility(View.VISIBLE);
						viewMapHolder.chatMapProgressBar.setVisibility(View.GONE);
					}
				}

				viewMapHolder._id = chatMsgEntity.id;

				String content = chatMsgEntity.content;
				// Content fields are separated by '|': index 0 is the longitude, 1 the value
				// passed as "dimensions", 3 the label; e.g. "1.5|2.5|x|Label" shows "Label", and
				// missing fields become empty strings.
				String[] mStrSplit = content.split("\\|");

				String longitude = mStrSplit[0] == null ? "" : mStrSplit[0];
				String dimensions = mStrSplit.length < 2 || mStrSplit[1] == null ? "" : mStrSplit[1];
				// Fewer than four parts leaves the label empty while the map button still works.
				String location = mStrSplit.length < 4 ? "" : mStrSplit[3];

				viewMapHolder.address.setText(location);

				final String longitudeText = longitude;
				final String dimensionsText = dimensions;
				viewMapHolder.button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// isSend travels as a string, and the type is fixed at "2" for every map
						// opened from chat.
						bundle.putString("isSend", "" + chatMsgEntity.isSend);
						bundle.putString("type", "2");
						// Coordinates are parsed when tapped: blank values become 0, while a
						// non-numeric value throws NumberFormatException inside the click handler.
						bundle.putDouble("longitude", longitudeText.trim().length() > 0 ? Double.parseDouble(longitudeText.trim()) : 0);
						bundle.putDouble("dimensions", dimensionsText.trim().length() > 0 ? Double.parseDouble(dimensionsText.trim()) : 0);
						intent.putExtras(bundle);
						intent.setClass(mContext, IBUShowMaps.class);
						mContext.startActivity(intent);
					}
				});

				// Map rows only offer delete, even when sending failed.
				viewMapHolder.button.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						popMapDialog(chatMsgEntity.id);
						return false;
					}
				});

					imageLoader.displayImage(MyFriendUntil.getHeadUrl(chatMsgEntity.sender), viewMapHolder.chatLogoUrl, options, animateFirstListener);
				long gtime = getTimestamp(chatMsgEntity.sendTime);
				viewMapHolder.chatTime.setText(formatTimeStampString(mContext, gtime, true));
				viewMapHolder.username.setText(getUserName(chatMsgEntity));

				viewMapHolder.chatLogoUrl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						userDetail(chatMsgEntity.sender);

					}
				});
				view.setTag(viewMapHolder);
				break;
			}
			// File row: shows name, size, a status label and an icon chosen by extension; tapping
			// opens a preview of the record.
			case 7: {
				if (chatMsgEntity.isSend == 1) {
					view = inflater.inflate(R.layout.chat_item_files_right, parent, false);
				} else {
					view = inflater.inflate(R.layout.chat_item_files_left, parent, false);
				}

				final ViewFilesHolder viewFileHolder = new ViewFilesHolder();
				viewFileHolder.chatTime = (TextView) view.findViewById(R.id.file_tv_sendtime);
				viewFileHolder.chatLogoUrl = (ImageView) view.findViewById(R.id.file_iv_headimage);
				viewFileHolder.username = (TextView) view.findViewById(R.id.file_tv_username);
				viewFileHolder.fileName = (TextView) view.findViewById(R.id.file_chat_filename);
				viewFileHolder.fileSize = (TextView) view.findViewById(R.id.file_chat_size);
				viewFileHolder.fileStatus = (TextView) view.findViewById(R.id.file_chat_status);
				viewFileHolder.chatFileTips = (ImageView) view.findViewById(R.id.file_iv_chattips);
				viewFileHolder.chatFileProgressBar = (ProgressBar) view.findViewById(R.id.file_pb_chatprogressBar);
				viewFileHolder.chatFileRelativeLayout = (RelativeLayout) view.findViewById(R.id.file_rl_chatfile_inner);
				viewFileHolder.icon = (ImageView) view.findViewById(R.id.iv_file);

				if ((chatMsgEntity.isSend == 1)) {
					if (chatMsgEntity.status == 0) {
						viewFileHolder.chatFileTips.setVisibility(View.GONE);
						viewFileHolder.chatFileProgressBar.setVisibility(View.GONE);
					} else if (chatMsgEntity.status == 1) {
						viewFileHolder.chatFileTips.setVisibility(View.GONE);
						viewFileHolder.chatFileProgressBar.setVisibility(View.VISIBLE);
					} else if (chatMsgEntity.status == 2) {
						viewFileHolder.chatFileTips.setVisibility(View.VISIBLE);
						viewFileHolder.chatFileProgressBar.setVisibility(View.GONE);
					}
				}

				viewFileHolder.chatFileRelativeLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// The preview gets the record id and a fixed type of 1, not the file
						// content.
						intent.setClass(mContext, IBUChatFilePreviewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", chatMsgEntity.id);
						bundle.putInt("type", 1);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
				viewFileHolder.chatFileRelativeLayout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						popFileDialog(chatMsgEntity.id);
						return false;
					}
				});

				// Sent files get a label for status 0, 1 or 2; received files only for status 0 or
				// 1, and any other status keeps the layout's default text.
				if ((chatMsgEntity.isSend == 1)) {
					if (chatMsgEntity.status == 0) {
						viewFileHolder.fileStatus.setText("已发送");
					} else if (chatMsgEntity.status == 1) {
						viewFileHolder.fileStatus.setText("正在发送");
					} else if (chatMsgEntity.status == 2) {
						viewFileHolder.fileStatus.setText("未发送");
					}
				} else {
					if (chatMsgEntity.status == 0) {
						viewFileHolder.fileStatus.setText("未下载");
					} else if (chatMsgEntity.status == 1) {
						viewFileHolder.fileStatus.setText("已下载");
					}
				}

				final String fileContent = chatMsgEntity.content;
				// Content fields are separated by '|': index 1 is the size in bytes and index 2
				// the file name; e.g. "x|2048|report.pdf" shows "report.pdf" with size "2k".
				final String[] fileParts = fileContent.split("\\|");
				final String fileName = fileParts.length > 2 ? fileParts[2] : "";

				// Size uses integer division by 1000, so anything under 1000 bytes shows "0k"; a
				// non-numeric size part throws NumberFormatException while the row is built.
				viewFileHolder.fileSize.setText((fileParts.length > 1 ? Long.parseLong(fileParts[1]) / 1000 : 0) + "k");

				imageLoader.displayImage(MyFriendUntil.getHeadUrl(chatMsgEntity.sender), viewFileHolder.chatLogoUrl, options, animateFirstListener);

				long htime = getTimestamp(chatMsgEntity.sendTime);
				viewFileHolder.chatTime.setText(formatTimeStampString(mContext, htime, true));
				viewFileHolder.username.setText(getUserName(chatMsgEntity));

				viewFileHolder.fileName.setText(fileName);

				viewFileHolder.chatLogoUrl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						userDetail(chatMsgEntity.sender);
					}
				});

				// file names without an extension fall through to the generic icon
				int dotIndex = fileName.lastIndexOf(".");
				// Takes the text from the last dot, so "a.b.txt" gives ".txt".
				String subFrex = dotIndex >= 0 ? fileName.substring(dotIndex) : "";

				// Matching is exact and case-sensitive: ".PDF" or ".jpeg" get the generic icon.
				if (subFrex.equals(".jpg")) {
					viewFileHolder.icon.setImageResource(R.drawable.ibu_icon_jpg);
				} else if (subFrex.equals(".doc")) {
					viewFileHolder.icon.setImageResource(R.drawable.ibu_icon_word);
				} else if (subFrex.equals(".xls")) {
					viewFileHolder.icon.setImageResource(R.drawable.ibu_icon_excel);
				} else if (subFrex.equals(".ppt")) {
					viewFileHolder.icon.setImageResource(R.drawable.ibu_icon_ppt);
				} else if (subFrex.equals(".txt")) {
					viewFileHolder.icon.setImageResource(R.drawable.ibu_icon_txt);
				} else if (subFrex.equals(".pdf")) {
					viewFileHolder.icon.setImageResource(R.drawable.ibu_icon_pdf);
				} else {
					viewFileHolder.icon.setImageResource(R.drawable.ibu_icon_other);
				}

				view.setTag(viewFileHolder);
				break;
			}
			// Business-card row: the content is a JSON object with the card's name, company and an
			// optional image URL.
			case 8: {

				final String content = chatMsgEntity.content;

				if (chatMsgEntity.isSend == 1) {
					view = inflater.inflate(R.layout.chat_item_card_right, parent, false);
				} else {
					view = inflater.inflate(R.layout.chat_item_card_left, parent, false);
				}

				final ViewCardHolder viewTextHolder = new ViewCardHolder();
				viewTextHolder.username = (TextView) view.findViewById(R.id.card_tv_username);
				viewTextHolder.chatLogoUrl = (ImageView) view.findViewById(R.id.card_iv_headimage);
				viewTextHolder.chatTime = (TextView) view.findViewById(R.id.card_tv_sendtime);
				viewTextHolder.cardName = (TextView) view.findViewById(R.id.name_textview);
				viewTextHolder.cardCompany = (TextView) view.findViewById(R.id.company_textview);
				viewTextHolder.chatRelativeLayout = (RelativeLayout) view.findViewById(R.id.file_rl_chatfile_inner);
				viewTextHolder.cardHead = (ImageView) view.findViewById(R.id.iv_file);

				viewTextHolder._id = chatMsgEntity.id;

				imageLoader.displayImage(MyFriendUntil.getHeadUrl(chatMsgEntity.sender), viewTextHolder.chatLogoUrl, options, animateFirstListener);

				long ctime = getTimestamp(chatMsgEntity.sendTime);
				viewTextHolder.chatTime.setText(formatTimeStampString(mContext, ctime, true));
				viewTextHolder.username.setText(getUserName(chatMsgEntity));

				try {
					// nickName and companyName are required: getString throws JSONException when
					// one is missing, which skips the remaining fields, e.g. a missing companyName
					// still leaves the name shown.
					JSONObject jo = JsonUtils.getObject(chatMsgEntity.content);
					viewTextHolder.cardName.setText(jo.getString("nickName"));
					viewTextHolder.cardCompany.setText(jo.getString("companyName"));

					// The card image loads only when the key exists and holds non-blank text;
					// otherwise the layout's own image stays.
					if (jo.has("cardsMicImgUrl") && jo.getString("cardsMicImgUrl").trim().length() > 0) {
						imageLoader.displayImage(jo.getString("cardsMicImgUrl"), viewTextHolder.cardHead, options, animateFirstListener);
					}

				} catch (JSONException e) {
					System.out.println("" + e.getMessage());
				}

				viewTextHolder.chatLogoUrl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						userDetail(chatMsgEntity.sender);
					}
				});

				// Opens the card detail with the raw JSON content; type 4 for a received card
				// (isSend 0), 3 for any other isSend value.
				viewTextHolder.chatRelativeLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, IBUCardDetailActivity.class);

						Bundle bundle = new Bundle();

						if (chatMsgEntity.isSend == 0) {
							bundle.putInt("type", 4);//另一一方面的名片
						} else {
							bundle.putInt("type", 3);//自己的名片
						}
						bundle.putString("userName", "cndjscndskcdkcnjd");
						bundle.putString("content", chatMsgEntity.content);
						intent.putExtras(bundle);
						mActivity.startActivity(intent);
					}
				});

				view.setTag(viewTextHolder);

				// Filled after setTag, which is fine because the tag holds the same holder object.
				viewTextHolder.chatExpTips = (ImageView) view.findViewById(R.id.card_iv_chattips);
				viewTextHolder.chatExpProgressBar = (ProgressBar) view.findViewById(R.id.card_pb_chatprogressBar);
				// Same send-state indicator rule as the other types, using this layout's tips icon
				// and progress bar.
				if ((chatMsgEntity.isSend == 1)) {
					if (chatMsgEntity.status == 0) {
						viewTextHolder.chatExpTips.setVisibility(View.GONE);
						viewTextHolder.chatExpProgressBar.setVisibility(View.GONE);
					} else if (chatMsgEntity.status == 1) {
						viewTextHolder.chatExpTips.setVisibility(View.GONE);
						viewTextHolder.chatExpProgressBar.setVisibility(View.VISIBLE);
					} else if (chatMsgEntity.status == 2) {
						viewTextHolder.chatExpTips.setVisibility(View.VISIBLE);
						viewTextHolder.chatExpProgressBar.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
		// Null for an unknown type when no convertView was passed.
		return view;
	}

	/**
	 * Returns the display name for a record's sender: the name of the first partner whose id
	 * equals the sender, otherwise the record's nickName.
	 */
	public String getUserName(ChatRecordEntity chatRecordEntity) {
		String userID = chatRecordEntity.sender;
		String username = "";
		List<Partner> list = Config.public_partners;
		// Linear scan of the shared partner list for every row that is built.
		for (Partner p : list) {
			if (p.getId().equals(userID)) {
				username += p.getName();
				break;
			}
		}
		// An empty partner name also falls back to the nickName, the same as no match.
		if (username.equals("")) {
			username = chatRecordEntity.nickName;
		}
		return username;
	}

	/**
	 * Formats a millisecond timestamp with flags chosen by how far back it lies: another year adds
	 * year and date, another day of this year adds the date, today adds the time.
	 */
	public static String formatTimeStampString(Context context, long when,
			boolean fullFormat) {
		// Time is set and compared in the device's default time zone, so year and day-of-year
		// follow local dates.
		Time then = new Time();
		then.set(when);
		Time now = new Time();
		now.setToNow();
		int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT
				| DateUtils.FORMAT_ABBREV_ALL
				| DateUtils.FORMAT_CAP_AMPM;
		if (then.year != now.year) {
			format_flags |= DateUtils.FORMAT_SHOW_YEAR
					| DateUtils.FORMAT_SHOW_DATE;
		} else if (then.yearDay != now.yearDay) {
			format_flags |= DateUtils.FORMAT_SHOW_DATE;
		} else {
			format_flags |= DateUtils.FORMAT_SHOW_TIME;
		}
		// With fullFormat, which every call here passes, date and time are both shown, so the
		// checks above only decide whether the year appears: e.g. a message from last year shows
		// year, date and time, one from today shows date and time.
		if (fullFormat) {
			format_flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
		}

		return DateUtils.formatDateTime(context, when, format_flags);
	}

	public long getTimestamp(Date date1) {
		// Milliseconds since the epoch; a null date throws NullPointerException.
		return date1.getTime();
	}

	/**
	 * Returns the last '/'-separated segment up to its first dot, e.g. "dir/sub/voice.01.amr"
	 * gives "voice"; a string with no '/' is treated as a single segment.
	 */
	public String localAudioAdd(String add) {
		String[] strSplit = add.split("\\/");
		String fileName = strSplit[strSplit.length - 1];
		return fileName.split("\\.")[0];
	}

	/**
	 * reset returns the shared player to its idle state, which setDataSource needs after an
	 * earlier clip; prepare runs synchronously on the caller's thread, and a failure is only
	 * logged, leaving the player unprepared.
	 */
	public void initMediaPlayer(String path, MediaPlayer mp) {
		mp.reset();
		try {
			mp.setDataSource(path);
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * start on a player that failed to prepare throws IllegalStateException, which is caught here,
	 * so callers have to check isPlaying.
	 */
	public void playMusic(MediaPlayer mp) {
		try {
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Completion callback for one playback: clears the shared playing flag and rewinds the row's
	 * animation.
	 */
	public class MyCompletionListener implements OnCompletionListener {
		AnimationDrawable recordAnima;
		View v;
		ViewVoiceHolder vh;
		int send = 1 ;

		public MyCompletionListener(AnimationDrawable recordAnima, View v,
                                    ViewVoiceHolder vh,int send) {
			this.recordAnima = recordAnima;
			this.v = v;
			this.vh = vh;
			this.send = send ;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Clearing the flag makes the next tap on any voice row start a clip rather than
			// pause.
			isplay = false;
			Log.e("test", "start====" + String.valueOf(isplay));
			if (recordAnima != null) {
				recordAnima.stop();
			}
			// Frame 0 is the idle frame, so the button looks the same as before playback.
			recordAnima.selectDrawable(0);
		}
	}

	/**
	 * Image-loading listener whose completion hook has an empty body.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		}
	}

	/**
	 * Shows a one-choice menu; choosing it posts what 8 with the record id to the handler.
	 */
	void popDialog(final int _id) {
		String[] choices = { "删除" };
		// The light theme wraps only the list item views; the dialog itself uses mContext's theme.
		Context dialogContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("");
		// -1 preselects nothing, so any tap fires onClick with the index of the chosen label.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the message is sent, whatever was chosen.
						dialog.dismiss();
						switch (which) {
							case 0: {
								Message message = new Message();
								message.what = 8;
								bundle = new Bundle();
								bundle.putInt("id", _id);
								message.setData(bundle);
								// sendMessage queues the message; the handler runs it later on its
								// own thread, after this click returns.
								mHandler.sendMessage(message);
								break;
							}
							default:
								break;
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Menu for rows whose send failed: index 0 posts what 7 and index 1 posts what 8, each with
	 * the record id.
	 */
	void popDialogR(final int _id) {
		String[] choices = { "重发", "删除" };
		Context dialogContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0: {
								// obtainMessage takes a pooled message already targeted at
								// mHandler, so sendToTarget reaches the same handler as
								// sendMessage does.
								Message msg = mHandler.obtainMessage();
								msg.what = 7;
								bundle = new Bundle();
								bundle.putInt("id", _id);
								msg.setData(bundle);
								msg.sendToTarget();
								break;
							}
							case 1: {
								Message message = new Message();
								message.what = 8;
								bundle = new Bundle();
								bundle.putInt("id", _id);
								message.setData(bundle);
								mHandler.sendMessage(message);
								break;
							}
							default:
								break;
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Three-choice menu for failed text rows: index 0 posts what 6, index 1 what 7, index 2 what
	 * 8, each with the record id.
	 */
	void popTextDialogR(final int _id) {
		String[] choices = { "复制", "重发", "删除" };
		Context dialogContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0: {
								Message message = new Message();
								message.what = 6;
								bundle = new Bundle();
								bundle.putInt("id", _id);
								message.setData(bundle);
								mHandler.sendMessage(message);
								break;
							}
							case 1: {
								Message message = new Message();
								message.what = 7;
								bundle = new Bundle();
								bundle.putInt("id", _id);
								message.setData(bundle);
								mHandler.sendMessage(message);
								break;
							}
							case 2: {
								Message msg = mHandler.obtainMessage();
								msg.what = 8;
								bundle = new Bundle();
								bundle.putInt("id", _id);
								msg.setData(bundle);
								msg.sendToTarget();
								break;
							}
							default:
								break;
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Two-choice text menu: index 0 posts what 6 and index 1 posts what 8, so the same index means
	 * a different code than in popTextDialogR.
	 */
	void popTextDialog(final int _id) {
		String[] choices = { "复制", "删除" };
		Context dialogContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0: {
								Message message = new Message();
								message.what = 6;
								bundle = new Bundle();
								bundle.putInt("id", _id);
								message.setData(bundle);
								mHandler.sendMessage(message);
								break;
							}
							case 1: {
								Message message = new Message();
								message.what = 8;
								bundle = new Bundle();
								bundle.putInt("id", _id);
								message.setData(bundle);
								mHandler.sendMessage(message);
								break;
							}
							default:
								break;
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Map menu: one choice that posts what 8 with the record id.
	 */
	void popMapDialog(final int _id) {
		String[] choices = { "删除" };
		Context dialogContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0: {
								Message message = new Message();
								message.what = 8;
								bundle = new Bundle();
								bundle.putInt("id", _id);
								message.setData(bundle);
								mHandler.sendMessage(message);
								break;
							}
							default:
								break;
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * File menu: one choice that posts what 8 with the record id.
	 */
	void popFileDialog(final int _id) {
		String[] choices = { "删除" };
		Context dialogContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0: {
								Message message = new Message();
								message.what = 8;
								bundle = new Bundle();
								bundle.putInt("id", _id);
								message.setData(bundle);
								mHandler.sendMessage(message);
								break;
							}
							default:
								break;
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Opens the card detail when the DAO returns a non-empty card id for this user, otherwise the
	 * user detail page; cardID must not be null, since equals is called on it.
	 */
	private void userDetail(String userName) {

		String cardID = ChatRecordDao.getInstance().getCardByAttent(mActivity, userName);

		Bundle bundle = new Bundle();
		Intent intent = new Intent();

		// The card page is keyed by the card id under "userName", while the user page is keyed by
		// the user name under "username", with an empty nickname and signature.
		if (!cardID.equals("")) {
			intent.setClass(mActivity, IBUCardDetailActivity.class);
			bundle.putString("userName", cardID);
			bundle.putInt("type", 1);
			intent.putExtras(bundle);

		} else {
			intent.setClass(mActivity, IBUUserDetailActivity.class);
			bundle.putString("username", userName);
			bundle.putString("nickname", "");
			bundle.putString("signature", "");
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
		}

		// Only the part before the first '@' is compared, e.g. "u1@host" is checked as "u1"; when
		// it matches Config.USERNAME nothing opens.
		if (!userName.split("\\@")[0].equals(Config.USERNAME)) {
			// 启动页面
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Multiplies by the screen density and rounds to nearest by adding 0.5 before truncating, e.g.
	 * 120 at density 1.5 gives 180.5, which becomes 180.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}

	private class ViewTextHolder {
		public TextView username;
		public TextView chatTime;
		public TextView chatContent;
		public ImageView chatLogoUrl;
		public int _id;
		public int _type = 1;

	}

	/**
	 * View references of one voice row; the play listener captures it so it can reset that row's
	 * button background.
	 */
	private class ViewVoiceHolder {
		public TextView username;
		public TextView chatTime;
		public Button chatVoiceButton;
		public TextView chatVoiceLong;
		public RelativeLayout chatVoiceLayout;
		public ImageView chatVoiceTips;
		public ImageView chatLogoUrl;
		public ProgressBar chatVoiceProgressBar;
		public int _id;
		public int _type = 2;
	}

	/**
	 * View references of one image row, whose image size is set from the thumbnail fields in
	 * getView.
	 */
	private class ViewImageHolder {
		public TextView username;
		public TextView chatTime;
		public ImageView chatLogoUrl;
		public ImageView chatImage;
		public RelativeLayout chatRelativeLayout;
		public ImageView chatImageTips;
		public ProgressBar chatImageProgressBar;
		public int _id;
		public int _type = 3;

	}

	/**
	 * View references of a sticker-text row, used by types 1 and 4.
	 */
	private class ViewExpHolder {
		public TextView username;
		public TextView chatTime;
		public StickerTextView chatStickerTextView;
		public ImageView chatExpTips;
		public ImageView chatLogoUrl;
		public ProgressBar chatExpProgressBar;
		public RelativeLayout chatRelativeLayout;
		public int _id;
		public int _type = 4;
	}

	private class ViewGifHolder {
		public TextView username;
		public TextView chatTime;
		public StickerImageView chatStickerImageView;
		public ImageView chatGifTips;
		public ImageView chatLogoUrl;
		public ProgressBar chatGifProgressBar;
		public int _id;
		public int _type = 5;
	}

	private class ViewMapHolder {
		public TextView username;
		public TextView chatTime;
		public ImageButton button;
		public TextView address;
		public ImageView chatLogoUrl;
		public ImageView chatMapTips;
		public ProgressBar chatMapProgressBar;
		public int _id;
		public int _type = 6;
	}

	private class ViewFilesHolder {
		public TextView username;
		public TextView chatTime;
		public TextView fileName;
		public TextView fileSize;
		public TextView fileStatus;
		public ImageView chatFileTips;
		public ImageView icon;
		public ImageView chatLogoUrl;
		public ProgressBar chatFileProgressBar;
		public RelativeLayout chatFileRelativeLayout;
		public int _id;
		public int _type = 7;
	}

	/**
	 * View references of a card row; chatExpTips and chatExpProgressBar are filled after the
	 * holder has been set as the tag.
	 */
	private class ViewCardHolder {
		public TextView username;
		public TextView chatTime;
		public TextView cardName;
		public TextView cardCompany;
		public ImageView cardHead;
		public ImageView chatLogoUrl;
		public ImageView chatExpTips;
		public ProgressBar chatExpProgressBar;
		public RelativeLayout chatRelativeLayout;
		public int _id;
		public int _type = 8;
	}

	/**
	 * View references of a link-card row: title and summary come from the '|'-separated content,
	 * and the whole linear layout takes the clicks.
	 */
	private class ViewWXHolder {
		public TextView username;
		public TextView chatTime;
		public TextView wxTitle ;
		public TextView wxContent ;
		public ImageView chatWXTips;
		public ImageView chatLogoUrl;
		public ImageView mImageView ;
		public ProgressBar chatWXProgressBar;
		public LinearLayout mLinearLayout ;
		public int _id;
		public int _type = 5;
	}
}
