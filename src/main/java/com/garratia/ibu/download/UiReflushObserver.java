/*
 * Single-method callback that receives an int file id.
 */
package com.garratia.ibu.download;

public interface UiReflushObserver {
	public  void onUiReflush(int fileID);
}
