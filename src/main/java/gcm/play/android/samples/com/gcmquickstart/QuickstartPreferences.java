/*
 * Holds two public string constants meant to be shared as keys.
 */
package gcm.play.android.samples.com.gcmquickstart;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
