/*
 * Holds the shared constants for the device link: numeric command codes, action strings, codec
 * names and ids, frame types, quality levels and result strings, grouped in nested static classes.
 * Most Action strings are PACKAGE_NAME followed by a suffix, so their full value changes if
 * PACKAGE_NAME does. A few static fields are mutable and act as process-wide state: the H264
 * decoder init status values, two long counters and the screenshot directory, which is computed
 * once when the class is loaded.
 */
package com.welteren.gcd10000.core.global;

import android.os.Environment;

/**
 * 
 *核心常量类
 */

public class ConstantsCore {
    
    /**
     * 包名
     */
    public static final String PACKAGE_NAME = "com.welteren.gcd10000.";
    
    
    /**
     * Sets the length of m_nInitH264DecoderMore, so that array can hold channel indexes 0 to 15
     * only.
     */
    public static final int    STREAM_CHANNEL_MAX        = 16;                       /**< 最多打开的维护通道 */

    /**
     * Differs from AV_SYNC_CODE by exactly 2 (-16776797 against -16776795), so the two codes are
     * told apart by a plain int comparison.
     */
    public static final int    COMMAND_SYNC_CODE         = -16776797;                /**< 命令同步编码 */
    
    /**
     * Same numeric value as STREAM_CHANNEL_MAX but independent of it; changing one does not change
     * the other.
     */
    public static final int    COMMAND_LENGTH            = 16;                       /**< command 的字节数 --  值随底层而变 */    
    
    public static final int    AV_SYNC_CODE              = -16776795;                /**< 同步编码 */
    
    /**
     * Audio commands use this larger length, 76 bytes against the 16 of COMMAND_LENGTH.
     */
    public static final int    COMMAND_AUDIO_LENGTH      = 76;                       /**< AUDIO command 的字节数 --  值随底层而变 */
    
    /**
     * CHANNEL_COMMAND through CHANNEL_AUDIO are the bytes 0 to 3, one per channel kind, so they
     * fit a byte-typed field without a cast.
     */
    public static final byte   CHANNEL_COMMAND           = 0;                         /**< 控制通道 */
    
    public static final byte   CHANNEL_DATA              = 1;                         /**< 数据通道 */
    
    public static final byte   CHANNEL_PUSH              = 2;                         /**< 推送通道 */
    
    public static final byte   CHANNEL_AUDIO             = 3;
    
    /**
     * Mutable and shared by the whole process; it starts at -1, unlike the per-channel array below
     * whose slots start at 0 by Java's default.
     */
    public static int  m_nInitH264Decoder = -1;                    /**< H264解码器初始化状态 */

    /**
     * One status per channel, STREAM_CHANNEL_MAX (16) slots; an index of 16 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int  m_nInitH264DecoderMore[] = new int[STREAM_CHANNEL_MAX];        /*各通道H264解码器初始化状态 */
    
    /**
     * lMaxVideoBuff and lMaxMemory are plain mutable statics starting at 0; nothing in this class
     * synchronizes access to them.
     */
    public static long lMaxVideoBuff = 0;
    public static long lMaxMemory = 0;
    
    /**
     * 远程命令
     *
     */
    public static class eZWP2P_CMD {
        
        /************************************************   流 操 作  ***************************************/
        
        public static final int CLIENT_NUMBER = 0;                            /**< 监控客户端个数 */    
        
        /**
         * Stream commands use the 100 block, 100 to 106, covering video, the audio channel and
         * talk.
         */
        public static final int OPENSTREAM = 100;                             /**< 开启音视频*/
        
        public static final int CLOSESTREAM = 101;                            /**< 关闭音视频 */
        
        public static final int AUDIOSTART = 102;                             /**< 打开语音通道 */
        
        public static final int AUDIOSTOP = 103;                              /**< 关闭语音通道 */
       
        public static final int START_TALK = 104;                             /**< 开始对讲*/
        
        public static final int SPEAK = 105;                                  /**< 对讲推送数据 */
        
        public static final int STOP_TALK = 106;                              /**< 停止对讲 */
        
        
        /**
         * Authentication, password and upgrade commands use 11 to 17, with RANDOM at 10 just below
         * them; they are lower than the stream block although declared after it.
         */
        public static final int AUTH = 11;                                    /**< 用户认证 */
        
