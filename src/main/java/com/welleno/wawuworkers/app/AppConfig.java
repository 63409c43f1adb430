/*
 * Holds the app's static configuration: which server to talk to, the API base path and every
 * endpoint URL built from it, local storage paths, code-to-name lookup tables, and a few mutable
 * globals shared across the app. The host is chosen once when the class initializes: a JVM system
 * property wins, otherwise the debug flag decides. All URLs are plain string concatenations
 * evaluated during class initialization. So reassigning serverHost or apiBase later does not
 * update any URL that was already built.
 */
package com.welleno.wawuworkers.app;

import android.os.Environment;

import java.util.HashMap;

public class AppConfig {
	
	/**
	 * 调试开关
	 */
	public static final Boolean debugMode = false;

	public static final Boolean testMode = false;

	/**
	 * If the system property "wawu.serverHost" is set, its value is used as is. Otherwise
	 * debugMode picks between two fixed hosts. debugMode is final and false, so the second host is
	 * used unless the property is set.
	 */
	public static String serverHost = System.getProperty("wawu.serverHost", debugMode ? "http://192.168.0.170:8080" : "http://203.0.113.1:8888");

	/**
	 * Computed once from serverHost when AppConfig is first loaded. Every endpoint in ApiUrls
	 * appends a path to this value, so all API calls share one prefix.
	 */
	public static String apiBase = serverHost + "/api";
	
	/**
	 * The external storage directory is turned into a string and given a trailing slash. imageDir
	 * can then append its own segment with no separator.
	 */
	public static final String storageDir = Environment.getExternalStorageDirectory() + "/wawu_worker/";
	
	/**
	 * MyApp creates this directory at startup if it is missing, and resolveImageFile writes
	 * compressed images into it.
	 */
	public static final String imageDir = storageDir + "images/";
	
	public static int cacheVersion = 11;
    
	public static String payChannel = "bro_pay";
    
    //支付结果action
    public static String payResultAction = "isPaySuccess";
    
    public static String pushClientId = "";
    
    public static String selectedDay;
	
	/**
	 * These three search-type codes are plain mutable ints, 0, 1 and 2. Any code can reassign
	 * them.
	 */
	public static int searchTypeAll = 0;
	public static int searchTypeCity = 1;
	public static int searchTypeArea = 2;
	/**
	 * This unread counter is a public, non-final static, so it is shared process-wide and any code
	 * may overwrite it.
	 */
	public static int unreadCount = 0;
	
	/**styleType*/
	public interface StyleType {
		/**
		 * Integer constants, used as the keys in getStyleNames. Autoboxed Integer keys compare by
		 * value, so a lookup with an int 0 or 1 finds these entries.
		 */
		public static Integer styleNew = 0;//新时尚
		public static Integer styleOld = 1;//新欧式
	}
	
	/**statuType*/
	public static interface WorkerStatus {
		
		/**
		 * -1 marks a status that was never set. It lies outside the 0 to 4 range of the real
		 * states.
		 */
		public static Integer statusUnset = -1;
		public static Integer statusZero = 0;
		public static Integer statusOne = 1;
		public static Integer statusTwo = 2;
		public static Integer statusThree = 3;
		public static Integer statusFour = 4;
	}
	

	/**
	 * Builds a new map on every call. Callers may change their copy without affecting anyone else.
	 * Keys run from 1 to 4, and get() on any other code returns null.
	 */
	public static HashMap<Integer, String> getStageNames(){
		HashMap<Integer, String> stageNames = new HashMap<Integer, String>();
		stageNames.put(1, "水电阶段");
		stageNames.put(2, "泥水阶段");
		stageNames.put(3, "油漆阶段");
		stageNames.put(4, "竣工验收");
		return stageNames;
	}
	
	/**
	 * Keys 1 to 3 are workers and 4 to 6 are team leaders of the same three trades, in the same
	 * order. Keys 7 to 10 are supervisory and support roles. A fresh map is built on each call, so
	 * the cost is paid on every lookup unless the caller keeps the result.
	 */
	public static HashMap<Integer, String> getWorkerRoleNames(){
		HashMap<Integer, String> roleNames = new HashMap<Integer, String>();
		roleNames.put(1, "水电工人");
		roleNames.put(2, "泥水工人");
		roleNames.put(3, "油漆工人");
		roleNames.put(4, "水电班组长");
		roleNames.put(5, "泥水班组长");
		roleNames.put(6, "油漆班组长");
		
		roleNames.put(7, "项目主管");
		roleNames.put(8, "项目监理");
		roleNames.put(9, "设计师");
		roleNames.put(10, "客服人员");
		
		return roleNames;
	}
	
