/*
 * Drives DadaService end to end against an in-process DadaOpenApiStub, so each call is signed,
 * sent over HTTP and answered in the stub's JSON envelope. One stub serves every test of the class
 * and keeps its shops and orders between them, so each test uses its own shop and order ids.
 * result() is the shared check: it asserts code 0 and hands back the result node for further
 * asserts. The tests cover shop coordinate conversion and renaming, the order lifecycle, the fixed
 * lists, a wrong secret and the callback signature.
 */
package com.selterel.components.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selterel.components.dada.vo.OrderParam;
import com.selterel.components.dada.vo.ShopParam;
import com.selterel.components.stubs.DadaOpenApiStub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.function.Function;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DadaServiceTest {

	private static final ObjectMapper om = new ObjectMapper();
	private static DadaOpenApiStub stub;
	/**
	 * Built per test instance, after start() has run, so stub.url() is ready; JUnit 4 makes a new
	 * instance for each test method.
	 */
	private final DadaService dada = service("app-secret");

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the system choose a free port, which url() reports; key and secret must
		// match those set in service().
		stub = new DadaOpenApiStub(0, "app-key", "app-secret");
	}

	@AfterClass
	public static void stop() {
		stub.stop();
	}

	/**
	 * Serializer given to DadaService and addShop; Jackson's checked error is rethrown unchecked
	 * so it fits Function.
	 */
	private static <T> Function<T, String> json() {
		return value -> {
			try {
				return om.writeValueAsString(value);
			} catch (JsonProcessingException e) {
				throw new UncheckedIOException(e);
			}
		};
	}

	/**
	 * Points a service at the stub with the given secret, so wrongSecretIsRefused can pass one the
	 * stub does not know.
	 */
	private static DadaService service(String secret) {
		DadaProps props = new DadaProps();
		props.setUrl(stub.url());
		props.setAppKey("app-key");
		props.setAppSecret(secret);
		props.setSourceId("73753");
		props.setFormat("json");
		props.setVersion("1.0");
		props.setCharset("UTF-8");
		return new DadaService(new DadaDeliver(props), json());
	}

	/** Checks that the answer succeeded and returns its result. */
	private static JsonNode result(String answer) throws IOException {
		JsonNode node = om.readTree(answer);
		// The whole answer is the failure message, so a failing call shows the stub's code and
		// msg.
		assertEquals(answer, 0, node.get("code").asInt());
		return node.get("result");
	}

	private static ShopParam shop(String id) {
		ShopParam shop = new ShopParam();
		shop.setOriginShopId(id);
		shop.setStationName("测试门店");
		shop.setCityName("北京");
		shop.setAreaName("东城区");
		shop.setStationAddress("东长安街1号");
		shop.setContactName("张三");
		shop.setPhone("13800000000");
		shop.setLng(116.404);
		shop.setLat(39.915);
		return shop;
	}

	@Test
	public void shops() throws IOException {
		// Without a flag addShop stores the coordinates converted to GCJ-02; with false it keeps
		// them as given, as the asserts below check.
		result(dada.addShop(shop("s1"), json()));
		result(dada.addShop(shop("s2"), json(), false));
		JsonNode converted = result(dada.shopDetail("s1"));
		// 116.404, 39.915 through bd09ToGcj02 come back as about 116.39763, 39.90866.
		assertEquals(116.39762729, converted.get("lng").asDouble(), 1e-6);
		assertEquals(39.90865674, converted.get("lat").asDouble(), 1e-6);
		assertEquals(116.404, result(dada.shopDetail("s2")).get("lng").asDouble(), 1e-9);

		// Renames s1 to s1-new with status 0; with true the s2 coordinates are converted, which
		// the lat check below confirms.
		result(dada.updateShop(shop("s1"), "s1-new", 0));
		result(dada.updateShop(shop("s2"), "s2-new", 1, true));
		assertEquals(0, result(dada.shopDetail("s1-new")).get("status").asInt());
		assertEquals(39.90865674, result(dada.shopDetail("s2-new")).get("lat").asDouble(), 1e-6);
		// After the rename the old id is gone, so the stub answers a non-zero code.
		assertNotEquals(0, om.readTree(dada.shopDetail("s1")).get("code").asInt());
	}

	@Test
	public void orders() throws IOException {
		result(dada.addShop(shop("shop-o"), json()));
		OrderParam order = new OrderParam();
		order.setShopNo("shop-o");
		order.setOriginId("o1");
		order.setCityCode("010");
		order.setCargoPrice(2500);
		order.setReceiverName("李四");
		order.setReceiverAddress("王府井大街1号");
		order.setReceiverPhone("13900000000");
		order.setCargoWeight(1.5);
		order.setCargoNum(2);
		order.setLng(116.417);
		order.setLat(39.92);
		// Either way it stays under 3000 m: about 1.25 km with both points converted, about 2.1 km
		// if only the shop is.
		assertTrue(result(dada.queryDeliverFee(order)).get("distance").asLong() < 3000);
		assertTrue(result(dada.queryDeliverFee(order, false)).get("distance").asLong() < 3000);

		result(dada.addOrder(order));
		// Adding gives status 1; formalCancel with reason 1 sets 5, and reAddOrder, which the stub
		// allows only from 5, brings it back to 1.
		assertEquals(1, result(dada.orderStatus("o1")).get("statusCode").asInt());
		assertEquals(0, result(dada.formalCancel("o1", 1, "没有配送员接单")).get("deduct_fee").asInt());
		assertEquals(5, result(dada.orderStatus("o1")).get("statusCode").asInt());
		result(dada.reAddOrder(order));
		assertEquals(1, result(dada.orderStatus("o1")).get("statusCode").asInt());
		// Reason 1 must be one of the stub's complaint reason ids, otherwise it answers 2108.
		result(dada.complain("o1", 1));
	}

	@Test
	public void lists() throws IOException {
		// The lists come from the stub's fixed tables, so only non-empty is checked.
		assertTrue(result(dada.cancelOrderReasons()).size() > 0);
		assertTrue(result(dada.citys()).size() > 0);
		assertTrue(result(dada.reasons()).size() > 0);
	}

	@Test
	public void wrongSecretIsRefused() throws IOException {
		// The stub recomputes the MD5 with its own secret, so a request signed with "wrong" is
		// refused.
		assertNotEquals(0, om.readTree(service("wrong").citys()).get("code").asInt());
	}

	@Test
	public void callbackSignature() throws IOException {
		// The signed text is the values of update_time, client_id and order_id in ascending string
		// order, digits first: "1700000000" + "c1" + "o1".
		String signature = DadaDeliver.lowerCaseMD5("1700000000c1o1", "UTF-8");
		String callback = "{\"client_id\":\"c1\",\"order_id\":\"o1\",\"update_time\":1700000000,\"signature\":\"" + signature + "\"}";
		Map<String, Object> param = om.readValue(callback, Map.class);
		assertTrue(dada.getDadaDeliver().backSginature(param));
		// Changing any signed value must break the match.
		param.put("order_id", "o2");
		assertFalse(dada.getDadaDeliver().backSginature(param));
	}
}
