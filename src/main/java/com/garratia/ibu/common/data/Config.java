/*
 * Holds the app's process-wide settings as static fields of one class. These are server endpoint
 * strings, local storage directory paths, numeric result and request codes, and non-final fields
 * for session, profile and list state. Most endpoints are built once, while the class initializes,
 * by joining a path onto a base read from the ibu.server system property, so that property must be
 * set before the class is first touched. Static initializers run top to bottom, which is why bases
 * such as SDCARD_PATH, INTERNET_IP and SEED sit above the fields built from them. The shared lists
 * and flags have no locking and no volatile, so every thread in the process reads and writes the
 * same unsynchronized objects.
 */
package com.garratia.ibu.common.data;

import android.os.Environment;

import com.garratia.ibu.common.util.CryptoUtil;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.Partner;

import java.util.ArrayList;

/**
 * Only static members are declared, so the class is used through its statics, and the first access
 * runs every initializer below, including the external storage lookup and both CryptoUtil calls.
 * If any of those initializers throws, the class is left unusable: the first access throws
 * ExceptionInInitializerError and every later access throws NoClassDefFoundError.
 */
public class Config {
	//设置IP地址，统一设置
	public static final String URL_MOBILE_GATEWAY = "10.0.0.172";
	/**
	 * Both gateway host strings are static final String literals, which makes them compile-time
	 * constants that javac copies into every class that references them, so changing one means
	 * recompiling those classes as well.
	 */
	public static final String dx_URL_MOBILE_GATEWAY = "10.0.0.200";
	
	/**
	 * USERNAME_STR holds key text, while USERNAME two lines below holds the user's value; the two
	 * fields look alike but are not interchangeable.
	 */
	public static final String MENU_STR = "menu" ;
	public static final String USERNAME_STR = "username" ;
	/**
	 * USERNAME, PASSWORD and SESSIONID have no initializer, so they stay null until something
	 * assigns them. Any read before login gets null, and string concatenation turns that null into
	 * the literal text null rather than throwing.
	 */
	public static String USERNAME;
	public static String PASSWORD;
	public static String SESSIONID;
	/**
	 * Request method selectors, GET as 0 and POST as 1, kept as plain ints rather than an enum, so
	 * any other int also compiles wherever these are expected and the compiler cannot catch a
	 * wrong value.
	 */
	public static final int TYPE_GET = 0;
	public static final int TYPE_POST = 1;
	// ibu server error code
	public static final int SESSION_TIMEOUT = -1;
	/**
	 * The server codes here run from -1 to -4, while LOGIN_LIMITATION is the positive 505. A range
	 * test such as code < 0 therefore catches the first four but not the login limit, which needs
	 * its own equality check.
	 */
	public static final int NO_DATA = -2;
	public static final int PARAMETER_ERROR = -3;
	public static final int CHARACTER_ERROR = -4; // 三级字符串杂乱接收
	public static final int LOGIN_LIMITATION = 505; // 客户端登录连接数有限 ，票据机制
	
	/**
	 * Client version label as a compile-time constant, so referencing classes carry their own
	 * inlined copy and must be rebuilt if it changes.
	 */
	public static final String VERSION = "V3R51A1P1";
	// 定义Intent 回退状态
	public static final int FIRST_START = 0;
	/**
	 * FIRST_START is 0, and the screen codes run from 100 to 104 with no gaps. A new code must
	 * avoid 0 and all of 100 to 104, or a receiver that compares by equality cannot tell its
	 * result from an existing screen's.
	 */
	public static final int GO_TO_INFOPAGE = 100;
	public static final int GO_TO_SEARCHPAGE = 101;
	public static final int GOTO_ADDPAGE = 102;
	public static final int GOTO_OPENCHAT = 103;
	public static final int GOTO_ADDCONTACT = 104;
	
	/**
	 * ERROR_MOUNT 800, DISCOUNT_OUT 801, INCORRECT_FILE_FORMAT 802 and NUMBER_ALREADY_REGISTERED
	 * 803 form a group above the 505 login limit, so these status codes do not collide with the
	 * server codes further up.
	 */
	public static final int DISCOUNT_OUT = 801;
	public static final int ERROR_MOUNT = 800;
	/**
	 * MAX_DOWNTHREAD caps download threads at 3. DOWNLOAD_EXCEPTION is 1 and DOWNLOAD_COMPLETE is
	 * 2, and 1 is also TYPE_POST. These small values only carry meaning where the receiver already
	 * knows it is reading a download status.
	 */
	public static final int MAX_DOWNTHREAD = 3;
	public static final int DOWNLOAD_EXCEPTION = 1;
	public static final int DOWNLOAD_COMPLETE = 2;
	public static final int INCORRECT_FILE_FORMAT = 802; //档格式不正确
	public static final int NUMBER_ALREADY_REGISTERED = 803;
	
	/**
	 * Store name string kept in one constant, so every reader and writer that passes it opens the
	 * same preference data; a second spelling elsewhere would create a separate, empty store.
	 */
	public static final String preferences_key = "ibu_shared";
	/**
	 * Environment.getExternalStorageDirectory() returns a File whose string form has no trailing
	 * separator, so a slash is appended here. The lookup runs once at class load and the result is
	 * frozen for the process. Every directory below is built by appending a name that ends in a
	 * slash onto the previous one, so callers append bare file names. These are only strings, and
	 * nothing in this class creates the directories.
	 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory() + "/";
	// 程序所用到的图标路径
	public static final String IBU_SYSTEMPATH = SDCARD_PATH + "ibu/";
	// 程序在sd卡中读取配置文件的路径
	public static final String IBU_CONFIGPATH = IBU_SYSTEMPATH + "lib/";
	// 下载更新路径
	public static final String APP_UPDATE_DOWNLOADPATH = IBU_SYSTEMPATH + "download/";
	/**
	 * For a storage root R, these resolve to R/ibu/contacts/ and R/ibu/headimg/, beside the
	 * download and lib folders under the same ibu/ root.
	 */
	public static final String LINKMAN_ICON_DOWNLOADPATH = IBU_SYSTEMPATH + "contacts/";
	public static final String HEAD_ICON_DOWNLOADPATH = IBU_SYSTEMPATH + "headimg/";
	// 商品对应图片地址
	public static final String GOODS_ICON_DOWNLOADPATH = IBU_SYSTEMPATH + "goods/";
	// 存储文件保存路径
	public static final String FILE_DOWNLOADPATH = IBU_SYSTEMPATH + "files/";

	
	/**
	 * proxy, useCookie and cookie are non-final and non-volatile, so under the Java memory model a
	 * write made on one thread is not guaranteed to be seen by a reader on another thread without
	 * other synchronization.
	 */
	public static boolean proxy = false;
	// 是否使用cookie地址验证，需要测试时可开启
	public static boolean useCookie = false;
	// cookie验证地址设置，需要测试时可开启
	public static String cookie = "";
	/**
	 * 加密所需的种子以及KEY
	 */
	public static final String SEED = CryptoUtil.getSeed();
	/**
	 * KEY is computed from SEED, so the SEED initializer must stay above it. Naming SEED in an
	 * initializer placed earlier would be an illegal forward reference and fail to compile. Both
	 * values are computed once per process, at class load.
	 */
	public static final String KEY = CryptoUtil.getKey(SEED);
	//APP全局配置ip地址
	public static String INTERNET_IP = System.getProperty("ibu.server", "http://app-server.example");
	/**
	 * INTERNET_IP takes the ibu.server system property and falls back to the built-in default only
	 * when the property is unset. Each derived string is concatenated once at class load, so
	 * reassigning INTERNET_IP afterwards leaves IBU_INTERNET_IP, IP_ADDRESS and every endpoint
	 * below unchanged. To move all endpoints, the property has to be set before the class loads.
	 */
	public static String IBU_INTERNET_IP = INTERNET_IP + "/client";
	/**
	 * IP_ADDRESS is IBU_INTERNET_IP plus a trailing slash. Paths appended to IP_ADDRESS therefore
	 * start without a slash, and paths appended to IBU_INTERNET_IP start with one. For a server
	 * value S, both forms produce S/client/ followed by the path.
	 */
	public static String IP_ADDRESS = INTERNET_IP + "/client/";
	
