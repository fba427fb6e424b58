package com.garratia.ibu.model;

import java.util.ArrayList;

/**
 * 讨论组实体类
 */
public class Group
{
	private String groupID; // 讨论组id
	private String groupName; // 讨论组名称
	private String ownerAccount; // 讨论组所有者account
	private ArrayList<GroupMember> memberList; // 讨论组成员列表
	/**
	 * createDate and isCheck default to "", and isGroup defaults to "0". groupID, groupName,
	 * ownerAccount and memberList are null until set.
	 */
	private String createDate = ""; // 讨论组创建时间
	private String isCheck = "";    // 讨论组是否选中
	private String isGroup = "0";    // 讨论组成员数 如果为组则返回2，否则为1

	/**
	 * 获取ID
	 *
	 * @return 群ID
	 */
	public String getId() {
		return groupID;
	}

	/**
	 * 设置ID
	 *
	 * @param id 群ID
	 */
	public void setId(String id) {
		this.groupID = id;
	}

	/**
	 * 获取讨论组名称，未设置时由前几名成员姓名拼接而成
	 *
	 * @return 群名称
	 */
	public String getName() {
		// Member names are used only when groupName is null or empty. With a null or empty member
		// list, groupName is returned unchanged (null or "").
		if ((groupName == null) || (groupName.length() <= 0)) {
			String name = groupName;
			if (getMemberList() != null) {
				int i = 0;
				for (GroupMember user : getMemberList()) {
					if (i == 0) {
						name = user.getEmployeeName();
					} else {
						// A member whose name is null is appended as the text "null".
						name += "、" + user.getEmployeeName();
					}
					// The check runs after appending, so at most six names are joined. Members A
					// through H give "A、B、C、D、E、F".
					if (i >= 5) {
						break;
					}
					i++;
				}
			}

			return name;
		}

		return groupName;
	}

	/**
	 * 设置讨论组名称
	 *
	 * @param name 讨论组名称
	 */
	public void setName(String name) {
		this.groupName = name;
	}

	/**
	 * 获取讨论组所有者
	 *
	 * @return 讨论组所有者
	 */
	public String getOwnerAccount() {
		return ownerAccount;
	}

	/**
	 * 设置讨论组所有者
	 *
	 * @param account 讨论组所有者
	 */
	public void setOwnerAccount(String account) {
		this.ownerAccount = account;
	}

	/**
	 * 获取讨论组成员列表
	 *
	 * @return 讨论组成员列表
	 */
	public ArrayList<GroupMember> getMemberList() {
		return memberList;
	}

	/**
	 * 设置讨论组成员列表
	 *
	 * @param memberList 讨论组成员列表
	 */
	public void setMemberList(ArrayList<GroupMember> memberList) {
		this.memberList = memberList;
	}

	/**
	 * 设置讨论组创建时间
	 */
	public void setCreateDate(String createDate) { this.createDate = createDate; }

	/**
	 * 获取讨论组创建时间
	 *
	 * @return 讨论组创建时间
	 */
	public String getCreateDate() { return createDate; }

	/**
	 * 设置讨论组check
	 */
	public void setIsCheck(String isCheck) { this.isCheck = isCheck; }

	/**
	 * 获取讨论组check
	 *
	 * @return 讨论组check
	 */
	public String getIsCheck() { return isCheck; }

	/**
	 * 设置讨论组成员数
	 */
	public void setIsGroup(String isGroup) { this.isGroup = isGroup; }

	/**
	 * 获取讨论组成员数
	 *
	 * @return 讨论组成员数
	 */
	public String getIsGroup() { return isGroup; }
}
