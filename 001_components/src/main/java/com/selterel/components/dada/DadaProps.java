/*
 * Settings bean, with Lombok accessors, that the test hands to DadaDeliver so requests can reach
 * and be signed for the Dada delivery API.
 */
package com.selterel.components.dada;

import lombok.Data;

/**
 * 达达配送配置
 */
@Data
public class DadaProps {

	/**
	 * 接口地址,send 在其后加上接口路径
	 */
	private String url;

	private String appKey;

	private String appSecret;

	/**
	 * 商户编号
	 */
	private String sourceId;

	/**
	 * 请求格式,如 json
	 */
	private String format;

	/**
	 * 接口版本,如 1.0
	 */
	private String version;

	private String charset;
}