	/**
	 * Each endpoint from here on is fixed at class load as IP_ADDRESS plus a path of the form
	 * module-Controller-action.do. The fields are non-final, so one endpoint can be reassigned at
	 * run time without touching the others, but nothing rebuilds them if the base changes.
	 */
	public static String GETAUTHCODE_URL = IP_ADDRESS + "head-Code-getAuthcode.do"; // 获取短信验证码
	/**
	 * For any server value this produces the same string as IBU_LOGIN further down, because
	 * IP_ADDRESS equals IBU_INTERNET_IP plus a slash. These are two independent fields for one
	 * endpoint, so moving that login path means updating both.
	 */
	public static String LOGIN_URL = IP_ADDRESS + "head-ClientLogin-getLogin.do"; // 登陆请求
	public static String BINDPUSH_URL = IP_ADDRESS + "head-ClientLogin-bindIbuPush.do"; // 推送登录绑定
	
	public static String REGISTER_URL = IP_ADDRESS + "head-Account-register.do"; // 注册请求
	/**
	 * 提供个人注册
	 */
	public static String REGISTER_PERSON_URL = IP_ADDRESS + "head-Account-personRegister.do"; //个人注册
	public static String GET_PERSON_HEADIMAGE_URL = IP_ADDRESS + "head-Account-downloadImage.do"; // 获取个人头像
	public static String GET_PERSONINFO_URL = IP_ADDRESS + "head-Account-getAccount.do"; // 根据客户联方式查找用户资料
	public static String SET_PERSONPASSWORD_URL = IP_ADDRESS + "head-Account-updatePassword.do"; // 设置密码入口
	public static String UPDATE_PERSONINFO_URL = IP_ADDRESS + "head-Account-updateAccount.do"; // 修改个人资料
	
	public static String FEED_BACK_URL = IP_ADDRESS + "opinion-Opinion-addOpinion.do"; // 意见反馈
	public static String CHECK_VERSION_URL = IP_ADDRESS + "head-Account-checkVersion.do"; // 检测版本升级...
	public static String DOWNLOAD_VERSION_URL = IP_ADDRESS + "head-Account-download.do"; // 版本下载

	public static String GET_PERSONCLIENTELE_LIST_URL = IP_ADDRESS + "customer-Customer-getPersonClienteleList.do"; //获取客户关系首页GridView
	public static String GET_SEARCH_PERSONCLIENTELE_LIST_URL = IP_ADDRESS + "customer-Customer-searchPersonClienteleList.do"; //获取客户关系首页GridView，按条件查询
	public static String GET_ADD_PERSONCLIENTELE_URL = IP_ADDRESS + "customer-Customer-addPersonClientele.do"; //获取客户关系首页，添加客户信息
	public static String GET_CUSTOMER_TYPE_URL = IP_ADDRESS + "customer-Customer-initCustomerInfo.do"; //客户资料-客户类型、来源等
	/**
	 * Lives under the attendance module path even though it sits among the customer endpoints; the
	 * server module comes from the path, not from where the field is placed.
	 */
	public static String addBZ = IP_ADDRESS+"attendance-Attendance-addAttendanceNote.do"; //客户备注信息（添加备注）
	public static String GET_PERSONCLIENTELE_INFO_URL = IP_ADDRESS+"customer-Customer-getClienteleInfo.do"; //客户详情接口
	public static String GET_UPDATE_PERSONCLIENTELE_URL = IP_ADDRESS+"customer-Customer-updateClienteleInfo.do"; //修改客户详情接口
	
	public static String QUERY_TEAMMANAGER_LIST_URL = IP_ADDRESS+"attendance-Attendance-queryTeamList.do"; //客户关系，首页，团队管理列表
	public static String QUERY_ATTENDANCE_LIST_URL = IP_ADDRESS+"attendance-Attendance-queryAttendanceListNew.do"; //团队管理单个人考勤信息
	public static String ADD_ATTENDANCE_URL = IP_ADDRESS+"attendance-Attendance-addAttendance.do"; //添加考勤信息
	
	
	public static String GET_CONTACT_LIST_URL = IP_ADDRESS + "linkman-Linkman-getContactList.do"; // 获取联系人首页列表
	public static String GET_CONTACT_ICON_URL = IP_ADDRESS + "linkman-Linkman-downloadImage.do"; // 获取联系人头像
	public static String GET_CONTACT_INFO_URL = IP_ADDRESS + "linkman-Linkman-getClienteleInfo.do"; // 获取联系人详情
	/**
	 * GET_ADD_CONTACT_URL and GET_UPDATE_CONTACT_URL resolve to the same saveOrUpdate path. The
	 * URL alone cannot tell an add from an update; only what each request carries can.
	 */
	public static String GET_ADD_CONTACT_URL = IP_ADDRESS + "linkman-Linkman-saveOrUpdatePersonClientele.do"; // 添加联系人
	
	public static String GET_UPDATE_CONTACT_URL = IP_ADDRESS + "linkman-Linkman-saveOrUpdatePersonClientele.do"; // 修改联系人详情
	public static String GET_SEARCH_CONTACT_URL = IP_ADDRESS + "linkman-Linkman-searchContactList.do"; // 搜索联系人列表

	public static String GET_PROJECTCHECK_LIST_URL = IP_ADDRESS + "project-Project-getProjectRecordTodoList.do"; // 项目联系审批首页
	public static String GET_PROJECTCHECK_INFO_URL = IP_ADDRESS + "project-Project-getProjectRecordToApporInfo.do"; // 项目联系审批详情
	public static String GET_UPDATE_PROJECTCHECK_URL = IP_ADDRESS + "project-Project-toApporveProjectReport.do"; // 项目联系审批
	/**
	 * Same path as SALECHANCE_SUBMIT further down; the two fields are separate, so reassigning one
	 * does not redirect the other.
	 */
	public static String SUBMIT_PROJECTREQUEST_URL = IP_ADDRESS + "project-Project-doSubmit.do"; // 提交项目联系单
	
	public static String GET_SEARCH_PROJECTCHECK_URL = IP_ADDRESS + "project-Project-searchProjectReportList.do"; // 搜索项目联系单列表
	public static String GET_PROJECTRECORD_LIST_URL = IP_ADDRESS + "project-Project-getProjectRecordList.do"; // 项目联系记录列表
	/**
	 * Same path as SALECHANCE_SUBMIT_DETAIL further down; the two fields are independent copies of
	 * one endpoint.
	 */
	public static String GET_PROJECTRECORD_INFO_URL = IP_ADDRESS + "project-Project-getProjectRecordInfo.do"; // 项目联系记录详情
	public static String GET_UPDATE_PROJECTRECORD_URL = IP_ADDRESS + "project-Project-updateProjectRecordInfo.do"; // 项目联系记录修改
	
	public static String GET_SEARCH_PROJECTRECORD_URL = IP_ADDRESS + "project-Project-searchProjectRecordList.do"; // 项目联系记录查找列表
	public static String GET_ADD_PROJECTRECORD_URL = IP_ADDRESS + "project-Project-addProjectRecordInfo.do"; // 添加动态(项目信息动态动作)
	public static String GET_CONTACTLIST_BYCUSTOMER_URL = IP_ADDRESS + "linkman-Linkman-getContactByCustomerList.do"; //	根据客户获取联系人列表
	
