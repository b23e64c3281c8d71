/*
 * Holds only compile-time int constants and nested static holder classes of them, with no methods
 * and no state. The top-level fields are command codes, a port, timeouts and status values, and
 * each nested class groups one family of codes, such as sensor event codes, IR key codes, language
 * codes or zero-based field positions. Every field is a static final int set from a literal, so
 * Java copies its value into each class that reads it, and changing a value here needs every user
 * recompiled. Several families reuse the same numbers, so a value only has meaning together with
 * the family it came from.
 */
package com.melnevik.config;

/**
 * Has no instance members, and every nested class is static, so constants are reached as
 * ConstantValue.Family.NAME without creating any object.
 */
public class ConstantValue {
	
	/**
	 * The three arm-line values run 1 to 3 with no gaps; no name is given to 0.
	 */
	public static final int ARM_IN_24HOUR_LINE = 1;
	public static final int ARM_IN_1ST_LINE = 2;	
	public static final int ARM_IN_2ND_LINE = 3;
	
	/**
	 * The value lies inside the 0 to 65535 range that a 16-bit port number allows.
	 */
	public static final int IPC_PORT = 12368;/// ipc port
	
	/**
	 * Device command codes run 1 through 9 with no gaps; code 1 has the same value as E_tsv_atcmd,
	 * so the two sets are told apart by context, not by value.
	 */
	public static final int Device_Cmd_TestZone = 1;
	public static final int Device_Cmd_NewZone = 2;
	public static final int Device_Cmd_DelZone = 3;
	public static final int Device_Cmd_newdev = 4;
	public static final int Device_Cmd_deldev = 5;
	public static final int Device_Cmd_newscene = 6;
	public static final int Device_Cmd_delscene = 7;
	public static final int Device_Cmd_newfttt = 8;
	public static final int Device_Cmd_delfttt = 9;
	
	/**
	 * E_tsv_atcmd is 1, far below the rest of the E_tsv codes, whose lowest is E_tsv_gethoststatus
	 * at 0x64 (100).
	 */
	public static final int E_tsv_atcmd =1;
	public static final int E_tsv_ctrldevice =0x71;
	public static final int E_tsv_getSiren =0x6E;
	public static final int E_tsv_setSiren =0x6F;
	public static final int E_tsv_getHistory=0x70;
	/**
	 * From here the host-status, area-list, relay and host-config pairs put the get code on an
	 * even value and the matching set code one above it, for example getrelay 0x68 and setrelay
	 * 0x69; getSiren 0x6E and setSiren 0x6F follow the same rule.
	 */
	public static final int E_tsv_gethoststatus =0x64;
	public static final int E_tsv_sethoststatus =0x65;
	public static final int E_tsv_getarealist =0x66;
	public static final int E_tsv_setsinglearea =0x67;
	public static final int E_tsv_getrelay =0x68;
	public static final int E_tsv_setrelay =0x69;
	public static final int E_tsv_gethostconfig =0x6A;
	public static final int E_tsv_sethostconfig =0x6B;
	/**
	 * getAllDeviceStatus (0xE1) is one above getDeviceStatus (0xE0), and both sit between
	 * E_SRV_DEL_ALL_LK (0xDF) and E_SRV_START_BAT_UPGRADE (0xE2), so they clash with no E_SRV
	 * value.
	 */
	public static final int E_tsv_getAllDeviceStatus =0xE1;
	public static final int E_tsv_getDeviceStatus =0xE0;
	

	// get flag 
	public static final int E_tsv_getNoticeFlag =0x75;
	/**
	 * Unlike the pairs above, setNoticeFlag (0x74) is one below getNoticeFlag (0x75), so get and
	 * set cannot be told apart by whether the value is even or odd.
	 */
	public static final int E_tsv_setNoticeFlag =0x74;
	public static final int E_tsv_getAlarm=0x77;
	public static final int E_tsv_setFactory =0x76;
	/**
	 * The device codes fill 0x86 through 0x8C with no gaps, although they are declared out of
	 * numeric order, with delDevice (0x88) last.
	 */
	public static final int E_tsv_regDevice =0x87;
	public static final int E_tsv_addDevice =0x86;
	public static final int E_tsv_controlDev =0x89;
	public static final int E_tsv_getDeviceList =0x8A;
	public static final int E_tsv_getSingleDevice =0x8B;
	public static final int E_tsv_setSingleDevice =0x8C;
	public static final int E_tsv_delDevice =0x88;
	
	/**
	 * As with the notice flag, the set code 0x8D is one below the get code 0x8E.
	 */
	public static final int E_tsv_getRoomInfo =0x8E;
	public static final int E_tsv_setRoomInfo =0x8D;	
	
