/*
 * Holds one compile-time constant, which Java inlines into every referencing class.
 */
package com.talsalia.zhengpin.db;

public class DBManager {

    /** 应用图片在/mnt/sdcard/data/下的文件名, 分享时没有其他图片就用它 */
    public static final String IMAGE_NAME = "logo.png";
}
