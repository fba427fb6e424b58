/*
 * Lists the locally stored cards, filtered by the group chosen in a spinner whose first entry
 * stands for every group. Tapping a row opens that card's details. An OK result from the guide
 * opens my card. Other OK results reload the groups and cards, and a group picked in the group
 * screen then opens the card list to fill that group. The launch type can open my card at once.
 */
package com.belvolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.belvolin.exchange.IBUExchangeDoorActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.common.entity.CardsGroup;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 名片夹: the local cards, filtered by group; opens a card, my card, the groups, card exchange.
 * Started with type 1 (set my card now) or 2 (from the card guide) it opens my card at once.
 */
public class IBUCardActivity extends BaseActivity {

	/**
	 * Request codes that tell onActivityResult which screen returned.
	 */
	private static final int REQUEST_MY_CARD = 1;
	private static final int REQUEST_GROUP = 2;
	private static final int REQUEST_CARD_LIST = 3;
	private static final int REQUEST_GUIDE = 4;

	private ListView mListView;
	private Spinner mSpinnerGroup;
	/**
	 * mCards and mRows stay index-aligned: row i of the list shows mCards.get(i), which the item
	 * click relies on.
	 */
	private ArrayList<Card> mCards = new ArrayList<Card>();
	private ArrayList<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
	private ArrayList<CardsGroup> mGroups = new ArrayList<CardsGroup>();
	private SimpleAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ibu_card);
		mListView = (ListView) findViewById(R.id.lv_ibu_card);
		mSpinnerGroup = (Spinner) findViewById(R.id.sp_ibu_card_group);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		button((Button) findViewById(R.id.btn_ibu_card_mine), "我的名片", new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(IBUCardActivity.this, IBUCardAddActivity.class), REQUEST_MY_CARD);
			}
		});
		button((Button) findViewById(R.id.btn_ibu_card_set_mine), "设为我的名片", new View.OnClickListener() {
			public void onClick(View v) {
				openCardList("000");
			}
		});
		button((Button) findViewById(R.id.btn_ibu_card_group), "名片分组", new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(IBUCardActivity.this, IBUCardGroupActivity.class), REQUEST_GROUP);
			}
		});
		button((Button) findViewById(R.id.btn_ibu_card_exchange), "交换名片", new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(IBUCardActivity.this, IBUExchangeDoorActivity.class));
			}
		});
		mAdapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
				new String[] { "name", "company" }, new int[] { android.R.id.text1, android.R.id.text2 });
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(IBUCardActivity.this, IBUCardDetailActivity.class);
				// The card id travels as userName, along with type 1 and whether the card is my
				// own.
				intent.putExtra("userName", mCards.get(position).getCardsID());
				intent.putExtra("type", 1);
				intent.putExtra("isMyCard", mCards.get(position).isSelf());
				startActivity(intent);
			}
		});
		mSpinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCards();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Runs after the adapter and the spinner listener are set, because it fills the spinner
		// and calls showCards, which updates mAdapter.
		loadGroups();

		int type = getIntent().getIntExtra("type", 0);
		// Type 1 goes to the guide only while UserUtil reports a first card setup. Otherwise types
		// 1 and 2 open my card directly, and any other type just shows the list.
		if (type == 1 && UserUtil.getIsFirstCreateCard(this)) {
			// 第一次设置名片先看引导页
			startActivityForResult(new Intent(this, IBUSettingCardActivity.class), REQUEST_GUIDE);
		} else if (type == 1 || type == 2) {
			startActivityForResult(new Intent(this, IBUCardAddActivity.class), REQUEST_MY_CARD);
		}
	}

	private void button(Button button, String text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
	}

	/** IBUCardListActivity: "000" picks my own card, a group id moves the ticked cards into it. */
	private void openCardList(String userName) {
		Intent intent = new Intent(this, IBUCardListActivity.class);
		intent.putExtra("userName", userName);
		startActivityForResult(intent, REQUEST_CARD_LIST);
	}

	private void loadGroups() {
		// Reloaded from ChatRecordDao each time, replacing the list that showCards indexes into.
		mGroups = ChatRecordDao.getInstance().getCardGroupList(this);
		ArrayList<String> names = new ArrayList<String>();
		names.add("全部");
		for (CardsGroup group : mGroups) {
			names.add(group.getGroupName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerGroup.setAdapter(adapter);
		showCards();
	}

	private void showCards() {
		int position = mSpinnerGroup.getSelectedItemPosition();
		// With groups A and B, position 2 selects B's id. Position 0, or no selection (-1), leaves
		// groupID null and shows every card.
		String groupID = position > 0 ? mGroups.get(position - 1).getGroupId() : null;
		// Cleared in place rather than reassigned, because the SimpleAdapter keeps a reference to
		// mRows and clicks index into mCards.
		mCards.clear();
		mRows.clear();
		for (Card card : ChatRecordDao.getInstance().getCardList(this, "")) {
			// Cards with a null group id appear only under the all-groups entry.
			if (groupID == null || groupID.equals(card.getCardsGroupId())) {
				mCards.add(card);
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", card.getNickName());
				row.put("company", card.getCompanyName());
				mRows.add(row);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed screen leaves everything unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_GUIDE:
			// Once the guide finishes OK, my card opens just as it does for launch type 2.
			startActivityForResult(new Intent(this, IBUCardAddActivity.class), REQUEST_MY_CARD);
			break;
		case REQUEST_GROUP:
			// 选中的分组: 选择要放入该分组的名片
			String groupID = data != null ? data.getStringExtra("groupID") : null;
			// Groups are reloaded before the card list opens, so the spinner matches the stored
			// groups; a null or empty groupID only refreshes.
			loadGroups();
			if (groupID != null && groupID.length() > 0) {
				openCardList(groupID);
			}
			break;
		default:
			// Results from my card and the card list, and any other request code, reload the
			// groups and cards.
			loadGroups();
			break;
		}
	}
}
