/*
 * Builds the two MD5 signatures Fengniao requests need: one for obtaining a token from app id,
 * salt and secret, and one for business calls from an ordered parameter map.
 */
package com.selterel.components.sign;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selterel.components.util.JsonUtils;
import com.selterel.components.util.MD5Utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;

/**
 * 蜂鸟配送签名
 */
public class OpenSignHelper {

    /**
     * 获取token的签名
     */
    public static String generateSign(String appId, String salt, String secretKey) {
        // The whole string, separators included, is URL-encoded before hashing:
        // app_id=a&salt=1&secret_key=s becomes app_id%3Da%26salt%3D1%26secret_key%3Ds.
        String str = "app_id=" + appId + "&salt=" + salt + "&secret_key=" + secretKey;
        return MD5Utils.getMD5Code(URLEncoder.encode(str, StandardCharsets.UTF_8));
    }

    /**
     * 业务接口签名,按map自身顺序拼接 key=value,非字符串非数字的值写成json后URL编码
     */
    public static String generateBusinessSign(Map<String, Object> params) throws JsonProcessingException {
        // Entries are joined in the map's iteration order, so the signature matches the server's
        // only when that order does.
        StringJoiner str = new StringJoiner("&");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Strings and numbers go in raw; anything else, null included, becomes JSON and is
            // URL-encoded, so a map {a=1} becomes %7B%22a%22%3A1%7D.
            if (!(value instanceof String || value instanceof Number)) {
                value = URLEncoder.encode(JsonUtils.getInstance().objectToJson(value), StandardCharsets.UTF_8);
            }
            str.add(entry.getKey() + "=" + value);
        }
        return MD5Utils.getMD5Code(str.toString());
    }
}
