/*
 * Shows the detail of one workflow approval item and lets the current handler act on it.
 * onCreateView reads the item id and status from the host activity's intent, binds the views and
 * posts a signed request whose response fills the title, applicant, content, date, an image grid
 * and an attachment list. When the status is 待审批, the title-bar button or tv_other opens a
 * five-button popup. Each choice shows the opinion box, the picture grid and one of four action
 * buttons, and may also reveal the approver and circulation pickers. An action posts the opinion
 * as JSON, then uploads each collected picture or file against the returned workflowHandleId and
 * finishes the activity with RESULT_OK.
 */
package com.brinevo.ibu.menuview.oa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvolin.activity.IBUBaiDuNetCardActivity;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.adapter.IBUBCircleArticalAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.myGridView;
import com.brinevo.ibu.activity.CustomGallery;
import com.brinevo.ibu.activity.CustomGalleryActivity;
import com.brinevo.ibu.activity.Display_Activity;
import com.brinevo.ibu.activity.SelectContactActivity;
import com.brinevo.ibu.menuview.announcement.SortModel;
import com.brinevo.ibu.model.OAApplyDetails_Model;
import com.brinevo.ibu.utils.AccessBitmap;
import com.brinevo.ibu.utils.HttpUtilsComm;
import com.brinevo.ibu.utils.PopUtils;
import com.brinevo.ibu.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 办公管理-审批流程详情fragment
 * 
 */
