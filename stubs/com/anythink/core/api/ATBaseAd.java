// Stand-in for TopOn's ad loading (an ad service that is not rebuilt): a loaded ad becomes ready
// at once; showing a ready ad plays it through its listener, after which it is no longer ready.
package com.anythink.core.api;

import java.util.UUID;

public abstract class ATBaseAd {
    private final String placementId;
    private final String format;
    private boolean ready;

    protected ATBaseAd(String placementId, String format) {
        this.placementId = placementId;
        this.format = format;
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Ready at once; TopOn loads asynchronously from networks.
     */
    public void load() {
        ready = true;
        onLoaded();
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        play(new ATAdInfo(placementId, format, UUID.randomUUID().toString()));
    }

    protected abstract void onLoaded();

    protected abstract void play(ATAdInfo info);
}