	/**
	 * Scene codes take 0x8F to 0x94 with 0x93 unassigned here, and the IFTTT codes take 0x96 to
	 * 0x9A, so the two blocks do not overlap and 0x95 stays free between them.
	 */
	public static final int E_tsv_addScene =0x8F;
	public static final int E_tsv_delScene =0x90;
	public static final int E_tsv_ctlScene =0x91;
	public static final int E_tsv_setSingleScene =0x94;
	public static final int E_tsv_getSceneIndex=0x92;
	
	public static final int E_tsv_addIFTTT =0x96;
	public static final int E_tsv_getIftttIndex=0x98;
	public static final int E_tsv_getSingleIFTTT =0x99;
	public static final int E_tsv_setSingleIFTTT =0x9A;
	public static final int E_tsv_delIFTTT =0x97;
	
	public static final int E_tsv_addSensor =0x9C;
	public static final int E_tsv_learn =0x9D;
	
	/**
	 * delSensor is 0x83, below the 0x86 device block, while the register-result, cancel-learn and
	 * timer-id codes take 0xA2 to 0xA4 and the FPLock codes continue the run at 0xA5 to 0xA8.
	 */
	public static final int E_tsv_delSensor=0x83;
	public static final int E_tsv_tellHostRegisterResult=0xA2;
	public static final int E_tsv_cancel_learn_sensor = 0xA3;
	public static final int E_tsv_req_timer_id = 0xA4;	
	
	public static final int E_tsv_getFPLockList = 0xA5;
	public static final int E_tsv_setFPLockName = 0xA6;
	public static final int E_tsv_getFPLockUserName = 0xA7;
	public static final int E_tsv_setFPLockUserName = 0xA8;
	public static final int E_tsv_getUserDataCrc = 0xA0;
	
	public static final int E_tsv_from_dev_notify = 0xAA;  
	public static final int E_tsv_getLog = 0xC8;
	public static final int E_tsv_sendMessageReturn = 0xD3;
	/**
	 * The Sia, Cid, Mail and Addr parameter codes run 0xE6 to 0xED in get/set pairs, each get even
	 * and its set one higher, e.g. getMailParam 0xEA and setMailParam 0xEB.
	 */
	public static final int E_tsv_getSiaParam = 0xE6;
	public static final int E_tsv_setSiaParam = 0xE7;
	public static final int E_tsv_getCidParam = 0xE8;
	public static final int E_tsv_setCidParam = 0xE9;	
	public static final int E_tsv_getMailParam = 0xEA;
	public static final int E_tsv_setMailParam = 0xEB;
	public static final int E_tsv_getAddrParam = 0xEC;
	public static final int E_tsv_setAddrParam = 0xED;
	

	/**
	 * The four delete-all codes take 0xCA to 0xCD consecutively.
	 */
	public static final int E_SRV_DEL_ALL_SENSOR = 0xCA;
	public static final int E_SRV_DEL_ALL_DEVICE = 0xCB;
	public static final int E_SRV_DEL_ALL_SCENE = 0xCC;
	public static final int E_SRV_DEL_ALL_IFTTT = 0xCD;
	

	
	/**
	 * GET_HOST_NET_INFO has the same value, 0xCC, as E_SRV_DEL_ALL_SCENE, so a value of 0xCC alone
	 * does not say which is meant, and Java rejects both as case labels of one switch because
	 * duplicate case constants are a compile error.
	 */
	public static final int GET_HOST_NET_INFO	= 0xCC;	
    public static final int E_SRV_GET_APLIST = 0xD8;	
	
    public static final int E_SRV_PING_BY_GPRS = 0xDA;	
    public static final int E_SRV_RECORD_AUD = 0xD9;	
    
    /**
     * Across these lines every value from 0xCE to 0xDF is assigned exactly once, though out of
     * numeric order; 0xD3, between E_SRV_DOWNLOAD_TTS and E_SRV_GET_AP_INFO, belongs to
     * E_tsv_sendMessageReturn.
     */
    public static final int E_SRV_FORCE_ARM	= 0xD1;	
    public static final int E_SRV_APMODE_GET_INFO	= 0xCE;
    public static final int E_SRV_APMODE_BONDING	= 0xCF;
    public static final int E_SRV_DIRECT_ALM_MSG	= 0xD0;
    public static final int E_SRV_DOWNLOAD_TTS	= 0xD2;
	
		
	public static final int E_SRV_GET_AP_INFO	= 0xD4;	
	public static final int E_SRV_SET_AP_INFO	= 0xD5;
	public static final int E_SRV_SWITCH_AP	= 0xD6;
	public static final int E_SRV_START_SCAN_APLIST	= 0xD7;
	
	public static final int E_SRV_REGISTER_IR_KEY = 0xdc;
	public static final int E_SRV_GET_PING_RET = 0xdb;
	
	public static final int E_SRV_CANCEL_REGISTER = 0xde;
	
	public static final int E_SRV_CLEAR_IR_KEY	= 0xdd;	
	
