package com.mimetec.app.ad.outer;

/**
 * What an ad is shown for: the ad position id and a second value that the caller gives with it.
 */
public class BbAdParamsObj {
    /**
     * OuterAdManager sends this as a decimal string for the ad id.
     */
    public final int positionId;
    public final int param;

    public BbAdParamsObj(int positionId, int param) {
        this.positionId = positionId;
        this.param = param;
    }
}