	/**
	 * Same path as COMMODITYINFOR_COMPANY in the product section below, built independently from
	 * IP_ADDRESS.
	 */
	public static String GET_GOODS_LIST_URL = IP_ADDRESS + "productInfo-ProductInfo-getProductBaseList.do"; // 组织商品资料列表
	public static String GET_GOODS_ICON_URL = IP_ADDRESS + "productInfo-ProductInfo-downloadImage.do"; // 获取商品资料图片
	public static String GET_GOODS_INFO_URL = IP_ADDRESS + "productInfo-ProductInfo-getProductBaseInfo.do"; // 获取商品资料基本信息
	public static String GET_SEARCH_GOODS_URL = IP_ADDRESS + "productInfo-ProductInfo-searchProductBaseList.do"; // 查询商品资料
	
	public static String GET_MESSAGE_LIST_URL = IP_ADDRESS + "shortMessage-ShortMessage-getShortMessageList.do"; // 获取短信模板列表
	public static String GET_MESSAGE_INFO_URL = IP_ADDRESS + "shortMessage-ShortMessage-getShortMessageInfo.do"; // 获取短信模板详情
	public static String GET_SEARCH_MESSAGE_URL = IP_ADDRESS + "shortMessage-ShortMessage-searchShortMessageList.do"; // 查询短信模板
	public static String GET_CUSTOMERCAREHISTORY_LIST_URL = IP_ADDRESS + "customercare-Customercare-getCustomercareList.do"; // 组织客户关怀历史记录列表

	public static String GET_CUSTOMERCARE_SEND_URL = IP_ADDRESS + "customercare-Customercare-sendSms.do"; // 发送客户关怀短信
	public static String GET_CUSTOMERCAREHISTORY_LIST_SEARCH_URL = IP_ADDRESS + "customercare-Customercare-searchCustomercareList.do"; // 查找客户关怀历史记录列表
	
	public static String GET_SALESCHANGE_LIST_URL = IP_ADDRESS + "sale-Sale-getSalesChanceList.do"; // 获取销售机会列表
	public static String GET_SALESCHANGE_INFO_URL = IP_ADDRESS + "sale-Sale-getSalesChanceInfo.do"; // 获取销售机会详情
	public static String GET_SALESCHANGE_UPDATE_URL = IP_ADDRESS + "sale-Sale-updateSalesChanceState.do"; //修改销售机会状态
	public static String GET_SEARCH_SALESCHANGE_URL = IP_ADDRESS + "sale-Sale-searchSalesChanceList.do"; //查找销售机会列表
	
	public static String GET_SALECOUNT_URL = IP_ADDRESS + "sale-Sale-countStaticInfo.do"; //销售机会统计

	public static String GET_COSTREQUEST_LIST_URL = IP_ADDRESS + "cost-Cost-getCostRequestList.do"; //费用申请列表
	public static String GET_COSTREQUEST_DETAIL_URL = IP_ADDRESS + "cost-Cost-getCostRequestInfo.do"; //费用申请详情
	public static String SUBMIT_COSTREQUEST_URL = IP_ADDRESS + "cost-Cost-doSubmit.do"; //提交生成审批费用申请单
	public static String ADD_COSTREQUEST_URL = IP_ADDRESS + "cost-Cost-addCostRequest.do"; //添加费用申请
	public static String GET_COSTREQUEST_SEARCH_URL = IP_ADDRESS + "cost-Cost-getSearchCostRequestList.do"; //查找费用申请列表
	public static String GET_COSTTYPE_URL = IP_ADDRESS + "cost-Cost-getCostType.do"; //获取费用类型列表
	public static String GET_PROJECT_LIST_URL = IP_ADDRESS + "cost-Cost-getProject.do"; //获取项目列表
	
	public static String GET_COSTAPPROVAL_LIST_URL = IP_ADDRESS + "cost-Cost-getCostTodoList.do"; //获取费用审批列表
	public static String GET_COSTAPPROVAL_DETAIL_URL = IP_ADDRESS + "cost-Cost-getCostToApporInfo.do"; //获取费用审批详情
	public static String COSTAPPROVAL_URL = IP_ADDRESS + "cost-Cost-toApporveCost.do"; //费用审批
	public static String GET_COSTAPPROVAL_SEARCH_URL = IP_ADDRESS + "cost-Cost-getSearchCostTodo.do"; //费用审批查找
	
	public static String GET_CHANGEREQUEST_LIST_URL = IP_ADDRESS + "projectChange-ProjectChange-changeList.do"; //变更申请列表
	public static String GET_CONTINUEREQUEST_LIST_URL = IP_ADDRESS + "projectContinue-ProjectContinue-getProjectContinueList.do"; //展期申请列表
	public static String GET_CHANGEREQUEST_DETAIL_URL = IP_ADDRESS + "projectChange-ProjectChange-getChangeInfo.do"; //变更申请详情
	public static String GET_CONTINUEREQUEST_DETAIL_URL = IP_ADDRESS + "projectContinue-ProjectContinue-getProjectContinueInfo.do"; //展期申请详情
	/**
	 * Submitting a continuation request uses the projectContinue doSubmit path, separate from the
	 * project and projectChange doSubmit paths, which all end in the same action name.
	 */
	public static String GET_CONTINUEREQUEST_DETAIL_SUBMIT_URL = IP_ADDRESS + "projectContinue-ProjectContinue-doSubmit.do"; //展期申请提交
	public static String SUBMIT_CHANGEREQUEST_URL = IP_ADDRESS + "projectChange-ProjectChange-doSubmit.do"; //提交变更申请
	public static String ADD_CHANGEREQUEST_URL = IP_ADDRESS + "projectChange-ProjectChange-addProjectChange.do"; //添加变更申请
	public static String ADD_CONTINUEREQUEST_URL = IP_ADDRESS + "projectContinue-ProjectContinue-addProjectContinue.do"; //添加展期申请
	
	public static String ADD_CHANGEREQUEST_SEARCH_URL = IP_ADDRESS + "projectChange-ProjectChange-seachChangeList.do"; //搜索变更申请
	public static String CONTINUE_SEARCH_URL = IP_ADDRESS + "projectContinue-ProjectContinue-searchProjectContinueList.do"; //搜索展期申请
	
	/**
	 * Same path as IBU_GETWORKMATESLIST further down, which reaches it through IBU_INTERNET_IP
	 * plus a leading slash.
	 */
	public static String GET_CHANGER_LIST = IP_ADDRESS + "projectChange-ProjectChange-getEmployeeList100.do"; //获取变更人列表
	
	public static String GET_CHANGEAPPROVAL_LIST_URL = IP_ADDRESS + "projectChange-ProjectChange-changeTodoList.do"; //获取变更审批列表
	public static String GET_CHANGEAPPROVAL_DETAIL_URL = IP_ADDRESS + "projectChange-ProjectChange-getChangeToApporInfo.do"; //获取变更审批详情
	public static String GET_CHANGEAPPROVAL_SEARCH_URL = IP_ADDRESS + "projectChange-ProjectChange-searchChangeTodo.do"; //变更审批查找
	public static String CHANGEAPPROVAL_URL = IP_ADDRESS + "projectChange-ProjectChange-toApporveChange.do"; //确认变更审批
	public static String CHANGEREQUEST_CHOOSEPROJECT_URL = IP_ADDRESS + "projectChange-ProjectChange-getProject.do"; //变更申请选择项目
	
