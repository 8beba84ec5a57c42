/*
 * Holds the app's shared constants: preference keys, handler message codes, download states,
 * analytics action types, server addresses, local paths and screen sizes. Most fields are
 * compile-time constants, but the non-final ones and those built from method calls are set when
 * the class is first used. Those calls go to Util for storage paths and to the
 * MixPlayerApplication singleton for screen size, so that instance must already exist. If it does
 * not and the call throws, class setup fails and every later use of Constant fails too. Static
 * fields start in the order written, so each derived field relies on fields declared above it.
 */
package com.nortetec.bazaar;

import com.nortetec.bazaar.util.Util;

/**
 * Final, so it cannot be subclassed; every member is static and is read as Constant.NAME.
 */
public final class Constant {
	/**
	 * Not final, so any code may reassign it at runtime, and later readers see the new value
	 * rather than this initial one.
	 */
	public static String APK_TYPE = "BOOKSHELF";

	/**
	 * Float ratios keyed by the model label in each trailing comment. IPHONE_6 and IPHONE_6_PLUS
	 * differ only by about 0.0009 (1.7786666 against 1.7777778), so matching a computed ratio to
	 * one of them needs a tolerance below that.
	 */
	public static final float IPHONE_OTHER = 1.5F; // other
	public static final float IPHONE_5 = 1.775F; // 5 or 5c
	public static final float IPHONE_6 = 1.7786666F; // 6
	public static final float IPHONE_6_PLUS = 1.7777778F; // 6plus

	/**
	 * ImageLoader缓存路径
	 */
	public static String ImageLoaderCache = "ImageCache";
	
	/**
	 * 应用包名
	 */
	public static String APP_PACKAGE_NAME = "com.imobile.mixobserver";
	
	/**
	 * 应用标识
	 */
	public static final String APP_ID = "itrends";

	/**
	 * 在线服务器ChannelId
	 */
	public static final String ChannelId = "2";

	/**
	 * 在线服务器ProgramId
	 */
	public static final String ProgramId = "6003";


    /**
     * app推荐服务来源唯一标识
     */
    public static final String APP_REFER="91";
	/** 应用版本号 */
	public static final String APP_VERSION = "1.0.0";

	/**
	 * 应用资源公共文件生成跟目录
	 */
	public static String ROOT_PATH;

	/**
	 * Joined between slashes onto the SD card path and the inner data path to form the two
	 * resource roots further down.
	 */
	public static final String APPLICATION_DIR = "iThrends";
	
	/**
	 * 应用资源存放目录
	 */
	public static String BASE_PATH = Util.getSDCardPath()
			+ GlobalSettingParameter.mBaseFilePath;
	/**
	 * 是否启用下载工具调试日志
	 */
	public static final boolean ENABLE_DOWNLOADMANAGER_DEBUG_LOG = true;

	/**
	 * Read once from the application singleton when Constant is set up. Because it is a non-final
	 * float, later code may overwrite it while SCREEN_W keeps the first value.
	 */
	public static float ORIGINAL_SCREEN_W = MixPlayerApplication.getInstance()
			.getScreenWidth();

	/**
	 * Same one-time read as the width above, kept separately from SCREEN_H so it can be
	 * reassigned.
	 */
	public static float ORIGINAL_SCREEN_H = MixPlayerApplication.getInstance()
			.getScreenHeight();

	/**
	 * 屏幕宽
	 */
	public static final int SCREEN_W = MixPlayerApplication.getInstance()
			.getScreenWidth();

	/**
	 * 屏幕高
	 */
	public static final int SCREEN_H = MixPlayerApplication.getInstance()
			.getScreenHeight();


	/**
	 * 内容宽，初始为屏幕的宽
	 */
	public static int CONTENT_W = SCREEN_W;

	/**
	 * 内容高，初始为屏幕的高
	 */
	public static int CONTENT_H = SCREEN_H;

	/**
	 * 屏幕不同分辨率X轴放大缩小比例因子
	 */
	public static float SCREEN_X_SCALE_RATE = 1f;

	/**
	 * 屏幕不同分辨率Y轴放大缩小比例因子
	 */
	public static float SCREEN_Y_SCALE_RATE = 1f;
	
