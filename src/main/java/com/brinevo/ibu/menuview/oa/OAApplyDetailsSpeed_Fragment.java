/*
 * Loads and shows the handling history of one OA application as a list of steps, each with
 * optional file thumbnails. onCreateView reads the "id" and "status" extras from the hosting
 * activity's intent and then calls getData. getData posts a signed request, and its callback turns
 * the JSON response into an OAApplyDetails_Model. It then hands the model's handleList to
 * MyAdapter, which builds one row per handling step. Each row's file list is given to
 * myGridViewAdapter, which shows previews for image files only.
 */
package com.brinevo.ibu.menuview.oa;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.garratia.ibu.view.myGridView;
import com.brinevo.ibu.base.BaseFragment;
import com.brinevo.ibu.model.OAApplyDetails_Model;
import com.brinevo.ibu.utils.AccessBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class OAApplyDetailsSpeed_Fragment extends BaseFragment {

    private String status;

    private RecyclerView recyclerview;
    private Gson gson;
    private String id;

    public OAApplyDetailsSpeed_Fragment() {
    }

    /**
     * The activity argument is not stored. Like the no-argument constructor, this fragment gets
     * its data from the activity's intent in onCreateView.
     */
    public OAApplyDetailsSpeed_Fragment(OAApplyDetails_Activity oaApplyDetails_activity) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the item layout's root layout params are not
        // resolved against the container.
        View view = View.inflate(getActivity(), R.layout.oaapplydetailsspeed_fragment, null);

        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached, and the request below depends on this id.
        id = getActivity().getIntent().getStringExtra("id");
        status = getActivity().getIntent().getStringExtra("status");
        gson = new Gson();
        // The RecyclerView gets neither adapter nor layout manager until a response arrives, so it
        // stays empty before that.
        recyclerview = (RecyclerView) view.findViewById(R.id.lv);


        getData();

        return view;
    }

    private void getData() {

        // string the request signature is computed over
        String map = "username=" + Config.USERNAME;
        // The body sends the same username and id values, so this string and the body parameters
        // below must change together or the signature will not match.
        map = map + "&id=" + id;

        RequestParams params = new RequestParams();


        // Device, seed and session values travel as headers and are not part of the signed string.
        params.addHeader("imei", Config.IMEI);
        params.addHeader("version", "V3R51A1P1");
        params.addHeader("SEED", Config.SEED);
        params.addHeader("SessionId", Config.NEWSESSIONID);


        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", Config.USERNAME));
        nameValuePairs.add(new BasicNameValuePair("id", id));
        // With Config.USERNAME "alice" and id "42", the hashed input is
        // "username=alice&id=42&key=" followed by Config.KEY, and its SHA-1 digest is sent as this
        // field.
        nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(map + "&key=" + Config.KEY)));

        params.addBodyParameter(nameValuePairs);
        HttpUtils httpUtils = new HttpUtils();
        // The send is asynchronous. The callback below runs later, after onCreateView has already
        // returned the empty view.
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.OA_ALLLIST_DETAILS,

                params, new RequestCallBack<String>() {


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.i("OAApplyDetails_Activity", responseInfo.result);
                        if (!TextUtils.isEmpty(responseInfo.result)) {

                            // Malformed JSON is caught here and leaves the list empty; a null
                            // or empty result is skipped above.
                            OAApplyDetails_Model oaapplydetails_model;
                            try {
                                oaapplydetails_model = gson.fromJson(responseInfo.result, OAApplyDetails_Model.class);
                            } catch (JsonSyntaxException e) {
                                return;
                            }

                            // A JSON body without a handleList leaves this null, and the list is
                            // then not populated at all.
                            List<OAApplyDetails_Model.HandleListEntity> handleList = oaapplydetails_model.handleList;
                            if (handleList != null) {
                                MyAdapter adapter = new MyAdapter(handleList);
                                recyclerview.setAdapter(adapter);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

                                // RecyclerView lays out no rows until it has both an adapter and a
                                // layout manager, so both are attached together once data exists.
                                recyclerview.setLayoutManager(layoutManager);


                            }

                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {


                    }
                });


    }


    public class MyAdapter
            extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        /**
         * The list is kept by reference, and every row binding and the item count read it
         * directly.
         */
        public List<OAApplyDetails_Model.HandleListEntity> handleLists;

        public MyAdapter(List<OAApplyDetails_Model.HandleListEntity> handleLists) {
            this.handleLists = handleLists;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = View.inflate(getActivity(), R.layout.oaapplydetailsspeed_fragment_item, null);
            MyViewHolder viewHolder = new MyViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // A non-empty handleContent marks a step that has been processed. Its date, handler
            // name and result text are shown as they arrive.
            if (!TextUtils.isEmpty(handleLists.get(position).handleContent)) {


                holder.tv_data.setText(handleLists.get(position).handleDate);
                holder.tv_username.setText(handleLists.get(position).handlerName);

                holder.tv_result.setText(handleLists.get(position).handleContent);

            } else {
                // Holders are recycled, so a pending row must clear a date left from an earlier
                // processed row. The handler name gets a fixed prefix, and the result shows fixed
                // pending text.
                holder.tv_data.setText("");
                holder.tv_username.setText("处理人：" + handleLists.get(position).handlerName);
                holder.tv_result.setText("待处理");
            }
            if (handleLists.get(position) != null) {
                // The file grid gets a new adapter on every bind when the entry has files, and
                // is cleared otherwise.
                if (!handleLists.get(position).handleFileList.isEmpty()) {
                    myGridViewAdapter mygridviewadapter = new myGridViewAdapter(getActivity(), handleLists.get(position).handleFileList);
                    holder.grid.setAdapter(mygridviewadapter);

                    holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        }
                    });
                } else {
                    // Without this, a recycled holder would still show the previous row's file
                    // thumbnails.
                    holder.grid.setAdapter(null);
                }

            } else {
                holder.iv.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {

            // The adapter is built only after the null check in onSuccess, so handleLists is
            // non-null here. The expression yields the list size, and 0 for an empty list.
            return handleLists.size() > 0 ? handleLists.size() : 0;

        }

        /**
         * Caches the row's child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        public class MyViewHolder
                extends RecyclerView.ViewHolder {
            TextView tv_username;
            TextView tv_data;
            TextView tv_result;
            ImageView iv;
            myGridView grid;


            public MyViewHolder(View itemView) {
                super(itemView);
                tv_username = (TextView) itemView.findViewById(R.id.tv_username);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                tv_result = (TextView) itemView.findViewById(R.id.tv_result);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                grid = (myGridView) itemView.findViewById(R.id.grid);

            }
        }

    }

    /**
     * Feeds one step's attached files to the row's grid, one cell per file, in list order.
     */
    public class myGridViewAdapter extends BaseAdapter {

        public FragmentActivity activity;
        public List<OAApplyDetails_Model.HandleFileListEntity> handleFileList;


        public myGridViewAdapter(FragmentActivity activity, List<OAApplyDetails_Model.HandleFileListEntity> handleFileList) {
            this.activity = activity;
            this.handleFileList = handleFileList;
        }

        @Override
        public int getCount() {
            return handleFileList.size();
        }

        @Override
        public Object getItem(int position) {
            return handleFileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids follow list order and are not stable
            // across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh cell is inflated on every call, so its card starts visible and a hidden
            // state cannot carry over from another file.
            View view = View.inflate(activity, R.layout.mygridviewadapter, null);
            ImageView ivs = (ImageView) view.findViewById(R.id.ivs);
            // The image test below checks the extension of the lower-cased fileName: "scan.jpg" and
            // "scan.JPG" both pass, "jpg_notes.pdf" does not.
            CardView cv = (CardView) view.findViewById(R.id.cv);

            // only image files get a preview; other files hide the card
            String name = handleFileList.get(position).fileName.toLowerCase(Locale.ROOT);
            if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                // The image is loaded into ivs from the entry's filePath by the shared bitmap
                // utility. Only the path is passed, not the file name.
                AccessBitmap.getBitmapUtils(getActivity()).
                        display(ivs,
                                handleFileList.get(position).filePath);
            } else {
                // Hiding the card removes the preview area for non-image files, but the grid cell
                // itself still takes its place.
                cv.setVisibility(View.GONE);
            }


            return view;
        }
    }


}