public class OAApprovalDetails_Fragment extends Fragment implements
		OnClickListener,OnItemClickListener {
	/**
	 * Root view inflated in onCreateView; inittextView looks the opinion controls up in it again
	 * on every call.
	 */
	private View view;
	private HttpUtils httpUtils;
	private EditText tv_oatitle, tv_oaname, et_content;
	private TextView tv_date,tv_other;
	
	private Gson gson;
	private FrameLayout loading;
	private String id;
	private myGridView gridviewonly;
	
	private MyListView mListViewArtical;
	/**
	 * Both pickers start hidden and are shown only by popup choices; a click on them opens
	 * SelectContactActivity with request code 10086 or 10087.
	 */
	private OASelectContactView oasp,oacsdx;//审批人 ,抄送对象
	private PopupWindow popupWindow;//底部pop
	private boolean flag = true;
	
	/**
	 * Non-image files from the detail response, shown in mListViewArtical.
	 */
	private ArrayList<ArticalEntity> articalEntities = new ArrayList<ArticalEntity>();
	/**
	 * Passed to the contact picker as members; cleared together with mGroups when an approver
	 * comes back under 10086.
	 */
	private ArrayList<String> mMembers = new ArrayList<String>();// 成员
	private ArrayList<String> mGroups = new ArrayList<String>();
	private ArrayList<String> cyheadurl = new ArrayList<String>();
	private ArrayList<String> cymMembers = new ArrayList<String>();// 成员
	/**
	 * Ids of the chosen circulation people, each followed by a comma, e.g. "a,b,"; agree and
	 * transfer send it as circularizeIds.
	 */
	private StringBuilder circularIdss = new StringBuilder();
	private ArrayList<String> cymGroups = new ArrayList<String>();
	private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	
	private MyFriendUntil mfu;
	/**
	 * Local paths the handler attaches, shown in noScrollgridview; results 10080, 10084 and 10085
	 * append to it and 10083 replaces it.
	 */
	private ArrayList<String> imagesViewurl = new ArrayList<String>();//图片url合集
	/**
	 * Image paths from the item's own fileList, shown read-only in gridviewonly.
	 */
	private ArrayList<String> imagesViewonly= new ArrayList<String>();//GridViewonly图片url合集
	/**
	 * Local paths uploaded one request each after a successful action; its size also decides which
	 * upload finishes the activity.
	 */
	private ArrayList<String> parturl = new ArrayList<String>();
	
	
	
	private EditText et_clyj;
	private myGridView noScrollgridview;
	private MyGridAdapter adapter;
	/**
	 * Only the value 待审批 keeps the title-bar button and tv_other visible.
	 */
	private String status;
	/**
	 * Creator id from the detail response, sent to the approver picker as sinceID.
	 */
	private String sinceID;
	public boolean isClick = true; //防止快速双击事件
	/**
	 * Same order as the first four popup buttons, so btn_(i+1) calls inittextView(i) and shows the
	 * action button at index i.
	 */
	int[] TextId = new int[] { R.id.tv_oaagree, R.id.tv_oagivenext,
			R.id.tv_oabhsqr, R.id.tv_oabhsyjclr,};	
	public SortModel spr;	//审批人
	/**
	 * Circulation people returned under 10087; handed back to the picker on later launches of
	 * either picker.
	 */
	private ArrayList<SortModel> cyr;//抄送对象
	public ArrayList<String> cyrIDS = new ArrayList<String>();
	public ArrayList<String> cyrheadurl = new ArrayList<String>();
	/**
	 * Id of the single chosen approver, sent as nextHandleId on transfer; null until the first
	 * 10086 result.
	 */
	private StringBuilder circularIds;
	/**
	 * The item's circularIds from the detail response, passed to the circulation picker.
	 */
	private  ArrayList<String> deletecircularIds; 
	private String myurlByID;
	private ArrayList<String> handlheadurl = new ArrayList<String>();//审批人显示的头像
	private ArrayList<String> myhandlheadurl = new ArrayList<String>();//传阅人显示的头像
	/**
	 * Popup button ids, matched by index to the labels in inipop; btnCancel is last.
	 */
	int[] resId = new int[] { R.id.btn_1,R.id.btn_2,R.id.btn_3,R.id.btn_4,R.id.btnCancel};
	private File f ;
	/**
	 * The camera photo's width and height are each divided by this, e.g. 4000x3000 becomes
	 * 800x600.
	 */
	private static final int SCALE = 5;// 照片缩小比例

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = View.inflate(getActivity(), R.layout.oaapprovaldetails_fragment,
				null);
		mfu = new MyFriendUntil(getActivity());
		gson = new Gson();
		/**获取ID*/
		id = getActivity().getIntent().getStringExtra("id");
		/**获取待审批状态*/
		status = getActivity().getIntent().getStringExtra(
				"status");
		// status must be read before initVew, which hides the action entry points from it, and
		// initVew must run before getData, whose callback writes into the views it binds.
		initVew(view);//初始化控件
		getData();//请求网络
		// Needs oasp and oacsdx, which initVew binds.
		intentAction();//跳转模块
		return view;
	}
	/*跳转模块*/
	private void intentAction() {		
		
		/** 审批人*/
		oasp.setOnClickListener(this);
		/** 传阅人*/
		oacsdx.setOnClickListener(this);
		
	}
	
	/**
	 * 请求详情网络数据
	 */
	private void getData() {

		// The signature is SHA-1 over the same username and id pairs, in the same order, joined as
		// a query string with &key= appended, e.g. username=u&id=7&key=K; any change to the body
		// fields must be made here too.
		String map = "username=" + Config.USERNAME;
		map += "&id=" + id;

		RequestParams params = new RequestParams();
		params.addHeader("imei", Config.IMEI);
		params.addHeader("version", "V3R51A1P1");
		params.addHeader("SEED", Config.SEED);
		params.addHeader("SessionId", Config.NEWSESSIONID);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", Config.USERNAME));
		nameValuePairs.add(new BasicNameValuePair("id",id));
		nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil
				.SHA1(map + "&key=" + Config.KEY)));

		params.addBodyParameter(nameValuePairs);
		httpUtils = new HttpUtils();
		// 60-second socket read timeout for the detail request.
		httpUtils.configSoTimeout(60000);
		httpUtils.send(HttpMethod.POST, Config.OA_ALLLIST_DETAILS,
				params, new RequestCallBack<String>() {

					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("AAAA", responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							
							
							
							// A body that is not valid JSON for OAApplyDetails_Model makes
							// fromJson throw inside this callback.
							final OAApplyDetails_Model oaapplydetails_model = gson
									.fromJson(responseInfo.result,
											OAApplyDetails_Model.class);
							// The loading overlay is hidden once a non-empty response
							// arrives or the request fails. On an empty body it stays up.
							loading.setVisibility(View.GONE);
							tv_oatitle.setText(oaapplydetails_model.items);
							sinceID = oaapplydetails_model.creatorId;
							tv_oaname.setText("申请人:"+oaapplydetails_model.creatorName);
							et_content.setText(oaapplydetails_model.content);
							tv_date.setText(oaapplydetails_model.createDate);
							deletecircularIds = (ArrayList<String>) oaapplydetails_model.circularIds;
							imagesViewonly.clear();
							// A name containing .jpg, .png or .JPEG goes to the image grid,
							// matched case-sensitively, so a.PNG or a.jpeg become list
							// attachments; every other file becomes an ArticalEntity.
							for (int i = 0; i < oaapplydetails_model.fileList
									.size(); i++) {
								if (oaapplydetails_model.fileList.get(i).fileName
										.contains(".jpg")
										|| oaapplydetails_model.fileList.get(i).fileName
												.contains(".png")
										|| oaapplydetails_model.fileList.get(i).fileName
												.contains(".JPEG")) {
									imagesViewonly
											.add(oaapplydetails_model.fileList
													.get(i).filePath);
								} else {
									ArticalEntity articalEntity = new ArticalEntity();
									articalEntity.articalName = oaapplydetails_model.fileList
											.get(i).fileName;
									articalEntity.articalPath = oaapplydetails_model.fileList
											.get(i).filePath;
									articalEntities.add(articalEntity);

								}
							}
							if (imagesViewonly.size() > 0) {
								/** gridadapteronly*/
								GridViewOnlyAdapter GridViewOnlyAdapter1 = new GridViewOnlyAdapter(
										getActivity(), imagesViewonly);

								gridviewonly.setAdapter(GridViewOnlyAdapter1);
								
							                // Taps on an image go to this fragment's onItemClick,
							                // which opens the full-screen viewer.
							                gridviewonly .setOnItemClickListener(OAApprovalDetails_Fragment.this);
							} else {
								gridviewonly.setVisibility(View.GONE);
							}

							if (articalEntities.size() > 0) {
								/** 附件列表*/
								IBUBCircleArticalAdapter artAdapter = new IBUBCircleArticalAdapter(
										getActivity(),
										articalEntities);
								mListViewArtical.setAdapter(artAdapter);
							} else {
								mListViewArtical.setVisibility(View.GONE);
							}
						}

					}

					
					@Override
					public void onFailure(HttpException e, String s) {
						// The overlay is hidden first; the toast is skipped when the fragment has
						// no activity.
						loading.setVisibility(View.GONE);
						if (getActivity() == null)
							return;
						ToastUtils.show(getActivity(), "网络请求失败", Toast.LENGTH_SHORT);
					}
				});
	
	
	}
	/**
	 * 初始化详情数据
	 */
	
	private void initVew(View view) {
		tv_oatitle = (EditText) view.findViewById(R.id.tv_oatitle);
		tv_oaname = (EditText) view.findViewById(R.id.tv_oaname);
		et_content = (EditText) view.findViewById(R.id.et_content);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_other = (TextView) view.findViewById(R.id.tv_other);
		loading = (FrameLayout) view.findViewById(R.id.loading);
		gridviewonly = (myGridView) view.findViewById(R.id.gridview);
		mListViewArtical = (MyListView) view.findViewById(R.id.ibu_busi_artical);
		
		// Both contact views stay hidden here; onClick reveals them only for the agree and
		// transfer choices.
		oasp = (OASelectContactView) view.findViewById(R.id.sp);
		oasp.setTitle("审批人");
		oasp.setVisibilitys();
		oasp.setVisibility(View.GONE);
		
	      oacsdx = (OASelectContactView) view.findViewById(R.id.csdx);
		oacsdx.setTitle("传阅人");
		oacsdx.setVisibility(View.GONE);
		
		// The title-bar button belongs to the activity's layout, so it is found through
		// getActivity(); it gets this listener even when hidden.
		if(!"待审批".equals(status)){
			getActivity().findViewById(R.id.ib_titleview_right).setVisibility(View.GONE);
			tv_other.setVisibility(View.GONE);
		}
		getActivity().findViewById(R.id.ib_titleview_right).setOnClickListener(this);
		tv_other.setOnClickListener(this);

	}


	/*点击事件*/

	
	
	public void onClick(View v) {
		// Used only by the two picker cases; the other cases ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		
		  // Single-select picker; the current circulation list, members, groups and sinceID go
		  // with it, and the result comes back as 10086.
		  case R.id.sp://选择审批人
               intent.setClass(getActivity(), SelectContactActivity.class);
               Bundle bundlea = new Bundle();
               bundlea.putString("select", "radio");
               bundlea.putString("sinceID", sinceID);
               bundlea.putParcelableArrayList("deletecyr", cyr);
               bundlea.putStringArrayList("members", mMembers);
               bundlea.putStringArrayList("groups", mGroups);
               intent.putExtras(bundlea);
               startActivityForResult(intent, 10086);
               break;
           // Multi-select picker; the chosen approver, the item's circularIds and any earlier
           // circulation list go with it, and the result comes back as 10087.
           case R.id.csdx://选择传阅人
             intent.setClass(getActivity(), SelectContactActivity.class);
             Bundle bundle = new Bundle();
             bundle.putString("select", "check");
             bundle.putParcelable("deletesp", spr);
             if(deletecircularIds!=null){
            	 	bundle.putStringArrayList("deletecircularIds", deletecircularIds);
             }             
             bundle.putStringArrayList("members", mMembers);
			if (cyr != null) {
				bundle.putParcelableArrayList("ischeckcyr", cyr);
			}
           intent.putExtras(bundle);
           startActivityForResult(intent, 10087);
           break;
	
		case R.id.ib_titleview_right://弹popwindow
			inipop();
			tv_other.setVisibility(View.GONE);
			break;
		// inittextView(-1) hides the opinion box, the picture grid and all four action buttons,
		// and tv_other becomes available to reopen the popup.
		case R.id.btnCancel://取消隐藏
			inittextView(-1);//隐藏所有控件
			oacsdx.setVisibility(View.GONE);
			oasp.setVisibility(View.GONE);
			tv_other.setVisibility(View.VISIBLE);
			popupWindow.dismiss();
			break;
		// Agree shows only the circulation picker; transfer below also shows the approver picker,
		// and both reject choices hide them.
		case R.id.btn_1://同意
			inittextView(0);
			oacsdx.setVisibility(View.VISIBLE);
			oasp.setVisibility(View.GONE);
			popupWindow.dismiss();
			break;	
		case R.id.btn_2://移交下一处理人
			inittextView(1);
			oacsdx.setVisibility(View.VISIBLE);
			oasp.setVisibility(View.VISIBLE);
			popupWindow.dismiss();
			break;	
		case R.id.btn_3://驳回申请人
			inittextView(2);
			oacsdx.setVisibility(View.GONE);
			oasp.setVisibility(View.GONE);
			
			popupWindow.dismiss();
			break;	
		case R.id.btn_4://驳回上一级处理人
			oacsdx.setVisibility(View.GONE);
			oasp.setVisibility(View.GONE);
			inittextView(3);
			popupWindow.dismiss();
			
			break;	
		
		case R.id.tv_oaagree:
			// A first tap clears isClick and sends. Until the screen finishes or the request
			// fails, later taps return early. An empty opinion restores isClick so the user can retry.
			if(isClick)
				isClick = false;
			else
				return;
			if (!TextUtils.isEmpty(et_clyj.getText().toString())) {
			//同意
				oa4in1Request("agree",et_clyj.getText().toString(),TextUtils.isEmpty(circularIdss) ? "":circularIdss.toString(),"");
				
			} else {
				ToastUtils.show(getActivity(), "请输入意见", Toast.LENGTH_SHORT);
				isClick = true;
			}
			
			break;
		// Same double-tap guard as agree. Transfer sends the circulation ids as circularizeIds and
		// the approver id as nextHandleId, each as "" when nothing was picked.
		case R.id.tv_oagivenext://移交下一处理人
			if(!isClick)
				return;
			isClick = false;
			if (!TextUtils.isEmpty(et_clyj.getText().toString())) {
				oa4in1Request("transfer",et_clyj.getText().toString(),TextUtils.isEmpty(circularIdss) ? "":circularIdss.toString(),TextUtils.isEmpty(circularIds) ? "":circularIds.toString());
			} else {
				ToastUtils.show(getActivity(), "请输入意见", Toast.LENGTH_SHORT);
				isClick = true;
			}
			
			
			break;
		// Rejections send no circulation ids and no next handler.
		case R.id.tv_oabhsqr://驳回申请人
			if(!isClick)
				return;
			isClick = false;
			if (!TextUtils.isEmpty(et_clyj.getText().toString())) {
				oa4in1Request("disAgree",et_clyj.getText().toString(),"","");
				
			} else {
				ToastUtils.show(getActivity(), "请输入意见", Toast.LENGTH_SHORT);
				isClick = true;
			}
			break;
		case R.id.tv_oabhsyjclr://驳回上一级处理人
			if(!isClick)
				return;
			isClick = false;
			if (!TextUtils.isEmpty(et_clyj.getText().toString())) {
				oa4in1Request("disAgreeUp",et_clyj.getText().toString(),"","");
				 
			} else {
				ToastUtils.show(getActivity(), "请输入意见", Toast.LENGTH_SHORT);
				isClick = true;
			}
			break;
		case R.id.tv_other:
			inipop();
			tv_other.setVisibility(View.GONE);
			break;			
		}
	}
	
	/*审批请求4in1Request，有附件时逐个上传附件*/
    public void oa4in1Request(String type,String text,String cid,String handid) {
    	// The overlay stays up until a failure path hides it or the activity finishes.
    	loading.setVisibility(View.VISIBLE);
    	String argmap = "username=" + Config.USERNAME;
    	// set4in1Json returns the same string for the same arguments, so the signed data and the
    	// sent data field match.
    	argmap += "&data="+set4in1Json(type,id,text,cid,handid) ;
		RequestParams params = null;
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", Config.USERNAME));
		nameValuePairs.add(new BasicNameValuePair("data", set4in1Json(type,id,text,cid,handid)));
		nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil
					.SHA1(argmap + "&key=" + Config.KEY)));
		params = HttpUtilsComm.getRequestParams(nameValuePairs);
			
		httpUtils = new HttpUtils();	
		httpUtils.send(HttpMethod.POST, Config.OA_4in1,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {//handleId
						// An empty body or a code other than "100" counts as failure: the overlay
						// is hidden and isClick restored so the user can retry, with no message
						// shown.
						if (TextUtils.isEmpty(responseInfo.result) || !"100".equals(gson.fromJson(responseInfo.result, OAApplyDetails_Model.class).code)) {
							loading.setVisibility(View.GONE);
							isClick = true;
							return;
						}
						// With nothing to upload the activity finishes at once with RESULT_OK and
						// the extra result "ss".
						if(parturl.isEmpty()?true:false){
							Log.i("AAAA", responseInfo.result);
							Intent intent = new Intent();
							intent.setClass(getActivity(), IBUMainActivity.class);
							intent.putExtra("result", "ss");
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
						}else{
							try {
								  // A missing workflowHandleId throws JSONException, caught below;
								  // then no upload starts and the activity stays open.
								  String workflowHandleId = new JSONObject(responseInfo.result).getString("workflowHandleId");
								  String maps = "username=" + Config.USERNAME;
						    	  // The signed string and the data field depend only on id and
						    	  // workflowHandleId, so every upload in the loop carries the same
						    	  // signature.
						    	  maps += "&data="+setData(workflowHandleId) ;
						    	  // Every upload is started in this loop on the same HttpUtils;
						    	  // responses can arrive in any order.
						    	  for(int i=0;i<parturl.size();i++){
						    		  List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
										nameValuePairs.add(new BasicNameValuePair("username", Config.USERNAME));
										nameValuePairs.add(new BasicNameValuePair("data", setData(workflowHandleId)));
										nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil
													.SHA1(maps + "&key=" + Config.KEY)));
									RequestParams params = HttpUtilsComm.getRequestParams(nameValuePairs);
										// f is overwritten each pass; each request already holds
										// its own File in its params.
										f = new File(parturl.get(i));
										params.addBodyParameter("img", f);
										params.addBodyParameter("imgContentType","application/octet-stream");
										params.addBodyParameter("imgFileName", f.getName());
										// Suffix is the text after the last dot, e.g. 123.png
										// gives png; with no dot lastIndexOf is -1, so the whole
										// name is sent.
										params.addBodyParameter("imgsuffix", f.getName().substring(f.getName().lastIndexOf(".") + 1));
										httpUtils.configTimeout(60000);
										httpUtils.configSoTimeout(60000);
										// Captured so each callback knows whether its upload has
										// the last index.
										final int finalI = i;
										httpUtils.send(HttpMethod.POST, Config.OA_4in1_ANNEX, params, new RequestCallBack<String>() {
											@SuppressLint("LongLogTag")
											@Override
											public void onSuccess(ResponseInfo<String> responseInfo) {
												Log.i("OAApprovalDetails_Fragment", "OK"+responseInfo.result);
												finishAfterLastUpload(finalI);
											}

											@SuppressLint("LongLogTag")
											@Override
											public void onFailure(HttpException e, String s) {
												Log.i("OAApprovalDetails_Fragment", "hahah"+s);
												if (getActivity() == null)
													return;
												ToastUtils.show(getActivity(), "附件上传失败", Toast.LENGTH_SHORT);
												finishAfterLastUpload(finalI);
											}
			    	 			  });
						    	  }  
								} catch (Exception e) {
									e.printStackTrace();
								}
						    	
						}
					}

				

					@Override
					public void onFailure(HttpException e, String s) {
						// Failure of the action request itself: nothing is uploaded and isClick is
						// restored for a retry.
						loading.setVisibility(View.GONE);
						isClick = true;
						if (getActivity() == null)
							return;
						ToastUtils.show(getActivity(), "网络请求失败", Toast.LENGTH_SHORT);
					}
				});

    }
    
	

	
	
	
	
    
    
    
    /**
     * Builds the upload data by concatenation with no escaping, e.g. id 7 and handle 12 give
     * {"workflowId":"7","workflowHandleId":"12"}.
     */
    private String setData(String workflowHandleId){
    	String str = "{";
    	String str1  = "\"workflowId\""+":"+"\""+id + "\"" + "," ;
    	String str2 =  "\"workflowHandleId\""+":"+"\""+ workflowHandleId +"\"";
    	String str3 = "}" ;
    	return str +str1+str2+str3;
    }
	
	/*处理意见textView的隐藏与显示*/
	private void inittextView(int visPostion) {
		// A new MyGridAdapter is created on every call, so the adapter field always refers to the
		// latest one, which onActivityResult notifies; before the first call et_clyj and adapter
		// are null.
		et_clyj = (EditText) view.findViewById(R.id.et_clyj);
		noScrollgridview = (myGridView) view.findViewById(R.id.noScrollgridview);
		adapter = new MyGridAdapter(getActivity(), imagesViewurl);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			

			@Override
			public void  onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only a tap at position imagesViewurl.size(), one past the last path, opens the
				// picture-source popup; taps on earlier positions do nothing.
				if (position == imagesViewurl.size() ) {
					new PopupWindows(getActivity(), noScrollgridview);
				}
			}
		});
		if (visPostion == -1) {
			et_clyj.setVisibility(View.GONE);
			noScrollgridview.setVisibility(View.GONE);
		} else {
			et_clyj.setVisibility(View.VISIBLE);
			noScrollgridview.setVisibility(View.VISIBLE);
		}
		// Shows only the button whose index equals visPostion, so -1 hides all four; it also sets
		// this fragment as their listener on every call.
		for (int i = 0; i < TextId.length; i++) {
			TextView textView = (TextView) view.findViewById(TextId[i]);
			textView.setOnClickListener(this);
			if(visPostion == i){
				textView.setVisibility(View.VISIBLE);
			}
			else{
				textView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The activity finishes when the upload with the last index ends, succeeded or failed.
	 * The results of the other uploads do not affect it.
	 */
	private void finishAfterLastUpload(int index) {
		// With three paths only index 2 finishes; if it ends before indexes 0 and 1, the activity
		// finishes while those are still running.
		if ((parturl.size()-1) == index) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), IBUMainActivity.class);
			intent.putExtra("result", "ss");
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}/*组成json*/
	/**
	 * Only handleContent goes through JSONObject.quote, which also adds its quotes; the other
	 * values are joined raw. E.g. agree, 7, 好, "a,b,", "" gives
	 * {"dealFlag":"agree","workflowId":"7","nextHandleId":"","handleContent":"好","circularizeIds":"a,b,"}.
	 */
	private String set4in1Json(String flag, String workid, String content,String circulid,String nextHandleId){
		String str = "{";
		String str1 = "\"dealFlag\"" + ":"+ "\"" + flag + "\"" + ",";
		String str0 = "\"workflowId\"" + ":"+ "\"" + workid + "\"" + ",";
		String str_2 = "\"nextHandleId\"" + ":"+ "\"" + nextHandleId + "\"" + ",";
		// 意见为用户输入，需转义
		String str2 = "\"handleContent\"" + ":" + JSONObject.quote(content) + ",";
		String str3 = "\"circularizeIds\"" + ":" +"\"" + circulid + "\"";
		String str4 = "}";
		return str + str1 +str0+str_2+ str2 + str3+ str4;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			                             Intent data)
			   {
			       super.onActivityResult(requestCode,resultCode,data) ;
			       // Results other than RESULT_OK, including a cancelled picker or camera, are
			       // ignored.
			       if (resultCode==Activity.RESULT_OK)
			       {
			           switch(requestCode)
			           {
			           // Approver result: circularIds is rebuilt on each result, so a null spr
			           // leaves it empty and transfer then sends "" as nextHandleId.
			           case 10086:
			        	   mMembers.clear();
			        	   mGroups.clear();
			               spr = data.getParcelableExtra("spr");//单选
			             //获取审批人头像
			               handlheadurl.clear();
			              	circularIds = new StringBuilder();
			              	if(spr != null){
			              circularIds.append(spr.id) ;
			              	String urlByID = mfu
									.getHeadUrlByID(spr.id);
			              	handlheadurl.add(urlByID);
			              	oasp.setContent(handlheadurl, getActivity());
			              	}

			              break;
			              
			           // Circulation result rebuilds cyrIDS, cyrheadurl and circularIdss from the
			           // returned list, e.g. ids a and b give "a,b,"; oacsdx shows the picker's
			           // headerImg values while myhandlheadurl collects the ones looked up through
			           // mfu.
			           case 10087:
			        	   cyrIDS.clear();
							cyrheadurl.clear();
							circularIdss.setLength(0);
			        	    cyr = data.getParcelableArrayListExtra("cyr");
			        	   for (int i = 0; i < cyr.size(); i++) {
							 cyrIDS.add(cyr.get(i).id);
			        	      cyrheadurl.add(cyr.get(i).headerImg);
			        	   }
			        	    myhandlheadurl.clear();
			        	    if (!cyrIDS.isEmpty()) {
			        	    	for(int i=0; i<cyrIDS.size();i++){
			    					circularIdss.append(cyrIDS.get(i)).append(",");
			    					myurlByID = mfu
			    							.getHeadUrlByID(cyrIDS.get(i));
			    					myhandlheadurl.add(myurlByID);
			    				}
			    		       }
			        	    oacsdx.setContent(cyrheadurl, getActivity());
			        	   break;
			           // A chosen file is taken to sit under Config.FILE_DOWNLOADPATH with the
			           // returned name; that path is added to both the upload and the display
			           // lists.
			           case  10080:
					   /**直接传文件*/
					   Bundle bundleX = data.getExtras();
					   
					   Date date = new Date();
					   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					   String time = formatter.format(date);
					   ArticalEntity entity = new ArticalEntity();
					   entity.articalName = bundleX.getString("fileName");
					   entity.articalPath = Config.FILE_DOWNLOADPATH + entity.articalName;
					   entity.articalSize = "";
					   entity.articalTime = time;
					   parturl.add(entity.articalPath );
					   imagesViewurl.add(entity.articalPath);
					   Bundle _bundle = data.getExtras();
					   // 放入自带的文件信息字段  
					   String fileNamex = bundleX.getString("fileName");
					   _bundle.putString("fileName", fileNamex);
					   _bundle.putInt("fileID", 0);
					   _bundle.putInt("type", 4);
					   // 将数据存入intent参数，并发送广播  
					   Intent intent = new Intent("MYFILEDOWNLOAD");
					   intent.putExtras(_bundle);
					   getActivity().sendBroadcast(intent);
					   adapter.notifyDataSetChanged();
					   break;
			           // Replaces the displayed list with the returned one; parturl is left as it
			           // is, so the uploads still use the earlier paths.
			           case 10083:
			        	   ArrayList<String> data2 = data.getStringArrayListExtra("data");
							imagesViewurl.clear();
							imagesViewurl.addAll(data2);
							noScrollgridview.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							break;
			           // Each picked gallery item adds its sdcard path to both parturl and
			           // imagesViewurl and an ImageEntity with thumb path, name and time to
			           // imageEntities.
			           case 10084:
			        	   Bundle bundle1 = data.getExtras();
							ArrayList<CustomGallery> imageSelectList = bundle1
									.getParcelableArrayList("images");
							Iterator<CustomGallery> iterator = imageSelectList
									.iterator();
							while (iterator.hasNext()) {

								long time2 = System.currentTimeMillis();

								CustomGallery ig = iterator.next();
								ImageEntity entity2 = new ImageEntity();
								entity2.imageIconPath = (ig.getThumbPath());
								entity2.imagePath = (ig.getSdCardPath());
								entity2.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time2)
										.toString();
								entity2.imgname = (new File(ig.getSdCardPath())).getName();
								imageEntities.add(entity2);
								parturl.add(ig.getSdCardPath() );
								imagesViewurl.add(entity2.imagePath);
							}
							noScrollgridview.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();	
			        	   break;
						// Reads the full-size image.jpg the camera wrote (see EXTRA_OUTPUT in
						// PopupWindows) and scales it by SCALE; the path added to both lists is
						// the external-storage root plus the millisecond name and .png.
						case 10085:
							//保存缩小后的拍照图片
							String fileName = String.valueOf(System
									.currentTimeMillis());
							Bitmap bitmap = BitmapFactory.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/image.jpg");// 解析相机返回的data
							Bitmap newBitmap = ImageTools.zoomBitmap(bitmap,
									bitmap.getWidth() / SCALE, bitmap.getHeight()
											/ SCALE);
							bitmap.recycle();
							// 由于Bitmap内存占用较大，这里需要回收内存，否则会报out of memory异常
							ImageTools.savePhotoToSDCard(newBitmap,
									Environment.getExternalStorageDirectory()
											.getAbsolutePath(), fileName);

							String pp = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/" + fileName + ".png";
							Log.i("HAHA", pp);
							parturl.add(Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/" + fileName + ".png");
							imagesViewurl.add(Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/" + fileName + ".png");
							adapter.notifyDataSetChanged();						
							break;
			           }
			       }
			   
	}
	/**
	 * A fresh popup view is inflated each time; all five buttons route to this fragment's onClick,
	 * which dismisses popupWindow, so inipop must have run before any btn_ case.
	 */
	private void inipop(){		
		   View view  = LayoutInflater.from(getActivity()).inflate(R.layout.ibucardpopw, null); 
		String[] resText = new String[]{"同意","移交下一处理人","驳回申请人","驳回上一级处理人","取消"};
		    for(int i=0; i<resId.length;i++){	    	
		    	Button btn = (Button) view.findViewById(resId[i]);
		    	btn.setText(resText[i]);
		    	btn.setVisibility(View.VISIBLE);
		    	btn.setOnClickListener(this);
		    	
		    }	
		    popupWindow = PopUtils.getInstance(view);
	}
	
	/**
	 * Shows the item's own images, at most five: getCount returns the smaller of the list size and
	 * 5, e.g. 8 images show 5. getView inflates a new cell each time without using convertView and
	 * loads the image through AccessBitmap.
	 */
	public class GridViewOnlyAdapter extends BaseAdapter {
		public Context context;
		public List<String> lists;

		public GridViewOnlyAdapter(Context context,List<String> lists) {
			this.context = context;
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return (lists.size() <= 5) ? lists.size() : 5;
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView( final int position, View convertView,
				ViewGroup parent) {
			View view = View.inflate(context, R.layout.item_published_grida,
					null);
			ImageView iv = (ImageView) view
					.findViewById(R.id.item_grida_image);
			AccessBitmap.getBitmapUtils(context).display(iv, lists.get(position));
			return view;
		}

	}

	/**
	 * Opens the full-screen viewer with all of the item's image paths, not only the five shown,
	 * and the tapped position; imagesViewurl is passed as well.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				Display_Activity.class);
		String[] s = imagesViewonly.toArray(new String[imagesViewonly.size()]);
		intent.putExtra("iv_point",
				s);
		intent.putExtra("flag", false);
		intent.putExtra("imagesViewurl", imagesViewurl);
		intent.putExtra("tv_point", position);
		startActivity(intent);
			
	}
	
	// 自定义PopupWindows
	public class PopupWindows extends PopupWindow {
		public Context mContext;

		public PopupWindows(Context mContext,
				final View parent) {
			this.mContext = mContext;
			View view = View.inflate(mContext,
					R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(false);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			Button bt_baidu = (Button) view.findViewById(R.id.bt_baidu);
			bt_baidu.setVisibility(View.GONE);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full-size photo to image.jpg in external storage, the
					// file that case 10085 reads back.
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg")));
					startActivityForResult(openCameraIntent, 10085);
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent imageIntent = new Intent(
							"luminous.ACTION_MULTIPLE_PICK");
					imageIntent.setClass(getActivity(),
							CustomGalleryActivity.class);
					imageIntent.putExtra("type", 6);
					startActivityForResult(imageIntent, 10084);

					dismiss();

				}
			});
			bt_baidu.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundlex = new Bundle();
					bundlex.putString("type", "6");
					intent.putExtras(bundlex);
					intent.setClass(getActivity(),
							IBUBaiDuNetCardActivity.class);
					startActivityForResult(intent, 10080);
					dismiss();

				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
}
