/*
 * Holds the string keys and numeric codes that name statistics events and their properties,
 * grouped into nested interfaces by purpose: event names, cache keys, storage keys,
 * install-reminder properties and states, ad statistic types, platform parameters, ad properties
 * and ad event names. It has no methods and no mutable state; callers only read these fields as
 * shared constants. Every String field is set by calling StringDecoder.decode while its enclosing
 * interface is initialized, so none is a compile-time constant and each is read at runtime rather
 * than inlined. The int codes in AdStatisticType are compile-time constants and are copied into
 * the classes that use them. Each nested interface is a separate type, initialized on first use of
 * one of its decoded fields, independently of the outer interface.
 */
package com.telmeno.core.statistics;

import unnamed.StringDecoder;

public interface IStatisticsConstant {
    /**
     * LOG_TAG is the only field of the outer interface itself; it is decoded when
     * IStatisticsConstant is initialized, which using a nested interface's field does not trigger,
     * and a class implementing IStatisticsConstant can use it unqualified.
     */
    String LOG_TAG = StringDecoder.decode("");

    /**
     * Several names here recur elsewhere as separate fields (AD_CLICK and AD_CONFIG_REQUEST in
     * EventName_AD, GAME_EVENT in PlatformType), so a reference must keep the nested interface
     * prefix to pick the intended one; a class implementing more than one of these interfaces
     * would get an ambiguous simple name.
     */
    interface EventName {
        //=========== 神策事件 ===============
        //闪屏页展示埋点
        String SA_LAUNCH =  StringDecoder.decode("");
        //神策启动
        String SA_SHOW =  StringDecoder.decode("");
        //神策退到后台
        String SA_HIDE =  StringDecoder.decode("");
        //神策界面点击
        String SA_CLICK =  StringDecoder.decode("");
        //广告展示
        String AD_SHOW =  StringDecoder.decode("");
        //广告点击
        String AD_CLICK =  StringDecoder.decode("");
        //广告请求
        String AD_REQUEST =  StringDecoder.decode("");
        //广告配置请求
        String REQUEST_AD_CONFIG =  StringDecoder.decode("");
        //广告加载错误
        String AD_LOAD_ERROR =  StringDecoder.decode("");
        //游戏入口点击
        String GAME_EVENT =  StringDecoder.decode("");
        //游戏入口游戏点击事件
        String GAME_EVENT_PLAY_EVENT =  StringDecoder.decode("");
        //弹窗展示
        String POP_SHOW =  StringDecoder.decode("");
        //安装提醒事件
        String AD_INSTALL_REMINDER =  StringDecoder.decode("");
        //widget 自主归因事件
        String WIDGET_EVENT =  StringDecoder.decode("");
        //活动展示
        String ACTIVITY_SHOW =  StringDecoder.decode("");
        //首次启动
        String APP_START =  StringDecoder.decode("");
        //下载开始
        String DOWNLOAD_START =  StringDecoder.decode("");
        //下载完成
        String DOWNLOAD_FINISH = StringDecoder.decode("");
        //安装完成
        String INSTALL_FINISH = StringDecoder.decode("");
        //统计sdk心跳
        String SDK_HEARTBEAT = StringDecoder.decode("");
        //请求广告配置
        String AD_CONFIG_REQUEST = StringDecoder.decode("");
        //app心跳
        String ACTIVITY_HEART_BEAT = StringDecoder.decode("");

    }

    //缓存key
    interface CACHE_KEY {
        /**
         * CACHE_KEY.SESSION_ID and PROPERTIES_AD.SESSION_ID are separate fields; qualify each use
         * so a cache key is not sent as an ad property or the reverse.
         */
        String EVENT_NAME = StringDecoder.decode("");
        String SESSION_ID = StringDecoder.decode("");
        String GROUP_SESSION_ID = StringDecoder.decode("");
        String EVENT_SESSION_ID = StringDecoder.decode("");
        String EVENT_INIT_TIME = StringDecoder.decode("");
        String PARAMS = StringDecoder.decode("");
        String OFFSET = StringDecoder.decode("");
        String SENSOR_LIST = StringDecoder.decode("");
    }

