/*
 * Uploads through HttpClientComponent.postAllUpLoad, sending the RequestEntity's multipart entity
 * along with its body and head maps, and passes the reply to a UICallBack on the UI thread.
 * httpRequest checks connectivity first. Offline, a null reply and a thrown exception all produce
 * the JSON envelope {"head":{"msgCode":-9,"message":"网络错误"}} in place of a server reply. It
 * extends ConsumingTask directly, so subclasses supply doCancel.
 */
package com.garratia.ibu.location.common.intf;

import android.content.Context;

import com.google.gson.JsonObject;
import com.garratia.ibu.location.common.entity.Entity;
import com.garratia.ibu.location.common.utile.NetworkUtil;
import com.garratia.ibu.location.network.HttpClientComponent;

/**
 * 描述：任务类<br>
 */
public abstract class HttpUploadAllConsumingTask<E extends Entity> extends ConsumingTask {

	private static final String TAG = "UIConsumingTask";

	private NetworkUtil networkUtil ;		//网络检测工具
	private UICallBack mCallBack;	//回调接口，显示主UI
	private Entity entity;	//结果集
	public Entity getEntity() {
		return entity;
	}
	public void setEntity(Entity entity) {
		this.entity = entity;
	}
	private Context mContext;
	/**
	 * @param callBack 回调接口，显示主UI
	 * @param context 上下文
	 */
	public HttpUploadAllConsumingTask(UICallBack callBack , Context context) {
		this.mCallBack = callBack;
		this.networkUtil = new NetworkUtil( ) ;
		// The context is used only for the connectivity check in httpRequest.
		mContext=context;
	}

	@Override
	protected void jobPre() {

	}

	@Override
	protected String doJob(RequestEntity params) {
		String result = httpRequest(params);
		return result;
	}

	@Override
	protected void jobDone(String result){
		// Called from onPostExecute, so the callback runs on the UI thread.
		mCallBack.callInMain(result);
	}

	@Override
	protected void updateProgress(Object progress) {

	}

	protected String httpRequest(RequestEntity params) {
		String resp;
		JsonObject head = new JsonObject();
		JsonObject headMes = new JsonObject();
		// When offline, the error envelope is returned before any upload starts.
		if (networkUtil.isOnNet(mContext)==false) {
			headMes.addProperty("msgCode", -9);
			headMes.addProperty("message", "网络错误");
			head.add("head", headMes);
			return resp = head.toString();
		}

		HttpClientComponent httpComponent = new HttpClientComponent();
		String responseString;
		try {
			// getBodyList returns the MultipartEntity given to the four-argument RequestEntity
			// constructor; the three-argument constructor leaves it null.
			responseString = httpComponent.postAllUpLoad(
					params.url, params.getBodyList(), params.getBody(), params.getHead());
			// A null reply is reported like a network failure, with msgCode -9.
			if(responseString!=null){
                resp=responseString;
            }else{
                headMes.addProperty("msgCode",-9);
                headMes.addProperty("message","网络错误");
                head.add("head",headMes);
                resp=head.toString();
            }
			} catch (Exception e) {
				// The exception becomes the -9 envelope, its stack trace is printed, and control
				// falls through to the final return.
				headMes.addProperty("msgCode", -9);
				headMes.addProperty("message", "网络错误");
				head.add("head", headMes);
				resp = head.toString();
				e.printStackTrace();			
			}
		return resp;
	}
}