        public static final int MODIFY_PASSWORD = 12;                         /**< 修改密码 */
        
        public static final int GET_FIREWARE_DESC_LIST = 13;                   /**< 获取固件列表 */
        
        public static final int START_UPGRADE = 14;                            /**< 开始升级 */
        
        public static final int STOP_UPGRADE = 15;                             /**< 停止升级 */
        
        public static final int GET_UPGRADE_STATUS = 16;                       /**< 获取升级进度 */
        
        public static final int RESUME_FACTORY = 17;                           /**< 设置恢复出厂设置*/
        
        public static final int RANDOM = 10;                                   /** 随机数命令 */
    
        
        /**
         * Device settings use 200 to 221, mostly as get/set pairs where the set code is the get
         * code plus one, e.g. GET_MOTION 214 and SET_MOTION 215; DEVICEINFO 200 and DEVICECAP 201
         * are not a pair.
         */
        public static final int DEVICEINFO = 200;                  /**< 获取P2P设备信息*/
        
        public static final int DEVICECAP = 201;                   /**< 获取P2P设备能力 */
        
        public static final int GET_DEVICETIME = 202;              /**< 获取设备时间 */
        
        public static final int SET_DEVICETIME = 203;              /**< 设置设备时间 */
        
        public static final int GET_QUALITY = 204;                 /**< 获取设备音视频质量*/
        
        public static final int SET_QUALITY = 205;                 /**< 设置设备音视频质量*/
        
        public static final int GET_RECORD_SCHEDULE = 206;         /**< 获取录像计划 */
        
        public static final int SET_RECORD_SCHEDULE = 207;         /**< 设置录像计划*/
    
        public static final int GET_IRCUT_SETTING = 208;         /**< 获取红外设置*/
        
        public static final int SET_IRCUT_SETTING = 209;         /**< 设置红外设置*/
    
        public static final int GET_MIRROR_MODE = 210;         /**< 获取镜像 */
        
        public static final int SET_MIRROR_MODE = 211;         /**< 设置镜像 */
        
        public static final int GET_EMAIL_SETTING = 212;       /**< 获取邮箱设置 */
        
        public static final int SET_EMAIL_SETTING = 213;       /**< 设置邮箱设置 */
        
        public static final int GET_MOTION = 214;       /**< 获取移动侦测 */
        
        public static final int SET_MOTION = 215;       /**< 设置移动侦测 */
    
        public static final int GET_DST = 216;       /**< 时区 - 获取 */
        
        public static final int SET_DST = 217;       /**< 时区 - 设置 */
        public static final int GET_CODEC_CFG = 218; /** 视频分辨率获取 */
        
        public static final int SET_CODEC_CFG = 219;
    
        public static final int GET_OSD = 220; /** 视频OSD获取 */
        
        public static final int SET_OSD = 221;
        
        
        /**
         * PTZ commands fill 300 to 304, and each of the five has a matching RET_PTZ_ action string
         * in Action.
         */
        public static final int PTZ_CAP = 300;                       /**< 获取PTZ能力 */
        
        public static final int PTZ_NORMAL = 301;
        
        public static final int PTZ_PRESET = 302;
        
        public static final int PTZ_TRACK = 303;
        
        public static final int PTZ_CRUISE = 304;
        
        /**
         * Codes 500 to 502 and the SD card codes 600 to 602 each have a RET_ action with the same
         * suffix, except GET_NETCARD_INFO, whose action string ends in RET_GET_NETWORK_INFO.
         */
        public static final int SNAPSHOT = 500;                      /**< 设备截图 */
        
        public static final int REMOTE_REBOOT = 501;                 /**< 远程重启 */
        
        public static final int GET_NETCARD_INFO = 502;                 /**< 获取网卡信息 */
        
        public static final int GET_SDCARD_INFO = 600;                   /**< 获取SD卡信息*/
        
        public static final int FORMAT_SDCARD = 601;                     /**< 格式化SD卡 */
        
        public static final int GET_SDCARD_FORMATTING_PROCESS = 602;    /**< 获取格式化进度 */
        
