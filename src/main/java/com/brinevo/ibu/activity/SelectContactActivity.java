/*
 * Lets the user pick colleagues from the shared colleague list in one of three modes set by the
 * "select" extra: one approver ("radio"), or up to five people ("check" circulators, "notice"
 * recipients). onCreate reads the caller's extras, seeds the multi-selection and copies the
 * colleague list. initView turns that list into sorted rows, drops excluded ids, and wires the
 * list and the letter sidebar. Taps update radio or check, and the send button returns them
 * through setResult.
 */
package com.brinevo.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.CharacterParser;
import com.brinevo.ibu.menuview.announcement.SortAdapter;
import com.brinevo.ibu.menuview.announcement.SortModel;
import com.brinevo.ibu.menuview.oa.AddApplyActivity;
import com.brinevo.ibu.utils.ToastUtils;
import com.garratia.ibu.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择审批人、传阅人或发文通知对象
 */
public class SelectContactActivity extends AppCompatActivity implements View.OnClickListener {
	private ImageButton iv_back;
	/**
	 * Multi-selection for "check" and "notice" modes; it is seeded from ischeckcyr, so it can hold
	 * the caller's objects as well as rows built here.
	 */
	public ArrayList<SortModel> check = new ArrayList<SortModel>();
	/**
	 * Selection in "radio" mode; the click handler clears it before each add, so it holds at most
	 * one entry.
	 */
	public ArrayList<SortModel> radio = new ArrayList<SortModel>();
	/**
	 * Filled from check when sending, so ids and header image URLs line up index by index with the
	 * returned list.
	 */
	public ArrayList<String> cyrIDS = new ArrayList<String>();
	public ArrayList<String> cyrheadurl = new ArrayList<String>();
	private Button bt_ok;

	// 已选择成员
	private ArrayList<SortModel> ischeckcyr;
	// 已选传阅人
	private ArrayList<SortModel> deletecyr;
	/**
	 * Mode string that picks the title, the tap behaviour, the exclusions and the result format.
	 */
	private String select;
	// 已选审批人
	private SortModel deletesp;
	private RadioButton rb_check;

	private TextView title;

	private SortModel sm;

	private ArrayList<String> deletecircularIds;

