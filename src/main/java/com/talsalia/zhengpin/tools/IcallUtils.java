/*
 * A stateless helper; a null string throws NullPointerException.
 */
package com.talsalia.zhengpin.tools;

public class IcallUtils {

    /**
     * 第三个"/"的位置, 即网址中协议加域名的长度
     */
    public static int getCharacterPosition(String string) {
        int position = -1;
        for (int i = 0; i < 3; i++) {
            position = string.indexOf('/', position + 1);
        }
        return position;
    }
}
