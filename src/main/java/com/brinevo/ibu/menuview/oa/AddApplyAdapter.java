/*
 * Renders attachment path strings as image tiles in a RecyclerView and reports tile taps to an
 * OnItemClickLitener. The list is held by reference, so changes the caller makes show after a
 * notify call. Images are loaded through AccessBitmap's display.
 */
package com.brinevo.ibu.menuview.oa;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garratia.ibu.R;
import com.brinevo.ibu.utils.AccessBitmap;

import java.util.ArrayList;

public class AddApplyAdapter extends RecyclerView.Adapter<AddApplyAdapter.MyViewHolder> {
	// 上下文
	public Context context;
	public ArrayList<String> imgurl;

	public AddApplyAdapter(Context context, ArrayList<String> imgurl) {
		this.context = context;
		this.imgurl = imgurl;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// 实例化view
		View view = View.inflate(context, R.layout.addapplyactivity_item, null);
		// 创建ViewHolder
		MyViewHolder viewHolder = new MyViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		// A position equal to the list size gets the add-picture icon, which is hidden when that
		// position is 9.
		if (position == imgurl.size()) {
			holder.iv_item.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_addpic_unfocused));
			if (position == 9) {
				holder.iv_item.setVisibility(View.GONE);
			}
		} else {
			AccessBitmap.getBitmapUtils(context).display(holder.iv_item, imgurl.get(position));
		}

		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			// The listener is attached only if a callback was set before binding.
			// getLayoutPosition is read at click time, so the reported position follows any moves
			// since binding.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// Counts only the paths, one tile each.
		return imgurl.size();
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_item;

		public MyViewHolder(View itemView) {
			super(itemView);
			iv_item = (ImageView) itemView.findViewById(R.id.iv_item);
		}
	}

	private OnItemClickLitener mOnItemClickLitener;

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}
}
