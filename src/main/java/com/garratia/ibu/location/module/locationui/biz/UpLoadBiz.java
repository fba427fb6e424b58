/*
 * Builds and starts the app's asynchronous upload and download requests for images, voice
 * recordings, location points and attachment files. Each public method assembles a header map, a
 * body map and usually an Apache multipart entity, wraps them in a RequestEntity, and starts a new
 * task that receives the caller's UICallBack. Most newer methods also sign the request: they hash
 * "username=...&data=...&key=..." with CryptoUtil.SHA1 and send the digest as "signiture". The
 * only shared state is the Context and the three task fields, which each call overwrites. Only
 * httpConsumingTask can be cancelled through this class.
 */
package com.garratia.ibu.location.module.locationui.biz;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.Entity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.intf.HttpDownloadRecordTasK;
import com.garratia.ibu.location.common.intf.HttpUploadAllConsumingTask;
import com.garratia.ibu.location.common.intf.HttpUploadConsumingTask;
import com.garratia.ibu.location.common.intf.RequestEntity;
import com.garratia.ibu.location.common.intf.UICallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Holds one Context and the most recently started task of each kind; no call waits for a previous
 * one, so two uploads can run at once while the fields keep only the latest references.
 */
public class UpLoadBiz {

	/**
	 * 异步网络操作
	 */
	public HttpUploadConsumingTask<Entity> httpConsumingTask;

	/**
	 * 异步网络操作
	 */
	public HttpDownloadRecordTasK<Entity> httpDownloadRecordTasK;

	/**
	 * 异步网络操作
	 */
	public HttpUploadAllConsumingTask<Entity> uploadAllConsumingTask;
	private ProgressDialog progressDialog;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 构造
	 */
	public UpLoadBiz(Context context) {
		// The context is used in two ways: to get the TelephonyManager for the "imei" header, and
		// as a constructor argument for every task this class starts.
		this.context = context;
	}

	/**
	 * 下载录音文件
	 */
	public void downloadRecord(String uri, Entity obj, UICallBack callBack) {
		// The caller must pass a RecordEntity; any other Entity subtype throws ClassCastException
		// here before any request is built.
		RecordEntity rEntity = (RecordEntity) obj;
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("recordPath", rEntity.recordPath);
		body.put("medianame", rEntity.medianame);

		// No header map is passed (null head), so unlike the uploads this request carries no
		// SessionId, imei or version values.
		RequestEntity entity = new RequestEntity(uri, null, body);
		// Each call replaces the previous reference, so only the newest download can still be
		// reached through this field.
		httpDownloadRecordTasK = new HttpDownloadRecordTasK<Entity>(callBack,
				context) {

			@Override
			protected void doCancel() {
				
			}
		};
		// execute starts the task with the single RequestEntity; results go to the callBack that
		// was given to the task's constructor.
		httpDownloadRecordTasK.execute(entity);
	}

	public void UploadImage(String uri, Entity reques, UICallBack callBack) {
		// Same cast rule as downloadRecord: the argument must really be an ImageEntity.
		ImageEntity imageEntity = (ImageEntity) reques;
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// UploadImage, UploadRecord and UploadAll put this fixed literal in the SessionId header.
		// The signed methods further down send Config.NEWSESSIONID instead.
		head.put("SessionId", "232323232");
		// getDeviceId is a TelephonyManager call, so the app needs the phone-state permission for
		// every upload in this class to reach the request-building steps.
		head.put("imei", tm.getDeviceId());
		head.put("version", "R2");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		body.put("behid", imageEntity.themeId);
		// Only the local path string goes into the body map; this method never opens or reads the
		// image file itself.
		body.put("img", imageEntity.imagePath);
		body.put("filename", imageEntity.imgname);
		body.put("imgdate", imageEntity.createtime);
		body.put("imgsuffix", imageEntity.imgname);

		// Uses the three-argument RequestEntity with no multipart entity, so everything this
		// upload sends is carried in the head and body maps.
		RequestEntity entity = new RequestEntity(uri, head, body);
		// Stores the task in httpConsumingTask, the field that cancleTask checks, so this upload
		// and UploadRecord are the ones that call can reach.
		httpConsumingTask = new HttpUploadConsumingTask<Entity>(callBack,
				context) {

			@Override
			protected void doCancel() {

			}
		};
		httpConsumingTask.execute(entity);
	}

