/*
 * Builds one device-type description from raw configuration values and keeps it as public fields.
 * The constructor packs the company names and the compare/read-write mode into bitmasks, swaps
 * English type and action names for localized strings, and splits each "Name=number" action into
 * parallel name and command arrays. getActionName and getActionCmd then look up entries in those
 * arrays in either direction. getCompanyFlag applies the same company-name parsing without
 * building an instance.
 */
package com.melnevik.smart.data;

import android.util.Log;

import com.melnevik.global.MyAppContext;
import com.melnevik.smarthomexr.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备属性信息
 *
 */
public class DeviceAttr implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Bitmask of the company names: bit i is set when COM_BITS[i] appears in the constructor's
     * comname.
     */
    public int company;
    public int type;
    public int subtype;
    public String name;// 存放type对应的显示名称

    public String subname;// 存放subtype对应的显示名称

    public int baudrate;
    public int protocol; // 协议
    public int node;

    /**
     * Packs compareMode_ above bit 4 and readwrite in the low bits, so readwrite stays separate
     * only while it is below 16.
     */
    public int interfaceReserv;

    public int layoutType;
    public String picname;

    public String priv;

    public int rx;
    public int tx;
    public int hastimeout;

    /**
     * Parallel to actionCmds: entry i here is the display name of the command at actionCmds[i].
     */
    public String[] actions;
    public int[] actionCmds;

    /**
     * The array position is the bit number used in company and getCompanyFlag, so appending names
     * keeps existing flags valid while reordering changes them.
     */
    public static final String[] COM_BITS = {
            "GS",//bit0
            "HZX",//bit1
            "XR", //bit2
    };

    /**
     * Requires comname and actions_ to be non-null, and each actions_ entry to have the form
     * "Name=integer".
     */
    public DeviceAttr(String comname, int type_, int subtype_, int layoutType_, int baudrate_, int protocol_, int node_,
                      int readwrite, int compareMode_, String name_, String subname_, String picname_, String priv,
                      int rx_, int tx_, int hastimeout, String[] actions_) {

        this.type = type_;
        this.subtype = subtype_;
        this.baudrate = baudrate_;
        this.protocol = protocol_;
        this.node = node_;

        // Example: compareMode_ 2 and readwrite 1 give (2 << 4) | 1 = 33.
        this.interfaceReserv = (compareMode_ << 4) | readwrite;

        this.layoutType = layoutType_;
        this.picname = picname_;
        this.priv = priv;

        this.rx = rx_;
        this.tx = tx_;
        this.hastimeout = hastimeout;

        // Starts from zero so that only the names listed in comname set bits.
        this.company = 0;

        // The pipe is escaped because split takes a regex. For example "GS|XR" sets bits 0 and 2,
        // giving 5, and names not in COM_BITS are skipped.
        String[] comarray = comname.split("\\|");
        for(String element: comarray) {
            for(int i=0; i < COM_BITS.length; i++ ) {
                if( element.equals(COM_BITS[i])) {
                    this.company |= (1 << i);
                    break;
                }
            }
        }

        // Both maps are instance fields whose initializers run before this body, so they exist
        // here and are refilled with localized strings through MyAppContext on every construction.
        mapActionName.put("Arm", MyAppContext.getInstance().getString(R.string.awayarm));
        mapActionName.put("Disarm", MyAppContext.getInstance().getString(R.string.disarm));
        mapActionName.put("HomeArm", MyAppContext.getInstance().getString(R.string.stayarm));
        mapActionName.put("Open", MyAppContext.getInstance().getString(R.string.open));
        mapActionName.put("Close", MyAppContext.getInstance().getString(R.string.close));
        mapActionName.put("Pause", MyAppContext.getInstance().getString(R.string.pause));
        mapActionName.put("Alarm", MyAppContext.getInstance().getString(R.string.alarm));
        mapActionName.put("Stop", MyAppContext.getInstance().getString(R.string.stop));
        mapActionName.put("Trigger", MyAppContext.getInstance().getString(R.string.trigger));
        mapActionName.put("SOS", MyAppContext.getInstance().getString(R.string.sos));
        mapActionName.put("LowPower", MyAppContext.getInstance().getString(R.string.lowvolt));
        mapActionName.put("Tamper", MyAppContext.getInstance().getString(R.string.tamper));
        mapActionName.put("Move", MyAppContext.getInstance().getString(R.string.detect_move));
        mapActionName.put("Bell", MyAppContext.getInstance().getString(R.string.bell));
        mapActionName.put("ID1", MyAppContext.getInstance().getString(R.string.ID1));
        mapActionName.put("ID2", MyAppContext.getInstance().getString(R.string.ID2));
        mapActionName.put("ID3", MyAppContext.getInstance().getString(R.string.ID3));
        mapActionName.put("ID4", MyAppContext.getInstance().getString(R.string.ID4));
        mapActionName.put("IDn", MyAppContext.getInstance().getString(R.string.IDn));
        mapActionName.put("Button1", MyAppContext.getInstance().getString(R.string.button1));
        mapActionName.put("Button2", MyAppContext.getInstance().getString(R.string.button2));
        mapActionName.put("Button3", MyAppContext.getInstance().getString(R.string.button3));
        mapActionName.put("OnLine", MyAppContext.getInstance().getString(R.string.online));
        mapActionName.put("PowerRecover", MyAppContext.getInstance().getString(R.string.acpowerrecover));

        // Keys are the raw English type names. Several keys share one string, such as "Door
        // Sensor" and "Door Sensor-normal", or "Socket" and "POWER SOCKET".
        mapTypeName.put("Cord-Sensor", MyAppContext.getInstance().getString(R.string.cord_sensor));
        mapTypeName.put("Cord-Device", MyAppContext.getInstance().getString(R.string.cord_device));
        mapTypeName.put("Door Sensor", MyAppContext.getInstance().getString(R.string.detector_door));
        mapTypeName.put("Roller Shutter Sensor", MyAppContext.getInstance().getString(R.string.roller_shutter_sensor));
        mapTypeName.put("Smart Door Sensor", MyAppContext.getInstance().getString(R.string.smart_door));
        mapTypeName.put("Door Sensor-normal", MyAppContext.getInstance().getString(R.string.detector_door));
        mapTypeName.put("Gas Detector", MyAppContext.getInstance().getString(R.string.detector_gas));
        mapTypeName.put("Water Detector", MyAppContext.getInstance().getString(R.string.detector_water));
        mapTypeName.put("Glass Break Sensor", MyAppContext.getInstance().getString(R.string.detector_glass));
        mapTypeName.put("Smoke Detector", MyAppContext.getInstance().getString(R.string.detector_smoke));
        mapTypeName.put("Panic Button", MyAppContext.getInstance().getString(R.string.detector_sos));
        mapTypeName.put("Shock Sensor", MyAppContext.getInstance().getString(R.string.detector_vib));
        mapTypeName.put("PIR motion sensor", MyAppContext.getInstance().getString(R.string.detector_infrared));
        mapTypeName.put("PIR Ceiling", MyAppContext.getInstance().getString(R.string.detector_infrared_ceiling));
        mapTypeName.put("Remote", MyAppContext.getInstance().getString(R.string.detector_remote));
        // "Remote08" reuses the remote label and appends " 08" instead of having its own string.
        mapTypeName.put("Remote08", "" + MyAppContext.getInstance().getString(R.string.detector_remote) + " 08");
        mapTypeName.put("RFID", MyAppContext.getInstance().getString(R.string.detector_rfid));
        mapTypeName.put("Beams", MyAppContext.getInstance().getString(R.string.detector_infrared_beam));
        mapTypeName.put("Door Bell", MyAppContext.getInstance().getString(R.string.door_bell));
        mapTypeName.put("TouchID Detector", MyAppContext.getInstance().getString(R.string.buttonId));
        mapTypeName.put("Fingerprint Lock", MyAppContext.getInstance().getString(R.string.fingerprint_lock));
        mapTypeName.put("Socket", MyAppContext.getInstance().getString(R.string.socket));
        mapTypeName.put("Siren", MyAppContext.getInstance().getString(R.string.SIREN));
        mapTypeName.put("Curtain", MyAppContext.getInstance().getString(R.string.curtain));
        mapTypeName.put("Rolling curtain", MyAppContext.getInstance().getString(R.string.curtainrolling));
        mapTypeName.put("Push Window", MyAppContext.getInstance().getString(R.string.pushwindow));
        mapTypeName.put("Sliding window", MyAppContext.getInstance().getString(R.string.slidingwindow));
        mapTypeName.put("TYPE-1", MyAppContext.getInstance().getString(R.string.type1));
        mapTypeName.put("TYPE-2", MyAppContext.getInstance().getString(R.string.type2));
        mapTypeName.put("TV", MyAppContext.getInstance().getString(R.string.tv));
        mapTypeName.put("Air Conditioner", MyAppContext.getInstance().getString(R.string.airconditioner));
        mapTypeName.put("Out-door Siren", MyAppContext.getInstance().getString(R.string.outdoorsiren));
        mapTypeName.put("IN-DOOR SIREN", MyAppContext.getInstance().getString(R.string.indoorsiren));
        mapTypeName.put("Relay-4Line", MyAppContext.getInstance().getString(R.string.relay4));
        mapTypeName.put("Relay-1Line", MyAppContext.getInstance().getString(R.string.relay1));
        mapTypeName.put("Switch", MyAppContext.getInstance().getString(R.string.switch1));
        mapTypeName.put("Switch-3", MyAppContext.getInstance().getString(R.string.switch3));
        mapTypeName.put("Switch-4", MyAppContext.getInstance().getString(R.string.switch4));
        mapTypeName.put("POWER SWITCH", MyAppContext.getInstance().getString(R.string.powersw1));
        mapTypeName.put("POWER SWITCH2", MyAppContext.getInstance().getString(R.string.powersw2));
        mapTypeName.put("SOS Watch", MyAppContext.getInstance().getString(R.string.soswatch));
        mapTypeName.put("POWER SOCKET", MyAppContext.getInstance().getString(R.string.socket));
        mapTypeName.put("POWER SWITCH-4", MyAppContext.getInstance().getString(R.string.socket4));
        mapTypeName.put("Light", MyAppContext.getInstance().getString(R.string.light));
        mapTypeName.put("Night Light", MyAppContext.getInstance().getString(R.string.nightlight));
        mapTypeName.put("type A", MyAppContext.getInstance().getString(R.string.type_a));
        mapTypeName.put("type B", MyAppContext.getInstance().getString(R.string.type_b));
        mapTypeName.put("solar", MyAppContext.getInstance().getString(R.string.solar));

        //进行命名转换
        this.name = mapTypeName.get(name_);
        // subname is translated through the same type-name map as name.
        this.subname = mapTypeName.get(subname_);

        // Names with no entry in the map are kept exactly as given.
        if (this.name == null)
            this.name = name_;

        if (this.subname == null)
            this.subname = subname_;

        // Both arrays take the length of actions_, so an empty input leaves both empty and every
        // lookup misses.
        int len = actions_.length;
        actions = new String[len];
        actionCmds = new int[len];
        int index = 0;
        for (String string : actions_) {
            // cmds[0] is the action key and cmds[1] its number. An entry without "=" throws
            // ArrayIndexOutOfBoundsException, and text after a second "=" is ignored.
            String[] cmds = string.split("=");

            actions[index] = mapActionName.get(cmds[0]);
            if (actions[index] == null)
                actions[index] = cmds[0];

            // Example: "Arm=1" stores the awayarm string in actions and 1 in actionCmds. A
            // non-numeric value throws NumberFormatException.
            actionCmds[index] = Integer.parseInt(cmds[1]);
            index++;
        }
    }


    /**
     * Same parsing as the constructor's loop. For example "HZX" returns 2, and a string with no
     * known name returns 0.
     */
    public static int getCompanyFlag(String comname) {
        int company= 0;
        String[] comarray = comname.split("\\|");
        for(String element: comarray) {
            for(int i=0; i < COM_BITS.length; i++ ) {
                if( element.equals(COM_BITS[i])) {
                    company |= (1 << i);
                    break;
                }
            }
        }
        return company;
    }




    private Map<String, String> mapActionName = new HashMap<String, String>();

    private Map<String, String> mapTypeName = new HashMap<String, String>();


    /**
     * Linear search over actionCmds. When two actions share a command the first one wins, and an
     * unknown command returns null.
     */
    public String getActionName(int cmds) {
        int i = 0;
        for (int t : actionCmds) {
            if (t == cmds)
                return actions[i];
            i++;
        }
        return null;
    }

    /**
     * Compares against actions, which holds localized text when a mapping existed, so callers must
     * pass the display name. Entries are never null because the constructor falls back to the raw
     * key. Returns 0 when nothing matches.
     */
    public int getActionCmd(String acname) {
        int i = 0;
        for (String t : actions) {
            if (t.equals(acname)) {
                Log.i("ifttt", "find action cmd=" + actionCmds[i] + " ;index=" + i);
                return actionCmds[i];
            }
            i++;
        }
        return 0;
    }

}