	public static final int E_SRV_DEL_ALL_LK = 0xDF;
	
	/**
	 * START_BAT_UPGRADE and STOP_BAT_UPGRADE are 0xE2 and 0xE3, directly above the E_tsv
	 * device-status pair at 0xE0 and 0xE1.
	 */
	public static final int E_SRV_START_BAT_UPGRADE = 0xE2;
	public static final int E_SRV_STOP_BAT_UPGRADE = 0xE3;
	
    /**
     * The alarm-phone pair is not adjacent: get is 0x72 while set is 0x6C, and the auto-arm pair
     * uses 0x73 and 0x6D, so in both pairs the set code is 6 below the get code.
     */
    public static final int E_tsv_getalmphone = 0x72;
    public static final int E_tsv_setalmphone =  0x6C;

    public static final int E_tsv_getautoarm   = 0x73;	
    public static final int E_tsv_setautoarm = 0x6D;
    
    /**
     * OPERATE_TRANS_TIME_OUT is 3000 larger than this direct value and is expressed in the same
     * unit.
     */
    public static final int OPERATE_DIRECT_TIME_OUT = 5000;
    public static final int OPERATE_TRANS_TIME_OUT = 8000;
    
	/**
	 * DEV_OFFLINE and DEV_LIST_NULL reuse 0xCA and 0xCB, the values of E_SRV_DEL_ALL_SENSOR and
	 * E_SRV_DEL_ALL_DEVICE, so such a result code must be read against the call that produced it.
	 */
	public static final int DEV_OFFLINE = 0xCA;
	public static final int DEV_LIST_NULL = 0xCB;
    /**
     * PULL_STATUS_DONE is 200, which is 0xC8 and equal to E_tsv_getLog, and PULL_STATUS_FAIL is
     * 201, which is 0xC9.
     */
    public static final int PULL_STATUS_DONE = 200;
    public static final int PULL_STATUS_FAIL = 201;
    
    public static final int VERIFICATION_TIMEOUT = 600;
	
	///NotifyType
	public  static class  NotifyType{
		 /**
		  * 0x64 is 100, so ids at or above it stay clear of the fixed notify codes 1 to 11 that
		  * follow.
		  */
		 public static final int E_SENSOR_NOTIFY_ID_START = 0x64; //sensor's notify id start value
		 /**
		  * Arm states here are away 1, home 2 and disarm 3, while AlarmMessage numbers the same
		  * states disarm 3, away 4 and home 5, so a number must not be carried from one class to
		  * the other.
		  */
		 public static final int E_NOTIFY_AWAYARM         = 1;
		 public static final int E_NOTIFY_HOMEARM         = 2;
		 public static final int E_NOTIFY_DISARM          = 3;
		 public static final int E_NOTIFY_SENSOR_LOW_POWER= 4;
		 public static final int E_NOTIFY_DOOR_CLOSE      = 5;
		 public static final int E_REMOTE_ARM_PRESS       = 6;
		 public static final int E_REMOTE_HOME_ARM_PRESS  = 7;
		 public static final int E_REMOTE_DISARM_PRESS    = 8;
		 public static final int E_REMOTE_SOS_PRESS       = 9;
		 public static final int E_NOTIFY_DOOR_ERROR	  = 10;
		 public static final int E_ARMLINE_DOOR_OPEN	  = 11;

	}

	public static class Wifi_bond_err{
		 /**
		  * Bond states run 0 to 6 with no gaps; idle, connecting and success take 0 to 2, ahead of
		  * the four codes 3 to 6.
		  */
		 public static final int E_WIFI_BOND_IDLE         = 0;
		 public static final int E_WIFI_BOND_CONNECTING   = 1;	
		 public static final int E_WIFI_BOND_SUCESS       = 2;	
		 public static final int E_WIFI_BOND_SSID_NEXIST  = 3;
		 public static final int E_WIFI_BOND_PWD_WRONG    = 4;	
		 public static final int E_WIFI_BOND_CONNECT_ERR  = 5;	
		 public static final int E_WIFI_BOND_ERROR        = 6;		 

	}

	public  static class  NotificationType{
		/**
		 * Host kinds take 1 and 2 and sensor kinds take 3 and 4, with alarm on the odd value and
		 * push on the even one in each pair.
		 */
		public static final int HOST_ALARM            	 = 1; 	///   host alarm  报警
		public static final int HOST_PUSH            	 = 2; 	///   host  布防 撤防
        public static final int SENSOR_ALARM	   	     = 3;  	///   sensor alarm 报警
		public static final int SENSOR_PUSH  	         = 4; 	///   sensor push 布防撤防		 
	}

