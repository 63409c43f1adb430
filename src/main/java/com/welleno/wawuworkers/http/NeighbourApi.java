/*
 * Singleton client for the neighbour-feed endpoints, built on BaseApi.post. Each method builds or
 * extends RequestParams, often adding the stored user's id as foremanId, and posts to a URL under
 * serverHost + "/api". The method also picks the bean class the callback receives. The three list
 * loaders share neighbourListUrl and differ only by searchType and the extra ids they send. Write
 * actions request String.class instead of a bean.
 */
package com.welleno.wawuworkers.http;

import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.bean.NeighborDetialBean;
import com.welleno.wawuworkers.bean.NeighbourBean;
import com.welleno.wawuworkers.bean.NewMessageBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.bean.UserHomePagerBean;
import com.welleno.wawuworkers.util.Utils;

public class NeighbourApi extends BaseApi {

	/**
	 * These URLs are built once, when the class is initialised, from AppConfig.serverHost. A host
	 * change made after that point does not reach them.
	 */
	private static String baseUrl = AppConfig.serverHost + "/api";

	private static final String neighbourListUrl = baseUrl + "/neighbours/neighbourslist";
	private static final String messageListUrl = baseUrl + "/newmsg/msglist";
	private static final String deleteCommentUrl = baseUrl + "/neighbours/del-comment";
	private static final String newCommentUrl = baseUrl + "/neighbours/new-comment";
	private static final String newPraiseUrl = baseUrl + "/praise/new-praise";
	private static final String cancelPraiseUrl = baseUrl + "/praise/cancel-praise";
	private static final String deleteNeighbourUrl = baseUrl + "/neighbours/del-neigh";
	private static final String neighbourDetailUrl = baseUrl + "/neighbours/detail";

	/**
	 * The public URLs can be passed to postToUrl by callers.
	 */
	public static final String newEasyNeighbourUrl = baseUrl + "/neighbours/new-neighbours-easy";

	public static final String newVideoNeighbourUrl = baseUrl + "/neighbours/new-neighbours-vedio";

	public static final String newNeighbourUrl = baseUrl + "/neighbours/new-neighbours";
	private static final String taNeighbourUrl = baseUrl + "/user/ta-neighbours";

	public static final String liveBroadcastUrl = baseUrl + "/order/liveBroadcastf";

	/**
	 * This eager singleton, together with the private constructor, means one BaseApi instance and
	 * one HTTP client serve every neighbour request.
	 */
	private static NeighbourApi instance = new NeighbourApi();

	private NeighbourApi() {
	}

	public static NeighbourApi getInstance() {
		return instance;
	}

	/**
	 * 加载一般列表
	 * 
	 * @param callback
	 */
	public void loadNeighbours(int startIndex, int pageSize, ResponseCallback callback) {
		RequestParams params = new RequestParams();
		// startIndex and pageSize are sent unchanged, so paging is done by the server.
		params.put("startIndex", startIndex);
		params.put("pageSize", pageSize);
		params.put("searchType", AppConfig.searchTypeAll);
		// When logged in, the same user id is sent as both id and foremanId, and readUser is
		// called once for each.
		if (Utils.isLoggedIn()) {
			params.put("id", MyApp.getInstance().readUser().getId());
			params.put("foremanId", MyApp.getInstance().readUser().getId());
		}
		// The class passed here decides what onSuccess receives.
		post(neighbourListUrl, params, callback, NeighbourBean.class);
	}

	/**
	 * 加载消息列表
	 * 
	 * @param params
	 * @param callback
	 */
	public void loadMessages(RequestParams params, ResponseCallback callback) {
		post(messageListUrl, params, callback, NewMessageBean.class);
	}

	/**
	 * 删除评论
	 * 
	 * @param params
	 * @param callback
	 */
	public void deleteComment(RequestParams params, ResponseCallback callback) {
		// The result is parsed as String.class rather than a bean, unlike the list and detail
		// loaders.
		post(deleteCommentUrl, params, callback, String.class);
	}

