/*
 * Describes fixed binary message layouts for IOTC ioctrl commands as nested classes. The
 * StructField order on each field gives its position in the packed form. Each constructor
 * preallocates the byte arrays to the lengths the layout needs, and each class reports its byte
 * length from a hand-computed static getSize. Classes whose layout holds ints, shorts or floats
 * offer reverseEndian, which passes just those fields through FormatTransfer. getSize is not
 * derived from the fields, so it must be kept in step with the array lengths set in the
 * constructors.
 */
package com.tutk.IOTC;

import com.melnevik.smart.utils.FormatTransfer;

import struct.StructClass;
import struct.StructField;

public class TutkStruct {
	public final static int RECORD_TYPE_MANUAL = 1;
	public final static int RECORD_TYPE_EVENT = 2;
	public final static int RECORD_TYPE_AUTO = 3;
	/**
	 * 告警时间段选择信息
	 */
	@StructClass
	public static class STimeSegment {
		/**
		 * open and the three reserved bytes fill the first four bytes, so beginSec starts at
		 * offset 4 and endSec at offset 8.
		 */
		@StructField(order = 0)
		public byte open;//开/关
		@StructField(order = 1)
		public byte[] resev = new byte[3];//保留，需全部作0处理
		@StructField(order = 2)
		public int beginSec;//开始时间(秒)
		@StructField(order = 3)
		public int endSec;//结束时间(秒)

		/**
		 * 大小端转换
		 */
		public void reverseEndian(){
			// Only the two ints go through FormatTransfer; open and resev are single bytes with no
			// byte order, so they are left as they are.
			this.beginSec = FormatTransfer.reverseInt(this.beginSec);
			this.endSec = FormatTransfer.reverseInt(this.endSec);
		}

		@Override
		public STimeSegment clone() {
			STimeSegment timeSegment = new STimeSegment();
			timeSegment.open = open;
			// resev is cloned rather than shared, so writing the copy's reserved bytes leaves this
			// segment untouched.
			timeSegment.resev = resev.clone();
			timeSegment.beginSec = beginSec;
			timeSegment.endSec = endSec;
			return timeSegment;
		}

		public static int getSize(){
			// 12 bytes: 1 for open, 3 reserved, 4 for beginSec and 4 for endSec;
			// SMsgAVIoctrlResStrc multiplies this by 32 to size its segment table.
			return 4 * 3;
		}

		@Override
		public String toString() {
			// open is cast to int so it prints as a number; resev is left out.
			return " open=" + (int)open + " beginSec=" + beginSec + " endSec=" + endSec;
		}
	}
	@StructClass
	public static class SMsgAVIoctrlGetWifiResp {
		@StructField(order = 0)
		public byte[] ssid;// ssid

		@StructField(order = 1)
		public byte[] password;// password

		@StructField(order = 2)
		public byte mode;//NONE WEP INFRA ADHOC

		@StructField(order = 3)
		public byte enctype;//NONE WEP TKIP AES

		@StructField(order = 4)
		public byte signal;//信号的大小

		@StructField(order = 5)
		public byte status;//Disconnected=0 Connecting, Scanning, Authenticating, Associating, Associated, 4Way Handshake, Group Handshake Connected ，状态

		/**
		 * The two 32-byte buffers give ssid and password fixed lengths in the packed form;
		 * replacing either with an array of another length would move the packed size away from
		 * getSize.
		 */
		public SMsgAVIoctrlGetWifiResp(){
			ssid = new byte[32];
			password = new byte[32];
		}
		public static int getSize(){
			// 68 bytes: two 32-byte buffers plus the single-byte mode, enctype, signal and status.
			return 32 * 2 + 1 * 4;
		}
	}

	@StructClass
	public static class SMsgAVIoctrlGetWifiResp2 {
		/**
		 * Same field order and sizes as SMsgAVIoctrlGetWifiResp, so both pack to 68 bytes.
		 */
		@StructField(order = 0)
		public byte[] ssid;// ssid

		@StructField(order = 1)
		public byte[] password;// password

		@StructField(order = 2)
		public byte mode;//NONE WEP INFRA ADHOC

		@StructField(order = 3)
		public byte enctype;//NONE WEP TKIP AES

		@StructField(order = 4)
		public byte signal;//信号的大小

