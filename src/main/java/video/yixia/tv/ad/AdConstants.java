package video.yixia.tv.ad;

public class AdConstants {
    /** The app's id with the reward-video ad SDK. */
    public static final String KS_APPID = "615600001";
}
