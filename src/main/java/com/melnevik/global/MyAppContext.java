/*
 * Holds the app's process-wide state as an Application subclass: the static singleton, screen and
 * connection values, the device list, the current device, family member lists per group, and the
 * native login handle. onCreate runs initAppContext only in the main process; it sets up the
 * native client library, registers this object for its user-list, device online/offline and
 * another-login callbacks, loads device types from an asset XML and starts the alarm service.
 * Callbacks are turned into Messages for MyHandler, which parses member lists, fills
 * mGroupUsersMap, notifies listeners and shows toasts. The chosen current device and the relay
 * server address are saved in the "DevInfo" SharedPreferences. mDevList stays null until
 * initAppContext has run.
 */
package com.melnevik.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Toast;

import com.welteren.erp.constants.ErpConstants;
import com.welteren.gcd10000.core.ReceiveSettingListener;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.DevicesOperate;
import com.melnevik.config.Constant;
import com.melnevik.config.ConstantValue;
import com.melnevik.handler.CrashHandler;
import com.melnevik.services.Alarmservice;
import com.melnevik.smart.data.DeviceAttr;
import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.data.DeviceTypes;
import com.melnevik.smart.data.FamilyMemberNode;
import com.melnevik.smart.xmlparser.XmlParserBySax;
import com.melnevik.smart.xmlparser.XmlParserDeviceConfigDoc;
import com.melnevik.smarthomexr.R;
import com.tutk.IOTC.AVClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import weltaRia.pkg.clientJNI;

/**
 * Registered as all three native client listeners in initAppContext, after the handler and device
 * list exist, so callbacks always find both.
 */
