/*
 * Receives a task's result string; jobDone calls it on the UI thread.
 */
package com.garratia.ibu.location.common.intf;

/**
 * 描述：UI的回调接口<br>
 */
public interface UICallBack{
	void callInMain(String string);
}
