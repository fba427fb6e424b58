/*
 * Base runnable for a network request: it stores the URL, post data, request type and id, and runs
 * getConn on its own thread; getConn is empty here and meant to be overridden. startThread starts
 * a new thread only while isRun is false, and stopthread clears isRun and sets isCancel.
 * restartThread waits for isRun to drop, then starts again.
 */
package com.garratia.ibu.download;

/**
 *  创建线程执行连接.
 */
public class Connect implements Runnable {
	
	protected int requestId = 0;// 消息请求ID
	protected int requestType = 0; // 消息请求类别
	protected String url = null;
	protected String postData = null;
	public volatile boolean isRun = false; 
	protected boolean isCancel = false; 
	protected boolean isRetry = false; // 是否重连标志，不重连为false,重连为true

	public Connect(String postData, String url, int requestType, int requestId) {
		this.url = url;
		this.postData = postData;
		this.requestType = requestType;
		this.requestId = requestId;
	}
	public String GetUrl() {
		return this.url;
	}
	public int getRequestID() {
		return this.requestId;
	}
	protected void getConn() {

	}

	public void stopthread() {
		isCancel = true;
		isRun = false;
	}

	public void restartThread() {
		new Thread() {
			@Override
			public void run() {
		       // Polls every 100 ms; isRun is volatile, so this thread sees the change made by
		       // stopthread.
		       while(isRun){
		    	  try{
		    	   Thread.sleep(100);
		    	   }catch(Exception ee){}
		       }
		       
				if(!isRun)
				{
					startThread();
				}
			}
		}.start();
	}
	private Thread thread;
	// Own lock, not this: subclasses hold this while they call into HttpThreadFactory.
	private final Object startLock = new Object();
	public void startThread() {
		synchronized (startLock) {
		if (!isRun) {
			isRun = true; 
			if (thread != null) {
				thread = null;
			}
			thread = new Thread(this);
			thread.start();
		}
		}
	}
	@Override
	public void run() { 
		getConn();
	}

}
