/*
 * Stores strings for the customer screens in one private SharedPreferences file named "ibuCus",
 * opened through the Context given to the constructor. Each save method writes one string under a
 * fixed key with a blocking commit, and the matching get method reads the same key back. Values
 * therefore survive restarts and are shared by every instance and caller that uses that file name.
 * The worker, grade and ship groups each keep a value, a key, a title and an update time; the
 * other pairs keep whole result strings for search and choose screens. Getters differ in their
 * default when nothing was saved: empty text, a label, or null.
 */
package com.belvolin.customer;

import android.content.Context;
import android.content.SharedPreferences;

public class IBUCustomerProperty {
	/**
	 * Used only to open the preferences file by name on every call. The platform returns the same
	 * in-memory preferences object for the same name, so values written through another instance
	 * are visible here.
	 */
	private Context context;

	/**
	 * The Context must not be null, because every method calls getSharedPreferences on it and a
	 * null would throw a NullPointerException on the first call.
	 */
	public IBUCustomerProperty(Context context) {
		this.context = context;
	}
	
	// 保存拜访的员工人数
		public void saveWorker(String worker) {
			// Every method repeats the name "ibuCus" and MODE_PRIVATE. A method that used any
			// other name would read and write a separate file.
			SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// putString replaces any earlier value under this key. Passing null removes the key,
			// so the next getWork returns its "" default.
			editor.putString("worker", worker);
			// commit writes to disk before it returns, and its boolean success result is dropped
			// here. Because it blocks, calling it on the main thread waits for file IO.
			editor.commit();
		}

		// 获取拜访的员工人数
		public String getWork() {
			SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
			// Returns "" until saveWorker has been called, so a caller cannot tell an unsaved
			// value from a saved empty string.
			return sp.getString("worker", "");
		}
		
		// 保存拜访的员工人数key
				public void saveWorkerKey(String worker) {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// "workerKey" is a separate key from "worker", so the value and its key are
					// stored side by side and each can change without touching the other.
					editor.putString("workerKey", worker);
					editor.commit();
				}

				// 获取拜访的员工人数key
				public String getWorkKey() {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					return sp.getString("workerKey", "");
				}
				
				// 保存拜访的员工人数title
				public void saveWorkerTitle(String worker) {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("workerTitle", worker);
					editor.commit();
				}

				// 获取拜访的员工人数title
				public String getWorkTitle() {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					// Unlike the value and key getters, the title falls back to the label 员工人数
					// when nothing was saved, so a screen has a heading before any save.
					return sp.getString("workerTitle", "员工人数");
				}
				
				// 保存拜访的员工人数updateTime
				public void saveWorkerUpdateTime(String worker) {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("workerUpdateTime", worker);
					editor.commit();
				}

				// 获取拜访的员工人数updateTime
				public String getWorkUpdateTime() {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					// The update-time getters default to null rather than "", so a caller must
					// check for null before parsing or comparing the result.
					return sp.getString("workerUpdateTime", null);
				}
	
		// 保存拜访的客户级别
		public void saveGrade(String grade) {
			SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Follows the same pattern as the worker group. Grade entries use their own key names
			// inside the same "ibuCus" file, so they never overwrite worker entries.
			editor.putString("grade", grade);
			editor.commit();
		}

		// 获取拜访的客户级别
		public String getGrade() {
			SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
			return sp.getString("grade", "");
		}
		
		// 保存拜访的客户级别key
				public void saveGradekey(String grade) {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("gradekey", grade);
					editor.commit();
				}

				// 获取拜访的客户级别key
				public String getGradekey() {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					// As with workerKey, the default is "" when saveGradekey has never run. Note
					// the lowercase k in both the key string and the method names.
					return sp.getString("gradekey", "");
				}
				// 保存拜访的客户级别title
				public void saveGradeTitle(String grade) {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("gradeTitle", grade);
					editor.commit();
				}

				// 获取拜访的客户级别title
				public String getGradeTitle() {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					// Falls back to the label 客户级别 when no title has been saved.
					return sp.getString("gradeTitle", "客户级别");
				}
				