	/**
	 * The keys come from StyleType, so the numeric codes are defined in one place and this map
	 * cannot drift from them.
	 */
	public static HashMap<Integer, String> getStyleNames(){
		HashMap<Integer, String> styleNames = new HashMap<Integer, String>();
		styleNames.put(StyleType.styleOld, "新欧式");
		styleNames.put(StyleType.styleNew, "新时尚");
		
		return styleNames;
	}
	
	/**
	 * Interface fields are implicitly public static final. These initialize when ApiUrls is first
	 * touched, reading serverHost and apiBase as they stand at that moment.
	 */
	public static interface ApiUrls {
		
		/**
		 * Declared first, so it is initialized before any other ApiUrls field when the interface
		 * loads.
		 */
		public static String imageHost = initImageHost();
		
		/**初始化图像服务器*/
		private static String initImageHost() {
			// Only checks whether the property exists, not what it holds. When an override is
			// present, images come from the same server under /app/images/; otherwise a fixed
			// image host is used.
			return System.getProperty("wawu.serverHost") != null ? serverHost + "/app/images/" : "http://img.example/app/images/";
		}
		
		//上载文件
		public static String fileUpload = serverHost + "/ajaxfileupload";
		/**
		 * Same upload path as fileUpload, with /batch appended. Like fileUpload, it is rooted at
		 * serverHost, not apiBase, so it has no /api prefix.
		 */
		public static String fileUploadBatch = serverHost + "/ajaxfileupload/batch";
				
		//1-工长版login
		public static String foremanLogin = apiBase + "/foreman/login";
		
		//1-工长版refresh
		public static String foremanRefresh = apiBase + "/foreman/refresh";

		//1-注册
		public static String userRegister = apiBase + "/user/register";

		//1-重置
		public static String userReset = apiBase + "/user/reset";
		
		//1-换绑手机号
		public static String userExchangePhone = apiBase + "/user/exchange/phone";

		//1-获取验证码
		public static String userGetCode = apiBase + "/user/getcode";
		
		//1-获取工长个人中心信息
		public static String userPersonalCenter = apiBase + "/user/personalCenter";
		
		//1-支付接口
		public static String orderPay = apiBase + "/order/payOrder";
		
		//1-获取订单列表
		public static String orderList = apiBase + "/order/listOrder";
				
		//1-注册
		public static String userSignUp = apiBase + "/user/register";
				
		//1-获取区域列表
		public static String areaList = apiBase + "/area/arealist";
				
		//1-首页
		public static String indexPage = apiBase + "/index";
								
		//1-获取首页数据
		public static String getIndex = apiBase + "/getIndex";
				
		//1-删除订单
		public static String orderDelete = apiBase + "/order/delete";

		//1-更新推送token
		public static String updatePushTokenUrl = apiBase + "/user/update-push-token";
		
		//1-获取安卓版本信息
		public static String androidVersion = apiBase + "/user/android-version";		
						
		//1-获取初始化数据
		public static String getInitDatas = apiBase + "/getInitDatas";
		
		//1-获取初始化数据无用户
		public static String getInitDatasNoUser = apiBase + "/getInitDatasNoUser";
		
		//1-微信支付
		public static String wxPayWeixin = apiBase + "/wxpay/weixin-pay";
		
		//1-支付宝
		public static String orderAlipay = apiBase + "/order/alipay";
		
		//1-工长注册
		public static String foremanRegister = apiBase + "/foreman/register";
		
		//1-城市列表
		public static String cityList = apiBase + "/city/list";
		
		//1-修改工长城市
		public static String foremanModifyCity = apiBase + "/foreman/modify-city";
		
		//1-工长认证信息
		public static String foremanAuthentic = apiBase + "/foreman/authentic";
		
		//1-忘记密码
		public static String foremanForgetPassword = apiBase + "/foreman/forget-password";
		
		//1-工长修改新密码
		public static String foremanSaveNewPsd = apiBase + "/foreman/save-newPsd";
		
		
		//1-获取系统通知列表
		public static String noticesSystemInform = apiBase + "/notices/getSystemInform";
		
		//1-获取公告板列表
		public static String afficheList = apiBase + "/affiche/list-affiche";
				
