package ads;

/**
 * Class:AdConfig
 *
 * Function: 广告配置
 */
public class AdConfig
{
    /**
     * 是否启用
     */
    public static boolean enabled = true;

    /**
     * Enum:ImageShape
     * 广告图片形状的枚举值
     */
    public enum ImageShape
    {
        /** 正常展示 */
        NORMAL,

        /** 圆形展示 */
        ROUND,

        /** 圆角展示 */
        ROUND_CORNER;
    }

    /**
     * Enum:ResourceType
     * 广告资源来源类型的枚举值
     */
    public enum ResourceType
    {
        /** 网络资源 */
        NET,

        /** 本地资源 */
        LOCAL,

        /** 卸载app */
        UNINSTALL_APK,

        /** 安装了app */
        INSTALL_APK,

        /** 资源文件 */
        RESOURCE,

        /** 网络压缩包 */
        NET_ZIP;
    }
}
