/*
 * A text view that applies the typeface from FontsManager.getMyriadPro in each of its three
 * constructors, so instances made from code and from XML layouts draw with the same font.
 */
package com.melnevik.smart.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melnevik.config.FontsManager;

public class TsvTextView extends TextView{
    public TsvTextView(Context context){
        super(context);
        // Set after the super constructor, so it overrides any typeface given by XML attributes or
        // a style.
        final Typeface typeface = FontsManager.getMyriadPro();
        this.setTypeface(typeface);
    }

    public TsvTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        final Typeface typeface = FontsManager.getMyriadPro();
        this.setTypeface(typeface);
    }

    public TsvTextView(Context context, AttributeSet attrs, int textViewStyle){
        super(context, attrs, textViewStyle);
        final Typeface typeface = FontsManager.getMyriadPro();
        this.setTypeface(typeface);
    }

}