	/**主页书籍封面宽度*/
	public static int CONTENT_COVER_W = 140;
	
	/**主页书籍封面高度*/
	public static int CONTENT_COVER_H = 200;
	
	/**
	 * URL根地址KEY
	 */
	public static final String KEY_URL_ROOT = "url_root";

	/**
	 * 当前阅读的杂志/期刊/专辑名称
	 */
	public static final String KEY_CURRENT_BOOK_TITLE = "current_book_title";

	/**
	 * 当前阅读的杂志/期刊/专辑代号
	 */
	public static final String KEY_CURRENT_BOOK_NAME = "current_book_name";
	/**
	 * 当前阅读的杂志目录地址
	 */
	public static final String KEY_CURRENT_BOOK_FOLDER = "";

	/**
	 * 当前阅读的杂志/期刊/专辑离线包路径
	 */
	public static final String KEY_CURRENT_BOOK_PATH = "current_book_path";

	/**
	 * 当前阅读的杂志ID
	 */
	public static final String KEY_CURRENT_BOOK_ID = "current_book_id";

	/**
	 * 当前阅读的杂志页面宽度
	 */
	public static final String KEY_CURRENT_BOOK_WIDTH = "current_book_width";

	/**
	 * 当前阅读的杂志页面高度
	 */
	public static final String KEY_CURRENT_BOOK_HEIGHT = "current_book_height";

	/**
	 * 当前阅读的杂志ITEMID
	 */
	public static final String KEY_CURRENT_BOOK_ITEMID = "current_book_itemid";

	/**
	 * 当前阅读的杂志期数
	 */
	public static final String KEY_CURRENT_BOOK_ISSUE = "current_book_Issue";

	/**
	 * 当前阅读的杂志MAGAZINEID
	 */
	public static final String KEY_CURRENT_BOOK_MAGAZINEID = "current_book_magazineid";

	/**
	 * Preference key for the year of the current item, used alongside the other KEY_CURRENT_BOOK_*
	 * keys.
	 */
	public static final String KEY_CURRENT_BOOK_ITEM_YEAR = "current_book_item_year";
	
	/**
	 * 当前阅读的杂志Spen支持
	 */
	public static final String KEY_CURRENT_BOOK_SPEN_ENABLE = "current_book_spen_enable";

	
	/**
	 * 当前阅读页面翻页模式,CONTEXT:惯性加速度,PAGE:一次一页
	 */
	public static final String KEY_CURRENT_BOOK_STYLE = "current_book_style";
	
	/**
     * 当前阅读内容模式,default:默认,native:中文PDF,h5：中文HTML5,national：英文
     */
    public static final String KEY_CURRENT_BOOK_H5_TYPE = "current_book_h5_type";
    
    /**
     * 当前阅读页面翻页模式,horizontal:横版阅读,vertical:竖版阅读
     */
    public static final String KEY_CURRENT_BOOK_ORIENTATION = "current_book_orientation";
    
    /**
     * 当前阅读H5资源存放路径
     */
    public static final String KEY_CURRENT_BOOK_H5_PATH = "current_book_h5_path";
    
    /**
     * 当前阅读杂志 版本号
     */
    public static final String KEY_CURRENT_BOOK_VERSION = "current_book_version";
    
    /**
     * 当前阅读杂志使用Wifi网络下载
     */
    public static final String KEY_CURRENT_BOOK_USE_WIFI_DOWNLOAD = "current_book_use_wifi_download";

	/**
	 * 当前阅读的章节
	 */
	public static final String KEY_CURRENT_CHAPTER = "current_chapter";

	/**
	 * 当前阅读的页码
	 */
	public static final String KEY_CURRENT_PAGE = "current_page";

	/**
	 * 当前阅读章节的相对位
	 */
	public static final String KEY_CURRENT_DISTANCE = "current_distance";

	/**
	 * 当前阅读文章分享信息
	 */
	public static final String KEY_CURRENT_SHARE_CONTENT = "current_share_content";
	
	/**
	 * 当前类别名称
	 */
	public static final String KEY_CURRENT_CATEGORY_NAME = "current_category_name";
	
