package com.garratia.ibu.common.app;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSStatusListener;
import com.google.gson.reflect.TypeToken;
import com.belvolin.activity.IBUMainActivity;
import com.iss.ua.common.utils.parser.JsonParser;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class BaseApplication extends Application {
	
	private static BaseApplication instance = null;
	public IBUMainActivity ibuMainActivity;
	private UpLoadBiz mUpLoadBiz;
	public ChatRoomActivity mCurrentChatRoom = null;
	public String mbOauth = null;
	private Handler mbUiThreadHandler = new Handler();
	
	
	/**
	 * Every download helper checks this before writing, so a remote file name cannot pick a target
	 * outside the download directory.
	 */
	private static boolean isInDownloadPath(String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			// The base is the canonical parent of a dummy child of FILE_DOWNLOADPATH, so it
			// resolves to the directory that name lands in without requiring that child to exist.
			File base = new File(Config.FILE_DOWNLOADPATH + "_").getCanonicalFile().getParentFile();
			File target = new File(Config.FILE_DOWNLOADPATH + fileName).getCanonicalFile();
			if (base == null) {
				return false;
			}
			String basePath = base.getPath();
			// The trailing separator keeps a sibling such as "/dl2/x" from matching a base of
			// "/dl".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// A name containing ".." or a link that leads outside the download directory resolves
			// elsewhere and is rejected; a null name or a failed resolution also gives false.
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Does nothing until mbOauth holds a token; the transfer runs on its own thread and only the
	 * result handling goes back through mbUiThreadHandler.
	 */
	private void baiduCloudDownload(final String fileName,final int fileID ,final int type) {
		if(mbOauth != null){
			if (!isInDownloadPath(fileName)) {
				return;
			}
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					BaiduPCSClient api = new BaiduPCSClient();
					api.setAccessToken(mbOauth);
					String source = "/apps/pcstest_oauth/" + fileName;
					String target = Config.FILE_DOWNLOADPATH + fileName;
					
					final BaiduPCSActionInfo.PCSSimplefiedResponse ret = api.downloadFileFromStream(source, target, new BaiduPCSStatusListener() {

						@Override
						public void onProgress(final long bytes, final long total) {
							mbUiThreadHandler.post(new Runnable() {
								@Override
								public void run() {
								}
							});
						}

						@Override
						public long progressInterval() {
							return 500;
						}
						
					});
					// ret is read inside the posted runnable, so the broadcast always happens
					// after downloadFileFromStream has returned.
					mbUiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							// Type 0 and type 3 carry the same extras under different actions;
							// type 4 and any other type send nothing.
							if(type == 0){
								Intent intent = new Intent("MYFILEDOWNLOADOVER");
								Bundle bundle = new Bundle();
								bundle.putString("fileName", fileName);
								bundle.putInt("fileID", fileID);
								bundle.putInt("errorCode", ret.errorCode);
								intent.putExtras(bundle);
								instance.sendBroadcast(intent);
							}else if(type == 3){
								Intent intent = new Intent("MYBAIDUFILEDOWNLOADOK");
								Bundle bundle = new Bundle();
								bundle.putString("fileName", fileName);
								bundle.putInt("fileID", fileID);
								bundle.putInt("errorCode", ret.errorCode);
								intent.putExtras(bundle);
								instance.sendBroadcast(intent);
							}else if(type == 4){
								
							}
						}
					});
				}
			});
			workThread.start();
		}
	}
	
	private void downloadFile(final String fileName, String filePath,
			final int id, final int type) {
		if (!isInDownloadPath(fileName)) {
			return;
		}
		RecordEntity request = new RecordEntity();
		request.medianame = fileName;		
		request.recordPath = Config.FILE_DOWNLOADPATH;
		
		mUpLoadBiz.downloadRecord(filePath,request, new UICallBack() {
			@Override
			public void callInMain(String resp) {
				// Only type 1 marks the chat record as downloaded and sends the per-file
				// broadcast, always with errorCode -1.
				if (type == 1) {
					ChatRecordDao.getInstance().setFileDownLoad(instance, id,
							Config.FILE_DOWNLOADPATH + fileName);
					Intent _intent = new Intent("MYFILEDOWNLOADOVER");
					Bundle bundle = new Bundle();
					bundle.putString("fileName", fileName);
					bundle.putInt("fileID", id);
					bundle.putInt("errorCode", -1);
					_intent.putExtras(bundle);
					instance.sendBroadcast(_intent);
				}
				
				// Sent for every type once the record download calls back.
				Intent intent = new Intent("MYCHATFILEDOWNLOADOK");
				instance.sendBroadcast(intent);
			}
		});
	}
	public void notifiy(String from, String content, String nickName) {

		// Only notify when no chat room is in the foreground
		if (!currentChatRoomRun()) {
			String s;
			if (content.startsWith("http://")) {
				s = "你收到一个转发";
			} else
				s = content;

			ibuMainActivity.notification(from, s, nickName);
		}
	}
	
	private void isDownLoadGroup(String username) {
		if(username.contains("muc.")){
			String nickName = username.split("\\/")[0];
			boolean isExists = false;
			for(Group g:Config.public_groups){
				if(nickName.equals(g.getId())){
					isExists = true;
				}
			}
			// An unknown room triggers a broadcast to reload the group list.
			if(!isExists){
				Intent intent = new Intent("DownLoadsMyGroups");
				instance.sendBroadcast(intent);
			}
		}
	}
	
	private void getWeixin(final String url,final ChatRecordEntity chatRecordEntity){
		new Thread(
                new Runnable() {
                    @Override
                    public void run() {
		         try {
		        	 // The page fetched is chatRecordEntity.content; url only selects the parser,
		        	 // and any exception is printed and dropped.
		        	 String res = NetUtil.WeiXin(chatRecordEntity.content);
		        	 if(url.startsWith("http://mp.weixin.qq.com/")){
		        		 parserXml(chatRecordEntity.content,res,chatRecordEntity);
		        	 }else{
		        		 parserHttp(chatRecordEntity.content,res,chatRecordEntity);
		        	 }
				} catch (Exception e) {
					e.printStackTrace();
				}
                     }
  		        }).start();
	}
	
	private void parserXml(String url,String content,ChatRecordEntity chatRecordEntity){
		String wxTitle = "";
		String wxDesc = "";
		String wxImage = "";
		Document doc = Jsoup.parse(content);	
		Elements scripts = doc.getElementsByTag("script");
		for(Element st:scripts){
			List<Node> bb = st.childNodes();
			String nodeContent = bb.toString();
			// Splitting on "=" leaves each fragment holding the value of one assignment followed
			// by the name of the next variable. For `var msg_title = "T"; var msg_desc = "D";` the
			// fragment ` "T"; var msg_desc ` yields "T".
			String strSplit0[] = nodeContent.split("\\=");
			if(nodeContent.contains("msg_title") && 
					nodeContent.contains("msg_desc")){
				for(int i=0;i<strSplit0.length;i++){
					String ddd = strSplit0[i];
					// So each field gets the value of whichever variable is declared just before
					// the matched name; all spaces, quotes, semicolons and "var" are removed.
					if(ddd.contains("msg_desc")){
						wxTitle = ddd.replaceAll("var", "");
						wxTitle = wxTitle.replaceAll("msg_desc","");
						wxTitle = wxTitle.replaceAll(" ", "");
						wxTitle = wxTitle.replaceAll("\"", "");
						wxTitle = wxTitle.replaceAll(";", "");
					}else if(ddd.contains("msg_cdn_url")){
						wxDesc = ddd.replaceAll("var", "");
						wxDesc = wxDesc.replaceAll("msg_cdn_url", "");
						wxDesc = wxDesc.replaceAll(" ", "");
						wxDesc = wxDesc.replaceAll("\"", "");
						wxDesc = wxDesc.replaceAll(";", "");
					}else if(ddd.contains("msg_link")){
						wxImage = ddd.replaceAll("var", "");
						wxImage = wxImage.replaceAll("msg_link", "");
						wxImage = wxImage.replaceAll(" ", "");
						wxImage = wxImage.replaceAll("\"", "");
						wxImage = wxImage.replaceAll(";", "");
						
					}
				}
			}
			
			// Scanning stops at the first script that produced a non-empty wxImage.
			if(!wxImage.equals("")){
				break;
			}
		}
		parse(url,wxTitle,wxDesc,wxImage,chatRecordEntity);
	}
	
	private void parserHttp(String url,String content,ChatRecordEntity chatRecordEntity){
		Document doc = Jsoup.parse(content);	
		 String wxTitle;
		 String wxImage;
		 String wxDesc = "";
		Elements imgs = doc.getElementsByTag("img");
		Elements ps = doc.getElementsByTag("p");
		Elements strongs = doc.getElementsByTag("strong");
		wxTitle = doc.title();
		// "http" stands in when the page has no image.
		if(imgs.size()>0){
			wxImage = imgs.get(0).attr("src");
		}else{
			wxImage = "http";
		}
		for(Element p:ps){
			wxDesc = wxDesc+p.text();
		}
		
		// The description is all <p> text followed by all <strong> text, with no separators.
		for(Element s:strongs){
			wxDesc = wxDesc+s.text();
		}
		if(wxDesc.length()==0){
			wxDesc = "暂无说明呦~";
		}
		parse(url,wxTitle,wxDesc,wxImage,chatRecordEntity);
	}
	// Stores the link preview as "url|title|image|description"
	private void parse(String url,String wxTitle,String wxDesc,String wxImage,ChatRecordEntity chatRecordEntity){
		String contentw = String.format("%s|%s|%s|%s",
				url==null?" ":url,
				wxTitle==null?" ":wxTitle,
				wxImage==null?"   ":wxImage,
				wxDesc==null?"   ":wxDesc);
		ChatRecordDao.getInstance().setContent(instance, chatRecordEntity.msgID,contentw);
		ChatRecordDao.getInstance().updateChatMessage(instance, chatRecordEntity,contentw);
		if(mCurrentChatRoom!=null){
			mCurrentChatRoom.wxRefreshUI(contentw,chatRecordEntity);
		}
		if(ibuMainActivity != null){
			ibuMainActivity.refreshMsg();
		}
	}
	
	private String getLogo(String userName){
		String mLogo="";
		// Friends are searched first, then workmates; an entry with an empty header image is
		// skipped.
		for(Partner p:Config.public_friends){
			if(p.getId().equals(userName)){
				if(!p.getHeaderImg().equals("")){
					mLogo = p.getHeaderImg();
					break;	
				}
			}
		}
		// A matching workmate overrides a header already found among friends.
		for(Partner p:Config.public_workmates){
			if(p.getId().equals(userName)){
				if(!p.getHeaderImg().equals("")){
					mLogo = p.getHeaderImg();	
					break;
				}
			}
		}
		// When neither list gives an image, the URL comes from MyFriendUntil.getHeadUrl.
		if(mLogo.equals("")){
			mLogo = MyFriendUntil.getHeadUrl(userName);
		}
		return mLogo;
	}
	
	public void doUploadSchAll(final String mBusinessCircleId,
			final List<LocationEntity> locationEntities,
			final List<ImageEntity> imageEntities,
			final List<RecordEntity> voiceEntities) {
		
		// Only the first entity is handled, and the kind is picked in the order image, voice,
		// location; callers pass exactly one non-empty list.
		mUpLoadBiz.UploadAll(AppConstants.THEMELIST6, mBusinessCircleId, locationEntities,
				imageEntities, voiceEntities, new UICallBack() {
					@Override
					public void callInMain(String resp) {
						if (resp != null) {
							Type type = new TypeToken<ThemeDetailEntity>() {
							}.getType();
							ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser
									.json2Object(resp, type);

							// Code 100 is success; a null response sends no broadcast and
							// schedules nothing.
							if (responseEntity.code == 100) {
								
								// The local file is deleted only when the record says so; the
								// pending row is removed either way.
								if(imageEntities.size()>0){
									String imgPath = imageEntities.get(0).imagePath;
									File file = new File(imgPath);
									boolean isDelete = ChatRecordDao.getInstance().isSchDeleteFile(instance, imgPath);
									if(isDelete){
										file.delete();
									}
									
									ChatRecordDao.getInstance().deleteSch(instance, mBusinessCircleId, imgPath,"0");
									Intent intent12 = new Intent("UPLOADSCHEDULEIMGOVER");
									instance.sendBroadcast(intent12);
									
								}else if(voiceEntities.size()>0){
									
									String vocPath = voiceEntities.get(0).recordPath;
									boolean isDelete = ChatRecordDao.getInstance().isSchDeleteFile(instance, vocPath);
									File file = new File(vocPath);
									if(isDelete){
										file.delete();
									}
									ChatRecordDao.getInstance().deleteSch(instance, mBusinessCircleId, vocPath,"1");
									Intent intent13 = new Intent("UPLOASCHEDULEVOCOVER");
									instance.sendBroadcast(intent13);
									
								}else if(locationEntities.size()>0){
									// Locations are keyed by their dimensions string with kind
									// "3"; images use "0", voice "1" and files "2".
									String locPath = locationEntities.get(0).dimensions;
									ChatRecordDao.getInstance().deleteSch(instance, mBusinessCircleId, locPath,"3");
									// A location upload reports completion under the same action
									// as a voice upload.
									Intent intent13 = new Intent("UPLOASCHEDULEVOCOVER");
									instance.sendBroadcast(intent13);
								}
							} else {

								if(imageEntities.size()>0){
									Intent intent4 = new Intent("UPLOADSCHEDULEIMGFAIL");
									instance.sendBroadcast(intent4);
								}else if(voiceEntities.size()>0){
									Intent intent5 = new Intent("UPLOADSCHEDULEVOCFAIL");
									instance.sendBroadcast(intent5);
								}else if(locationEntities.size()>0){
									Intent intent6 = new Intent("UPLOADSCHEDULELOCATIONFAIL");
									instance.sendBroadcast(intent6);
								}
							}
						}
					}
				});
	}
	
	private void uploadSchPic() {
		
		ArrayList<ImageEntity> imageEntities = ChatRecordDao.getInstance().getSchList(this);
		// Pending images go first; only when none remain does the chain move on to voice and then
		// location.
		if(imageEntities.size()>0){
			List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
			List<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();
			
			doUploadSchAll(imageEntities.get(0).themeId, locationEntities,
					imageEntities, voiceEntities);
		}else if(imageEntities.size()==0){
			uploadSchVoc();
		}
	}
	private void uploadSchVoc() {
		
		ArrayList<RecordEntity> voiceEntities = ChatRecordDao.getInstance().getSchListVoc(this);
		if(voiceEntities.size()>0){
			List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
			List<ImageEntity> imageEntities = new ArrayList<ImageEntity>();

			doUploadSchAll(voiceEntities.get(0).themeId, locationEntities,
					imageEntities, voiceEntities);
		}else if(voiceEntities.size()==0){
			uploadSchLoc();
		}
	}
	private void uploadSchLoc() {
		
		ArrayList<LocationEntity> locationEntities = ChatRecordDao.getInstance().getSchListLoc(this);
		if(locationEntities.size()>0){
			List<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
			List<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();

			doUploadSchAll(locationEntities.get(0).themeId, locationEntities,
					imageEntities, voiceEntities);
		}else if(locationEntities.size()==0){
			// With nothing left in any queue, message 18 is posted to myHandler after 90 seconds.
			Message msg = myHandler.obtainMessage(18);
			myHandler.sendMessageDelayed(msg, 90000);
		}
	}
	private void uploadSchFile() {
		
		ArrayList<ArticalEntity> artEntities = ChatRecordDao.getInstance().getSchListFile(instance);
		if(artEntities.size()>0){

			String artPath = artEntities.get(0).articalPath;
			File fileFile = new File(artPath);
			// A missing file keeps its pending row and message 17 is posted after 90 seconds, so
			// the same entry is seen again; an empty list schedules nothing.
			if(fileFile.exists()){
				doUploadSchFile(artEntities.get(0).id,artEntities);
			}else{
				Message msg = myHandler.obtainMessage(17);
				myHandler.sendMessageDelayed(msg, 90000);
			}
			
		}
	}
	
	private void doUploadSchFile(final String mBusinessCircleId,
			final List<ArticalEntity> artEntities) {
		

		mUpLoadBiz.UploadSchFile(AppConstants.THEMELIST6, mBusinessCircleId, artEntities, new UICallBack() {
					@Override
					public void callInMain(String resp) {
						if (resp != null) {
							Type type = new TypeToken<ThemeDetailEntity>() {
							}.getType();
							ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser
									.json2Object(resp, type);

							if (responseEntity.code == 100) {
								
								ChatRecordDao.getInstance().deleteSch(instance, mBusinessCircleId, artEntities.get(0).articalPath,"2");
								Intent _intent12 = new Intent("UPLOADSCHEDULEFILEOVER");
								instance.sendBroadcast(_intent12);
							
							} else {
								// A rejected file upload posts message 17 after 30 seconds; a null
								// response schedules nothing.
								Message msg = myHandler.obtainMessage(17);
								myHandler.sendMessageDelayed(msg, 30000);
							}
						}
					}
				});
	}
	private void getGroupMemberV2(final String roomID,final int Index) {
		new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                    	String code = "";
                    	Message message = mGroupMemberHandler.obtainMessage();
                    	// The handler gets Index + 1 in obj, and what reports the outcome: 200
                    	// success, 300 for code "101", 400 timeout, 500 connection failure, -1
                    	// otherwise.
                    	message.obj = Index + 1;
                        try {
							String res = NetUtil.NewHttpPost(Config.IBU_GETMUCDETAIL, getGroupDetailData(roomID), Config.USERNAME, 61001);
							// If the JSON cannot be read, code stays empty, so jo is never used
							// and the result is -1.
							if (!"".equals(res)) {
									JSONObject jo = null;
									try {
										jo = JsonUtils.getObject(res);
										code = jo.getString("code");
									} catch (JSONException e) {
										System.out.println("" + e.getMessage());
									}
									
									if ("100".equals(code)) {
										message.what = 200;
										JSONArray ja = jo.getJSONArray("items");
										ArrayList<GroupMember> groupMemberList = new ArrayList<GroupMember>();
										for (int i = 0; i < ja.length(); i++) {
											JSONObject joo = (JSONObject) ja.get(i);
											GroupMember groupMember = new GroupMember();
											groupMember.setGroupId(joo.getString("roomId"));
											groupMember.setAccount(joo.getString("account"));
											groupMember.setIsOwner(joo.getString("isOwner"));
											groupMember.setEmployeeName(joo.getString("employeeName"));
											groupMember.setIsRec(joo.getString("isRec"));
											groupMember.setState(joo.getString("state"));
											groupMemberList.add(groupMember);
										}
										
										// The in-memory group's member list is replaced outright
										// with the fetched list.
										for(Group ll :Config.public_groups){	
											if(ll.getId().equals(roomID)){
												ll.setMemberList(groupMemberList);}}
										for (int i = 0; i < groupMemberList.size(); i++) {
											GroupMember mg = groupMemberList.get(i);
											// Delete before add keeps one stored row per group and
											// account when members are fetched again.
											ChatRecordDao.getInstance().deleteGroupMember(instance, mg.getGroupId(),mg.getAccount());
											ChatRecordDao.getInstance().addGroupMember(instance, mg);
										}
									} else if("101".equals(code)){
										message.what = 300;
									}else{
										message.what = -1;
									}
							} else {
								message.what = -1;
							}
						} catch (SocketTimeoutException e) {
							System.out.println("" + e.getMessage());
							message.what = 400;
						} catch (ConnectException e){
							message.what = 500;
						}catch (Exception e){
							System.out.println("" + e.getMessage());
							message.what = -1;
						}
                        // Exactly one message is sent per call, whatever the outcome.
                        message.sendToTarget();
                    }
		        }).start();
	
	
    }

	}
