/*
 * Holds the app's shared settings as static fields: final request paths and full endpoints, final
 * switches for statistics collection, and mutable values such as host, base path, user id,
 * download path and log directory that other code can reassign at runtime. The relative paths
 * carry no host, so callers must join them to a base. Several end in "=" or "&", so a value or
 * more parameters are appended after them.
 */
package com.nortetec.bazaar;

import com.nortetec.bazaar.util.Util;

public class GlobalSettingParameter {
	public final static String SERVER_ADDRESS = "http://service-a.example/MiniService.asmx/GetServerList";
	public final static String HOTTEST_LIST = "clientinterface.ashx?action=hot&equipment=android";
	/**
	 * Ends with the user id parameter name, so the caller must append the id value; USER_ID starts
	 * empty until it is assigned.
	 */
	public final static String BOOK_LIST = "clientinterface.ashx?action=submagazinelist&equipment=android&userid=";
	public final static String AD_LIST = "clientinterface.ashx?action=ad&equipment=android";
	public final static String NEWS_LIST = "clientinterface.ashx?action=news&";
	public final static String STATISTIC_HOME = "http://stats.example/";
	/**
	 * Not final, unlike STATISTIC_HOME, so code can point requests at another host at runtime.
	 */
	public static String HOST_NAME = "http://stats.example/";
	public static String BASE_PATH = "";
	
	public static String mBaseFilePath = "/WorldScreen/"; 
	public static String USER_ID = "";
	/**
	 * Computed once, when the class is first initialised, so a storage path that changes later is
	 * not picked up unless this field is reassigned.
	 */
	public static String APP_DOWNLOAD_PATH = Util.getSDCardPath();
	public static String DOWNLOAD_APP_ADDRESS ="http://downloads.example/download/ipsviewer.apk";
	public final static String DOWNLOAD_ADDRESS = "publicationsController.do?cmd=downLoadSave&appDownloadStr=";//应用点击下载地址
	public final static String VEW_ADDRESS = "publicationsController.do?cmd=downViewSave&appViewStr=";//应用点击查看地址
	public final static String LOGIN_ADDRESS = "https://service-a.example/MiniService.asmx/Login";// 用户登录
	public final static String STATISTIC_ADDRESS = "Web/spss.ashx?action=android";
	public final static String SPSS_ONLINE = "clientinterface.ashx?action=spssonline&data=";//线上统计接口
	public final static String SPSS_OFFLINE = "clientinterface.ashx?action=spssoffline&data=";//线下统计接口
	public final static int STATISTIC_BATCH_COUNT = 2;//批量上报到服务器的个数
	public final static String NEW_SERVER = "http://news.example/trends/";
	public static String MCI_LOG_DIR="";
	public final static String MCI_LOG_NAME="crashInfo.txt";
	public final static String NEWS_DETAIL = "client/newsshow.aspx#id=";
	public final static boolean COLLECT_SPSS = true;
	public final static boolean COLLECT_MCISPSS = true;
	public final static boolean COLLECT_VIEW = true;
	public final static boolean COLLECT_DOWNLOAD = true;
}
