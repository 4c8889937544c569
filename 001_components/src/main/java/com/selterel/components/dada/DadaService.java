/*
 * Builds request parameters for shop, order, cancellation, city and complaint endpoints and sends
 * them through a DadaDeliver. Each call follows the same path: the business fields go into a map,
 * the caller-supplied jsonConverter turns it into a JSON string, sign uses that string as the
 * body, and the signed map is converted again and posted to a fixed path, or to a caller-given
 * path for order. The caller gets the raw response text. Both fields are set once in the
 * constructor and shared by every call.
 */
package com.selterel.components.dada;

import com.selterel.components.dada.vo.OrderParam;
import com.selterel.components.dada.vo.ShopParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * 达达配送
 */
public class DadaService {
	
	private DadaDeliver dadaDeliver;
	/**
	 * Serialises maps for both the inner body and the outer signed envelope, so the body travels
	 * as a JSON string nested inside JSON.
	 */
	private Function<Map<String, Object>, String> jsonConverter;
	
	/**
	 * 
	 * @param dadaDeliver
	 * @param jsonConverter json转换,接受一个Map<String,Object>类型参数,将其转换为json对象返回.
	 */
	public DadaService(DadaDeliver dadaDeliver, Function<Map<String, Object>, String> jsonConverter) {
		// Neither argument is checked; a null here only fails with NullPointerException on the
		// first request.
		this.dadaDeliver = dadaDeliver;
		this.jsonConverter = jsonConverter;
	}

	public DadaDeliver getDadaDeliver() {
		return dadaDeliver;
	}
	
	public String shopDetail(String originShopId) throws IOException {
		Map<String, Object> map = new HashMap<>();
		map.put("origin_shop_id", originShopId);

		// The converter runs twice: first on the parameters, whose JSON text becomes the signed
		// body, then on the signed map that wraps it.
		Map<String, Object> data = dadaDeliver.sign(jsonConverter.apply(map));
		return dadaDeliver.send(jsonConverter.apply(data), "/api/shop/detail");
	}
	
	public String updateShop(ShopParam shop, String newShopId, int status) throws IOException {
		Map<String, Object> map = new HashMap<>();
		map.put("origin_shop_id", shop.getOriginShopId());
		map.put("new_shop_id", newShopId);
		map.put("station_name", shop.getStationName());
		// business is always 9 in every shop request; callers cannot change it.
		map.put("business", 9);
		
		map.put("city_name", shop.getCityName());
		map.put("area_name", shop.getAreaName());
		map.put("station_address", shop.getStationAddress());
		
		// This overload always converts: element 0 of the bd09_To_Gcj02 result is sent as lng and
		// element 1 as lat.
		double[] gcj02 = shop.bd09_To_Gcj02();
		map.put("lng", gcj02[0]);
		map.put("lat", gcj02[1]);

		map.put("contact_name", shop.getContactName());
		map.put("phone", shop.getPhone());
		map.put("status", status);//0 门店下线 ，1 门店激活

		Map<String, Object> data = dadaDeliver.sign(jsonConverter.apply(map));
		return dadaDeliver.send(jsonConverter.apply(data), "/api/shop/update");
	}
	
	/**
	 * 修改门店
	 * @param newShopId 门店修改后的id号,有时不需要修改则和原始shopId相同
	 * @param status 0 门店下线 ，1 门店激活
	 * @return
	 * @throws IOException
	 */
	public String updateShop(ShopParam shop, String newShopId, int status, boolean addressNeedConver) throws IOException {
		Map<String, Object> map = new HashMap<>();
		map.put("origin_shop_id", shop.getOriginShopId());
		map.put("new_shop_id", newShopId);
		map.put("station_name", shop.getStationName());
		map.put("business", 9);
		map.put("city_name", shop.getCityName());
		map.put("area_name", shop.getAreaName());
		map.put("station_address", shop.getStationAddress());
		
		// When addressNeedConver is false, getLng and getLat are sent unchanged; when true, the
		// conversion matches the three-argument overload.
		if (addressNeedConver) {
			double[] gcj02 = shop.bd09_To_Gcj02();
			map.put("lng", gcj02[0]);
			map.put("lat", gcj02[1]);
		}else {
			map.put("lng", shop.getLng());
			map.put("lat", shop.getLat());
		}
		
		map.put("contact_name", shop.getContactName());
		map.put("phone", shop.getPhone());
		map.put("status", status);

		Map<String, Object> data = dadaDeliver.sign(jsonConverter.apply(map));
		
		return dadaDeliver.send(jsonConverter.apply(data), "/api/shop/update");
	}
	
