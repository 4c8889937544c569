/*
 * Goods line of a Fengniao order; Jackson writes each field under its snake_case @JsonProperty
 * name, such as item_name, and Lombok supplies accessors and toString.
 */
package com.selterel.components.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class Item {

    /**
     * 商品名称
     */
    @JsonProperty(value = "item_name")
    private String itemName;

    /**
     * 商品数量
     */
    @JsonProperty(value = "item_quantity")
    private Integer itemQuantity;

    /**
     * 商品原价
     */
    @JsonProperty(value = "item_price")
    private Double itemPrice;

    /**
     * 商品实际支付金额
     */
    @JsonProperty(value = "item_actual_price")
    private Double itemActualPrice;

}
