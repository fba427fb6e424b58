package com.brinevo.ibu.menuview.announcement;

/**
 * 未读人员列表: the "unReadedList" names CheckNotice_Activity was started with.
 */
public class NoCheckNoticeFragment extends CheckNoticeFragment {

	@Override
	protected String getListKey() {
		return "unReadedList";
	}
}
