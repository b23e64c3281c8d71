/*
 * Declares one callback for each kind of device reply a settings listener can receive, each keyed
 * by the device id. All but two pass the reply as a String. The exceptions are
 * vRetGetDeviceStatus, which takes an int result, and retSnapshot, which takes raw bytes. The
 * interface has no default methods, so an implementing class must define every callback, including
 * those it ignores.
 */
package com.welteren.gcd10000.core.P2PInterface;

public interface ISettingListener {

    /**
     * Get and set callbacks share the same (did, message) signature, so the method name is the
     * only thing that tells one reply from another.
     */
    void remoteReboot(String did, String message);

    void resumeFactory(String did, String message);

    void getMotion(String did, String message);

    void setMotion(String did, String message);

    void getCodecCfg(String did, String message);

    void setCodecCfg(String did, String message);

    void getDST(String did, String message);

    void setDST(String did, String message);

    void retGetDeviceTime(String did, String message);

    void retSetDeviceTime(String did, String message);

    void retGetDeviceQuality(String did, String message);

    void retSetDeviceQuality(String did, String message);

    void getEmailSetting(String did, String message);

    void setEmailSetting(String did, String message);

    void getAPList(String did, String message);

    void enterAPMode(String did, String message);

    void getVencPrompt(String did, String message);

    void setVencPrompt(String did, String message);

    void getOSD(String did, String message);

    void setOSD(String did, String message);

    void getUpgradeStatus(String did, String message);

    void startUpgrade(String did, String message);

    void stopUpgrade(String did, String message);

    void getMirrorMode(String did, String message);

    void setMirrorMode(String did, String message);

    void retGetFirewareDescList(String did, String message);

    void setNetcfg(String did, String message);

    void getNetcfg(String did, String message);

    void getWifiInfo(String did, String message);

    void setWifiInfo(String did, String message);

    void getNetcardInfo(String did, String message);

    void retGetRecordSchedule(String did, String message);

    void retSetRecordSchedule(String did, String message);

    void retGetSDcardFormattingProcess(String did, String message);

    void retFormatSDcard(String did, String message);

    void retGetSDcardInfo(String did, String message);

    void retGetIRcutSetting(String did, String message);

    void retSetIRcutSetting(String did, String message);

    /**
     * Unlike its neighbours, this callback receives an int result instead of a String, so there is
     * no message text to parse here.
     */
    void vRetGetDeviceStatus(String did, int nResult);

    void retTooManyClient(String did, String msg);

    void retAuth(String did, String message);

    void retOpenStream(String did, String message);

    void retCloseStream(String did, String message);

    void retPTZNormal(String did, String message);

    void retPTZPreset(String did, String message);

    void retPTZCap(String did, String message);

    void retPTZTrack(String did, String message);

    void retPTZCruise(String did, String message);

    void retAudioStart(String did, String message);

    void retAudioStop(String did, String message);

    void retPlaybackStart(String did, String message);

    void retPlaybackClose(String did, String message);

    void retPlaybackSeek(String did, String message);

    void retPlaybackPause(String did, String message);

    void retPlaybackSpeed(String did, String message);

    void retPlaybackManageChannel(String did, String message);

    void retGetRecordInfoByMonth(String did, String message);

    void retGetRecordinfoByDay(String did, String message);

    void retDeviceInfo(String did, String message);

    void retDeviceCap(String did, String message);

    void retModifyPwd(String did, String message);


    /**
     * A general callback with the same shape as the rest. Java keeps method and variable names in
     * separate namespaces, so naming it the same as its own parameter is legal.
     */
    void message(String did, String message);

    void speak(String did, String message);

    void startTalk(String did, String message);

    /**
     * This is the only callback that takes a byte array, and there is no length parameter, so the
     * array's own length is all an implementer has.
     */
    void retSnapshot(String did, byte[] data);

    void stopTalk(String did, String message);

}