	/**
	 * 增加门店
	 * @return
	 * @throws IOException 
	 */
	public String addShop(ShopParam shop, Function<List<Map<String, Object>>, String> jsonArrayConverter) throws IOException {
		Map<String, Object> map = new HashMap<>();
		map.put("station_name", shop.getStationName()); // 门店名称
		map.put("origin_shop_id", shop.getOriginShopId());
		map.put("city_name", shop.getCityName()); // 门店所在城市名
		map.put("area_name", shop.getAreaName()); // 门店所在区域名，例：“芙蓉区”
		map.put("station_address", shop.getStationAddress());
		map.put("contact_name", shop.getContactName());// 联系人姓名
		map.put("business", 9);// 商户主营业务
		
		double[] gcj02 = shop.bd09_To_Gcj02();
		map.put("lng", gcj02[0]);
		map.put("lat", gcj02[1]);
		
		map.put("phone", shop.getPhone());

		// The shop map is wrapped in a one-element list and serialised with jsonArrayConverter, so
		// the signed body is a JSON array. The outer envelope still goes through jsonConverter.
		List<Map<String, Object>> list = new ArrayList<>();
		list.add(map);
		
		Map<String, Object> data = dadaDeliver.sign(jsonArrayConverter.apply(list));
		
		return dadaDeliver.send(jsonConverter.apply(data), "/api/shop/add");
	}
	
	/**
	 * 增加门店
	 * @param shop
	 * @param jsonArrayConverter
	 * @param addressNeedConver 对自定义负的经纬度是否有转换
	 * @return
	 * @throws IOException 
	 */
	public String addShop(ShopParam shop, Function<List<Map<String, Object>>, String> jsonArrayConverter, boolean addressNeedConver) throws IOException {
		Map<String, Object> map = new HashMap<>();
		map.put("station_name", shop.getStationName()); // 门店名称
		map.put("origin_shop_id", shop.getOriginShopId());
		map.put("city_name", shop.getCityName()); // 门店所在城市名
		map.put("area_name", shop.getAreaName()); // 门店所在区域名，例：“芙蓉区”
		map.put("station_address", shop.getStationAddress());
		map.put("contact_name", shop.getContactName());// 联系人姓名
		map.put("business", 9);// 商户主营业务
		
		// Chooses coordinates the same way as the four-argument updateShop.
		if (addressNeedConver) {
			double[] gcj02 = shop.bd09_To_Gcj02();
			map.put("lng", gcj02[0]);
			map.put("lat", gcj02[1]);
		}else {
			map.put("lng", shop.getLng());
			map.put("lat", shop.getLat());
		}
		
		map.put("phone", shop.getPhone());

		List<Map<String, Object>> list = new ArrayList<>();
		list.add(map);
		
		Map<String, Object> data = dadaDeliver.sign(jsonArrayConverter.apply(list));
		
		return dadaDeliver.send(jsonConverter.apply(data), "/api/shop/add");
	}
	
	/**
	 * 配送单正式取消
	 * @param orderId 订单号
	 * @param cancelReasonId 取消原因Id 
	 * @param cancelReason 取消原因
	 * @return
	 * @throws IOException 
	 */
	public String formalCancel(String orderId, int cancelReasonId, String cancelReason) throws IOException {
		Map<String, Object> map = new HashMap<>();
		map.put("order_id", orderId);
		map.put("cancel_reason_id", cancelReasonId);
		map.put("cancel_reason", cancelReason);
		
		// The reason id and text are sent as given; nothing here checks that they match.
		Map<String, Object> data = dadaDeliver.sign(jsonConverter.apply(map));
		
		return dadaDeliver.send(jsonConverter.apply(data), "/api/order/formalCancel");
	}
	
