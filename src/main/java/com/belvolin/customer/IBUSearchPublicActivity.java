/*
 * Shows a search-history list for one of many calling screens, filters it as the user types, and
 * returns the picked or typed term to the caller. The int extra "type" picks which comma-joined
 * history string in IBUCustomerProperty is read, appended to or cleared. It also picks the
 * activity class set on the result intent. onCreate must run initView before initData, because
 * initData attaches the adapter and listeners to the views that initView looks up. searchList_bk
 * holds the full history, newest first; searchList holds the filtered subset the adapter shows.
 * Each change to searchList is followed by message 100 to mHandler, which refreshes the list.
 */
package com.belvolin.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belvolin.activity.IBUCardListActivity;
import com.belvolin.activity.IBUClienteleChooseActivity;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.activity.IBUMyGroupChooseActivity;
import com.belvolin.activity.IBUSaleChanceChooseActivity;
import com.belvolin.customer.adapter.IBUCustomerSearchAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.ApprovalListActivity;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ContactChooseActivity;
import com.garratia.ibu.activity.ContinueRequestListActivity;
import com.garratia.ibu.activity.CostRequestListActivity;
import com.garratia.ibu.activity.GoodsChooseActivity;
import com.garratia.ibu.activity.PartnerChooseActivity;
import com.garratia.ibu.activity.PartnersChooseActivity;
import com.garratia.ibu.activity.PolicyRequestListActivity;
import com.garratia.ibu.activity.ProjectChangeRequestListActivity;
import com.garratia.ibu.activity.ProjectChooseActivity;
import com.garratia.ibu.activity.ProjectChooseListActivity;
import com.garratia.ibu.activity.ProjectWithProcessChooseActivity;
import com.garratia.ibu.activity.SaleDataListActivity;
import com.garratia.ibu.activity.SalePlanActivity;
import com.garratia.ibu.activity.SharesChooseActivity;
import com.garratia.ibu.activity.SharesChooseActivity2;
import com.garratia.ibu.activity.SharesChooseAuthorityActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every exit except cancel calls setResult(RESULT_OK) and then finish, with the chosen term in the
 * "searchContent" extra. None of the target classes is started from here; they only travel inside
 * the returned intent.
 */
