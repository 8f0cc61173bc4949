/*
 * Builds the request parameters for each call the app makes to its solar-station server and passes
 * them, with a fixed endpoint and the caller's ServerCallback, to HTTP.serverCall. Most methods
 * start a fresh HashMap, fill the shared fields through setPublicParam (client type and app
 * version) and setUserIdInfo (user id and session read from DE), add their own fields, then log
 * the map with LogUtil.d before sending. The login, password-change and forgotten-password calls
 * send passwords only as MD5 text from Md5Tools and log a copy without them. The weather lookup
 * goes to a separate public service and sends no parameter map.
 */
package com.cn.tallatec.http.api;

import android.content.Context;

import cn.selmero.mylibrary.utils.SystemTool;

import com.cn.tallatec.http.HTTP;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.properties.DE;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.Md5Tools;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Holds no fields; every method is static and builds its own map, so no request shares parameters
 * with another and calls need no particular order.
 */
public class STCJApi {
	/**设置基本参数**/
	public static void setPublicParam(Context context, HashMap<String, Object> params) {
		// Adds the two fields sent with most requests. put replaces any value already under the
		// same key, so calling this again on one map only rewrites the same two entries.
		params.put("clientType", "1"); 		//客户端类型：1-Android
		// Read from DE on each call, so the value sent is whatever DE returns at that moment; this
		// is a different DE getter from the getVersionName used by updateApk.
		params.put("version", DE.getVersion(context));		//软件版本号
	}
	
	/**设置userID和userToken字段**/
	public static void setUserIdInfo(Context context, HashMap<String, Object> params) {
		// Nothing here checks whether a user id or session has been stored; whatever DE returns,
		// null included, goes into the map as is.
		params.put("userId", DE.getUserId(context));
		// The session value is sent under the key userToken.
		params.put("userToken", DE.getSession(context));
	}

	/**升级**/
	public static void updateApk(Context context, ServerCallback callback) {
		// Sends only versionNum, without clientType, version, userId or userToken, so this request
		// does not depend on stored user data.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("versionNum", DE.getVersionName(context)); 			//现在版本号
		LogUtil.d("updateApk", params.toString());
		String Url = "http://solar-station.example:8082/swd-app/client/solarStation/checkUpdate.do";
		HTTP.serverCall(context, Url, params, callback);
	}
	
