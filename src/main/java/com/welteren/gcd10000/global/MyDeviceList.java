/*
 * Holds a device list and a did-keyed map in static fields, and getInstance returns whichever
 * instance was constructed last rather than creating one. Lookups by did go through the map, where
 * unknown dids yield empty strings or OFFLINE. The setters change only devices already in the map.
 */
package com.welteren.gcd10000.global;

import com.welteren.gcd10000.entity.DeviceVO;
import com.evsatro.common.tools.util.Tools;

import java.util.HashMap;
import java.util.List;

public class MyDeviceList {

    private static MyDeviceList manager = null;

    private static List<DeviceVO> lists = null;
    private static HashMap<String, DeviceVO> maps = new HashMap<String, DeviceVO>();

    /**
     * Registers this object as the shared instance, empties the map, and empties any existing list
     * too.
     */
    public MyDeviceList() {
        if (lists != null) {
            lists.clear();
        }
        manager = this;
        maps.clear();
        if (lists != null) {
            for (DeviceVO df : lists) {
                maps.put(df.getDid(), df);
            }
        }
    }

    /**
     * Returns null until the constructor has run at least once.
     */
    public static MyDeviceList getInstance() {
        return manager;
    }

    public List<DeviceVO> list() {
        return lists;
    }

    public HashMap<String, DeviceVO> map() {
        return maps;
    }

    /**
     * Returns null when lists is null or when position is at or past its size.
     */
    public DeviceVO get(int position) {
        if (lists == null || position >= lists.size()) {
            return null;
        }
        return lists.get(position);
    }

    public DeviceVO getDeviceByDid(String strDid) {
        return maps.get(strDid);
    }

    /**
     * An unknown did gives an empty string instead of null, and getUsername does the same.
     */
    public String getAliases(String strDid) {
        DeviceVO deviceVO = maps.get(strDid);
        if (null == deviceVO) {
            return "";
        } else {
            return (deviceVO.getName());
        }
    }

    /**
     * Uses the same rules as FList.getState: OFFLINE for an unknown did, and ONLINING when the
     * stored state reads as empty.
     */
    public int getOnlineSate(String strDid) {
        DeviceVO deviceVO = maps.get(strDid);
        if (null == deviceVO) {
            return Constants.DeviceState.OFFLINE;
        } else {
            return Tools.isEmpty(deviceVO.getIsOnline()) ? Constants.DeviceState.ONLINING : deviceVO.getIsOnline();
        }
    }

    /**
     * Changes the stored object directly and ignores an unknown did; setUsername behaves the same
     * way.
     */
    public void setOnlineSate(String strDid, int onLineState) {
        DeviceVO deviceVO = maps.get(strDid);
        if (deviceVO == null)
            return;
        deviceVO.setIsOnline(onLineState);
    }

    public String getUsername(String strDid) {
        DeviceVO deviceVO = maps.get(strDid);
        if (null == deviceVO) {
            return "";
        } else {
            return deviceVO.getUsername();
        }
    }

    public void setUsername(String strDid, String strUsername) {
        DeviceVO deviceVO = maps.get(strDid);
        if (deviceVO == null)
            return;

        deviceVO.setUsername(strUsername);
    }
}