public class IBUSearchPublicActivity extends BaseActivity implements
		View.OnClickListener {
	/** 取消 */
	private Button btnCancel;
	/** 清除历史记录 */
	private Button btnClear;
	/** 输入框 */
	private EditText editText;
	/** 用于存取搜索记录 */
	private IBUCustomerProperty customerProperty;
	/** 已保存的搜索记录 */
	private String result;
	/** 搜索条目显示列表 */
	private ListView listview;
	/** 搜索条目集合 */
	private ArrayList<String> searchList = new ArrayList<String>();
	/** searchList的备份 */
	private ArrayList<String> searchList_bk = new ArrayList<String>();
	/** 列表适配器 **/
	private IBUCustomerSearchAdapter customerSearchAdapter;
	/** 拆分后的搜索记录数组 */
	private String[] strSplit6;
	/** 传入的bundle */
	private Bundle bundle;
	/** 控制转入哪个页面的搜索页 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, since initView looks its views up by id in that
		// layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_search_public);
		initView();
		initData();
	}

	/**
	 * Runs before initData so the footer is added before setAdapter is called; some older Android
	 * versions reject addFooterView once an adapter is set.
	 */
	void initView() {
		btnCancel = (Button) findViewById(R.id.ibu_customer_btncancel);
		listview = (ListView) findViewById(R.id.listView1);
		editText = (EditText) findViewById(R.id.ibu_customer_etdsearch);
		// 为ListView添加脚注
		View footer = LayoutInflater.from(this).inflate(
				R.layout.ibu_search_public_footer, null);
		// The clear button lives in the inflated footer, not in the activity layout, so it has to
		// be found on the footer view.
		btnClear = (Button) footer.findViewById(R.id.btnSearchClear);
		listview.addFooterView(footer);
	}

	/**
	 * Loads the history for this type, fills both lists, and wires every listener; the click, key
	 * and text handlers below all read the state set here.
	 */
	void initData() {
		// 获得property对象，通过它来存放搜索记录
		customerProperty = new IBUCustomerProperty(getApplicationContext());
		// 获取传入的数据，判断传入的是什么页面
		bundle = this.getIntent().getExtras();
		// getInt returns 0 when the key is absent. Values 0, 8, 9 and anything above 30 match no
		// branch in this chain.
		type = bundle.getInt("type");
		// Some types share one stored history: 2 and 3 use the Emp history, 5 and 10 the
		// SaleChance history, 12 and 29 ProjectChoose, and 28 and 30 PartenerChoose. The save
		// chain in onKey and the clear switch in onClick use the same pairing.
		if (type == 1) {

			result = customerProperty.getSearchResult();
		} else if (type == 2) {
			result = customerProperty.getEmpSearchResult();

		} else if (type == 3) {
			result = customerProperty.getEmpSearchResult();
		} else if (type == 4) {
			result = customerProperty.getShareSearchResult();
		} else if (type == 5) {
			result = customerProperty.getSaleChanceSearchResult();
		} else if (type == 6) {
			result = customerProperty.getGoodsSearchResult();
		} else if (type == 7) {
			result = customerProperty.getProjectsRecordSearchResult();
		} else if (type == 10) {
			result = customerProperty.getSaleChanceSearchResult();
		} else if (type == 11) {
			result = customerProperty.getClientSearchResult();
		} else if (type == 12) {
			result = customerProperty.getProjectChooseResult();
		} else if (type == 13) {
			result = customerProperty.getProjectProgressResult();
		} else if (type == 14) {
			result = customerProperty.getContactChooseResult();
		} else if (type == 15) {
			result = customerProperty.getGoodsChooseResult();
		} else if (type == 16) {
			result = customerProperty.getCardListResult();
		} else if (type == 17) {
			result = customerProperty.getSaleDataListResult();
		} else if (type == 18) {
			result = customerProperty.getSaleDataPlanResult();
		} else if (type == 19) {
			result = customerProperty.getShareChooseAuthorResult();
		} else if (type == 20) {
			result = customerProperty.getApprovalResult();
		} else if (type == 21) {
			result = customerProperty.getPolicyResult();
		} else if (type == 22) {
			result = customerProperty.getProChangeResult();
		} else if (type == 23) {
			result = customerProperty.getContinueResult();
		} else if (type == 24) {
			result = customerProperty.getCostRequestResult();
		} else if (type == 25) {
			result = customerProperty.getPolicyRequestResult();
		} else if (type == 26) {
			result = customerProperty.getProjectChangeRequestResult();
		} else if (type == 27) {
			result = customerProperty.getContinueRequestResult();
		} else if (type == 28) {
			result = customerProperty.getPartenerChooseResult();
		} else if (type == 29) {
			result = customerProperty.getProjectChooseResult();
		} else if (type == 30) {
			result = customerProperty.getPartenerChooseResult();
		}

		// 将存储的搜索结果拆分，用于listview适配
		strSplit6 = result.split("\\,");

		// Walks strSplit6 backwards because new terms are appended at the end of the stored
		// string. For example, "a,b,c" splits to [a, b, c] and is listed as c, b, a, so the newest
		// term shows first.
		for (int i = 0; i < strSplit6.length; i++) {
			// 让listview倒序显示

			String str = strSplit6[strSplit6.length - 1 - i];
			// Drops blank pieces. An empty history splits to [""], which this check skips, so the
			// list starts empty. A piece made only of spaces is skipped too, but a kept piece is
			// added untrimmed.
			if (str.trim().length() > 0) {
				searchList.add(str);
				searchList_bk.add(str);
			}
		}

		// 设置适配器及按钮监听
		customerSearchAdapter = new IBUCustomerSearchAdapter(this, searchList);
		// The adapter is built over searchList, so later filtering and clearing change that list
		// in place and then request notifyDataSetChanged through mHandler.
		listview.setAdapter(customerSearchAdapter);
		btnCancel.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		// Filtering starts only after both lists are filled, because onTextChanged rebuilds
		// searchList from searchList_bk.
		editText.addTextChangedListener(mTextWatcher);

		// 点击item搜索该item的页面
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same type-to-class mapping as the Enter-key path. Types 1, 5, 6 and 7 all map to
				// IBUMainActivity, and types 20 to 23 all map to ApprovalListActivity.
				Intent intent = new Intent();
				if (type == 1) {
					intent.setClass(IBUSearchPublicActivity.this,
							IBUMainActivity.class);
				} else if (type == 2) {
					intent.setClass(IBUSearchPublicActivity.this,
							IBUMyGroupChooseActivity.class);
				} else if (type == 3) {
					intent.setClass(IBUSearchPublicActivity.this,
							SharesChooseActivity2.class);
				} else if (type == 4) {
					intent.setClass(IBUSearchPublicActivity.this,
							SharesChooseActivity.class);
				} else if (type == 5) {
					intent.setClass(IBUSearchPublicActivity.this,
							IBUMainActivity.class);
				} else if (type == 6) {
					intent.setClass(IBUSearchPublicActivity.this,
							IBUMainActivity.class);
				} else if (type == 7) {
					intent.setClass(IBUSearchPublicActivity.this,
							IBUMainActivity.class);
				} else if (type == 10) {
					intent.setClass(IBUSearchPublicActivity.this,
							IBUSaleChanceChooseActivity.class);
				} else if (type == 11) {
					intent.setClass(IBUSearchPublicActivity.this,
							IBUClienteleChooseActivity.class);
				} else if (type == 12) {
					intent.setClass(IBUSearchPublicActivity.this,
							ProjectChooseActivity.class);
				} else if (type == 13) {
					intent.setClass(IBUSearchPublicActivity.this,
							ProjectWithProcessChooseActivity.class);
				} else if (type == 14) {
					intent.setClass(IBUSearchPublicActivity.this,
							ContactChooseActivity.class);
				} else if (type == 15) {
					intent.setClass(IBUSearchPublicActivity.this,
							GoodsChooseActivity.class);
				} else if (type == 16) {
					intent.setClass(IBUSearchPublicActivity.this,
							IBUCardListActivity.class);
				} else if (type == 17) {
					intent.setClass(IBUSearchPublicActivity.this,
							SaleDataListActivity.class);
				} else if (type == 18) {
					intent.setClass(IBUSearchPublicActivity.this,
							SalePlanActivity.class);
				} else if (type == 19) {
					intent.setClass(IBUSearchPublicActivity.this,
							SharesChooseAuthorityActivity.class);
				} else if (type == 20) {
					intent.setClass(IBUSearchPublicActivity.this,
							ApprovalListActivity.class);
				} else if (type == 21) {
					intent.setClass(IBUSearchPublicActivity.this,
							ApprovalListActivity.class);
				} else if (type == 22) {
					intent.setClass(IBUSearchPublicActivity.this,
							ApprovalListActivity.class);
				} else if (type == 23) {
					intent.setClass(IBUSearchPublicActivity.this,
							ApprovalListActivity.class);
				} else if (type == 24) {
					intent.setClass(IBUSearchPublicActivity.this,
							CostRequestListActivity.class);
				} else if (type == 25) {
					intent.setClass(IBUSearchPublicActivity.this,
							PolicyRequestListActivity.class);
				} else if (type == 26) {
					intent.setClass(IBUSearchPublicActivity.this,
							ProjectChangeRequestListActivity.class);
				} else if (type == 27) {
					intent.setClass(IBUSearchPublicActivity.this,
							ContinueRequestListActivity.class);
				} else if (type == 28) {
					intent.setClass(IBUSearchPublicActivity.this,
							PartnerChooseActivity.class);
				} else if (type == 29) {
					intent.setClass(IBUSearchPublicActivity.this,
							ProjectChooseListActivity.class);
				} else if (type == 30) {
					intent.setClass(IBUSearchPublicActivity.this,
							PartnersChooseActivity.class);
				}
				Bundle _bundle = new Bundle();
				// LIST里设置的内容和搜索框里的一致
				  _bundle.putString("searchContent", searchList.get(position));
				intent.putExtras(_bundle);
				// The intent goes back to the caller as the result instead of being launched;
				// finish then closes this screen.
				IBUSearchPublicActivity.this.setResult(RESULT_OK, intent);
				IBUSearchPublicActivity.this.finish();
			}
		});

		// 回车键搜索客户页面
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Stays false for every key except Enter released, so other keys and the Enter
				// press-down are not consumed and reach the EditText as usual.
				boolean flag = false;
				/**
				 * 1，先判断是否是回车 2，获取编辑框内容 3，判断是否已经包含在存储结果中，不包含再进行保存操作 4，启动搜索页面
				 */
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_UP) {
					// Enter-up is consumed even when the box is empty; in that case nothing is
					// saved and the screen stays open.
					flag = true;
					// 获取编辑框内容
					String searchContent = editText.getText().toString()
							.trim();
					// The text is trimmed first, so "  abc " is saved and returned as "abc", and
					// input made only of spaces counts as empty.
					if (searchContent.length() > 0) {
						// 判断搜索栏内容是否已经保存
						if (!Arrays.asList(strSplit6).contains(searchContent)) {
							// Joins with a comma only when history already exists, so the stored
							// string has no leading comma. With result "a,b" and input "x" it
							// saves "a,b,x"; with an empty result it saves just "x". A term that
							// itself contains a comma reads back later as separate entries.
							if (result.length() > 0) {
								if (type == 1) {

									customerProperty.saveSearchResult(result
											+ "," + searchContent);
								} else if (type == 2) {
									customerProperty
											.saveEmpSearchResult(result + ","
													+ searchContent);

								} else if (type == 3) {

									customerProperty
											.saveEmpSearchResult(result + ","
													+ searchContent);
								} else if (type == 4) {

									customerProperty
											.saveShareSearchResult(result + ","
													+ searchContent);
								} else if (type == 5) {

									customerProperty
											.saveSaleChanceSearchResult(result
													+ "," + searchContent);
								} else if (type == 6) {

									customerProperty
											.saveGoodsSearchResult(result + ","
													+ searchContent);
								} else if (type == 7) {
									customerProperty
											.saveProjectsRecordSearchResult(result
													+ "," + searchContent);
								} else if (type == 10) {
									customerProperty
											.saveSaleChanceSearchResult(result
													+ "," + searchContent);
								} else if (type == 11) {
									customerProperty
											.saveClientSearchResult(result + ","
													+ searchContent);
								} else if (type == 12) {
									customerProperty
											.saveProjectChooseResult(result
													+ "," + searchContent);
								} else if (type == 13) {
									customerProperty
											.saveProjectProgressResult(result
													+ "," + searchContent);
								} else if (type == 14) {
									customerProperty
											.saveContactChooseResult(result
													+ "," + searchContent);
								} else if (type == 15) {
									customerProperty
											.saveGoodsChooseResult(result + ","
													+ searchContent);
								} else if (type == 16) {
									customerProperty
											.saveCardListResult(result + ","
													+ searchContent);
								} else if (type == 17) {
									customerProperty
											.saveSaleDataListResult(result + ","
													+ searchContent);
								} else if (type == 18) {
									customerProperty
											.saveSaleDataPlanResult(result + ","
													+ searchContent);
								} else if (type == 19) {
									customerProperty
											.saveShareChooseAuthorResult(result
													+ "," + searchContent);
								} else if (type == 20) {
									customerProperty.saveApprovalResult(result
											+ "," + searchContent);
								} else if (type == 21) {
									customerProperty.savePolicyResult(result
											+ "," + searchContent);
								} else if (type == 22) {
									customerProperty.saveProChangeResult(result
											+ "," + searchContent);
								} else if (type == 23) {
									customerProperty.saveContinueResult(result
											+ "," + searchContent);
								} else if (type == 24) {
									customerProperty
											.saveCostRequestResult(result + ","
													+ searchContent);
								} else if (type == 25) {
									customerProperty
											.savePolicyRequestResult(result
													+ "," + searchContent);
								} else if (type == 26) {
									customerProperty
											.saveProjectChangeRequestResult(result
													+ "," + searchContent);
								} else if (type == 27) {
									customerProperty
											.saveContinueRequestResult(result
													+ "," + searchContent);
								} else if (type == 28) {
									customerProperty
											.savePartenerChooseResult(result
													+ "," + searchContent);
								} else if (type == 29) {
									customerProperty
											.saveProjectChooseResult(result
													+ "," + searchContent);
								} else if (type == 30) {
									customerProperty
											.savePartenerChooseResult(result
													+ "," + searchContent);
								}

							} else {
								// First entry for this type's history: the term alone becomes the
								// stored string.
								if (type == 1) {
									customerProperty
											.saveSearchResult(searchContent);
								} else if (type == 2) {
									customerProperty
											.saveEmpSearchResult(searchContent);

								} else if (type == 3) {

									customerProperty
											.saveEmpSearchResult(searchContent);
								} else if (type == 4) {

									customerProperty
											.saveShareSearchResult(searchContent);
								} else if (type == 5) {

									customerProperty
											.saveSaleChanceSearchResult(searchContent);
								} else if (type == 6) {

									customerProperty
											.saveGoodsSearchResult(searchContent);
								} else if (type == 7) {
									customerProperty
											.saveProjectsRecordSearchResult(searchContent);
								} else if (type == 10) {
									customerProperty
											.saveSaleChanceSearchResult(searchContent);
								} else if (type == 11) {
									customerProperty
											.saveClientSearchResult(searchContent);
								} else if (type == 12) {
									customerProperty
											.saveProjectChooseResult(searchContent);
								} else if (type == 13) {
									customerProperty
											.saveProjectProgressResult(searchContent);
								} else if (type == 14) {
									customerProperty
											.saveContactChooseResult(searchContent);
								} else if (type == 15) {
									customerProperty
											.saveGoodsChooseResult(searchContent);
								} else if (type == 16) {
									customerProperty
											.saveCardListResult(searchContent);
								} else if (type == 17) {
									customerProperty
											.saveSaleDataListResult(searchContent);
								} else if (type == 18) {
									customerProperty
											.saveSaleDataPlanResult(searchContent);
								} else if (type == 19) {
									customerProperty
											.saveShareChooseAuthorResult(searchContent);
								} else if (type == 20) {
									customerProperty
											.saveApprovalResult(searchContent);
								} else if (type == 21) {
									customerProperty
											.savePolicyResult(searchContent);
								} else if (type == 22) {
									customerProperty
											.saveProChangeResult(searchContent);
								} else if (type == 23) {
									customerProperty
											.saveContinueResult(searchContent);
								} else if (type == 24) {
									customerProperty
											.saveCostRequestResult(searchContent);
								} else if (type == 25) {
									customerProperty
											.savePolicyRequestResult(searchContent);
								} else if (type == 26) {
									customerProperty
											.saveProjectChangeRequestResult(searchContent);
								} else if (type == 27) {
									customerProperty
											.saveContinueRequestResult(searchContent);
								} else if (type == 28) {
									customerProperty
											.savePartenerChooseResult(searchContent);
								} else if (type == 29) {
									customerProperty
											.saveProjectChooseResult(searchContent);
								} else if (type == 30) {
									customerProperty
											.savePartenerChooseResult(searchContent);
								}
							}
						}
						// 编辑框内容不为空，启动搜索页面
						Intent intent = new Intent();
						// Picks the result class with the same mapping as the list-click handler,
						// so a typed term and a tapped history entry return the same kind of
						// intent.
						if (type == 1) {
							intent.setClass(IBUSearchPublicActivity.this,
									IBUMainActivity.class);
						} else if (type == 2) {
							intent.setClass(IBUSearchPublicActivity.this,
									IBUMyGroupChooseActivity.class);
						} else if (type == 3) {
							intent.setClass(IBUSearchPublicActivity.this,
									SharesChooseActivity2.class);
						} else if (type == 4) {
							intent.setClass(IBUSearchPublicActivity.this,
									SharesChooseActivity.class);
						} else if (type == 5) {
							intent.setClass(IBUSearchPublicActivity.this,
									IBUMainActivity.class);
						} else if (type == 6) {
							intent.setClass(IBUSearchPublicActivity.this,
									IBUMainActivity.class);
						} else if (type == 7) {
							intent.setClass(IBUSearchPublicActivity.this,
									IBUMainActivity.class);
						} else if (type == 10) {
							intent.setClass(IBUSearchPublicActivity.this,
									IBUSaleChanceChooseActivity.class);
						} else if (type == 11) {
							intent.setClass(IBUSearchPublicActivity.this,
									IBUClienteleChooseActivity.class);
						} else if (type == 12) {
							intent.setClass(IBUSearchPublicActivity.this,
									ProjectChooseActivity.class);
						} else if (type == 13) {
							intent.setClass(IBUSearchPublicActivity.this,
									ProjectWithProcessChooseActivity.class);
						} else if (type == 14) {
							intent.setClass(IBUSearchPublicActivity.this,
									ContactChooseActivity.class);
						} else if (type == 15) {
							intent.setClass(IBUSearchPublicActivity.this,
									GoodsChooseActivity.class);
						} else if (type == 16) {
							intent.setClass(IBUSearchPublicActivity.this,
									IBUCardListActivity.class);
						} else if (type == 17) {
							intent.setClass(IBUSearchPublicActivity.this,
									SaleDataListActivity.class);
						} else if (type == 18) {
							intent.setClass(IBUSearchPublicActivity.this,
									SalePlanActivity.class);
						} else if (type == 19) {
							intent.setClass(IBUSearchPublicActivity.this,
									SharesChooseAuthorityActivity.class);
						} else if (type == 20) {
							intent.setClass(IBUSearchPublicActivity.this,
									ApprovalListActivity.class);
						} else if (type == 21) {
							intent.setClass(IBUSearchPublicActivity.this,
									ApprovalListActivity.class);
						} else if (type == 22) {
							intent.setClass(IBUSearchPublicActivity.this,
									ApprovalListActivity.class);
						} else if (type == 23) {
							intent.setClass(IBUSearchPublicActivity.this,
									ApprovalListActivity.class);
						} else if (type == 24) {
							intent.setClass(IBUSearchPublicActivity.this,
									CostRequestListActivity.class);
						} else if (type == 25) {
							intent.setClass(IBUSearchPublicActivity.this,
									PolicyRequestListActivity.class);
						} else if (type == 26) {
							intent.setClass(IBUSearchPublicActivity.this,
									ProjectChangeRequestListActivity.class);
						} else if (type == 27) {
							intent.setClass(IBUSearchPublicActivity.this,
									ContinueRequestListActivity.class);
						} else if (type == 28) {
							intent.setClass(IBUSearchPublicActivity.this,
									PartnerChooseActivity.class);
						} else if (type == 29) {
							intent.setClass(IBUSearchPublicActivity.this,
									ProjectChooseListActivity.class);
						} else if (type == 30) {
							intent.setClass(IBUSearchPublicActivity.this,
									PartnersChooseActivity.class);
						}
						Bundle _bundle = new Bundle();
						// Carries the trimmed input, the same text that was checked and saved
						// above.
						_bundle.putString("searchContent", searchContent);
						intent.putExtras(_bundle);
						// Returned as the result for the caller's onActivityResult; nothing is
						// started from here.
						IBUSearchPublicActivity.this.setResult(RESULT_OK,
								intent);
						IBUSearchPublicActivity.this.finish();

					}
				}
				// True tells the framework the key event was handled here.
				return flag;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The cancel button ends the screen without calling setResult, so the caller gets
		// Android's default RESULT_CANCELED and no intent data.
		switch (v.getId()) {
		case R.id.ibu_customer_btncancel:
			this.finish();
			break;
		case R.id.btnSearchClear:
			// This clears the history of this type and empties the shown list. The
			// adapter refresh goes through mHandler as message 100.
			switch (type) {
			// Writing "" makes the next load split to [""], which initData filters out, so the
			// history comes back empty. Shared types clear together: clearing from type 3 also
			// empties the history shown for type 2.
			case 1: customerProperty.saveSearchResult(""); break;
			case 2: case 3: customerProperty.saveEmpSearchResult(""); break;
			case 4: customerProperty.saveShareSearchResult(""); break;
			case 5: case 10: customerProperty.saveSaleChanceSearchResult(""); break;
			case 6: customerProperty.saveGoodsSearchResult(""); break;
			case 7: customerProperty.saveProjectsRecordSearchResult(""); break;
			case 11: customerProperty.saveClientSearchResult(""); break;
			case 12: case 29: customerProperty.saveProjectChooseResult(""); break;
			case 13: customerProperty.saveProjectProgressResult(""); break;
			case 14: customerProperty.saveContactChooseResult(""); break;
			case 15: customerProperty.saveGoodsChooseResult(""); break;
			case 16: customerProperty.saveCardListResult(""); break;
			case 17: customerProperty.saveSaleDataListResult(""); break;
			case 18: customerProperty.saveSaleDataPlanResult(""); break;
			case 19: customerProperty.saveShareChooseAuthorResult(""); break;
			case 20: customerProperty.saveApprovalResult(""); break;
			case 21: customerProperty.savePolicyResult(""); break;
			case 22: customerProperty.saveProChangeResult(""); break;
			case 23: customerProperty.saveContinueResult(""); break;
			case 24: customerProperty.saveCostRequestResult(""); break;
			case 25: customerProperty.savePolicyRequestResult(""); break;
			case 26: customerProperty.saveProjectChangeRequestResult(""); break;
			case 27: customerProperty.saveContinueRequestResult(""); break;
			case 28: case 30: customerProperty.savePartenerChooseResult(""); break;
			}
			// Both lists are emptied; clearing only searchList would let the next keystroke refill
			// it from searchList_bk.
			searchList.clear();
			searchList_bk.clear();
			Message msg = mHandler.obtainMessage(100);
			msg.sendToTarget();
			break;
		default:
			break;
		}
	}

	/**
	 * Built while the activity object is constructed, so it posts to the looper of that thread.
	 * Messages sent from the text watcher and the clear button are handled after the current
	 * callback returns.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 100 is the only message code used; onTextChanged and the clear branch of onClick
			// both send it.
			case 100:
				/**
				 * 获取过滤结果之后，需要刷新listview界面重新显示内容
				 */
				customerSearchAdapter.notifyDataSetChanged();
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// here.
			return false;
		}
	});

	/**
	 * 输入框内容改变监听器，按输入内容过滤搜索记录
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		// Rebuilds searchList on each keystroke from the full searchList_bk, so deleting
		// characters widens the match again. Newest-first order is kept because items are copied
		// in searchList_bk order.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			/**
			 * 重置searchList，根据输入框内容是否为空动态显示数据
			 */
			searchList.clear();
			// The trimmed text decides only whether a filter applies: with input " " the full
			// history is shown.
			String str = s.toString().trim();
			if (str.length() == 0) {
				searchList.addAll(searchList_bk);
			} else {
				for (String item : searchList_bk) {
					// Matching uses the untrimmed s and is case-sensitive. With history ["Abc",
					// "xab"], typing "ab" keeps only "xab", and typing "ab " keeps neither.
					if (item.contains(s)) {
						searchList.add(item);
					}
				}
			}
			/**
			 * 发布消息通知listview
			 */
			Message msg = mHandler.obtainMessage(100);
			// The refresh is posted on each keystroke, including when the result is the full list.
			msg.sendToTarget();

		}

		// Unused; filtering is done in onTextChanged.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Unused for the same reason.
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
