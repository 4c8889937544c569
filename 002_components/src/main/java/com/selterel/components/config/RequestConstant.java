package com.selterel.components.config;

/**
* 饿了么服务接口
*/
public class RequestConstant {

    /**
     * Paths are relative to HttpClient's base.
     */
    public static final String obtainToken = "/get_access_token"; //获取授权信息
    public static final String orderCreate = "/order"; //新增订单
    public static final String orderCancel = "/order/cancel"; //订单取消
    public static final String orderQuery = "/order/query"; //订单查询
    public static final String orderComplaint = "/order/complaint"; //订单申诉
}
