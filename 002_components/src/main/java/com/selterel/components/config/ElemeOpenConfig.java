/*
 * Fengniao settings bean; HttpClient prefixes its url to each path and uses its charset
 * throughout.
 */
package com.selterel.components.config;

import lombok.Data;

/**
 * 蜂鸟配送配置
 */
@Data
public class ElemeOpenConfig {

    /**
     * 接口地址, RequestConstant 中的路径相对于它
     */
    private String url;

    private String appKey;

    private String appSecret;

    private String charset;
}