	public static String GET_CONTINUEAPPROVAL_LIST_URL = IP_ADDRESS + "projectContinue-ProjectContinue-getProjectContinueTodoList.do"; //获取展期审批列表
	public static String GET_CONTINUEAPPROVAL_DETAIL_URL = IP_ADDRESS + "projectContinue-ProjectContinue-getProjectContinueToApporInfo.do"; //获取展期审批详情
	public static String GET_CONTINUEAPPROVAL_SEARCH_URL = IP_ADDRESS + "projectContinue-ProjectContinue-searchProjectContinueTodoList.do"; //展期审批查找
	public static String CONTINUEAPPROVAL_URL = IP_ADDRESS + "projectContinue-ProjectContinue-toApporveProjectContinue.do"; //OK审批
	
	
	public static String UPDATE_COSTREQUEST_URL = IP_ADDRESS + "cost-Cost-updateCostRequest.do"; //费用申请修改
	
	
	public static String SAVE_OR_UPDATE_POLICYAPPLY_URL = IP_ADDRESS + "policy-Policy-saveOrUpdatePolicyApply.do"; //账期申请修改 
	public static String SAVE_OR_UPDATE_PROJECTCHANGE = IP_ADDRESS + "projectChange-ProjectChange-saveOrUpdateProjectChange.do"; // 修改变更申请
	public static String SAVE_OR_UPDATE_PROJECTCOTINUE = IP_ADDRESS + "projectContinue-ProjectContinue-saveOrUpdateProjectContinue.do";   // 修改展期申请
	
	public static String GET_POLICYREQUEST_LIST_URL = IP_ADDRESS + "policy-Policy-getPolicyRequestList.do"; //账期申请列表
	public static String GET_POLICYREQUEST_DETAIL_URL = IP_ADDRESS + "policy-Policy-getPolicyApplyInfo.do"; //账期申请详情
	public static String SUBMIT_POLICYREQUEST_URL = IP_ADDRESS + "policy-Policy-doSubmit.do"; //账期申请提交
	public static String ADD_POLICYREQUEST_URL = IP_ADDRESS + "policy-Policy-addPolicyApply.do"; //账期申请生成
	
	public static String GET_POLICYREQUEST_SEARCH_LIST_URL = IP_ADDRESS + "policy-Policy-getSearchPolicyApplicyList.do"; //账期申请查找
	
	/**
	 * The weekly and monthly receivable endpoints sit under different modules, weekly and month,
	 * so they are not one endpoint with a period parameter.
	 */
	public static String GET_WEEKRECEIPTAMOUNT_URL = IP_ADDRESS + "weekly-Weekly-getReceivables.do"; //获取周计划收款金额
	public static String GET_MONTHRECEIPTAMOUNT_URL = IP_ADDRESS + "month-Month-getMonthlyReceivables.do"; //获取月计划收款金额
	
	public static String GET_POLICY_PROJECTINFO_URL = IP_ADDRESS + "policy-Policy-getProjectProduct.do"; //获取账期申请项目信息
	
	public static String GET_POLICYRAPPROVAL_LIST_URL = IP_ADDRESS + "policy-Policy-getPolicyTodoList.do"; //获取账期审批列表
	public static String GET_POLICYRAPPROVAL_DETAIL_URL = IP_ADDRESS + "policy-Policy-getPolicyToApporInfo.do"; //获取账期审批详情
	public static String POLICYRAPPROVAL_URL = IP_ADDRESS + "policy-Policy-toApporvePolicy.do"; //账期审批确认
	public static String GET_POLICYRAPPROVAL_SEARCH_URL = IP_ADDRESS + "policy-Policy-getSearchPolicyTodo.do"; //账期审批查找
	
	public static String GET_DAYREPORT_LIST_URL = IP_ADDRESS + "daily-Daily-getDailyReportList.do"; //日报表列表
	public static String GET_DAYREPORT_LIST_SEARCH_URL = IP_ADDRESS + "daily-Daily-getDailyReportListForAttendance.do"; //日报列表查询（类似考勤）
	public static String GET_DAYREPORT_INFO_URL = IP_ADDRESS + "daily-Daily-getDailyInfo.do"; //日报表详情信息
	public static String GET_ADD_DAYREPORT_URL = IP_ADDRESS + "daily-Daily-addDailyReport.do"; //日报表添加
	public static String GET_SHARELIST_DAYREPORT_URL = IP_ADDRESS + "daily-Daily-findShareList.do"; //日报表，共享列表
	
	public static String GET_WEEKREPORT_LIST_URL = IP_ADDRESS + "weekly-Weekly-getWeeklyReportList.do"; //周计划表列表
	public static String GET_WEEKREPORT_INFO_URL = IP_ADDRESS + "weekly-Weekly-getWeeklyInfo.do"; //周计划表详情信息
	public static String GET_ADD_WEEKREPORT_URL = IP_ADDRESS + "weekly-Weekly-addWeeklyReport.do"; //周计划表添加
	
	public static String GET_MONTHREPORT_LIST_URL = IP_ADDRESS + "month-Month-getMonthlyReportList.do"; //月计划表列表
	public static String GET_MONTHREPORT_INFO_URL = IP_ADDRESS + "month-Month-getMonthlyInfo.do"; //月计划表详情信息
	public static String GET_ADD_MONTHREPORT_URL = IP_ADDRESS + "month-Month-addMonthlyReport.do"; //月计划表添加
		
	public static String GET_WORKREPORT_EMPLOYEE_URL = IP_ADDRESS + "daily-Daily-getEmployeeList.do"; //查询工作报告的便利信息（操作员等）
	public static String GET_ATTENDENCE_EMPLOYEE_URL = IP_ADDRESS + "daily-Daily-getAttentEmployeeList.do"; //查询工作报告的便利信息（考勤用户操作员等）

	public static String GET_SEARCH_REPORT_URL = IP_ADDRESS + "daily-Daily-searchDailyReportList.do"; //查找工作重新列表--日报
	public static String GET_SEARCH_WEEKREPORT_URL = IP_ADDRESS + "weekly-Weekly-searchWeeklyReportList.do"; //查找工作重新列表--周计划
	public static String GET_SEARCH_MONTHREPORT_URL = IP_ADDRESS + "month-Month-searchMonthlyReportList.do"; //查找工作重新列表--月计划历史信息
	
	public static String GET_SALEDATA_LIST_URL = IP_ADDRESS + "sale-Sale-getSaleDataList.do"; //获取销售数据
	public static String GET_SALEDATA_SEARCH_URL = IP_ADDRESS + "sale-Sale-searchSalesDataList.do"; //查询销售数据
	public static String GET_SALEDATA_INFO_URL = IP_ADDRESS + "sale-Sale-getSaleDataInfo.do"; //销售数据详情
	public static String GET_SALEDATA_INFO_NEW_RECEIPT_URL = IP_ADDRESS + "sale-Sale-updateSaleData.do";  //ok 销售数据回款更新
	public static String ADD_SALEDATA_URL = IP_ADDRESS + "sale-Sale-addSaleData.do";  //ok 销售数据添加
	
	public static String GET_SALEPLAN_LIST_URL = IP_ADDRESS + "sale-Sale-getSalesPlanList.do"; //获得销售计划列表
	public static String GET_SALEPLAN_SEARCH_URL = IP_ADDRESS + "sale-Sale-getSearchSalesPlan.do"; //查询销售计划
	public static String GET_SALEPLAN_INFO_URL = IP_ADDRESS + "sale-Sale-getSalesPlanInfo.do"; //销售计划详情
	
