/*
 * Singleton that manages file downloads: it keeps the in-progress list downList and the finished
 * list downedList, persists them through DownLoadLog, and hands each task to HttpThreadFactory
 * wrapped in a DownloadFileConnect. Connections report back through the DownLoadEventObserver
 * callbacks, which update task state, move finished tasks to downedList and notify the UI
 * observer. InitDBData must run before AddDownLoadTask, since adding writes to downLoadLog. List
 * changes in this class happen under the reentrant mLock, and the UI observer is called after the
 * lock is released.
 */
package com.garratia.ibu.download;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CommonUtils;
import com.garratia.ibu.common.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *  下载管理类,向外提供接口
 */
public class DownLoadEngine implements DownLoadEventObserver {

	public static final int DOWNLOAD_STATE_FAILED = -1;// 下载状态-失败
	public static final int DOWNLOAD_STATE_FINISH = 1;// 下载状态-完成
	public static final int DOWNLOAD_STATE_PAUSE = 2;// 下载状态-暂停
	public static final int	DOWNLOAD_STATE_ING = 3;// 下载状态-正在下载
	public static final int	DOWNLOAD_STATE_WAIT = 0;// 下载状态-下载等待

	private static DownLoadEngine instance = null;
	private Activity activity = null;

	/**
	 * A ReentrantLock, so methods that already hold it can call removeDownloadTask or
	 * deleteDownLoadFile, which lock it again.
	 */
	private Lock mLock = null; // 线程互斥锁

	private ArrayList<DownLoadTask> downList = new ArrayList<DownLoadTask>();// 正在下载的文件列表
	private ArrayList<DownLoadTask> downedList = new ArrayList<DownLoadTask>();// 下载的文件列表
	private DownLoadLog downLoadLog = null;

	private boolean repeatDownLoad = false; // 是否允许重复下载
	public int maxDownLoadTasks = 5;// 最大同时下载任务数
	/**
	 * Time of the last UI refresh from progress callbacks; it starts at 0, so the first progress
	 * report always refreshes.
	 */
	private long lastTime = 0;
	private long countTime = 1000;// 下载监听事件时间差 

	private int maxSliceNums = 2;// 分片数量
	private UiReflushObserver uiReflushObserver = null;

	private DownLoadEngine() {
		mLock = new ReentrantLock();
	}

	public static DownLoadEngine getInstance() {
		if (instance == null) instance = new DownLoadEngine();
		return instance;
	}
     
	public ArrayList<DownLoadTask> getDownloadingList(){
		return this.downList;
	}
	
	public ArrayList<DownLoadTask> getDownloadList(){
		return this.downedList;
	}
	
	public void enableRepeatDownLoad() {
		this.repeatDownLoad = true;
	}

	public void disableRepeatDownLoad() {
		this.repeatDownLoad = false;
	}

	public void setMaxSliceNums(int maxSlice) {
		// Values outside 1 to 6 are ignored: setMaxSliceNums(8) keeps the previous count.
		if (maxSlice > 0 && maxSlice <= 6) this.maxSliceNums = maxSlice;
	}

	public int getMaxSliceNums() {
		return maxSliceNums;
	}

	public void setMaxDownLoadTask(int maxDownLoadTasks) {
		this.maxDownLoadTasks = maxDownLoadTasks;
	}
	public void setUiReflushObserver(UiReflushObserver uiObserver) {
		this.uiReflushObserver = uiObserver;
	}

