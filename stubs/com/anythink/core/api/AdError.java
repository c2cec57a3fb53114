// Stand-in for TopOn's ad error (an ad service that is not rebuilt).
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String printStackTrace() {
        return "code:" + code + " desc:" + desc;
    }
}