	private String sinceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcontactactivity);
		// Every extra except select may be absent and stay null; each later use checks for that.
		select = getIntent().getStringExtra("select");
		deletecyr = getIntent().getParcelableArrayListExtra("deletecyr");
		deletesp = getIntent().getParcelableExtra("deletesp");
		ischeckcyr = getIntent().getParcelableArrayListExtra("ischeckcyr");
		deletecircularIds = getIntent().getStringArrayListExtra("deletecircularIds");
		sinceID = getIntent().getStringExtra("sinceID");
		if (ischeckcyr != null) {
			check.clear();
			check.addAll(ischeckcyr);
		}
		// Filled before initView, which reads allData through filledData.
		allData = new ArrayList<>();
		allData.addAll(Config.public_workmates);
		// initView must run first, because iniAction registers listeners on iv_back and bt_ok,
		// which are looked up there.
		initView();
		iniAction();

	}

	private void iniAction() {
		iv_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	private TextView dialog;
	private SortAdapter adapter;
	private ListView sortListView;
	private SideBar sideBar;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Rows shown by the adapter after exclusions and sorting; the radio handler resets isChecked
	 * on every row.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private List<Partner> allData;

	private void initView() {

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		iv_back = (ImageButton) findViewById(R.id.iv_ibu_busi_share_right_back);
		title = (TextView) findViewById(R.id.textView1);
		switch (select) {
		case "radio":
			title.setText("请选择审批人");
			break;
		case "check":
			title.setText("请选择传阅人");
			break;
		case "notice":
			title.setText("请选择发文通知对象");
			break;
		}

		bt_ok = (Button) findViewById(R.id.iv_ibu_busi_share_right_send);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SortModel SortModelSort = (SortModel) adapter.getItem(position);
				// The row's view holder gives the checkbox state at tap time, which decides
				// between select and deselect.
				SortAdapter.ViewHolder holder = (SortAdapter.ViewHolder) view.getTag();
				boolean ischecked = holder.cBox.isChecked();
				if ("radio".equals(select)) {
					// Tapping the current approver again does nothing; otherwise every row is
					// unchecked first and notifyDataSetChanged redraws the list so only the new
					// row shows checked.
					if (!radio.contains(SortModelSort)) {
						for (int i = 0; i < SourceDateList.size(); i++) {
							SortModel sortModel2 = SourceDateList.get(i);
							sortModel2.isChecked = false;
						}
						SortModelSort.isChecked = true;
						radio.clear();
						holder.cBox.setChecked(true);
						radio.add(SortModelSort);
						adapter.notifyDataSetChanged();

					}
				} else {
					if (ischecked) {
						holder.cBox.setChecked(false);
						SortModelSort.isChecked = false;
						// Pre-selected entries in check are the caller's objects rather than this
						// list's rows, so they are matched by id through ischeckcyr; the row
						// itself is removed as well.
						if (ischeckcyr != null) {
							for (int i = 0; i < ischeckcyr.size(); i++) {
								if (ischeckcyr.get(i).id.equals(SortModelSort.id)) {
									check.remove(ischeckcyr.get(i));
								}
							}
							// 本次新选中的成员不在ischeckcyr中
							check.remove(SortModelSort);
						} else {
							check.remove(SortModelSort);

						}
					} else {
						// A size above 4 means five are already chosen: with five chosen, a sixth
						// tap shows the toast and leaves the row unchecked.
						if (!check.isEmpty()) {
							if (check.size() > 4) {
								ToastUtils.show(SelectContactActivity.this, "最多只能选择5个传阅人", Toast.LENGTH_SHORT);
								return;
							}
						}
						holder.cBox.setChecked(true);
						SortModelSort.isChecked = true;
						check.add(SortModelSort);

					}
				}
			}
		});
		if (!allData.isEmpty()) {
			SourceDateList = filledData(allData);
			// Radio mode hides the people in deletecyr; check mode hides the single deletesp
			// person.
			if ("radio".equals(select) && deletecyr != null) {
				for (int i = 0; i < SourceDateList.size(); i++) {
					for (int j = 0; j < deletecyr.size(); j++) {
						if (deletecyr.get(j).id.equals(SourceDateList.get(i).id)) {
							// i-- keeps the index on the row that slid into this slot, and break
							// stops comparing against a row that is gone.
							SourceDateList.remove(i);
							i--;
							break;
						}
					}

				}
			} else if ("check".equals(select) && deletesp != null) {
				for (int i = 0; i < SourceDateList.size(); i++) {
					if (deletesp.id.equals(SourceDateList.get(i).id)) {
						SourceDateList.remove(i);
					}
				}
			}
			// These ids are excluded in every mode.
			if (deletecircularIds != null) {
				for (int i = 0; i < SourceDateList.size(); i++) {
					for (int j = 0; j < deletecircularIds.size(); j++) {
						if (deletecircularIds.get(j).equals(SourceDateList.get(i).id)) {
							SourceDateList.remove(i);
							i--;
							break;
						}
					}

				}
			}
			// The sinceID person is removed in every mode when the extra is set.
			if (!TextUtils.isEmpty(sinceID)) {
				for (int i = 0; i < SourceDateList.size(); i++) {
					if (sinceID.equals(SourceDateList.get(i).id)) {
						SourceDateList.remove(i);
					}
				}
			}

			// Rows are compared by first letter only; Collections.sort is stable, so rows sharing
			// a letter keep their colleague-list order.
			Collections.sort(SourceDateList, pinyinComparator);

			// 根据a-z进行排序源数据
			adapter = new SortAdapter(this, SourceDateList, select);
			sortListView.setAdapter(adapter);
		}
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ibu_busi_share_right_back:
			finish();
			break;
		case R.id.iv_ibu_busi_share_right_send:
			if (TextUtils.isEmpty(select)) {
				ToastUtils.show(SelectContactActivity.this, "请选择至少一个相关人员", 0);
			} else {
				switch (select) {
				// Check mode returns its selection even when it is empty.
				case "check":
					Intent intent = new Intent(this, AddApplyActivity.class);
					for (int i = 0; i < check.size(); i++) {
						cyrIDS.add(check.get(i).id);
						cyrheadurl.add(check.get(i).headerImg);
					}
					intent.putParcelableArrayListExtra("cyr", check);
					intent.putStringArrayListExtra("cyrIDS", cyrIDS);
					intent.putStringArrayListExtra("cyrheadurl", cyrheadurl);
					setResult(RESULT_OK, intent);
					break;
				case "radio":
					// Without a pick, a toast shows and the activity stays open.
					if (radio.isEmpty()) {
						ToastUtils.show(SelectContactActivity.this, "请选择至少一个相关人员", 0);
						return;
					}
					Intent intent1 = new Intent(this, AddApplyActivity.class);
					intent1.putExtra("spr", radio.get(0));
					setResult(RESULT_OK, intent1);
					break;
				case "notice":
					// Notice mode returns the selection under the key "check", without the id and
					// image lists.
					Intent noticeintent = new Intent(this, AddApplyActivity.class);
					noticeintent.putParcelableArrayListExtra("check", check);
					setResult(RESULT_OK, noticeintent);
					break;
				}
				finish();
			}
			break;
		}
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param allData2 同事列表
	 * @return 带排序首字母的数据
	 */
	private ArrayList<SortModel> filledData(List<Partner> allData2) {
		ArrayList<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < allData2.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(allData2.get(i).getName());
			sortModel.id = allData2.get(i).getIDS();
			// Rows whose id appears in the pre-selected list start with isChecked set.
			if (ischeckcyr != null) {
				for (int j = 0; j < ischeckcyr.size(); j++) {
					if (ischeckcyr.get(j).id.equals(allData2.get(i).getIDS())) {
						sortModel.isChecked = true;
					}
				}
			}
			// The sort letter is the upper-cased first letter of getSelling's result: pinyin
			// "zhang" gives "Z", and anything outside A–Z gives "#".
			String pinyin = characterParser.getSelling(allData2.get(i).getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			sortModel.phoneNumber = allData.get(i).getPhone();
			sortModel.headerImg = allData.get(i).getHeaderImg();
			sortModel.dept = allData.get(i).getDept();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	public class PinyinComparator implements Comparator<SortModel> {

		/**
		 * Equal letters compare as 0; "@" sorts before and "#" after every other letter, the rest
		 * alphabetically. For example ("B","#") gives -1 and ("#","A") gives 1, so "#" rows end up
		 * last.
		 */
		public int compare(SortModel o1, SortModel o2) {
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			}
			if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}
	}
}
