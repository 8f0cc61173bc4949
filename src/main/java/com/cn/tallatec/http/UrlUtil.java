/*
 * Holds the address of every HTTP endpoint the app calls, as string constants. Each address joins
 * one shared base URL with a path ending in ".do". The paths fall under four groups:
 * /client/solarStation, /client/user, /client/operation and /client/solarHot. Each constant is a
 * compile-time constant expression, so editing the base changes every endpoint in this source.
 * Classes compiled separately keep the inlined old strings until they are rebuilt. Constants are
 * matched to endpoints by name, so renaming one, such as the mixed-case EXCEPTdeal, breaks every
 * caller that uses it.
 */
package com.cn.tallatec.http;

/**
 * Declares only public static final fields and no methods or constructor, so callers read the
 * constants through the class name. Any instance created through the implicit public constructor
 * carries no state of its own. Adding a new endpoint means adding another constant built from
 * BASEURL in the same way, with a path that starts with a slash. The numbered comments above the
 * fields are only labels, and two different report endpoints share the label 23.
 */
public class UrlUtil {

    /**
     * Holds the scheme, host, port and context path, with no trailing slash, because every path
     * appended below begins with "/". For example, BASEURL + "/client/user/userInfo.do" yields the
     * base followed directly by that path with exactly one slash between them. Adding a trailing
     * slash here would put a double slash into every endpoint address in this class.
     */
    public static final String BASEURL = "http://app-server.example:8082/swd-app";
    //1 登录
    public static final String LOGIN = BASEURL + "/client/solarStation/userLogin.do";
    //2 城市列表
    public static final String CITYLIST = BASEURL + "/client/solarStation/provinceList.do";
    //3 获取城市列表
    public static final String USERCITYLIST = BASEURL + "/client/solarStation/getCityList.do";
    //4 配置推送手机号
    public static final String SETPHONE = BASEURL + "/client/user/configPhone.do";
    //5 发送验证码
    public static final String GETYZM = BASEURL + "/client/user/sendVerifyCode.do";
    //6 忘记密码
    public static final String FORGETPWD = BASEURL + "/client/user/forgetPwd.do";
    //7 获取用户信息
    public static final String USERINFO = BASEURL + "/client/user/userInfo.do";
    //8 修改密码
    public static final String UPDATEPWD = BASEURL + "/client/user/modifyPwd.do";
    //9 检查版本更新
    public static final String UPDATAVERSION = BASEURL + "/client/solarStation/checkUpdate.do";
    //10 下载回调
    public static final String DOWNVERSION = BASEURL + "/client/solarStation/download.do";
    //11 排查计划列表
    public static final String MAINTAINPOLLINGLIST = BASEURL + "/client/operation/inspectList.do";
    //12 排查计划详情
    public static final String MAINTAINPOLLINGDETAIL = BASEURL + "/client/operation/inspectDetail.do";
    //13 电站列表
    public static final String MAINTAINSTATIONLIST = BASEURL + "/client/operation/stationList.do";
    //14 详细电站情况
    public static final String MAINTAINSTATIONREDETAIL = BASEURL + "/client/operation/stationDetail.do";
    //15 添加排查计划
    public static final String ADDPOLLING = BASEURL + "/client/operation/addInspect.do";
    //16 综合汇流箱列表
    public static final String MAINTAINCOMBINERBOXLIST = BASEURL + "/client/operation/unionboxDetail.do";
    //17 逆变器列表
    public static final String MAINTAININVERTERLIST = BASEURL + "/client/operation/inverterDetail.do";
    //18 历史异常列表
    public static final String EXCEPTREPORTLIST = BASEURL + "/client/operation/exceptReport.do";
    //19 异常列表
    public static final String EXCEPTLIST = BASEURL + "/client/operation/exceptList.do";
    //20 异常详情
    public static final String EXCEPTDETAIL = BASEURL + "/client/operation/exceptDetail.do";
    //21 处理异常
    public static final String EXCEPTdeal = BASEURL + "/client/operation/dealExcept.do";
    //22 维护首页接口
    public static final String MAINTAINSTATIONREPORTINFO = BASEURL + "/client/operation/report.do";
    //23 实时发电量
    public static final String MAINTAINSTATIONDAYREPORT = BASEURL + "/client/operation/dailyReport.do";
    //23 实时发电量
    public static final String MAINTAINSTATIONDAYREPORTNEW = BASEURL + "/client/operation/realDayReport.do";
    //24 月发电量
    public static final String MAINTAINSTATIONMONTHREPORT = BASEURL + "/client/operation/monthReport.do";
    //25 年发电量
    public static final String MAINTAINSTATIONYEARREPORT = BASEURL + "/client/operation/yearReport.do";
    //26 环境温度及光照度
    public static final String MAINTAINSTATIONENVTEMP = BASEURL + "/client/operation/envList.do";
    //27 我的团队
    public static final String MYTEAMLIST = BASEURL + "/client/user/myTeam.do";
    //28 屋顶列表
    public static final String ROOFTOPLIST = BASEURL + "/client/solarHot/roofList.do";
    //29 热点咨询
    public static final String HOTNEWS = BASEURL + "/client/solarHot/newsList.do";
    //30 热点电站列表
    public static final String HOTPOWERLIST = BASEURL + "/client/solarHot/stationList.do";
    //31 热点电站详情
    public static final String HOTPOWERDETAIL = BASEURL + "/client/solarHot/stationDetail.do";
    //32 屋顶详情
    public static final String ROOFTOPDETAIL = BASEURL + "/client/solarHot/roofDetail.do";
    //33 资讯详情
    public static final String NEWSDETAIL = BASEURL + "/client/solarHot/newsDetail.do";
    //34 资讯点赞
    public static final String PRAISENEWS = BASEURL + "/client/solarHot/praiseNews.do";
    //35 我的屋顶列表

    public static final String MYROOFTOPLIST = BASEURL + "/client/user/myRoofList.do";
    //36 我的屋顶详情
    public static final String MYROOFTOPDETAIL = BASEURL + "/client/user/roofDetail.do";
    //37 发布屋顶
    public static final String UPLOADROOF = BASEURL + "/client/solarHot/publishRoof.do";

}
