/*
 * Holds a name paired with an int resource id.
 */
package com.melnevik.smart.data;

public class StringImageHolder
{
    public String name;

    public int resId;
}