	/**
	 * 本地的录音文件上传网络
	 */
	public void UploadRecord(String uri, Entity reques, UICallBack callBack) {
		// Requires a RecordEntity; the shape mirrors UploadImage but with media field names
		// ("mediafile", "keeptime", "mediadate").
		RecordEntity recordEntity = (RecordEntity) reques;
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		head.put("SessionId", "232323232");
		head.put("imei", tm.getDeviceId());
		head.put("version", "R2");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		body.put("behid", recordEntity.themeId);
		body.put("mediafile", recordEntity.recordPath);
		body.put("filename", recordEntity.medianame);
		// keeptime is passed through as the entity's string; it is not parsed or checked here.
		body.put("keeptime", recordEntity.keeptime);
		body.put("imgsuffix", recordEntity.medianame);
		body.put("mediadate", recordEntity.createtime);

		// Like UploadImage, this is a map-only request: the recording path is sent as the
		// "mediafile" text value, not as file content built here.
		RequestEntity entity = new RequestEntity(uri, head, body);
		httpConsumingTask = new HttpUploadConsumingTask<Entity>(callBack,
				context) {

			@Override
			protected void doCancel() {

			}
		};
		httpConsumingTask.execute(entity);
	}

	/**
	 * 本地的录音文件和地理位置照片一起上传网络
	 */
	public void UploadAll(String uri, String themeId,
			List<LocationEntity> locationEntities,
			List<ImageEntity> imageEntities, List<RecordEntity> recordEntities,
			UICallBack callBack) {
		// UploadAll sends no SEED header and no signature; UploadAllNew below builds the same
		// multipart body but adds both.
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		head.put("SessionId", "232323232");
		head.put("imei", tm.getDeviceId());
		// Starts as null and is only assigned inside the try, because the StringBody constructor
		// taking a Charset declares UnsupportedEncodingException.
		MultipartEntity builder = null;
		try {
			head.put("version", "R2");
			builder = new MultipartEntity();
			// Each location adds four text parts in a fixed order. With two locations the entity
			// holds locationinfo, locationdate, longitude, dimensions, then the same four again,
			// so the n-th part of each name belongs to the n-th location.
			for (int i = 0; i < locationEntities.size(); i++) {// 位置数据添加
				LocationEntity loaction = locationEntities.get(i);
				builder.addPart(
						"locationinfo",
						new StringBody(loaction.locationinfo, Charset
								.forName("UTF-8")));
				builder.addPart("locationdate", new StringBody(
						loaction.createtime, Charset.forName("UTF-8")));
				builder.addPart("longitude", new StringBody(
						loaction.longitude, Charset.forName("UTF-8")));
				builder.addPart("dimensions", new StringBody(
						loaction.dimensions, Charset.forName("UTF-8")));
			}
			for (int i = 0; i < imageEntities.size(); i++) {// 图片数据添加
				ImageEntity image = imageEntities.get(i);
				// A two-pass decode. The first pass with inJustDecodeBounds only fills
				// opts.outWidth and outHeight without allocating pixels, and that width picks the
				// sample size for the real decode.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				Bitmap bitMap = BitmapFactory.decodeFile(image.imagePath, opts);
				opts.inSampleSize = calculateInSampleSize(opts, 640);
				opts.inJustDecodeBounds = false;
				bitMap = BitmapFactory.decodeFile(image.imagePath, opts);
				// If the file can't be decoded, the whole image is skipped, including its
				// filename, imgdate and imgsuffix parts, so the per-image groups stay aligned with
				// each other.
				if (bitMap == null) {
					continue;
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Every image is re-encoded as JPEG at quality 80, whatever its original format,
				// so the server gets a downscaled JPEG and not the original file.
				bitMap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				byte[] data = bos.toByteArray();
				// The uploaded part's filename is a fresh random UUID plus ".jpg", so the local
				// file path never appears in the part header. The entity's own name travels
				// separately in the "filename" part.
				builder.addPart("img",
						new ByteArrayBody(data, UUID.randomUUID().toString()
								+ ".jpg"));
				builder.addPart(
						"filename",
						new StringBody(image.imgname, Charset.forName("UTF-8")));
				builder.addPart(
						"imgdate",
						new StringBody(image.createtime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(image.imgname,
						Charset.forName("UTF-8")));
			}
			// Recordings are attached as FileBody parts that stream the file from recordPath. They
			// also add "filename" and "imgsuffix" parts, so these names carry all image values
			// first and then all recording values, in that order.
			for (int i = 0; i < recordEntities.size(); i++) {// 录音数据体提交
				RecordEntity record = recordEntities.get(i);
				File file = new File(record.recordPath);
				ContentBody cbFile = new FileBody(file);
				builder.addPart("mediafile", cbFile);
				builder.addPart(
						"filename",
						new StringBody(record.medianame, Charset
								.forName("UTF-8")));
				builder.addPart("keeptime",
						new StringBody(record.keeptime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(record.medianame,
						Charset.forName("UTF-8")));
				builder.addPart("mediadate",
						new StringBody(record.createtime, Charset
								.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			// On this exception the stack trace is printed and execution goes on to build the body
			// map and start the task with whatever builder holds at that point.
			e.printStackTrace();
		}
		// Only username and behid go into the map; everything else for this request travels in the
		// multipart entity.
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		body.put("behid", themeId);

		// The four-argument RequestEntity carries both the multipart entity and the plain body
		// map, and HttpUploadAllConsumingTask receives them together.
		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	/**
	 * 本地的录音文件和地理位置照片一起上传网络（新的）
	 */
	public void UploadAllNew(String uri, String themeId,
			List<LocationEntity> locationEntities,
			List<ImageEntity> imageEntities, List<RecordEntity> recordEntities,
			UICallBack callBack) {
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike UploadAll, this header uses Config.NEWSESSIONID and adds Config.SEED, and a
		// signature is added to the body further down.
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		MultipartEntity builder = null;
		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("{");

		// Builds a one-field JSON object by string concatenation. With themeId "42" the result is
		// {"busiweiboId":"42"}; the id is inserted as given, between quotes.
		jsonSb.append("\"busiweiboId\"" + ":" + "\"" + themeId + "\"");

		jsonSb.append("}");
		String jsonStr = jsonSb.toString();
		StringBuffer sb = new StringBuffer();
		sb.append("username=").append(Config.USERNAME).append("&")
				.append("data").append("=").append(jsonStr);

		// The signed text is "username=" + USERNAME + "&data=" + jsonStr + "&key=" + KEY. For
		// USERNAME "u" and themeId "42" it reads username=u&data={"busiweiboId":"42"}&key=
		// followed by the key. The key itself is only appended here and is not added to the body
		// map.
		String signature = (sb.toString() + "&key=" + Config.KEY);
		// The digest covers exactly the jsonStr that is later put under "data", so any change to
		// the JSON text must happen before this line.
		String signatureStr = CryptoUtil.SHA1(signature);

		try {
			head.put("version", "R2");
			builder = new MultipartEntity();
			// From here the multipart body matches UploadAll part for part: location text parts,
			// resampled JPEG images, then recording files.
			for (int i = 0; i < locationEntities.size(); i++) {// 位置数据添加
				LocationEntity loaction = locationEntities.get(i);
				builder.addPart(
						"locationinfo",
						new StringBody(loaction.locationinfo, Charset
								.forName("UTF-8")));
				builder.addPart("locationdate", new StringBody(
						loaction.createtime, Charset.forName("UTF-8")));
				builder.addPart("longitude", new StringBody(
						loaction.longitude, Charset.forName("UTF-8")));
				builder.addPart("dimensions", new StringBody(
						loaction.dimensions, Charset.forName("UTF-8")));
			}
			for (int i = 0; i < imageEntities.size(); i++) {// 图片数据添加
				ImageEntity image = imageEntities.get(i);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				Bitmap bitMap = BitmapFactory.decodeFile(image.imagePath, opts);
				// 640 is the target width in pixels; calculateInSampleSize picks the downscale
				// factor from the width found by the bounds-only pass above.
				opts.inSampleSize = calculateInSampleSize(opts, 640);
				opts.inJustDecodeBounds = false;
				bitMap = BitmapFactory.decodeFile(image.imagePath, opts);
				if (bitMap == null) {
					continue;
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitMap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				byte[] data = bos.toByteArray();
				builder.addPart("img",
						new ByteArrayBody(data, UUID.randomUUID().toString()
								+ ".jpg"));
				builder.addPart(
						"filename",
						new StringBody(image.imgname, Charset.forName("UTF-8")));
				builder.addPart(
						"imgdate",
						new StringBody(image.createtime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(image.imgname,
						Charset.forName("UTF-8")));
			}
			for (int i = 0; i < recordEntities.size(); i++) {// 录音数据体提交
				RecordEntity record = recordEntities.get(i);
				File file = new File(record.recordPath);
				ContentBody cbFile = new FileBody(file);
				builder.addPart("mediafile", cbFile);
				builder.addPart(
						"filename",
						new StringBody(record.medianame, Charset
								.forName("UTF-8")));
				builder.addPart("keeptime",
						new StringBody(record.keeptime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(record.medianame,
						Charset.forName("UTF-8")));
				builder.addPart("mediadate",
						new StringBody(record.createtime, Charset
								.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The body keeps behid alongside data, so the theme id is sent both as a plain field and
		// inside the signed JSON.
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		body.put("behid", themeId);
		body.put("data", jsonStr);
		// The digest goes under the key spelled "signiture"; the name must match whatever the
		// receiving side reads.
		body.put("signiture", signatureStr);
		
		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth) {

		// 源图片的宽度

		final int width = options.outWidth;

		// 计算出实际宽度和目标宽度的比率

		int inSampleSize = 1;

		// Rounds the width ratio to the nearest integer. Examples: 1600/640 = 2.5, rounds to 3;
		// 1000/640 ≈ 1.56, rounds to 2; 900/640 ≈ 1.41, rounds to 1. Widths up to 640 keep 1.
		// Android's decoder rounds this down to a power of two, so 3 decodes as 2, and 4000/640 =
		// 6.25 gives 6, which decodes as 4.
		if (width > reqWidth)
			inSampleSize = Math.round((float) width / (float) reqWidth);

		// Only width is considered; height never affects the factor, so a very tall narrow image
		// is not downscaled.
		return inSampleSize;
	}

	/**
	 * 客户端头像上传
	 */
	public void UploadHead(String uri, List<ImageEntity> imageEntities,
			UICallBack callBack) {

		// Signs and sends profile images. Unlike UploadAllNew, images here are sent unchanged as
		// FileBody parts with no resampling.
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		MultipartEntity builder = null;
		// With no fields the JSON is just "{}", so the signed text becomes
		// username=<USERNAME>&data={}&key=<KEY>.
		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("{");

		jsonSb.append("}");
		String jsonStr = jsonSb.toString();
		StringBuffer sb = new StringBuffer();
		sb.append("username=").append(Config.USERNAME).append("&")
				.append("data").append("=").append(jsonStr);

		String signature = (sb.toString() + "&key=" + Config.KEY);
		String signatureStr = CryptoUtil.SHA1(signature);

		try {
			head.put("version", "R2");
			builder = new MultipartEntity();

			// Each image adds "img" as a FileBody streamed from imagePath, followed by filename,
			// imgdate and imgsuffix text parts in that order.
			for (int i = 0; i < imageEntities.size(); i++) {// 图片数据添加
				ImageEntity image = imageEntities.get(i);
				File file = new File(image.imagePath);
				ContentBody cbFile = new FileBody(file);
				builder.addPart("img", cbFile);
				builder.addPart(
						"filename",
						new StringBody(image.imgname, Charset.forName("UTF-8")));
				builder.addPart(
						"imgdate",
						new StringBody(image.createtime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(image.imgname,
						Charset.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// No behid is sent; the body holds only username, the empty JSON data and its digest.
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		body.put("data", jsonStr);
		body.put("signiture", signatureStr);

		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	/**
	 * 本地的录音文件和地理位置照片一起上传网络（新的）(电子名片专用)
	 */
	public void UploadCard(String uri, String busiWeiboId,
			List<LocationEntity> locationEntities,
			List<ImageEntity> imageEntities, List<RecordEntity> recordEntities,
			UICallBack callBack) {
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Signed like UploadAllNew, but the JSON field is "cardsId", filled from the busiWeiboId
		// argument.
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		MultipartEntity builder = null;
		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("{");

		// For busiWeiboId "7" the data string is {"cardsId":"7"}, and this exact text is both
		// signed and sent as "data".
		jsonSb.append("\"cardsId\"" + ":" + "\"" + busiWeiboId + "\"");

		jsonSb.append("}");
		String jsonStr = jsonSb.toString();
		StringBuffer sb = new StringBuffer();
		sb.append("username=").append(Config.USERNAME).append("&")
				.append("data").append("=").append(jsonStr);

		String signature = (sb.toString() + "&key=" + Config.KEY);
		String signatureStr = CryptoUtil.SHA1(signature);

		try {
			head.put("version", "R2");
			builder = new MultipartEntity();
			for (int i = 0; i < locationEntities.size(); i++) {// 位置数据添加
				LocationEntity loaction = locationEntities.get(i);
				builder.addPart(
						"locationinfo",
						new StringBody(loaction.locationinfo, Charset
								.forName("UTF-8")));
				builder.addPart("locationdate", new StringBody(
						loaction.createtime, Charset.forName("UTF-8")));
				builder.addPart("longitude", new StringBody(
						loaction.longitude, Charset.forName("UTF-8")));
				builder.addPart("dimensions", new StringBody(
						loaction.dimensions, Charset.forName("UTF-8")));
			}
			for (int i = 0; i < imageEntities.size(); i++) {// 图片数据添加
				ImageEntity image = imageEntities.get(i);
				// Here the images are attached as original files (FileBody) rather than decoded
				// and re-encoded at 640 wide as in UploadAllNew.
				File file = new File(image.imagePath);
				ContentBody cbFile = new FileBody(file);
				builder.addPart("img", cbFile);
				builder.addPart(
						"filename",
						new StringBody(image.imgname, Charset.forName("UTF-8")));
				builder.addPart(
						"imgdate",
						new StringBody(image.createtime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(image.imgname,
						Charset.forName("UTF-8")));
			}
			for (int i = 0; i < recordEntities.size(); i++) {// 录音数据体提交
				RecordEntity record = recordEntities.get(i);
				File file = new File(record.recordPath);
				ContentBody cbFile = new FileBody(file);
				// Recording parts follow the images, so "filename" and "imgsuffix" again hold
				// image values first and recording values after.
				builder.addPart("mediafile", cbFile);
				builder.addPart(
						"filename",
						new StringBody(record.medianame, Charset
								.forName("UTF-8")));
				builder.addPart("keeptime",
						new StringBody(record.keeptime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(record.medianame,
						Charset.forName("UTF-8")));
				builder.addPart("mediadate",
						new StringBody(record.createtime, Charset
								.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		// behid repeats busiWeiboId as a plain field next to the signed JSON that carries the same
		// value.
		body.put("behid", busiWeiboId);
		body.put("data", jsonStr);
		body.put("signiture", signatureStr);

		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	/**
	 * 取消单个上传任务
	 */
	public void cancleTask() {
		// Only httpConsumingTask is checked, so this reaches the latest task started by
		// UploadImage or UploadRecord; downloads and multipart uploads are left running. The null
		// check covers calls made before either upload has run.
		if (httpConsumingTask != null) {
			httpConsumingTask.cancel();
		}
	}

	/**
	 * 聊天图片上传
	 */
	public void UploadChatPic(String uri, List<ImageEntity> imageEntities,
			UICallBack callBack) {

		// Signed with empty JSON "{}" like UploadHead, but each image is downscaled to about 640
		// wide and re-encoded as JPEG before upload.
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		MultipartEntity builder = null;
		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("{");

		jsonSb.append("}");
		String jsonStr = jsonSb.toString();
		StringBuffer sb = new StringBuffer();
		sb.append("username=").append(Config.USERNAME).append("&")
				.append("data").append("=").append(jsonStr);

		String signature = (sb.toString() + "&key=" + Config.KEY);
		String signatureStr = CryptoUtil.SHA1(signature);

		try {
			head.put("version", "R2");
			builder = new MultipartEntity();

			for (int i = 0; i < imageEntities.size(); i++) {// 图片数据添加
				ImageEntity image = imageEntities.get(i);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				Bitmap bitMap = BitmapFactory.decodeFile(image.imagePath, opts);
				// The same two-pass decode as the other resampling loops; decodeFile is called
				// twice on imagePath, once for bounds and once for pixels.
				opts.inSampleSize = calculateInSampleSize(opts, 640);
				opts.inJustDecodeBounds = false;
				bitMap = BitmapFactory.decodeFile(image.imagePath, opts);
				// An image that fails to decode drops out with no parts at all, so a list where
				// every decode fails produces an entity with no parts.
				if (bitMap == null) {
					continue;
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitMap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				byte[] data = bos.toByteArray();
				builder.addPart("img",
						new ByteArrayBody(data, UUID.randomUUID().toString()
								+ ".jpg"));
				builder.addPart(
						"filename",
						new StringBody(image.imgname, Charset.forName("UTF-8")));
				builder.addPart(
						"imgdate",
						new StringBody(image.createtime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(image.imgname,
						Charset.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// No behid here; the body holds only username, data "{}" and its digest.
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		body.put("data", jsonStr);
		body.put("signiture", signatureStr);

		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	/**
	 * 聊天语音上传
	 */
	public void UploadChatVoc(String uri, List<RecordEntity> recordEntities,
			UICallBack callBack) {

		// Sends voice recordings only, each as a FileBody under "mediafile" with its keeptime and
		// date, signed over empty JSON.
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		MultipartEntity builder = null;
		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("{");

		jsonSb.append("}");
		String jsonStr = jsonSb.toString();
		StringBuffer sb = new StringBuffer();
		sb.append("username=").append(Config.USERNAME).append("&")
				.append("data").append("=").append(jsonStr);

		String signature = (sb.toString() + "&key=" + Config.KEY);
		String signatureStr = CryptoUtil.SHA1(signature);

		try {
			head.put("version", "R2");
			builder = new MultipartEntity();

			// Parts per recording, in order: mediafile, filename, keeptime, imgsuffix, mediadate;
			// an empty list yields an entity with no parts.
			for (int i = 0; i < recordEntities.size(); i++) {// 录音数据体提交
				RecordEntity record = recordEntities.get(i);
				File file = new File(record.recordPath);
				ContentBody cbFile = new FileBody(file);
				builder.addPart("mediafile", cbFile);
				builder.addPart(
						"filename",
						new StringBody(record.medianame, Charset
								.forName("UTF-8")));
				builder.addPart("keeptime",
						new StringBody(record.keeptime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(record.medianame,
						Charset.forName("UTF-8")));
				builder.addPart("mediadate",
						new StringBody(record.createtime, Charset
								.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		body.put("data", jsonStr);
		body.put("signiture", signatureStr);

		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	/**
	 * 聊天背景上传
	 */
	public void UploadWallPaper(String uri, List<ImageEntity> imageEntities,
			UICallBack callBack) {

		// Same request shape as UploadHead: signed empty JSON and images sent as unmodified files
		// under "img".
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		MultipartEntity builder = null;
		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("{");

		jsonSb.append("}");
		String jsonStr = jsonSb.toString();
		StringBuffer sb = new StringBuffer();
		sb.append("username=").append(Config.USERNAME).append("&")
				.append("data").append("=").append(jsonStr);

		String signature = (sb.toString() + "&key=" + Config.KEY);
		String signatureStr = CryptoUtil.SHA1(signature);

		try {
			head.put("version", "R2");
			builder = new MultipartEntity();

			for (int i = 0; i < imageEntities.size(); i++) {// 图片数据添加
				ImageEntity image = imageEntities.get(i);
				File file = new File(image.imagePath);
				ContentBody cbFile = new FileBody(file);
				builder.addPart("img", cbFile);
				builder.addPart(
						"filename",
						new StringBody(image.imgname, Charset.forName("UTF-8")));
				builder.addPart(
						"imgdate",
						new StringBody(image.createtime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(image.imgname,
						Charset.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		body.put("data", jsonStr);
		body.put("signiture", signatureStr);

		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	/**
	 * 客户端附件上传
	 */
	public void UploadFile(String uri, String busiWeiboId,
			List<ArticalEntity> artEntities, UICallBack callBack) {

		// Sends arbitrary attachment files tied to busiWeiboId, which is signed inside
		// {"busiweiboId":"..."}.
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		MultipartEntity builder = null;
		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("{");
		jsonSb.append("\"busiweiboId\"" + ":" + "\"" + busiWeiboId + "\"");
		jsonSb.append("}");
		String jsonStr = jsonSb.toString();
		StringBuffer sb = new StringBuffer();
		sb.append("username=").append(Config.USERNAME).append("&")
				.append("data").append("=").append(jsonStr);

		String signature = (sb.toString() + "&key=" + Config.KEY);
		String signatureStr = CryptoUtil.SHA1(signature);

		// No try block is needed here because no StringBody is created; FileBody construction does
		// not declare UnsupportedEncodingException.
		head.put("version", "R2");
		// BROWSER_COMPATIBLE mode with a UTF-8 charset keeps part headers to the
		// Content-Disposition line and encodes them in UTF-8, so attachment filenames with
		// non-ASCII characters keep their characters.
		builder = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
				null, Charset.forName("UTF-8"));

		for (int i = 0; i < artEntities.size(); i++) {// 附件数据添加
			ArticalEntity image = artEntities.get(i);
			File file = new File(image.articalPath);
			// Paths that do not exist are skipped without any error, so the request still goes out
			// with only the files that were found, possibly with no parts at all.
			if (file.exists()) {
				ContentBody cbFile = new FileBody(file);
				builder.addPart("attachfile", cbFile);
			}

		}

		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		// The busiweiboId reaches the server only inside the signed data string; unlike
		// UploadAllNew, no separate behid field is added.
		body.put("data", jsonStr);
		body.put("signiture", signatureStr);

		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	/**
	 * 客户端聊天文件上传
	 */
	public void UploadChatFile(String uri, List<ArticalEntity> artEntities,
			UICallBack callBack) {

		// Like UploadFile but signed over empty JSON and with files under "mediafile" instead of
		// "attachfile".
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		MultipartEntity builder = null;
		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("{");

		jsonSb.append("}");
		String jsonStr = jsonSb.toString();
		StringBuffer sb = new StringBuffer();
		sb.append("username=").append(Config.USERNAME).append("&")
				.append("data").append("=").append(jsonStr);

		String signature = (sb.toString() + "&key=" + Config.KEY);
		String signatureStr = CryptoUtil.SHA1(signature);

		head.put("version", "R2");
		builder = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
				null, Charset.forName("UTF-8"));

		for (int i = 0; i < artEntities.size(); i++) {// 附件数据添加
			ArticalEntity image = artEntities.get(i);
			File file = new File(image.articalPath);
			// Missing files are skipped the same way as in UploadFile; each file that exists
			// becomes one "mediafile" part with no accompanying text parts.
			if (file.exists()) {
				ContentBody cbFile = new FileBody(file);
				builder.addPart("mediafile", cbFile);
			}

		}

		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		body.put("data", jsonStr);
		body.put("signiture", signatureStr);

		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	/**
	 * 考勤照片上传
	 */
	public void UploadKaoQin(String id, String uri,
			List<ImageEntity> imageEntities, UICallBack callBack) {
		// The id argument is signed as {"attendanceid":"<id>"}; note that it comes before uri in
		// the parameter list, unlike the other methods.
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		MultipartEntity builder = null;
		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("{");

		// For id "15" the data string is {"attendanceid":"15"}, and that text is both signed and
		// sent under "data".
		jsonSb.append("\"attendanceid\"" + ":" + "\"" + id + "\"");
		jsonSb.append("}");

		String jsonStr = jsonSb.toString();
		StringBuffer sb = new StringBuffer();
		sb.append("username=").append(Config.USERNAME).append("&")
				.append("data").append("=").append(jsonStr);

		String signature = (sb.toString() + "&key=" + Config.KEY);
		String signatureStr = CryptoUtil.SHA1(signature);

		try {
			head.put("version", "R2");
			builder = new MultipartEntity();

			for (int i = 0; i < imageEntities.size(); i++) {// 图片数据添加
				ImageEntity image = imageEntities.get(i);
				// Photos are attached as original files, not resampled.
				File file = new File(image.imagePath);
				ContentBody cbFile = new FileBody(file);
				builder.addPart("img", cbFile);
				builder.addPart(
						"filename",
						new StringBody(image.imgname, Charset.forName("UTF-8")));
				builder.addPart(
						"imgdate",
						new StringBody(image.createtime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(image.imgname,
						Charset.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// No behid is sent; the attendance id travels only inside the signed data.
		HashMap<String, String> body = new HashMap<String, String>();

		body.put("username", Config.USERNAME);
		body.put("data", jsonStr);
		body.put("signiture", signatureStr);

		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	/**
	 * 客户端日程附件上传
	 */
	public void UploadSchFile(String uri, String busiWeiboId,
			List<ArticalEntity> artEntities, UICallBack callBack) {

		// Unlike UploadFile, this sends no SEED header, no data and no signature; the id goes only
		// into the plain behid field.
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		MultipartEntity builder = null;

		head.put("version", "R2");
		// Uses the same UTF-8, browser-compatible multipart mode as UploadFile, so non-ASCII
		// attachment names keep their characters.
		builder = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
				null, Charset.forName("UTF-8"));

		for (int i = 0; i < artEntities.size(); i++) {// 附件数据添加
			ArticalEntity image = artEntities.get(i);
			File file = new File(image.articalPath);
			// Non-existent paths are skipped silently, as in the other attachment uploads.
			if (file.exists()) {
				ContentBody cbFile = new FileBody(file);
				builder.addPart("attachfile", cbFile);
			}

		}

		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		body.put("behid", busiWeiboId);

		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	/**
	 * 客户端信息接口
	 */
	public void UploadClientInfo(String uri, List<ImageEntity> imageEntities,
			UICallBack callBack, String data) {

		// The caller supplies the data string ready-made; this method does not build or check
		// JSON, it signs and sends the text as given.
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		MultipartEntity builder = null;

		StringBuffer sb = new StringBuffer();
		// The signed text is username=<USERNAME>&data=<data>&key=<KEY>, with data inserted exactly
		// as passed, so the server's check depends on it arriving unchanged.
		sb.append("username=").append(Config.USERNAME).append("&")
				.append("data").append("=").append(data);

		String signature = (sb.toString() + "&key=" + Config.KEY);
		String signatureStr = CryptoUtil.SHA1(signature);

		try {
			head.put("version", "R2");
			builder = new MultipartEntity();

			// Images are attached as original files under "img", each followed by its filename,
			// imgdate and imgsuffix parts.
			for (int i = 0; i < imageEntities.size(); i++) {// 图片数据添加
				ImageEntity image = imageEntities.get(i);
				File file = new File(image.imagePath);
				ContentBody cbFile = new FileBody(file);

				builder.addPart("img", cbFile);
				builder.addPart(
						"filename",
						new StringBody(image.imgname, Charset.forName("UTF-8")));
				builder.addPart(
						"imgdate",
						new StringBody(image.createtime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(image.imgname,
						Charset.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("username", Config.USERNAME);
		body.put("data", data);
		body.put("signiture", signatureStr);

		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {
			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	/**
	 * 视野
	 */
	public void UploadBusiAdvocate(String uri, String busiWeiboId,
			List<ImageEntity> imageEntities, UICallBack callBack) {

		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Signed over {"cardsId":"<busiWeiboId>"}, with images resampled and stored under the part
		// name "businessImg" instead of "img".
		head.put("SessionId", Config.NEWSESSIONID);
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		MultipartEntity builder = null;
		StringBuffer jsonSb = new StringBuffer();
		jsonSb.append("{");

		jsonSb.append("\"cardsId\"" + ":" + "\"" + busiWeiboId + "\"");

		jsonSb.append("}");
		String jsonStr = jsonSb.toString();
		StringBuffer sb = new StringBuffer();
		sb.append("username=").append(Config.USERNAME).append("&")
				.append("data").append("=").append(jsonStr);

		String signature = (sb.toString() + "&key=" + Config.KEY);
		String signatureStr = CryptoUtil.SHA1(signature);

		try {
			head.put("version", "R2");
			builder = new MultipartEntity();
			for (int i = 0; i < imageEntities.size(); i++) {// 图片数据添加
				ImageEntity image = imageEntities.get(i);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				Bitmap bitMap = BitmapFactory.decodeFile(image.imagePath, opts);
				// Same 640-wide downscale and JPEG quality-80 re-encode as UploadAllNew;
				// undecodable images are skipped with all their parts.
				opts.inSampleSize = calculateInSampleSize(opts, 640);
				opts.inJustDecodeBounds = false;
				bitMap = BitmapFactory.decodeFile(image.imagePath, opts);
				if (bitMap == null) {
					continue;
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitMap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				byte[] data = bos.toByteArray();
				// The part name "businessImg" differs from the "img" used by the other image
				// uploads.
				builder.addPart("businessImg",
						new ByteArrayBody(data, UUID.randomUUID().toString()
								+ ".jpg"));
				builder.addPart(
						"filename",
						new StringBody(image.imgname, Charset.forName("UTF-8")));
				builder.addPart(
						"imgdate",
						new StringBody(image.createtime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(image.imgname,
						Charset.forName("UTF-8")));
			}

			// Added once after the loop, not per image, so the entity always ends with one
			// flagForBusinessImg part, even when every image was skipped or the list was empty.
			builder.addPart("flagForBusinessImg",
					new StringBody("1", Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> body = new HashMap<String, String>();
		// The "flag" value "1" is sent in the plain body map as well as the multipart flag part
		// above.
		body.put("flag", "1");
		body.put("username", Config.USERNAME);
		body.put("behid", busiWeiboId);
		body.put("data", jsonStr);
		body.put("signiture", signatureStr);

		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}

	public void register(String uri, List<ImageEntity> imageEntities,
			UICallBack callBack, String data) {

		// Registration request: it sends images with caller-supplied data but no user identity.
		HashMap<String, String> head = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// SessionId is an empty string and username below is also empty.
		head.put("SessionId", "");
		head.put("imei", tm.getDeviceId());
		head.put("SEED", Config.SEED);
		// This request alone sends version "V3R51A1P1" and the extra "v" header; every other
		// method sends version "R2".
		head.put("version", "V3R51A1P1");
		head.put("v", "1");
		MultipartEntity builder = null;
		StringBuffer sb = new StringBuffer();
		// The signed text omits the username prefix: it is "data=" + data + "&key=" + KEY. With
		// data "{}" it reads data={}&key= followed by the key.
		sb.append("data").append("=").append(data);

		String signature = (sb.toString() + "&key=" + Config.KEY);
		String signatureStr = CryptoUtil.SHA1(signature);
		try {
			builder = new MultipartEntity();
			// Images go out as unmodified files under "img" with their three text parts, the same
			// loop as UploadHead and UploadClientInfo.
			for (int i = 0; i < imageEntities.size(); i++) {// 图片数据添加
				ImageEntity image = imageEntities.get(i);
				File file = new File(image.imagePath);
				ContentBody cbFile = new FileBody(file);
				builder.addPart("img", cbFile);
				builder.addPart(
						"filename",
						new StringBody(image.imgname, Charset.forName("UTF-8")));
				builder.addPart(
						"imgdate",
						new StringBody(image.createtime, Charset
								.forName("UTF-8")));
				builder.addPart("imgsuffix", new StringBody(image.imgname,
						Charset.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> body = new HashMap<String, String>();
		// The body still carries a "username" entry, set to an empty string, so the key is present
		// even though no user is known yet.
		body.put("username", "");
		body.put("data", data);
		body.put("signiture", signatureStr);
		// This request is also built with the four-argument RequestEntity; its task replaces
		// uploadAllConsumingTask like every multipart upload above.
		RequestEntity entity = new RequestEntity(uri, head, builder, body);
		uploadAllConsumingTask = new HttpUploadAllConsumingTask<Entity>(
				callBack, context) {

			@Override
			protected void doCancel() {

			}
		};
		uploadAllConsumingTask.execute(entity);
	}
}