	public  static class   AlarmMessage {	
	    /**
	     * Alarm message codes run 1 through 8 with no gaps and no code 0.
	     */
	    public static final int NOTICE_AcPowerFail 		 = 1;
	    public static final int NOTICE_AcPowerRecoer	 = 2;
	    public static final int NOTICE_Disarm  			 = 3;	
	    public static final int NOTICE_AwayArm 		     = 4;	
	    public static final int NOTICE_HomeArm			 = 5;	
	    public static final int NOTICE_HostLowVolt 		 = 6;
	    public static final int NOTICE_WifiAvailable  	 = 7;
	    public static final int NOTICE_wifiDisconnect    = 8;

	}

    public static class language {
        /**
         * Language codes fill 0x01 to 0x22 (1 to 34) with no gaps or repeats, though zh_Hans
         * (0x02) is declared after fr (0x03); regional forms get their own codes, e.g. pt 0x09 and
         * pt_PT 0x0A, en 0x01 and en_GB 0x1F.
         */
        public static final int e_language_en = 0x01;
        public static final int e_language_fr = 0x03;
        public static final int e_language_zh_Hans = 0x02;
        public static final int e_language_de = 0x04;
        public static final int e_language_ja = 0x05;
        public static final int e_language_nl = 0x06;
        public static final int e_language_it = 0x07;              //意大利语
        public static final int e_language_es = 0x08;              //西班牙语
        public static final int e_language_pt = 0x09;              //葡萄牙语
        public static final int e_language_pt_PT = 0x0A;
        public static final int e_language_da = 0x0B;
        public static final int e_language_fi = 0x0C;              //芬兰语
        public static final int e_language_nb = 0x0D;              //挪威语
        public static final int e_language_sv = 0x0E;              //瑞典语
        public static final int e_language_ko = 0x0F;              //韩语
        public static final int e_language_zh_Hant = 0x10;         //繁体中文
        public static final int e_language_ru = 0x11;              //俄语
        public static final int e_language_pl = 0x12;              //波兰语
        public static final int e_language_tr = 0x13;              //土耳其语
        public static final int e_language_uk = 0x14;              //乌克兰语
        public static final int e_language_ar = 0x15;              //阿拉伯语
        public static final int e_language_hr = 0x16;
        public static final int e_language_cs = 0x17;
        public static final int e_language_el = 0x18;              //希腊语
        public static final int e_language_he = 0x19;
        public static final int e_language_ro = 0x1A;              //罗马尼亚
        public static final int e_language_sk = 0x1B;
        public static final int e_language_th = 0x1C;              //泰语
        public static final int e_language_id = 0x1D;              //印度尼西亚语（爪哇语）
        public static final int e_language_ms = 0x1E;              //马来语
        public static final int e_language_en_GB = 0x1F;           //英国英语
        public static final int e_language_ca = 0x20;              //加泰罗尼亚语
        public static final int e_language_hu = 0x21;
        public static final int e_language_vi = 0x22;              //越南语
    }

	public  static class  DeviceType{ 
         public static final int TYPE_SOCKET             = 0x80;	
         public static final int TYPE_SIREN              = 0x81;	
         public static final int TYPE_CURTAIN            = 0x82;	
         public static final int TYPE_WINSLIDER          = 0x83;
         /**
          * Socket, siren, curtain and window slider match SensorType at 0x80 to 0x83, but TV and
          * aircon here are 0xC9 and 0xCA while SensorType gives 0x89 and 0x85, so the two classes
          * cannot be swapped for those kinds.
          */
         public static final int TYPE_TV           		 = 0xC9;
		 public static final int TYPE_AIRCON             = 0xCA;
	}

	/// if target type 
    public static class IfTargetType {
		/**
		 * These values match IFType: 1 for the sensor case and 2 for the time or timer case.
		 */
		public static final int IF_TARGET_SENSOR = 1;
		public static final int IF_TARGET_TIME = 2;
	}


    public static class SensorType {
		/**
		 * Sensor kinds 1 to 15 are consecutive, 16 is unassigned and TYPE_IRIS_LOCK is 17; the
		 * remaining kinds sit from 0x7E up to TYPE_UNKNOW at 0xFF, the largest value a byte can
		 * hold.
		 */
		public static final int TYPE_DOOR = 1;
		public static final int TYPE_GLASS = 2;
		public static final int TYPE_GAS = 3;
		public static final int TYPE_SMOKE = 4;
		public static final int TYPE_SOS = 5;
		public static final int TYPE_VIB = 6;
		public static final int TYPE_WATER = 7;
		public static final int TYPE_INFRARED = 8;
		public static final int TYPE_IN_BEAM  = 9;
		public static final int TYPE_REMOTE = 10;
		public static final int TYPE_RFID = 11;
		public static final int TYPE_DOORBELL = 12;
		public static final int TYPE_BUTTONID = 13;		
		public static final int TYPE_WATCH = 14;
		public static final int TYPE_FINGER_LOCK = 15;
		public static final int TYPE_IRIS_LOCK = 17;		
		