	/**
	 * Page object type tags, matched as exact case-sensitive strings, for example "slideShow" with
	 * a capital S.
	 */
	public static final String OBJECT_WEBBROWSER = "webBrowser";
	public static final String OBJECT_IMAGEPAN = "imagePan";
	public static final String OBJECT_BUTTON = "button";
	public static final String OBJECT_PANORAMA = "panorama";
	public static final String OBJECT_SLIDESHOW = "slideShow";
	public static final String OBJECT_MAP = "map";
	public static final String OBJECT_VIDEO = "video";
	public static final String OBJECT_AUDIO = "audio";
	public static final String OBJECT_ANIMATOR = "animator";
	public static final String OBJECT_PICTURE = "picture";
	/**
	 * Resource kind tags, kept apart from the object tags above.
	 */
	public static final String RESOURCE_IMAGE = "image";
	public static final String RESOURCE_TEXT = "text";
	/**
	 * Tag value for a page-turn setting.
	 */
	public static final String TURNING_FORBIDDEN = "forbidden";

	/** 当前阅读页面翻页模式,CONTEXT:惯性加速度 */
	public static final int SCALE_CHAPTER = 0;
	/** 一次一页 */
	public static final int SCALE_PAGE = 1;

	/**
	 * 网络状态，网络不可用
	 */
	public static final int NETWORK_STATUS_NONE = 0;
	/**
	 * 网络状态，wifi网络可用
	 */
	public static final int NETWORK_STATUS_WIFI = 1;
	/**
	 * 网络状态，GPRS可用
	 */
	public static final int NETWORK_STATUS_GPRS = 2;

	/**
	 * 页面之间切换类型,AmplificationType，从左到右
	 */
	public static final int LEFT_TO_RIGHT = -1;

	/**
	 * 页面之间切换类型,AmplificationType，从右到左
	 */
	public static final int RIGHT_TO_LEFT = 1;

	/**
	 * 页面之间切换类型,AmplificationType，从上到下
	 */
	public static final int TOP_TO_BOTTOM = 2;

	/**
	 * 页面之间切换类型,AmplificationType，从下到上
	 */
	public static final int BOTTOM_TO_TOP = -2;
	/**
	 * 添加OBJECT对象
	 */
	public static final int ADD_OBJECTS = 1001;
	/**
	 * 隐藏TOAST
	 */
	public static final int HIDE_TOAST = 1000;
	/**
	 * 显示TOAST
	 */
	public static final int SHOW_TOAST = 999;

	/**
	 * 显示网络提示对话
	 */
	public static final int SHOW_NET_PROMPT_DIALOG = 201;

	/**
	 * 导航界面上次翻页时间偏移值
	 */
	public static final int FLIPPER_DISTANCE = 100;

	/**
	 * 下载初始状态,未下载
	 */
	public static final int STATE_NOT_DOWNLOAD = -99;

	/**
	 * 下载状态,用户主动暂停
	 */
	public static final int STATE_PAUSE_INITIATIVE = -1;

	/**
	 * 下载状态,被动暂停
	 */
	public static final int STATE_PAUSE_PASSIVE = -2;

	/**
	 * 下载状态,下载完成
	 */
	public static final int STATE_COMPLETE = 0;

	/**
	 * 下载状态,下载中
	 */
	public static final int STATE_DOWNLOADING = 1;

	/** 所有资源暂停 */
	public static final int ALL_RESOURCE_PAUSE = 115;

	/**
	 * 每次在线订阅，下载下阅读前，最多可下载杂志数量
	 */
	public static final int COULD_DOWNLOAD_BOOK_NUM_BEFORE_LOGIN = 8;

	// 下载杂志
	public static final int DOWNLOAD_BOOK = 106;

	// 下载完成
	public static final int DOWNLOAD_FINISH = 107;
	// 暂停下载
	public static final int PAUSE_DOWNLOAD = 108;
	// 恢复下载
	public static final int RESUME_DOWNLOAD = 109;
	// 跳转到本地杂志发出的UI更新
	public static final int JUMP_TO_LOCAL = 110;
	/** 展示 */
	public static final int OPEN_BOOK = 104;
	/** 刷新首页封面 */
	public static final int REFRESH_BOOKCOVERS = 105;
	/** 开始下载 */
	public static final int START_DOWNLOADING = 112;
	/** 解压开始 */
	public static final int UNZIP_START = 113;
	/** 解压完毕 */
	public static final int UNZIP_FINISH = 114;