    //MMKV存储key
    interface MMKV_KEY {
        /**
         * These three keys are decoded together when MMKV_KEY is first used, so any one read runs
         * all three decode calls once.
         */
        String STAT_PACKAGE_UPLOAD_TIME = StringDecoder.decode("");
        String STAT_PACKAGE_GET_TIME = StringDecoder.decode("");
        String STAT_PACKAGE_DATA = StringDecoder.decode("");
    }

    //安装提醒属性
    interface InstallReminderProperties {
        /**
         * AD_TYPE and AD_PLACEMENT also exist in PlatformType, and AD_TYPE in PROPERTIES_AD; these
         * are distinct fields, each decoded on its own.
         */
        String INSTALL_STATE = StringDecoder.decode("");
        String AD_TYPE = StringDecoder.decode("");
        String AD_PLACEMENT = StringDecoder.decode("");
        String AD_RESOURCE_ID = StringDecoder.decode("");
        String AD_RESOURCE = StringDecoder.decode("");
    }

    //安装提醒状态
    interface InstallReminderState {
        /**
         * The state strings sit in their own interface, apart from the property names above;
         * nothing here binds them to INSTALL_STATE, so pairing a state with a property is left to
         * the caller.
         */
        String REMIND_INSTALL = StringDecoder.decode("");
        String THIRD_INSTALL = StringDecoder.decode("");
        String INSTALLED_BY_REMINDER = StringDecoder.decode("");
        String INSTALLED_BY_CSJ = StringDecoder.decode("");
    }

    //广告统计类型
    interface AdStatisticType {
        /**
         * Compile-time int constants are inlined into callers, so changing one needs recompiling
         * every user. The six codes are declared out of numeric order but cover 0 to 5 with no
         * repeats: SHOW 0, CLICK 1, INSTALL 2, VIDEO 3, DOWNLOAD 4, PRE_DOWNLOAD 5, so a new type
         * needs a number outside that range to stay distinct.
         */
        int CLICK = 1;
        int DOWNLOAD = 4;
        int INSTALL = 2;
        int PRE_DOWNLOAD = 5;
        int SHOW = 0;
        int VIDEO = 3;
    }

    /**
     * 【必须】借用于平台型sdk的公共参数: 在平台型sdk中，初始化的参数中添加这两个参数，存入到common_properties中
     */
    interface PlatformType {
        /**
         * The Javadoc above asks that platform SDKs pass these as initialization parameters into
         * common properties; the interface only supplies the key strings and stores nothing
         * itself.
         */
        String SA_PAGE =  StringDecoder.decode("");
        String EVENT_DURATION =  StringDecoder.decode("");
        String CK_MODULE = StringDecoder.decode("");
        String CONTENTID = StringDecoder.decode("");
        //广告类型
        String AD_TYPE = StringDecoder.decode("");
        //广告位
        String AD_PLACEMENT = StringDecoder.decode("");
        String AD_SOURCE = StringDecoder.decode("");
        //游戏入口来源
        String GAME_SOURCE = StringDecoder.decode("");
        String GAME_LIST = StringDecoder.decode("");// 游戏列表
        String GAME_LIST_PLAY = StringDecoder.decode("");// 游戏列表记事本大杀器
        String GAME_DURATION = StringDecoder.decode("");// 游戏时间
        String PLAY_GAME = StringDecoder.decode("");// 进入游戏
        String GAME_EVENT = StringDecoder.decode("");// 游戏 游玩事件
        /**
         * GAME_ID, PLAY_GAME_FROM and the other undocumented keys here are decoded with the rest
         * when PlatformType is first used.
         */
        String GAME_ID = StringDecoder.decode("");
        String PLAY_GAME_FROM = StringDecoder.decode("");
        String WINDOW_NAME = StringDecoder.decode("");//游戏结束抽奖弹窗

    }

