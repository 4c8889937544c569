/*
 * Exercises FengniaoService against an in-process FengniaoOpenApiStub: a token is fetched first,
 * then an order is added and read back with it. The service is handed the whole token reply as a
 * JSON string, and the stub accepts only signatures made with a token it issued. One stub lives
 * for the whole class, while each test instance builds its service from the stub's URL.
 */
package com.selterel.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selterel.components.config.ElemeOpenConfig;
import com.selterel.components.request.FengNiaoData;
import com.selterel.components.request.Item;
import com.selterel.components.request.Receiver;
import com.selterel.components.request.Transport;
import com.selterel.components.stubs.FengniaoOpenApiStub;

import java.io.IOException;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FengniaoServiceTest {

    private static final ObjectMapper om = new ObjectMapper();
    private static FengniaoOpenApiStub stub;
    /**
     * Built per test instance, after start() has set stub, so stub.url() is ready.
     */
    private final FengniaoService fengniao = service("app-secret");

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system choose a free port; app id and secret must match those set in
        // service().
        stub = new FengniaoOpenApiStub(0, "app-id", "app-secret");
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    private static FengniaoService service(String secret) {
        ElemeOpenConfig config = new ElemeOpenConfig();
        config.setUrl(stub.url());
        config.setAppKey("app-id");
        config.setAppSecret(secret);
        config.setCharset("UTF-8");
        return new FengniaoService(config);
    }

    /**
     * Actual price equals list price in these lines.
     */
    private static Item item(String name, int quantity, double price) {
        Item item = new Item();
        item.setItemName(name);
        item.setItemQuantity(quantity);
        item.setItemPrice(price);
        item.setItemActualPrice(price);
        return item;
    }

    @Test
    public void token() throws IOException {
        // A good reply carries data.access_token; with a wrong secret the token signature fails,
        // the stub answers 403 and the service gives null.
        assertFalse(om.readTree(fengniao.getFengniaoAccessToken()).at("/data/access_token").asText().isEmpty());
        assertNull(service("wrong").getFengniaoAccessToken());
    }

    @Test
    public void orders() throws Exception {
        String token = fengniao.getFengniaoAccessToken();
        Transport transport = new Transport();
        transport.setTransportName("测试门店");
        transport.setTransportAddress("东长安街1号");
        transport.setTransportLongitude(116.3976);
        transport.setTransportLatitude(39.9087);
        transport.setPositionSource(3);
        transport.setTransportTel("13800000000");
        Receiver receiver = new Receiver();
        receiver.setReceiverName("王五");
        receiver.setReceiverPrimaryPhone("13900000000");
        receiver.setReceiverAddress("王府井大街1号");
        receiver.setReceiverLongitude(116.41);
        receiver.setReceiverLatitude(39.914);
        receiver.setPositionSource(3);
        FengNiaoData data = new FengNiaoData();
        data.setPartnerOrderCode("F1");
        data.setTransport(transport);
        data.setReceiver(receiver);
        // Two goods lines; the second is checked below at index 1 of items_json, so list order
        // must be kept.
        data.setItems(List.of(item("米饭", 2, 2.0), item("汤", 1, 6.5)));

        // The stub answers codes as strings, "200" on success.
        assertEquals("200", om.readTree(fengniao.addOrder(data, token)).get("code").asText());
        JsonNode order = om.readTree(fengniao.getOrder("F1", token));
        assertEquals("200", order.get("code").asText());
        // The stored order comes back with the receiver under receiver_info and the goods under
        // items_json, the names the service sent.
        assertEquals("王五", order.at("/data/receiver_info/receiver_name").asText());
        assertEquals("汤", order.at("/data/items_json/1/item_name").asText());
        // A code never added is answered with 404.
        assertEquals("404", om.readTree(fengniao.getOrder("unknown", token)).get("code").asText());

        // Well-formed reply whose token the stub never issued, so no signature can match and the
        // answer is 403.
        String forged = "{\"data\":{\"access_token\":\"not-issued\"}}";
        assertEquals("403", om.readTree(fengniao.addOrder(data, forged)).get("code").asText());
    }
}