	/**下载安装包**/
	public static void downApk(Context context, String verId, ServerCallback callback) {
		// Like updateApk, this sends none of the common fields; verId is passed through unchanged.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("verId", verId); 			//版本号ID
		LogUtil.d("downApk", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/solarStation/download.do", params, callback);
	}

	/**获取对应城市的天气信息**/
	public static void getWeather(Context context, String location, ServerCallback callback) {
		// Every occurrence of the character 市 is removed from location and the rest is appended to
		// the query string as given; a null location throws NullPointerException here, before any
		// request.
		String url = "http://wthrcdn.etouch.cn/weather_mini?city="
				+ location.replace("市", "");
		LogUtil.d("getWeather", url);
		// Uses the serverCall overload without a parameter map, since the city is already carried
		// in the URL.
		HTTP.serverCall(context, url, callback);
	}
	
	
	/**登录**/
	public static void login(Context context, String account, String pwd, ServerCallback callback){
		// Adds the common fields but leaves out userId and userToken; the account, the hashed
		// password and the device IMEI are sent instead.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		params.put("userAccount", account);
		// The plain password never enters the map; only its MD5 text from Md5Tools is sent.
		params.put("userPasswd", Md5Tools.parseStrToMd5L32(pwd)); 				//用户密码
		params.put("imei", SystemTool.getPhoneIMEI(context)); 				//登录设备IMEI
		// The log uses a copy with userPasswd removed, so the hash stays out of the debug log
		// while params, which still holds it, goes to the server. Removing the key from params
		// itself would drop it from the request.
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("userPasswd");
		LogUtil.d("login", logParams.toString());
		String Url = "http://solar-station.example:8082/swd-app/client/solarStation/userLogin.do";
		HTTP.serverCall(context, Url, params, callback);
		
		String FAreaCardNo= "sasas";
		String FUserNo ="sasas";
		String FUserName= "sasas";
		String FDateBeg= "sasas";
		String FDateEnd1 ="http://parking.example/AndroidWebInterface.aspx?action=InsertParkInOutDetail&value={"
				+ "\"FAreaCardNo\":\""+FAreaCardNo+"\",\"FUserNo\":"+FUserNo+",\"FUserName\":"+FUserName+",\"FDateBeg\":"+FDateBeg+"}";
	}
	
	/**屋顶光伏列表**/
	public static void roofTopList(Context context, int pageIndex, ServerCallback callback) {
		// Page-based list: pageIndex is boxed to Integer in the Object map, and no page size is
		// sent.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("pageIndex", pageIndex);
		LogUtil.d("roofTopList", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/solarHot/roofList.do", params, callback);
	}
	/**我的屋顶光伏**/
	public static void myRoofTopList(Context context, int pageIndex, ServerCallback callback) {
		// Sends the same fields as roofTopList; only the endpoint differs.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("pageIndex", pageIndex);
		LogUtil.d("myRoofTopList", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/user/myRoofList.do", params, callback);
	}
	/** 屋顶光伏明细**/
	public static void roofTopDetail(Context context, String roofId, ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		// roofId is put between the two helper calls; since the map is keyed by name, this order
		// does not change what is sent.
		params.put("roofId", roofId);
		setUserIdInfo(context, params);
		LogUtil.d("roofTopDetail", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/solarHot/roofDetail.do", params, callback);
	}
	
	/** 我屋顶光伏明细**/
	public static void myRoofTopDetail(Context context, String roofId, ServerCallback callback) {
		// Builds the same map as roofTopDetail and sends it to a different endpoint.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		params.put("roofId", roofId);
		setUserIdInfo(context, params);
		LogUtil.d("myRoofTopDetail", params.toString()+ "http://solar-station.example:8082/swd-app/client/user/roofDetail.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/user/roofDetail.do", params, callback);
	}
	
	/**热点电站列表**/
	public static void hotPowerList(Context context, int pageIndex, ServerCallback callback) {
		// Same shape as the other paged lists: common fields, user fields and pageIndex only.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("pageIndex", pageIndex);
		LogUtil.d("hotPowerList", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/solarHot/stationList.do", params, callback);
	}

	/**热点电站**/
	public static void hotPowerDetail(Context context, String hstationId, ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// The id is sent under the key hstationId, as given by the caller.
		params.put("hstationId", hstationId);
		LogUtil.d("hotPowerDetail", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/solarHot/stationDetail.do", params, callback);
	}
	
	/**热点资讯列表**/
	public static void hotNewsList(Context context, int pageIndex, ServerCallback callback) {
		// Another paged list with pageIndex only and no page size.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("pageIndex", pageIndex);
		LogUtil.d("hotNewsList", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/solarHot/newsList.do", params, callback);
	}
	
	/**热点咨询新闻**/
	public static void newsDetail(Context context, String newsId, ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// newsId is passed through unchanged, along with the common and user fields.
		params.put("newsId", newsId);
		LogUtil.d("newsDetail", params.toString() + "-->http://solar-station.example:8082/swd-app/client/solarHot/roofDetail.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/solarHot/newsDetail.do", params, callback);
	}
	
	/**文章点赞**/
	public static void newsAddLike(Context context, String newsId, ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// Builds the same map as newsDetail; only the endpoint differs.
		params.put("newsId", newsId);
		LogUtil.d("newsAddLike", params.toString() + "-->http://solar-station.example:8082/swd-app/client/solarHot/roofDetail.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/solarHot/praiseNews.do", params, callback);
	}
	
	/**咨询上传屋顶**/
	public static void uploadRoof(Context context, int investType, int roofType, int face, int shape, 
			int struct, String area, String lightArea, String ownerName, String provinceId, String cityId,
			String districtId, String address, String phone, int proofType, String proofNum, String file,
			ServerCallback callback) {
		// Each argument is copied into the map under its own parameter name. The int codes
		// investType, roofType, face, shape, struct and proofType go as Integer and the rest as
		// String, so file is sent as text, not as a stream.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("investType", investType);
		params.put("roofType", roofType);
		params.put("face", face);
		params.put("shape", shape);
		params.put("struct", struct);
		params.put("area", area);
		params.put("lightArea", lightArea);
		params.put("ownerName", ownerName);
		params.put("provinceId", provinceId);
		params.put("cityId", cityId);
		params.put("districtId", districtId);
		params.put("address", address);
		params.put("proofType", proofType);
		params.put("proofNum", proofNum);
		params.put("phone", phone);
		params.put("file", file);
		LogUtil.d("uploadRoof", params.toString() + "-->http://solar-station.example:8082/swd-app/client/solarHot/publishRoof.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/solarHot/publishRoof.do", params, callback);
	}
	
	/**获取省份**/
	public static void getCityList(Context context, ServerCallback callback) {
		// Sends only the common and user fields; no province or city filter is passed.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		LogUtil.d("getCityList", params.toString() + "-->http://solar-station.example:8082/swd-app/client/solarStation/provinceList.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/solarStation/provinceList.do", params, callback);
	}
	
	/**获取用户所在城市列表**/
	public static void getUserCityList(Context context, ServerCallback callback) {
		// Like getCityList, this carries no filter of its own; the request differs only by
		// endpoint.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		LogUtil.d("getUserCityList", params.toString() + "-->http://solar-station.example:8082/swd-app/client/solarStation/getCityList.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/solarStation/getCityList.do", params, callback);
	}
	
	/**运维电站列表**/
	public static void stationList(Context context, int pageIndex, String stationName,
			String cityId, ServerCallback callback) {
		// stationName and cityId are put even when null or empty, so whether they act as filters
		// depends on how the server reads them, not on anything here.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("pageIndex", pageIndex);
		params.put("stationName", stationName);
		params.put("cityId", cityId);
		LogUtil.d("stationList", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/stationList.do", params, callback);
	}
	
	/**环境温度**/
	public static void environmentTemp(Context context, String stationId, String currentDate,
			ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("stationId", stationId);
		// currentDate is sent exactly as given, with none of the reformatting done in
		// getMonthReportInfo.
		params.put("currentDate", currentDate);
		LogUtil.d("environmentTemp", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/envList.do", params, callback);
	}
	
	/**运维首页日/月/年报表**/
	public static void reportInfo(Context context, String stationId, ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// Only stationId is added beyond the common and user fields.
		params.put("stationId", stationId);
		LogUtil.d("reportInfo", params.toString() + "-http://solar-station.example:8082/swd-app/client/operation/report.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/report.do", params, callback);
	}
	
	/**运维明细**/
	public static void maintainstationDetail(Context context, String stationId, ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// Sends the same stationId-only map as reportInfo, to a different endpoint.
		params.put("stationId", stationId);
		LogUtil.d("maintainstationDetail", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/stationDetail.do", params, callback);
	}
	
	/**逆变日报表**/
	public static void getDayReportInfo(Context context, String inverterId, String startDate, String date,
			ServerCallback callback) {
		// The request carries inverterId and date; date is passed through as given.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("inverterId", inverterId);
		params.put("date", date);
		LogUtil.d("getDayReportInfo", params.toString() + "-http://solar-station.example:8082/swd-app/client/operation/dailyReport.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/realDayReport.do", params, callback);
	}
	
	/**逆变月报表**/
	public static void getMonthReportInfo(Context context, String inverterId, String startDate, String endDate,
			ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("inverterId", inverterId);
		// Both dates must contain a '-' with a number after it. split gives the part before and
		// after it; a missing second part throws ArrayIndexOutOfBoundsException and a non-numeric
		// one throws NumberFormatException, both before any request.
		String[] start = startDate.split("-");
		String[] end = endDate.split("-");
		// The "00" pattern pads the month to two digits, so a month part of "7" becomes "07" while
		// "12" stays "12".
		DecimalFormat df = new DecimalFormat("00");
		// The year part is joined to the padded month with no separator, so "YYYY-7" becomes
		// "YYYY07"; any text after a second '-' is dropped.
		params.put("startMonth", start[0]+df.format(Integer.valueOf(start[1])));
		params.put("endMonth", end[0]+df.format(Integer.valueOf(end[1])));
		LogUtil.d("getMonthReportInfo", params.toString() + "-http://solar-station.example:8082/swd-app/client/operation/monthReport.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/monthReport.do", params, callback);
	}
	
	/**逆变年报表**/
	public static void getYearReportInfo(Context context, String inverterId, String startDate, String endDate,
			ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("inverterId", inverterId);
		// Unlike the month report, no parsing is done: startDate and endDate go out unchanged as
		// startYear and endYear, so callers supply the final text.
		params.put("startYear", startDate);
		params.put("endYear", endDate);
		LogUtil.d("getYearReportInfo", params.toString() + "-http://solar-station.example:8082/swd-app/client/operation/yearReport.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/yearReport.do", params, callback);
	}
	
	/**逆变列表**/
	public static void inverterList(Context context, String stationId,
			ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// Only stationId is added; the inverters are selected by station, not by any inverter id.
		params.put("stationId", stationId);
		LogUtil.d("inverterList", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/inverterDetail.do", params, callback);
	}
	
	/**汇流箱列表详情**/
	public static void combinerBoxList(Context context, String stationId,
			ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// Same stationId-only map as inverterList; only the endpoint differs.
		params.put("stationId", stationId);
		LogUtil.d("combinerBoxList", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/unionboxDetail.do", params, callback);
	}
	
	/**巡检列表**/
	public static void pollingList(Context context, String stationId, String startDate, String endDate,
			ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("stationId", stationId);
		// Both dates are sent as given, with no check that startDate comes before endDate.
		params.put("startDate", startDate);
		params.put("endDate", endDate);		
		LogUtil.d("pollingList", params.toString() + "-http://solar-station.example:8082/swd-app/client/operation/inspectList.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/inspectList.do", params, callback);
	}
	
	/**巡检详情**/
	public static void pollingDetail(Context context, String inspectId, ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		// inspectId is put before the user fields; because the map is keyed, the order has no
		// effect.
		params.put("inspectId", inspectId);
		setUserIdInfo(context, params);
		LogUtil.d("pollingDetail", params.toString());
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/inspectDetail.do", params, callback);
	}
	
	/**电站上传巡检**/
	public static void uploadPolling(Context context, String stationId, int panelStatus, String panelException, String panelImages,
			int confluxStatus, String confluxException, String confluxImages, int inverterStatus, String inverterException,
			String inverterImages, int monitorStatus, String monitorException, String monitorImages, String inspectTime,
			String weather, String temperature, String otherException, String otherResult,
			ServerCallback callback) {
		// Each of the four checked parts (panel, conflux, inverter, monitor) contributes a status
		// code as Integer plus exception text and image text, all taken unchanged from the
		// arguments.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("stationId", stationId);
		params.put("panelStatus", panelStatus);
		params.put("panelException", panelException);
		params.put("panelImages", panelImages);
		params.put("confluxStatus", confluxStatus);
		params.put("confluxException", confluxException);
		params.put("confluxImages", confluxImages);
		params.put("inverterStatus", inverterStatus);
		params.put("inverterException", inverterException);
		params.put("inverterImages", inverterImages);
		params.put("monitorStatus", monitorStatus);
		params.put("monitorException", monitorException);
		params.put("monitorImages", monitorImages);
		
		// The visit-wide fields follow: time, weather, temperature and the other findings, all
		// sent as strings.
		params.put("inspectTime", inspectTime);
		params.put("weather", weather);
		params.put("temperature", temperature);
		params.put("otherException", otherException);
		params.put("otherResult", otherResult);	
		LogUtil.d("uploadPolling", params.toString() + "-->http://solar-station.example:8082/swd-app/client/solarHot/publishRoof.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/addInspect.do", params, callback);
	}
	
	/**异常列表**/
	public static void exceptList(Context context, int exStatus, int pageIndex, int pageSize, ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// Unlike the other list calls, this one sends pageSize as well as pageIndex, both chosen
		// by the caller, together with the exStatus code.
		params.put("exStatus", exStatus);
		params.put("pageIndex", pageIndex);		
		params.put("pageSize", pageSize);		
		LogUtil.d("exceptList", params.toString() + "-http://solar-station.example:8082/swd-app/client/operation/exceptList.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/exceptList.do", params, callback);
	}
	
	/**异常详情**/
	public static void exceptDetail(Context context, String exId, ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// exId is the only field beyond the common and user ones.
		params.put("exId", exId);
		LogUtil.d("exceptList", params.toString() + "-http://solar-station.example:8082/swd-app/client/operation/exceptDetail.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/exceptDetail.do", params, callback);
	}
	
	/**异常处理**/
	public static void exceptDeal(Context context, String exId, String dealUser, String dealTime, String dealContent,
			ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// The handler, time and content are all free text passed through unchanged; no date format
		// is applied to dealTime.
		params.put("exId", exId);
		params.put("dealUser", dealUser);		
		params.put("dealTime", dealTime);		
		params.put("dealContent", dealContent);		
		LogUtil.d("exceptDeal", params.toString() + "-http://solar-station.example:8082/swd-app/client/operation/dealExcept.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/dealExcept.do", params, callback);
	}
	
	/**异常报表**/
	public static void xceptReportList(Context context, String stationId, String startDate,
			ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		params.put("stationId", stationId);
		// The startDate argument is sent under the key exDate.
		params.put("exDate", startDate);		
		LogUtil.d("xceptReportList", params.toString() + "-http://solar-station.example:8082/swd-app/client/operation/exceptReport.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/operation/exceptReport.do", params, callback);
	}
	
	/**修改密码**/
	public static void updatePwd(Context context, String oldPwd, String newPwd,
			ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// The old password's MD5 goes under userPasswd, the same key login uses, and the new one
		// under newPwd.
		params.put("userPasswd", Md5Tools.parseStrToMd5L32(oldPwd)); 				//oldPwd		
		params.put("newPwd", Md5Tools.parseStrToMd5L32(newPwd));		
		// Both hashes are removed only from the logged copy; params keeps them for the request.
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("userPasswd");
		logParams.remove("newPwd");
		LogUtil.d("updatePwd", logParams.toString() + "-http://solar-station.example:8082/swd-app/client/user/modifyPwd.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/user/modifyPwd.do", params, callback);
	}
	
	/**获取验证码**/
	public static void getYZM(Context context, String phone, ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// The phone number is sent as given, together with the common and user fields.
		params.put("phone", phone); 						
		LogUtil.d("getYZM", params.toString() + "-http://solar-station.example:8082/swd-app/client/user/sendVerifyCode.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/user/sendVerifyCode.do", params, callback);
	}
	
	/**手机配置**/
	public static void configPhone(Context context, String phone, String verifyCode,
			ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// Pairs the phone number with the verifyCode supplied by the caller, under the same common
		// and user fields as getYZM.
		params.put("phone", phone); 						
		params.put("verifyCode", verifyCode);						
		LogUtil.d("getYZM", params.toString() + "-http://solar-station.example:8082/swd-app/client/user/sendVerifyCode.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/user/configPhone.do", params, callback);
	}
	
	/**忘记密码**/
	public static void forgetPwd(Context context, String phone, String verifyCode, String newPwd,
			ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only common fields are added, with no userId or userToken. Calling setPublicParam twice
		// writes the same two keys again, so the map is the same as after one call.
		setPublicParam(context, params);
		setPublicParam(context, params);
		params.put("phone", phone); 						
		params.put("verifyCode", verifyCode);						
		// Only the new password is hashed; phone and verifyCode go as plain text.
		params.put("newPwd", Md5Tools.parseStrToMd5L32(newPwd));			
		// Only newPwd is dropped from the logged copy, so phone and verifyCode still appear in the
		// log.
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("newPwd");
		LogUtil.d("forgetPwd", logParams.toString() + "-http://solar-station.example:8082/swd-app/client/user/forgetPwd.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/user/forgetPwd.do", params, callback);
	}
	
	/**获取用户信息**/
	public static void userInfo(Context context, ServerCallback callback) {
		// No fields of its own: the user is identified by userId and userToken alone.
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);		
		LogUtil.d("userInfo", params.toString() + "-http://solar-station.example:8082/swd-app/client/user/sendVerifyCode.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/user/userInfo.do", params, callback);
	}
	
	/**我的团队列表**/
	public static void myTeamList(Context context, ServerCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		setPublicParam(context, params);
		setUserIdInfo(context, params);
		// Fixed first page with page size 100, so each call requests at most one page of up to 100
		// entries, and the caller cannot ask for later pages.
		params.put("pageIndex", 1); 						
		params.put("pageSize", 100);						
		LogUtil.d("myTeamList", params.toString() + "-http://solar-station.example:8082/swd-app/client/operation/exceptReport.do");
		HTTP.serverCall(context, "http://solar-station.example:8082/swd-app/client/user/myTeam.do", params, callback);
	}
}
