/*
 * Shows the user's saved favorites in a pull-to-refresh list. On creation and on each pull-down,
 * getFavList reads the stored records on a worker thread and parses each record's JSON content
 * into CollectBusinessEntity objects. It then swaps them into mCollectList on the UI thread and
 * posts message 7 or 8 to mHandler, which redraws the list and ends the refresh spinner.
 * mCollectList is the one list shared with the adapter, and in this class it is changed only
 * inside runOnUiThread. Message 6 on mHandler starts another load.
 */
package com.belvolin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.belvolin.adapter.IBUMyCollectAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.location.common.entity.CollectBusinessEntity;
import com.garratia.ibu.location.common.entity.CollectEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: IBUCollectActivity
 * @Description: 收藏列表界面Activity
 */
public class IBUCollectActivity extends BaseActivity {
    private ImageButton mImageButtonBack;//返回键
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private IBUMyCollectAdapter mCollectAdapter;
    //收藏列表
    private ArrayList<CollectBusinessEntity> mCollectList = new ArrayList<CollectBusinessEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_collect);
        // initView must run first, because initData uses mListView and mImageButtonBack, which
        // stay null until initView looks them up.
        initView();
        initData();
    }

    void initView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.iv_collect_back);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_my_coolect_ptlv);
        // Rows go into the inner ListView returned by the pull-to-refresh wrapper, not into the
        // wrapper itself.
        mListView = mPullToRefreshListView.getRefreshableView();
    }

    void initData() {
        // The adapter receives mHandler along with the shared list.
        mCollectAdapter = new IBUMyCollectAdapter(this, mCollectList, mHandler);
        mListView.setAdapter(mCollectAdapter);
        mImageButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                IBUCollectActivity.this.finish();
            }
        });
        // The first load starts here, before the refresh listener is set.
        getFavList();
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean isDown) {
                // Only a pull-down reloads. A pull-up has no further page to fetch, so it just
                // stops the spinner and says this is the last page.
                if (isDown) {
                    getFavList();
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(IBUCollectActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * This handler is created with the activity, so it runs on the UI thread. Message 7 or 8 (an
     * entry could not be read) means a load finished and message 6 asks for a reload.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                case 8:
                    refreshCollectUI();
                    mPullToRefreshListView.onRefreshComplete();
                    break;

                case 6:
                    getFavList();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler built with a callback.
            return false;
        }
    });

    /**
     * 同步锁，刷新收藏列表界面
     */
    private synchronized void refreshCollectUI() {
        mCollectAdapter.notifyDataSetChanged();
        mListView.invalidate();
    }

    /**
     * 获取收藏列表
     * 调用线程
     */
    void getFavList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Entries are built in this local list off the UI thread, and mCollectList is not
                // touched until the swap below.
                final ArrayList<CollectBusinessEntity> list = new ArrayList<CollectBusinessEntity>();
                ArrayList<CollectEntity> mColList = new ArrayList<CollectEntity>();
                // The stored records are read on this worker thread, not on the UI thread.
                mColList = ChatRecordDao.getInstance().getFavList(IBUCollectActivity.this);
                Message msg = new Message();
                // Starts as 7, meaning every entry was read. Any entry that throws JSONException
                // switches it to 8 for the rest of this load, even if later entries parse.
                msg.what = 7;
                for (CollectEntity s : mColList) {
                    if (!s.equals("")) {
                        JSONObject jo = JsonUtils.getObject(s.getContent());
                        if (jo != null) {
                            CollectBusinessEntity entity = new CollectBusinessEntity();
                            try {
                                String createDate = jo.getString("createDate");
                                entity.setTitle(jo.getString("title"));
                                entity.setAuthor(jo.getString("employeeName"));
                                entity.setContent(jo.getString("contents"));
                                entity.setLongitude(jo.getString("locationx"));
                                entity.setDimensions(jo.getString("locationy"));
                                entity.setAddress(jo.getString("locationName"));
                                entity.setOwnerAccount(jo.getString("ownerAccount"));
                                // createDate is sliced by position, as in yyyy-MM-dd: characters 0
                                // to 3 are the year, 5 to 6 the month and 8 to 9 the day.
                                entity.setDay(createDate.substring(8, 10));
                                entity.setMonth(createDate.substring(5, 7));
                                entity.setYear(createDate.substring(0, 4));
                                entity.setID(jo.getString("busiweiboId"));
                                entity.setFavID(s.getFavID());
                                // imageList must be present. A missing key throws JSONException,
                                // as does any missing string key above, and the whole entry is
                                // dropped.
                                JSONArray jimg = jo.getJSONArray("imageList");
                                ArrayList<ImageEntity> imglist = new ArrayList<ImageEntity>();
                                for (int j = 0; j < jimg.length(); j++) {
                                    JSONObject joo1 = (JSONObject) jimg.get(j);
                                    ImageEntity iEntity = new ImageEntity();
                                    iEntity.imageIconPath = joo1.getString("micImgUrl");
                                    iEntity.imagePath = joo1.getString("imgUrl");
                                    iEntity.id = joo1.getString("imguId");
                                    iEntity.imgname = joo1.getString("imgName");
                                    iEntity.size = Integer.parseInt(joo1.getString("imgSize"));
                                    imglist.add(iEntity);
                                }
                                entity.setImageList(imglist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.what = 8;
                                continue;
                            }
                            // An entry whose parsing failed partway is skipped.
                            list.add(entity);
                        }
                    }
                }
                // The adapter reads mCollectList on the UI thread, so the new entries replace the
                // old ones there, before the message is handled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCollectList.clear();
                        mCollectList.addAll(list);
                        mCollectAdapter.notifyDataSetChanged();
                    }
                });
                mHandler.sendMessage(msg);
            }
        }).start();
    }
}