        /**
         * Record search and playback use 400 to 408 and are declared after the 500 and 600 blocks;
         * codes are compared by value, so declaration order has no effect.
         */
        public static final int GET_RECORDINFO_BY_MONTH = 400;               /**< 按月获取录像信息 */
        
        public static final int GET_RECORDINFO_BY_DAY = 401;               /**< 按天获取录像信息 */
        
        public static final int PLAYBACK_START      = 402;                /**< 打开录像播放*/
        
        public static final int PLAYBACK_SPEED      = 403;                /**< 录像播放速度 */
        
        public static final int PLAYBACK_MANAGE_CHANNEL = 404;            /**< 录像播放控制 */
        
        public static final int PLAYBACK_SEEK       = 405;                /**< 录像播放拖动 */
        
        public static final int PLAYBACK_CLOSE      = 406;                /**< 关闭录像 */
        
        public static final int PLAYBACK_PAUSE      = 407;                /**< 录像播放暂停 */
        
        /**
         * RECORD_CONTROL 408 is the only code in the 400 block with no RET_ action in Action.
         */
        public static final int RECORD_CONTROL      = 408;                /**< 录像控制  */
        
        
        
        /**
         * The network block starts at 702; eBroadcastCMD uses 700 and 701, so the values in the
         * two classes do not overlap.
         */
        public static final int ENTER_AP_MODE = 702;              /**< 进入AP模式 */
        
        public static final int GET_NETCFG = 703;                 /**< 获取网络配置信息 */
    
        public static final int SET_NETCFG = 704;                 /**< 设置网络配置信息 */
        
        public static final int GET_AP_LIST = 705;                /**< 获取 AP 列表 */
    
        /**
         * MESSAGE 800 and the 900/901 encoding prompt pair each have a RET_ action with the same
         * suffix.
         */
        public static final int MESSAGE = 800;                   /**< 私有的智能消息*/
        public static final int GET_VENC_PROMPT = 900;         /**获取编码提示**/
        public static final int SET_VENC_PROMPT = 901;
        
        /**
         * Codes from 10001 up lie far above every other range in this class, so they cannot
         * collide with any device command defined here.
         */
        public static final int CUT_PHOTO = 10001;                     /**< 截屏 */
        
        public static final int RECORDING = 10002;                      /**< 录像 */
        
        public static final int PLAYBACK_AUDIO_OPEN = 10003;            /**< 录像音频打开通道 */
        
        public static final int PLAYBACK_AUDIO_CLOSE = 10004;           /**< 录像音频关闭通道 */
    
    }
   
    /**
     * P2P事件回调
     */
    public static class P2P{
        
        /**
         * Same string value as Action.RET_AUTH, so equals() treats the two fields as one action.
         */
        public static final String RET_AUTH =  PACKAGE_NAME+"RET_AUTH";     //认证
    
        
    }
    
    /**
     * 设备类型
     */
    public static class DeviceType{
        
        public static final String GLSP = "GLSP";
        
        public static final String ZWYZ = "ZWYZ";
    }
    
    /**
     * Text codec names, all lower case, parallel to the numeric ids in ZWP2P_CODECID; UNKNOWN here
     * is the string "unknown" while the numeric UNKNOWN is 0.
     */
    public static class eZWP2P_CODEC {
        
        public static final String UNKNOWN = "unknown";
        
        /**
         * 视频
         */
        public static final String VIDEO_H263 = "h263";
        
        public static final String VIDEO_H264 = "h264";
        
        public static final String VIDEO_H265         = "h265";
       
        public static final String VIDEO_MJPEG        = "mjpeg";
        
        public static final String VIDEO_MPEG4        = "mpeg4";
        
        /**
         * 音频
         */
        public static final String AUDIO_G711A  = "g711a";
        
        public static final String AUDIO_G711U = "g711u";       
        
        public static final String AUDIO_ADPCM   = "adpcm";
        
        public static final String AUDIO_PCM         = "pcm";
        
        public static final String AUDIO_SPEEX              = "speex";
        
        public static final String AUDIO_MP3           = "mp3";
        
        public static final String AUDIO_AAC            = "aac";
        