	public static String GET_TOPCUSTOMER_URL = IP_ADDRESS + "report-Report-topCustomer10.do"; //销售报表客户排名列表
	public static String GET_DEPTMENTLIST_URL = IP_ADDRESS + "report-Report-getDeptmentList.do"; //销售报表部门销售数据
	public static String GET_DEPTMENTCOMPAR_URL = IP_ADDRESS + "report-Report-actualCompareByDept.do"; //销售报表部门对比实际数据
	public static String GET_DEPTMENT_FACT_PLAN_COMPAR_URL = IP_ADDRESS + "report-Report-planCompareByDept.do"; //销售报表按部门实际/计划
	public static String GET_EMPLOYEE_COMPAR_URL = IP_ADDRESS + "report-Report-actualCompareByEmployee.do"; //销售报表按业务员实际/同比
	public static String GET_EMPLOYEE_DONE_URL = IP_ADDRESS + "report-Report-doneCompareByEmployee.do"; //销售报表按业务员实际/完成率
	public static String GET_EMPLOYEES_BYDEPTID_URL = IP_ADDRESS + "report-Report-getEmployeeListByDepartmentId.do"; //更加部门ID查询用户列表

	
	public static String GET_SMALLMEETING_LIST_URL = IP_ADDRESS + "meeting-Meeting-getSmallMeetingList.do"; //获取小型会议讨论小灰板列表
	public static String GET_SMALLMEETING_DETAIL_URL = IP_ADDRESS + "meeting-Meeting-getSmallMeetingInfo.do"; //获取小型会议讨论小灰板详情
	public static String SMALLMEETING_ADD_URL = IP_ADDRESS + "meeting-Meeting-addSmallMetting.do"; //添加小型会议
	public static String SMALLMEETING_DISCUSS_URL = IP_ADDRESS + "meeting-Meeting-discussSmallMeeting.do"; //小型会议评论
	public static String GET_SMALLMEETING_SEARCH_URL = IP_ADDRESS + "meeting-Meeting-searchSmallMeetingList.do"; //查询小型会议讨论小灰板列表
	public static String DEL_SMALL_MEETING = IP_ADDRESS + "meeting-Meeting-delAssigneeMeeting.do"; //删除小灰板

	public static String GET_INCOMEAMOUNT_URL = IP_ADDRESS + "sale-Sale-getIncomeAmount.do"; //今日收入，本月收入 本月目标

	/**
	 * REQ_HELP_URL and QUERY_PREVIEW_LIST_URL are final, unlike the endpoints around them, so they
	 * cannot be reassigned at run time. They are still not compile-time constants, because
	 * IP_ADDRESS is not final, so other classes read them at run time rather than inlining them.
	 */
	public static final String REQ_HELP_URL = IP_ADDRESS + "opinion-Opinion-requestHelp.do"; //申请服务
	public static final String QUERY_PREVIEW_LIST_URL = IP_ADDRESS + "head-ClientLogin-getBizMessage.do"; // 获取待办信息
	
	/**
	 * The chat host comes from ibu.xmpp.host, independently of ibu.server, so the two can point at
	 * different machines. The port uses Integer.getInteger, which decodes the property value, so
	 * hex forms also work. It falls back to 5222, the standard XMPP client port, when the property
	 * is missing or does not decode to an integer.
	 */
	public static String OPENFIRE_SERVER = System.getProperty("ibu.xmpp.host", "app-server.example");
	public static int OPENFIRE_PORT = Integer.getInteger("ibu.xmpp.port", 5222);  //openfire服务器端口
	/**
	 * Literal domain string, not taken from either system property, so it only changes by editing
	 * or reassigning this field.
	 */
	public static String OPENFIRE_DOAMIN = "im-domain.example"; //OPEN FIRE 域名
	/**
	 * FILE_SERVER, CARD_UPLOAD and ALIPAY are literal strings, not derived from INTERNET_IP.
	 * Setting ibu.server does not redirect them, so each has to be changed on its own.
	 */
	public static String FILE_SERVER = "http://app-server.example:81"; //文件保存服务器

	/**
	 * The current employee's profile fields start as empty strings rather than null, so they can
	 * be concatenated or displayed before a profile has loaded. NEWSESSIONID and IMEI below have
	 * no initializer and start as null.
	 */
	public static String EMPLOYEENAME ="";
	public static String EMPLOYEESEX ="";
	public static String EMPLOYEEDEPT ="";
	public static String EMPLOYEESIGN ="";
	public static String EMPLOYEEIMAGE ="";
	public static String EMPLOYEEQQ ="";
	public static String EMPLOYEEEMAIL ="";
	public static String EMPLOYEEPHONE ="";
	public static String EMPLOYEEBIRTHDAY ="";
	public static String EMPLOYEECOMPANYNAME ="";
	public static String EMPLOYEEWALLPAPER ="";
	
