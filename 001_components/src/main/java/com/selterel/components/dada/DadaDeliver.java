/*
 * Signs and posts requests to an HTTP API configured by a DadaProps object. sign wraps a JSON body
 * string with the configured format, app key, version, source id and a millisecond timestamp, then
 * adds an uppercase MD5 signature. send posts a JSON string to the configured base URL plus a path
 * and returns the response text. backSginature checks the lowercase MD5 signature of an incoming
 * parameter map. The props object is fixed at construction and supplies the charset for every byte
 * conversion.
 */
package com.selterel.components.dada;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

 public class DadaDeliver {
 
 	private DadaProps props;
 
 	public DadaDeliver(DadaProps props) {
 		this.props = props;
 	}
 
 	public DadaProps getProps() {
 		return props;
 	}
 
 	public Map<String, Object> sign(String jsonString) {
 		// TreeMap sorts keys as strings, so the loop below concatenates app_key, body, format,
 		// source_id, timestamp, v in that order, each key followed directly by its value; changing
 		// the map type would change the signed string.
 		SortedMap<String, Object> map = new TreeMap<>();
 		map.put("format", props.getFormat());
 		map.put("timestamp", Instant.now().toEpochMilli());
 		map.put("app_key", props.getAppKey());
 		map.put("v", props.getVersion());
 		map.put("source_id", props.getSourceId());
 		map.put("body", jsonString);
 		StringBuilder s = new StringBuilder();
 		map.forEach((key, value) -> {
 			s.append(key).append(value);
 		});
 		// The secret is placed on both sides, so for secret S the digest input is S + app_key… +
 		// v… + S. The signature entry is added only afterwards, so it is never part of its own
 		// input.
 		String signature = upperCaseMD5(props.getAppSecret() + s + props.getAppSecret(), props.getCharset());
 		map.put("signature", signature);
 		return map;
 	}
 
 	/**
 	 * Sorts the toString values of client_id, order_id and update_time as text, concatenates them,
 	 * hashes the result to lowercase hex and compares it with the signature entry. For example,
 	 * 20, 1000 and 3 sort to 1000, 20, 3 and give 1000203. All four keys must be present, or the
 	 * sort or equals call throws NullPointerException.
 	 */
 	public boolean backSginature(Map<String, Object> param) {
 		List list = new ArrayList<>();
 		list.add(param.get("client_id"));
 		list.add(param.get("order_id"));
 		list.add(param.get("update_time"));
 		Collections.sort(list, Comparator.comparing(Object::toString));
 		StringBuffer signStr = new StringBuffer();
 		for (int i = 0; i < list.size(); i++) {
 			String val = list.get(i).toString();
 			signStr.append(val);
 		}
 		String sgin = lowerCaseMD5(signStr.toString(), props.getCharset());
 		return param.get("signature").equals(sgin);
 	}
 
 	/**
 	 * 向达达配送发送的请求
 	 * 
 	 * @param jsonString
 	 * @param uri
 	 * @return
 	 * @throws IOException
 	 */
 	public String send(String jsonString, String uri) throws IOException {
 		// uri is appended to the base URL as it is, with no slash added between them.
 		URL url = new URL(props.getUrl() + uri);
 
 		// 得到连接对象
 		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
 		// 设置请求方式
 		conn.addRequestProperty("Accept", "application/json");
 		conn.addRequestProperty("Content-Type", "application/json;charset=" + props.getCharset());
 
 		conn.setRequestMethod("POST");
 		conn.setDoOutput(true);
 		// 写出数据
 		try (OutputStream os = conn.getOutputStream();) {
 			os.write(jsonString.getBytes(props.getCharset()));
 			os.flush();
 		}
 
 		// 读取数据
 		StringBuilder result = new StringBuilder();
 		// getInputStream throws IOException when the server answers with an error status, so such
 		// replies reach the caller as exceptions. readLine drops line breaks, so a multi-line
 		// reply comes back as one line.
 		try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), props.getCharset()));) {
 			String line = null;
 			while ((line = br.readLine()) != null) {
 				result.append(line);
 			}
 		}
 
 		return result.toString();
 	}
 
 	/**
 	 * Indexed by a 4-bit value from 0 to 15 to give its hex digit.
 	 */
 	private final static char[] DIGITS_UPPER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
 			'E', 'F' };
 	private final static char[] DIGITS_LOW = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
 			'e', 'f' };
 
 	public static String upperCaseMD5(String str, String charset) {
 		byte[] data;
 		try {
 			MessageDigest md5 = MessageDigest.getInstance("MD5");
 			md5.update(str.getBytes(charset));
 			data = md5.digest();
 		} catch (Exception e) {
 			throw new RuntimeException(e);
 		}
 		int l = data.length;
 		// The 16 digest bytes each become two characters, giving 32 slots.
 		char[] out = new char[l << 1];
 		// 两个字符形式表示
 		int j = 0;
 		for (int i = 0; i < l; i++) {
 			// Bytes are signed, so the mask is applied before the shift to keep the index within 0
 			// to 15. For byte 0xA7 this gives A, then 7.
 			out[j++] = DIGITS_UPPER[(0xF0 & data[i]) >>> 4];
 			out[j++] = DIGITS_UPPER[0x0F & data[i]];
 		}
 		return new String(out);
 	}
 
 	public static String lowerCaseMD5(String str, String charset) {
 		byte[] data;
 		try {
 			MessageDigest md5 = MessageDigest.getInstance("MD5");
 			md5.update(str.getBytes(charset));
 			data = md5.digest();
 		} catch (Exception e) {
 			throw new RuntimeException(e);
 		}
 		int l = data.length;
 		char[] out = new char[l << 1];
 		// 两个字符形式表示
 		int j = 0;
 		for (int i = 0; i < l; i++) {
 			out[j++] = DIGITS_LOW[(0xF0 & data[i]) >>> 4];
 			out[j++] = DIGITS_LOW[0x0F & data[i]];
 		}
 		return new String(out);
 	}
 
 }
