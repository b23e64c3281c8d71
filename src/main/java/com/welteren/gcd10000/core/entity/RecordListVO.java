package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * One recording of the camera, filled by Gson from an entry of the record list reply; times read
 * like "2017-06-07 12:00:00".
 */
public class RecordListVO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gson fills this by field name, so it must match the JSON key start_time.
     */
    private String start_time;

    public String getStart_time() {
        return start_time;
    }
}