	/*************************************************** 本机数据结构 ***************************************/

	/**
	 * 本地资源目录
	 */
	public static final String LOCAL_BOOK_DIRECTORY_NAME = "MixReader";
	/**
	 * 本地资源文件
	 */
	public static final String LOCAL_RESOURCE_FILE_NAME = "mix.xml";

	/** 杂志列表 */
	public static final String MAGAZINE_LIST = "clientinterface.ashx?action=magazinelist&equipment=iphone";

	/** 杂志列表URL */
	public static final String MAGAZINE_LIST_URI = "https://tcs1.server.example/clientinterface.ashx?action=magazinelist&equipment=iphone";

	/**
	 * Appended directly to each resource root to give the two magazine-list paths at the end of
	 * the class.
	 */
	public static final String LOCAL_MAGAZINE_LIST_FILE_NAME = "magazine_list";

	/** MCI_sdk接口添加bean key */
	public static final String MCI_ACTIONTYPE_SoftwareUpdateUserTable = "SoftwareUpdateUserTable";
	/**
	 * Table-name keys for the MCI SDK, each equal to the text after the MCI_ACTIONTYPE_ prefix.
	 */
	public static final String MCI_ACTIONTYPE_AllTable = "AllTable";
	public static final String MCI_ACTIONTYPE_LoginUserTable = "LoginUserTable";
	public static final String MCI_ACTIONTYPE_PageReadUserTable = "PageReadUserTable";
	public static final String MCI_ACTIONTYPE_ContentReadUserTable = "ContentReadUserTable";
	public static final String MCI_ACTIONTYPE_ElementReadUserTable = "ElementReadUserTable";
	public static final String MCI_ACTIONTYPE_ContentDownloadUserTable = "ContentDownloadUserTable";
	public static final String MCI_ACTIONTYPE_ContentPreviewUserTable = "ContentPreviewUserTable";
	public static final String MCI_ACTIONTYPE_UserDefinedEventUserTable = "UserDefinedEventUserTable";
	public static final String MCI_ACTIONTYPE_FirstLoginUserTable = "FirstLoginUserTable";
	// 阅读内容广告类型actiontype
	public static final int ACTIONTYPE_NONE = 0;
	/**
	 * Action codes share numbers: ACTIONTYPE_VIEW, ACTIONTYPE_DOWNLOAD and ACTIONTYPE_OPEN_APP are
	 * all 1. A receiver that sees only the int must tell them apart from context.
	 */
	public static final int ACTIONTYPE_VIEW = 1;
	public static final int ACTIONTYPE_OPEN_2LEVEL_MAGAZINE = 2;
	public static final int ACTIONTYPE_DONE = 3;
	/**
	 * Same value as ACTIONTYPE_VIEW.
	 */
	public static final int ACTIONTYPE_DOWNLOAD = 1;
	public static final int ACTIONTYPE_OPEN_APP = 1;
	/**
	 * Equals ACTIONTYPE_DONE and ACTIONTYPE_BACK, all 3.
	 */
	public static final int ACTIONTYPE_CLOSE_APP = 3;
	// 第二次打开指定杂志目录actiontype
	public static final int ACTIONTYPE_OPEN_CATEGORY_MAGAZINE = 13;
	// 第三次打开指定杂志actiontype
	public static final int ACTIONTYPE_OPEN_SINGLE_MAGAZINE = 14;
	/**
	 * Equals ACTIONTYPE_PAUSE (4); the next two are both 5.
	 */
	public static final int ACTIONTYPE_VIEWAD = 4;
	public static final int ACTIONTYPE_CLICKAD = 5;
	public static final int ACTIONTYPE_DELETE = 5;
	// 阅读内容广告类型actiontype
	// 分享
	public static final int ACTIONTYPE_FEEDBACK = 6;
	/**
	 * The share and register group runs 7 through 12. ACTIONTYPE_LOGIN_OK below reuses 6 from
	 * ACTIONTYPE_FEEDBACK.
	 */
	public static final int ACTIONTYPE_WEIBO_AUTH = 7;
	public static final int ACTIONTYPE_WEIBO_DESTROY = 8;
	public static final int ACTIONTYPE_WEIBO_SEND = 9;
	public static final int ACTIONTYPE_REGISTER_OPEN = 10;
	public static final int ACTIONTYPE_REGISTER = 11;
	public static final int ACTIONTYPE_REGISTER_OK = 12;
	public static final int ACTIONTYPE_LOGIN_OK = 6;
	// 广告
	public static final int ACTIONTYPE_BACK = 3;
	/**
	 * Same number as ACTIONTYPE_VIEWAD.
	 */
	public static final int ACTIONTYPE_PAUSE = 4;