				// 保存拜访的客户级别updateTime
				public void saveGradeUpdateTime(String grade) {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("gradeUpdateTime", grade);
					editor.commit();
				}

				// 获取拜访的客户级别updateTime
				public String getGradeUpdateTime() {
					SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
					// Defaults to null, the same as workerUpdateTime.
					return sp.getString("gradeUpdateTime", null);
				}
				
	
	// 保存拜访的公司类型
			public void saveShip(String ship) {
				SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// The ship group repeats the value, key, title and update-time layout under
				// "ship"-prefixed keys.
				editor.putString("ship", ship);
				editor.commit();
			}

			// 获取拜访的公司类型
			public String getShip() {
				SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
				return sp.getString("ship", "");
			}
			
			// 保存拜访的公司类型key
						public void saveShipKey(String ship) {
							SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("shipKey", ship);
							editor.commit();
						}

						// 获取拜访的公司类型key
						public String getShipKey() {
							SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
							return sp.getString("shipKey", "");
						}
						
						// 保存拜访的公司类型title
						public void saveShipTitle(String ship) {
							SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("shipTitle", ship);
							editor.commit();
						}

						// 获取拜访的公司类型title
						public String getShipTitle() {
							SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
							// Falls back to the label 公司性质 when no title has been saved.
							return sp.getString("shipTitle", "公司性质");
						}
						
						// 保存拜访的公司类型updateTime
						public void saveShipUpdateTime(String ship) {
							SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("shipUpdateTime", ship);
							editor.commit();
						}

						// 获取拜访的公司类型updateTime
						public String getShipUpdateTime() {
							SharedPreferences sp = context.getSharedPreferences("ibuCus", Context.MODE_PRIVATE);
							// Defaults to null, so it needs the same null check as the other
							// update times.
							return sp.getString("shipUpdateTime", null);
						}
						
