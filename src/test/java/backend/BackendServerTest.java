/*
 * Runs the backend server over real HTTP and checks its JSON envelopes, whose "code" is "0" on
 * success and "-1" on refusal, with the payload under "data". Each test starts its own server on a
 * fresh temporary folder and stops it afterwards. The tests cover registering and signing in with
 * a password, paging past the last article page, and an order that stays unpaid until the test
 * marks it paid.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class BackendServerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private BackendServer server;
    private final HttpClient client = HttpClient.newHttpClient();

    @Before
    public void setUp() throws Exception {
        // The TemporaryFolder rule gives each test a new empty folder, so no test sees data
        // another one wrote.
        server = BackendServer.start(dir.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The form must already be URL-encoded by the caller, because it is sent as the body
     * unchanged; the call blocks until the reply arrives, then parses the reply body as one JSON
     * object.
     */
    private JSONObject post(String path, String form) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return JSON.parseObject(client.send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    @Test
    public void registeredUserLogsInOnlyWithHisPassword() throws Exception {
        // The captcha image is fetched before registering, and the registration sends
        // server.lastCaptcha() as vcode.
        HttpResponse<byte[]> image = client.send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "user/getVerifyCode")).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/png", image.headers().firstValue("Content-Type").orElse(""));
        assertEquals("0", post("user/regist4Android", "name=li&pwd=secret1&email=li@mail.example&identity=d1&vcode="
                + server.lastCaptcha()).getString("code"));

        JSONObject ok = post("user/loginByEmail4Android", "email=li@mail.example&pwd=secret1&identity=d1");
        assertEquals("0", ok.getString("code"));
        assertEquals("li", ok.getJSONObject("data").getString("name"));
        assertEquals("-1", post("user/loginByEmail4Android", "email=li@mail.example&pwd=wrong&identity=d1").getString("code"));
    }

    @Test
    public void pageAfterTheLastGivesMinusOne() throws Exception {
        JSONObject first = post("article/article4user", "id=1&pageNum=1");
        assertEquals("0", first.getString("code"));
        int totalPage = first.getJSONObject("data").getIntValue("totalPage");
        // If the first page reports a totalPage of 3, page 4 is requested and must come back with
        // code "-1".
        assertEquals("-1", post("article/article4user", "id=1&pageNum=" + (totalPage + 1)).getString("code"));
    }

    @Test
    public void orderStaysUnpaidUntilTestCodePaysIt() throws Exception {
        // The editor signs in before the order is placed; this login's reply is not checked.
        post("user/loginByEmail4Android", "email=editor@angui.example&pwd=Angui2024&identity=d2");
        String no = post("wechat/pay/getOrder", "productId=1&subject=m&body=b&totalFee=25&payWay=1&payType=2")
                .getJSONObject("data").getString("outTradeNo");

        assertEquals("-1", post("wechat/pay/getOrderStatus", "outTradeNo=" + no).getString("code"));
        // Only after this call does getOrderStatus report the order, now with vip 1.
        assertTrue(server.markOrderPaidForTest(no));
        JSONObject paid = post("wechat/pay/getOrderStatus", "outTradeNo=" + no);
        assertEquals(1, paid.getJSONObject("data").getIntValue("vip"));
    }
}
