/*
 * Turns incoming GCM messages into an on-screen dialog. onMessageReceived stores the text and the
 * "sp" code in fields, then posts the text and the sound name to a handler that was created in
 * onCreate. The handler calls showNotification, which fills a single reused MyNoticeDialog and,
 * depending on the ringer mode, either vibrates or picks a title and may play an alarm tone
 * through Alarmservice. When OK is pressed, the dialog may open ShowNotificationActivity and
 * always stops any Alarmservice voice prompt.
 */
package gcm.play.android.samples.com.gcmquickstart;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.melnevik.config.ConstantValue;
import com.melnevik.services.Alarmservice;
import com.melnevik.smart.widgets.MyNoticeDialog;
import com.melnevik.smarthomexr.R;
import com.melnevik.smarthomexr.ShowNotificationActivity;

import java.lang.ref.WeakReference;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Created on first use and reused for every later message; each message replaces its content,
     * title and OK listener.
     */
    private MyNoticeDialog notice = null;

    MyHandler handler = null;

    /**
     * These hold the values from the most recent message. The OK listener reads them at click
     * time, so a newer message changes what an older open dialog acts on.
     */
    int m_specialpush = 0;

    String m_message = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler binds to the thread that runs onCreate, so the dialog work posted from
        // onMessageReceived runs there.
        if(handler == null){
            handler = new MyHandler(this);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        m_message = data.getString("message");
        // "sp" usually arrives as a string; it reads as 0 when missing or not a number, and 0
        // means no special-push activity is opened on OK.
        m_specialpush = parseSpecialPush(data.get("sp"));
        String sound = data.getString("sound");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + m_message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }
        // message and sound travel in a new Bundle with what set to 0, the only code MyHandler
        // handles; m_specialpush stays in its field.
        Message msg = new Message();
        Bundle data1 = new Bundle();
        data1.putString("message", m_message);
        data1.putString("sound", sound);
        msg.setData(data1);
        msg.what = 0;
        handler.sendMessage(msg);
    }


    /**
     * An Integer is returned as it is, and a string is trimmed first, so " 3 " gives 3; null,
     * other types and text such as "x" give 0.
     */
    private static int parseSpecialPush(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    // [START show_notification]
    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void showNotification(String message, String sound) {
        if(notice == null)
        {
            notice = new MyNoticeDialog(getApplicationContext());
        }
        notice.setContent(message);
        notice.setOnlyOkButton();
        notice.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
            @Override
            public void onOkClicked() {

                // Only a non-default sp opens ShowNotificationActivity, and NEW_TASK is set
                // because the start comes from a service rather than an activity.
                if(m_specialpush != ConstantValue.SpecialPush.e_specialpush_default){
                    Intent intent = new Intent(MyGcmListenerService.this, ShowNotificationActivity.class);
                    intent.putExtra("specialtype",m_specialpush);
                    intent.putExtra("message", m_message);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                if(Alarmservice.getInstance()!=null){
                    Alarmservice.getInstance().stopVoicePrompt();
                }

            }

            @Override
            public void onCancelClicked() {

            }
            @Override
            public void onMiddleClicked() {

            }
        });
        AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int RingerMode = audio.getRingerMode();
        // In silent or vibrate mode the phone vibrates for 5000 ms and no title or sound is set.
        // Otherwise a title is set only when an Alarmservice instance exists, and the alarm tone
        // plays only when sound is exactly "alarm.mp3".
        if (RingerMode == AudioManager.RINGER_MODE_SILENT || RingerMode == AudioManager.RINGER_MODE_VIBRATE) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(5000);
        }else{
        	if(Alarmservice.getInstance()!=null){
        		if("alarm.mp3".equals(sound)){
        			notice.setTitle(getString(R.string.alarm));
    				Alarmservice.getInstance().voicePrompt(R.raw.alarm);
        		}else{
        			notice.setTitle(getString(R.string.notice));
        		}
				
			}
        }

        // The dialog is built on the application context, which has no activity window, so its
        // window type is set before it is shown.
        notice.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        notice.show();
    }

    /**
     * Takes message and sound back out of the posted Bundle and calls showNotification on the
     * service; what codes other than 0 are ignored.
     */
    private static class MyHandler extends Handler {

        WeakReference<MyGcmListenerService> mService; // 弱引用
        MyHandler(MyGcmListenerService service){
            mService = new WeakReference<>(service);
        }
        @Override
        public void handleMessage(Message msg) {
            // This is null once the service has been collected; the message is then dropped.
            MyGcmListenerService theService = mService.get();
            if (theService == null)
                return;
            switch (msg.what){
                case 0:
                    String message = msg.getData().getString("message");
                    String sound = msg.getData().getString("sound");
                    theService.showNotification(message,sound);
                    break;
            }
        }
    }
    // [END show_notification]
}
