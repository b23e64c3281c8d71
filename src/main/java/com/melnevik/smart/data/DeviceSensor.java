/*
 * Describes one sub-device under a device as public fields. Its line status lives in two bits of
 * userFlag, read and written through getLineStatus and setLineStatus. It is copied either through
 * clone or through a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order, and CREATOR is what Android uses to rebuild instances.
 */
package com.melnevik.smart.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备下的子设备描述数据
 *
 */
public class DeviceSensor implements Parcelable {

    /**
     * Integer codes for the link kind. The values do not follow the listing order (WIFI_INTERFACE
     * is 4, CORD_INTERFACE is 5), so compare against the constants rather than positions.
     */
    public static class ProtocolType {
        public static final int RFOOK_1527_INTERFACE = 0;
        public static final int RFOOK_2262_INTERFACE = 1;
        public static final int RFOOK_PRIVATE_INTERFACE = 2;
        public static final int RFOOK_CUSTOMER_SLIDER = 3;
        public static final int CORD_INTERFACE = 5;
        public static final int WIFI_INTERFACE = 4;

        public static final int USB_INTERFACE = 6;

    }

    public String name;
    public int index;
    public int RoomID;
    public int type;
    public int subType;
    public int timeout;
    public int userFlag;


    public int baudrate;
    public int protocol; // 协议
    public int node;

    public int reserv;
    public String priv;

    public int rx;
    public int tx;

    public int mask;

    /**
     * Starts name as "" so clone's copy of name works on a fresh instance. priv stays null.
     */
    public DeviceSensor() {
        name = "";
    }

    // 线路状态保存在userFlag的bit5-bit6
    public int getLineStatus() {
        // Returns 1 to 4. For example userFlag 64 has bits 5-6 equal to 2, giving 3.
        return ((userFlag >> 5) & 3) + 1;
    }

    public void setLineStatus(int status) {
        // Clears bits 5-6 and then stores status-1. For example status 3 sets them to 2, which
        // adds 64. Only statuses 1 to 4 fit in the two bits.
        userFlag = (userFlag & ~(3 << 5)) | ((status - 1) << 5);
    }

    @Override
    public DeviceSensor clone() {
        DeviceSensor data = new DeviceSensor();

        data.baudrate = baudrate;
        data.index = index;
        data.name = new String(name);
        data.protocol = protocol;
        data.reserv = reserv;
        data.RoomID = RoomID;
        data.subType = subType;
        data.timeout = timeout;
        data.type = type;
        data.userFlag = userFlag;
        data.node = node;
        // priv may be null, so it is copied only when present.
        data.priv = priv == null ? null : new String(priv);
        data.rx = rx;
        data.tx = tx;

        data.mask = mask;

        return data;
    }

    @Override
    public String toString() {
        return "type:" + type + " subtype:" + subType + " index:" + index +
                " name:" + name + " flag:" + userFlag + " node=" + node + "[priv]" + priv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeInt(RoomID);
        dest.writeInt(type);
        dest.writeInt(subType);
        dest.writeInt(timeout);
        dest.writeInt(userFlag);
        dest.writeInt(baudrate);
        dest.writeInt(protocol);

        dest.writeInt(node);
        dest.writeInt(reserv);
        dest.writeString(priv);
        dest.writeInt(rx);
        dest.writeInt(tx);
        dest.writeInt(mask);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; any mismatch shifts every later field.
     */
    public DeviceSensor(Parcel in) {
        name = in.readString();
        index = in.readInt();
        RoomID = in.readInt();
        type = in.readInt();
        subType = in.readInt();
        timeout = in.readInt();
        userFlag = in.readInt();
        baudrate = in.readInt();
        protocol = in.readInt();

        node = in.readInt();
        reserv = in.readInt();
        priv = in.readString();
        rx = in.readInt();
        tx = in.readInt();
        mask = in.readInt();
    }

    /**
     * Android needs this static field named CREATOR to rebuild DeviceSensor objects from a Parcel.
     */
    public static final Parcelable.Creator<DeviceSensor> CREATOR = new Parcelable.Creator<DeviceSensor>() {
        @Override
        public DeviceSensor createFromParcel(Parcel in) {
            return new DeviceSensor(in);
        }

        @Override
        public DeviceSensor[] newArray(int size) {
            return new DeviceSensor[size];
        }
    };
}
