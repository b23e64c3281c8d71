/*
 * Keeps the app's shared device collection in two static structures: an ordered list for
 * position-based access and a map keyed by did for lookup. Most mutators write to both. Callers
 * reach it through the eagerly created instance from getInstance, and because the fields are
 * static, all callers see the same data. Status changes come in through setState and its sibling
 * setters or through put, while insert, update and updateOnlineState pass dids to
 * DevicesManage.checkStatus on new background threads. getState and isAllLoaded read the isOnline
 * values those paths write, using the Constants.DeviceState codes.
 */
package com.welteren.gcd10000.global;

import android.os.Handler;
import android.util.Log;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.entity.DeviceVO;
import com.evsatro.common.tools.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FList {

    private static FList manager = new FList();
    private static List<DeviceVO> lists = new ArrayList<>();
    private static HashMap<String, DeviceVO> maps = new HashMap<String, DeviceVO>();

    public static FList getInstance() {
        return manager;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller skip the map and can leave
     * the two out of step.
     */
    public List<DeviceVO> list() {
        return lists;
    }

    public HashMap<String, DeviceVO> map() {
        return maps;
    }

    /**
     * Any position at or past the end yields null, for example 3 in a three-device list. A
     * negative position is passed straight to List.get.
     */
    public DeviceVO get(int position) {
        if (position >= lists.size()) {
            return null;
        }
        return lists.get(position);
    }

    public DeviceVO getDeviceVOById(String did) {
        return maps.get(did);
    }

    /**
     * A did not in the map counts as OFFLINE. A known device whose isOnline Tools.isEmpty reports
     * as empty counts as ONLINING; otherwise its stored code is returned.
     */
    public int getState(String did) {
        DeviceVO deviceVO = maps.get(did);
        if (null == deviceVO) {
            return Constants.DeviceState.OFFLINE;
        } else {
            return Tools.isEmpty(deviceVO.getIsOnline()) ? Constants.DeviceState.ONLINING : deviceVO.getIsOnline();
        }
    }

    /**
     * Marks each listed device OFFLINE and re-puts it under its did, so afterwards the map entry
     * for that did points at the list's object.
     */
    public void setAllOffLine() {
        if (lists.size() > 0) {
            for (DeviceVO device : lists) {
                device.setIsOnline(Constants.DeviceState.OFFLINE);
                maps.put(device.getDid(), device);
            }
        }

    }

    /**
     * Scans the list, not the map, for the first device with an equal did, then mutates it and
     * re-puts it. A did held only in the map, or not held at all, leaves everything unchanged.
     * setValidPwd, setPlayback, setTooMany and setOpenMask follow the same pattern for their own
     * field.
     */
    public void setState(String DID, int state) {
        if (null != maps) {
            for (DeviceVO deviceVO : lists) {
                // Because equals is called on the stored did, a null DID argument matches nothing.
                if (deviceVO.getDid().equals(DID)) {
                    deviceVO.setIsOnline(state);
                    maps.put(DID, deviceVO);
                    break;
                }
            }
        }
    }

    public void setValidPwd(String DID, boolean isValidPwd) {
        if (null != maps) {
            for (DeviceVO deviceVO : lists) {
                if (deviceVO.getDid().equals(DID)) {
                    deviceVO.setValidPwd(isValidPwd);
                    maps.put(DID, deviceVO);
                    break;
                }
            }
        }
    }

    public void setPlayback(String DID, boolean isPlayback) {
        if (null != maps) {
            for (DeviceVO deviceVO : lists) {
                if (deviceVO.getDid().equals(DID)) {
                    deviceVO.setPlayback(isPlayback);
                    maps.put(DID, deviceVO);
                    break;
                }
            }
        }
    }

    public void setTooMany(String DID, boolean tooMany) {
        if (null != maps) {
            for (DeviceVO deviceVO : lists) {
                if (deviceVO.getDid().equals(DID)) {
                    deviceVO.setTooMany(tooMany);
                    maps.put(DID, deviceVO);
                    break;
                }
            }
        }
    }

    public void setOpenMask(String DID, boolean isOpen) {
        if (null != maps) {
            for (DeviceVO deviceVO : lists) {
                if (deviceVO.getDid().equals(DID)) {
                    deviceVO.setIsOpenMask(isOpen);
                    maps.put(DID, deviceVO);
                    break;
                }
            }
        }
    }

    public int size() {
        return lists.size();
    }

    /**
     * position must be the list index of device: the map entry is removed by did and the list
     * entry by index, so a mismatch removes two different devices. Afterwards message code 0 is
     * sent to handler.
     */
    public void delete(DeviceVO device, int position, Handler handler) {
        maps.remove(device.getDid());
        lists.remove(position);
        handler.sendEmptyMessage(0);
    }

    public void delete(DeviceVO device, int position) {
        maps.remove(device.getDid());
        lists.remove(position);
    }

    /**
     * For a did already held, the stored object is kept and only its online state, validPwd and
     * tooMany are copied from device, so playback and mask stay as they were; an empty state is
     * stored as ONLINING. A new did is appended to the end of the list, and a null device is
     * ignored.
     */
    public void put(DeviceVO device) {
        if (null != device) {
            if (maps.containsKey(device.getDid())) {
                //更新
                int onLine = Tools.isEmpty(device.getIsOnline()) ? Constants.DeviceState.ONLINING : device.getIsOnline();
                setState(device.getDid(), onLine);
                setValidPwd(device.getDid(), device.isValidPwd());
                setTooMany(device.getDid(), device.isTooMany());
            } else {
                //添加
                maps.put(device.getDid(), device);
                lists.add(device);

            }
        }
    }

    public void clear() {
        lists.clear();
        maps.clear();
    }

    /**
     * Returns true for an empty list or when any device is still ONLINING, and false only when
     * every device has some other state. For example, states ONLINE and ONLINING give true, while
     * ONLINE and OFFLINE give false.
     */
    public boolean isAllLoaded() {
        boolean flag = false;
        if (!lists.isEmpty()) {
            for (DeviceVO deviceVO : lists) {
                if (deviceVO.getIsOnline() == Constants.DeviceState.ONLINING) {
                    flag = true;
                    break;
                }
            }
            return flag;
        } else {
            return true;
        }
    }


    /**
     * Puts the device at position 0 by rebuilding the list with it first and the old entries
     * after, so [A, B] becomes [N, A, B]. No check for an existing did is made, so inserting a did
     * already present leaves two list entries and one map entry.
     */
    public void insert(DeviceVO deviceVO) { // 插入
        Log.e("flist", "insert");
        List<DeviceVO> list = new ArrayList<DeviceVO>();
        list.add(deviceVO);
        list.addAll(lists);
        lists.clear();
        lists.addAll(list);
        list.clear();
        final String did = deviceVO.getDid();
        maps.put(did, deviceVO);
        new Thread(new Runnable() {
            public void run() {
                DevicesManage.getInstance().checkStatus(did);
            }
        }).start();
    }

    /**
     * Replaces the first list entry with the same did in place, keeping its position; if none
     * matches, only the map gains the entry. In both cases the status check for that did runs on a
     * new thread.
     */
    public void update(DeviceVO deviceVO) {
        int i = 0;
        for (DeviceVO vo : lists) {
            if (vo.getDid().equals(deviceVO.getDid())) {
                lists.set(i, deviceVO);
                break;
            }
            i++;
        }

        final String did = deviceVO.getDid();
        maps.put(did, deviceVO);

        new Thread(new Runnable() {
            public void run() {
                DevicesManage.getInstance().checkStatus(did);
            }
        }).start();

    }

    public DeviceVO findByDid(String devDid) {
        return maps.get(devDid);
    }


    /**
     * A dashed did is looked up both as given and with all dashes removed. An undashed did is
     * looked up only when it has 17 characters, and then also with the characters at indexes 6 and
     * 12 replaced by dashes, so ABCDEFxGHIJKyLMNO is also tried as ABCDEF-GHIJK-LMNO. Any other
     * undashed length, or a did Tools.isEmpty rejects, returns false without a lookup.
     */
    public boolean isLocalDevice(String did) {
        boolean found = false;
        if (!Tools.isEmpty(did)) {
            //带"-"与不带"-"的id都查找
            if (did.contains("-")) {
                String devDid = did.replace("-", "");
                boolean flag1 = findByDid(did) != null;
                boolean flag2 = findByDid(devDid) != null;
                if (flag1 || flag2) {
                    found = true;
                }
            } else {
                if (did.length() == 17) {
                    StringBuffer temp =new StringBuffer();
                    //前6位
                    temp.append(did.substring(0, 6)).append("-");
                    //第8到12位
                    temp.append(did.substring(7, 12)).append("-");
                    //第14位起
                    temp.append(did.substring(13));

                    boolean flag1 = findByDid(did) != null;
                    boolean flag2 = findByDid(temp.toString()) != null;
                    if (flag1 || flag2) {
                        found = true;
                    }
                }

            }
        }

        return found;
    }


    /**
     * Synchronized only covers starting the thread. The loop walks a copy of the list, so devices
     * added or removed meanwhile are not seen by this pass.
     */
    public synchronized void updateOnlineState() {
        if (lists.size() > 0) {
            // 刷新联网状态
            new Thread(new Runnable() {
                public void run() {
                    for (final DeviceVO deviceVO : new ArrayList<>(lists)) {
                        // Each device adds a 20 ms pause, so a pass over ten devices takes at
                        // least 200 ms.
                        try {
                            // 间隔20ms.
                            Thread.sleep(20);
                            // 检测在线状态.
                            DevicesManage.getInstance().checkStatus(deviceVO.getDid());
                        } catch (Exception e) {
                            // A failure for one device is logged and the loop moves on, so one bad
                            // check does not end the pass.
                            Log.e("Flist", e.toString(), e);
                        }

                    }
                }
            }).start();
        }

    }

}
