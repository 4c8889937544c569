/*
 * Order data bean for Dada, with Lombok accessors; its receiver coordinates are BD-09 and can be
 * turned into GCJ-02 through ShopParam's conversion.
 */
package com.selterel.components.dada.vo;

import lombok.Data;

/**
 * 订单参数,收货人经纬度为百度坐标(BD-09)
 */
@Data
public class OrderParam {

	private String shopNo;

	private String originId;

	private String cityCode;

	/**
	 * 订单总价,单位为分
	 */
	private Integer cargoPrice;

	private String receiverName;

	private String receiverAddress;

	private String receiverPhone;

	private String receiverTel;

	private String callback;

	private String info;

	/**
	 * 订单重量,单位kg
	 */
	private Double cargoWeight;

	private Integer cargoNum;

	private String originMark;

	private Double lat;

	private Double lng;

	/**
	 * 百度坐标转火星坐标
	 * @return {lat, lng}
	 */
	public double[] bd09_To_Gcj02() {
		// ShopParam's helper returns {lng, lat}, so the pair is swapped to give {lat, lng}; a null
		// lng or lat throws on unboxing.
		double[] gcj02 = ShopParam.bd09ToGcj02(lng, lat);
		return new double[] { gcj02[1], gcj02[0] };
	}
}