		@StructField(order = 5)
		public byte status;//Disconnected=0 Connecting, Scanning, Authenticating, Associating, Associated, 4Way Handshake, Group Handshake Connected ，状态

		public SMsgAVIoctrlGetWifiResp2(){
			ssid = new byte[32];
			password = new byte[32];
		}
		public static int getSize(){
			return 32 * 2 + 1 * 4;
		}
	}
	/**
	 * 设置录像计划模板(报警，定时，全时)。
	 */
	@StructClass
	public static class SMsgAVIoctrlResStrc {
		/**
		 * SMsgAVIoctrlResp 包头大小的同步方式
		 */
		@StructField(order = 0)
		public int size;
		@StructField(order = 1)
		public byte overWrite;
		@StructField(order = 2)
		public byte recStream;
		@StructField(order = 3)
		public byte saveMode;
		//从开启报警信号时往前录像的秒数。
		@StructField(order = 4)
		public byte preRecSec;
		/**
		 * Raw packed form of a 4 by 8 segment table, at 12 bytes per cell.
		 */
		@StructField(order = 5)
		public byte[] timeSegment;
		@StructField(order = 6)
		public byte[] allDay;
		@StructField(order = 7)
		public byte[] resv;//保留，需全部作0处理

		/**
		 * Parsed view of the segments. It has no StructField, so it takes no space in the packed
		 * form, and it starts with all 32 cells null.
		 */
		public STimeSegment timeSeg[][] = new STimeSegment[4][8];

		public SMsgAVIoctrlResStrc(){
			// 12 * 4 * 8 = 384 bytes, matching the segment part of getSize.
			timeSegment = new byte[STimeSegment.getSize() * 4 * 8];
			allDay = new byte[8];
			resv = new byte[4];
		}

		/**
		 * 大小端转换
		 */
		public void reverseEndian(){
			/**
			 * SMsgAVIoctrlResp 包头大小的同步方式
			 */
			this.size = FormatTransfer.reverseInt(this.size);
			// Each segment swaps its own ints, and null cells are skipped, so this can run before
			// the table is filled.
			for(int i=0; i<4; i++)
				for(int j=0; j<8; j++)
				{
					if(timeSeg[i][j] != null)
						this.timeSeg[i][j].reverseEndian();
				}
		}

		@Override
		public SMsgAVIoctrlResStrc clone() {

			// All 32 timeSeg cells must be non-null here, because each one is cloned without a
			// check.
			SMsgAVIoctrlResStrc strc = new SMsgAVIoctrlResStrc();
			strc.overWrite = overWrite;
			for(int i=0; i<4; i++)
				for(int j=0; j<8; j++)
				{
					strc.timeSeg[i][j] = timeSeg[i][j].clone();
				}

			strc.allDay = allDay.clone();
			strc.preRecSec = preRecSec;

			strc.resv = this.resv.clone();
			strc.recStream = recStream;
			strc.saveMode = saveMode;
			strc.size = size;
			// The byte arrays are cloned, so the copy's raw segment bytes and its parsed cells
			// share no storage with this instance.
			strc.timeSegment = this.timeSegment.clone();

			return strc;
		}

		public static int getSize(){
			// 404 bytes: 12 * 4 * 8 = 384 for the segments, 8 for allDay, and 4 * 3 = 12 for the
			// size int, the four single bytes and the 4-byte resv.
			return STimeSegment.getSize() * 4 * 8 + 8 + 4 * 3;
		}

		@Override
		public String toString() {
			// Only cells [0][0] and [2][1] are printed, so both must be set before this is called.
			return "size=" + size + " overWrite=" + overWrite + " recStream=" + recStream
					+ " saveMode=" + saveMode + " preRecSec=" + preRecSec + " timeSegment[0][0]:\r\n" + timeSeg[0][0].toString() + "\r\n timeSegment[2][1]:\r\n" + timeSeg[2][1].toString() + "\r\n";
		}
	}
	@StructClass
	public static class SMsgAVIoctrlPermission {
		@StructField(order = 0)
		public int permission;// bit 0 :定时录像，bit 1:email 报警，bit 2:ftp 报警
		@StructField(order = 1)
		public byte[] resvr;
		public SMsgAVIoctrlPermission(){
			resvr = new byte[4];
		}
		public static int getSize(){
			// 8 bytes: the permission int plus 4 reserved bytes.
			return 4 * 2;
		}
		public void reverseEndian(){
			this.permission = FormatTransfer.reverseInt(this.permission);
		}
	}

