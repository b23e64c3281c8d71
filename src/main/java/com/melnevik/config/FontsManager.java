/*
 * Lazily creates each typeface from the app's assets on its first getter call, then returns the
 * same cached instance from a static field on later calls.
 */
package com.melnevik.config;

import android.graphics.Typeface;

import com.melnevik.global.MyAppContext;

public class FontsManager
{

    static Typeface myriadPro = null;

    static Typeface segoe_wp = null;


    /**
     * Needs the MyAppContext instance to be available on first call, because that is when the
     * asset is read.
     */
    public static Typeface getMyriadPro()
    {
        if (myriadPro == null)
        {
            myriadPro =
                Typeface.createFromAsset(MyAppContext.getInstance().getAssets(), "fonts/MyriadPro-Regular.otf");
        }

        return myriadPro;
    }

    public static Typeface getSegoeWp()
    {
        if (segoe_wp == null)
        {
            segoe_wp = Typeface.createFromAsset(MyAppContext.getInstance().getAssets(), "fonts/MyriadPro-Regular.otf");
        }

        return segoe_wp;
    }
}
