/*
 * Holds the alarm host's settings as plain int values, which JsonParserCenterConfig fills and
 * reads directly through the package-private fields rather than the setters. A few accessors turn
 * stored codes into Android string resources through the app context: the key tone level into a
 * label and the language code into a voice name resource id. clone copies all eleven fields into a
 * new instance, so an edited copy can be kept apart from the original.
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.global.MyAppContext;
import com.melnevik.smarthomexr.R;

import java.io.Serializable;

public class AlarmCenterConfig implements Cloneable,Serializable{
   
    private static final long serialVersionUID = 4569840714210342538L;
    /**
     * Returned by getalarmTime and set by setringTime; it is the first value in the config
     * payload.
     */
    int ringTime;
    int bklTime;
	int armDelay;
	int alarmDelay;
    int callInRingTime;
    int keyToneVolume;
    int timezone;
    int alarmVol;
    int speechVol;
    int gsmVol;
    /**
     * Voice language code; it is the eighth value in the config payload and indexes the table in
     * getLanguageStrResId.
     */
    int language;
    
   
    public int getalarmTime(){
    	return ringTime;
    }
    public void setringTime(int time){
    	ringTime = time;
    }
    
    public int getbklTime(){
    	return bklTime;
    }
    public void setbklTime(int time){
    	bklTime = time;
    }
    
    public int getArmDelay() {
		return armDelay;
	}
	public void setArmDelay(int _armDelay) {
		this.armDelay = _armDelay;
	}
    public int getAlarmDelay() {
		return alarmDelay;
	}
	public void setAlarmDelay(int _alarmDelay) {
		this.alarmDelay = _alarmDelay;
	}
    public int getCallInRingTime() {
        return callInRingTime;
    }
    
    public void setCallInRingTime(int _CallInRingTime) {
        this.callInRingTime = _CallInRingTime;
    }
    
    public void setAlarmVolume(int _alarmv){
    	this.alarmVol = _alarmv;
    }
    
    public int getAlarmVolume(){
    	return alarmVol;
    }
    
    public void setMessageVolume(int speechvol){
		this.speechVol = speechvol;
	}
	
	public int getMessageVol(){
		return speechVol;
	}
	
	public void setGsmVol(int messagevol){
		this.gsmVol = messagevol;
	}
	
	public int getGsmVol(){
		return gsmVol;
	}
    
    public int getvolume(){
    	return  keyToneVolume;
    }
    
    /**
     * Looks the label up through MyAppContext on every call, so the app context must already
     * exist; 0 gives mute, 1 gives low, and 2 or any other value, negatives included, gives loud.
     */
    public String getVolumeText(){
    	String str = "";
    	switch (keyToneVolume){
    		case 0:
    			str = MyAppContext.getInstance().getString(R.string.mute);
    			break;
    		case 1:
    			str = MyAppContext.getInstance().getString(R.string.low);
    			break;
    		case 2:
    			str = MyAppContext.getInstance().getString(R.string.loud);
    			break;
    		default:
    			str = MyAppContext.getInstance().getString(R.string.loud);
    			break;
    	}
    	return  str;
    }
    
    public void setvolume(int _volume){
    	this.keyToneVolume = _volume;
    }
    
    public int getTimezone(){
    	return  this.timezone;
    }
    
    public void setTimezone(int _timezone){
    	this.timezone = _timezone;
    }
    
    @Override
    public AlarmCenterConfig clone() {
        AlarmCenterConfig configalm = new AlarmCenterConfig();
        configalm.ringTime = this.ringTime;
        configalm.bklTime = this.bklTime;
        configalm.armDelay = this.armDelay;
        configalm.alarmDelay = this.alarmDelay;
        configalm.callInRingTime = this.callInRingTime;
        configalm.keyToneVolume = this.keyToneVolume;
        configalm.timezone = this.timezone;
        configalm.alarmVol = this.alarmVol;
        configalm.speechVol = this.speechVol;
        configalm.gsmVol = this.gsmVol;
        configalm.language = this.language;
        return configalm;
    }

    @Override
    public String toString() {
        // Logged by JsonParserCenterConfig.getConfig after parsing; the labels are fixed text, and
        // only ringTime, bklTime, armDelay, callInRingTime and keyToneVolume are printed.
        return "ringTime:" + this.ringTime +
                " bklTime:" + this.bklTime +
                " cutAlm: bfDelay" + this.armDelay +
                " cfDelay telRingTime" + this.callInRingTime +
                " keyToneVolume:" + keyToneVolume +
                " pwdKey:" ;
    }
	public int getLanguageStrResId(){
		// Eighteen entries in female/male pairs per language, rebuilt on each call; language 3
		// picks the third entry, chinese_female, and language 18 the last, russia_male.
		final int[] languageArr = {
        		R.string.english_female,
    			R.string.english_male,
    			R.string.chinese_female,
    			R.string.chinese_male,
    			R.string.german_female,
    			R.string.german_male,
    			R.string.spanish_female,
    			R.string.spanish_male,
    			R.string.dutch_female,
    			R.string.dutch_male,
    			R.string.sweden_female,
    			R.string.sweden_male,
    			R.string.franch_female,
    			R.string.franch_male,
    			R.string.turkey_female,
    			R.string.turkey_male,
    			R.string.russia_female,
    			R.string.russia_male };
		int resId = 0;
		// language is 1-based; 0 or out of range yields no resource
		if(language > 0 && language <= languageArr.length)
			resId = languageArr[language - 1];
		// A result of 0 means no resource, so a caller should test for it before looking the id
		// up.
		return resId;
	}
	
	public void setLanguage(int lang){
		this.language = lang;
	}
	
	public int getLanguage(){
		return this.language;
	}
	
	 /**
	  * One auto-arm schedule entry; getAutoArm stores time1 and time2 as minutes of the day, e.g.
	  * 450 for 07:30, and buildAutoArm splits them back into hour and minute.
	  */
	 public static class Timeralm {
		 	public int flag;
	        public int time1; 
	        public int time2;
	        
	        @Override
	        public Timeralm clone() {
	        	Timeralm timer =new Timeralm();
	        	timer.flag = this.flag;
	            timer.time1 = this.time1;
	            timer.time2 = this.time2;
	            return timer;
	        }
	    }
}
