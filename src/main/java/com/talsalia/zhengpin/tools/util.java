/*
 * A string of one space has length 1, so isNull returns false for it.
 */
package com.talsalia.zhengpin.tools;

public class util {

    /**
     * 字符串为null或空时返回true
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }
}
