/*
 * Shows a chat room's stored message history one page at a time and filters it by the text typed
 * in a search box. onCreate builds the screen only when Config.USERNAME is set, reads a room id
 * and a type flag from the intent, then initView finds the widgets and initData wires them and
 * starts the first load. Each load runs on a new thread that asks ChatRecordDao for one page of
 * records and posts the result to chatMessageHandle on the main thread. The handler drops stale
 * replies, advances mCurrentPageIndex, removes records already shown and puts the rest at the top
 * of mChatList, which ChatMsgAdapter also displays. Pulling the list down fetches the next page,
 * and the search button clears the list and restarts at page 1.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.ChatMsgAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.view.ExpressionSelect;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatSearchActivity extends BaseActivity {
    /**
     * Message code that the three loaders use for a finished page, and the only case the handler
     * acts on.
     */
    public static final int getHistory_success = 10001;
    /**
     * Page size handed to the DAO, so each load asks for at most 8 records.
     */
    public static final int history_message_show_count = 8;
    private String chatRoomId;
    private String mType;
    private Button mSearchButton;
    private EditText mSeachEditText;
    private ChatRoom mCurrentChatRoom;
    private DisplayImageOptions options;
    private PullToRefreshListView mChatRefreshListView;
    private ListView mChatsListView;
    private InputMethodManager imm;
    /**
     * The same list object is given to ChatMsgAdapter, so each change here is followed by
     * notifyDataSetChanged; the shown code changes it only on the main thread.
     */
    private ArrayList<ChatRecordEntity> mChatList = new ArrayList<>();
    private ChatMsgAdapter myChatAdapter;
    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();
	private ExpressionSelect mExpression;
    /**
     * Text of the current search; replies tagged with another text are ignored by the handler.
     */
    private String mSearchValue;
    /**
     * One-based page to load next; only the handler advances it and only the search button resets
     * it.
     */
    private int mCurrentPageIndex = 1;

  

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user name set, no layout is loaded and none of the fields below are filled.
        if (Config.USERNAME != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.char_search);
            chatRoomId = this.getIntent().getStringExtra("chatRoomId");
            mType = this.getIntent().getStringExtra("type");
            // A missing type falls back to "0", the branch that reads the id from
            // mCurrentChatRoom.
            if (mType == null) {
                mType = "0";
            }
            mCurrentChatRoom = ChatRoomsManager.getInstance().getChatRoomByID(chatRoomId);

            imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The default_head drawable stands in while loading, for an empty URI and on failure;
            // images are cached in memory and on disk and drawn with rounded corners of radius 10.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.default_head)
                    .showImageForEmptyUri(R.drawable.default_head)
                    .showImageOnFail(R.drawable.default_head).cacheInMemory(true)
                    .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();

            initView();
            initData();
        }
    }

    public void initView() {
        mChatRefreshListView = (PullToRefreshListView) findViewById(R.id.prlv_chats);
        mChatsListView = mChatRefreshListView.getRefreshableView();
        mBackImageView = (ImageView) findViewById(R.id.leftImage);
        mTitleTextView = (TextView) findViewById(R.id.toptext);
        mSeachEditText = (EditText)findViewById(R.id.et_chat_search);
        mSearchButton = (Button)findViewById(R.id.btn_chat_search);
    }

    public void initData() {

        mTitleTextView.setText(getResources().getString(R.string.see_record));
        mChatRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            public void onRefresh(boolean isDown) {
            	// Only a downward pull loads more; other refresh events are ignored.
            	if(isDown){
            		startThreadGetChatMessage();
            	}
            }
        });
        myChatAdapter = new ChatMsgAdapter(this,this,chatMessageHandle,mChatList);
        mChatsListView.setAdapter(myChatAdapter);
        mChatsListView.setDividerHeight(0);
        mChatsListView.setCacheColorHint(0);
        mChatsListView.setVisibility(View.VISIBLE);
        mChatsListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // The keyboard is hidden on the first touch. Returning
                // false lets the list still scroll and handle clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imm.hideSoftInputFromWindow(
                            mSeachEditText.getWindowToken(), 0);  
                }
                return false;
            }
        });
        mExpression = new ExpressionSelect(this);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchValue = mSeachEditText.getText().toString();
		        // The old rows are cleared and the view refreshed at once, so earlier results
		        // disappear before the new query returns.
		        mChatList.clear();
		        myChatAdapter.notifyDataSetChanged();
		        // a new search starts again from the first page
		        mCurrentPageIndex = 1;
		        startThreadGetChatMessage();
			}
		});
        // The first load uses an empty search text and page 1.
        mSearchValue = "";
        startThreadGetChatMessage();
    }
  
    /**
     * A new thread is started on each call, so overlapping loads can run; the handler's checks
     * sort out their replies. A type other than "0", "1" or "2" starts a thread that loads nothing
     * and posts no message.
     */
    private void startThreadGetChatMessage() {
        new Thread(new Runnable() {
            public void run() {
                if (mType.equals("0")) {
                    getChatMessage(mSearchValue);
                } else if (mType.equals("1")) {
                    getSignleChatMessage(mSearchValue);
                } else if (mType.equals("2")) {
                    getGroupChatMessage(mSearchValue);
                }
            }
        }).start();
    }

    private void getChatMessage(String search) {
        // The page number is captured before the query so the reply names the page it really asked
        // for, even if the counter moves meanwhile.
        int pageIndex = mCurrentPageIndex;
        List<ChatRecordEntity> datList = ChatRecordDao.getInstance().getHistoryChatRecords(this, mCurrentChatRoom.getRoomID(),  history_message_show_count,pageIndex,search);
        // The page index advances on the main thread once the result is accepted. The first call reads page
        // 1, and each later pull reads the next page of history_message_show_count (8) records.
        Message msg = chatMessageHandle.obtainMessage();
        msg.what = getHistory_success;
        // The page number and search text travel with the data so the handler can tell whether
        // this reply is still wanted.
        msg.arg1 = pageIndex;
        msg.getData().putString("search", search);
        msg.obj = datList;
        chatMessageHandle.sendMessage(msg);
    }

    private void getSignleChatMessage(String search) {
        int pageIndex = mCurrentPageIndex;
    	// Unlike the type "0" path, this passes the raw id from the intent rather than the room
    	// object's id.
    	List<ChatRecordEntity> datList = ChatRecordDao.getInstance().getHistoryChatRecords(this, chatRoomId,  history_message_show_count,pageIndex,search);
        Message msg = chatMessageHandle.obtainMessage();
        msg.what = getHistory_success;
        msg.arg1 = pageIndex;
        msg.getData().putString("search", search);
        msg.obj = datList;
        chatMessageHandle.sendMessage(msg);
    }

    //获取群聊天消息
    private void getGroupChatMessage(String search) {
        int pageIndex = mCurrentPageIndex;
    	List<ChatRecordEntity> datList = ChatRecordDao.getInstance().getHistoryChatRecords(this, chatRoomId,  history_message_show_count,pageIndex,search);
        Message msg = chatMessageHandle.obtainMessage();
        msg.what = getHistory_success;
        msg.arg1 = pageIndex;
        msg.getData().putString("search", search);
        msg.obj = datList;
        chatMessageHandle.sendMessage(msg);
    }
    /**
     * Created with no Looper argument during construction, so it is bound to the main thread's
     * looper and may touch views and mChatList.
     */
    private  Handler chatMessageHandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case getHistory_success:
                	// Results for an earlier search or an already consumed page are dropped.
                	if (msg.arg1 != mCurrentPageIndex || !mSearchValue.equals(msg.getData().getString("search"))) {
                		break;
                	}
                	mCurrentPageIndex++;
                	List<ChatRecordEntity> dataList = (List<ChatRecordEntity>) msg.obj;
                	List<ChatRecordEntity> dataListShow = new ArrayList<ChatRecordEntity>();
                	// Each incoming record is kept only if no record already in mChatList has an
                	// id equal to it under ==.
                	for(ChatRecordEntity entity:dataList){
                		boolean bFlag = true;
                		for(ChatRecordEntity data:mChatList){
                			if(entity.id==data.id){
                				bFlag = false;
                				break;
                			}
                		}
                		if(bFlag){
                			dataListShow.add(entity);
                		}
                	}
                	// Inserting at index 0 puts each older page above what is shown, keeping the
                	// page's own order.
                	mChatList.addAll(0, dataListShow);
                	// The toast depends on the raw DAO result, not on the filtered list, and the
                	// page counter has already advanced either way.
                	if(dataList.size()<=0){
                		Toast.makeText(ChatSearchActivity.this, R.string.no_history_message, Toast.LENGTH_SHORT).show();
                	}
                    myChatAdapter.notifyDataSetChanged();
                    // Jumping to the count of new rows keeps the row that was on top in place;
                    // after 8 rows are prepended, position 8 is the old first row.
                    mChatsListView.setSelection(dataListShow.size());
                    break;
            }
            // Runs for every message, including skipped ones, so the pull indicator always stops.
            mChatRefreshListView.onRefreshComplete();
        };
    };

    /**
     * Sizes a list to show all its rows at once: each row is measured with an unspecified spec
     * (0), the heights are summed and (count − 1) divider heights added. For 3 rows of 50 px and a
     * 2 px divider the height becomes 150 + 4 = 154.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight()
                * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Image loader listener whose completion callback has an empty body, so a finished load
     * triggers nothing beyond the loader's own display.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
        }
    }

    /**
     * Row adapter that inflates a new view on each getView call without reading convertView,
     * picking the right-hand layout for sent messages (isSend 1) and the left-hand one for the
     * rest.
     */
    public class ChatMsgViewAdapter extends BaseAdapter {

        private ArrayList<ChatRecordEntity> mDataList;
        private Context mContent;

        public ChatMsgViewAdapter(Context context,
                                  ArrayList<ChatRecordEntity> dataList) {
            mContent = context;
            mDataList = dataList;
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatRecordEntity chatMsgEntity = mDataList.get(position);
            View view = null;
            if (chatMsgEntity.isSend==1) {
                view = getLayoutInflater().inflate(R.layout.chat_room_item_right,
                        parent, false);
            } else {
                view = getLayoutInflater().inflate(R.layout.chat_room_item_left, parent, false);
            }
            final ViewHolder holder = new ViewHolder();
            holder.chatTime = (TextView) view
                    .findViewById(R.id.tv_sendtime);
            holder.chatLogoUrl = (ImageView) view
                    .findViewById(R.id.iv_userhead);
            holder.chatContent = (TextView) view
                    .findViewById(R.id.tv_chatcontent);
            holder.chatImage = (ImageView) view.findViewById(R.id.iv_chatimage);
            holder.chatVoice = (Button) view.findViewById(R.id.iv_chatvoice);
            view.setTag(holder);

            // The send time is shown as yyyy-MM-dd HH:mm:ss in the device's default locale and
            // time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strDate = df.format(chatMsgEntity.sendTime);
            holder.chatTime.setText(strDate);
            imageLoader.displayImage(chatMsgEntity.logoUrl, holder.chatLogoUrl, options,
                    animateFirstListener);
            // Type 1 shows text with expression keys turned into inline images, type 2 shows only
            // the voice button, and type 3 loads the content string as an image URI; any other
            // type leaves visibility as the layout sets it.
            switch (chatMsgEntity.type){
                case 1:
                	holder.chatContent.setVisibility(View.VISIBLE);
                	holder.chatImage.setVisibility(View.GONE);
                	holder.chatVoice.setVisibility(View.GONE);
                	holder.chatContent.setText(Html.fromHtml(expressionTran(chatMsgEntity.content), imageGetter, null));
                    break;
                case 2:
                	holder.chatContent.setVisibility(View.GONE);
                	holder.chatImage.setVisibility(View.GONE);
                	holder.chatVoice.setVisibility(View.VISIBLE);
                    break;
                case 3:
                	holder.chatContent.setVisibility(View.GONE);
                	holder.chatImage.setVisibility(View.VISIBLE);
                	holder.chatVoice.setVisibility(View.GONE);
                    imageLoader.displayImage(chatMsgEntity.content, holder.chatImage, options,
                            animateFirstListener);
                    break;
            }

            return view;
        }

        private class ViewHolder {
            public TextView chatTime;
            public ImageView chatLogoUrl;
            public TextView chatContent;
            public ImageView chatImage;
            public Button chatVoice;
        }
    }
    /**
     * Resolves the src of tags built by expressionTran: the source must be a decimal resource id,
     * or parseInt throws. The drawable is drawn at half its intrinsic size, so a 64×64 icon gets
     * bounds 0,0,32,32.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = getResources().getDrawable(id);
            d.setBounds(0, 0, d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);
            return d;
        }
    };
    /**
     * Replaces every occurrence of each expression key with an img tag holding its mapped value,
     * building the map anew per call; null or empty input gives "". The result depends on the
     * map's key order when one key contains another.
     */
    public String expressionTran(String value) {
		if (value == null || value.equals("")) {
			return "";
		}
		Map<String, Object> expression = mExpression
				.createExpressionMap();
		String sResult = value;
		for (String key : expression.keySet()) {
			String sValue = expression.get(key).toString();
			sResult = sResult.replace(key,
					String.format("<img src=\"%s\">", sValue));
		}
		return sResult;
	}
	/**
	 * Reverses expressionTran by turning each exact img tag back into its key; null or empty input
	 * again gives "".
	 */
	private String expressionTranBack(String value) {
		if (value == null || value.equals("")) {
			return "";
		}
		Map<String, Object> expression = mExpression
				.createExpressionMap();
		String sResult = value;
		for (String key : expression.keySet()) {
			String sValue = expression.get(key).toString();
			String findValue = String.format("<img src=\"%s\">", sValue);
			sResult = sResult.replace(findValue, key);
		}
		return sResult;
	}
}
