package com.tutk.IOTC;

import struct.StructClass;
import struct.StructField;

/**
 * 16-byte frame information that comes with every TUTK audio or video frame (little-endian on
 * the wire). flags == 1 marks a key frame.
 */
@StructClass
public class AVFrameInfo_TSV {
	/**
	 * 2 + 1 + 1 + 1 + 3 + 4 + 4 = 16 bytes, laid out in the order values.
	 */
	@StructField(order = 0)
	public short codec_id;
	@StructField(order = 1)
	public byte flags;
	@StructField(order = 2)
	public byte cam_index;
	@StructField(order = 3)
	public byte onlineNum;
	@StructField(order = 4)
	public byte[] reserve1 = new byte[3];
	@StructField(order = 5)
	public int reserve2;
	@StructField(order = 6)
	public int timestamp;

	/**
	 * 大小端转换
	 */
	public void reverseEndian() {
		// Only multi-byte numbers are swapped. Single bytes and the reserve1 array need no change.
		this.codec_id = Short.reverseBytes(this.codec_id);
		this.reserve2 = Integer.reverseBytes(this.reserve2);
		this.timestamp = Integer.reverseBytes(this.timestamp);
	}
}
