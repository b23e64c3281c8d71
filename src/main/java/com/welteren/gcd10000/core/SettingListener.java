/*
 * Turns device replies delivered through the ISettingListener callbacks into Android broadcasts.
 * Most callbacks parse a JSON reply text, copy chosen fields (often renamed) into Intent extras
 * under a fixed action string, and send the Intent through the static context mcontext. Nothing is
 * returned to the caller, so receivers registered for those actions are the only consumers, and
 * they match replies to devices by the "DID" extra where one is added. getInstance must run with a
 * context before any callback fires, because every broadcast goes through that context. Snapshots
 * arrive as raw bytes holding either JSON or a binary header plus a video frame, which is decoded,
 * saved as an image and then summarised in the broadcast.
 */
package com.welteren.gcd10000.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welteren.core.FfmpegIF;
import com.welteren.core.utils.FieldUtils;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.EmailVO;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.evsatro.common.tools.util.Tools;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most overrides build an Intent with a fixed action, add extras and send it through mcontext.
 * When parsing or a get* lookup throws JSONException, the catch logs it and that reply produces no
 * broadcast at all.
 */
public class SettingListener implements ISettingListener {
	static final String TAG = "SettingListener";

	/**
	 * Single shared instance, created lazily by getInstance and never cleared in this class.
	 */
	private static SettingListener manager = null;

	/**
	 * Only the first call stores its context and creates the instance; later calls return the same
	 * object and ignore the context they pass, so mcontext keeps the first caller's context. The
	 * method itself is synchronized, so two concurrent first calls cannot both create instances.
	 */
	public synchronized static SettingListener getInstance(Context context) {
		if (null == manager) {
			synchronized (SettingListener.class) {
				mcontext = context;
				manager = new SettingListener();
			}
		}
		return manager;
	}

	/**
	 * Context used for every sendBroadcast and, in snapshot, for default SharedPreferences and for
	 * saving to the gallery. It is null until getInstance runs, and being public and static it can
	 * be reassigned from anywhere, which changes the target of all later broadcasts.
	 */
	public static Context mcontext;

