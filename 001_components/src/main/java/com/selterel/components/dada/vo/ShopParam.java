/*
 * Shop data bean for Dada with BD-09 coordinates, plus the BD-09 to GCJ-02 conversion that
 * OrderParam also calls.
 */
package com.selterel.components.dada.vo;

import lombok.Data;

/**
 * 门店参数,经纬度为百度坐标(BD-09)
 */
@Data
public class ShopParam {

	private String originShopId;

	private String stationName;

	private String cityName;

	private String areaName;

	private String stationAddress;

	private String contactName;

	private String phone;

	private Double lng;

	private Double lat;

	/**
	 * 百度坐标转火星坐标
	 * @return {lng, lat}
	 */
	public double[] bd09_To_Gcj02() {
		// A null lng or lat throws NullPointerException when unboxed.
		return bd09ToGcj02(lng, lat);
	}

	/**
	 * 百度坐标(BD-09)转火星坐标(GCJ-02)
	 * @return {lng, lat}
	 */
	static double[] bd09ToGcj02(double lng, double lat) {
		double xPi = Math.PI * 3000.0 / 180.0;
		// Shifts the point, then corrects its radius and angle by small sine and cosine terms and
		// rebuilds lng and lat; 116.404, 39.915 gives about 116.39763, 39.90866.
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		return new double[] { z * Math.cos(theta), z * Math.sin(theta) };
	}
}
