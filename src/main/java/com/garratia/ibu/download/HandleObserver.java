/*
 * Declares one callback taking an event code, URL string and numeric uid.
 */
package com.garratia.ibu.download;

public interface HandleObserver {
	void handleEvent(int event,String strUrl,int uid);
}