		/**
		 * TYPE_CORD_DEV, at 0xFE, is exactly 0x80 above this value, and 0x80 is also where
		 * TYPE_SOCKET starts the higher block.
		 */
		public static final int TYPE_CORD_SENSOR = 0x7E;
		public static final int TYPE_SOCKET = 0x80;
		public static final int TYPE_SIREN = 0x81;	
		public static final int TYPE_CURTAIN = 0x82;	
		public static final int TYPE_SLIDINGWIN = 0x83;
		public static final int TYPE_AIRCON = 0x85;
		public static final int TYPE_TV = 0x89;	
		/**
		 * TYPE_VALVE (0x8b) is one below TYPE_AIRFLOW (0x8c) though declared after it; 0x84, 0x86
		 * to 0x88 and 0x8a have no name in this class.
		 */
		public static final int TYPE_AIRFLOW = 0x8c;
		public static final int TYPE_VALVE = 0x8b;
		public static final int TYPE_MULTIFUN = 0x8d;
		public static final int TYPE_CORD_DEV = 0xfe;
		public static final int TYPE_UNKNOW = 0xff;

	}
    
	public static class DeviceLayoutType{
		/**
		 * Layouts use 1 to 8, then 11, then 51 to 53, so 9, 10 and 12 to 50 have no name here.
		 */
		public static final int  TYPE_1KEY_ONOFF = 1;
		public static final int  TYPE_2KEY       = 2;
		public static final int  TYPE_3KEY       = 3;
		public static final int  TYPE_4KEY       = 4;
		public static final int  TYPE_TV         = 5;
		public static final int  TYPE_AIRCONDITION = 6;
		public static final int  TYPE_SINGLE_KEY   = 7;
		public static final int  TYPE_MUTI_FUN    = 8;
		public static final int  TYPE_CURTAIN     = 11;
		public static final int  TYPE_1KEY_RW     = 51;
		public static final int  TYPE_3KEY_RW     = 52;
		public static final int  TYPE_4KEY_RW     = 53;
	}

	public static class E_IR_KEY {

		/**
		 * Digit keys 1 to 9 use their own value, e.g. IR_KEY_7 is 0x07, but key 0 is 0x0A (10),
		 * while 0 itself is taken by IR_NO_KEY.
		 */
		public static final int IR_NO_KEY = 0;
		public static final int IR_KEY_1             = 0x01;
		public static final int IR_KEY_2             = 0x02;
		public static final int IR_KEY_3             = 0x03;
		public static final int IR_KEY_4             = 0x04;
		public static final int IR_KEY_5             = 0x05;
		public static final int IR_KEY_6             = 0x06;
		public static final int IR_KEY_7             = 0x07;
		public static final int IR_KEY_8             = 0x08;
		public static final int IR_KEY_9             = 0x09;
		public static final int IR_KEY_0             = 0x0A;
		
		
		/**
		 * This start value equals IR_AIRCONDITION_14C, so the user-define span that begins here
		 * also holds the 17 air-conditioner temperature codes 0x25 to 0x35.
		 */
		public static final  int IR_USER_DEFINE_START = 0x25;  //user define
		/**
		 * Control keys take 0x0B to 0x15 and TV keys take 0x16 to 0x1C, leaving 0x1D to 0x24
		 * unnamed before the temperature codes.
		 */
		public static final  int IR_KEY_POWERON 	 	 = 0x0B;
		public static final  int IR_KEY_POWEROff       = 0x0C;
		public static final  int IR_KEY_UP             = 0x0D;
		public static final  int IR_KEY_DOWN           = 0x0E;
		public static final  int IR_KEY_LEF            = 0x0F;
		public static final  int IR_KEY_RIGHT          = 0x10;
		public static final  int IR_KEY_OK             = 0x11;
		public static final  int IR_KEY_AUTO           = 0x12;
		public static final  int IR_KEY_HEAT           = 0x13;
		public static final  int IR_KEY_REFRI          = 0x14;
		public static final  int IR_KEY_TRANS          = 0x15;

		public static final int IR_TV_POWER 		     = 0x16;
		public static final int IR_TV_MUTE 		         = 0x17;
		public static final int IR_TV_SOURCE 		     = 0x18;
		public static final int IR_TV_VOL_PLUS 		     = 0x19;
		public static final int IR_TV_VOL_MINUS 		 = 0x1A;
		public static final int IR_TV_CH_UP   		     = 0x1B;
		public static final int IR_TV_CH_DOWN 		     = 0x1C;
		