		//1-获取供料项目和类型
		public static String materialProjectAndType = apiBase + "/materialOrder/get-projectAndType";	
		
		//1-获取供料订单列表
		public static String materialOrderList = apiBase + "/materialOrder/list-materialOrder";
		
		//1-获取问题列表
		public static String freshmanProblemList = apiBase + "/freshman/list-problem";

		//1-获取评价列表
		public static String evaluationList = apiBase + "/eva/get-list";	
		
		//1-订单详情
		public static String orderDetail = apiBase + "/order/order-detail";

		//1-删除工人
		public static String orderDelWorkers = apiBase + "/order/delWorkers";

		//1-加入订单
		public static String orderJoin = apiBase + "/order/join-order";
		
		//1-我的订单列表
		public static String orderMy = apiBase + "/order/my-order";
				
		//1-修改实景图
		public static String orderModRealPic = apiBase + "/order/mod-realPic";
		
		//1-今日工作
		public static String orderTodayWork = apiBase + "/order/today-work";
		
		//1-更新供料订单
		public static String materialOrderUpdate = apiBase + "/materialOrder/update-materialOrder";
		
		//1-收款清单列表
		public static String orderReceiptList = apiBase + "/orderReceipt/list-receipt";
		
		//1-收款清单确认
		public static String orderReceiptConfirm = apiBase + "/orderReceipt/confirm";

		//1-删除回复
		public static String foremanDelReply = apiBase + "/foreman/del-reply";	
				
		//1-回复评论
		public static String foremanNewReply = apiBase + "/foreman/new-reply";	
						
		//1-问题详情
		public static String foremanProblemDetail = apiBase + "/foreman/problem-detail";	
		
		//1-我的回复
		public static String foremanMyReply = apiBase + "/foreman/get-my-reply";    
		
		//1-获取日期
		public static String orderTodayWorkDate = apiBase + "/order/today-work-date";
		
		//1-收款列表
		public static String orderReceiptListAlt = apiBase + "/order/receipt-list";	
				
		//1-工作日列表
		public static String orderListWorkDay = apiBase + "/order/list-work-day";
				
		//1-查询变更
		public static String orderQueryDay = apiBase + "/order/query-order-day";	
		
		//1-变更预约时间
		public static String orderModOrderDay = apiBase + "/order/mod-order-day";	
		
		//1-按订单获取问题列表
		public static String foremanProblemListByOrder = apiBase + "/foreman/problem-list-orderid";
		
		//1-经理列表
		public static String foremanManagerList = apiBase + "/foreman/manager-list";
		
		//1-经理详情
		public static String foremanManagerDetail = apiBase + "/foreman/manager-detail";
		
		//1-供料订单详情
		public static String materialOrderDetail = apiBase + "/materialOrder/materialOrder-detail";
		
		//1-完工
		public static String orderCompletionProject = apiBase + "/order/completionProject";
						
		//1-获取罚款列表
		public static String orderListPunishments = apiBase + "/order/listPunishments";
		 		
		//1-保存罚款
		public static String orderSavePunishment = apiBase + "/order/savePunishment";
		
		//1-获取订单列表
		public static String orderListOrder = apiBase + "/order/list-order";
		
		//1-查询变更
		public static String orderQueryDayAlt = apiBase + "/order/query-order-day";	
		
		//1-查询变更列表
		public static String orderQueryDayList = apiBase + "/order//query-order-day-list";	
		
		//1-变更预约时间
		public static String orderModOrderDayAlt = apiBase + "/order/mod-order-day";	
		
		//1-今日工作
		public static String orderTodayWorkAlt = apiBase + "/order/today-work";
		
		//1-查看订单头
		public static String orderHead = apiBase + "/order/order-head";	
				
		//1-查询图片是否已审核
		public static String orderPicIsCheck = apiBase + "/order/pic-ischeck";	
		
		//1-获取查询评价列表
		public static String searchEvaluationList = apiBase + "/search/evaluationlist";
		
		//1-订单编辑
		public static String orderEdit = apiBase + "/order/order-edit";
		
		//1-检查描述
		public static String describeCheckDescribe = apiBase + "/describe/checkDescribe";
		
		//1-查看系统时间
		public static String orderSystemDay = apiBase + "/order/getSystemDay";
		
		//1-获取系统未读数量
		public static String noticesUnReadNum = apiBase + "/notices/getUnReadNum";
	}
}