        public static final String AUDIO_G726       = "g726";       
        
    }
    
    /**
     * P2PAV事件回调
     */
    public static class Action{
        
        /**
         * Action strings are built as PACKAGE_NAME plus a suffix. For example, RET_DEVICEINFO
         * becomes "com.welteren.gcd10000.RET_DEVICEINFO".
         */
        public static final String RET_DEVICEINFO = PACKAGE_NAME+"RET_DEVICEINFO";     //获取设备信息
        
        public static final String RET_DEVICECAP = PACKAGE_NAME+"RET_DEVICECAP";     //获取设备能力集
        
        public static final String RET_GET_RECORD_SCHEDULE = PACKAGE_NAME+"RET_GET_RECORD_SCHEDULE";
        
        public static final String RET_SET_RECORD_SCHEDULE = PACKAGE_NAME+"RET_SET_RECORD_SCHEDULE";
    
        public static final String RET_GET_IRCUT_SETTING = PACKAGE_NAME+"RET_GET_IRCUT_SETTING";

        public static final String RET_SET_IRCUT_SETTING = PACKAGE_NAME+"RET_SET_IRCUT_SETTING";

    
    
        public static final String RET_GET_DEVICETIME = PACKAGE_NAME+"RET_GET_DEVICETIME";     //获取设备时间
        
        public static final String RET_SET_DEVICETIME = PACKAGE_NAME+"RET_SET_DEVICETIME";     //设置设备时间
        
        public static final String RET_GET_DST = PACKAGE_NAME+"RET_GET_DST";               //获取时区
        
        public static final String RET_SET_DST = PACKAGE_NAME+"RET_SET_DST";               //设置时区
        
        public static final String RET_GET_DEVICEQUALITY = PACKAGE_NAME+"RET_GET_DEVICEQUALITY";     //获取设备质量
        
        public static final String RET_SET_DEVICEQUALITY = PACKAGE_NAME+"RET_SET_DEVICEQUALITY";     //设置设备质量
        
        public static final String RET_GET_SDCARD_INFO = PACKAGE_NAME+"RET_GET_SDCARD_INFO";         //获取SD卡信息 
        
        public static final String RET_FORMAT_SDCARD = PACKAGE_NAME+"RET_FORMAT_SDCARD";             //格式化SD卡
        
        public static final String RET_GET_SDCARD_FORMATTING_PROCESS = PACKAGE_NAME+"RET_GET_SDCARD_FORMATTING_PROCESS";       //获取SD卡格式化进度
        
        public static final String RET_GET_RECORDINFO_BY_MONTH = PACKAGE_NAME+"RET_GET_RECORDINFO_BY_MONTH";

        public static final String RET_GET_RECORDINFO_BY_DAY = PACKAGE_NAME+"RET_GET_RECORDINFO_BY_DAY";     //按天获取录像信息
        
        public static final String RET_PLAYBACK_START = PACKAGE_NAME+"RET_PLAYBACK_START";     //录像播放开始
        
        public static final String RET_PLAYBACK_SPEED = PACKAGE_NAME+"RET_PLAYBACK_SPEED";     //录像播放速度
        
        public static final String RET_PLAYBACK_MANAGE_CHANNEL = PACKAGE_NAME+"RET_PLAYBACK_MANAGE_CHANNEL";     //录像播放控制
        
        public static final String RET_PLAYBACK_SEEK = PACKAGE_NAME+"RET_PLAYBACK_SEEK";         //录像播放拖动
        
        public static final String RET_PLAYBACK_CLOSE = PACKAGE_NAME+"RET_PLAYBACK_CLOSE";       //录像播放关闭
        
        public static final String  RET_PLAYBACK_PAUSE = PACKAGE_NAME+"RET_PLAYBACK_PAUSE"; //录像播放暂停
        
       
        
        public static final String RET_GET_MIRROR_MODE = PACKAGE_NAME+"RET_GET_MIRROR_MODE";     //获取 镜像
        
        public static final String RET_SET_MIRROR_MODE = PACKAGE_NAME+"RET_SET_MIRROR_MODE";      //设置 镜像
        
