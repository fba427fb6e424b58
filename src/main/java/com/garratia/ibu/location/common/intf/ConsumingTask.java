/*
 * Runs a request off the UI thread through Android's AsyncTask and hands each stage to an abstract
 * hook: jobPre before the work, doJob with the first RequestEntity in the background, jobDone with
 * the resulting string on the UI thread, and updateProgress with published values. Exceptions from
 * jobPre, doJob and jobDone are logged and swallowed, so a doJob that throws makes jobDone receive
 * null. cancel() stops the task and then calls doCancel.
 */
package com.garratia.ibu.location.common.intf;

import android.os.AsyncTask;
import android.util.Log;

import com.iss.ua.common.utils.log.LogUtil;

/**
 * 
 * 描述：带进度显示的任务类<br>
 * 
 */
public abstract class ConsumingTask extends
		AsyncTask<RequestEntity, Object, String> {

    private static final String TAG = "ConsumingTask";

    @Override
    protected void onPreExecute() {
        try {
            jobPre();
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
    }

    @Override
    protected String doInBackground(RequestEntity... params) {
        String s = null;
        try {
            // Only params[0] is read; any further request entities passed to execute are ignored.
            s = doJob(params[0]);
            Log.i("test", "doInBackground==========" + s);
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
        return s;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            Log.i("test", "onPostExecute==========" + result);
            jobDone(result);
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {

        // Only the first published value reaches updateProgress, and this stage has no try block,
        // so its exceptions are not caught here.
        updateProgress(values[0]);
    }

    /**
     * 准备方法
     */
    protected abstract void jobPre();

    /**
     * 执行方法
     * 
     * @param params
     * @return 执行结果
     */
    protected abstract String doJob(RequestEntity params);

    /**
     * 完成后的处理
     * 
     * @param result
     */
    protected abstract void jobDone(String result);

    /**
     * 进度更新的处理
     * 
     * @param progress
     */
    protected abstract void updateProgress(Object progress);

    /**
     * 作废的处理
     * 
     */
    protected abstract void doCancel();

    /**
     * 手动取消任务 <br>
     * 手动取消任务
     * 
     */
    public void cancel() {
    	// cancel(true) lets AsyncTask interrupt the background thread; doCancel then runs at once
    	// on the caller's thread, whether or not doJob has already returned.
    	cancel(true);
        doCancel();
    }
}
