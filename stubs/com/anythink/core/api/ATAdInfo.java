// Stand-in for TopOn's impression info (an ad service that is not rebuilt): the placement and
// format of the ad that was shown; no ad network took part, so no revenue was earned.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;
    private final String format;
    private final String showId;

    public ATAdInfo(String placementId, String format, String showId) {
        this.placementId = placementId;
        this.format = format;
        this.showId = showId;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }

    public String getTopOnAdFormat() {
        return format;
    }

    public String getCurrency() {
        return "USD";
    }

    public double getPublisherRevenue() {
        return 0;
    }

    public int getNetworkFirmId() {
        return 0;
    }

    public String getNetworkPlacementId() {
        return placementId;
    }

    public int getAdsourceIndex() {
        return 0;
    }

    public String getEcpmPrecision() {
        return "exact";
    }

    public String getAdsourceId() {
        return "";
    }

    public String getShowId() {
        return showId;
    }

    public String getSegmentId() {
        return "0";
    }
}
