/*
 * Contact card record in which every field is private and reached through a getter and setter
 * pair. Most strings start empty. isSync starts at "1", status and isSelf at false, and isEdit at
 * true. advocate and the ten advocate URL fields have no default and stay null until set. Several
 * accessor names differ from their fields, so when renaming, go by the field each method touches.
 */
package com.garratia.ibu.location.common.entity;

public class Card {
	// 名片ID
    private String cardsId       = "";
    // 分组ID
    private String cardsGroupId  = "";
    // 别名
    private String nickName      = "";
    // 职务
    private String userPost		 = "";
    // 公司名称
    private String companyName   = "";
    // 手机
    private String phone         = "";
    // 邮箱
    private String email         = "";
    // 公司电话
    private String companyTel    = "";
    // 公司传真
    private String companyFax    = "";
    // 公司主页
    private String homePage      = "";
    // 经度
    private String locationx     = "";
    // 纬度
    private String locationy     = "";
    // 地址
    private String locationName  = "";
    // 是否已同步
    private String isSync        = "1";
    // 唯一UUID
    private String uuid		     = "";
    // 创建时间
    private String createDate    = "";
    // 拼音简写
    private String sortLetters   = "";
    // 人头像地址
    private String imagePath     = "";
    // 人大头像地址
    private String imagePathBig  = "";
    // 是否选中
    private boolean status       = false;
    // 当前联系人姓名或名称
    private String attentEmployeeName = "";
    // 当前联系人微博账号
    private String attentAccount = "";
    //座机
    private String cardOther="";
    //手机2
    private String phone2="";
    //智能名片地址变量
    private String advocate;
    /**
     * Five numbered pairs of mini and full URL follow, each with its own accessors; none is
     * checked against the others.
     */
    private String advocateMiniUrl1;
    private String advocateUrl1;
    private String advocateMiniUrl2;
    private String advocateUrl2;
    private String advocateMiniUrl3;
    private String advocateUrl3;
    private String advocateMiniUrl4;
    private String advocateUrl4;
    private String advocateMiniUrl5;
    private String advocateUrl5;
    /**  所有者的微博账号 */
    private String ownerAccount = "";
    
    /** 是否在编辑状态 */
    private boolean isEdit = true;
    
    /** 是否是本人的名片 */
    private boolean isSelf = false;
    
    /**
     * Starts empty, so getNote returns null only if setNote was given null.
     */
    private String note = "";
	
	/**
	 * setCardsID and getCardsID wrap the field cardsId; the capital ID in the method names does
	 * not match the field's spelling.
	 */
	public void setCardsID(String id) {
		cardsId = id;
	}
	public String getCardsID() {
		return cardsId;
	}
	
	/**
	 * The group id is stored as given; nothing here checks it against any group.
	 */
	public void setCardsGroupId(String groupid) {
		cardsGroupId = groupid;
	}

	public String getCardsGroupId() {
		return this.cardsGroupId;
		
	}
	
	/**
	 * The nickname accessors wrap nickName, which starts empty.
	 */
	public void setNickName(String nickname) {
		this.nickName = nickname;
	}
	
	public String getNickName() {
		return this.nickName;
	}

	public void setUserPost(String userPost) {
		this.userPost = userPost;
	}
	