	public void saveSearchResult(String searchResult) {
		// context.MODE_PRIVATE reads the static constant through the instance. It is the same
		// value as Context.MODE_PRIVATE above, so these methods open the same file.
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Result keys carry the ibuCus prefix, which keeps them apart from the unprefixed worker,
		// grade and ship keys in the same file.
		editor.putString("ibuCusSearchResult", searchResult);
		editor.commit();
	}
	public String getSearchResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		// Every result getter defaults to "", so a caller that parses the text must handle the
		// empty case before the first save.
		return sp.getString("ibuCusSearchResult", "");
	}
	public void saveEmpSearchResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusEmpSearchResult", searchResult);
		editor.commit();
	}
	public String getEmpSearchResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusEmpSearchResult", "");
	}
	public void saveShareSearchResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusShareSearchResult", searchResult);
		editor.commit();
	}
	public String getShareSearchResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusShareSearchResult", "");
	}
	public void saveSaleChanceSearchResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Each save and get pair relies on identical key literals. Changing the string in only one
		// of the two makes the getter return "" for data that was saved.
		editor.putString("ibuCusSaleChanceSearchResult", searchResult);
		editor.commit();
	}
	public String getSaleChanceSearchResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusSaleChanceSearchResult", "");
	}
	
	public void saveGoodsSearchResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusGoodsSearchResult", searchResult);
		editor.commit();
	}
	public String getGoodsSearchResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusGoodsSearchResult", "");
	}
	
	public void saveProjectsRecordSearchResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusProjectsRecordSearchResult", searchResult);
		editor.commit();
	}
	public String getProjectsRecordSearchResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusProjectsRecordSearchResult", "");
	}
	
	public void saveClientSearchResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only the last string saved under a key is kept. A new save overwrites the previous
		// result, with no history.
		editor.putString("ibuCusClientSearchResult", searchResult);
		editor.commit();
	}
	public String getClientSearchResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusClientSearchResult", "");
	}
	
	public void saveProjectChooseResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusProjectChooseResult", searchResult);
		editor.commit();
	}
	public String getProjectChooseResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusProjectChooseResult", "");
	}
	
	
	public void saveProjectProgressResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Both save and get use the key "ibuCusProjecProgressResult". Any other code that reads
		// this value straight from the file must use exactly that string.
		editor.putString("ibuCusProjecProgressResult", searchResult);
		editor.commit();
	}
	public String getProjectProgressResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusProjecProgressResult", "");
	}
	
	public void saveContactChooseResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusContactChooseResult", searchResult);
		editor.commit();
	}
	public String getContactChooseResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusContactChooseResult", "");
	}
	
	public void saveGoodsChooseResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusGoodsChooseResult", searchResult);
		editor.commit();
	}
	public String getGoodsChooseResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusGoodsChooseResult", "");
	}
	
	public void saveCardListResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The card list, sale data list and sale data plan results each have their own key, so
		// saving one never changes the others.
		editor.putString("ibuCusCardListResult", searchResult);
		editor.commit();
	}
	public String getCardListResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusCardListResult", "");
	}
	
	public void saveSaleDataListResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusSaleDataListResult", searchResult);
		editor.commit();
	}
	public String getSaleDataListResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusSaleDataListResult", "");
	}
	
	public void saveSaleDataPlanResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusSaleDataPlanResult", searchResult);
		editor.commit();
	}
	public String getSaleDataPlanResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusSaleDataPlanResult", "");
	}
	
	public void saveShareChooseAuthorResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// As with the other result pairs, getShareChooseAuthorResult returns "" until this has
		// been called at least once.
		editor.putString("ibuCusShareChooseAuthorResult", searchResult);
		editor.commit();
	}
	public String getShareChooseAuthorResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusShareChooseAuthorResult", "");
	}
	
	public void saveApprovalResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusApprovalResult", searchResult);
		editor.commit();
	}
	public String getApprovalResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusApprovalResult", "");
	}
	
	public void savePolicyResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusPolicyResult", searchResult);
		editor.commit();
	}
	public String getPolicyResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusPolicyResult", "");
	}
	
	public void saveProChangeResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// ProChange and ProjectChangeRequest are stored under different keys
		// ("ibuCusProChangeResult" and "ibuCusProjectChangeRequestResult"), so the two do not
		// overwrite each other.
		editor.putString("ibuCusProChangeResult", searchResult);
		editor.commit();
	}
	public String getProChangeResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusProChangeResult", "");
	}
	
	public void saveContinueResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Continue and ContinueRequest use separate keys, as Policy and PolicyRequest do, so each
		// pair keeps its own value.
		editor.putString("ibuCusContinueResult", searchResult);
		editor.commit();
	}
	public String getContinueResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusContinueResult", "");
	}
	
	public void saveCostRequestResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusCostRequestResult", searchResult);
		editor.commit();
	}
	public String getCostRequestResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusCostRequestResult", "");
	}
	
	public void savePolicyRequestResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusPolicyRequestResult", searchResult);
		editor.commit();
	}
	public String getPolicyRequestResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusPolicyRequestResult", "");
	}
	
	public void saveProjectChangeRequestResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusProjectChangeRequestResult", searchResult);
		editor.commit();
	}
	public String getProjectChangeRequestResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusProjectChangeRequestResult", "");
	}
	
	public void saveContinueRequestResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ibuCusContinueRequestResult", searchResult);
		editor.commit();
	}
	public String getContinueRequestResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		return sp.getString("ibuCusContinueRequestResult", "");
	}
	
	
	public void savePartenerChooseResult(String searchResult) {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Saved under "ibuCusPartenerChooseResult", which the getter below reads with the same
		// literal.
		editor.putString("ibuCusPartenerChooseResult", searchResult);
		editor.commit();
	}
	public String getPartenerChooseResult() {
		SharedPreferences sp = context.getSharedPreferences("ibuCus",
				context.MODE_PRIVATE);
		// Returns "" when no partner choice has been saved yet.
		return sp.getString("ibuCusPartenerChooseResult", "");
	}
	
}
