package com.melmemex.iphoneringtones.model;

import java.io.Serializable;

/**
 * A bundled tone: its raw resource id and its resource name. Serializable, since lists of tones
 * travel in Intent extras.
 */
public class RingtoneModel implements Serializable {

    private int resId;
    private String name;

    public RingtoneModel(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }
}
