package scan;

/**
 * 扫描格式类型枚举
 * 用于配置扫码识别的格式类型
 */
public enum ScanFormat {
    /**
     * 支持所有格式
     */
    ALL,

    /**
     * 只支持一维条形码
     */
    ONE_DIMENSION,

    /**
     * 只支持二维码
     */
    TWO_DIMENSION,

    /**
     * 只识别二维码QR码
     */
    ONLY_QR_CODE,

    /**
     * 只识别Code 128格式条形码
     */
    ONLY_CODE_128,

    /**
     * 只识别EAN-13格式条形码
     */
    ONLY_EAN_13,

    /**
     * 主流常用扫码格式
     */
    HIGH_FREQUENCY,

    /**
     * 自定义配置
     */
    CUSTOM
}
