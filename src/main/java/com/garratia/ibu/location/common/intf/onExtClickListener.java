/*
 * Callback that receives the position of a clicked item.
 */
package com.garratia.ibu.location.common.intf;

/**
 * 描述：点击事件的回调<br>
 */
public interface onExtClickListener {

	public void onclickListenr(int position);
}