    /**
     * 登录广告常用字段
     *
     */
    interface PROPERTIES_AD {
        //---------------------以下为公共参数----------------------
        String CONTENT_ID = StringDecoder.decode("");//应用包名
        /**
         * ADPOS_ID and SOURCE_ID carry the same trailing note, as do CONTENT_ID and
         * APP_PACKAGE_NAME, yet each is a separate field; use the field name itself rather than
         * the note to choose.
         */
        String ADPOS_ID = StringDecoder.decode("");//广告平台id
        String V_ADPOS_ID = StringDecoder.decode("");//虚拟广告位id
        String V_ADPOS_NAME = StringDecoder.decode("");//虚拟广告位name
        String ADPOS_DB_ID = StringDecoder.decode("");//广告位id
        String ADPOS_NAME = StringDecoder.decode("");//广告位名称
        String SOURCE_ID = StringDecoder.decode("");//广告平台id
        String PLACEMENT_ID = StringDecoder.decode("");//广告源id
        String MEDIATION = StringDecoder.decode("");//是否中介，是 ：1，否 ：0
        String MEDIATION_ID = StringDecoder.decode("");//广告位的广告组ID
        String UNIT_REQUEST_NUM = StringDecoder.decode("");//请求广告组位置 1 2 3 4
        String UNIT_REQUEST_TYPE = StringDecoder.decode("");//请求广告组属于：线上填充 ：-1，平台填充 ：0
        String BEST_WAITING = StringDecoder.decode("");//非最终返回时长
        String STG_ID = StringDecoder.decode("");//广告组ID
        String STG_NAME = StringDecoder.decode("");//广告组名称
        String CROWD_PACK_ID = StringDecoder.decode("");//广告位命中人群包id
        String AD_MODULE = StringDecoder.decode("");//广告模块
        String AD_MODULE_NAME = StringDecoder.decode("");//广告模块名称
        String STG_TYPE = StringDecoder.decode("");//广告组类型
        String IMPRESSION_TYPE = StringDecoder.decode("");
        String IMPRESSION_ORDER = StringDecoder.decode("");
        String ADVERTISER = StringDecoder.decode("");//广告主(xxx广告平台名称
        /**
         * AD_ECPM_NUMBER and AD_ECPM_NUMBER_REVEAL are separate keys, so both can be set on one
         * event.
         */
        String AD_ECPM_NUMBER = StringDecoder.decode("");//广告源出价ECPM
        String AD_ECPM_NUMBER_REVEAL = StringDecoder.decode("");//广告源出价ECPM,收益值
        String AD_TYPE = StringDecoder.decode("");//广告类型
        String AD_TYPE_NAME = StringDecoder.decode("");//广告类型名称
        String AD_STYLE = StringDecoder.decode("");//广告样式
        String AD_MODE = StringDecoder.decode("");//广告模式,模式0传值0，模式1传值1
        String PRIORITY = StringDecoder.decode("");//广告源优先级
        String WEIGHT = StringDecoder.decode("");//广告组优先级
        String FILL_COUNT = StringDecoder.decode("");//填充个数
        String TAKE = StringDecoder.decode("");//广告组下发成本
        String PRICE_TAKE = StringDecoder.decode("");//拉取成本
        String MATERIAL_TAKE = StringDecoder.decode("");//素材成本
        String IMPRESS_GET_TAKE = StringDecoder.decode("");//曝光收益,广告组为1，否则为0
        String IS_FILL = StringDecoder.decode("");//是否为填充广告组的结果
        String IS_INSTALL = StringDecoder.decode("");//是否安装
        String IS_SUCCESS = StringDecoder.decode("");//请求是否成功
        String START_REQUEST_TIME = StringDecoder.decode("");//广告起始请求时间
        String FINISH_REQUEST_TIME = StringDecoder.decode("");//广告结束请求时间
        String CONFIG_RESULT_CODE = StringDecoder.decode("");//配置接口返回的码
        String CONFIG_RESULT_MESSAGE = StringDecoder.decode("");//配置接口返回的消息
        String RESULT_CODE = StringDecoder.decode("");//返回码
        String RESULT_INFO = StringDecoder.decode("");//返回信息
        String HEADLINE = StringDecoder.decode("");//标题
        String SUMMARY = StringDecoder.decode("");//文案
        String ICON_URL = StringDecoder.decode("");//icon地址
        String BANNER_URL = StringDecoder.decode("");//素材大图地址
        String ADER_ID = StringDecoder.decode("");//广告主 id
        String APP_DEVELOPER_NAME = StringDecoder.decode("");//应用开发者名字
        String APP_NAME = StringDecoder.decode("");//应用名字
        String APP_PACKAGE_NAME = StringDecoder.decode("");//应用包名
        String REFIECTION_ABNORMAL_CLASS_NAME = StringDecoder.decode("");//反射类名
        String PROMOTION_PRD_ECPM = StringDecoder.decode("");//商居 产品 ecpm
        /**
         * SESSION_ID, REQ_SESSION_ID, SOURCE_SESSION_ID and M_SESSION_ID below are four distinct
         * property keys that can appear together on one event.
         */
        String SESSION_ID = StringDecoder.decode("");//会话 id
        String REQ_SESSION_ID = StringDecoder.decode("");//请求 会话 id
        String SOURCE_SESSION_ID = StringDecoder.decode("");//广告调用原始会话Id
        String AD_POS_TYPE = StringDecoder.decode("");//埋点常规广告参数
        String AD_EVENT_INSERTION_TIME = StringDecoder.decode("");//插屏时机
        /**
         * The CACHE_* fields here and the CURRENT_* fields after them form parallel sets of four
         * keys (placement id, source id, ECPM, priority), letting one event carry both the cached
         * and the shown ad side by side.
         */
        String CACHE_PLACEMENT_ID = StringDecoder.decode("");//当前缓存中广告源Id
        String CACHE_SOURCE_ID = StringDecoder.decode("");//当前缓存中广告平台Id
        String CACHE_PLACEMENT_ECPM = StringDecoder.decode("");//当前缓存中广告ECPM
        String CACHE_PLACEMENT_PRIORITY = StringDecoder.decode("");//当前缓存中广告优先级
        String CURRENT_PLACEMENT_ID = StringDecoder.decode("");//当前展示广告源Id
        String CURRENT_SOURCE_ID = StringDecoder.decode("");//当前展示广告平台Id
        String CURRENT_PLACEMENT_ECPM = StringDecoder.decode("");//当前展示广告ECPM
        String CURRENT_PLACEMENT_PRIORITY = StringDecoder.decode("");//当前展示广告优先级
        String CACHE_TAKE = StringDecoder.decode("");//广告组成本
        String ERROR_TYPE = StringDecoder.decode("");//错误类型
        String AD_SDK_VERSION_NAME = StringDecoder.decode("");//广告sdk版本名称
        String AD_SDK_VERSION_CODE = StringDecoder.decode("");
        //新增相关字段
        String ADPOOL_ADPOS_ID = StringDecoder.decode("");
        /**
         * The fields from here to FROM_ID have no notes; like the rest, each is one decode call
         * made while PROPERTIES_AD is initialized, so adding a key here adds one more call to that
         * step.
         */
        String AD_POS_TYPE_NAME = StringDecoder.decode("");
        String TODAY_IMP_TIMES = StringDecoder.decode("");
        String TOTAL_IMP_TIMES = StringDecoder.decode("");
        String SHOW_LIMIT = StringDecoder.decode("");
        String ECPM_LIMIT = StringDecoder.decode("");
        String LIMIT_TYPE = StringDecoder.decode("");
        String CACHE_LIMIT_TYPE = StringDecoder.decode("");
        String PROJECT_ID = StringDecoder.decode("");

