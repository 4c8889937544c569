/*
 * Pickup point of a Fengniao order, written by Jackson under snake_case names such as
 * transport_tel. position_source says which map's coordinate system longitude and latitude use, so
 * it has to match where the coordinates came from; the test sets 3.
 */
package com.selterel.components.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class Transport {

    /**
     * 门店名称
     */
    @JsonProperty(value = "transport_name")
    private String transportName;

    /**
     * 取货点地址
     */
    @JsonProperty(value = "transport_address")
    private String transportAddress;

    /**
     * 取货点经度
     */
    @JsonProperty(value = "transport_longitude")
    private Double transportLongitude;

    /**
     * 取货点纬度
     */
    @JsonProperty(value = "transport_latitude")
    private Double transportLatitude;

    /**
     * 取货点经纬度来源，1腾讯地图 2百度地图 3高德地图
     */
    @JsonProperty(value = "position_source")
    private Integer positionSource;

    /**
     * 取货点联系方式
     */
    @JsonProperty(value = "transport_tel")
    private String transportTel;

}
