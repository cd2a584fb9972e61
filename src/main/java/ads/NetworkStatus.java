package ads;

/**
 * Enum class:NetworkStatus
 *
 * Function: 枚举网络状态类型
 */
public enum NetworkStatus
{
    /** 无网络 */
    noNetStatus(0),

    /** wifi */
    wifiNetStatus(1),

    /** 3g */
    threeGNetStatus(2),

    /** 2g */
    twoGNetStatus(3),

    /** 4g */
    fourNetStatus(4);

    /**
     * Ordinals follow the codes given to the constants, 0 through 4.
     */
    NetworkStatus(int code)
    {
    }
}
