package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * Reply to the get-quality command, filled by Gson from its JSON:
 * {"result":"ok","channel":"0","video":{"codec":"h264","quality":"6"}}.
 */
public class ImageQualityVO implements Serializable {
    private static final long serialVersionUID = 1L;

    public String result, channel;
    /**
     * This is null when the reply has no "video" object. quality stays a string, such as "6".
     */
    public Video video;

    public static class Video implements Serializable {
        private static final long serialVersionUID = 1L;

        public String codec, quality;
    }
}
