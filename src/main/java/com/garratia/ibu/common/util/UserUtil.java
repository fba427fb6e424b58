/*
 * Parses a user list out of an XML string and stores per-user settings in Android shared
 * preferences. analysisUserData builds a DOM with DOCTYPE declarations refused and passes it to
 * getUserData, which collects the text of each user element under the first ibu element. Profile
 * values (user, dept, userName, sign, head, openfireState) live in the private preferences file
 * ibu_shared_user. The first-use flags live in the app's default shared preferences, under keys
 * suffixed by a user name. Each setter commits synchronously, so a later getter in the same
 * process reads the new value.
 */
package com.garratia.ibu.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garratia.ibu.common.data.Config;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UserUtil {
	
	/**
	 * Returns an empty list, never null, when the string is not well-formed XML or the parser
	 * rejects it; the exception is only printed.
	 */
	public static ArrayList<String> analysisUserData(String data) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE声明，防止外部实体注入
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				// Reached only when the parser does not support the DOCTYPE feature; it then keeps
				// entity references from being expanded into the tree.
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// A null data argument throws here, because StringReader rejects null, and ends in the
			// catch, which gives the empty list.
			Document doc = db.parse(new InputSource(new StringReader(data)));
			list.clear();
			list = getUserData(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	//解析用户
	public static ArrayList<String> getUserData(Document doc) {
		ArrayList<String> list = new ArrayList<String>();
		try{
			// Only the first ibu element is read; if the document has none, item(0) is null, the
			// call throws, and the catch returns the empty list.
			NodeList iedList = doc.getElementsByTagName("ibu").item(0)
					.getChildNodes();
			for (int i = 0; i < iedList.getLength(); i++) {
				// Whitespace between tags arrives as text nodes, which are skipped before the name
				// test.
				if (Node.TEXT_NODE != iedList.item(i).getNodeType()) {
					if (iedList.item(i).getNodeName().equals("user")) {
						Element user = (Element) iedList.item(i);
						// Takes the value of the element's first child, so
						// <ibu><user>a</user><user>b</user></ibu> gives [a, b]; an empty <user/>
						// has no child, throws, and stops the loop with only the users found
						// before it.
						list.add(user.getChildNodes().item(0).getNodeValue());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return list;
	}
	
	//设置登陆用户名
	public static void setUser(Context context,String user){
		// All profile values share this one private file, so the keys user, dept, userName, sign,
		// head and openfireState must stay distinct.
		SharedPreferences sp =  context.getSharedPreferences("ibu_shared_user",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("user", user);
		// commit writes to storage before returning, unlike apply.
		editor.commit();
	}
	//获取用户名
	public static String getUser(Context context){
		SharedPreferences sp = context.getSharedPreferences("ibu_shared_user", Context.MODE_PRIVATE);
		// Returns the empty string when no user has been stored yet; the other string getters
		// behave the same way.
		return sp.getString("user", "");
	}
	//设置部门名
	public static void setDept(Context context,String dept){
		SharedPreferences sp =  context.getSharedPreferences("ibu_shared_user",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("dept", dept);
		editor.commit();
	}
	//获取部门名
	public static String getDept(Context context){
		SharedPreferences sp = context.getSharedPreferences("ibu_shared_user", Context.MODE_PRIVATE);
		return sp.getString("dept", "");
	}
	//获取登陆用户名称
	public static String getUserName(Context context){
		SharedPreferences sp = context.getSharedPreferences("ibu_shared_user", Context.MODE_PRIVATE);
		return sp.getString("userName", "");
	}
	//设置登陆用户名称
	public static void setUserName(Context context,String userName){
		SharedPreferences sp =  context.getSharedPreferences("ibu_shared_user",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userName", userName);
		editor.commit();
	}
	//获取登陆用户个性签名
	public static String getSign(Context context){
		SharedPreferences sp = context.getSharedPreferences("ibu_shared_user", Context.MODE_PRIVATE);
		return sp.getString("sign", "");
	}
	//设置登陆用户个性签名
	public static void setSign(Context context,String sign){
		SharedPreferences sp =  context.getSharedPreferences("ibu_shared_user",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("sign", sign);
		editor.commit();
	}
	//获取登陆用户头像
	public static String getHead(Context context){
		SharedPreferences sp = context.getSharedPreferences("ibu_shared_user", Context.MODE_PRIVATE);
		return sp.getString("head", "");
	}
	//设置登陆用户头像
	public static void setHead(Context context,String head){
		SharedPreferences sp =  context.getSharedPreferences("ibu_shared_user",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("head", head);
		editor.commit();
	}
	//获取openfire登录状态
	public static int getOpenfireLoginState(Context context){
		SharedPreferences sp = context.getSharedPreferences("ibu_shared_user", Context.MODE_PRIVATE);
		// Defaults to 0 when the state was never set.
		return sp.getInt("openfireState", 0);
	}
	//设置openfire登录状态
	public static void setOpenfireLoginState(Context context,int state){
		SharedPreferences sp =  context.getSharedPreferences("ibu_shared_user",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("openfireState", state);
		editor.commit();
	}

	//是否新建好友第一次登陆
	public static boolean getIsNewFriendFirstLogin(Context context,String userName){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		// The key is the fixed prefix plus the given name, for example user_newfriend_isfirst plus
		// alice gives user_newfriend_isfirstalice, and a null name becomes the text null. Absent
		// keys read as true, so every name counts as first until the setter stores false.
		boolean isIsFirst = settings.getBoolean("user_newfriend_isfirst"+userName, true);
		return isIsFirst;
	}

    //是否新建好友第一次登陆
    public static void setIsNewFriendFirstLogin(Context context,String userName,boolean status){
        SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("user_newfriend_isfirst"+userName, status);
        edit.commit();
    }

	//是否创建名片第一次登陆
	public static boolean getIsFirstCreateCard(Context context){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		// This flag has no user suffix, so all users on the device share it.
		boolean isIsFirst = settings.getBoolean("user_cardcreate_isfirst", true);
		return isIsFirst;
	}

	//是否创建名片第一次登陆
	public static void setIsIsFirstCreateCard(Context context,boolean status){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("user_cardcreate_isfirst", status);
		edit.commit();
	}
	
	//用户第一次进入-考勤
	public static boolean getIsFirstAttence(Context context){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		// Keyed by Config.USERNAME as it is read at call time, so it must hold the current user
		// before this and the matching setter run, or the flag lands under another user's key.
		boolean isIsFirst = settings.getBoolean("user_attence_isfirst"+ Config.USERNAME, true);
		return isIsFirst;
	}
	
	public static void setIsIsFirstAttence(Context context,boolean status){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("user_attence_isfirst"+Config.USERNAME, status);
		edit.commit();
	}
	
	//用户第一次进入-日程
	public static boolean getIsFirstSchdule(Context context){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		boolean isIsFirst = settings.getBoolean("user_schdule_isfirst"+Config.USERNAME, true);
		return isIsFirst;
	}
	
	public static void setIsIsFirstSchdule(Context context,boolean status){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("user_schdule_isfirst"+Config.USERNAME, status);
		edit.commit();
	}
	
	//用户第一次进入-业务
	public static boolean getIsFirstBusi(Context context){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		boolean isIsFirst = settings.getBoolean("user_busi_isfirst"+Config.USERNAME, true);
		return isIsFirst;
	}
	
	public static void setIsIsFirstBusi(Context context,boolean status){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("user_busi_isfirst"+Config.USERNAME, status);
		edit.commit();
	}
	
	
	//用户第一次进入-android
	public static boolean getIsFirstForAndroid(Context context){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		boolean isIsFirst = settings.getBoolean("user_android_isfirst"+Config.USERNAME, true);
		return isIsFirst;
	}
	
	public static void setIsIsFirstForAndroid(Context context,boolean status){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("user_android_isfirst"+Config.USERNAME, status);
		edit.commit();
	}
	
	//按登陆用户记录的第一次进入标记
	public static boolean getIsEnterPrice(Context context){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		// Same per-user pattern as the flags above, defaulting to true.
		boolean isIsFirst = settings.getBoolean("user_isenterprice"+Config.USERNAME, true);
		return isIsFirst;
	}
	
	public static void setIsIsEnterPrice(Context context,boolean status){
		SharedPreferences settings = PreferenceManager .getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("user_isenterprice"+Config.USERNAME, status);
		edit.commit();
	}
}