	/**
	 * 获取订单取消原因接口
	 * @return
	 * @throws IOException 
	 */
	public String cancelOrderReasons() throws IOException {
		// This endpoint takes no parameters, so an empty string is signed as the body instead of a
		// JSON object. A body entry is still included in the envelope.
		Map<String, Object> data = dadaDeliver.sign("");
		return dadaDeliver.send(jsonConverter.apply(data), "/api/order/cancel/reasons");
	}
	
	/**
	 * 添加订单后查询订单状态
	 * @param orderId
	 * @return
	 * @throws IOException 
	 */
	public String orderStatus(String orderId) throws IOException {
		Map<String, Object> map = new HashMap<>();
		map.put("order_id", orderId);
		
		Map<String, Object> data = dadaDeliver.sign(jsonConverter.apply(map));
		
		return dadaDeliver.send(jsonConverter.apply(data), "/api/order/status/query");
	}
	
	/**
	 * 查询运费,发单,重新发单
	 * @param orderParam
	 * @return
	 * @throws IOException
	 */
	public String order(OrderParam orderParam, String api) throws IOException {
		Map<String, Object> map = new HashMap<>();
		map.put("shop_no", orderParam.getShopNo());
		map.put("origin_id", orderParam.getOriginId());
		map.put("city_code", orderParam.getCityCode());
		// Divides by 100 in double arithmetic, so 1250 becomes 12.5 and is not truncated to 12.
		map.put("cargo_price", orderParam.getCargoPrice()/100d);//订单总价，单位为元
		map.put("is_prepay", 0);//是否需要垫付 1:是 0:否 (垫付订单金额，非运费)
		// Epoch seconds plus 600, ten minutes after the request is built. If the clock reads T
		// milliseconds, the value is T/1000 truncated, plus 600.
		map.put("expected_fetch_time", System.currentTimeMillis()/1000 + 10 * 60);
		map.put("receiver_name", orderParam.getReceiverName());// 收货人姓名
		map.put("receiver_address", orderParam.getReceiverAddress());
		
		// Receiver coordinates always go through bd09_To_Gcj02 here. Element 0 is sent as
		// receiver_lat and element 1 as receiver_lng.
		double[] gcj02 = orderParam.bd09_To_Gcj02();
		map.put("receiver_lat", gcj02[0]);
		map.put("receiver_lng", gcj02[1]);
		
		map.put("callback", orderParam.getCallback());//回调URL
		map.put("receiver_phone", orderParam.getReceiverPhone());
		map.put("receiver_tel", orderParam.getReceiverTel());//固定电话
		// tips is always 0.0, is_prepay always 0 and cargo_type always 9, so callers of either
		// order overload cannot set them.
		map.put("tips", 0.0);//小费
		map.put("info", orderParam.getInfo());//订单备注
		map.put("cargo_type", 9);//1:食品 2:鲜花 3:文印票务 4:便利店 5:水果生鲜 6:同城电商 7:医药 8:蛋糕 9:酒品 10:小吃 11:其它,
		map.put("cargo_weight", orderParam.getCargoWeight());//订单重量,单位kg
		map.put("cargo_num", orderParam.getCargoNum());
		map.put("origin_mark", orderParam.getOriginMark());
		
		Map<String, Object> data = dadaDeliver.sign(jsonConverter.apply(map));
		
		// api is used unchanged as the endpoint path. addOrder, reAddOrder and queryDeliverFee
		// pass the three paths used in this class.
		return dadaDeliver.send(jsonConverter.apply(data), api);
	}
	
