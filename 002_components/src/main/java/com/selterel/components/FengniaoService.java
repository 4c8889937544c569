/*
 * Builds, signs and sends requests to the Fengniao delivery service to create an order, query an
 * order, or obtain an access token. Each call draws a random salt, signs the app key, salt and
 * payload, and sends JSON through an HttpClient built from the shared ElemeOpenConfig. addOrder
 * and getOrder take a token string obtained beforehand and read data.access_token from it. That
 * token is never sent as its own field; it only enters the signature.
 */
package com.selterel.components;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selterel.components.config.ElemeOpenConfig;
import com.selterel.components.config.RequestConstant;
import com.selterel.components.request.ElemeQueryOrderRequest;
import com.selterel.components.request.FengNiaoData;
import com.selterel.components.sign.OpenSignHelper;
import com.selterel.components.util.HttpClient;
import com.selterel.components.util.JsonUtils;
import com.selterel.components.util.MD5Utils;
import com.selterel.components.util.RandomUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 蜂鸟配送，服务区
 */
public class FengniaoService {

    private ElemeOpenConfig elemeOpenConfig;
    /**
     * One mapper both writes payloads and parses token strings and responses. With its default
     * settings, null fields are written out too.
     */
    private ObjectMapper om = new ObjectMapper();
    private HttpClient httpClient;
    private RandomUtils randomUtils = RandomUtils.getInstance();
    private static final Log logger = LogFactory.getLog(FengniaoService.class);

    public FengniaoService(ElemeOpenConfig elemeOpenConfig) {
        this.elemeOpenConfig = elemeOpenConfig;
        this.httpClient = new HttpClient(this.elemeOpenConfig);
    }

    /**
     * 蜂鸟配送，新增接口
     * @param fengNiaoData
     * @param fengniaoAccessTokenStr
     * @return
     * @throws Exception
     */
    public String addOrder(FengNiaoData fengNiaoData, String fengniaoAccessTokenStr) throws Exception {
        // TODO: 校验fengNiaoData各字段是否有值

        SortedMap<String, Object> fengniaoMap = new TreeMap<>();
        fengniaoMap.put("app_id", this.elemeOpenConfig.getAppKey());
        Integer salt = randomUtils.generateValue(1000, 10000);
        fengniaoMap.put("salt", salt);

        String data = om.writeValueAsString(fengNiaoData);
        // The JSON is URL-encoded with the configured charset before it is sent or signed. The
        // data field and the signed text therefore hold the same encoded string.
        String escapeData = URLEncoder.encode(data, this.elemeOpenConfig.getCharset());
        fengniaoMap.put("data", escapeData);

        // TODO: fengniaoAccessTokenStr高程序之间传递过来是一个String json,这里只使用一个字段,用Object不好转
        Map<String, Object> fengniaoAccessTokenMap = om.readValue(fengniaoAccessTokenStr, Map.class);
        // The token argument must be JSON with a data object that holds access_token. If data is
        // absent, the next line calls get on a null map and throws NullPointerException.
        Map<String, Object> accessTokenData = (Map<String, Object>)fengniaoAccessTokenMap.get("data");
        String accessToken = (String)accessTokenData.get("access_token");

        // The signed text has a fixed order: app_id, access_token, data, salt, joined like a query
        // string. For example, key k, token t and salt 1234 give
        // "app_id=k&access_token=t&data=...&salt=1234", and its MD5 becomes the signature.
        // Changing the order or the encoding changes the hash.
        String app = "app_id=" + this.elemeOpenConfig.getAppKey() + "&access_token=" + accessToken +
                "&data=" + escapeData + "&salt=" + salt;
        String signature = MD5Utils.getMD5Code(app);
        fengniaoMap.put("signature", signature);

        // TreeMap sorts its keys, so the body carries app_id, data, salt and signature in that
        // order.
        String jsonStr = om.writeValueAsString(fengniaoMap);
        logger.info("蜂鸟配送发送数据:" + jsonStr);
        // TODO: path部分配置
        return this.httpClient.post(RequestConstant.orderCreate, jsonStr);
    }

    public String getOrder(String orderCode, String fengniaoAccessTokenStr) throws Exception {
        // TODO: fengniaoAccessTokenStr高程序之间传递过来是一个String json,这里只使用一个字段,用Object不好转
        Map<String, Object> fengniaoAccessTokenMap = om.readValue(fengniaoAccessTokenStr, Map.class);
        Map<String, Object> accessTokenData = (Map<String, Object>)fengniaoAccessTokenMap.get("data");
        String accessToken = (String)accessTokenData.get("access_token");

        ElemeQueryOrderRequest request = new ElemeQueryOrderRequest();
        ElemeQueryOrderRequest.ElemeQueryRequestData data = new ElemeQueryOrderRequest.ElemeQueryRequestData();
        data.setPartner_order_code(orderCode);
        request.setData(data);

        int salt = RandomUtils.getInstance().generateValue(1000, 10000);
        request.setApp_id(elemeOpenConfig.getAppKey());
        request.setSalt(salt);
        // LinkedHashMap keeps insertion order, so the signing helper sees the same key order
        // addOrder uses. Here data is the request object itself, not an encoded string.
        Map<String, Object> sigStr = new LinkedHashMap<>();
        sigStr.put("app_id", elemeOpenConfig.getAppKey());
        sigStr.put("access_token", accessToken);
        sigStr.put("data", request.getData());
        sigStr.put("salt", salt);

        // 生成签名
        String sig = OpenSignHelper.generateBusinessSign(sigStr);
        request.setSignature(sig);
        // 生成请求参数
        String requestJson = JsonUtils.getInstance().objectToJson(request);
        return this.httpClient.post(RequestConstant.orderQuery, requestJson);
    }

    /**
     * 蜂鸟配送token
     * @return
     */
    public String getFengniaoAccessToken() {
        //随机数值
        int salt = randomUtils.generateValue(1000, 10000);
        // TODO: 这里的map key,splash统一（app_id，app_key）
        Map<String, Object> map = new HashMap<>(4);
        map.put("app_id", this.elemeOpenConfig.getAppKey());
        map.put("salt", salt);

        // The secret only feeds the signature and is never put in the map, so it is not sent.
        String signature = OpenSignHelper.generateSign(this.elemeOpenConfig.getAppKey(), String.valueOf(salt), this.elemeOpenConfig.getAppSecret());
        try {
            map.put("signature", signature);
            // 调用饿了么访问接口
            logger.info("输出salt值:" + map.get("salt"));
            String getTokenResult = this.httpClient.get(RequestConstant.obtainToken, map);
            // 用于判断请求结果
            Map resultMap = om.readValue(getTokenResult, Map.class);
            // Success needs a parsed map whose code equals the String "200". Any other result
            // returns null, so callers must check for null.
            boolean success = (Objects.nonNull(resultMap) && Objects.equals("200", resultMap.get("code")));
            if(!success){
                logger.error("蜂鸟签名返回结果不正确"  + getTokenResult);
                //返回错误重新获取TOKEN此功能暂未开通
                return null;
            }
            return getTokenResult;
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException extends IOException, so this catch must stay before the
            // IOException catch or the class won't compile.
            logger.error("蜂鸟签名Ecode转换错误"  + e.getMessage());
        } catch (IOException e) {
            logger.error("蜂鸟签名通讯错误"  + e.getMessage());
        }
        // Reached only after a caught exception, which is logged and then dropped.
        return null;
    }
}
