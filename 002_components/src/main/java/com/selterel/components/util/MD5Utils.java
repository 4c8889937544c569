/*
 * MD5 hex helper for the Fengniao signing code, delegating to DadaDeliver.lowerCaseMD5 with UTF-8.
 */
package com.selterel.components.util;

import com.selterel.components.dada.DadaDeliver;

public class MD5Utils {

    /**
     * @return UTF-8 字节的小写十六进制 MD5
     */
    public static String getMD5Code(String str) {
        return DadaDeliver.lowerCaseMD5(str, "UTF-8");
    }
}