	/**
	 * Takes the same fields as the two-argument order. When addressNeedConver is false, the
	 * receiver coordinates come from getLat and getLng without conversion.
	 */
	public String order(OrderParam orderParam, String api, boolean addressNeedConver) throws IOException {
		Map<String, Object> map = new HashMap<>();
		map.put("shop_no", orderParam.getShopNo());
		map.put("origin_id", orderParam.getOriginId());
		map.put("city_code", orderParam.getCityCode());
		map.put("cargo_price", orderParam.getCargoPrice()/100d);//订单总价，单位为元
		map.put("is_prepay", 0);//是否需要垫付 1:是 0:否 (垫付订单金额，非运费)
		map.put("expected_fetch_time", System.currentTimeMillis()/1000 + 10 * 60);
		map.put("receiver_name", orderParam.getReceiverName());// 收货人姓名
		map.put("receiver_address", orderParam.getReceiverAddress());
		
		if (addressNeedConver) {
			double[] gcj02 = orderParam.bd09_To_Gcj02();
			map.put("receiver_lat", gcj02[0]);
			map.put("receiver_lng", gcj02[1]);
		}else {
			map.put("receiver_lat", orderParam.getLat());
			map.put("receiver_lng", orderParam.getLng());
		}
		
		map.put("callback", orderParam.getCallback());//回调URL
		map.put("receiver_phone", orderParam.getReceiverPhone());
		map.put("receiver_tel", orderParam.getReceiverTel());//固定电话
		map.put("tips", 0.0);//小费
		map.put("info", orderParam.getInfo());//订单备注
		map.put("cargo_type", 9);//1:食品 2:鲜花 3:文印票务 4:便利店 5:水果生鲜 6:同城电商 7:医药 8:蛋糕 9:酒品 10:小吃 11:其它,
		map.put("cargo_weight", orderParam.getCargoWeight());//订单重量,单位kg
		map.put("cargo_num", orderParam.getCargoNum());
		map.put("origin_mark", orderParam.getOriginMark());
		
		Map<String, Object> data = dadaDeliver.sign(jsonConverter.apply(map));
		
		return dadaDeliver.send(jsonConverter.apply(data), api);
	}
	
	/**
	 * 发配订单/添加订单
	 * @param orderParam
	 * @return
	 * @throws IOException 
	 */
	public String addOrder(OrderParam orderParam) throws IOException {
		// Goes through the two-argument order, so receiver coordinates are always converted.
		return order(orderParam, "/api/order/addOrder");
	}
	
	/**
	 * 重新发配
	 * @param orderParam
	 * @return
	 * @throws IOException 
	 */
	public String reAddOrder(OrderParam orderParam) throws IOException {
		return order(orderParam, "/api/order/reAddOrder");
	}
	
	/**
	 * 查询运费
	 * @param orderParam
	 * @return
	 * @throws IOException 
	 */
	public String queryDeliverFee(OrderParam orderParam) throws IOException {
		return order(orderParam, "/api/order/queryDeliverFee");
	}
	
	/**
	 * 查询运费
	 * @param orderParam
	 * @return
	 * @throws IOException 
	 */
	public String queryDeliverFee(OrderParam orderParam, boolean addressNeedConver) throws IOException {
		// The only public order-style call that passes addressNeedConver on to order.
		return order(orderParam, "/api/order/queryDeliverFee", addressNeedConver);
	}
	
	/**
	 * 达达支持发单的城市
	 * @return
	 * @throws IOException 
	 */
	public String citys() throws IOException {
		// Signs an empty body, as cancelOrderReasons does.
		Map<String, Object> data = dadaDeliver.sign("");
		return dadaDeliver.send(jsonConverter.apply(data), "/api/cityCode/list");		
	}
	
	/**
	 * 达达投诉
	 * @return
	 * @throws IOException 
	 */
	public String complain(String orderId, int reasonId) throws IOException {
		Map<String, Object> map = new HashMap<>();
		map.put("order_id", orderId);
		// reasonId is sent as given, with no check against the list from reasons.
		map.put("reason_id", reasonId);
		
		Map<String, Object> data = dadaDeliver.sign(jsonConverter.apply(map));
		
		return dadaDeliver.send(jsonConverter.apply(data), "/api/complaint/dada");		
	}
	
	/**
	 * 获取全部投诉原因
	 * @return
	 * @throws IOException 
	 */
	public String reasons() throws IOException {
		// Signs an empty body in the same way as the other parameterless calls.
		Map<String, Object> data = dadaDeliver.sign("");
		
		return dadaDeliver.send(jsonConverter.apply(data), "/api/complaint/reasons");	
	}
}
