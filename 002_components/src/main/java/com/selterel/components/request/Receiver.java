/*
 * Receiver part of a Fengniao order, written by Jackson under snake_case names such as
 * receiver_primary_phone. position_source says which map's coordinate system longitude and
 * latitude use, so it has to match where the coordinates came from; the test sets 3.
 */
package com.selterel.components.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class Receiver {

    /**
     * 收货人姓名
     */
    @JsonProperty(value = "receiver_name")
    private String receiverName;

    /**
     * 收货人联系方式
     */
    @JsonProperty(value = "receiver_primary_phone")
    private String receiverPrimaryPhone;

    /**
     * 收货人地址
     */
    @JsonProperty(value = "receiver_address")
    private String receiverAddress;

    /**
     * 收货人经度
     */
    @JsonProperty(value = "receiver_longitude")
    private Double receiverLongitude;

    /**
     * 收货人纬度
     */
    @JsonProperty(value = "receiver_latitude")
    private Double receiverLatitude;

    /**
     * 收货人经纬度来源，1腾讯地图 2百度地图 3高德地图
     */
    @JsonProperty(value = "position_source")
    private Integer positionSource;

}
