package gcm.play.android.samples.com.gcmquickstart;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Started by MainActivity when Play Services are available. This build has no GCM instance-id
 * client, so no token is obtained or sent: the state is recorded as not sent and the completion
 * broadcast goes out.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "no GCM token source in this build");
        // apply writes in the background. Storing false means no token is recorded as sent.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        // setPackage limits the broadcast to this app's own receivers.
        sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE).setPackage(getPackageName()));
    }
}
