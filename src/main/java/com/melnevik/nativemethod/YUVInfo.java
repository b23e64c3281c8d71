/*
 * Holds one frame's dimensions and its separate Y, U and V planes.
 */
package com.melnevik.nativemethod;

public class YUVInfo
{
    public int width;

    public int height;

    public byte[] ydata;

    public byte[] udata;

    public byte[] vdata;
}
