/*
 * A single-method callback; implementers receive one int each time the caller signals a refresh.
 */
package com.garratia.ibu.common.app;

/**
 * 刷新回调接口
 */
public interface Task {

	public void onRefresh(int i);

}