        String IS_SUB_PACKAGE = StringDecoder.decode("");
        String IP = StringDecoder.decode("");
        String ALIYUN_LOCATION = StringDecoder.decode("");
        String MUSTANG_LOAD_MODE = StringDecoder.decode("");
        String AD_SCENE = StringDecoder.decode("");
        String IS_CACHE = StringDecoder.decode("");
        String CSJ_REQUEST_ID = StringDecoder.decode("");
        String PLACEMENT_REQUEST_ID = StringDecoder.decode("");
        String FILL_TYPE = StringDecoder.decode("");
        String FILL_ADPOS = StringDecoder.decode("");
        String IS_SHARE = StringDecoder.decode("");
        String SHARE_ECPM= StringDecoder.decode("");
        String IS_NOTICE= StringDecoder.decode("");
        String CACHE_EVENT_TYPE= StringDecoder.decode("");
        String CACHE_EVENT_INFO= StringDecoder.decode("");
        String CACHE_EVENT_CACHE_KEY= StringDecoder.decode("");
        String AD_WORKER_HASH_CODE= StringDecoder.decode("");
        String CACHE_POOL_STATUS= StringDecoder.decode("");
        String LIMIT_STG= StringDecoder.decode("");
        String LIMIT_SOURCE_ID= StringDecoder.decode("");
        String LIMIT_PLACEMENT= StringDecoder.decode("");
        String IS_LOCAL_STG= StringDecoder.decode("");
        String FROM_ID= StringDecoder.decode("");