public class MyAppContext extends Application implements clientJNI.IUserListListener,
        clientJNI.IDeviceOnOffLineListener, clientJNI.IAnotherLoginListener {
    private void log(String logStr) {
        Log.i("MyAppContext", logStr);
    }

    /**
     * Set as the first step after super.onCreate, so getInstance and the static toast helpers
     * return null before then.
     */
    public static MyAppContext app;

    public static MyAppContext getInstance() {
        return app;
    }

    /**
     * Cleared whenever setCurrentNode(String) picks a device.
     */
    public static String lanIpaddr = null;
    public static final Object lanIpLock = new Object();
    public static int gsmStatus = 0;
    public static int wifiStatus = 0;
    public static int serverStatus = 0;
    public static String bandFrq = "";
    public static int wifisignal = 0;
    public static int gsmsignal = 0;
    /**
     * Set true when setCurrentNode(String) selects a device by ID or by default; the fallback
     * branch there leaves it unchanged.
     */
    public static boolean needStopProbe = false;
    public static DeviceTypes device_type_list = new DeviceTypes();
    public static List<DeviceAttr> peripheralAttrList = new ArrayList<DeviceAttr>();
    public static int screen_width = 0;
    public static int screen_height = 0;
    public static boolean isActive ;
    public int hLogType;
    public boolean m_bKeyRight = true;
    /**
     * Handle from the native login; 0 means no session, and DispatchText and isConnectedToServer
     * require it to be non-zero together with isLogin.
     */
    public int hLoginId;
    private NotificationManager notificationManager;
    private boolean isLogin = false;
    public boolean isExit = true;
    public String getuiClientID = null;
    public boolean isStartFromUser = false;

    /**
     * One shared Toast, so a new message replaces the text of the one on screen instead of
     * queueing another.
     */
    private static Toast toast = null;
    /**
     * Values of msg.what exchanged between the listener callbacks, ModifyDeviceName and MyHandler.
     */
    private static final int GET_USER_LIST = 0;
    private static final int FORCE_OFF_LINE = 1;
    private static final int DEV_ON_OFF_LINE = 2;
    private static final int ON_MODIFY_NICKNAME = 4;
    MyHandler handler = null;
    HashMap<String, String> mHashMap;

    /**
     * Creates the shared toast on first use with the application context; later calls only swap
     * the text and show it again.
     */
    public static void makeToast(String content) {
        if (toast == null) {
            toast = Toast
                    .makeText(getInstance(), content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }

    public static void makeToast(int rsid) {
        if (toast == null) {
            toast = Toast
                    .makeText(getInstance(), getInstance().getString(rsid),
                            Toast.LENGTH_SHORT);
            // Gravity is set only when this overload creates the toast; if the String overload
            // created it first, the default position stays for all later toasts.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 0);
        } else {
            toast.setText(getInstance().getString(rsid));
        }

        toast.show();
    }

    private String userId = "";
    private List<DeviceNode> mDevList = null;
    private DeviceNode mCurrentDevNode = null;
    /**
     * Keyed by the group name of the first member in each parsed list; getCurFamilyMemberList
     * looks it up by the current device GUID, so an entry is found only when the two match.
     */
    private Map<String, List<FamilyMemberNode>> mGroupUsersMap = new HashMap<String, List<FamilyMemberNode>>();

    // 被通知用户列表变化
    public interface IAPPUserListChangedListener {
        void onUserListChanged(String groupId);
    }

    /**
     * addUserListChangedListener keeps this free of nulls and duplicates; stop empties it.
     */
    private List<IAPPUserListChangedListener> userListChangeListenerList = new ArrayList<IAPPUserListChangedListener>();
    public LayoutInflater mInflater = null;
    public Activity actvt=null;
    public boolean isSmartConfigMode=false;
    /**
     * Activities registered here are the ones exit and stop finish.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    boolean isIMLoginSucess = false;
    private boolean isLinkDirectly = false;
    private boolean isLinkLocal =  false;
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }
    public void removeActivity(Activity activity){
        activityList.remove(activity);
    }
    /**
     * Finishes every registered activity, shuts down the native client and ends the process;
     * onLowMemory calls it when the app is in the background.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        clientJNI.TSV_C_Uninitialize();
        System.exit(0);
    }

    /**
     * Ends the session but keeps the process and native library alive: logs out, resets the handle
     * and flags, and empties the device, group, listener and activity lists. mDevList.clear needs
     * initAppContext to have run first.
     */
    public void stop(){
        for (Activity activity : activityList) {
            activity.finish();
        }
        clientJNI.TSV_C_LogOut(hLoginId);
        hLoginId = 0;
        hLogType = 0;
        m_bKeyRight = true;
        mCurrentDevNode = null;
        mDevList.clear();
        mGroupUsersMap.clear();
        userListChangeListenerList.clear();
        activityList.clear();
    }


    /**
     * Maps the locale language to a ConstantValue code by suffix. "af" and "nl" both give the
     * Dutch code, "zh" gives simplified Chinese, and any language not listed, such as "ja", leaves
     * the result at 0.
     */
    public int getLanguageCode() {
        int result = 0;
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equals("af")||language.equals("af-ZA")||language.endsWith("nl")) {
            result=ConstantValue.language.e_language_nl;
        } else if (language.endsWith("zh")) {
            result=ConstantValue.language.e_language_zh_Hans;
        } else if(language.endsWith("en")){
            result=ConstantValue.language.e_language_en;
        }else if (language.endsWith("fr")){
            result=ConstantValue.language.e_language_fr;
        }else if (language.endsWith("de")){
            result=ConstantValue.language.e_language_de;
        }else if (language.endsWith("pl")){
            result=ConstantValue.language.e_language_pl;
        }else if (language.endsWith("ru")){
            result=ConstantValue.language.e_language_ru;
        }else if (language.endsWith("es")){
            result=ConstantValue.language.e_language_es;
        }else if (language.endsWith("tr")){
            result=ConstantValue.language.e_language_tr;
        }
        return result;
    }

    @Override
    public void onCreate(){
        Log.i("iwtac","MyAppContext onCreate enter");
        super.onCreate();
        app = this;
        // Only the process named after the package runs initAppContext; other processes of the
        // app, or a process whose name cannot be found, get just the singleton.
        String processName = getProcessName(this, android.os.Process.myPid());
        Log.i("iwtac","processName="+processName);
        if (processName != null) {
            boolean defaultProcess = processName.equals("com.melnevik.smarthomexr");
            if (defaultProcess) {
                initAppContext();
            }
        }
        Log.i("iwtac","onCreate leave");
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
        AVClient.deInitial();
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
        Log.i("iwtrace","MyAppContext onLowMemory");
        // The process is killed only when Alarmservice reports the app as in the background; in
        // the foreground the callback only logs.
        if(Alarmservice.isBackground(this)) {
            Log.i("iwtrace", "MyAppContext exit");
            exit();
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes kept in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    /**
     * Sets isLinkLocal to true if any running process has the given name and returns the flag; it
     * never sets it back to false, so a true from setLinkLocal or an earlier scan stays.
     */
    private boolean isRunningInHost(){
        ActivityManager _ActivityManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo>  list=_ActivityManager.getRunningAppProcesses();
        Log.i("tag",String.valueOf(list.size()));
        for(int j=0;j<list.size();j++){
            Log.i("tag",list.get(j).processName);
            if(list.get(j).processName.equals("thingsview_ac_2016")){
                isLinkLocal = true;
            }
        }
        return isLinkLocal;
    }

    /**
     * Order matters: the handler and an empty device list must exist before the listeners are
     * registered, JNI_SetEnv runs before TSV_C_Initialize, and the company flag is applied only
     * after the device types are loaded from the asset.
     */
    private void initAppContext() {
        Log.i("iwtac","initAppContext");
        handler = new MyHandler(this);
        mDevList = new ArrayList<DeviceNode>();
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        AVClient.initial();
        initScreenParams();
        checkPathExist();
        clientJNI inter = new clientJNI();
        inter.JNI_SetEnv();
        clientJNI.TSV_C_Initialize(1);
        clientJNI.addUserListListener(this);
        clientJNI.addDeviceOnOffLineListener(this);
        clientJNI.setIAnotherLoginListener(this);

        initDeviceTypeFromXml("config/iwtdev.xml");
        int comFlag = DeviceAttr.getCompanyFlag("XR");
        device_type_list.setCompanyFlag(comFlag);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        isRunningInHost();
        Intent newIntent = new Intent(this, Alarmservice.class);
        startService(newIntent);
        ActivityManager activityManager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);

        // lMaxMemory first holds the memory class in megabytes and is then replaced with a byte
        // budget. A class of 256 gives a video buffer of 1600*1024 = 1,638,400 and a budget of
        // 819,200; a class of 192 gives 1,024,000 and 409,600.
        ConstantsCore.lMaxMemory = activityManager.getMemoryClass();
        if (ConstantsCore.lMaxMemory >= 256) {
            ConstantsCore.lMaxVideoBuff = 1600 * 1024;
            ConstantsCore.lMaxMemory = 800 * 1024;
        } else {
            ConstantsCore.lMaxVideoBuff = 1000 * 1024;
            ConstantsCore.lMaxMemory = 400 * 1024;
        }
        WindowManager systemService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DevicesManage.getInstance().initAll();
        DevicesManage.getInstance().breakConnect();
        // The setting listener is built from app, which onCreate set before calling
        // initAppContext.
        DevicesOperate.getInstance().setCallBack(ReceiveSettingListener.getInstance(app));
        Log.i("iwtac","MyAppContext onCreate leave");
        isActive = true;
    }

    /**
     * Copies three manifest meta-data values and the telephony device ID into ErpConstants. Any
     * failure, such as missing meta-data or a refused getDeviceId, is caught and only printed,
     * leaving the fields set before it.
     */
    private void loadWelterenInfo() {
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			/* 从AndroidManifest.xml中读取meta_data信息 */
            ErpConstants.WELTEREN_APPKEY = appInfo.metaData.getString("WELTEREN_APPKEY");
            ErpConstants.WELTEREN_USERNAME = appInfo.metaData.getString("WELTEREN_USERNAME");
            // String.valueOf on get() turns a non-string meta-data value into text; a missing key
            // gives the text "null".
            ErpConstants.WELTEREN_PASSWORD = String.valueOf(appInfo.metaData.get("WELTEREN_PASSWORD"));
            ErpConstants.WELTEREN_MID = tm.getDeviceId();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置当前的Activity
     */
    public void setCurrentActivity(Activity act) {
        // Stores the activity for other code to read; null is allowed and clears it.
        String astr="";
        if(act!=null)
            astr=act.toString();
        Log.i("iwtac","setCurrentActivity:"+astr);
        actvt = act;
    }


    void initScreenParams(){
        // Screen size is read once at startup into the static fields that getScreenWidth and
        // getScreenHeight return.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        screen_width = width;
        screen_height = height;
        log("initScreenParams:"+width+"  "+height);
    }

    public void resetAllDeviceConfig(){
        // Needs mDevList to be set; each node's alarm center parameters are reset in place.
        for (DeviceNode dn : mDevList){
            dn.getAlarmCenterParam().resetData();
        }
    }
    /**
     * Parses the device type XML asset into device_type_list; on an IOException the types stay as
     * they were and the error is only printed.
     */
    private void initDeviceTypeFromXml(String fileName) {
        AssetManager am = MyAppContext.getInstance().getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            XmlParserDeviceConfigDoc sax;
            sax = new XmlParserDeviceConfigDoc();
            device_type_list.setDeviceTypes(sax.parserDeviceConfigDoc(is));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getScreenWidth(){
        return screen_width;
    }
    public int getScreenHeight(){
        return screen_height;
    }

    public void initRelayServer(){
        SharedPreferences settings = getSharedPreferences("DevInfo",
                Activity.MODE_PRIVATE);
        // "0" is the value used when no relay server was saved, and it leaves Constant.SERVER_ADDR
        // unchanged.
        String relayServer = settings.getString("relay_server", "0");
        if (!relayServer.equals("0")) {
            Constant.SERVER_ADDR = relayServer;
        }
    }

    /**
     * Creates the send, receive and video folders, with parents, only when they are missing.
     */
    private void checkPathExist(){
        File file = new File(Constant.IM_SEND_FILE_PATH);
        if (!file.exists()){
            file.mkdirs();
        }

        File file1 = new File(Constant.IM_RECV_FILE_PATH);
        if (!file1.exists()){
            file1.mkdirs();
        }

        File file2 = new File(Constant.SAVE_VIDEO_MP4_PATH);
        if (!file2.exists()){
            file2.mkdirs();
        }
    }

    /**
     * Returns null, not an empty list, when there are no devices, so callers must check for null
     * before using the GUIDs.
     */
    public List<String> getDeviceList() {
        List<String> dialogDevlist = null;
        if (null == mDevList || 0 == mDevList.size()) {
            log("getNodeListStr param null");

        } else {
            dialogDevlist = new ArrayList<String>();
            for (DeviceNode _devNode : mDevList) {
                dialogDevlist.add(_devNode.getGUID());
            }
        }
        return dialogDevlist;
    }

    public void setDeviceList(List<DeviceNode> devlist){
        mDevList = devlist;
    }

    public void setCurrentNode(DeviceNode dev){
        mCurrentDevNode = dev;
    }

    /**
     * Picks the current device from the saved GUID. With no saved value ("0") and devices present,
     * it picks the first, saves it and returns true; with no saved value and no devices it returns
     * false. With a saved GUID that is not found, it falls back to the first device and saves it,
     * and it returns true even when the list is empty and the current device stays null.
     */
    public boolean initCurrentDev(){
        SharedPreferences settings = getSharedPreferences("DevInfo",
                Activity.MODE_PRIVATE);
        String currentDevice = settings.getString("current_dev", "0");
        log("currentDevice = "+currentDevice);
        if (currentDevice.equals("0")){
            if (mDevList.size() > 0){
                log("currentDevice not exits ,set the first dev as current dev");
                mCurrentDevNode = mDevList.get(0);
                syncCurrentDev();
                return true;
            }
        }else {
            mCurrentDevNode = getNodeByDeviceID(currentDevice);
            if (mCurrentDevNode == null && mDevList.size() > 0){
                log("set the first dev as current dev");
                mCurrentDevNode = mDevList.get(0);
                syncCurrentDev();
            }
            return true;
        }
        return false;
    }

    /**
     * Picks the first device lazily when none is chosen, but unlike setCurrentNode(String) it does
     * not save that choice.
     */
    public DeviceNode getCurrentNode(){
        if (mCurrentDevNode == null && mDevList != null){
            if (mDevList.size() > 0){
                mCurrentDevNode = mDevList.get(0);
            }
        }
        return mCurrentDevNode;
    }

    public boolean isCurDevOnline(){
        // Only "0" counts as offline, so the "2" that setDirectMode gives its placeholder node
        // counts as online.
        return mCurrentDevNode != null && !mCurrentDevNode.getOnline().equals("0");
    }
    private boolean syncCurrentDev(){
        boolean ret = false;
        //保存到SharedPreferences
        SharedPreferences settings = getSharedPreferences("DevInfo", Activity.MODE_PRIVATE);
        if ( null == mCurrentDevNode ){
            log("null == mShowDevNameList");

        }
        else{
            // commit writes synchronously, so the saved GUID is on disk before this returns true.
            settings.edit().putString("current_dev", mCurrentDevNode.getGUID()).commit();
            ret = true;
        }
        return ret;
    }

    // 将设备从当前的devlist移除，若移除的是当前设备，将当前设备切换为下一个设备
    public boolean removeDevNodeFromList(String deviceId){
        if (deviceId == null){
            return false;
        }
        if (mCurrentDevNode != null){
            if (mCurrentDevNode.getGUID().equals(deviceId)){
                mDevList.remove(mCurrentDevNode);
                switchCurDevToNext();
            }else {
                for (DeviceNode node : mDevList ){
                    if (node.getGUID().equals(deviceId)){
                        mDevList.remove(node);
                        break;
                    }
                }
            }
            return true;
        }else {
            return true;
        }
    }

    /**
     * Picks the first node in list order that is not the current one, by reference. With [A, B, C]
     * and B current it returns A; when the current node is the only one left it returns null and
     * the current node stays.
     */
    public String switchCurDevToNext(){
        if (mCurrentDevNode != null){
            if (mDevList != null){
                if (mDevList.size() > 0){
                    for (DeviceNode node : mDevList){
                        if (node != mCurrentDevNode){
                            mCurrentDevNode = node;
                            return node.getGUID();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches by display name and returns the GUID of the first match, or null when none matches.
     */
    public String getGUIDFromDevName(String devName){
        if (mDevList != null){
            if (mDevList.size() > 0){
                for (DeviceNode node : mDevList){
                    if (node.getDeviceName().equals(devName)){
                        return node.getGUID();
                    }
                }
            }
        }
        return null;
    }

    public String getRelayServer() {
        return Constant.SERVER_ADDR;
    }

    /**
     * A null or empty address is ignored; otherwise it becomes the live address and is saved for
     * initRelayServer at a later start.
     */
    public void syncRelayServer(String relayServer) {
        SharedPreferences settings = getSharedPreferences("DevInfo", Activity.MODE_PRIVATE);
        if (relayServer != null && !relayServer.equals("")) {
            Constant.SERVER_ADDR = relayServer;
            settings.edit().putString("relay_server", relayServer)
                    .commit();
        }
    }

    public String getUserId_2() {
        return userId;
    }

    public void setUserId(String uid){
        userId = new String(uid);
    }

    public List<DeviceNode> getDevList(){
        return mDevList;
    }

    /**
     * Lookups compare GUIDs; a null ID or an empty or unset list returns null at once.
     */
    public DeviceNode getNodeByDeviceID(String deviceID){
        if (mDevList == null || mDevList.size() == 0 || deviceID == null){
            log("getNodeByDeviceID param is null");
            return null;
        }
        for (DeviceNode _devNode : mDevList) {
            if ( _devNode.getGUID().equals(deviceID)) {
                return _devNode;
            }
        }
        log("getNodeByDeviceID not found node");
        return null;
    }

    public void clearDevList(){
        mDevList.clear();
    }

    public boolean addNodeToDevList(DeviceNode node){
        if (mDevList == null || node == null){
            log("addNodeToDevList param is null");
            return false;
        }else {
            mDevList.add(node);
        }
        return true;
    }

    /**
     * Empties the group map and asks for each device's member list; the answers come back through
     * onUsrListListener and GET_USER_LIST, which refill the map one group at a time.
     */
    public void refreshGroupList() {
        if (mDevList == null){
            log("refreshGroupList param is null");
        }else {
            mGroupUsersMap.clear();
            for (DeviceNode node : mDevList){
                clientJNI.TSV_C_GetGroupUserList(hLoginId, node.getGUID());
            }
        }
    }

    /**
     * Created in initAppContext on the main thread, so it handles messages on that thread; the
     * weak reference keeps the handler from holding the application object.
     */
    private static class MyHandler extends Handler {
        WeakReference<MyAppContext> mContext;

        MyHandler(MyAppContext context){
            mContext = new WeakReference<MyAppContext>(context);
        }
        @Override
        public void handleMessage(Message msg) {
            MyAppContext theContext = mContext.get();
            switch (msg.what) {
                case GET_USER_LIST:
                    String str_family_member_list = msg.getData().getString(
                            "family_member_list");
                    theContext.log(str_family_member_list);
                    InputStream inStream = new ByteArrayInputStream(
                            str_family_member_list.getBytes());
                    List<FamilyMemberNode> mCurrentDevFamily = new XmlParserBySax()
                            .parseFamilyList(inStream);
                    if (null != mCurrentDevFamily) {
                        // The group key is taken from the first parsed member; put replaces any
                        // older list for that group before listeners are told.
                        String groupName = mCurrentDevFamily.get(0)
                                .getGroupName();
                        if (theContext.mGroupUsersMap.containsKey(groupName)) {
                            theContext.mGroupUsersMap.remove(groupName);
                            theContext.mGroupUsersMap.put(groupName, mCurrentDevFamily);
                        } else {
                            theContext.mGroupUsersMap.put(groupName, mCurrentDevFamily);
                        }
                        theContext.notifyUserChanged(groupName);
                    }
                    break;
                case DEV_ON_OFF_LINE:
                    String deviceName = msg.getData().getString("deviceName");
                    boolean online = msg.getData().getBoolean("online");
                    // The host status is refreshed only when the device that came online is the
                    // current one; the toast is shown for every change.
                    if (theContext.getCurrentNode().getGUID().equals(msg.getData().getString("GUID")) && online ){
                        if(null !=Alarmservice.getInstance())
                            Alarmservice.getInstance().getHostStatus();
                    }
                    makeToast(deviceName + " "
                            + (online ? theContext.getString(R.string.online) : theContext.getString(R.string.offline)));
                    break;
                case ON_MODIFY_NICKNAME:
                    // arg1 carries the result code of TSV_C_ModifyDevItem, and 0 means the rename
                    // succeeded.
                    if (msg.arg1 == 0) {
                        makeToast(R.string.ok);
                    } else {
                        makeToast(R.string.fail);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Runs on the handler's thread, after mGroupUsersMap already holds the new list for the group.
     */
    protected void notifyUserChanged(String groupName) {
        for (IAPPUserListChangedListener listener : userListChangeListenerList) {
            listener.onUserListChanged(groupName);
        }
    }

    // 设备列表更新接口
    public interface OnDeviceListParsedListener {
        void onDeviceListParsed();
    }

    /**
     * Access here is synchronized on the list itself.
     */
    List<OnDeviceListParsedListener> listenerList = new ArrayList<OnDeviceListParsedListener>();

    public void addDeviceListParsedListener(OnDeviceListParsedListener _listener) {
        synchronized (listenerList) {
            listenerList.add(_listener);
        }
    }

    public void removeDeviceListParsedListener(OnDeviceListParsedListener _listener) {
        synchronized (listenerList) {
            listenerList.remove(_listener);
        }
    }

    /**
     * Returns false for null or for a listener already registered, so a listener is never called
     * twice for one change.
     */
    public boolean addUserListChangedListener(IAPPUserListChangedListener _listener) {
        if (_listener != null && !userListChangeListenerList.contains(_listener)) {
            return userListChangeListenerList.add(_listener);
        }
        return false;
    }

    public boolean removeUserListChangedListener(IAPPUserListChangedListener _listener) {
        if (_listener == null) {
            return false;
        }
        return userListChangeListenerList.remove(_listener);
    }

    @Override
    public void onAnotherLogin() {
        // Only the message code is sent; the callback carries no data.
        handler.sendEmptyMessage(FORCE_OFF_LINE);
    }

    @Override
    public void onDeviceOnOffLine(String devName, boolean isOnline) {
        synchronized (mDevList) {
            for (DeviceNode node : mDevList) {
                if (node.getGUID().equals(devName)) {
                    node.setOnline(isOnline?"1":"0");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("deviceName", node.getDeviceName());
                    data.putString("GUID", devName);
                    data.putBoolean("online", isOnline);
                    // This sends DEV_ON_OFF_LINE, so MyHandler shows the online/offline toast and
                    // refreshes the host status in that branch.
                    msg.what = DEV_ON_OFF_LINE;
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            return;
        }
    }

    @Override
    public void onUsrListListener(String usrList) {
        Message msg = new Message();
        msg.what = GET_USER_LIST;
        Bundle data = new Bundle();
        data.putString("family_member_list", usrList);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Asks for a single group's member list without clearing the map, so other groups keep their
     * entries.
     */
    public void refreshGroup(String guid) {
        if (mDevList == null){
            log("refreshGroupList param is null");
            return;
        }
        clientJNI.TSV_C_GetGroupUserList(hLoginId, guid);
    }

    /**
     * Tells only whether the Wi-Fi radio is enabled, not whether a network is connected.
     */
    public static boolean isWiFiActive(Context inContext) {
        Context context = inContext.getApplicationContext();
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        boolean enabled = wifiManager.isWifiEnabled();
        if (!enabled) {
            return false;
        }
        return true;
    }

    public DeviceNode getNodeByIndex(int which) {
        // Returns null when the list is unset or the index is at or past its end.
        return mDevList != null && which < mDevList.size() ? mDevList.get(which) : null;
    }

    /**
     * Returns false only for an unset or empty list. A null ID selects the first device, and a
     * matching ID selects that device; both clear lanIpaddr, set needStopProbe and save the GUID.
     * An ID that is not found also falls back to the first device and returns true, but leaves
     * needStopProbe as it was.
     */
    public boolean setCurrentNode(String currentNodeDeviceID) {
        if (mDevList == null || mDevList.size() == 0) {
            log("setCurrentNode: null");
            return false;
        } else if (null != currentNodeDeviceID) {
            for (DeviceNode _devNode : mDevList) {
                if (_devNode.getGUID().equals(currentNodeDeviceID)) {
                    mCurrentDevNode = _devNode;
                    lanIpaddr = null;
                    needStopProbe = true;
                    syncCurrentDev();
                    return true;
                }
            }

        } else {
            // 这个当前设备原来没有选择，直接选择第一个
            mCurrentDevNode = mDevList.get(0);
            synchronized (lanIpLock) {
                lanIpaddr = null;
            }
            needStopProbe = true;
            syncCurrentDev();
            return true;
        }
        if (mDevList.size() != 0) {
            mCurrentDevNode = mDevList.get(0);
            lanIpaddr = null;
            syncCurrentDev();
            return true;
        }
        log("not found dev name:" + currentNodeDeviceID);
        return false;
    }

    /**
     * Requires a list already stored for groupId; each member whose user name equals userId gets
     * the new relationship.
     */
    public void syncUserGroupRelation(String groupId, String userId, String relationship) {
        List<FamilyMemberNode> memberList = mGroupUsersMap.get(groupId);
        for (FamilyMemberNode node : memberList) {
            if (node.getUserName().equals(userId)) {
                log("sync user group relation");
                node.setRelation(relationship);
            }
        }
    }

    /**
     * False when there is no member list for the current device or the user is not in it; true
     * only when the user's admin field is "1".
     */
    public boolean isAdminOfCurrentDev() {
        boolean ret = false;
        List<FamilyMemberNode> fmn = getCurFamilyMemberList();
        if (null != fmn) {
            for (FamilyMemberNode node : fmn) {
                if (node.getUserName().equals(userId)) {
                    ret = node.getIsAdmin().equals("1");
                    break;
                }
            }
        } else {
            log("fmn is null");
        }
        return ret;
    }

    /**
     * Keys the lookup by the current device GUID, so it returns null until that device's group
     * list has arrived.
     */
    public List<FamilyMemberNode> getCurFamilyMemberList() {
        if (null == mCurrentDevNode || null == mGroupUsersMap) {
            log("null == mCurrentDevNode || null ==  mGroupUsersMap");
            return null;
        }
        String curdevname = mCurrentDevNode.getGUID();
        return mGroupUsersMap.get(curdevname);
    }

    /**
     * Runs on a new thread because TSV_C_ModifyDevItem blocks, with 5000 passed as its last
     * argument. Toasts go through the main-thread handler. On success the local node takes the new
     * name before the result message is sent, and the caller's handler then gets messageNo. When
     * not connected, only the toast is shown and the caller's handler is not notified.
     */
    public void ModifyDeviceName(final String toChangeDeviceId,
                                 final String content,
                                 final Handler notifyhandler,
                                 final int messageNo
    ) {
        final String newNickName = content;
        final String toChangeNameDeviceId = toChangeDeviceId;
        final Handler _notifyhandler = notifyhandler;
        final int _messageNo=messageNo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!MyAppContext.isConnectedToServer(false)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            makeToast(R.string.network_unavailable);
                        }
                    });
                    return;
                }
                int ret = clientJNI.TSV_C_ModifyDevItem(MyAppContext
                        .getInstance().hLoginId, toChangeNameDeviceId,
                        clientJNI.MODIFY_DEV_NICKNAME, newNickName,
                        5000);
                if (ret == 0) {
                    DeviceNode node = MyAppContext.getInstance()
                            .getNodeByDeviceID(toChangeNameDeviceId);
                    node.setDeviceName(newNickName);
                }
                Message msg = new Message();
                msg.what = ON_MODIFY_NICKNAME;
                msg.arg1 = ret;
                Bundle data = new Bundle();
                data.putString("deviceId", toChangeNameDeviceId);
                msg.setData(data);
                handler.sendMessage(msg);
                _notifyhandler.sendEmptyMessage(_messageNo);
            }
        }).start();
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * A non-null ID ends any server login and replaces the device list with one node whose name
     * and GUID are that ID, marked online "2", and makes it current. A null ID only clears the
     * direct flag and leaves the device list as it is. In both cases the single registered
     * listener is told.
     */
    public void setDirectMode(String deviceId) {
        Log.i("iwtac","setDirectMode="+deviceId);
        if (deviceId != null) {
            getInstance().isLinkDirectly = true;
            getInstance().setLogin(false);
            if (getInstance().hLoginId != 0) {
                clientJNI.TSV_C_LogOut(getInstance().hLoginId);
                getInstance().hLoginId = 0;
            }
            DeviceNode node =  new DeviceNode();
            node.setDeviceName(deviceId);
            node.setGUID(deviceId);
            node.setOnline("2");
            List<DeviceNode> devlist = new ArrayList<DeviceNode>(1);
            devlist.add(node);
            getInstance().setDeviceList(devlist);
            getInstance().setCurrentNode(node);
            if(linkDirectListener != null){
                linkDirectListener.onDirectLinkChange(true);
            }
        }else {
            getInstance().isLinkDirectly = false;
            if(linkDirectListener != null){
                linkDirectListener.onDirectLinkChange(false);
            }
        }
    }

    public interface IOnLinkDirectChange{
       void onDirectLinkChange(boolean isDirect);
    }

    /**
     * Holds one listener; setting a new one replaces the old.
     */
    IOnLinkDirectChange linkDirectListener = null;
    public void setLinkDirectListener(IOnLinkDirectChange listener){
        linkDirectListener = listener;
    }

    public boolean isLinkDirectly(){
        return isLinkDirectly;
    }
    public void setLinkLocal(boolean local){
        isLinkLocal = local;
    }
    public boolean isLinkLocal(){
        return isLinkLocal;
    }
    /**
     * 发送透明通道消息
     *
     * @param deviceId
     *            设备号
     * @param cmdid
     *            命令号
     * @param cmdidx
     *            编号
     * @param content
     *            字符串
     */
    public static int DispatchText(String deviceId, int cmdid, int cmdidx,
                                   String content) {
        // Returns -1 and shows a toast when there is no logged-in session; otherwise it returns
        // the native call's result.
        int ret = -1;
        if (getInstance().hLoginId != 0 && getInstance().isLogin()) {
            ret = clientJNI.TSV_C_DispatchText(getInstance().hLoginId,
                    deviceId, cmdid, cmdidx, 5, content);

        } else {
            makeToast(R.string.network_unavailable);
        }
        return ret;
    }


    /**
     * Connected means both a non-zero login handle and the isLogin flag. ModifyDeviceName passes
     * false here, so no toast is built off the main thread.
     */
    public static boolean isConnectedToServer(boolean showNotice) {
        boolean ret = false;
        if (getInstance().hLoginId != 0 && getInstance().isLogin()) {
            ret = true;
        } else {
            if (showNotice) {
                makeToast(R.string.network_unavailable);
            }
        }
        return ret;
    }

    /**
     * Returns the name of the running process with the given pid, or null when the list is
     * unavailable or no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }

        return null;
    }
}
