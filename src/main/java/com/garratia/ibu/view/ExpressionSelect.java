/*
 * Builds a fixed emoji picker: a seven-column grid of 26 drawable icons with a send button pinned
 * to its bottom-right corner. createExpressionMap supplies the ordered tag-to-drawable pairs, and
 * InitData turns them into adapter rows. InitData also keeps the tag array so a grid position can
 * be mapped back to its tag on click. Clicks go to the listeners registered through SetItemSelect
 * and SetSendClick. These are read at click time, so they may be set or replaced any time after
 * construction.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.garratia.ibu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpressionSelect extends RelativeLayout
{
	private GridView mExpresionGridView;
	private List<Map<String, Object>> mListItems = new ArrayList<Map<String, Object>>();
	/**
	 * Must not exceed the number of entries in createExpressionMap, since each index below it
	 * reads keyExpression[i]. It currently equals the 26 entries.
	 */
	private static final int mExpressionCount = 26;
	private Context mContext;
	private OnItemClickInterface mOnItemClickInterface;
	private Button mSendButton;
	private OnClickListener mOnSendClickInterface;

	public ExpressionSelect(Context context)
	{
		super(context);
		mContext = context;
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		InitData();
	}

	private void InitData()
	{
		Map<String, Object> expression = createExpressionMap();
		// Because the map is a LinkedHashMap, this array keeps insertion order, so index i here is
		// also grid position i and adapter row i.
		final Object[] keyExpression = expression.keySet().toArray();// 将表情图片网格数 硬编码

		mExpresionGridView = new GridView(mContext);
		int resourceId = 0;
		for (int i = 0; i < mExpressionCount; i++)
		{
			try
			{
				// Values are R.drawable ints, so toString and then parseInt yield the same
				// resource id that SimpleAdapter binds to the cell's ImageView.
				resourceId = Integer.parseInt(expression.get(keyExpression[i]).toString());
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			// Each row holds only one entry under the key "image", which the adapter below binds
			// to R.id.iv_expression.
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", resourceId);
			mListItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, mListItems, R.layout.expression_cell, new String[] { "image" },
				new int[] { R.id.iv_expression });
		mExpresionGridView.setAdapter(simpleAdapter);

		// With 7 columns the 26 cells fill three full rows and five cells of a fourth.
		mExpresionGridView.setNumColumns(7);
		mExpresionGridView.setHorizontalSpacing(5);
		mExpresionGridView.setVerticalSpacing(10);
		mExpresionGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mExpresionGridView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		mExpresionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{
				// The delete tag sits at position 20, the last cell of the third row. It reports
				// isDelete true with an empty string instead of its tag, while every other cell
				// reports its bracketed tag.
				if (keyExpression[position].toString().equals("[删除]"))
				{
					if (mOnItemClickInterface != null)
						mOnItemClickInterface.ItemSelected(true, "");
				}
				else
				{
					if (mOnItemClickInterface != null)
						mOnItemClickInterface.ItemSelected(false, keyExpression[position].toString());
				}
			}
		});

		addView(mExpresionGridView);

		mSendButton = new Button(mContext);
		mSendButton.setBackgroundResource(R.drawable.emoji_send_btn);
		mSendButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mOnSendClickInterface != null)
					mOnSendClickInterface.onClick(v);
			}
		});

		// Size and margins are raw pixels, not scaled by density. Because it is added after the
		// grid, the button is drawn over the grid's bottom-right area.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(120, 55);
		lp.setMargins(0, 0, 10, 10);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(mSendButton, lp);
	}

	public interface OnItemClickInterface
	{
		/**
		 * When isDelete is true the delete cell was hit and expression is empty; otherwise
		 * expression is the bracketed tag of the chosen icon.
		 */
		public void ItemSelected(boolean isDelete, String expression);
	}

	public void SetItemSelect(OnItemClickInterface listener)
	{
		mOnItemClickInterface = listener;
	}

	public void SetSendClick(OnClickListener listener)
	{
		mOnSendClickInterface = listener;
	}

	/**
	 * Insertion order here defines the grid order and the positions used by the click handler, so
	 * reordering entries moves both the icons and the delete cell.
	 */
	public Map<String, Object> createExpressionMap()
	{
		Map<String, Object> expression = new LinkedHashMap<String, Object>();
		expression.put("[笑脸]", R.drawable.e001);
		expression.put("[开心]", R.drawable.e002);
		expression.put("[大笑]", R.drawable.e003);
		expression.put("[热情]", R.drawable.e004);
		expression.put("[眨眼]", R.drawable.e005);
		expression.put("[色]", R.drawable.e006);
		expression.put("[接吻]", R.drawable.e007);
		expression.put("[亲吻]", R.drawable.e008);
		expression.put("[脸红]", R.drawable.e009);
		expression.put("[满意]", R.drawable.e010);
		expression.put("[露齿笑]", R.drawable.e011);
		expression.put("[戏弄]", R.drawable.e012);
		expression.put("[吐舌]", R.drawable.e013);
		expression.put("[无语]", R.drawable.e014);
		expression.put("[得意]", R.drawable.e015);
		expression.put("[汗]", R.drawable.e016);
		expression.put("[失望]", R.drawable.e017);
		expression.put("[低落]", R.drawable.e018);
		expression.put("[呸]", R.drawable.e019);
		expression.put("[焦虑]", R.drawable.e020);
		expression.put("[删除]", R.drawable.e021);
		expression.put("[惊讶]", R.drawable.e022);
		expression.put("[晕]", R.drawable.e023);
		expression.put("[无辜]", R.drawable.e024);
		expression.put("[惊]", R.drawable.e025);
		expression.put("[震惊]", R.drawable.e026);

		return expression;
	}

}
