/*
 * Discovers devices on the local network over UDP. run opens one broadcast-enabled socket and
 * starts a helper thread that sends a request from it about once a second, then loops receiving
 * replies on that same socket. Each reply is cut at fixed byte offsets into IP, DID, MAC and sid
 * fields, packed as a JSON string and posted to the handler with what 18. When run finishes, by
 * any path, a message with what 17 is posted. isRun is shared by both threads, and killThread
 * clears it to stop them.
 */
package com.welteren.gcd10000.core.shake;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welteren.core.utils.PublicFunction;
import com.evsatro.common.tools.util.Tools;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

public class ShakeThread extends Thread {
	public static final int RECEIVE_IPC_INFO = 0;
	public static final int CLOSE_SERVER = 999;
	
	public static final int DEFAULT_PORT = 5555;
	private int port = DEFAULT_PORT;

	public int SEND_TIMES = 10;

	private DatagramSocket broadcast;

	private boolean isRun;
	private Handler handler;

	private String address;

	public ShakeThread(Handler hander) {
		this.handler = hander;
	}
	
	  /**
	   * Turns a duration into a number of sends, one per second. 5000 ms gives 5 sends, and
	   * anything under 1000 ms gives 0, so the sender thread sends nothing.
	   */
	  public void setSearchTime(long lMillisecond)
	  {
	    this.SEND_TIMES = ((int)(lMillisecond / 1000L));
	  }

	public void setHandler(Handler hander) {
		this.handler = hander;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public void run() {
		isRun = true;

		try {
			byte[] b = new byte[2048];// 接收数据
			final DatagramPacket recivePkg = new DatagramPacket(b, b.length);

			// The socket is created before the sender thread starts, and the receive loop below
			// reads from it, so replies arrive on the port the request went out from.
			broadcast = new DatagramSocket();
			broadcast.setBroadcast(true);
			new Thread() {
				public void run() {
					try {
						int sendCount = 0;

						// Each pass sends once and then sleeps 1 s, so SEND_TIMES bounds the
						// broadcast phase in seconds. The loop also stops early once isRun is
						// cleared.
						while (sendCount < SEND_TIMES) {
							if (!isRun) {
								return;
							}

							sendCount++;
							Log.e("my", "shake thread send broadcast.");
							// The destination is the limited broadcast address unless the
							// "shake.broadcast.address" setting names another. This overwrites any
							// value set through setAddress.
							address = System.getProperty("shake.broadcast.address", "255.255.255.255");

							// 发送广播请求 获取IPC的IP
							byte[] data;

							ShakeData sd = new ShakeData();
							data = ShakeData.getBytes(sd);

							// Only the first 8 bytes of the serialized request are sent.
							DatagramPacket pkg = new DatagramPacket(
									data,
									8,
									InetAddress.getByName(address), port);
							broadcast.send(pkg);

							Thread.sleep(1000L);
						}

						Log.e("my", "shake thread broadcast end.");
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closing the shared socket here also ends the phase for the receiver. A
						// receive blocked on this socket throws, and the loop below logs that and
						// re-checks isRun.
						try {
							broadcast.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						ShakeManager.getInstance().stopShaking();
					}
				}
			}.start();
			// 接收IPC返回信息
			while (isRun) {

				try {

					// receive blocks until a datagram arrives and refills the same 2048-byte
					// buffer each time, so the fields below are read from fixed offsets of that
					// buffer.
					broadcast.receive(recivePkg);
					if (null != recivePkg) {
						byte[] reciveByte = recivePkg.getData();
						byte[] macBytes = PublicFunction.subByte(reciveByte, 17, 6);
						byte[] ipByte = PublicFunction.subByte(reciveByte, 24,16);
						byte[] didByte = PublicFunction.subByte(reciveByte, 136,32);
						byte[] sidByte = PublicFunction.subByte(reciveByte, 97, 4);

						String ip = new String(ipByte);
						String did = new String(didByte);
						String mac = getMacAddress(macBytes);
						String sid =String.valueOf(PublicFunction.byteToInt(sidByte));
						if(!Tools.isEmpty(ip)){
							ip = ip.trim();
						}
						if(!Tools.isEmpty(did)){
							// Only the text before the first comma of the trimmed DID is kept, so
							// "AB12,xyz" becomes "AB12".
							String[] tempDid = did.trim().split(",");
							did = tempDid[0];
						}

						JSONObject json = new JSONObject();
						json.accumulate("ip", ip);
			            json.accumulate("DID", did);
			            json.accumulate("mac", mac);
			            json.accumulate("sid", sid);
						Message msg = new Message();
						msg.what = 18;
						msg.obj = json.toString();
						handler.sendMessage(msg);
						Log.e("ShakeThread", "result:" + ip+","+did+","+mac);
					}

				} catch (Exception e) {
					Log.e("ShakeThread", e.toString(), e);
				}
			}

			Log.e("my", "shake thread end.");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				broadcast.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			ShakeManager.getInstance().stopShaking();

			if (null != handler) {
				Message msg = new Message();
				msg.what = 17;
				handler.sendMessage(msg);
			}
		}

	}

	/***
	 * 将字节数组转换为MAC地址字符串
	 * 
	 * @return String
	 */
	@SuppressLint("DefaultLocale")
	private String getMacAddress(byte[] macBytes) {
		// Builds an upper-case, colon-separated hex string. Integer.toHexString sign-extends
		// negative bytes, so -86 gives "FFFFFFAA", which is cut to "AA", and single digits are
		// zero-padded, so 5 gives "05". The first byte gets no leading colon because rowInteger is
		// still 0 at that point.
		String macAddress = "";
		int rowInteger = 0; // 计数器行
		int allInteger = 0; // 计数器 所有
		for (byte b : macBytes) {
			// 将byte转为16进制
			String temp = Integer.toHexString(b).toUpperCase();
			temp = (temp.length() == 8) ? temp.substring(6): temp;
			temp = (temp.length() <= 1) ? "0" + temp : temp;
			allInteger++;
			if (rowInteger == 0) {
				macAddress = temp;
			} else {
				macAddress += ":" + temp;
			}

			rowInteger = allInteger;
		}
		return macAddress;
	}

	/**
	 * Only clears the flag. The sender stops at its next check, within about a second, and the
	 * receiver stops once its current receive returns or throws.
	 */
	public void killThread() {

		if (isRun) {
			isRun = false;

		}
	}

}
