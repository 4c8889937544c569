/*
 * Holds one delivery order as a Jackson-mapped bean, which addOrder serializes, URL-encodes and
 * signs as the data field. Lombok @Data generates the accessors, and each @JsonProperty maps a
 * camelCase field to the snake_case key that is sent. Every field is a boxed or object type, so
 * any of them can be null. The default ObjectMapper writes unset fields as null rather than
 * leaving them out, and those nulls also become part of the signed text.
 */
package com.selterel.components.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

import java.util.List;

/**
 * The service receives the annotated key names, not the field names. For example, invoiced goes
 * out as is_invoiced and agentPayment as is_agent_payment.
 */
@ToString
@Data
public class FengNiaoData {

    /**
     * 商家备注
     */
    @JsonProperty(value = "partner_remark")
    private String partnerRemark;

    /**
     * 第三方系统订单编号
     */
    @JsonProperty(value = "partner_order_code")
    private String partnerOrderCode;

    /**
     * 订单状态变化通知地址
     */
    @JsonProperty(value = "notify_url")
    private String notifyUrl;

    /**
     * 订单类型，1正常单，2预约单 10返单（逆向物流）
     */
    @JsonProperty(value = "order_type")
    private Integer orderType;

    /**
     * 门店下唯一编号
     */
    @JsonProperty(value = "chain_store_code")
    private String chainStoreCode;

    /**
     * Written as a nested JSON object under transport_info, or as null when unset.
     */
    @JsonProperty(value = "transport_info")
    private Transport transport;

    /**
     * 订单发生时间，Linux时间戳，毫秒
     */
    @JsonProperty(value = "order_add_time")
    private Long orderAddTime;

    /**
     * 订单总价
     */
    @JsonProperty(value = "order_total_amount")
    private Double orderTotalAmount;

    /**
     * 订单实付金额
     */
    @JsonProperty(value = "order_actual_amount")
    private Double orderActualAmount;

    /**
     * 订单重量，千克（kg）
     */
    @JsonProperty(value = "order_weight")
    private Double orderWeight;

    /**
     * 备注
     */
    @JsonProperty(value = "order_remark")
    private String orderRemark;

    /**
     * 是否需要开发票，1-是（需要）0-不是（不需要）
     */
    @JsonProperty(value = "is_invoiced")
    private Integer invoiced;

    /**
     * 发票抬头，若需要开发票，则开发票抬头未必为空！
     */
    @JsonProperty(value = "invoice")
    private String invoice;

    /**
     * 订单是否已付款，0-已支付  1-货到付款
     */
    @JsonProperty(value = "order_payment_status")
    private Integer orderPaymentStatus;

    /**
     * 订单支付方式， 1-微信支付（0及1直接使用微信支付）  2-暂不支持（0及1直接使用微信支付）  3-现金   4-无需付款  5-POS机刷卡  6-找零  7-优免
     */
    @JsonProperty(value = "order_payment_method")
    private Integer orderPaymentMethod;

    /**
     * 商家是否需要代收款，1-需要；0-不需要。
     */
    @JsonProperty(value = "is_agent_payment")
    private Integer agentPayment;

    /**
     * 需要骑手代付金额
     */
    @JsonProperty(value = "require_payment_pay")
    private Double requirePaymentPay;

    /**
     * 商品数量
     */
    @JsonProperty(value = "goods_count")
    private Integer goodsCount;

    /**
     * 要求送达时间，linux时间戳，毫秒（如果是立即单，则为空；如果是预约单则为预约时间）
     */
    @JsonProperty(value = "require_receive_time")
    private Long requireReceiveTime;

    /**
     * 订单流水号
     */
    @JsonProperty(value = "serial_number")
    private String serialNumber;

    /**
     * Written as a nested JSON object under receiver_info, or as null when unset.
     */
    @JsonProperty(value = "receiver_info")
    private Receiver receiver;

    /**
     * Although the key is items_json, the list is written as a JSON array of Item objects, not as
     * a string. A null list is written as null.
     */
    @JsonProperty(value = "items_json")
    private List<Item> items;

}
