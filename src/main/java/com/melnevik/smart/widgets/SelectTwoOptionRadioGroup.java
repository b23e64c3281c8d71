/*
 * Wraps two radio buttons from an inflated layout into a reusable two-choice control. Button
 * labels come from the SelectTwoOptionRadioGroup XML attributes or from setText. A user tap
 * recolours the buttons, the chosen one white and the other black, and reports index 0 or 1 to the
 * registered listener. setCurrentItem applies the same selection and colours from code without
 * calling the listener.
 */
package com.melnevik.smart.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.melnevik.smarthomexr.R;

/**
 * Customed for Select Two Options layout.
 */
public class SelectTwoOptionRadioGroup extends LinearLayout implements View.OnClickListener{

    private RadioButton rb_select1;
    private RadioButton rb_select2;
    private IOnButtonClickedListener mListener;

    public interface IOnButtonClickedListener{
        /**
         * @param index start from 0
         */
        void onIndexClick(View v, int index);
    }

    /**
     * When built from code there are no attributes, so both buttons keep whatever text the layout
     * gives them until setText is called.
     */
    public SelectTwoOptionRadioGroup(Context context) {
        super(context);
        init(context);
    }

    public SelectTwoOptionRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

        // Index 0 of the styleable gives the first button's text and index 1 gives the second's.
        // The TypedArray is recycled once both are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectTwoOptionRadioGroup);
        CharSequence bt1text = typedArray.getText(0);
        CharSequence bt2text = typedArray.getText(1);
        rb_select1.setText(bt1text);
        rb_select2.setText(bt2text);
        typedArray.recycle();
    }

    public SelectTwoOptionRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectTwoOptionRadioGroup);
        CharSequence bt1text = typedArray.getText(0);
        CharSequence bt2text = typedArray.getText(1);
        rb_select1.setText(bt1text);
        rb_select2.setText(bt2text);
        typedArray.recycle();
    }

    private void init(Context context){
        // Inflates straight into this LinearLayout, so the buttons become children of this view
        // and findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.select_two_radiogroup, this, true);
        rb_select1 = (RadioButton) findViewById(R.id.rb_select1);
        rb_select2 = (RadioButton) findViewById(R.id.rb_select2);
        rb_select1.setOnClickListener(this);
        rb_select2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is optional; with none set, a tap only changes the colours.
        switch (v.getId()){
            case R.id.rb_select1:
                rb_select1.setTextColor(getResources().getColor(R.color.white));
                rb_select2.setTextColor(getResources().getColor(R.color.black));
                if(mListener!=null)
                    mListener.onIndexClick(this,0);
                break;
            case R.id.rb_select2:
                rb_select1.setTextColor(getResources().getColor(R.color.black));
                rb_select2.setTextColor(getResources().getColor(R.color.white));
                if(mListener!=null)
                    mListener.onIndexClick(this,1);
                break;
            default:
                break;
        }
    }

    /**
     * Any index other than 0 or 1 is ignored and changes nothing.
     */
    public void setCurrentItem(int index){
        switch (index){
            case 0:
                rb_select1.setChecked(true);
                rb_select1.setTextColor(getResources().getColor(R.color.white));
                rb_select2.setTextColor(getResources().getColor(R.color.black));
                break;
            case 1:
                rb_select2.setChecked(true);
                rb_select2.setTextColor(getResources().getColor(R.color.white));
                rb_select1.setTextColor(getResources().getColor(R.color.black));
                break;
            default:
                break;
        }
    }

    public int getCurrentItem(){
        // Returns 0 when the first button is checked, 1 when only the second is, and -1 when
        // neither is, for example before any selection.
        return rb_select1.isChecked() ? 0 :  rb_select2.isChecked() ? 1 : -1;
    }

    public void setText(String button1_text, String button2_text){
        rb_select1.setText(button1_text);
        rb_select2.setText(button2_text);
    }

    /**
     * Set Listener to listen for changes.
     * index: 0, 1
     */
    public void setOnClickedListener(IOnButtonClickedListener listener){
        this.mListener = listener;
    }

}