	/**
	 * 一和圈
	 */
	public static String NEWSESSIONID; //openfire 获取的sessionid
	/**
	 * Starts as null until assigned, so readers must check for null before using it.
	 */
	public static String IMEI; // 获取IMEI为设备ID
	/**
	 * The partner, friend, workmate and group lists are created once and shared as the same
	 * ArrayList objects for the whole process. ArrayList is not synchronized, so a write on one
	 * thread while another iterates can corrupt the list or throw ConcurrentModificationException.
	 * Assigning a new list to a field switches later readers over, while code still holding the
	 * old reference keeps using the old list.
	 */
	public static ArrayList<Partner> public_partners = new ArrayList<Partner>();
	public static ArrayList<Partner> public_friends = new ArrayList<Partner>();
	public static ArrayList<Partner> public_workmates = new ArrayList<Partner>();
	public static ArrayList<Group> public_groups = new ArrayList<Group>();
	/**
	 * Global flags with no volatile, so one thread's update is not guaranteed to be visible to
	 * another.
	 */
	public static boolean isLock = false;
	public static boolean isPic = false;
	/**
	 * Both start at 1, but ISNEWVERSION is an int and ISENTERPRISE is a String. ISENTERPRISE must
	 * be compared with equals against "1", because == on strings compares references, not
	 * contents.
	 */
	public static int ISNEWVERSION = 1;
	public static String ISENTERPRISE = "1";
	/**
	 * 一图圈图片以及语音集合
	 */
	public static ArrayList<ImageEntity> public_imageEntities = new ArrayList<ImageEntity>();
	/**
	 * Shared image, voice and article lists follow the same rules as the partner lists above:
	 * single ArrayList instances, unsynchronized and visible to all callers.
	 */
	public static ArrayList<RecordEntity> public_voiceEntities = new ArrayList<RecordEntity>();
	public static ArrayList<ArticalEntity> public_articalEntities = new ArrayList<ArticalEntity>();
	
	
	/**
	 * 一和圈上服务器配置信息
	 */
	public static String IBU_PHONE_ISREGISTER = IBU_INTERNET_IP + "/mmUser-MmUser-mmValidateAccount.do"; // 校验用户是否存在
	/**
	 * Endpoints from here use IBU_INTERNET_IP, which has no trailing slash, so each path starts
	 * with a slash. Without that slash, for a server value S the result would run together as
	 * S/clientmmUser-... instead of S/client/mmUser-....
	 */
	public static String IBU_PHONE_VALIDCODE = IBU_INTERNET_IP + "/mmUser-MmUser-mmValidateCode.do"; // 验证码获取
	public static String IBU_PHONE_VALID = IBU_INTERNET_IP + "/mmUser-MmUser-registerValidateCode.do"; // 验证错误次数
	public static String IBU_REGISTER = IBU_INTERNET_IP + "/mmUser-MmUser-mmRegisterUser.do"; // 注册
	//登录，根据手机号码和密码获取好友列表
	public static String IBU_GETFRIENDLIST = IBU_INTERNET_IP + "/mmUser-MmContact-getMyFriendsList.do"; 
	/**
	 * Produces the same string as LOGIN_URL above, because IBU_INTERNET_IP plus a slash equals
	 * IP_ADDRESS.
	 */
	public static String IBU_LOGIN = IBU_INTERNET_IP + "/head-ClientLogin-getLogin.do"; //登录获取openfire
	public static String IBU_GETDETAIL = IBU_INTERNET_IP + "/mmUser-MmUser-getMmEmployeeDetail.do";  //用户详细信息获取
	/**
	 * Same string as IBU_GETFRIENDLIST three lines above. The fields are independent, so
	 * reassigning one leaves the other on the old path.
	 */
	public static String IBU_GETFRIENDSLIST = IBU_INTERNET_IP + "/mmUser-MmContact-getMyFriendsList.do";  //通讯录-获取好友列表
	/**
	 * Points at the projectChange employee list, the same path as GET_CHANGER_LIST, rather than at
	 * an mmUser contact endpoint.
	 */
	public static String IBU_GETWORKMATESLIST = IBU_INTERNET_IP + "/projectChange-ProjectChange-getEmployeeList100.do";   //通讯录-获取同事列表 
	public static String IBU_GETFRIENDSREQUEST = IBU_INTERNET_IP + "/mmUser-MmContact-getFriendRequestList.do";  //   -----获取新的朋友请求列表---
	public static String IBU_SENDFRIENDSREQUEST = IBU_INTERNET_IP + "/mmUser-MmContact-sendFriendRequest.do";
	public static String IBU_AGREEFRIENDSREQUEST = IBU_INTERNET_IP + "/mmUser-MmContact-agreeFriendRequest.do";
	public static String IBU_BATCHVERIFICATION = IBU_INTERNET_IP + "/mmUser-MmUser-batchValidateAccount.do";
	public static String IBU_GETMUCDETAIL = IBU_INTERNET_IP + "/mmUser-MmMucRoom-getMucRoomDetail.do";  //----获取房间全部信息--
	public static String IBU_GETMUCLIST = IBU_INTERNET_IP + "/mmUser-MmMucRoom-getMucRoomList.do";     //---获取房间列表
	public static String IBU_ADDMUC = IBU_INTERNET_IP + "/mmUser-MmMucRoom-addMucRoom.do";     //---新建群
	public static String IBU_DELETEMUCMEMBER = IBU_INTERNET_IP + "/mmUser-MmMucRoom-removeMucRoomMember.do";    //--删除群成员--1
	public static String IBU_ADDMUCMEMBER = IBU_INTERNET_IP + "/mmUser-MmMucRoom-addMucRoomMember.do";      //--增加群成员--1
	public static String IBU_QUITMEMBER = IBU_INTERNET_IP + "/mmUser-MmMucRoom-quitMucRoomMember.do"; 
	public static String IBU_ADMINDELETEMUC = IBU_INTERNET_IP + "/mmUser-MmMucRoom-deleteMucRoom.do";     //--删除群--1
	public static String IBU_EDITMUCNAME = IBU_INTERNET_IP + "/mmUser-MmMucRoom-changeMucRoomName.do";    //---修改群名称--1
	public static String IBU_EDITRECSTATE = IBU_INTERNET_IP + "/mmUser-MmMucRoom-changeMucRoomMemberRec.do";  //---设置消息接受状态
	public static String IBU_EDITORADDBCIRCLE = IBU_INTERNET_IP + "/mmUser-MmBusiweibo-saveOrUpdateBusiWeibo.do";  //---发帖(编辑或者新增)
	/**
	 * Same upload path as IBU_BMEETINGFILE further down; both fields exist separately, so each
	 * must be changed if that path moves.
	 */
	public static String IBU_UPLOADBCIRCLE = IBU_INTERNET_IP + "/mmUser-MmBusiweibo-uploadBusiWeiboFileById.do";   //--朋友圈上传图片
	public static String IBU_DELETEBCIRCLE = IBU_INTERNET_IP + "/mmUser-MmBusiweibo-deleteBusiWeibo.do";    //-删除帖子
	public static String IBU_BCIRCLEDETAIL = IBU_INTERNET_IP + "/mmUser-MmBusiweibo-getBusiWeiboDetailById.do";  //---获取朋友圈贴子详情
	public static String IBU_MYBCIRCLE = IBU_INTERNET_IP + "/mmUser-MmBusiweibo-getMyBusiWeiboList.do";     //---获取我的朋友圈贴子
	public static String IBU_FRIENDBCIRCLE = IBU_INTERNET_IP + "/mmUser-MmBusiweibo-getFriendBusiWeiboList.do";    //---获取好友朋友圈帖子列表
	public static String IBU_FRIENDBCIRCLECOUNT = IBU_INTERNET_IP + "/mmUser-MmBusiweibo-getFriendBusiWeiboAmountList.do";   //获取朋友圈消息数量
	public static String IBU_FRIENDDELETE = IBU_INTERNET_IP + "/mmUser-MmContact-removeMyFriends.do";    //---删除好友--1
	public static String IBU_EDITHEAD = IBU_INTERNET_IP + "/mmUser-MmUser-uploadPersonImg.do";
	public static String IBU_EDITSIGN = IBU_INTERNET_IP + "/mmUser-MmUser-mmUpdateEmpSigniture.do";
	public static String IBU_BCIRCLECOMMENT = IBU_INTERNET_IP + "/mmUser-MmBusiweibo-replyBusiWeibo.do";
	/**
	 * Unlike IBU_BCIRCLECOMMENT above it, this goes to the daily module's work report comment
	 * path, so the two are different endpoints despite their similar names.
	 */
	public static String IBU_BCIRCLECOMMENT1 = IBU_INTERNET_IP + "/daily-Daily-addWorkReportComment.do";
	public static String IBU_EDITNAME = IBU_INTERNET_IP + "/mmUser-MmUser-mmUpdateEmpName.do";
	public static String IBU_EDITQQ = IBU_INTERNET_IP + "/mmUser-MmUser-mmUpdateEmpQQ.do";
	public static String IBU_EDITEMAIL = IBU_INTERNET_IP + "/mmUser-MmUser-mmUpdateEmpEmail.do";
	public static String IBU_EDITPHONE = IBU_INTERNET_IP + "/mmUser-MmUser-mmUpdateEmpPhone.do";
	public static String IBU_EDITBIRTHDAY = IBU_INTERNET_IP + "/mmUser-MmUser-mmUpdateEmpBirthday.do";
	public static String IBU_EDITSEX = IBU_INTERNET_IP + "/mmUser-MmUser-mmUpdateEmpSex.do";
	public static String IBU_BUSIFORWORD = IBU_INTERNET_IP + "/mmUser-MmBusiweibo-forwardBusiWeibo.do";  //--帖子转发到房间
	public static String IBU_ADDFAV = IBU_INTERNET_IP +"/mmUser-MmUser-mmAddFavorites.do";  // --添加我的收藏
	public static String IBU_DELETEFAV = IBU_INTERNET_IP + "/mmUser-MmUser-mmDeleteFavorites.do";  //--删除我的收藏
	public static String IBU_GETFAVLIST = IBU_INTERNET_IP + "/mmUser-MmUser-getFavoritesList.do"; //--获取我的收藏列表
	public static String IBU_ADDCARDGROUP = IBU_INTERNET_IP + "/mmUser-MmCards-addCardsGroup.do"; //--报卡-分组--添加
	public static String IBU_DELCARDGROUP = IBU_INTERNET_IP + "/mmUser-MmCards-deleteCardsGroup.do";  //-报卡-分组--删除
	public static String IBU_CARDGROUPLIST = IBU_INTERNET_IP + "/mmUser-MmCards-getCardsGroupList.do";  //--报卡-分组--列表
	public static String IBU_ADDSAVECARD = IBU_INTERNET_IP + "/mmUser-MmCards-saveOrUpdateCards.do";   //-新增或修改保存--报卡
	/**
	 * Same path as BUSI_ADVOCATE further down, built from the same base.
	 */
	public static String IBU_UPCARDPIC = IBU_INTERNET_IP + "/mmUser-MmCards-uploadCardsFileById.do";   //--上传名片图片
	public static String IBU_DELETECARD = IBU_INTERNET_IP + "/mmUser-MmCards-deleteMmCards.do";   //-删除报卡
	public static String IBU_GETCARDLIST = IBU_INTERNET_IP + "/mmUser-MmCards-getMmCardsList.do";   //---获取名片报卡列表
	public static String IBU_GETCARDBYID = IBU_INTERNET_IP + "/mmUser-MmCards-getCardsDetailById.do";   //--获取名片明细
	/**
	 * Same path as EXCHANGE_CARD_MODIFY_GROUP further down.
	 */
	public static String IBU_ADDCARDTOGROUP = IBU_INTERNET_IP + "/mmUser-MmCards-changeCardsToGroup.do";    //--更变报卡分组
	public static String IBU_SETMYCARD = IBU_INTERNET_IP + "/mmUser-MmCards-updateMmCardsToSelf.do";
	public static String IBU_ATTENTCARDACCOUNT = IBU_INTERNET_IP + "/mmUser-MmCards-addMmCardsToAttentAccount.do";
	public static String IBU_GETATTENTCARD = IBU_INTERNET_IP + "/mmUser-MmCards-getCardsDetailByAttentAccount.do";
	public static String IBU_BMEETING = IBU_INTERNET_IP + "/mmUser-MmMucRoom-uploadChatFile.do";  //---会议上传接口
	public static String IBU_UPWALLPAPER = IBU_INTERNET_IP + "/mmUser-MmUser-uploadWalkpaper.do";  //----修改背景
	public static String IBU_GETWALLPAPER = IBU_INTERNET_IP + "/mmUser-MmUser-getEmpWalkpaper.do";  //--获取背景
	public static String IBU_EDITEMPAREA = IBU_INTERNET_IP + "/mmUser-MmUser-mmUpdateEmpArea.do";  //--更新省市区县
	public static String IBU_BMEETINGFILE = IBU_INTERNET_IP + "/mmUser-MmBusiweibo-uploadBusiWeiboFileById.do";  //--会议文件上传
	public static String IBU_DELETENEWFRIEND = IBU_INTERNET_IP + "/mmUser-MmContact-removeFriendRequest.do";    //---删除新的朋友对话
	public static String IBU_UPLOADCHATFILE = IBU_INTERNET_IP + "/mmUser-MmMucRoom-uploadSkyDriveFile.do";     //---云端文件上传
	public static String IBU_SAVETOGROUP = IBU_INTERNET_IP + "/mmUser-MmMucRoom-saveMucRoomToGroup.do";       //--收藏云端到讨论组
	public static String IBU_GETMCIRCLE = IBU_INTERNET_IP + "/mmUser-MmBusiweibo-getOtherBusiWeiboList.do";   //--获取他人朋友圈帖子列表
	public static String IBU_CUSTOMERLINKMAN = IBU_INTERNET_IP + "/customer-Customer-getClientLinkman.do";     //1.0获取用户联系人列表
	public static String IBU_CUSTOMERSTATICS = IBU_INTERNET_IP + "/customer-Customer-getClientCustStatis.do";  //获取客户档案统计
	public static String IBU_CUSTOMERBUSILIST = IBU_INTERNET_IP + "/customer-Customer-getClientBusinessList.do";  //获取客户的业务发生列表
	public static String IBU_GETPROVINCELIST = IBU_INTERNET_IP + "/activity-ProvinceCity-getProvinceCityList.do";    //获取省市区列表接口
	public static String IBU_GETADVERTPICS = IBU_INTERNET_IP + "/activity-Advert-getAdverts.do";  //--获取广告图片接口
	public static String IBU_GETORDERS = IBU_INTERNET_IP + "/adcservice-NgecService-getFlowsProductList.do";   //--获取订单
	public static String IBU_GETORDERSLIST = IBU_INTERNET_IP + "/adcservice-NgecService-getNgecFlowOrderList.do";  //1.0获取订购请求列表
	public static String IBU_GETORDERDETAIL = IBU_INTERNET_IP + "/adcservice-NgecService-getNgecFlowOrderDetailByNo.do";    //--获取订购请求详细
	public static String IBU_CREATEORDER = IBU_INTERNET_IP + "/adcservice-NgecService-saveNgecFlowOrder.do";   //--创建订单和请求 后返回签名信息
	public static String IBU_DELETEORDER = IBU_INTERNET_IP + "/adcservice-NgecService-deleteFlowOrder.do";    //---删除订单
	public static String IBU_UPDATEORDERSTATUS = IBU_INTERNET_IP + "/adcservice-NgecService-updateFlowOrderPayState.do";   //支付成功之后的状态--并不保险
	/**
	 * Built from INTERNET_IP rather than IBU_INTERNET_IP, so it lacks the /client segment: for a
	 * server value S it is S followed directly by the notify page path.
	 */
	public static String IBU_NOTIFY = INTERNET_IP + "/tenpay_api_b2c/payNotifyUrl.jsp";
	public static String IBU_BACKMPNEY = IBU_INTERNET_IP + "/adcservice-NgecService-returnPayRequest.do";
	public static String IBU_CUSTOMEPROPERTY = IBU_INTERNET_IP + "/customer-Customer-addUpdateOwnpropertyList.do";
	public static String IBU_CUSTOMEPROPERTYLIST = IBU_INTERNET_IP + "/customer-Customer-getOwnpropertyList.do";
	public static String IBU_KAOQINUPLOADIMG = IBU_INTERNET_IP + "/attendance-Attendance-updateImg.do";
	public static String IBU_DELETEDAY = IBU_INTERNET_IP + "/daily-Daily-removeDailyReport.do";// 删除日报 
	/**
	 * ADDCARE_URL and DELCARE_URL switch back to IP_ADDRESS, so their paths start without a slash
	 * even though they sit among IBU_INTERNET_IP fields; both forms yield the same prefix.
	 */
	public static String ADDCARE_URL = IP_ADDRESS + "daily-Daily-attentEmployee.do";// 关注 
	public static String DELCARE_URL = IP_ADDRESS + "daily-Daily-cancelAttentEmployee.do";// 取消关注 
	// 报卡推广 
	public static String BUSI_ADVOCATE = IBU_INTERNET_IP + "/mmUser-MmCards-uploadCardsFileById.do";
	public static String CARD_CANCELCARDATTEND = IBU_INTERNET_IP + "/mmUser-MmCards-cancelMmCardsAttent.do";
	/**
	 * A different path from IBU_DELETECARD (deleteExchangeCards versus deleteMmCards), so the two
	 * delete fields are not interchangeable.
	 */
	public static String EXCHANGE_CARD_DELETE = IBU_INTERNET_IP + "/mmUser-MmCards-deleteExchangeCards.do"; //删除报卡
	public static String EXCHANGE_CARD_MODIFY_GROUP = IBU_INTERNET_IP + "/mmUser-MmCards-changeCardsToGroup.do";//更改报卡所属分组
	public static String EXCHANGE_CARD_MODIFY = IBU_INTERNET_IP + "/mmUser-MmCards-UpdateExchangeCards.do"; //更改报卡
	public static String FIND_PASSWORD_RESET = IBU_INTERNET_IP + "/head-Account-forgetPassword.do"; //找回密码
	public static String FIND_PASSWORD_AUTH_CODE = IBU_INTERNET_IP + "/mmUser-MmUser-forgetPwdValidateCode.do";//找回密码验证码
	/**
	 * The customer detail endpoints return to IP_ADDRESS with slash-less paths under the customer
	 * module.
	 */
	public static String CUSTOMER_DETAIL_SHARE = IP_ADDRESS + "customer-Customer-shareClient.do"; // 客户分享
	public static String CUSTOMER_DETAIL_DELETE = IP_ADDRESS + "customer-Customer-deleteClienteleInfo.do"; // 客户删除
	public static String CUSTOMER_DETAIL_PROFIT = IP_ADDRESS + "customer-Customer-getAmountDetail.do"; // 客户详情利润接口
	public static String CUSTOMER_DETAIL_MAINTAIN = IP_ADDRESS + "customer-Customer-getMaintainAmount.do";

	
	/**
	 * 聊天房间服务接口
	 */
	public static String ROOM_REMOVE_FROM_ROOM = IP_ADDRESS + "activity-Room-removeFromRoom.do"; //--删除群成员
	/**
	 * The room endpoints are built from IP_ADDRESS under the activity module, separate from the
	 * mmUser room paths above that go through IBU_INTERNET_IP.
	 */
	public static String ROOM_EMPLOYEE_LIST = IP_ADDRESS + "activity-Room-getRoomEmployeeList.do"; //--获取群联系人列表
	public static String ROOM_SEND_ROOM_FRIEND_REQUEST = IP_ADDRESS + "activity-Room-sendRoomFriendRequest.do";//--添加好友请求
	public static String ROOM_AGREE_FRIEND_REQUEST = IP_ADDRESS + "activity-Room-agreeRoomFriendRequest.do";//--同意加好友请求
	public static String FRIEND_REQUEST_LIST = IP_ADDRESS + "activity-Room-getFriendRequestListRoom.do";//--获取新的朋友列表
	public static String REJECT_FRIEND_REQUEST = IP_ADDRESS + "activity-Room-removeFriendRequestRoom.do";//--拒绝好友请求
	public static String ANDROID_REQUEST = IP_ADDRESS + "opinion-Opinion-requestHelpByKey.do";//--报错日志
	public static String AGREE_TO_COMPANY = IP_ADDRESS + "head-Account-agreeToCom.do";
	public static String PUSH_SERVICE = IP_ADDRESS + "head-Account-ibuPushService.do";
	public static String COST_DELTE = IP_ADDRESS + "cost-Cost-deleteCost.do"; //---费用申请删除
	/**
	 * SALECHANCE_DELTE goes to the project module and SALECHANCE_DELTE_1 to the sale module, so
	 * they are two different server actions, not aliases.
	 */
	public static String SALECHANCE_DELTE = IP_ADDRESS + "project-Project-delete.do";  //--销售机会删除
	public static String SALECHANCE_DELTE_1 = IP_ADDRESS + "sale-Sale-salesChancedelete.do";  //--销售机会删除 
	/**
	 * SALECHANCE_SUBMIT matches SUBMIT_PROJECTREQUEST_URL, and SALECHANCE_SUBMIT_DETAIL on the
	 * next line matches GET_PROJECTRECORD_INFO_URL, as strings built independently.
	 */
	public static String SALECHANCE_SUBMIT = IP_ADDRESS + "project-Project-doSubmit.do";
	public static String SALECHANCE_SUBMIT_DETAIL = IP_ADDRESS + "project-Project-getProjectRecordInfo.do";
	public static String SALECHANCE_LIST_OWNER = IP_ADDRESS + "sale-Sale-findByOwnerId.do";
	public static String SALECHANCE_EDIT = IP_ADDRESS + "sale-Sale-updateSalesChance.do";
	public static String SALECHANCE_REPORT = IP_ADDRESS + "sale-Sale-getReportByProject.do"; 
	public static String FLOW_NGEC_SERVICE = IP_ADDRESS + "adcservice-NgecService-getFlowsList.do";
	public static String UPDATEUSERINFO = IP_ADDRESS+ "head-Account-updateAccountAll.do";
	/**
	 * Literal external upload host, not derived from INTERNET_IP, so ibu.server has no effect on
	 * it.
	 */
	public static String CARD_UPLOAD = "http://upload.open.maketion.com/";  //名片图片上传，远程服务器
	public static String ANALYSIS_SINGLE = IP_ADDRESS+ "sale-SaleStatis-saleCountByProduct.do";// 商品分析
	public static String ANALYSIS_MONTH = IP_ADDRESS+ "sale-SaleStatis-top5SaleProductByYear.do";// 商品月度分析
	
