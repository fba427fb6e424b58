/*
 * Downloads a URL with a single GET and saves the body under savefolder, reporting to the
 * HandleObserver with code 2 on success and code 1 with a message on failure. getConn optionally
 * rewrites the URL for a proxy and checks isCancel before and after connecting. On a 200 it either
 * reads a WML page to find the real file URL and restarts, or works out folder, type and name and
 * streams the body through clientInputStream. A 302 follows its Location header through
 * restartThread. Its finally block clears isRun and removes this download from HttpThreadFactory
 * unless a retry was started; isCancel, isRun, isRetry, url and restartThread come from the
 * superclass.
 */
package com.garratia.ibu.download;

import android.app.Activity;
import android.util.Log;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadConnect extends Connect{
	String savefolder;
	String savename;
	String filetype;
	int requestid;
	Activity context;
	HandleObserver ho = null;
	
	/**
	 * 下载连接构造函数
	 * @param context 上下文
	 * @param savefolder 存储目录
	 * @param savename 存储文件名
	 * @param filetype 文件类型
	 * @param url 下载路径
	 * @param requesttype 请求类型
	 * @param requestid 请求ID
	 * @param ho 事件观察者
	 */
	public DownloadConnect(Activity context,  String savefolder, String savename, String filetype, String url,
			int requesttype, int requestid,HandleObserver ho) {
		super(null, url, requesttype, requestid);
		this.context = context;
		this.ho = ho;
		this.savefolder = savefolder;
		this.savename = savename;
		this.filetype = filetype;
		this.requestid =requestid; 
	}
	
	public HandleObserver getHo() {
		return ho;
	}
	public void setHo(HandleObserver ho) {
		this.ho = ho;
	}

	/**
	 * Keeps only the text after the last / or \, e.g. "a/b/c.apk" becomes "c.apk"; null gives null
	 * and the names "." and ".." throw.
	 */
	private static String fileNameOnly(String name) throws IOException {
		if (name == null) {
			return null;
		}
		String n = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (n.equals(".") || n.equals("..")) {
			throw new IOException("Invalid file name: " + name);
		}
		return n;
	}

	/**
	 * Swaps the extension for .tmp, e.g. "/sd/app.apk" becomes "/sd/app.tmp"; with no dot,
	 * substring(0,-1) throws and the path comes back unchanged.
	 */
	private String getTemp(String savepath){
		String s = savepath;
		try{
			int i = savepath.lastIndexOf(".");
			s = savepath.substring(0,i)+".tmp";
		}catch(Exception e){
			s =  savepath;
		}
		return s;
	}

	@SuppressWarnings("resource")
	public boolean clientInputStream(InputStream is, String savefolder,String savepath, int index,String cType){
		try{
			File Folder = new File(savefolder);//创建存储相关信息的目录
			if (!Folder.exists() || !Folder.isDirectory()){ 
				Folder.mkdirs(); 
			} 
			
			String temppath = getTemp(savepath); //获得临时文件
			File file = new File(temppath);//创建未命名相关信息的文件
			// Deleting first ensures no bytes from an earlier, longer temp file are left past the
			// new end.
			if (file.exists()){
				file.delete();
			}
			file.createNewFile();
			RandomAccessFile rfile = new RandomAccessFile(file,"rwd"); //创建指向临时文件的文档指针
			byte[] buffer = new byte[1024];
			int offset = 0;
			try{
				while((offset=is.read(buffer, 0, 1024)) != -1){
					rfile.write(buffer,0,offset);
				}
			}finally{
				rfile.close();
			}
			is.close();
			try{
				// When getTemp returned the path unchanged the data is already in its final place,
				// so no rename is needed.
				if(!temppath.equals(savepath)){ //如果保存路径不为临时路径
					File file1 = new File(savepath);
					if(file1.exists()){
						file1.delete();
					}
					file.renameTo(file1);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(ho!=null){
				ho.handleEvent(2,"下载成功",requestid);
			}
			isCancel = true;
		}catch(Exception e){
			e.printStackTrace();
			isCancel = false;  
			if(ho!=null){
				ho.handleEvent(1, e.getMessage(), requestid);
			}
			Log.i("e", e.getMessage());
		}
		return isCancel;
	}
	
	protected synchronized void getConn(){
		HttpURLConnection httpConnGet = null; // 连接http地址
		InputStream is = null; // 输入流
		boolean isInputOk = false; // 标识输入流是否打开
		OutputStream os = null; // 输出流
		boolean isOutputOk = false; // 标识输出流是否打开
		String strUrl="";
		try {
			StringBuffer sb = new StringBuffer();// 存放http页面内容
			String strHost = "";
			strUrl = url;
			if(Config.proxy){
				int post = strUrl.indexOf("http://");
				if(post>-1){
					int postl = strUrl.substring(post+7).indexOf("/");
					if(postl>-1){
						strHost = (strUrl.substring(post+7,post+8+postl-1));
						strUrl = "http://10.0.0.172"+strUrl.substring(post+8+postl-1);
					}else{
						strHost = (strUrl.substring(post+7));
						strUrl = "http://10.0.0.172";
					}
				}
			}
			// Turns "&amp;" into "&" so an escaped query string is requested as a plain one.
			strUrl=strUrl.replace("&amp;", "&");
			// Each cancel check removes this download from the factory and returns without
			// contacting the observer.
			if (isCancel) {
				HttpThreadFactory.getInstance(context).removeDownload(this);
				return;
			}
			httpConnGet = (HttpURLConnection) new URL(strUrl)
					.openConnection();
			if(Config.proxy){
				httpConnGet.setRequestProperty("X-Online-Host", strHost);
			}
			if (isCancel) {
				if(httpConnGet!=null){
					httpConnGet.disconnect();
				}
				HttpThreadFactory.getInstance(context).removeDownload(this);
				return;
			}
			if (httpConnGet == null) {
				HttpThreadFactory.getInstance(context).removeDownload(this);
				return;
			}
			httpConnGet.setConnectTimeout(5 * 1000);
			httpConnGet.setRequestMethod("GET");
			httpConnGet
					.setRequestProperty(
							"Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			httpConnGet.setRequestProperty("Accept-Language", "zh-CN");
			httpConnGet.setRequestProperty("Referer", strUrl);
			httpConnGet.setRequestProperty("Charset", "UTF-8");
			httpConnGet
					.setRequestProperty(
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			httpConnGet.setRequestProperty("Connection", "Keep-Alive");
			httpConnGet.connect();
			if (isCancel) { // 如果点了取消
				if (null != httpConnGet) {
					/* 断开连接 */
					httpConnGet.disconnect();
				}
				HttpThreadFactory.getInstance(context).removeDownload(this);
				return;
			}

			int responseCode = httpConnGet.getResponseCode();
			String cType = httpConnGet.getHeaderField("Content-Type");
			Log.e("responseCodeqian", responseCode + "this.requestid" + requestid);
			if(responseCode == 200){
				is = httpConnGet.getInputStream();
				isInputOk = true;
				// A WML page arrived instead of the file, so its text is searched for the real URL
				// and the request is restarted.
				if(cType!=null&&(cType.indexOf("text/vnd.wap.wml")>-1||cType.indexOf("application/vnd.wap.wmlc")>-1)){
					int ch = 0;// 用来存储ASCII码
					// 获取响应内存流的单个字符
					while ((ch = is.read()) != -1) {
						if (isCancel) {
							is.close();
							if (null != httpConnGet) {
								/* 断开连接 */
								httpConnGet.disconnect();
							}
							HttpThreadFactory.getInstance(context).removeDownload(this);
							return;
						}
						sb.append((char) ch);
					}
					// Each byte was appended as a char from 0 to 255, so encoding with ISO8859_1
					// restores the raw bytes, which are then decoded as UTF-8.
					String data=new String(sb.toString().getBytes("ISO8859_1"),"UTF-8"); // 响应文本信息
					String surl = checkPushPage(data, url);
					surl=surl.replace("&amp;", "&");
					url = surl;
					isRetry = true;
					restartThread();
					return;
				}
				// Empty values are filled in order: folder from Config, type from Content-Type,
				// then a name from the connection or the given name plus the type.
				if(savefolder==null||savefolder.equals("")){//如果存储路径为空，生成系统路径
					savefolder = Config.APP_UPDATE_DOWNLOADPATH;
				}
				if(filetype==null||filetype.equals("")){//如果文件类型为空，通过Content-Type判断文件类型
					filetype = fileNameOnly(FileUtil.getFileType(cType));
				}
				if (savename==null || savename.equals("")) {//如果文件名为空
					savename = fileNameOnly(FileUtil.getFileName(httpConnGet,filetype));
				}else{//否则在文件名后加上文件类型后缀
					// Example: savename "game" with filetype "apk" becomes "game.apk".
					savename = savename+"."+filetype;
				}
				// The folder is joined without a separator, so savefolder must already end with
				// one.
				String savepath = savefolder + savename;//连接存储路径和文件名
				clientInputStream(is,savefolder,savepath,requestid,cType);//流转换输出
			}else if(responseCode == 302){
				String surl = httpConnGet.getHeaderField("location");
				surl=surl.replace("&amp;", "&");
				url = surl;
				isRetry = true;
				restartThread();
			}else{
				// Any other status is reported as text such as "HTTP 404".
				if(ho!=null){
					ho.handleEvent(1, "HTTP " + responseCode, requestid);
				}
			}
		} catch (Exception ex) {// 网络异常，显示相应错误提示
			ex.printStackTrace();
			if(ho!=null){
				ho.handleEvent(1, ex.getMessage(), requestid);
			}
		} finally {
			isRun = false;
			try {
				if (isInputOk) {
					is.close();
				}
				if (isOutputOk) {
					os.close();
				}
				if (null != httpConnGet) {
					/* 断开连接 */
					httpConnGet.disconnect();
				}
				System.gc();
			} catch (Exception e) {
				e.getMessage();
			}
			// Skipped after a restart so the restarted request stays registered.
			if(!isRetry){
				HttpThreadFactory.getInstance(context).removeDownload(this);
			}
		}
	}
	

	public static String checkPushPage(String data,String url){
		String [] sUrl = parserUrl(url);
		if(sUrl!=null){
			int post = data.indexOf(sUrl[1]);
			if(post>-1){
				int post1 = data.substring(post+1).indexOf("\"");
				if(post1>-1){
					url = sUrl[0]+data.substring(post,post+post1+1);
				}
			}
		}
		return url;
	}
	
	public static String[] parserUrl(String url){
		String [] sUrl = new String[3];
		int poste = url.indexOf("?");
		int post = url.indexOf("http://");
		if(post>-1){
			int postl = url.substring(post+7).indexOf("/");
			if(postl>-1){
				sUrl[0] = "http://"+(url.substring(post+7,post+8+postl-1));
				if(poste<0){
					sUrl[1] = url.substring(post+8+postl-1);
				}else{
					sUrl[1] = url.substring(post+8+postl-1,poste);
					sUrl[2] = url.substring(poste);
				}
			}else{
				return null;
			}
		}else{
			return null;
		}
		return sUrl;
	}
}