	public String getUserPost() {
		return this.userPost;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	public String getCompanyName() {
		return this.companyName;
	}

	/**
	 * phone holds the first mobile number; the second is in phone2.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getPhone() {
		return this.phone;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setCompanyTel(String companyTel) {
		this.companyTel = companyTel;
	}
	
	public String getCompanyTel() {
		return this.companyTel;
	}
	
	public void setCompanyFax(String companyFax) {
		this.companyFax = companyFax;
	}
	
	public String getCompanyFax() {
		return this.companyFax;
	}
	
	public void setHomePage(String homePage) {
		this.homePage= homePage;
	}
	
	public String getHomePage() {
		return this.homePage;
	}
	
	/**
	 * The coordinates stay text, so any number parsing is left to callers.
	 */
	public void setLocationx(String locationx) {
		this.locationx = locationx;
	}
	
	public String getLocationx() {
		return this.locationx;
	}
	
	public void setLocationy(String locationy) {
		this.locationy=locationy;
	}
	
	public String getLocationy() {
		return this.locationy;
	}
	
	public void setLocationName(String LocationName) {
		this.locationName=LocationName;
	}
	
	public String getLocationName() {
		return this.locationName;
	}

	/**
	 * sortLetters starts empty, so a card never given letters sorts by "".
	 */
	public String getSortLetters() {
		return this.sortLetters;
	}

	public void setSortLetters(String letters) {
		this.sortLetters = letters;

	}
	
	/**
	 * imagePath and imagePathBig are separate fields, each starting empty and set on its own.
	 */
	public String getImagePath() {
    	return imagePath;
    }

	public void setImagePath(String imagePath) {
    	this.imagePath = imagePath;
    }
	
	
    /**
     * Returns the selection flag, which starts false; the getter name does not begin with is.
     */
    public boolean getStatus() {
    	return status;
    }

	public void setStatus(boolean status) {
    	this.status = status;
    }
	
	/**
	 * isSync starts at "1", unlike the empty default of the other strings.
	 */
	public String getIsSync() {
    	return isSync;
    }

	public void setIsSync(String isSync) {
    	this.isSync = isSync;
    }
	
	/**
	 * The UUID accessors map to the lowercase field uuid.
	 */
	public String getUUID() {
    	return uuid;
    }

	public void setUUID(String uuid) {
    	this.uuid = uuid;
    }
	
	public String getCreateDate() {
    	return createDate;
    }

	public void setCreateDate(String createDate) {
    	this.createDate = createDate;
    }

	public String getImagePathBig() {
    	return imagePathBig;
    }

	public void setImagePathBig(String imagePathBig) {
    	this.imagePathBig = imagePathBig;
    }
	
	/**
	 * 是否系统定义的分组 0代表系统定义
	 * @return
	 */
	public String getDefine() {
    	// define is declared below these methods, but its "" initialiser still runs when the
    	// object is built, before any method can be called.
    	return define;
    }

	
	/**
	 * 是否系统定义的分组 0代表系统定义
	 */
	public void setDefine(String define) {
    	this.define = define;
    }

    //系统定义的分组
    private String define = "";
    
    /**
     * The contact's account and name are kept in two separate fields, each starting empty.
     */
    public String getAttentAccount() {
    	return attentAccount;
    }

	public void setAttentAccount(String attentAccount) {
    	this.attentAccount = attentAccount;
    }

	public String getAttentEmployeeName() {
    	return attentEmployeeName;
    }

	public void setAttentEmployeeName(String employeeName) {
    	this.attentEmployeeName = employeeName;
    }
	
	/**
	 * The CardsOther accessors wrap the singular field cardOther.
	 */
	public void setCardsOther(String other) {
		this.cardOther = other;
	}
	
	public String getCardsOther() {
		return this.cardOther;
	}
	
	/**
	 * phone2 starts empty, like phone.
	 */
	public void setPhone2(String other) {
		this.phone2= other;
	}
	
	public String getPhone2() {
		return this.phone2;
	}

	/**
	 * advocate starts null, so this getter, like the advocate URL getters, can return null, unlike
	 * most other getters.
	 */
	public void setAdvocate(String advocate) {
		this.advocate= advocate;
	}
	
	public String getAdvocate() {
		return this.advocate;
	}

	public void setAdvocateMiniUrl1(String advocateMiniUrl1) {
		this.advocateMiniUrl1= advocateMiniUrl1;
	}
	
	public String getAdvocateMiniUrl1() {
		return this.advocateMiniUrl1;
	}
	public void setAdvocateUrl1(String advocateUrl1) {
		this.advocateUrl1= advocateUrl1;
	}
	
	public String getAdvocateUrl1() {
		return this.advocateUrl1;
	}

	public void setAdvocateMiniUrl2(String advocateMiniUrl2) {
		this.advocateMiniUrl2= advocateMiniUrl2;
	}
	
	public String getAdvocateMiniUrl2() {
		return this.advocateMiniUrl2;
	}
	public void setAdvocateUrl2(String advocateUrl2) {
		this.advocateUrl2= advocateUrl2;
	}
	
	public String getAdvocateUrl2() {
		return this.advocateUrl2;
	}

	public void setAdvocateMiniUrl3(String advocateMiniUrl3) {
		this.advocateMiniUrl3= advocateMiniUrl3;
	}
	
	public String getAdvocateMiniUrl3() {
		return this.advocateMiniUrl3;
	}
	public void setAdvocateUrl3(String advocateUrl3) {
		this.advocateUrl3= advocateUrl3;
	}
	
	public String getAdvocateUrl3() {
		return this.advocateUrl3;
	}

	public void setAdvocateMiniUrl4(String advocateMiniUrl4) {
		this.advocateMiniUrl4= advocateMiniUrl4;
	}
	
	public String getAdvocateMiniUrl4() {
		return this.advocateMiniUrl4;
	}
	public void setAdvocateUrl4(String advocateUrl4) {
		this.advocateUrl4= advocateUrl4;
	}
	
	public String getAdvocateUrl4() {
		return this.advocateUrl4;
	}

	public void setAdvocateMiniUrl5(String advocateMiniUrl5) {
		this.advocateMiniUrl5= advocateMiniUrl5;
	}
	
	public String getAdvocateMiniUrl5() {
		return this.advocateMiniUrl5;
	}
	public void setAdvocateUrl5(String advocateUrl5) {
		this.advocateUrl5= advocateUrl5;
	}
	
	public String getAdvocateUrl5() {
		return this.advocateUrl5;
	}
    /**
	 * 获取  所有者的微博账号
	 * @return ownerAccount
	 */
	public String getOwnerAccount() {
		return ownerAccount;
	}
	
	/**
	 * The owner account starts empty and is stored as given.
	 */
	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}
	
	/**
	 * isEdit starts true, so a new card counts as being edited until setEdit(false) is called.
	 */
	public boolean isEdit() {
  		return isEdit;
  	}
  	  
	public void setEdit(boolean isEdit) {
      	this.isEdit = isEdit;
    }
    
    /**
     * isSelf starts false until setSelf(true) is called.
     */
    public boolean isSelf() {
  		return isSelf;
  	}
  	  
	public void setSelf(boolean isSelf) {
      	this.isSelf = isSelf;
    }
	
	public String getNote() {
  		return note;
  	}
  	  
	public void setNote(String note) {
      	this.note = note;
    }
}
