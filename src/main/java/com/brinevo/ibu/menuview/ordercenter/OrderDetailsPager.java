/*
 * Displays one order's details in a list. A header holds the title, order code, company, creation
 * time and the owner's and creator's names and avatars, then come rows of products, and a footer
 * holds the total and notes. onCreate parses the order JSON passed in the arguments under "a", and
 * onCreateView inflates the three layouts and attaches the header and footer. initAction then
 * fills them from items and sets the product adapter. Tapping either half of the header opens
 * IBUUserDetailActivity for the owner or the creator.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvolin.activity.IBUUserDetailActivity;
import com.garratia.ibu.R;
import com.brinevo.ibu.base.BaseFragment;
import com.brinevo.ibu.model.OrderDetailsRequestModel;
import com.brinevo.ibu.utils.AccessBitmap;
import com.brinevo.ibu.view.CircelImageView;
import com.brinevo.ibu.view.OrderFormView;

import java.math.BigDecimal;
import java.util.List;

/**
 * Must be created with arguments holding the order JSON under key "a", because onCreate reads them
 * without a check.
 */
@SuppressLint("ValidFragment")
public class OrderDetailsPager extends BaseFragment implements View.OnClickListener {
    /**
     * Parsed order, set in onCreate and read by initAction, onClick and the header views.
     */
    public OrderDetailsRequestModel.Items items;

    private OrderFormView dd;

    private CircelImageView creatimage;

    private CircelImageView owerimage;

    private String createDate;

    private OrderFormView ddbh;

    private OrderFormView gs;

    private TextView ower;

    private TextView create;

    private OrderFormView cjsj;

    private String requestRes;

    private ListView lv_content;

    private OrderFormView ofv_zj;

    private OrderFormView ofv_bz;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String result = args.getString("a");
        Gson gson = new Gson();
        // The whole reply model is parsed, and only its items object is kept.
        items = gson.fromJson(result, OrderDetailsRequestModel.class).items;
        Log.i("OrderDetailsPagerss",result);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(), R.layout.orderdetailspager, null);
        View headerview = View.inflate(inflater.getContext(), R.layout.orderdetailspagerheaderview, null);
        View footerview = View.inflate(inflater.getContext(), R.layout.orderdetailspagerfooterview, null);
        dd = (OrderFormView) headerview.findViewById(R.id.dd);
        creatimage = (CircelImageView) headerview.findViewById(R.id.creatimage);
        owerimage = (CircelImageView) headerview.findViewById(R.id.owerimage);
        ddbh = (OrderFormView) headerview.findViewById(R.id.ddbh);
        gs = (OrderFormView) headerview.findViewById(R.id.gs);
        create = (TextView) headerview.findViewById(R.id.create);
        ower = (TextView) headerview.findViewById(R.id.ower);
        cjsj = (OrderFormView) headerview.findViewById(R.id.cjsj);

        LinearLayout leftpart = (LinearLayout) headerview.findViewById(R.id.leftpart);
        LinearLayout rightpart = (LinearLayout) headerview.findViewById(R.id.rightpart);
        ofv_bz = (OrderFormView) footerview.findViewById(R.id.ofv_bz);
        ofv_zj = (OrderFormView) footerview.findViewById(R.id.ofv_zj);
        lv_content = (ListView) view.findViewById(R.id.lv_content);
        // Header and footer are attached before initAction sets the adapter, so they wrap the
        // product rows.
        lv_content.addHeaderView(headerview);
        lv_content.addFooterView(footerview);
        initAction();

        leftpart.setOnClickListener(this);
        rightpart.setOnClickListener(this);
        return view;
    }

    private void initAction() {

        ddbh.setContent(items.orderCode);
        gs.setContent(items.creatorCompanyName);
        // Replaces the T between the date and time parts with a space.
        cjsj.setContent(items.createDate.replace("T", " "));
        ower.setText(items.ownerName);
        create.setText(items.creatorName);
        dd.setContent(items.title);
        // toPlainString avoids exponent notation, so a value of 1E+3 shows as 1000.
        BigDecimal bg = new BigDecimal(items.totalCount);
        System.out.println(bg.toPlainString());
        ofv_zj.setContent(bg.toPlainString());
        ofv_bz.setContent(items.notes);
        AccessBitmap.getBitmapUtils(getActivity()).display(owerimage, items.ownerHeadimg);
        AccessBitmap.getBitmapUtils(getActivity()).display(creatimage, items.createrHeadimg);
        List<OrderDetailsRequestModel.OpList> list = items.opList;
        lv_content.setAdapter(new MyAdapter(list));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.leftpart:
                intent.setClass(getActivity(), IBUUserDetailActivity.class);
                bundle.putString("username", items.ownerAccount);
                bundle.putString("nickname", items.ownerName);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.rightpart:
                intent.setClass(getActivity(), IBUUserDetailActivity.class);
                bundle.putString("username", items.creatorAccount);
                bundle.putString("nickname", items.creatorName);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Supplies the product rows only; ListView places the header and footer around them.
     */
    public class MyAdapter extends BaseAdapter {
        public List<OrderDetailsRequestModel.OpList> lists;
        public MyAdapter(List<OrderDetailsRequestModel.OpList> lists){
            this.lists = lists;
        }
        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView; a row shows the product
            // name, quantity and unit price.
            View view = View.inflate(getActivity(), R.layout.item_orderdetailspager, null);
            OrderFormView ordername = (OrderFormView) view.findViewById(R.id.ordername);
            OrderFormView ordernumber = (OrderFormView) view.findViewById(R.id.ordernumber);
            OrderFormView orderprice = (OrderFormView) view.findViewById(R.id.orderprice);
            ordername.setContent(lists.get(position).productName);
            ordernumber.setContent(lists.get(position).productNum);
            orderprice.setContent(lists.get(position).unitPrice);

            return view;
        }
    }
}