	/**
	 * Action name for the network-change intent; it must match exactly between sender and
	 * receiver.
	 */
	public static final String MCI_LISTEN_SERVICE_ACTION_NETWORK_STATE_CHANGE = "com.nortetec.smagazine.ACTION_NETWORK_STATE_CHANGE";
	/**
	 * Key paired with the action above, naming the network state entry.
	 */
	public static final String MCI_LISTEN_SERVICE_KEY_NETWOK_STATE = "network_state";

	/** 图片编辑预览图高度跟宽度: */
	public static final int DETAILS_PREVIEW_WIDTH = 180;
	/**
	 * Preview size in pixels, taller than wide (180 by 300).
	 */
	public static final int DETAILS_PREVIEW_HEIGHT = 300;

	/** 书籍封面尺寸 */
	public static final int MAGAZINE_WIDTH = 340;
	/**
	 * Cover size; MAGAZINE_WIDTH_OFFSET below is one tenth of MAGAZINE_WIDTH (34 of 340).
	 */
	public static final int MAGAZINE_HEIGHT = 560;

	public static final int MAGAZINE_WIDTH_OFFSET = 34;
	/** 书籍页面尺寸 */
	public static final int PAGE_WIDTH = 144;
	/**
	 * Page thumbnail size with a 5-pixel PAGE_OFFSET.
	 */
	public static final int PAGE_HEIGHT = 240;
	public static final int PAGE_OFFSET = 5;

	/** 基于地图的LBS接口地址 */
	public static final String LBS_BASE_PATH = GlobalSettingParameter.HOST_NAME
			+ "ClientInterface.ashx?action=lbs&categoryid=";

	/**
	 * MAGAZINE_LIST_URI above is exactly this root followed by MAGAZINE_LIST.
	 */
	public static final String SERVER_PATH = "https://tcs1.server.example/";

	/**
	 * Second host, reached over plain http, unlike the https root above.
	 */
	public static final String SERVER_PATH_2 = "http://tcs2.server.example/";

	/**
	 * 应用资源生成跟目录
	 */
	public static final String LOCAL_SDCARD_RESOURCE_ROOT_DIR = Util
			.getSDCardPath() + "/" + APPLICATION_DIR + "/";
	/**
	 * Same layout as the SD card root, but under the app's inner data path.
	 */
	public static final String LOCAL_INNER_RESOURCE_ROOT_DIR = Util
			.getInnerDataPath() + "/" + APPLICATION_DIR + "/";

	/**
	 * Path is the SD card path + "/" + APPLICATION_DIR + "/" + "magazine_list"; there is no
	 * separator before the file name because the root already ends in "/".
	 */
	public static final String LOCAL_SDCARD_MAGAZINE_LIST_FILE_PATH = LOCAL_SDCARD_RESOURCE_ROOT_DIR
			+ Constant.LOCAL_MAGAZINE_LIST_FILE_NAME;

	/**
	 * Inner-storage twin of the path above, built the same way.
	 */
	public static final String LOCAL_INNER_MAGAZINE_LIST_FILE_PATH = LOCAL_INNER_RESOURCE_ROOT_DIR
			+ Constant.LOCAL_MAGAZINE_LIST_FILE_NAME;
}