		/**
		 * Temperature code = 0x25 + (degrees − 14): 22C gives 0x25 + 8 = 0x2D, and 30C gives 0x25
		 * + 16 = 0x35.
		 */
		public static final int IR_AIRCONDITION_14C = 0x25;
		public static final int IR_AIRCONDITION_15C = 0x26;
		public static final int IR_AIRCONDITION_16C = 0x27;
		public static final int IR_AIRCONDITION_17C = 0x28;
		public static final int IR_AIRCONDITION_18C = 0x29;
		public static final int IR_AIRCONDITION_19C = 0x2A;
		public static final int IR_AIRCONDITION_20C = 0x2B;
		public static final int IR_AIRCONDITION_21C = 0x2C;
		public static final int IR_AIRCONDITION_22C = 0x2D;
		public static final int IR_AIRCONDITION_23C = 0x2E;
		public static final int IR_AIRCONDITION_24C = 0x2F;
		public static final int IR_AIRCONDITION_25C = 0x30;
		public static final int IR_AIRCONDITION_26C = 0x31;
		public static final int IR_AIRCONDITION_27C = 0x32;
		public static final int IR_AIRCONDITION_28C = 0x33;
		public static final int IR_AIRCONDITION_29C = 0x34;
		public static final int IR_AIRCONDITION_30C = 0x35;
		
		/**
		 * With IR_USER_DEFINE_START this spans 0x25 to 0x45, 33 values counting both ends, of
		 * which 0x36 to 0x45 have no named key.
		 */
		public static final  int IR_USER_DEFINE_END = 0x45;
	}

	public static class E_CRC_INDEX {

		/**
		 * Positions run 0 through 5 with no gaps, six in all.
		 */
		public static final int INDEX_SENSOR = 0;
		public static final int INDEX_DEVLIST = 1;
		public static final int INDEX_History = 2;
		public static final int INDEX_SCENE = 3;
		public static final int INDEX_IFTTT = 4;
		public static final int INDEX_FingerPrint = 5;
	}
	
	public static class E_INDEX_ALARMLOG {

		/**
		 * Positions run 0 through 3, four in all.
		 */
		public static final int INDEX_ALARMLOG_ID 	                 = 0;
		public static final int INDEX_ALARMLOG_TIME 		         = 1;
		public static final int INDEX_ALARMLOG_ALM_ID 		         = 2;
		public static final int INDEX_ALARMLOG_ALM_NAME 	         = 3;
	}
	
	public static class E_INDEX_SET_SENSOR {

		/**
		 * Positions run 0 through 9 with no gaps, ten in all.
		 */
		public static final int INDEX_SENSOR_Name 	                 = 0;
		public static final int INDEX_SENSOR_DeviceNo 		         = 1;
		public static final int INDEX_SENSOR_RoomID 		         = 2;
		public static final int INDEX_SENSOR_DevType 	             = 3;
		public static final int INDEX_SENSOR_SubDevType 	         = 4;
		public static final int INDEX_SENSOR_TimeOut 		         = 5;
		public static final int INDEX_SENSOR_UserFlag_2Byte 	     = 6;
		public static final int INDEX_SENSOR_InterFace_baudRate      = 7;
		public static final int INDEX_SENSOR_InterFace_Protocol     = 8;
		public static final int INDEX_SENSOR_InterFace_RecCheck_1Byte		= 9;
		
	}

	public static class E_INDEX_ROOM {

		/**
		 * Positions run 0 through 2, three in all.
		 */
		public static final int E_INDEX_ROOM_roomType 	             = 0;
		public static final int E_INDEX_ROOM_NO 		             = 1;
		public static final int E_INDEX_ROOM_Name 		             = 2;

	}

	public static class E_INDEX_SCENE {

		/**
		 * Positions run 0 through 4; actionsNum comes directly before Actions, which holds the
		 * last position, 4.
		 */
		public static final int E_INDEX_SCENE_SceneName         = 0;
		public static final int E_INDEX_SCENE_SceneNo 		    = 1;
		public static final int E_INDEX_SCENE_SceneType 		= 2;
		public static final int E_INDEX_SCENE_actionsNum 	    = 3;
		public static final int E_INDEX_SCENE_Actions 		    = 4;

	}

	public static class E_INDEX_IFTTT {
	
		/**
		 * Positions 0 to 14, fifteen in all: 2 to 4 are the if side, 5 to 7 the then side, 8 to 10
		 * the command and timeout entries, 11 to 13 the timer entries and 14 the enable entry.
		 */
		public static final int INDEX_IFTTT_iftttName          = 0;
		public static final int INDEX_IFTTT_No 		           = 1;
		public static final int  INDEX_IFTTT_ifSensorType      = 2;
		public static final int INDEX_IFTTT_ifSensorId         = 3;
		public static final int INDEX_IFTTT_ifData 	           = 4;
	
		public static final int INDEX_IFTTT_thenDevType        = 5;
		public static final int INDEX_IFTTT_thenDevID          = 6;
		public static final int INDEX_IFTTT_DevIDNode 	       = 7;
		
		public static final int INDEX_IFTTT_CmdId              = 8;
		public static final int INDEX_IFTTT_TimeOut            = 9;
		public static final int INDEX_IFTTT_TimeOutCmdId       = 10;
		
