package com.elmevia;

/**
 * Fixed build constants; SERVICE_CODE matches the value passed to analytics in ApplicationContext.
 */
public final class AppConfig {

    /**
     * 是否为开发模式
     */
    public static final boolean DEBUG = false;

    /**
     * 包名
     */
    public static final String PACKAGE_NAME = "com.elmevia";

    /**
     * 构建类别
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 渠道号
     */
    public static final String CHANNEL = "baidu";

    /**
     * Page size used for list requests.
     */
    public static final int PAGE_SIZE = 10;

    public static final String VERSION_NAME = "1.3.6";

    /**
     * 测试模式
     */
    public static final boolean TEST_MODE = false;

    public static final String SERVICE_CODE = "00000940751";

    /**
     * The setting that every server address goes through: when the system property
     * "elmevia.server" holds a base such as http://127.0.0.1:8808, it replaces the scheme, host
     * and port of the given address; unset, the address stays as given.
     */
    public static String address(String url) {
        String server = System.getProperty("elmevia.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