	/**
	 * 添加评论
	 * 
	 * @param params
	 * @param callback
	 */
	public void addComment(RequestParams params, ResponseCallback callback) {
		User user = MyApp.getInstance().readUser();
		if (user != null) {
			// This adds foremanId to the caller's own params object. params must be non-null, and
			// the caller's object is changed in place.
			params.put("foremanId", user.getId());
		}
		post(newCommentUrl, params, callback, String.class);
	}

	/**
	 * 添加赞扬
	 * 
	 * @param params
	 * @param callback
	 */
	public void addPraise(RequestParams params, ResponseCallback callback) {
		User user = MyApp.getInstance().readUser();
		if (user != null) {
			params.put("foremanId", user.getId());
		}
		post(newPraiseUrl, params, callback, String.class);
	}

	/**
	 * 取消赞扬
	 * 
	 * @param params
	 * @param callback
	 */
	public void cancelPraise(RequestParams params, ResponseCallback callback) {
		User user = MyApp.getInstance().readUser();
		if (user != null) {
			params.put("foremanId", user.getId());
		}
		post(cancelPraiseUrl, params, callback, String.class);
	}

	/**
	 * 删除自己邻里圈发布的内容
	 * 
	 * @param params
	 * @param callback
	 */
	public void deleteNeighbour(RequestParams params, ResponseCallback callback) {
		post(deleteNeighbourUrl, params, callback, String.class);
	}

	/**
	 * 本地城市邻里圈列表
	 * 
	 * @param callback
	 */
	public void loadCityNeighbours(int startIndex, int pageSize, ResponseCallback callback) {
		User user = MyApp.getInstance().readUser();
		RequestParams params = new RequestParams();
		params.put("startIndex", startIndex);
		params.put("pageSize", pageSize);
		// The city list also sends cityId. With no stored user, the request still goes out, but
		// without id, foremanId or cityId.
		params.put("searchType", AppConfig.searchTypeCity);
		if (user != null) {
			params.put("id", user.getId());
			params.put("foremanId", user.getId());
			params.put("cityId", user.getCityId());
		}
		post(neighbourListUrl, params, callback, NeighbourBean.class);
	}

	/**
	 * 加载区域邻里圈列表，仅在已登录时请求
	 * 
	 * @param startIndex
	 */
	public void loadAreaNeighbours(int startIndex, int pageSize, ResponseCallback callback) {
		User user = MyApp.getInstance().readUser();
		RequestParams params = new RequestParams();
		params.put("startIndex", startIndex);
		params.put("pageSize", pageSize);
		params.put("searchType", AppConfig.searchTypeArea);
		// The request is sent only when a user is stored. Otherwise nothing is posted and the
		// callback is never called, so callers get no onSuccess or onError.
		if (user != null) {
			params.put("id", user.getId());
			params.put("foremanId", user.getId());
			params.put("areaId", "1");
			post(neighbourListUrl, params, callback, NeighbourBean.class);
		}
	}

	/**
	 * 加载邻里圈详细内容
	 * 
	 * @param params
	 * @param callback
	 */
	public void loadNeighbourDetail(RequestParams params, ResponseCallback callback) {
		User user = MyApp.getInstance().readUser();
		if (user != null) {
			params.put("foremanId", user.getId());
		}
		// The detail view is the one call here that returns NeighborDetialBean.
		post(neighbourDetailUrl, params, callback, NeighborDetialBean.class);
	}

	/**
	 * Posts to any given URL, such as newEasyNeighbourUrl, with the same foremanId rule and a
	 * String.class result. params is marked final, but it is still modified.
	 */
	public void postToUrl(String url, final RequestParams params, ResponseCallback callback) {
		User user = MyApp.getInstance().readUser();
		if (user != null) {
			params.put("foremanId", user.getId());
		}
		post(url, params, callback, String.class);
	}

	/**
	 * 加载TA的邻里圈
	 * 
	 * @param params
	 * @param callback
	 */
	public void loadTaNeighbours(RequestParams params, ResponseCallback callback) {
		// Unlike most calls here, this one adds no foremanId; only the caller's params are sent.
		post(taNeighbourUrl, params, callback, UserHomePagerBean.class);
	}
}