        public static final String RET_GET_EMAIL_SETTING = PACKAGE_NAME+"RET_GET_EMAIL_SETTING";      //获取 邮箱
        
        public static final String RET_SET_EMAIL_SETTING = PACKAGE_NAME+"RET_SET_EMAIL_SETTING";      //设置 邮箱
        
        public static final String RET_GET_CODEC_CFG = PACKAGE_NAME+"RET_GET_CODEC_CFG";      //获取 视频分辨率
        
        public static final String RET_SET_CODEC_CFG = PACKAGE_NAME+"RET_SET_CODEC_CFG";      //设置 视频分辨率
    
        public static final String RET_GET_OSD = PACKAGE_NAME+"RET_GET_OSD";      //获取 视频osd
        
        public static final String RET_SET_OSD = PACKAGE_NAME+"RET_SET_OSD";      //设置 osd
    
        public static final String RET_GET_MOTION = PACKAGE_NAME+"RET_GET_MOTION";      //获取 Motion
        
        public static final String RET_SET_MOTION = PACKAGE_NAME+"RET_SET_MOTION";      //设置 Motion
        
        public static final String RET_OPENSTREAM = PACKAGE_NAME+"RET_OPENSTREAM";      //开启视频
        
        public static final String RET_CLOSESTREAM = PACKAGE_NAME+"RET_CLOSESTREAM";      //关闭视频
        
        public static final String RET_AUTH =  PACKAGE_NAME+"RET_AUTH";      //认证
        
        public static final String RET_MESSAGE = PACKAGE_NAME+"RET_MESSAGE";      //私有消息
        
        public static final String RET_REMOTE_REBOOT = PACKAGE_NAME+"RET_REMOTE_REBOOT";      //远程重启
        
        /**
         * The field name says NETCARD but the value ends in RET_GET_NETWORK_INFO; anything
         * matching on the string must use that text.
         */
        public static final String RET_GET_NETCARD_INFO = PACKAGE_NAME+"RET_GET_NETWORK_INFO";      //获取设备网卡信息
        
        public static final String RET_GET_NETCFG = PACKAGE_NAME+"RET_GET_NETCFG";          // 获取网络配置信息
    
        public static final String RET_SET_NETCFG = PACKAGE_NAME+"RET_SET_NETCFG";          // 设置网络配置信息
        
        public static final String RET_GET_VENC_PROMPT = PACKAGE_NAME+"RET_GET_VENC_PROMPT";      //获取 编码提示
        
        public static final String RET_SET_VENC_PROMPT = PACKAGE_NAME+"RET_SET_VENC_PROMPT";      //设置 编码提示
        
        public static final String RET_PTZ_CAP = PACKAGE_NAME+"RET_PTZ_CAP";      //获取 ptz能力
        
        public static final String RET_PTZ_NORMAL = PACKAGE_NAME+"RET_PTZ_NORMAL";      //设置 ptznormal
        
        public static final String RET_PTZ_PRESET = PACKAGE_NAME+"RET_PTZ_PRESET";      //设置 ptzpreset
        
        public static final String RET_PTZ_TRACK = PACKAGE_NAME+"RET_PTZ_TRACK";      //设置 ptztrack
        
        public static final String RET_PTZ_CRUISE = PACKAGE_NAME+"RET_PTZ_CRUISE";      //设置 ptzcruise
        
        public static final String RET_SPEAK = PACKAGE_NAME+"RET_SPEAK";                  //对讲推送数据

        /**
         * Unlike its neighbours this suffix starts with ACTION_ rather than RET_, and no code in
         * eZWP2P_CMD carries a matching name.
         */
        public static final String ACTION_COUNTRY_CHOOSE = PACKAGE_NAME+"ACTION_COUNTRY_CHOOSE";                  //国家选择
        
        public static final String RET_GET_UPGRADE_STATUS = PACKAGE_NAME+"RET_GET_UPGRADE_STATUS";                   //获取升级进度
   
        public static final String RET_GET_FIREWARE_DESC_LIST = PACKAGE_NAME+"RET_GET_FIREWARE_DESC_LIST";
       
        public static final String RET_MODIFY_PWD = PACKAGE_NAME+"RET_MODIFY_PWD";     //修改密码
    