	/**
	 * 订单管理
	 */
	public static String GETALLPRODUCTORDERLIST = IP_ADDRESS+ "order-ProductOrder-getProductOrderList.do";
	public static String GETORDERDETAILS = IP_ADDRESS + "order-ProductOrder-getProductOrderById.do";
	public static String GETALLPRODUCTLIST = IP_ADDRESS + "order-ProductOrder-getProductList.do";
	public static String SAVEPRODUCTLIST = IP_ADDRESS + "order-ProductOrder-save.do";
	public static String GETALLLOGISTICSINFO = IP_ADDRESS + "order-ProductOrder-viewLogistics.do";
	/**
	 * The logistics company lookup uses the common module's dictionary path rather than an order
	 * module path.
	 */
	public static String GETALLLOGISTICSCOMPANYINFO = IP_ADDRESS + "common-Common-getDictList.do";
	public static String PAYMENTSAVE = IP_ADDRESS + "order-ProductOrder-saveReceipt.do";////收款凭证
	/**
	 * A single operate path covers create, read, update and delete for orders, so the operation is
	 * not encoded in the URL.
	 */
	public static String ORDER_CRUD = IP_ADDRESS + "order-ProductOrder-operate.do";////参数型订单CRUD
	
	
	/*
	 * 商品动态资料
	 */
	public static String COMMODITYINFOR_COMPANY = IP_ADDRESS+"productInfo-ProductInfo-getProductBaseList.do"; //组织商品资料列表
	/**
	 * Unlike the company list on the line above, which is the same path as GET_GOODS_LIST_URL,
	 * this reads from the productGrant module.
	 */
	public static String COMMODITYINFOR_FACTORY = IP_ADDRESS+"productGrant-ProductGrant-getProductGrantList.do"; //厂家商品-动态资料列表
	