		public static final int INDEX_IFTTT_Timer_Flg 	       = 11;
		public static final int INDEX_IFTTT_Timer_Hour 	       = 12;
		public static final int INDEX_IFTTT_Timer_Minute 	   = 13;
		public static final int INDEX_IFTTT_Enable 		       = 14;
	
	}

	public static class ThenType{
		/**
		 * Device is 1 and scene is 2, the same two numbers IFType uses for sensor and timer.
		 */
		public static final int  TYPE_DEVICE   = 1;
		public static final int  TYPE_SCENE    = 2;
	}

	public static class IFType{
		public static final int  TYPE_SENSOR   = 1;
		public static final int  TYPE_TIMER    = 2;
	}

	public static class E_INDEX_CALANDER{
		/**
		 * Positions run 0 through 4, with the arm time at 1 and 2 and the disarm time at 3 and 4.
		 */
		public static final int  INDEX_CALANDER_TimerAvailable= 0;
		public static final int  INDEX_CALANDER_ArmHour       = 1;
		public static final int  INDEX_CALANDER_ArmMinute     = 2;
		public static final int  INDEX_CALANDER_DisArmHour    = 3;
		public static final int  INDEX_CALANDER_DisArmMinute  = 4;
		
	}
	
	public static class E_INDEX_UPGRADE{
		/**
		 * Positions run 0 through 4, five in all.
		 */
		public static final int  INDEX_UPGRADE_URL= 0;
		public static final int  INDEX_UPGRADE_MD5= 1;
		public static final int  INDEX_UPGRADE_WIFIFLAG= 2;
		public static final int  INDEX_UPGRADE_MCUFLAG= 3;
		public static final int  INDEX_UPGRADE_TYPE= 4;
	
	}

	
	public static class E_INDEX_SYSTEM {
		/**
		 * Positions run 0 through 10 with no gaps, eleven in all.
		 */
		public static final int  INDEX_SYSTEM_AlarmTime       = 0;
		public static final int  INDEX_SYSTEM_ArmDelay        = 1;
		public static final int  INDEX_SYSTEM_AlarmDelay      = 2;
		public static final int  INDEX_SYSTEM_BackLightTime   = 3;
		public static final int  INDEX_SYSTEM_AlarmVolum      = 4;
		public static final int  INDEX_SYSTEM_SpeechVolum     = 5;
		public static final int  INDEX_SYSTEM_RingTimes       = 6;
		public static final int  INDEX_SYSTEM_Language        = 7;
		public static final int  INDEX_SYSTEM_KeyToneVolum    = 8;
		public static final int  INDEX_SYSTEM_TIMEZONE    = 9;
		public static final int  INDEX_SYSTEM_GSMVOL    = 10;

	}
	
    public static class E_INDEX_SIREN{
		/**
		 * Positions run 0 through 2.
		 */
		public static final int  INDEX_SIREN_name               = 0;
		public static final int  INDEX_SIREN_link               = 1;
		public static final int  INDEX_SIREN_time               = 2;
	}

	public static class E_INDEX_CTRLDEV{

	/**
	 * Two positions, 0 and 1.
	 */
	public static final int  INDEX_CTRLDEV_DEVID        = 0;
	public static final int  INDEX_CTRLDEV_KEYID        = 1;

	}

	public static class E_INDEX_LOGTO{

	/**
	 * Positions run 0 through 4, five in all.
	 */
	public static final int  INDEX_LOGTO_IP        	= 0;
	public static final int  INDEX_LOGTO_PORT      	= 1;
	public static final int  INDEX_LOGTO_FLAG     	= 2;
	public static final int  INDEX_LOGTO_SRC        = 3;
	public static final int  INDEX_LOGTO_OPEN     	= 4;

	}
    public static class HostAlarmValue{
	
		public static final int HOST_ALARM_SOS      = 1;
		public static final int HOST_ALARM_TAMPER   = 2; 
    }
	
	public static class SpecialPush{
	
		/**
		 * 0 is the default, and 1 is the only other value named.
		 */
		public static final int e_specialpush_default               = 0;
		public static final int e_specialpush_request_lockopen      = 1; 
    }
	
	public static class SOSButtonAction{
	
		/**
		 * Each per-sensor action class numbers its events from 0, so the same number means
		 * different events per class: 0 is SOS_BUTTON_ALARM here but DOOR_CLOSE in
		 * DoorSensorAction.
		 */
		public static final int SOS_BUTTON_ALARM         = 0;
		public static final int SOS_BUTTON_LOWPWR        = 1; 
		public static final int SOS_BUTTON_ONLINE        = 2; 
		public static final int SOS_BUTTON_POWER_RECOVER = 3;
    }
	public static class WaterDetectorAction{
	