        public static final String RET_SNAPSHOT = PACKAGE_NAME+"RET_SNAPSHOT";          // 设备截图
        
        public static final String RET_GET_AP_LIST = PACKAGE_NAME+"RET_GET_AP_LIST";          // 获取 AP 列表
    
        /**
         * No eZWP2P_CMD code carries a WIFI name; the numeric GET_WIFI_INFO and SET_WIFI_INFO live
         * in eBroadcastCMD.
         */
        public static final String RET_SET_WIFI_INFO = PACKAGE_NAME+"RET_SET_WIFI_INFO";          // 设置当前wifi信息
    
        public static final String RET_GET_WIFI_INFO = PACKAGE_NAME+"RET_GET_WIFI_INFO";          // 获取当前wifi信息
        
        public static final String RET_ENTER_AP_MODE = PACKAGE_NAME+"RET_ENTER_AP_MODE";          // enterapmode
        
        public static final String RET_START_TALK = PACKAGE_NAME+"RET_START_TALK";      // 开始对讲
        
        public static final String RET_STOP_TALK = PACKAGE_NAME+"RET_STOP_TALK";      // 停止对讲
    
        public static final String RET_STOP_UPGRADE = PACKAGE_NAME+"RET_STOP_UPGRADE";                   //停止升级
    
        public static final String RET_START_UPGRADE = PACKAGE_NAME+"RET_START_UPGRADE";                   //开始升级
        
        public static final String RET_RESUME_FACTORY = PACKAGE_NAME+"RET_RESUME_FACTORY";                   //恢复出厂设置
        
        /**
         * The suffix has no RET_ prefix; the value is "com.welteren.gcd10000.TOO_MANY_CLIENT".
         */
        public static final String RET_TOO_MANY_CLIENT = PACKAGE_NAME+"TOO_MANY_CLIENT";                   //监控请求数过多
        
        public static final String RET_AUDIOSTART = PACKAGE_NAME+"RET_AUDIOSTART";                   //打开语音通道
        
        public static final String RET_AUDIOSTOP = PACKAGE_NAME+"RET_AUDIOSTOP";                   //关闭语音通道
        
        /**
         * These three strings, unlike the rest of Action, have no PACKAGE_NAME prefix, so their
         * full value is exactly the literal shown.
         */
        public static final String BROAD_CAST_STOP_PLAY_BACK = "stop_play_back"; // 停止播放录像
    
        public static final String BROAD_CAST_STOP_LIVE_VIEW = "stop_live_view"; // 关闭监控
        
        public static final String BROAD_CAST_STOP_VIEW_BY_DEV_DEL = "stop_view_by_dev"; // 设备删除，需要断掉监控

        /**
         * Written out in full rather than built from PACKAGE_NAME, but equal to PACKAGE_NAME +
         * "GET_DEVICES_STATE"; if PACKAGE_NAME changes, this value will not follow.
         */
        public static final String GET_DEVICES_STATE = "com.welteren.gcd10000.GET_DEVICES_STATE"; //获取设备状态
    }
    
    /**
     * P2P服务使用
     *
     */
 
    public static class eBroadcastCMD {
        
        /**
         * 700 and 701 sit just below ENTER_AP_MODE 702, keeping these codes apart from the
         * eZWP2P_CMD values.
         */
        public static final int GET_WIFI_INFO = 700;
        
        public static final int SET_WIFI_INFO = 701;
        
    }
    
    /**
     * 命令结果
     *
     */
    public static class CommandResult {
        
        /**
         * AV_SUCCESS and AUTH_SUCCESS are both "ok", so a result string alone cannot tell an AV
         * success from an auth success.
         */
        public static final String AV_SUCCESS =  "ok";
        
        /**
         * Result strings mix spaces and underscores ("invalid command", "param error" and "other
         * error" against "invalid_parameters"), so comparisons must use these exact values.
         */
        public static final String AV_ERROR_INVALID_COMMAND = "invalid command"; //无效命令
        
        public static final String AV_ERROR_AUTH_FAILURE = "auth_failure"; //令牌错误
    
        public static final String AV_ERROR_NOTALLOWED = "notallowed"; //当前不允许
        
