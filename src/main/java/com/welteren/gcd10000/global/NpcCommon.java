package com.welteren.gcd10000.global;

import android.content.Context;
import android.preference.PreferenceManager;

public class NpcCommon {

    /**
     * The signed-in user's id as kept in the default preferences under "USER_ID"; "" when none.
     */
    public static String getUserID(Context context) {
        // The default preferences are read on each call, so a changed id shows up on the next
        // call.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("USER_ID", "");
    }
}