		public static final int WATER_ALARM         = 0;
		public static final int WATER_LOWPWR        = 1; 
		public static final int WATER_ONLINE        = 2; 
		public static final int WATER_POWER_RECOVER = 3;
    }
	
	public static class GasDetectorAction{
	
		/**
		 * This class stops at 2 and has no power-recover code, unlike the SOS, water and smoke
		 * classes, which put it at 3.
		 */
		public static final int GAS_ALARM         = 0;
		public static final int GAS_LOWPWR        = 1; 
		public static final int GAS_ONLINE        = 2; 
    }
	
	public static class SmokeDetectorAction{
	
		public static final int SMOKE_ALARM         = 0;
		public static final int SMOKE_LOWPWR        = 1; 
		public static final int SMOKE_ONLINE        = 2; 
		public static final int SMOKE_POWER_RECOVER = 3;
    }
	public static class InfraredDetectorAction{
	
		/**
		 * Tamper takes 1 here, so online is 3 and power recover 4, against 2 and 3 in the SOS,
		 * water and smoke classes.
		 */
		public static final int INFRARED_MOVE           = 0;
		public static final int INFRARED_TAMPER         = 1; 
		public static final int INFRARED_LOWPWR         = 2;
		public static final int INFRARED_ONLINE         = 3;  
		public static final int INFRARED_POWER_RECOVER  = 4; 
    }
	
	public static class DoorSensorAction{
	
		/**
		 * Door events run 0 to 6; online sits at 5 here, so code 2 means DOOR_SOS, not online.
		 */
		public static final int DOOR_CLOSE         	    = 0;
		public static final int DOOR_OPEN               = 1; 
		public static final int DOOR_SOS        	    = 2;
		public static final int DOOR_TAMPER     	    = 3;  
		public static final int DOOR_LOW_POWER  	    = 4;
		public static final int DOOR_ONLINE             = 5;  
		public static final int DOOR_POWER_RECOVER      = 6; 
    }
		
	public static class RemoteKeyAction{
	
		/**
		 * Remote keys use 0 to 3, and RFIDAction gives the arm, home-arm, disarm and SOS events
		 * the same numbers 0 to 3.
		 */
		public static final int REMOTE_KEY_ARM     = 0;
		public static final int REMOTE_KEY_HOME_ARM= 1; 
		public static final int REMOTE_KEY_DISARM  = 2; 
		public static final int REMOTE_KEY_SOS     = 3;      
    }
	
	public static class FingerLockAction{
	
		/**
		 * Values run 0 to 11 with no gaps, and the LOCK_ALARM_ entries take 8 to 11.
		 */
		public static final int LOCK_CLOSE             = 0;
		public static final int LCOK_OPEN_FINGPRINT    = 1; 
		public static final int LOCK_OPEN_PASSOWRD     = 2; 
		public static final int LOCK_OPEN_IC_CARD      = 3;  
		public static final int LOCK_OPEN_LINE_CTRL    = 4;
		public static final int LOCK_OPEN_COMPLEX      = 5;
		public static final int LOCK_LOW_POWER         = 6;
		public static final int LOCK_REQ_OPEN          = 7;
		
		public static final int LOCK_ALARM_TAMP        = 8;
		public static final int LOCK_ALARM_EXPLORE     = 9;
		public static final int LOCK_ALARM_FORCE_SECURITY  = 10;
		public static final int LOCK_ALARM_KEY_OPEN    = 11;  
    }
	public static class RFIDAction{
	
		public static final int RFID_ARM_CODE      = 0;
		public static final int RFID_HOMARM_CODE   = 1; 
		public static final int RFID_DISARM_CODE   = 2; 
		public static final int RFID_SOS           = 3;  
		public static final int RFID_DOOR_BELL     = 4;
		public static final int RFID_LOW_POWER     = 5;
		/**
		 * RFID_ID_k is k + 5 for k from 1 to 4, e.g. RFID_ID_3 is 8, with RFID_ID_N right after at
		 * 10.
		 */
		public static final int RFID_ID_1          = 6;
		public static final int RFID_ID_2          = 7;
		public static final int RFID_ID_3          = 8;
		public static final int RFID_ID_4          = 9;
		public static final int RFID_ID_N          = 10;
    }
	
	public static class CommonSensorAction{
		
		/**
		 * 0xFE and 0xFD lie above every per-sensor action code in this file, the highest of which
		 * is 11, so they overlap none of them.
		 */
		public static final int COMMON_SENSOR_LOWPOWER      = 0xFE;
		public static final int COMMON_SENSOR_DISCONNECT    = 0xFD;
    }
	
    public static class HOST_ALARM{
        /**
         * This class repeats HostAlarmValue value for value: SOS is 1 and tamper is 2 in both.
         */
        public static final int E_HOST_ALARM_SOS	         = 1;
        public static final int E_HOST_ALARM_TAMPER	         = 2;
    }

}