        public static final String AV_ERROR_INVALID_PARAMETERS = "invalid_parameters"; //参数不合法
        
        public static final String AV_ERROR_INVALID_CHANNEL = "invalid_channel";     //无效通道
        
        public static final String AV_ERROR_INVALID_CODEC_TYPE= "invalid_codec_type";    //无效解码类型
        
        public static final String AV_ERROR_VIDEO_NOTOPENED = "video_notopened";    //音视频未打开
        
        public static final String AV_ERROR_UNSUPPORT = "unsupport";    //不支持
        
        public static final String AV_ERROR_PARAM_ERROR = "param error";
        
        /**
         * The auth errors are the short codes "usr" and "pwd", not the longer AV_ERROR form.
         */
        public static final String AUTH_ERROR_USER = "usr";    //用户不存在
        
        public static final String AUTH_ERROR_PWD = "pwd";       //密码错误和认证失败
        
        public static final String AV_ERROR_OTHER_ERROR = "other error";
        
        public static final String AUTH_SUCCESS = "ok";       //认证成功
        
    }
    
    
    /**
     * Numeric codec ids: video uses 76 to 80 and audio 137 to 144, with 0 for unknown; the order
     * differs from eZWP2P_CODEC, e.g. G711U is 137 before G711A at 138, and H265 at 80 comes after
     * MJPEG at 79.
     */
    public static class ZWP2P_CODECID {
        
        public static final int UNKNOWN = 0;
        
        public static final int VIDEO_MPEG4 = 76;
        
        public static final int VIDEO_H263 = 77;
        
        public static final int VIDEO_H264 = 78;
        
        public static final int VIDEO_H265 = 80;
        
        public static final int VIDEO_MJPEG = 79;
        
        public static final int AUDIO_G711U = 137;
        
        public static final int AUDIO_G711A  = 138;
        
        public static final int AUDIO_ADPCM  = 139;
        
        public static final int AUDIO_PCM  = 140;
        
        public static final int AUDIO_SPEEX = 141;
        
        public static final int AUDIO_MP3 = 142;
        
        public static final int AUDIO_G726 = 143;
        
        public static final int AUDIO_AAC = 144;
    }
    
 
    
    public static class ZWP2P_FRAMETYPE {
        
        public static final int FRAMETYPE_I = 1;
        
        public static final int FRAMETYPE_P = 2;
        
        public static final int FRAMETYPE_AUDIO = 8;
    }
    
    
    
    /**
     * Levels 1 to 5 run from best to worst quality, so a smaller number means higher quality; 0
     * and 6 fall outside that scale as unknown and adaptive.
     */
    public static class ZWP2P_QUALITY_LEVEL {
        
        public static final int UNKNOWN = 0; //未知
        
        public static final int MAX = 1; //最高品质
        
        public static final int HIGH = 2; //高品质
        
        public static final int MIDDLE = 3; //中等品质
        
        public static final int LOW = 4; //低品质
        
        public static final int MIN = 5; //最低品质
        
        public static final int SUPPER = 6; //自适应品质
    }
    
    /**
     * Stream type 0, 1 or 2; AUDIO here is 2 while ZWP2P_FRAMETYPE.FRAMETYPE_AUDIO is 8, so the
     * two sets are not interchangeable.
     */
    public static class SIO_TYPE {
        
        public static final int UNKN = 0; //未知
        
        public static final int VIDEO = 1; //视频
        
        public static final int AUDIO = 2;//音频
    }
    
    /**
     * Connection status codes run 1 to 4, with no 0 value defined.
     */
    public static class Code_Info {
        
        public static final int CONNECTING = 1;//已连接
        
        public static final int CONNECT_FAIL = 2;//连接失败
        
        public static final int PPCS_CHECK_OK = 3;//认证成功
        
        public static final int AV_ONLINENUM = 4;//AV在线用户
        
    }

    
    /**
     * Not final and computed once when ConstantsCore is first loaded, by joining the external
     * storage path with a fixed subpath; it ends in a slash, so a file name can be appended
     * directly.
     */
    public static String  SCREENSHOT_DIR = Environment.getExternalStorageDirectory()+"/screenshot/welteren/";
}
