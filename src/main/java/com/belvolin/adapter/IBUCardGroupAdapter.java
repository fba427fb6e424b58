/*
 * Lists card groups as rows. The last row becomes an add control, and rows after the first get a
 * delete button. getView reuses rows through CardGroupHolder, sets visibility by position and
 * sends clicks to the handler given to the constructor: what 1 with the row position as obj for
 * delete, and what 2 for add. The handler is left to make any list changes, since the adapter
 * never edits mList.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.location.common.entity.CardsGroup;

import java.util.ArrayList;

public class IBUCardGroupAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mlayoutInflater;
    private ArrayList<CardsGroup> mList;
    /**
     * Refers to the holder of the row currently being bound and is overwritten on every getView
     * call.
     */
    private CardGroupHolder mCheckHolder;
    private Handler mHandler;

    public IBUCardGroupAdapter(Context context, ArrayList<CardsGroup> list, Handler mHandler) {
        mlayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;

        // Only a fresh row is inflated and has its three child views looked up; a recycled row
        // returns its holder from the tag.
        if (convertView == null) {
            v = mlayoutInflater.inflate(R.layout.ibu_card_group_listitem, null);
            mCheckHolder = new CardGroupHolder();
            mCheckHolder.mTextViewName = (TextView) v.findViewById(R.id.ibu_card_group_name);
            mCheckHolder.mLinearLayoutAdd = (LinearLayout) v.findViewById(R.id.ibu_card_group_add);
            mCheckHolder.mImageButtonDelete = (ImageButton) v.findViewById(R.id.ibu_card_group_ibadd);
            v.setTag(mCheckHolder);
        } else {
            v = convertView;
            mCheckHolder = (CardGroupHolder) v.getTag();
        }

        CardsGroup cardGroup = (CardsGroup) getItem(position);

        mCheckHolder.mTextViewName.setText(cardGroup.getGroupName());

        // Visibility depends on position. Index 0 hides delete and add, any later index shows
        // delete, and the last index overrides both to show only add and hide the name. With four
        // groups, index 0 shows only the name, indexes 1 and 2 show the name and delete, and index
        // 3 shows only add. With one group, its only row is both first and last, so it shows only
        // add.
        if (position == 0) {
            mCheckHolder.mImageButtonDelete.setVisibility(View.INVISIBLE);
            mCheckHolder.mLinearLayoutAdd.setVisibility(View.INVISIBLE);
            mCheckHolder.mTextViewName.setVisibility(View.VISIBLE);
        }

        if (position > 0) {
            mCheckHolder.mImageButtonDelete.setVisibility(View.VISIBLE);
            mCheckHolder.mLinearLayoutAdd.setVisibility(View.INVISIBLE);
            mCheckHolder.mTextViewName.setVisibility(View.VISIBLE);
        }

        if (position == getCount() - 1) {
            mCheckHolder.mImageButtonDelete.setVisibility(View.INVISIBLE);
            mCheckHolder.mLinearLayoutAdd.setVisibility(View.VISIBLE);
            mCheckHolder.mTextViewName.setVisibility(View.INVISIBLE);
        }

        // Listeners are reattached on every bind so the captured position matches this binding. An
        // INVISIBLE view receives no touches, so only rows that show a button can send its
        // message.
        mCheckHolder.mImageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 1;
                // The position is stored as a boxed Integer, which the handler reads back from
                // obj.
                msg.obj = position;
                mHandler.sendMessage(msg);
            }
        });

        mCheckHolder.mLinearLayoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                // The add message carries no obj; what 2 alone identifies it.
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        });
        return v;
    }

    class CardGroupHolder {
        TextView mTextViewName;
        LinearLayout mLinearLayoutAdd;
        ImageButton mImageButtonDelete;
    }


}
