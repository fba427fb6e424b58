/*
 * Binds a list of favourited business entries to rows that can be expanded, opened or deleted.
 * getView fills a recycled row from the entity at that position. The checkbox writes the entity's
 * isExpand flag back into the list and rebinds, a tap opens the detail activity, and a long press
 * offers a delete that deleteFav runs on a worker thread. The reply comes back through myHandler
 * on the thread that built the adapter. On success myHandler drops the local record, removes the
 * entity from the list shared with the caller and tells the caller's handler with what 6.
 */
package com.belvolin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUBusinessDetailActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.CollectBusinessEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IBUMyCollectAdapter extends BaseAdapter { 
    private LayoutInflater mlayoutInflater;  
    /**
     * Once the constructor runs this holds the caller's own list object, so removals in myHandler
     * change the caller's list too.
     */
    private ArrayList<CollectBusinessEntity> mBusinessList = new ArrayList<CollectBusinessEntity>();
    private Context mContext;
    /**
     * Replaced by a new image adapter on every bind, so only the latest one stays referenced here.
     */
    private IBUBusinessImgAdapter imgAdapter;
    private static final int BUSINESS_KNOWLEDGE_LIST = 8002;
	/**
	 * Tip text from the latest delete reply; the worker thread writes it, and the what 2 branch
	 * shows it and then clears it.
	 */
	private String resultString = "";
	private Handler handler;
    /**
     * The caller's handler only ever receives what 6 from this adapter, after a successful delete.
     */
    public IBUMyCollectAdapter(Context context, ArrayList<CollectBusinessEntity> mBusinessList, Handler handler) {    
        mlayoutInflater = LayoutInflater.from(context);  
        this.mBusinessList = mBusinessList;
        mContext = context;
        this.handler = handler;
    } 
    
    @Override
    public int getCount() {
        return mBusinessList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return mBusinessList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        // The entity is final so that the listeners below capture the one bound to this row.
        final CollectBusinessEntity entity = (CollectBusinessEntity) getItem(index);
    	View v = convertView;
        ViewHolder holder;  
        // Views are looked up only when a row is inflated; recycled rows reuse the holder stored
        // in their tag.
        if(convertView == null){  
            v = mlayoutInflater.inflate(R.layout.ibu_business_collect_listitem, null);  
            holder = new ViewHolder(); 
            holder.mTextViewDay = (TextView) v.findViewById(R.id.ibu_collect_list_day);
            holder.mTextViewMonthYear = (TextView) v.findViewById(R.id.ibu_collect_list_monthyear);
            holder.mTextViewTitle = (TextView) v.findViewById(R.id.ibu_collect_list_title);
            holder.mTextViewContent = (TextView) v.findViewById(R.id.ibu_collect_list_content);
            holder.mGridViewImage = (GridView) v.findViewById(R.id.ibu_collect_contact_gv);
            holder.mCheckBox = (CheckBox) v.findViewById(R.id.ibu_collect_check);
            holder.mHSV = (HorizontalScrollView) v.findViewById(R.id.ibu_collect_hsv);
            holder.mTextViewAuthor = (TextView) v.findViewById(R.id.ibu_collect_list_author);
            holder.mLinearLayout = (LinearLayout) v.findViewById(R.id.ibu_collect_ll_item);
            v.setTag(holder);  
        }else{  
            holder = (ViewHolder) v.getTag();
        }   
        holder.mTextViewDay.setText(entity.day);
        holder.mTextViewMonthYear.setText(entity.year+"年"+entity.month+"月");
        holder.mTextViewTitle.setText(entity.title);
        holder.mTextViewContent.setText(entity.content);
        holder.mTextViewAuthor.setText("由 "+entity.author+" 发布");
        // The grid is 52 dp wide per image, converted to pixels. With three images at density 2.0
        // this is 156 * 2 + 0.5 = 312.5, cast to 312 px; zero images give a zero width.
        int contactwidth = dip2px(mContext, entity.imageEntities.size()*52);
        LinearLayout.LayoutParams  ll = new LinearLayout.LayoutParams (contactwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.mGridViewImage.setLayoutParams(ll);
        imgAdapter = new IBUBusinessImgAdapter(mContext, entity.imageEntities);
        holder.mGridViewImage.setAdapter(imgAdapter);
        // a recycled row still carries the listener of its previous position
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(entity.isExpand);
        // Expanded rows show the author and wrap the content over several lines, and show the
        // image strip only when the entity has at least one image. Collapsed rows hide both and
        // keep the content on one line.
        if(entity.isExpand){
            if(entity.imageEntities.size() == 0){
                holder.mHSV.setVisibility(View.GONE);
            }else{
                holder.mHSV.setVisibility(View.VISIBLE);
            }
        	holder.mTextViewAuthor.setVisibility(View.VISIBLE);
        	holder.mTextViewContent.setSingleLine(false);
        }else{
        	holder.mHSV.setVisibility(View.GONE);
        	holder.mTextViewAuthor.setVisibility(View.GONE);
        	holder.mTextViewContent.setSingleLine(true);
        }
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// The flag is stored on the list item rather than on the view, so after
            	// notifyDataSetChanged each row's state is restored even when views are recycled.
            	mBusinessList.get(index).isExpand = isChecked;
                notifyDataSetChanged();
            }
        });
        
        holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail screen gets the entity id and a type of "0" in its extras.
				String id = entity.getID();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("type", "0");
				intent.putExtras(bundle);
				intent.setClass(mContext, IBUBusinessDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
        holder.mLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	String[] items = { "删除" };
        		// The list items use a light-themed context wrapper, while the dialog itself is
        		// built on the plain context.
        		Context dialogContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Light);
        		ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, items);
        		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        		builder.setTitle("");
        		// No item is preselected (-1). Choosing the single entry, index 0, dismisses the
        		// dialog and deletes this row's favourite by its favID.
        		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
        				switch (which) {
        				case 0:
        					deleteFav(mBusinessList.get(index).getFavID(), index);
        					break;
        				default:
        					break;
        				}
        			}
        		});
        		AlertDialog alert = builder.create();
        		alert.show();
        		return true;
            }
        });
        return v;
    }
    
    /**
     * Converts dp to pixels by display density, adding 0.5 before the int cast so that positive
     * values round to the nearest pixel.
     */
    public int dip2px(Context context, float dpValue) {   
           final float scale = context.getResources().getDisplayMetrics().density;  
           return (int) (dpValue * scale + 0.5f);   
   }
	/**
	 * Builds the request body as a one-field JSON object, with favoritesId set to the given id
	 * placed between quotes as given.
	 */
	private String getDeleteData(String account){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"favoritesId\":\"" + account+"\"");
		sb.append("}");
		return sb.toString();
	}
	/**
	 * Posts the delete request on a new thread and reports back through myHandler with msg.obj
	 * holding the row's entity. The what codes are: 1 when the server code is "100", 5 for "101",
	 * 3 on timeout, 4 when no connection can be made, and 2 for everything else, including an
	 * empty or unparsable reply.
	 */
	private void deleteFav(final String account, final int position) {
		// The entity is taken now, on the calling thread, so the reply carries this object even if
		// the list changes before the request finishes.
		final CollectBusinessEntity target = mBusinessList.get(position);
		new Thread(new Runnable() {
			public void run() {
				// Stays empty when parsing fails, which sends the reply to what 2.
				String code = "";
				Message message = new Message();
				message.obj = target;
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_DELETEFAV, getDeleteData(account), Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);
					if(!"".equals(res)){
						try{
							JSONObject jo = JsonUtils.getObject(res);
							// code is read before tip, so a reply that has a code but no tip keeps
							// that code; the JSONException only skips the tip.
							code = jo.getString("code");
							resultString = jo.getString("tip");
						}catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						
						if ("100".equals(code)) {
							message.what = 1;
						} else if("101".equals(code)){
							message.what = 5;
						} else {
							message.what = 2;
						}	
					} else {
						message.what = 2;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = 3;
				} catch (ConnectException e) {
					message.what = 4;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					message.what = 2;
				}
				// Handing the result to myHandler moves the UI work off this worker thread onto
				// the looper of the thread that created the adapter.
				myHandler.sendMessage(message);
			}
		}).start();
	}
	private Handler myHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Removal is by object, not by index, because the position captured at the long
				// press may no longer match.
				CollectBusinessEntity entity = (CollectBusinessEntity)msg.obj;
				ChatRecordDao.getInstance().deleteFav(mContext, entity.getFavID());
				mBusinessList.remove(entity);
				Message mssg = new Message();
				mssg.what = 6;
				// notifyDataSetChanged is not called here; what 6 to the caller's handler is the
				// only signal that the list shrank.
				handler.sendMessage(mssg);
				break;
			case 2:
				Toast.makeText(mContext, resultString, Toast.LENGTH_SHORT).show();
				// Cleared so that a later failure with no tip does not repeat this message.
				resultString = "";
				break;
			case 3:
				Toast.makeText(mContext, R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(mContext, R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(mContext, R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				break;
			}
			// Returning false also lets the Handler's own handleMessage run, which does nothing
			// for a plain Handler.
			return false;
		}
	});
    /**
     * Caches a row's child views in the row tag so that each bind skips findViewById.
     */
    private class ViewHolder {  
    	public TextView mTextViewDay;
    	public TextView mTextViewMonthYear;
    	public TextView mTextViewTitle;
    	public TextView mTextViewContent;
    	public GridView mGridViewImage;
    	public CheckBox mCheckBox;
    	public HorizontalScrollView mHSV;
    	public TextView mTextViewAuthor;
    	public LinearLayout mLinearLayout;
    } 
}
