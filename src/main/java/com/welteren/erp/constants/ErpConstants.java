/*
 * Holds the server endpoint addresses and the credentials and device ID sent to that server. Every
 * endpoint is ERP_ROOT plus a fixed path. The four non-final fields at the end start with default
 * values. WelterenService.onCreate overwrites them from manifest meta-data and the telephony
 * device ID. HttpOperate reads WELTEREN_USERNAME and WELTEREN_PASSWORD each time it builds a
 * client, so whatever values are set at call time are the ones used.
 */
package com.welteren.erp.constants;

/**
 * Has only static members. The non-final fields are plain statics shared by every thread in the
 * process, written by the service and read from request threads.
 */
public class ErpConstants {
	/**
	 * Each endpoint below is a constant expression built from this root, so the compiler folds
	 * them into literals. Code in other classes that uses them must be recompiled after this value
	 * changes.
	 */
	public static final String		ERP_ROOT					= "http://erp-server.example:8088/p6s";
	/**
	 * 验证码
	 */
	public static final String		CHECK_CODE					= ERP_ROOT + "/api/mgr/terminal/vcode";
	/**
	 * 修改密码码
	 */
	public static final String		MODIFY_PWD_CODE				= ERP_ROOT + "/api/mgr/terminal/rcode";
	/**
	 * 登录
	 */
	public static final String		TERMINAL_LOGIN				= ERP_ROOT + "/api/mgr/terminal/loginVerify";
	/**
	 * 注册
	 */
	public static final String		TERMINAL_REGISTER			= ERP_ROOT + "/api/mgr/terminal/register";
	/**
	 * 修改密码
	 */
	public static final String		MODIFY_PASSWORD				= ERP_ROOT + "/api/mgr/terminal/modifyPwd";
	/**
	 * 企业信息
	 */
	public static final String		ENTERPRISE_INFO				= ERP_ROOT + "/api/mgr/enterprise/info";
	/**
	 * 企业Key验证
	 */
	public static final String		ENTERPRISE_VERIFYKEY		= ERP_ROOT + "/api/mgr/enterprise/verifyKey";
	/**
	 * 查询行政分组
	 */
	public static final String		FIND_GROUP					= ERP_ROOT + "/api/mgr/group/findGroup";
	/**
	 * 增加行政分组
	 */
	public static final String		ADD_GROUP					= ERP_ROOT + "/api/mgr/group/addGroup";
	/**
	 * 修改企业分组
	 */
	public static final String		MODIFY_GROUP				= ERP_ROOT + "/api/mgr/group/modifyGroup";
	/**
	 * 删除企业分组
	 */
	public static final String		REMOVE_GROUP				= ERP_ROOT + "/api/mgr/group/removeGroup";
	/**
	 * 发送邮箱找回验证码
	 */
	public static final String		EMAIL_GET_PWD				= ERP_ROOT + "/api/mgr/terminal/sendmsg";
	/**
	 * 企业查找
	 */
	public static final String		QUERY_CODE					= ERP_ROOT + "/api/mgr/terminal/code";
	/**
	 * 修改密码发送邮箱验证码
	 */
	public static final String		FORGET_PWD_CODE				= ERP_ROOT + "/api/mgr/terminal/fcode";
	/**
	 * 根据用户名查询设备
	 */
	public static final String		FIND_DEVICE_BY_ACCOUNT		= ERP_ROOT + "/api/mgr/userDevice/findByAccount";
	/**
	 * 添加设备
	 */
	public static final String		ADD_DEVICE					= ERP_ROOT + "/api/mgr/userDevice/addDevice";
	/**
	 * 删除设备
	 */
	public static final String		REMOVE_DEVICE				= ERP_ROOT + "/api/mgr/userDevice/remove";
	/**
	 * 查询演示视频
	 */
	public static final String		FIND_DEMO_CENTER			= ERP_ROOT + "/api/mgr/demo/findDemo";
	/**
	 * 统计设备的在线状态
	 */
	public static final String		STATISTICS_STATUS_NET		= ERP_ROOT + "/api/mgr/userDevice/modifyStatus";
	/**
	 * 统计本地设备的在线状态
	 */
	public static final String		STATISTICS_STATUS_LOCAL		= ERP_ROOT + "/api/mgr/localDevice/modifyStatus";
	/**
	 * 修改指定用户名下的设备信息
	 */
	public static final String		MODIFY_DEVICE				= ERP_ROOT + "/api/mgr/userDevice/modify";
	/**
	 * 修改用户名下的演示视频
	 */
	public static final String		MODIFY_DEMO_CENTER			= ERP_ROOT + "/api/mgr/demo/modifyDemo";
	/**
	 * 注册新的设备
	 */
	public static final String		ADD_NEW_DEVICE				= ERP_ROOT + "/api/mgr/userDevice/addNewDevice";
	/**
	 * 添加本地设备
	 */
	public static final String		ADD_LOCAL_DEVICE			= ERP_ROOT + "/api/mgr/localDevice/addDevice";

	/**
	 * 解密秘钥
	 */
	public static final String		DES_ENCRYPT_DECRYPT_KEY		= "DES_KEY_PLACEHOLDER";
	/**
	 * appKey(eRPServer接口访问认证)
	 */
	public static String			WELTEREN_APPKEY				= null;
	/**
	 * username(eRPServer接口访问认证)
	 */
	public static String			WELTEREN_USERNAME			= "USERNAME_PLACEHOLDER";
	/**
	 * password(eRPServer接口访问认证)
	 */
	public static String			WELTEREN_PASSWORD			= "PASSWORD_PLACEHOLDER";

	/**
	 * 设备ID
	 */
	public static String			WELTEREN_MID				= "android" + ((int) (Math.random() * 10000));
}
