/*
 * Fills a grid of icon-and-label cells from two parallel arrays of resource ids: itemimages for
 * backgrounds and itemnames for string labels. The cell count is the length of itemimages, so
 * itemnames must be at least as long. Cells are inflated once, and their views are kept in a
 * ViewHolder tag for reuse.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.view.CountTipView;

public class MyGridViewAdapter extends BaseAdapter {

    LayoutInflater mInflater = null;

    int[] itemimages;
    int[] itemnames;
    Context context;
    /**
     * Badge number for the sales approval cell; zero means no badge text is set.
     */
    int count;
    public MyGridViewAdapter(Context ctx, int[] ItemImages, int[] ItemNames, int count) {
        mInflater = LayoutInflater.from(ctx);
        context = ctx;
        this.itemimages = ItemImages;
        this.itemnames = ItemNames;
        this.count = count;
    }
    @Override
    public int getCount() {
       return this.itemimages.length;    
    }
    @Override
    public Object getItem(int position) {
        // Returns the image resource id at the position rather than a model object.
        return this.itemimages[position];
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) { 

            holder=new ViewHolder();  
            convertView = mInflater.inflate(R.layout.mygridadapter, null);
 
            holder.imageHead=(ImageView)convertView.findViewById(R.id.imagehead);
            holder.textContent=(TextView)convertView.findViewById(R.id.textviewcontent);
            holder.countTipView=(CountTipView)convertView.findViewById(R.id.countTipView);
            
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        holder.imageHead.setBackgroundResource(this.itemimages[position]);
        holder.textContent.setText(itemnames[position]);
        
        // Only the cell whose label is R.string.salesapprove gets the badge. For example, a count
        // of 4 draws 4, while a count of 0 never calls setDrawText.
        if(R.string.salesapprove == itemnames[position])
        {
	        if(count !=0)
	        {
	        	holder.countTipView.setDrawText(count+"");
	        }	
        }
        
        
        return convertView;
    }
    
    public final class ViewHolder{    
        public ImageView imageHead; 
        public TextView textContent;
        public CountTipView countTipView;
    }
}