	/**
	 * 时间与时区信息
	 */
	@StructClass
	public static class SMsgAVIoctrlTimeZone {
		@StructField(order = 0)
		public short year;
		@StructField(order = 1)
		public byte month;
		@StructField(order = 2)
		public byte day;
		@StructField(order = 3)
		public byte hour;
		@StructField(order = 4)
		public byte minute;
		@StructField(order = 5)
		public byte second;
		@StructField(order = 6)
		public byte resv;
		@StructField(order = 7)
		public float timezone;//数值

		public static int getSize(){
			// 12 bytes: 2 for year, 6 single bytes from month through resv, and 4 for the float
			// timezone.
			return 2 + 1 * 6 + 4;
		}

		public void reverseEndian(){
			// year and timezone are the only multi-byte fields, so they are the only ones swapped.
			this.year = FormatTransfer.reverseShort(this.year);
			this.timezone = FormatTransfer.reverseFloat(this.timezone);
		}

		@Override
		public String toString() {
			return "year=" + year + " month=" + month + " day=" + day + " hour=" + hour + " minute=" + minute + " second=" + second + " timezone=" +timezone;
		}

	}

	@StructClass
	public static class SMsgAVIoctrlGetRecordResq {
		@StructField(order = 0)
		public int channel;
		@StructField(order = 1)
		public int recordType;//录像模式
		@StructField(order = 2)
		public byte[] reserved;

		public SMsgAVIoctrlGetRecordResq(){
			reserved = new byte[4];
		}
		public static int getSize(){
			// 12 bytes: the channel and recordType ints plus 4 reserved bytes;
			// SMsgAVIoctrlSetRecordReq has the same layout.
			return 4 * 3;
		}
	}

	@StructClass
	public static class SMsgAVIoctrlSetRecordReq {
		@StructField(order = 0)
		public int channel;
		@StructField(order = 1)
		public int recordType;//录像模式
		@StructField(order = 2)
		public byte[] reserved;

		public SMsgAVIoctrlSetRecordReq(){
			reserved = new byte[4];
		}
		public static int getSize(){
			return 4 * 3;
		}
	}

	@StructClass
	public static class SMsgAVIoctrlGetRecordReq {
		@StructField(order = 0)
		public int channel;
		@StructField(order = 1)
		public byte[] reserved;

		public SMsgAVIoctrlGetRecordReq(){
			reserved = new byte[4];
		}
		public static int getSize(){
			// 8 bytes: the channel int plus 4 reserved bytes.
			return 4 * 2;
		}
	}

	@StructClass
	public static class SMsgAVIoctrlSetPasswdResp {
		@StructField(order = 0)
		public int result;
		@StructField(order = 1)
		public byte[] reserv;

		public SMsgAVIoctrlSetPasswdResp(){
			reserv = new byte[4];
		}
		public static int getSize(){
			return 4 * 2;
		}
		public void reverseEndian(){
			this.result = FormatTransfer.reverseInt(this.result);
		}
	}

	@StructClass
	public static class SMsgAVIoctrlSetPasswdReq {
		@StructField(order = 0)
		public byte[] oldPass;
		@StructField(order = 1)
		public byte[] newPass;

		public SMsgAVIoctrlSetPasswdReq(){
			oldPass = new byte[32];
			newPass = new byte[32];
		}
		public static int getSize(){
			// 64 bytes: 32 for the old password and 32 for the new one.
			return 32 * 2;
		}
	}

	@StructClass
	public static class SMsgAVIoctrlAVStreamResp {
		@StructField(order = 0)
		public int channel;
		@StructField(order = 1)
		public byte[] resvr;

		public SMsgAVIoctrlAVStreamResp(){
			resvr = new byte[4];
		}
		public static int getSize(){
			return 4 * 2;
		}
	}

	@StructClass
	public static class SMsgAVIoctrlAVStream {
		@StructField(order = 0)
		public int channel;
		@StructField(order = 1)
		public byte[] resvr;

		public SMsgAVIoctrlAVStream(){
			resvr = new byte[4];
		}

		public static int getSize(){
			return 4 * 2;
		}

		/**
		 * 大小端转换
		 */
		public void reverseEndian(){
			// Only channel is swapped, because resvr is raw bytes.
			this.channel = FormatTransfer.reverseInt(this.channel);

		}
	}
}