	/*
	 * OA流程处理
	 * */
	//全部列表
	public static String OA_ALLLIST = IP_ADDRESS+"workflow-Workflow-list.do";
	//流程详细信息
	public static String OA_ALLLIST_DETAILS = IP_ADDRESS+"workflow-Workflow-getWorkflowInfo.do";
	//新增流程申请
	public static String OA_ADD_PROCESS = IP_ADDRESS+"workflow-Workflow-addOrUpdateWorkflow.do";
	//OA 流程附件上传
	public static String OA_UPLOAD = IP_ADDRESS+"workflow-Workflow-uploadWorkflowFileById.do";
	//OA  流程四合一 参数     注：每个流程四合一的参数不一样
	public static String OA_4in1 = IP_ADDRESS+"workflow-Workflow-deal.do";
	//档处理
	public static String OA_4in1_ANNEX = IP_ADDRESS+"workflow-Workflow-uploadWorkflowHandleFileById.do";
	//公告管理全部列表
	public static String NOTICE_ALLLIST = IP_ADDRESS+"workflow-Workflow-dispatchlist.do";
	//公告管理详情
	public static String NOTICE_ALLLISTDETAILS = IP_ADDRESS + "workflow-Workflow-getDispatchInfo.do";
	//公告管理新增
	public static String NOTICE_ADD = IP_ADDRESS + "workflow-Workflow-addDispatch.do";
	//公告管理档上传
	public static String NOTICE_UPLOADDISPATCHFILEBYID = IP_ADDRESS + "workflow-Workflow-uploadDispatchFileById.do";
	//公告管理阅读
	public static String NOTICE_READDISPATCH = IP_ADDRESS + "workflow-Workflow-readDispatch.do";
	/*
	 * 支付宝支付接口配置信息
	 */
	public static String ALIPAY = "http://app-server.example/alipay_api_b2c/notify_url.jsp";

}
