/*
 * Sends each clientJNI native either to the FakeCloud singleton, passing on only some of its
 * arguments, or to a fixed return value, and puts fresh empty listener lists on clientJNI through
 * reflection when the class loads.
 */
package com.melnevik.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import weltaRia.pkg.clientJNI;

/**
 * Stand-in for the native client library (libclient-jni), which can't be loaded here: replaces
 * clientJNI's natives and its static initializer (System.loadLibrary). The calls go to FakeCloud,
 * which answers through clientJNI's own JNICB_* callbacks.
 */
@Implements(clientJNI.class)
public class ShadowClientJNI {

	@Implementation
	protected static void __staticInitializer__() {
		reset();
	}

	/** The listener lists as the library's load leaves them: empty. */
	public static void reset() {
		for (String list : new String[] {"devicelistener", "loginListener", "userListListener", "deviceOnOffLineListener",
				"dispatchTextAnswerListener", "imDataListener", "imDataSendListener", "deviceNotifyListener"}) {
			ReflectionHelpers.setStaticField(clientJNI.class, list, new ArrayList<Object>());
		}
	}

	@Implementation
	protected int JNI_SetEnv() {
		return 0;
	}

	@Implementation
	protected static int TSV_C_Initialize(int reserved) {
		return 0;
	}

	@Implementation
	protected static int TSV_C_Uninitialize() {
		return 0;
	}

	@Implementation
	protected static int TSV_C_Login(String server, short port, String user, String password, int[] handle, int level,
			long[] type) {
		return FakeCloud.get().login(user, password, handle);
	}

	@Implementation
	protected static boolean TSV_C_LogOut(int handle) {
		return FakeCloud.get().logout(handle);
	}

	@Implementation
	protected static int TSV_C_LoginIsValid(int handle) {
		return FakeCloud.get().isValid(handle);
	}

	@Implementation
	protected static int TSV_C_Request_DeviceList(int handle, int type, String path) {
		return FakeCloud.get().requestDeviceList(handle, path);
	}

	@Implementation
	protected static int TSV_C_GetGroupUserList(int handle, String group) {
		return FakeCloud.get().groupUserList(handle, group);
	}

	@Implementation
	protected static boolean TSV_C_SubscribeAFrame(int handle, String device, boolean subscribe) {
		return true;
	}

	@Implementation
	protected static int TSV_C_DispatchText(int handle, String device, int cmd, int idx, int reserved, String data) {
		return FakeCloud.get().dispatchText(handle, device, cmd, idx, data);
	}

	@Implementation
	protected static int TSV_C_ModifyDevItem(int handle, String device, int item, String value, int reserved) {
		return FakeCloud.get().modifyDevItem(handle, device, item, value);
	}

	@Implementation
	protected static int TSV_C_BindDeviceToUser(int handle, String device, String user, int self, int level) {
		return FakeCloud.get().bind(handle, device, user, self);
	}

	@Implementation
	protected static String TSV_C_GetBindReturnStr() {
		return FakeCloud.get().bindReturn();
	}

	@Implementation
	protected static int TSV_C_UnBindDeviceFromUser(int handle, String device, String user, int admin, int level) {
		return FakeCloud.get().unbind(handle, device, user);
	}

	@Implementation
	protected static int TSV_C_ApplyNewUser(String server, short port, String user, String password, String name,
			int[] result, int type) {
		return FakeCloud.get().applyNewUser(user, password);
	}

	@Implementation
	protected static int TSV_C_ResetUserPasswordRequire(String server, short port, String user, int code) {
		return FakeCloud.get().resetRequire(user);
	}

	@Implementation
	protected static int TSV_C_ResetUserPassword(String server, short port, String user, String password, int code,
			int out) {
		return FakeCloud.get().reset(user, password, code);
	}

	@Implementation
	protected static int TSV_C_ReportToken(int handle, int platform, int app, int sign, String token, int length) {
		return FakeCloud.get().reportToken(handle, token);
	}

	@Implementation
	protected static int TSV_C_SendDataToServer(int handle, int type, int mode, String file, int index, int frameLen,
			int fileLen, String from, String to, byte[] buffer, int offset) {
		return FakeCloud.get().sendData(handle, file, frameLen, fileLen, to, buffer, offset);
	}

	/** Recording to AVI is the library's; handle 0 tells the caller it is unavailable. */
	@Implementation
	protected static long TSV_AVI_Open(String file) {
		return 0;
	}
}