        /**
         * PRE_TAKE and UNIT_TAKE are kept apart from TAKE, PRICE_TAKE, MATERIAL_TAKE and
         * CACHE_TAKE above, and STG_FEED, GET_FEED and FILL_FEED are three separate counts rather
         * than one field.
         */
        String M_SESSION_ID = StringDecoder.decode("");//广告调用会话Id
        String PRELOAD_TYPE = StringDecoder.decode("");//预加载类型
        String PRE_TAKE = StringDecoder.decode("");//预加载广告组成本
        String UNIT_TAKE = StringDecoder.decode("");//广组成本
        String STG_FEED = StringDecoder.decode("");//下发的广告组个数
        String GET_FEED = StringDecoder.decode("");//收到的广告组个数
        String FILL_FEED = StringDecoder.decode("");//填充数量
    }

    // 神策事件
    interface EventName_AD {
        /**
         * EventName_AD is a separate type from EventName, so its AD_CLICK and AD_CONFIG_REQUEST
         * are distinct fields that must be referenced through this interface.
         */
        String MUSTANG_AD_START = StringDecoder.decode("");//广告配置请求之前打开debug模式埋点
        String AD_CONFIG_REQUEST = StringDecoder.decode("");//广告配置请求
        String AD_UNIT_REQUEST = StringDecoder.decode("");//广告组配置请求
        String AD_SOURCE_REQUEST = StringDecoder.decode("");//广告源请求
        String AD_IMPRESSION = StringDecoder.decode("");//广告源曝光
        String AD_IMPRESSION_ERROR = StringDecoder.decode("");//广告源曝光异常
        String AD_CLICK = StringDecoder.decode("");//广告源点击
        String INSTALL_SUCCESS = StringDecoder.decode("");//广告源安装成功
        String AD_REWARDED = StringDecoder.decode("");//激励广告触发奖励回调
        String AD_CLICK_REWARDED = StringDecoder.decode("");//激励广告奖励
        String AD_REWARDED_CLOSE = StringDecoder.decode("");//激励广告关闭
        String AD_CLOSE = StringDecoder.decode("");
        String MUSTANG_DOWNLOAD_START = StringDecoder.decode("");//下载开始
        String MUSTANG_DOWNLOAD_FINISH = StringDecoder.decode("");//下载完成
        /**
         * Per its note, under asynchronous calls this event can be followed straight away by
         * MUSTANG_INSTALL_FINISH, so code reading the pair should not count on a gap between them.
         */
        String MUSTANG_INSTALL_START = StringDecoder.decode("");//开始安装(注：异步调用的情况下会导致开始安装后即安装成功)
        String MUSTANG_INSTALL_FINISH = StringDecoder.decode("");//安装成功
        String MUSTANG_AD_LIMIT = StringDecoder.decode("");//广告限制数据
        String MUSTANG_AD_CACHE_LIMIT = StringDecoder.decode("");//广告池缓存可用数据限制埋点
        String M_PREPARE = StringDecoder.decode("");//广告预加载
        String M_SHOW = StringDecoder.decode("");//广告调用展示
        String M_GET = StringDecoder.decode("");//广告调用获取
        String MUSTANG_AD_NOTICE = StringDecoder.decode("");//用户体验设置
        String MUSTANG_AD_CACHE_EVENT = StringDecoder.decode("");//广告池缓存事件
        /**
         * M_SHOW_START sits beside M_SHOW as its own event name; both are decoded when
         * EventName_AD is first used.
         */
        String M_SHOW_START = StringDecoder.decode("");

    }


}