	/**
	 * Reads the "auth" field but publishes it under the extra name "result"; optString yields an
	 * empty string when the field is absent. Malformed JSON only prints a stack trace and sends
	 * nothing.
	 */
	@Override
	public void retAuth(String in_strDID, String in_strResult) {
		try {
			JSONObject json = new JSONObject(in_strResult);
			String strAuthResult = json.optString("auth");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_AUTH");
			intent.putExtra("DID", in_strDID);
			intent.putExtra("result", strAuthResult);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as retAuth, reading the "result" field instead.
	 */
	@Override
	public void retModifyPwd(String in_strDID, String in_strResult) {
		try {
			JSONObject json = new JSONObject(in_strResult);
			String strResult = json.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_MODIFY_PWD");
			intent.putExtra("DID", in_strDID);
			intent.putExtra("result", strResult);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whitelist copy: only the seven listed keys become extras, and only when present in the
	 * reply, so an absent key leaves the extra unset (getStringExtra returns null) rather than
	 * empty. Keys outside the list are dropped. Key names, including "verdor", must match both the
	 * device reply and the receivers exactly.
	 */
	@Override
	public void retDeviceInfo(String in_strDID, String in_strResult) {
		try {
			JSONObject json = new JSONObject(in_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_DEVICEINFO");
			for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
				String key = iterator.next();
				if ("model".equals(key)) {
					intent.putExtra("model", json.optString("model"));
				} else if ("verdor".equals(key)) {
					intent.putExtra("verdor", json.optString("verdor"));
				} else if ("serial_no".equals(key)) {
					intent.putExtra("serial_no", json.optString("serial_no"));
				} else if ("channel".equals(key)) {
					intent.putExtra("channel", json.optString("channel"));
				} else if ("version".equals(key)) {
					intent.putExtra("version", json.optString("version"));
				} else if ("limit".equals(key)) {
					intent.putExtra("limit", json.optString("limit"));
				} else if ("dev_type".equals(key)) {
					intent.putExtra("dev_type", json.optString("dev_type"));
				}
			}
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same whitelist copy as retDeviceInfo over eleven capability keys; each present value is
	 * forwarded as a string even when the JSON holds a number, because optString converts it.
	 */
	@Override
	public void retDeviceCap(String in_strDID, String in_strResult) {
		try {
			JSONObject json = new JSONObject(in_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_DEVICECAP");
			for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
				String key = iterator.next();
				if ("sd".equals(key)) {
					intent.putExtra("sd", json.optString("sd"));
				} else if ("hdd".equals(key)) {
					intent.putExtra("hdd", json.optString("hdd"));
				} else if ("wifi".equals(key)) {
					intent.putExtra("wifi", json.optString("wifi"));
				} else if ("other".equals(key)) {
					intent.putExtra("other", json.optString("other"));
				} else if ("audio".equals(key)) {
					intent.putExtra("audio", json.optString("audio"));
				} else if ("two_way_audio".equals(key)) {
					intent.putExtra("two_way_audio", json.optString("two_way_audio"));
				} else if ("ptz".equals(key)) {
					intent.putExtra("ptz", json.optString("ptz"));
				} else if ("alarmin".equals(key)) {
					intent.putExtra("alarmin", json.optString("alarmin"));
				} else if ("alarmout".equals(key)) {
					intent.putExtra("alarmout", json.optString("alarmout"));
				} else if ("support_mask_for_realstream".equals(key)) {
					intent.putExtra("support_mask_for_realstream", json.optString("support_mask_for_realstream"));
				} else if ("support_alarm_push".equals(key)) {
					intent.putExtra("support_alarm_push", json.optString("support_alarm_push"));
				}
			}
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both "result" and "open stream" feed the single "result" extra, so a reply carrying both
	 * keys ends with whichever the key iterator visits last. "channel" is copied only when
	 * present. The trace goes through Log.e, so it appears at error level.
	 */
	@Override
	public void retOpenStream(String in_strDID, String in_strResult) {
		try {
			JSONObject json = new JSONObject(in_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_OPENSTREAM");
			intent.putExtra("DID", in_strDID);
			for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
				String key = iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", json.optString("channel"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", json.optString("result"));
					Log.e(TAG,"mothed:retOpenStream,result:"+json.optString("result"));
				}
				if ("open stream".equals(key)) {
					intent.putExtra("result", json.optString("open stream"));
					Log.e(TAG,"mothed:retOpenStream,result:"+json.optString("open stream"));
				}
			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of retOpenStream for closing: "close stream" and "result" share the "result" extra,
	 * and the later key in iteration order wins.
	 */
	@Override
	public void retCloseStream(String in_strDID, String in_strResult) {
		try {
			JSONObject json = new JSONObject(in_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_CLOSESTREAM");
			intent.putExtra("DID", in_strDID);
			for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
				String key = iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", json.optString("channel"));
				}
				if ("close stream".equals(key)) {
					intent.putExtra("result", json.optString("close stream"));
					Log.e(TAG,"mothed:retCloseStream,result:"+json.optString("close stream"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", json.optString("result"));
					Log.e(TAG,"mothed:retCloseStream,result:"+json.optString("result"));
				}
			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * As in the stream callbacks, "open audio" and "result" both map onto the "result" extra. This
	 * broadcast carries no "DID" extra, so receivers cannot tell from it which device replied.
	 */
	@Override
	public void retAudioStart(String in_strDID, String in_strResult) {
		try {
			JSONObject json = new JSONObject(in_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_AUDIOSTART");
			for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
				String key = iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", json.optString("channel"));
				}
				if ("open audio".equals(key)) {
					intent.putExtra("result", json.optString("open audio"));
					Log.e(TAG,"mothed:retAudioStart,result:"+json.optString("open audio"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", json.optString("result"));
					Log.e(TAG,"mothed:retAudioStart,result:"+json.optString("result"));
				}
			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Audio-stop mirror of retAudioStart, with "close audio" as the alternative result key and
	 * again no "DID" extra.
	 */
	@Override
	public void retAudioStop(String in_strDID, String in_strResult) {
		try {
			JSONObject json = new JSONObject(in_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_AUDIOSTOP");
			for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
				String key = iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", json.optString("channel"));
				}
				if ("close audio".equals(key)) {
					intent.putExtra("result", json.optString("close audio"));
					Log.e(TAG,"mothed:retAudioStop,result:"+json.optString("close audio"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", json.optString("result"));
					Log.e(TAG,"mothed:retAudioStop,result:"+json.optString("result"));
				}
			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A Calendar is built only when result is "ok"; otherwise the "time" extra is null. The device
	 * id goes out twice, as "deviceId" and as "DID".
	 */
	@Override
	public void retGetDeviceTime(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_DEVICETIME");

			String strResult = json.optString("result");
			intent.putExtra("deviceId", in_strDID);

			Calendar calendar = null;
			if ("ok".equals(strResult)) {
				calendar = Calendar.getInstance();
				String strYear = json.optString("year");
				String strMonth = json.optString("month");
				String strDay = json.optString("day");
				String strHour = json.optString("hour");
				String strMinute = json.optString("minute");
				String strSecond = json.optString("second");
				String strTz = json.optString("tz_offset");

				// Calendar months are zero-based, hence the minus one: a reply month of "3"
				// becomes Calendar.MARCH (value 2). Every field must be a decimal string; a
				// missing or non-numeric one makes parseInt throw NumberFormatException, which the
				// JSONException handler below does not catch, so it propagates to the caller.
				calendar.set(Integer.parseInt(strYear), Integer.parseInt(strMonth) - 1, Integer.parseInt(strDay), Integer.parseInt(strHour), Integer.parseInt(strMinute), Integer.parseInt(strSecond));

				TimeZone tz = calendar.getTimeZone();
				// tz_offset is taken as seconds and scaled to milliseconds for setRawOffset, e.g.
				// 28800 becomes 28800000, an offset of eight hours.
				tz.setRawOffset(Integer.parseInt(strTz) * 1000);
				calendar.setTimeZone(tz);
			}
			intent.putExtra("result", strResult);
			// Calendar is Serializable, so it travels through the Serializable overload of
			// putExtra; a null calendar is sent as a null extra.
			intent.putExtra("time", calendar);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Forwards only the outcome of the time change; an absent "result" arrives as an empty string.
	 */
	@Override
	public void retSetDeviceTime(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_DEVICETIME");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * On "ok" the whole reply text is handed to FieldUtils.convertBeanByJson to fill an
	 * ImageQualityVO, and the nested video.quality value is also forwarded on its own as
	 * "quality".
	 */
	@Override
	public void retGetDeviceQuality(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");

			String strResult = json.optString("result");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			intent.putExtra("deviceId", in_strDID);
			if ("ok".equals(strResult)) {
				ImageQualityVO imageQuality = FieldUtils.convertBeanByJson(ImageQualityVO.class, json.toString());
				intent.putExtra("imageQuality", imageQuality);
				// When "video" is missing or not an object, getJSONObject throws; the empty catch
				// swallows that so the broadcast still goes out, just without the "quality" extra.
				try {
					String quality = json.getJSONObject("video").optString("quality");
					intent.putExtra("quality", quality);
				} catch (Exception e) {

				}
			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * "result" defaults to an empty string when absent, while "channel" is added only when the key
	 * exists.
	 */
	@Override
	public void retSetDeviceQuality(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("DID", in_strDID);
			for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
				String key = iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", json.optString("channel"));
				}
			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Remaps raw status codes before broadcasting: 0 becomes 1, and -3, -5000, -11 and -12 all
	 * become 2; any other code passes through unchanged. For example -11 is sent as 2 and 7 is
	 * sent as 7, so a raw 1 or 2 reaches receivers looking the same as a mapped one.
	 */
	@Override
	public void vRetGetDeviceStatus(String DID, int status) {
		switch (status) {
		case 0:
			status = 1;
			break;
		case -3:
		case -5000:
			status = 2;
			break;
		case -11:
		case -12:
			status = 2;
			break;
		default:
			break;
		}
		Intent intent = new Intent();
		intent.setAction("com.welteren.gcd10000.GET_DEVICES_STATE");
		intent.putExtra("status", status);
		intent.putExtra("DID", DID);
		mcontext.sendBroadcast(intent);
	}

	/**
	 * Messages are discarded; nothing is broadcast.
	 */
	@Override
	public void message(String in_strDID, String tmp_strResult) {
	}

	/**
	 * Renames snake_case reply fields to camelCase extras, such as ptz_support to ptzSupport.
	 * Every value is taken with optString, so absent ones arrive as empty strings; no "DID" extra
	 * is added.
	 */
	@Override
	public void retPTZCap(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_CAP");

			String strResult = json.optString("result");
			String strPTZSupport = json.optString("ptz_support");
			String strHomeSupport = json.optString("home_support");
			String strMaxPresetCnt = json.optString("max_preset_cnt");
			String strMaxTrackCnt = json.optString("max_track_cnt");
			String strMaxCruiseCnt = json.optString("max_cruise_cnt");

			intent.putExtra("result", strResult);
			intent.putExtra("ptzSupport", strPTZSupport);
			intent.putExtra("homeSupport", strHomeSupport);
			intent.putExtra("maxPresetCnt", strMaxPresetCnt);
			intent.putExtra("maxTrackCnt", strMaxTrackCnt);
			intent.putExtra("maxCruiseCnt", strMaxCruiseCnt);

			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Only "result" and an optional "channel" are forwarded, with no device id.
	 */
	@Override
	public void retPTZNormal(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_NORMAL");
			intent.putExtra("result", json.optString("result"));

			for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
				String key = iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", json.optString("channel"));
				}
			}

			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Preset, track below and most playback replies further down forward only the "result" string,
	 * without a device id.
	 */
	@Override
	public void retPTZPreset(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_PRESET");
			intent.putExtra("result", json.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPTZTrack(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_TRACK");
			intent.putExtra("result", json.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Unlike retPTZNormal, "channel" is always added here, as an empty string when the reply lacks
	 * it.
	 */
	@Override
	public void retPTZCruise(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_CRUISE");
			intent.putExtra("channel", json.optString("channel"));
			intent.putExtra("result", json.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * The "query_result" field is passed on unparsed as the string extra "queryResult", leaving
	 * its decoding to the receiver; no device id is attached.
	 */
	@Override
	public void retGetRecordInfoByMonth(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("queryResult", json.optString("query_result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Builds a list of RecordListVO from "record_list", sorts it by start time and broadcasts it.
	 * The array is read only when "count" is non-empty and above zero, so a reply with count "0"
	 * sends an empty list even if record_list has entries.
	 */
	@Override
	public void retGetRecordinfoByDay(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
			String strCount = json.optString("count");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("count", strCount);
			List<RecordListVO> recordList = new ArrayList<RecordListVO>();
			// A non-numeric count makes parseInt throw NumberFormatException, which escapes the
			// JSONException handler. When count is positive but "record_list" is absent,
			// getJSONArray throws JSONException and no broadcast is sent.
			if (!Tools.isEmpty(strCount) && Integer.parseInt(strCount) > 0) {
				JSONArray recordArray = json.getJSONArray("record_list");
				for (int i = 0; i < recordArray.length(); i++) {
					Class<RecordListVO> clazz = RecordListVO.class;
					JSONObject o = recordArray.getJSONObject(i);
					String jsonString = o.toString();
					RecordListVO vo = FieldUtils.convertBeanByJson(clazz, jsonString);
					recordList.add(vo);
				}
			}
			// Sorting is skipped for zero or one record. Comparison works on numbers from convert
			// rather than on the strings, so start times must contain only digits, spaces and
			// colons.
			if (recordList != null && !recordList.isEmpty() && recordList.size() > 1) {
				Collections.sort(recordList, new Comparator<RecordListVO>() {

					@Override
					public int compare(RecordListVO lhs, RecordListVO rhs) {
						String ls = lhs.getStart_time();
						String rs = rhs.getStart_time();
						long longLs = convert(ls);
						long longRs = convert(rs);
						// Comparing with less-than and greater-than rather than returning a
						// difference keeps the sign right for any two long values.
						if (longLs < longRs) {
							return -1;
						} else if (longLs > longRs) {
							return 1;
						} else {
							return 0;
						}
					}
				});
			}

			// The cast selects the Serializable overload of putExtra; it holds because ArrayList
			// implements Serializable.
			intent.putExtra("recordList", (Serializable) recordList);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * 去掉时间字符串中的空格和冒号，转换为可比较的数字
	 */
	private long convert(String dateStr) {
		// Example: "08:15:30" becomes "081530" and parses to 81530. The leading zero is lost, but
		// order still holds as long as every start time has the same layout; any other character
		// such as a dash makes Long.parseLong throw NumberFormatException, and a null string
		// throws NullPointerException, both surfacing from Collections.sort.
		String s = dateStr.replace(" ", "");
		s = s.replace(":", "");
		return Long.parseLong(s);
	}

	/**
	 * Start, speed, channel management, seek and close each forward only "result" under their own
	 * action.
	 */
	@Override
	public void retPlaybackStart(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_START");
			intent.putExtra("result", json.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPlaybackSpeed(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_SPEED");
			intent.putExtra("result", json.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPlaybackManageChannel(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_MANAGE_CHANNEL");
			intent.putExtra("result", json.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPlaybackSeek(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
			intent.putExtra("result", json.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPlaybackClose(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_CLOSE");
			intent.putExtra("result", json.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * The payload is first decoded as UTF-8 text: a leading "{" marks a JSON reply, whose "result"
	 * is forwarded, and anything else is treated as a binary snapshot packet handed to snapshot,
	 * which fills the same intent. Because this catch covers Exception, any failure here,
	 * including a null buffer, skips the broadcast entirely.
	 */
	@Override
	public void retSnapshot(String in_strDID, byte[] dataBuf) {
		try {
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SNAPSHOT");
			String result = new String(dataBuf, 0, dataBuf.length, "UTF-8");
			if (result.startsWith("{")) {
				JSONObject json = new JSONObject(result);
				String strResult = json.optString("result");
				intent.putExtra("result", strResult);
			} else {
				snapshot(in_strDID, dataBuf, intent);
			}
			// Added after either branch so both kinds of snapshot broadcast carry the device id.
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a fixed binary header from dataBuf: bytes 0 to 1 hold the result code, 2 to 3 the
	 * channel, 6 to 7 the format and 12 to 15 the payload size, with the payload starting at
	 * offset 48; bytes 4 to 5 and 8 to 11 are not read. Only format 2 is decoded and saved; for
	 * other formats just result and channel are added. Errors are logged and leave the intent
	 * without those two extras, yet retSnapshot still broadcasts it.
	 */
	private void snapshot(String in_strDID, byte[] dataBuf, Intent intent) {
		try {
			byte[] tmp = new byte[2];

			// The two-byte buffer tmp is reused for result, channel and format; each arraycopy
			// overwrites both bytes before getLong reads them.
			System.arraycopy(dataBuf, 0, tmp, 0, 2);
			int result = (int) PublicFunction.getLong(tmp, 0, tmp.length - 1);

			System.arraycopy(dataBuf, 2, tmp, 0, 2);
			int channel = (int) PublicFunction.getLong(tmp, 0, tmp.length - 1);

			System.arraycopy(dataBuf, 6, tmp, 0, 2);
			int format = (int) PublicFunction.getLong(tmp, 0, tmp.length - 1);

			tmp = new byte[4];
			System.arraycopy(dataBuf, 12, tmp, 0, 4);
			// The size field must not exceed dataBuf.length minus 48, or the payload copy below
			// throws ArrayIndexOutOfBoundsException, which is caught and logged.
			int size = (int) PublicFunction.getLong(tmp, 0, tmp.length - 1);
			if (format == 2) {
				byte[] yuv = new byte[size];
				System.arraycopy(dataBuf, 48, yuv, 0, size);
				int[] out_4para = new int[4];
				// Output buffer sized for a 1920 by 1080 frame at two bytes per pixel, 4,147,200
				// bytes; after DecodingNew the code reads width and height from out_4para[0] and
				// out_4para[1].
				byte[] in_pRawData = new byte[1920 * 1080 * 2];

				int decoding = FfmpegIF.DecodingNew(in_pRawData, yuv, yuv.length, out_4para);

				// A negative return leaves the method before result and channel are added, so the
				// broadcast from retSnapshot then carries only the "DID" extra.
				if (decoding < 0) {
					return;
				}

				// 将图像数据转换为Bitmap
				int width = out_4para[0];
				int height = out_4para[1];

				// 将解码后的数据放到bmpData中
				byte[] bmpData = new byte[width * height * 2];

				// RGB_565 uses two bytes per pixel, so a 1280 by 720 frame needs 1,843,200 bytes
				// here; a frame larger than the raw buffer makes this copy throw, which the catch
				// below logs.
				System.arraycopy(in_pRawData, 0, bmpData, 0, bmpData.length);

				Bitmap bmpLast = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				ByteBuffer buffer = ByteBuffer.wrap(bmpData);
				// copyPixelsFromBuffer needs at least width times height times two bytes remaining
				// in the buffer, which bmpData holds exactly, and reads them in the bitmap's
				// RGB_565 layout.
				bmpLast.copyPixelsFromBuffer(buffer);
				buffer.rewind();

				// A non-empty USER_ID from default preferences becomes a sub-folder, so images go
				// to SCREENSHOT_DIR + "/" + USER_ID + "/", or straight to SCREENSHOT_DIR + "/"
				// when no id is stored.
				SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(mcontext);
				String userId = session.getString("USER_ID", "");

				if (!Tools.isEmpty(userId)) {
					userId = "/" + userId;
				}
				PublicFunction.createPath(ConstantsCore.SCREENSHOT_DIR + userId + "/");
				// The file name is the device id and channel, e.g. device id ABC on channel 1
				// gives ABC_1.jpg, so a later snapshot of the same device and channel reuses that
				// name.
				PublicFunction.saveImageToGallery(mcontext, bmpLast, ConstantsCore.SCREENSHOT_DIR + userId + "/", in_strDID + "_" + channel + ".jpg");
			}

			// Header numbers are sent as strings so receivers read them the same way as the
			// JSON-based result.
			intent.putExtra("result", String.valueOf(result));
			intent.putExtra("channel", String.valueOf(channel));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Unlike the other playback replies, pause also carries "DID".
	 */
	@Override
	public void retPlaybackPause(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_PAUSE");

			String strResult = json.optString("result");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * On "ok" forwards channel, switch, streamformat and streamtype as strings plus a day-to-time
	 * map built from "schedule"; for any other result only result and DID go out. If "schedule" is
	 * missing, getJSONArray throws and nothing is broadcast even though the result was "ok".
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	public void retGetRecordSchedule(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE");

			String strResult = json.optString("result");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			if ("ok".equals(strResult)) {
				intent.putExtra("channel", json.optString("channel"));
				// switch and streamformat are added only when present; the streamtype and schedule
				// branches skip because those two are handled after the loop, streamtype
				// unconditionally and empty when absent.
				Iterator iterator = json.keys();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					if ("switch".equals(key)) {
						intent.putExtra("switch", json.optString(key));
					} else if ("streamformat".equals(key)) {
						intent.putExtra("streamformat", json.optString(key));
					} else if ("streamtype".equals(key)) {
						continue;
					} else if ("schedule".equals(key)) {
						continue;
					}
				}
				intent.putExtra("streamtype", json.optString("streamtype"));
				JSONArray schedule = json.getJSONArray("schedule");
				Map<Integer, String> weekMap = new HashMap<Integer, String>();
				for (int i = 0; i < schedule.length(); i++) {
					JSONObject weekJson = schedule.getJSONObject(i);
					String time = weekJson.optString("time");
					String day = weekJson.optString("day");
					// Days are keyed by their parsed integer, so a repeated day keeps its last
					// time: entries day "1" time "a" then day "1" time "b" leave {1="b"}. A
					// non-numeric day throws NumberFormatException past the JSONException handler.
					weekMap.put(Integer.parseInt(day), time);
				}
				// The cast picks the Serializable overload of putExtra; the Map interface alone
				// matches no overload.
				intent.putExtra("schedule", (HashMap<Integer, String>) weekMap);
				mcontext.sendBroadcast(intent);
			} else {
				mcontext.sendBroadcast(intent);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * channel is added as an empty string when absent.
	 */
	@Override
	public void retSetRecordSchedule(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE");

			String strResult = json.optString("result");
			intent.putExtra("result", strResult);
			intent.putExtra("channel", json.optString("channel"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * On "ok" the hour and minute fields are joined as "hour:minute" strings without padding, so
	 * start_hour "6" with start_min "5" gives "6:5", and absent fields give ":". The end time is
	 * read from the stop_hour and stop_min keys.
	 */
	@Override
	public void retGetIRcutSetting(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_IRCUT_SETTING");

			String strResult = json.optString("result");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			if (!"ok".equals(strResult)) {
				mcontext.sendBroadcast(intent);
			} else {
				intent.putExtra("channel", json.optString("channel"));
				intent.putExtra("mode", json.optString("mode"));
				String strStartHour = json.optString("start_hour");
				String strStartMin = json.optString("start_min");
				String strEndHour = json.optString("stop_hour");
				String strEndMin = json.optString("stop_min");
				StringBuffer startTime = new StringBuffer();
				startTime.append(strStartHour).append(":").append(strStartMin);
				StringBuffer endTime = new StringBuffer();
				endTime.append(strEndHour).append(":").append(strEndMin);
				intent.putExtra("startTime", startTime.toString());
				intent.putExtra("endTime", endTime.toString());
				intent.putExtra("DID", in_strDID);
				mcontext.sendBroadcast(intent);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retSetIRcutSetting(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_IRCUT_SETTING");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("channel", json.optString("channel"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * On "ok" sends the card fields, including total, available and status, as the raw strings
	 * from the reply, leaving any numeric parsing to receivers.
	 */
	@Override
	public void retGetSDcardInfo(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_SDCARD_INFO");

			String strResult = json.optString("result");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			if (!"ok".equals(strResult)) {
				mcontext.sendBroadcast(intent);
			} else {
				intent.putExtra("sdcard_token", json.optString("sdcard_token"));
				intent.putExtra("sdcard_name", json.optString("sdcard_name"));
				intent.putExtra("total", json.optString("total"));
				intent.putExtra("available", json.optString("available"));
				intent.putExtra("status", json.optString("status"));
				intent.putExtra("DID", in_strDID);
				mcontext.sendBroadcast(intent);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retFormatSDcard(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_FORMAT_SDCARD");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * process is forwarded as the raw string the device sent, so receivers must parse it
	 * themselves.
	 */
	@Override
	public void retGetSDcardFormattingProcess(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_SDCARD_FORMATTING_PROCESS");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("process", json.optString("process"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * The device's "error" field is published under the "result" extra name.
	 */
	@Override
	public void retTooManyClient(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.TOO_MANY_CLIENT");
			intent.putExtra("result", json.optString("error"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * This and the three upgrade callbacks below discard their reply and broadcast nothing.
	 */
	@Override
	public void retGetFirewareDescList(String in_strDID, String tmp_strResult) {
	}

	@Override
	public void startUpgrade(String in_strDID, String tmp_strResult) {
	}

	@Override
	public void stopUpgrade(String in_strDID, String tmp_strResult) {
	}

	@Override
	public void getUpgradeStatus(String in_strDID, String tmp_strResult) {
	}

	/**
	 * Same result-plus-DID shape as the other one-shot command replies.
	 */
	@Override
	public void resumeFactory(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_RESUME_FACTORY");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Start talk, speak and stop talk each forward only result and DID under their own action.
	 */
	@Override
	public void startTalk(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_START_TALK");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void speak(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SPEAK");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void stopTalk(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_STOP_TALK");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * mode is passed through as the reply's string; absent fields become empty strings.
	 */
	@Override
	public void getMirrorMode(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("channel", json.optString("channel"));
			intent.putExtra("mode", json.optString("mode"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setMirrorMode(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_MIRROR_MODE");
			intent.putExtra("result", json.optString("result"));
			intent.putExtra("channel", json.optString("channel"));
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Requires both an "email" and an "action" object; if either is missing getJSONObject throws
	 * and nothing is broadcast. No "result" extra is sent, so receivers see only the EmailVO built
	 * from twelve strings, which include sender_psw.
	 */
	@Override
	public void getEmailSetting(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_EMAIL_SETTING");

			JSONObject emailObj = json.getJSONObject("email");
			String enable = emailObj.optString("enable");
			String host = emailObj.optString("host");
			String port = emailObj.optString("port");
			String auth_enable = emailObj.optString("auth_enable");
			String security = emailObj.optString("security");
			String sender_addr = emailObj.optString("sender_addr");
			String sender_psw = emailObj.optString("sender_psw");
			String receiver_1 = emailObj.optString("receiver_1");
			String receiver_2 = emailObj.optString("receiver_2");
			String receiver_3 = emailObj.optString("receiver_3");

			JSONObject actionObj = json.getJSONObject("action");
			String attach_snapshot = actionObj.optString("attach_snapshot");
			String interval = actionObj.optString("interval");

			EmailVO vo = new EmailVO(enable, host, port, auth_enable, security, sender_addr, sender_psw, receiver_1, receiver_2, receiver_3, attach_snapshot, interval);
			intent.putExtra("email", vo);
			intent.setAction("com.welteren.gcd10000.RET_GET_EMAIL_SETTING");
			intent.putExtra("DID", in_strDID);
			// setPackage limits delivery to receivers inside this app's own package; it is the
			// only broadcast in this class that sets a package.
			intent.setPackage(mcontext.getPackageName());
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setEmailSetting(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_EMAIL_SETTING");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void enterAPMode(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_ENTER_AP_MODE");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * "result" defaults to "ok" when the key is absent, so a reply holding only "netcard" counts
	 * as success; the loop stops at the first "result" key.
	 */
	@Override
	public void getNetcfg(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_NETCFG");
			String strResult = "ok";
			for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
				String key = iterator.next();
				if ("result".equals(key)) {
					strResult = json.optString("result");
					break;
				}
			}

			intent.putExtra("result", strResult);

			if (!"ok".equals(strResult)) {
				intent.putExtra("DID", in_strDID);
				mcontext.sendBroadcast(intent);
			} else {
				// On success "netcard" must be an array, else JSONException and no broadcast; each
				// entry becomes one NetworkVO in reply order, with missing fields as empty
				// strings.
				JSONArray netcardArray = json.getJSONArray("netcard");
				List<NetworkVO> voList = new ArrayList<NetworkVO>();
				for (int i = 0; i < netcardArray.length(); i++) {
					JSONObject networkObj = netcardArray.getJSONObject(i);
					String strType = networkObj.optString("type");
					String strDhcp = networkObj.optString("dhcp");
					String strIp = networkObj.optString("ip");
					String strNetmask = networkObj.optString("netmask");
					String strGw = networkObj.optString("gw");
					String strMac = networkObj.optString("mac");
					String strDns1 = networkObj.optString("dns1");
					String strDns2 = networkObj.optString("dns2");
					NetworkVO networkVO = new NetworkVO(strType, strDhcp, strIp, strNetmask, strGw, strMac, strDns1, strDns2);
					voList.add(networkVO);
				}
				intent.putExtra("network", (Serializable) voList);
				intent.putExtra("DID", in_strDID);
				mcontext.sendBroadcast(intent);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setNetcfg(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_NETCFG");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Wifi get and set forward the same four fields, mac, ssid, random and result, each empty when
	 * absent.
	 */
	@Override
	public void getWifiInfo(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			String strMac = json.optString("mac");
			String strSsid = json.optString("ssid");
			String strRandom = json.optString("random");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
			intent.putExtra("result", strResult);
			intent.putExtra("mac", strMac);
			intent.putExtra("ssid", strSsid);
			intent.putExtra("random", strRandom);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setWifiInfo(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			String strMac = json.optString("mac");
			String strSsid = json.optString("ssid");
			String strRandom = json.optString("random");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
			intent.putExtra("result", strResult);
			intent.putExtra("mac", strMac);
			intent.putExtra("ssid", strSsid);
			intent.putExtra("random", strRandom);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * ap_list is read before the intent exists, so a reply without that array, even one reporting
	 * failure, sends nothing. Entries whose ssid Tools.isEmpty reports empty are skipped; the rest
	 * keep reply order.
	 */
	@Override
	public void getAPList(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			JSONArray apListArray = json.getJSONArray("ap_list");
			List<APListVO> apListVO = new ArrayList<APListVO>();
			for (int i = 0; i < apListArray.length(); i++) {
				JSONObject apJson = apListArray.getJSONObject(i);
				String strSsid = apJson.optString("ssid");
				String strSignal = apJson.optString("signal");
				if (!Tools.isEmpty(strSsid)) {
					apListVO.add(new APListVO(strSsid, strSignal));
				}
			}
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_AP_LIST");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			intent.putExtra("apList", (Serializable) apListVO);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void remoteReboot(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * netcard_type and AP_mode are renamed to netcardType and apMode.
	 */
	@Override
	public void getNetcardInfo(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			String strNetcardType = json.optString("netcard_type");
			String strApMode = json.optString("AP_mode");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
			intent.putExtra("result", strResult);
			intent.putExtra("netcardType", strNetcardType);
			intent.putExtra("apMode", strApMode);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * sensitivity travels as a string, as does every field in these replies.
	 */
	@Override
	public void getMotion(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			String strChannel = json.optString("channel");
			String strSensitivity = json.optString("sensitivity");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_MOTION");
			intent.putExtra("result", strResult);
			intent.putExtra("channel", strChannel);
			intent.putExtra("sensitivity", strSensitivity);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setMotion(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			String strChannel = json.optString("channel");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_MOTION");
			intent.putExtra("result", strResult);
			intent.putExtra("channel", strChannel);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Forwards thirteen rule fields under their reply names plus result, each as an empty string
	 * when absent.
	 */
	@Override
	public void getDST(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_DST");
			intent.putExtra("begin_month", json.optString("begin_month"));
			intent.putExtra("begin_week", json.optString("begin_week"));
			intent.putExtra("begin_week_day", json.optString("begin_week_day"));
			intent.putExtra("begin_hour", json.optString("begin_hour"));
			intent.putExtra("begin_minute", json.optString("begin_minute"));
			intent.putExtra("begin_second", json.optString("begin_second"));
			intent.putExtra("end_month", json.optString("end_month"));
			intent.putExtra("end_week", json.optString("end_week"));
			intent.putExtra("end_week_day", json.optString("end_week_day"));
			intent.putExtra("end_hour", json.optString("end_hour"));
			intent.putExtra("end_minute", json.optString("end_minute"));
			intent.putExtra("end_second", json.optString("end_second"));
			intent.putExtra("adjust_minutes", json.optString("adjust_minutes"));
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setDST(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_DST");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Seven OSD fields pass through under their reply names; coordinates stay strings.
	 */
	@Override
	public void getOSD(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			String strChannel = json.optString("channel");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_OSD");
			intent.putExtra("osd_name_show", json.optString("osd_name_show"));
			intent.putExtra("osd_name_text", json.optString("osd_name_text"));
			intent.putExtra("osd_name_x", json.optString("osd_name_x"));
			intent.putExtra("osd_name_y", json.optString("osd_name_y"));
			intent.putExtra("osd_time_show", json.optString("osd_time_show"));
			intent.putExtra("osd_time_x", json.optString("osd_time_x"));
			intent.putExtra("osd_time_y", json.optString("osd_time_y"));
			intent.putExtra("result", strResult);
			intent.putExtra("channel", strChannel);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setOSD(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			String strChannel = json.optString("channel");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_OSD");
			intent.putExtra("result", strResult);
			intent.putExtra("channel", strChannel);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * The video settings are optional: optJSONObject yields null when "video" is absent or not an
	 * object, and the seven video extras are added only when Tools.isEmpty does not report it
	 * empty. which_stream, result and channel are sent in every case.
	 */
	@Override
	public void getCodecCfg(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			String strChannel = json.optString("channel");
			String strWhiechStream = json.optString("which_stream");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_CODEC_CFG");
			JSONObject videoJson = json.optJSONObject("video");
			if (!Tools.isEmpty(videoJson)) {
				intent.putExtra("codec", videoJson.optString("codec"));
				intent.putExtra("only_video", videoJson.optString("only_video"));
				intent.putExtra("resolution", videoJson.optString("resolution"));
				intent.putExtra("fps", videoJson.optString("fps"));
				intent.putExtra("bitrate_type", videoJson.optString("bitrate_type"));
				intent.putExtra("picture_quality_when_vbr", videoJson.optString("picture_quality_when_vbr"));
				intent.putExtra("bitrate_when_cbr", videoJson.optString("bitrate_when_cbr"));
			}
			intent.putExtra("which_stream", strWhiechStream);
			intent.putExtra("result", strResult);
			intent.putExtra("channel", strChannel);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setCodecCfg(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			String strChannel = json.optString("channel");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_CODEC_CFG");
			intent.putExtra("result", strResult);
			intent.putExtra("channel", strChannel);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * switch comes back as a string extra, empty when the reply omits it.
	 */
	@Override
	public void getVencPrompt(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			String strSwitch = json.optString("switch");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_VENC_PROMPT");
			intent.putExtra("result", strResult);
			intent.putExtra("switch", strSwitch);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setVencPrompt(String in_strDID, String tmp_strResult) {
		try {
			JSONObject json = new JSONObject(tmp_strResult);
			String strResult = json.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_VENC_PROMPT");
			intent.putExtra("result", strResult);
			intent.putExtra("DID", in_strDID);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}
}