	/**
	 * 初始化下载引擎表对象,读取下载日志里存储的正在下载与已下载的文件
	 * @param context 上下文
	 */
	public void InitDBData(Context context) {
		// Runs once: downLoadLog is only null before the first call, so later calls do nothing.
		if (downLoadLog == null) {
			downLoadLog = new DownLoadLog(context);
			this.mLock.lock();
			// 将下载记录中的数据加载到内存中
			downLoadLog.getDownLoadList(this.downList);
			List<DownLoadTask> list = downLoadLog.GetDownLoadList();
			int i = 0;
			if (list != null) {
				downedList = (ArrayList<DownLoadTask>) list;
				// 查询下载记录里的已下载文件是否仍存在于文件夹中
				for (i = 0; i < downedList.size(); i++) {
					String url = downedList.get(i).getDownLoadUrl();
					downedList.get(i).setDownLoadUrl(url);
					String filePath = downedList.get(i).getSavePath();
					// An empty save path means the default download folder; a null path is left as
					// it is.
					if(filePath!=null&&filePath.length()==0){
						filePath = Config.APP_UPDATE_DOWNLOADPATH ;
					}
					// 如果数据库里的文件在文件夹里不存在,则删除数据库对应的记录
					if (!FileUtil.fileExist(filePath
							+ downedList.get(i).getSaveName() + "."
							+ downedList.get(i).getFileType())) {
						deleteDownLoadFile(i);
						// deleteDownLoadFile removed element i and shifted the next entry into i,
						// so the index steps back to check that entry.
						--i;
					}
				}

			}
			int size = downList.size();

			for (i = 0; i < size; i++) {
				String url = downList.get(i).getDownLoadUrl();
				downList.get(i).setDownLoadUrl(url);
				downList.get(i).setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_PAUSE);
				// The context is cast to Activity, so this method must be given an Activity.
				// Unfinished tasks restored from the log start paused and are queued with the
				// thread factory.
				DownloadFileConnect downLoadConnect = new DownloadFileConnect((Activity)context,downList.get(i), this);
				HttpThreadFactory.getInstance(activity).AddDownloadThreads(downLoadConnect);
			}
			Log.e("getDownLoadedList", "************downedList.size="+ downedList.size());
			this.mLock.unlock();
		}
	}
	public void removeDownloadTask(int index){
		this.mLock.lock();
		if (index < downList.size()) downList.remove(index);
	    this.mLock.unlock();
	}

	/**
	 * 添加下载任务
	 * 
	 * @param activity
	 *            上下文
	 * @param bean
	 *            下载任务
	 * @return 添加状态,1成功,-1已下载过,-2已在下载队列,-3超过最大任务数,-4无内存卡
	 */
	public int  AddDownLoadTask(Activity activity,
			DownLoadTask bean) {
		this.activity  = activity;
		if(!cheackSDCard()){
			Toast.makeText(activity, "未检测到内存卡，无法下载", Toast.LENGTH_SHORT).show();
			return -4;
		}
		//同时下载文件超过最大任务数
		if (downList.size() >= maxDownLoadTasks) {
			Toast.makeText(activity, "同时下载文件超过5个请稍后下载", Toast.LENGTH_SHORT).show();
			return -3;
		}
		mLock.lock();

		//是否已经添加到下载队列
		for (DownLoadTask loadBean : downList) {
			// Duplicates are found by exact URL string equality.
			if (loadBean.getDownLoadUrl().equals(bean.getDownLoadUrl())) {
				// Each early return unlocks first, because a ReentrantLock stays held until it is
				// explicitly released.
				mLock.unlock();
				Toast.makeText(activity, "已经添加到下载队列,不需要重复下载", Toast.LENGTH_SHORT).show();
				return -2;
			}
		}
		// 是否已经下载过
		if (!this.repeatDownLoad) {
			if (null != downedList) {
				for (DownLoadTask downedBean : downedList) {
					if (downedBean.getDownLoadUrl().equals(bean.getDownLoadUrl())) {
						mLock.unlock();
						Toast.makeText(activity, "文件已经下载过", Toast.LENGTH_SHORT).show();
						return -1;
					}
				}
			}
		}

		this.downList.add(bean);
		bean.setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_WAIT);
		this.mLock.unlock();

		// Recorded with both size fields set to "0" before the download thread starts.
		downLoadLog.saveFile(bean.getUid(), bean.getFileName(), bean.getSaveName(), bean.getDownLoadUrl(),
				"0", "0", bean.getSavePath(), bean.getFileType(), bean.getIcon());
		// 如果是http协议,设置网络代理&wap
		if(bean.getDownLoadUrl() != null && bean.getDownLoadUrl().indexOf("http://") >= 0){
			Config.proxy = CommonUtils.IsWapNet(activity);
		}
        startDownload(activity, bean, this);
	    Log.e("AddDownLoad", "AddDownLoad downList size:"+ this.downList .size()+ " "+ bean.toString());
		return 1;
	}

	public int AddDownLoadTask(Activity  activity, String downLoadUrl) {
		DownLoadTask bean = new DownLoadTask();
		// A random UUID becomes the task uid, which the observer callbacks use to find this task.
		String uuid = UUID.randomUUID().toString();
		bean.setUid(uuid);
		bean.setDownLoadUrl(downLoadUrl);
		return this.AddDownLoadTask(activity, bean);
	}

	/**
	 * 开始下载任务
	 * 
	 * @param index
	 *            任务id标记
	 */
	public void startDownloadTask(int index) {
		this.mLock.lock();
		if (index < downList.size()) {
			downList.get(index).setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_WAIT);
			HttpThreadFactory.getInstance(activity).checkHasStartDownLoadConnect();
		}
		this.mLock.unlock();
	}

	/**
	 * 暂停下载任务
	 * 
	 * @param index
	 *            任务id标记
	 */
	public void pauseDownloadTask(int index) {
		this.mLock.lock();
		if (index < downList.size()) {
			downList.get(index).setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_PAUSE);
			downList.get(index).setLastDownLoadedSize(0);
			// Pauses the factory's connection at the same index, which relies on it matching the
			// task at that index in downList. The last downloaded size is reset to 0.
			HttpThreadFactory.getInstance(activity).pauseDownLoadConnect(index);
		}
		this.mLock.unlock();
	}

	public void cancleDownloadTask(int index) {
		this.mLock.lock();
		// The connection is cancelled before the task is removed, while the index still names the
		// same task in both places.
		HttpThreadFactory.getInstance(activity).cancelDownloadConnect(index);
		removeDownloadTask(index);
		this.mLock.unlock();
		if (uiReflushObserver != null) uiReflushObserver.onUiReflush(DOWNLOAD_STATE_PAUSE);
	}

	public void deleteDownLoadFile(int index) {
		this.mLock.lock();
		if (index < downedList.size()) {
			String filePath = downedList.get(index).getSavePath();
			FileUtil.deleteFile(filePath + downedList.get(index).getSaveName()+ "." + downedList.get(index).getFileType());
			downLoadLog.deleteFromDownLoadLog(downedList.get(index).getUid()); // 删除数据库数据
			downedList.remove(index);
		}
		this.mLock.unlock();
		if (uiReflushObserver != null) uiReflushObserver.onUiReflush(DOWNLOAD_STATE_PAUSE);
	}

	@Override
	public synchronized void onDownloadDataChanged(String uuid, int totalsize,int size) {
		// Throttles UI refreshes to one per countTime: after a refresh at time t, reports at t+400
		// and t+1100 ms give one more refresh, at t+1100.
		long TimeInterval = System.currentTimeMillis() - lastTime;
		if (TimeInterval >= countTime) {
			if (uiReflushObserver != null) uiReflushObserver.onUiReflush(DOWNLOAD_STATE_PAUSE);
			lastTime = System.currentTimeMillis();
		}
	}

	@Override
	public synchronized void onDownloadEvent(String uuid, int event) {
		this.mLock.lock();
		// 如果下载失败，只更新下载列表
		int isize = downList.size();
		for (int i = 0; i < isize; i++) {
			DownLoadTask task = downList.get(i);
			if (uuid.equals(task.getUid())) {
				// A failed task stays in downList with state -1, the value of
				// DOWNLOAD_STATE_FAILED; a successful one moves to downedList as finished.
				if (event == DownLoadEventObserver.DOWNLOAD_FAIL) {
					task.setDownLoadState(-1);
				} else if (event == DownLoadEventObserver.DOWNLOAD_SUCESS) {
					task.setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_FINISH);
					downedList.add(task);
					removeDownloadTask(i);
				}
				// Stops at the first matching uid, so the removal above cannot disturb the loop
				// bound isize.
				break;
			}
	   }
		this.mLock.unlock();
		// Other events, such as session timeout or data update, change no task but still refresh
		// the UI with the event code.
		if (uiReflushObserver != null)uiReflushObserver.onUiReflush(event);
	}

	@Override
	public synchronized void onDownloadStateChanged(String uuid, int state) {
		 mLock.lock();
			int isize = downList.size();
			for (int i = 0; i < isize; i++) {
				DownLoadTask task = downList.get(i);
				if (uuid.equals(task.getUid())) {
					task.setDownLoadState(state);
					break;
				}
			}
		  mLock.unlock();
		  if (this.uiReflushObserver != null)	uiReflushObserver.onUiReflush(state);
	}
 
	public void pauseAllDowloadTask(){
        mLock.lock();
	    if(downList!=null&&downList.size()>0){
	       int size = downList.size();
	       for(int i =0;i<size;i++){
	        DownLoadTask task = downList.get(i);
	        // Only tasks in the downloading state have their connection paused; every task,
	        // waiting or running, ends up marked paused.
	        if (task.getDownLoadState() == DownLoadEngine.DOWNLOAD_STATE_ING) {
	          HttpThreadFactory.getInstance(activity).pauseDownLoadConnect(i);
			}
	        task.setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_PAUSE);
	       }
	    }
        mLock.unlock();
	}
	private void startDownload(Activity activity, DownLoadTask bean,DownLoadEventObserver observer) {
		this.mLock.lock();
		DownloadFileConnect downLoadConnect = new DownloadFileConnect(activity, bean, observer);
		HttpThreadFactory.getInstance(activity).AddDownloadThreads(downLoadConnect);
		this.mLock.unlock();
	}

	/**
	 * 检查SD卡是否已挂载
	 * 
	 * @return true 已挂载 ,false 未挂载
	 */
	private boolean cheackSDCard() {
		String sdStatus = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a card mounted read-only is treated as missing.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
}
