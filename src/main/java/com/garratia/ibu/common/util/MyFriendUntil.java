/*
 * Answers contact lookups by scanning the shared Config.public_friends and Config.public_workmates
 * lists: the partner for an account, avatar and wallpaper URLs, IDS values and names, and
 * membership tests. Lookups by account compare getId, and those returning or matching IDS skip
 * entries whose IDS is null. Search order differs per method, and it decides the winner when both
 * lists hold the same person.
 */
package com.garratia.ibu.common.util;

import android.content.Context;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.model.Partner;

/**
 * 
 * 
 * 好友查询
 * 
 * 
 */

public class MyFriendUntil {

	private Context mContext;

	public MyFriendUntil(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 
	 * 通过聊天的帐户名，得到聊天对象
	 * 
	 * @param userName
	 * 
	 * @return
	 */
	public static Partner getPartner(String userName) {

		Partner partner = null;

		// There is no break, so the last friend with a matching ID wins. Workmates are searched
		// only when no friend matched, and the result is null when neither list has the account.
		for (Partner p : Config.public_friends) {
			if (p.getId().equals(userName)) {
				partner = p;
			}
		}

		if (partner == null) {
			for (Partner p : Config.public_workmates) {
				if (p.getId().equals(userName)) {
					partner = p;
				}
			}
		}

		return partner;
	}

	/**
	 * 从本地获取好友头像路径
	 * 
	 * @param userName
	 * @return
	 */
	public static String getHeadUrl(String userName) {
		String headUrl = "";
		for (Partner p : Config.public_friends) {
			if (p.getId().equals(userName) && !p.getHeaderImg().equals("")) {
				headUrl = p.getHeaderImg();
				break;
			}
		}

		// This loop runs even after a friend match, so a workmate entry with a non-empty image
		// overrides it.
		for (Partner p : Config.public_workmates) {
			if (p.getId().equals(userName) && !p.getHeaderImg().equals("")) {
				headUrl = p.getHeaderImg();
				break;
			}
		}
		if (headUrl.equals("")) {
			headUrl = Config.GET_PERSON_HEADIMAGE_URL + "?username=" + userName;
		}
		// 我用的是本地的头像
		if (userName.equals(Config.USERNAME)) {
			// The logged-in user always gets Config.EMPLOYEEIMAGE, or the server URL when that is
			// empty, whatever the lists held.
			headUrl = Config.EMPLOYEEIMAGE;
			if (headUrl.equals("")) {
				headUrl = Config.GET_PERSON_HEADIMAGE_URL + "?username=" + userName;
			}
		}
		return headUrl;
	}

	/**
	 * 
	 * 获取到墙纸的地址
	 * 
	 * @param userName
	 * 
	 * @return
	 */

	public static String getWallPaperUrl(String userName) {

		String url = "";
		boolean isRight = false;

		for (Partner p : Config.public_friends) {
			if (p.getId().equals(userName) && !p.getWallPaperImage().equals("")) {
				url = p.getWallPaperImage();
				isRight = true;
				break;
			}
		}

		// Workmates are consulted only when no friend had a non-empty wallpaper; the result is
		// empty when neither does.
		if (!isRight) {
			for (Partner p : Config.public_workmates) {
				if (p.getId().equals(userName) && !p.getWallPaperImage().equals("")) {
					url = p.getWallPaperImage();
					isRight = true;
					break;
				}
			}
		}

		return url;
	}

	public String getHeadUrlByID(String ID) {
		// Returns a single space, not an empty string, when nothing matches. Friends are scanned
		// after workmates and override a workmate match.
		String headUrl = " ";

		for (Partner p : Config.public_workmates) {
			if (p.getIDS() != null) {
				if (p.getIDS().equals(ID) && !p.getHeaderImg().equals("")) {
					headUrl = p.getHeaderImg();
					break;
				}
			}
		}

		for (Partner p : Config.public_friends) {
			if (p.getIDS() != null) {
				if (p.getIDS().equals(ID) && !p.getHeaderImg().equals("")) {
					headUrl = p.getHeaderImg();
					break;
				}
			}
		}

		return headUrl;
	}

	public static boolean isMyBuddyOrWorkmate(String username) {

		boolean found = isMyBuddy(username);

		if (!found)
			found = isMyWorkmate(username);

		return found;
	}

	public static boolean isMyBuddy(String username) {
		boolean found = false;

		for (Partner p : Config.public_friends) {
			if (p.getId().equals(username)) {
				found = true;
				break;
			}
		}

		return found;
	}

	public static boolean isMyWorkmate(String username) {
		boolean found = false;

		for (Partner p : Config.public_workmates) {
			if (p.getId().equals(username)) {
				found = true;
				break;
			}
		}

		return found;
	}

	public static String getIDByAccount(String userName) {
		String id = "";
		for (Partner p : Config.public_workmates) {
			if (p.getIDS() != null) {
				if (p.getId().equals(userName)) {
					id = p.getIDS();
					break;
				}
			}
		}
		// Friends are searched only when no workmate with a non-null IDS matched the account.
		if (id.length() == 0) {
			for (Partner p : Config.public_friends) {
				if (p.getIDS() != null) {
					if (p.getId().equals(userName)) {
						id = p.getIDS();
						break;
					}
				}
			}
		}
		return id;
	}

	public static String getNameByID(String ID) {
		String name = "";
		for (Partner p : Config.public_workmates) {
			if (p.getIDS() != null) {
				if (p.getIDS().equals(ID)) {
					name = p.getName();
					break;
				}
			}
		}
		if (name.length() == 0) {
			for (Partner p : Config.public_friends) {
				if (p.getIDS() != null) {
					if (p.getIDS().equals(ID)) {
						name = p.getName();
						break;
					}
				}
			}
		}
		return name;
	}
}
