/*
 * Fengniao order query envelope with snake_case fields: app id, salt, signature and a data object
 * carrying only the partner order code.
 */
package com.selterel.components.request;

import lombok.Data;

/**
 * 订单查询请求
 */
@Data
public class ElemeQueryOrderRequest {

    private String app_id;

    private int salt;

    private String signature;

    private ElemeQueryRequestData data;

    @Data
    public static class ElemeQueryRequestData {

        /**
         * 第三方系统订单编号
         */
        private String partner_order_code;
    }
}
