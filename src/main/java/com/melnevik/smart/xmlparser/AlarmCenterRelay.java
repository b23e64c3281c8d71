/*
 * Plain holder of a relay's name and on/off state.
 */
package com.melnevik.smart.xmlparser;

public class AlarmCenterRelay {
    public String name;
    public boolean on;
}
