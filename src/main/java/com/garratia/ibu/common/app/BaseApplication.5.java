package com.garratia.ibu.common.app;

import android.app.Application;
import android.content.Intent;
import android.os.Message;
import com.google.gson.reflect.TypeToken;
import com.belvolin.AppData;
import com.iss.ua.common.utils.parser.JsonParser;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyWallUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;

import java.io.File;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {
	private static BaseApplication instance = null;
	private UpLoadBiz mUpLoadBiz;

	/*名片列表 的总页码和当前页码*/
	int cTotalpage = 1;
	int cCurrentpage = 1;

	/**
	 * 获得上传名片参数
	 * @return 名片信息参数
	 */
	private String getCardData(Card card) {
		// Values are concatenated as raw strings, so each getter's text lands verbatim between the
		// quotes.
		StringBuffer sb = new StringBuffer();
		String phone = card.getPhone();
		String companyTel = card.getCompanyTel();
		String companyFax = card.getCompanyFax();
		// replace removes every "+86", not only a leading one. A null phone, companyTel or
		// companyFax throws here.
		if(phone.contains("+86"))
			phone = phone.replace("+86", "");
		if(companyTel.contains("+86"))
			companyTel = companyTel.replace("+86", "");
		if(companyFax.contains("+86"))
			companyFax = companyFax.replace("+86", "");
		sb.append("{");
		sb.append("\"cardsId\":\"" + card.getCardsID() + "\",");
		sb.append("\"cardsGroupId\":\"" + card.getCardsGroupId() + "\",");
		sb.append("\"nickName\":\"" + card.getNickName() + "\",");
		sb.append("\"userPost\":\"" + card.getUserPost() + "\",");
		sb.append("\"companyName\":\"" + card.getCompanyName() + "\",");
		sb.append("\"phone\":\"" + phone + "\",");
		sb.append("\"email\":\"" + card.getEmail() + "\",");
		sb.append("\"companyTel\":\"" + companyTel + "\",");
		sb.append("\"companyFax\":\"" + companyFax + "\",");
		sb.append("\"homePage\":\"" + card.getHomePage() + "\",");
		sb.append("\"locationx\":\"" + card.getLocationx() + "\",");
		sb.append("\"locationy\":\"" + card.getLocationy() + "\",");
		sb.append("\"locationName\":\"" + card.getLocationName() + "\",");
		sb.append("\"imagePath\":\"" + card.getImagePath() + "\",");
		sb.append("\"imagePathBig\":\"" + card.getImagePathBig() + "\",");
		sb.append("\"phone2\":\"" + card.getPhone2() + "\",");
		sb.append("\"businessProposition\":\"" + card.getAdvocate() + "\",");
		sb.append("\"businessMicImgUrl1\":\"" + card.getAdvocateMiniUrl1() + "\",");
		sb.append("\"businessImgUrl1\":\"" + card.getAdvocateUrl1() + "\",");
		sb.append("\"businessMicImgUrl2\":\"" + card.getAdvocateMiniUrl2() + "\",");
		sb.append("\"businessImgUrl2\":\"" + card.getAdvocateUrl2() + "\",");
		sb.append("\"businessMicImgUrl3\":\"" + card.getAdvocateMiniUrl3() + "\",");
		sb.append("\"businessImgUrl3\":\"" + card.getAdvocateUrl3() + "\",");
		sb.append("\"businessMicImgUrl4\":\"" + card.getAdvocateMiniUrl4() + "\",");
		sb.append("\"businessImgUrl4\":\"" + card.getAdvocateUrl4() + "\",");
		sb.append("\"businessMicImgUrl5\":\"" + card.getAdvocateMiniUrl5() + "\",");
		sb.append("\"businessImgUrl5\":\"" + card.getAdvocateUrl5() + "\",");

        //扩展字段为空时按字符串输出，否则按JSON原样输出
		if (card.getCardsOther().length()==0)
		sb.append("\"cardsOther\":\"" + card.getCardsOther() +  "\"");
		else
		sb.append("\"cardsOther\":" + card.getCardsOther() );  
		sb.append("}");

		return sb.toString();

	}

	/**
	 * 获得删除名片参数
	 * 
	 * @return 名片ID参数
	 */
	private String getDelCardData(String cardID) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"cardsId\":\"" + cardID + "\"");
		sb.append("}");
		return sb.toString();
	}

	private void deleteCard(final String cardID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				Intent intent = new Intent();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_DELETECARD,
							getDelCardData(cardID), Config.USERNAME, 61001);
					if (!res.equals("")) {
						try {
							code = JsonUtils.getObject(res).getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = 6100112;
							intent.setAction("UPLOADSCARDOK");
							// The local record is removed only after the server confirms with
							// "100".
							ChatRecordDao.getInstance().deleteCardByID(instance, cardID);
						}
					} else {
						// 接受回馈失败，此时response无内容。
						if ("101".equals(code)) {
							message.what = -3;
							intent.setAction("UPLOADSCARDFAILER");
						} else if ("106".equals(code)) {
							message.what = -2;
							intent.setAction("UPLOADSCARDFAILER");
						} else if ("202".equals(code)) {
							message.what = -1;
							intent.setAction("UPLOADSCARDFAILER");
						} else if ("505".equals(code)) {
							message.what = 505;
							intent.setAction("UPLOADSCARDFAILER");
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = 100104;
					intent.setAction("UPLOADSCARDFAILER");
				} catch (ConnectException e) {
					message.what = 100103;
					intent.setAction("UPLOADSCARDFAILER");
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = 100102;
					intent.setAction("UPLOADSCARDFAILER");
				}
				// The message and broadcast go out on every path. When no branch set them, what
				// stays 0 and the intent has no action.
				myHandler.sendMessage(message);
				instance.sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * 上传名片图片
	 */
	public void doUploadCardImg(final Card card,
			final List<LocationEntity> locationEntities,
            final List<ImageEntity> imageEntities,
            final List<RecordEntity> voiceEntities) {
		mUpLoadBiz.UploadCard(Config.IBU_UPCARDPIC, card.getCardsID(), locationEntities, imageEntities, voiceEntities, new UICallBack() {
			@Override
			public void callInMain(String resp) {
				// A null response is ignored, and no broadcast is sent for it.
				if (resp != null) {
					Type type = new TypeToken<ThemeDetailEntity>() {
					}.getType();
					ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser
						.json2Object(resp, type);
					if (responseEntity.code == 100) {
						// A code of 100 requires imageEntities to be non-empty. Only the first
						// image file is deleted after a successful upload.
						File file = new File(imageEntities.get(0).imagePath);
						file.delete();

						// Sync flag "0" is written by UUID, not by cardsId.
						ChatRecordDao.getInstance().updateCardSync(instance,
								card.getUUID(), "0");
						Intent intent2 = new Intent("UPLOADSCARDPICOK");
						sendBroadcast(intent2);	
					}
				}
			}
		});
	}

	/**
	 * 获取名片列表
	 */
	private void getCardList(final String cardsGroupId, final int currentpage,final String isSelf) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETCARDLIST,
							getCardListData(cardsGroupId, currentpage,isSelf), Config.USERNAME, 61001);
					if (!res.equals("")) {
						// If parsing fails, jo stays null and code stays "". Every block guarded
						// by code is then skipped, and the catch below absorbs the requestTime
						// lookup.
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);

							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

                        try {
                            // The request time is kept on 106 as well as on 100, so the next
                            // request sends it as reqTime. The "T" separator becomes a space, e.g.
                            // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss".
                            if ("100".equals(code) || "106".equals(code)) {
								String requestTime = jo.getString("requestTime");
								requestTime = requestTime.replace("T"," "); 
								
                                AppData.setCardListRequestTime(instance,
                                        requestTime);
                            }
                        } catch (Exception e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {// 接受回馈成功
							message.what = 6100114;
							// These page counters are written on this worker thread. Both must be
							// numeric strings or parseInt throws into the outer catch.
							cTotalpage = Integer.parseInt(jo.getString("totalpage"));
							cCurrentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							//更新名片列表
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								//名片来源
                                String isYouSelf = joo.getString("isSelf");

								// Every item must carry every key read below. One missing key
								// throws, aborts the remaining items and reports 100102, while the
								// items before it stay saved.
								String cardID = joo.getString("cardsId");
								String cardGroupID = joo.getString("cardsGroupId");
								String nickName = joo.getString("nickName");
								String userPost= joo.getString("userPost");
								String companyName = joo.getString("companyName");
								String phone = joo.getString("phone");
								String email = joo.getString("email");
								String companyTel = joo.getString("companyTel");
								String companyFax = joo.getString("companyFax");
								String homePage = joo.getString("homePage");
								// These values are read only so that a missing key fails here. The
								// stored card always gets "" for locationx and locationy.
								joo.getString("locationx");
								joo.getString("locationy");
								String locationName = joo.getString("locationName");
								String imagePath = joo.getString("cardsMicImgUrl");
								joo.getString("cardsId");
								String createDate = joo.getString("createDate");
								String imagePathBig = joo.getString("cardsImgUrl");
								String define = joo.getString("cardsOther");
								String attentAccount = joo.getString("attentAccount"); 
								String attentEmployeeName = joo.getString("attentEmployeeName");
								String phone2 = joo.getString("phone2");
								String businessProposition = joo.getString("businessProposition");
								String businessMicImgUrl1 = joo.getString("businessMicImgUrl1");
								String businessImgUrl1 = joo.getString("businessImgUrl1");
								String businessMicImgUrl2 = joo.getString("businessMicImgUrl2");
								String businessImgUrl2 = joo.getString("businessImgUrl2");
								String businessMicImgUrl3 = joo.getString("businessMicImgUrl3");
								String businessImgUrl3 = joo.getString("businessImgUrl3");
								String businessMicImgUrl4 = joo.getString("businessMicImgUrl4");
								String businessImgUrl4 = joo.getString("businessImgUrl4");
								String businessMicImgUrl5 = joo.getString("businessMicImgUrl5");
								String businessImgUrl5 = joo.getString("businessImgUrl5");
								
								//区分名片的属主
								String ownerAccount = joo.getString("ownerAccount");
								
								//对于不是自己的名片，isSelf处理
								boolean isEdit = true;
								// isSelf is true only for exactly "1". Any other value, including
								// "0", leaves it false.
								boolean isSelf = false;
								
								if (joo.getString("isSelf").equals("1")) {
									isSelf = true;
								}
								if(isYouSelf.equals("1")){
									//更新自己名片对应的宣传图片信息
									MyWallUntil.setUploadAdvocate(false);
									MyWallUntil.setCardID(cardID);
									
									// All advocate rows are wiped before re-adding. If several
									// items have isSelf "1", only the last one's images remain.
									ChatRecordDao.getInstance().deleteAdvocate(instance);
									
									// A slot is stored only when its full-size URL is non-empty. A
									// thumbnail without a full-size URL is dropped.
									if(businessImgUrl1.length() > 0)
										ChatRecordDao.getInstance().addAdvocate(instance, cardID, "", businessImgUrl1, businessMicImgUrl1, "0");
									if(businessImgUrl2.length() > 0)
										ChatRecordDao.getInstance().addAdvocate(instance, cardID, "", businessImgUrl2, businessMicImgUrl2, "0");
									if(businessImgUrl3.length() > 0)
										ChatRecordDao.getInstance().addAdvocate(instance, cardID, "",businessImgUrl3, businessMicImgUrl3, "0");
									if(businessImgUrl4.length() > 0)
										ChatRecordDao.getInstance().addAdvocate(instance, cardID, "", businessImgUrl4, businessMicImgUrl4, "0");
									if(businessImgUrl5.length() > 0)
										ChatRecordDao.getInstance().addAdvocate(instance, cardID, "", businessImgUrl5, businessMicImgUrl5, "0");

									}
								
								//无名字的名片使用默认名称
								if(nickName.equals(""))
									nickName = "无法识别";
								
								//自己的名片归入"000"分组
								if(isYouSelf.equals("1"))
									cardGroupID = "000";
								
								String cardJsonContent = cardJson(cardID, cardGroupID, nickName, phone, locationName, companyName, userPost, email, companyTel, companyFax, homePage, imagePath, imagePathBig, define, phone2, businessProposition, businessMicImgUrl1, businessImgUrl1, businessMicImgUrl2, businessImgUrl2, businessMicImgUrl3, businessImgUrl3, businessMicImgUrl4, businessImgUrl4, businessMicImgUrl5, businessImgUrl5, ownerAccount, isEdit, isSelf,"");
								// This is an upsert keyed by cardID. The follow-up attention
								// update runs for both new and existing cards.
								boolean isExists = ChatRecordDao.getInstance().isCardExists(instance, cardID);
								
								if(isExists){//更新名片
									ChatRecordDao.getInstance().updateCardByCardID(
											instance, cardID, cardJsonContent,
											imagePath);
								}else{
									ChatRecordDao.getInstance().addCard(instance,
											cardID, cardJsonContent,
											imagePath, cardID, "0",createDate);
								}
								
								ChatRecordDao.getInstance().updateAttentCard(instance, cardID,attentAccount,attentEmployeeName);
							}
							
							//删除已失效的名片
							JSONArray deleteArrayJSON = jo.getJSONArray("invalidates");
							if(deleteArrayJSON != null){
								for (int i = 0; i < deleteArrayJSON.length(); i++) {
		                            JSONObject deleteCardJSON = (JSONObject) deleteArrayJSON
		                                    .get(i);
		                            ChatRecordDao.getInstance().deleteCard(
		                            		instance, deleteCardJSON.getString("cardsId"));
								}
							}
							
							
							// Exchanges are handled only after items and invalidations have been
							// applied.
							JSONArray jaExchange = jo.getJSONArray("exchanges");
                            cardEXchanges(jaExchange);
							
						}
					} else {
						// 接受回馈失败，此时response无内容。
						if ("101".equals(code))
							message.what = -3;
						else if ("106".equals(code))
							message.what = -2;
						else if ("202".equals(code))
							message.what = -1;
						else if ("505".equals(code))
							message.what = 505;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = 100104;
				} catch (ConnectException e) {
					message.what = 100103;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = 100102;
				}
				// The handler is notified on every path, including success, parse failure and
				// network errors.
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	private String getCardListData(String cardsGroupId, int currentpage,String isSelf) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"cardsGroupId\":\"" + cardsGroupId + "\",");
		// The page number is sent as a quoted string, e.g. 3 becomes "3".
		sb.append("\"currentpage\":\"" + String.valueOf(currentpage) + "\",");
		sb.append("\"isSelf\":\"" + isSelf + "\",");
		sb.append("\"reqTime\":\""
				+ AppData.getCardListRequestTime(instance) + "\"");
		sb.append("}");

		return sb.toString();
	}
	
	private String cardJson(String cardID, String cardGroupID, String nickName,
			String phone, String locationName, String companyName,
			String userPost, String email, String companyTel,
			String companyFax, String web, String imgPath, String imgPathBig,
			String cardsOther, String phone2,String businessProposition,
			String businessMicImgUrl1, String businessImgUrl1,
			String businessMicImgUrl2, String businessImgUrl2,
			String businessMicImgUrl3, String businessImgUrl3,
			String businessMicImgUrl4, String businessImgUrl4,
			String businessMicImgUrl5, String businessImgUrl5,
			String ownerAccount, boolean isEdit, boolean isSelf, String note) {
		// The single card object is wrapped in a one-element array, e.g. "[{\"cardsId\":...}]".
		// Keys here are advocateUrlN, while upload uses businessImgUrlN.
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("cardsId", cardID);
			json.put("cardsGroupId", cardGroupID);
			json.put("nickName", nickName);
			json.put("userPost", userPost);
			json.put("companyName", companyName);
			json.put("phone", phone);
			json.put("email", email);
			json.put("companyTel", companyTel);
			json.put("companyFax", companyFax);
			json.put("homePage", web);
			json.put("locationx", "");
			json.put("locationy", "");
			json.put("locationName", locationName);
			json.put("imagePath", imgPath);
			json.put("imagePathBig", imgPathBig);
			json.put("cardsOther", cardsOther);
			json.put("phone2", phone2);
			json.put("businessProposition", businessProposition);
			json.put("advocateMiniUrl1", businessMicImgUrl1);
			json.put("advocateUrl1", businessImgUrl1);
			json.put("advocateMiniUrl2", businessMicImgUrl2);
			json.put("advocateUrl2", businessImgUrl2);
			json.put("advocateMiniUrl3", businessMicImgUrl3);
			json.put("advocateUrl3", businessImgUrl3);
			json.put("advocateMiniUrl4", businessMicImgUrl4);
			json.put("advocateUrl4", businessImgUrl4);
			json.put("advocateMiniUrl5", businessMicImgUrl5);
			json.put("advocateUrl5", businessImgUrl5);
			// An empty ownerAccount falls back to the current user. A null one throws.
			json.put("ownerAccount", ownerAccount.length() == 0 ? Config.USERNAME : ownerAccount);// 如果服务器没有返回ownerAccount,则使用自已的Account
			json.put("isEdit", isEdit);
			json.put("isSelf", isSelf);
			json.put("notes", note);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		array.put(json);
		return array.toString();
	}
	/**
	 * Returns a one-element array such as "[{\"note\":\"text\"}]".
	 */
	private String getDefine(String content) {
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("note", content);			
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		array.put(json);
		return array.toString(); 		
	}
}
