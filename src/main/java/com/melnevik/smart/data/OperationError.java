/*
 * Describes a failed operation by reason, type and number, and toString turns it into a localized
 * message built from app string resources.
 */
package com.melnevik.smart.data;

import com.melnevik.global.MyAppContext;
import com.melnevik.smarthomexr.R;

public class OperationError {
	public static final int TYPE_IFTTT=1;
	public static final int TYPE_SCENE=2;
	public static final int TYPE_OPEN=3;
	
	public static final int ERR_NOT_EXIST=1;
	public static final int ERR_DEL_OTHER_FIRST=2;
	public static final int ERR_DOOR_OPEN=3;
	public int nReason;
	public int nType;
	public int nCmd;
	public int nNumber;
	
	@Override
	public String toString() {
		String msg="";
		// Reasons other than the three constants leave msg empty.
		switch (nReason) {
		case ERR_NOT_EXIST:
			msg= MyAppContext.getInstance().getString(R.string.not_exist);
			break;
		case ERR_DEL_OTHER_FIRST:
			msg= MyAppContext.getInstance().getString(R.string.please_del_otherfirst);
			// Only TYPE_IFTTT and TYPE_SCENE add a label. For example, nType 2 and nNumber 4
			// append a colon and line break, the scene label, then ":4" and a line break.
			// TYPE_OPEN adds nothing.
			switch (nType) {
			case TYPE_IFTTT:
				msg+=":\r\n";
				msg+=MyAppContext.getInstance().getString(R.string.ifthen);
				msg+=":"+nNumber+"\r\n";
				break;
			case TYPE_SCENE:
				msg+=":\r\n";
				msg+=MyAppContext.getInstance().getString(R.string.scene);
				msg+=":"+nNumber+"\r\n";
				break;
			}
			break;
		case ERR_DOOR_OPEN:
			msg+=MyAppContext.getInstance().getString(R.string.need_check_smartzone);
			msg+=":\r\n"+MyAppContext.getInstance().getString(R.string.zone_no)+":"+nNumber;
			break;
		}
		return msg;
	}
}
