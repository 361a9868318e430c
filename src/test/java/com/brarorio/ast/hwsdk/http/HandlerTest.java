/*
 * Checks the HTTP handlers against a MockWebServer: each test sets the response for a path, posts
 * a handler and waits for its callback. The dispatcher records every request body, keyed by method
 * and path. The recording callback notes whether the call landed on the main thread. A body code
 * of 1 goes to onSuccess with the data parsed into the handler's type; any other code, or a failed
 * request, goes to onFailure with null data.
 */
package com.brarorio.ast.hwsdk.http;

import static com.rendalio.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.handler.pay.CreateOrderHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.PreRegisterHandler;
import com.brarorio.ast.hwsdk.http.handler.user.NewAccountHandler;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.Order;
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerTest {
    private final MockWebServer server = new MockWebServer();
    /** Each callback: {"success|failure code message onMainThread", data}. */
    private final List<Object[]> answers = new ArrayList<>();
    /** The server's answer by path, and the request bodies by "METHOD path". */
    private final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the latest body for each method and path is kept, since each put replaces
                // the last.
                bodies.put(request.getMethod() + " " + request.getPath(), request.getBody().readUtf8());
                return responses.get(request.getPath());
            }
        });
        server.start();
        // The SDK's base URL is static, so every handler built in a test sends to this server
        // until tearDown restores the default.
        SdkInfoConfig.serverUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        SdkInfoConfig.serverUrl = "http://localhost:18093/";
    }

    private Object[] post(BaseHandler handler, String path, MockResponse response) {
        responses.put(path, response);
        // Taking the count before posting means the answer returned is the one this post produced,
        // even when earlier answers are already in the list.
        int n = answers.size();
        handler.post();
        await(() -> answers.size() > n);
        return answers.get(n);
    }

    private static MockResponse answer(String json) {
        return new MockResponse().setBody(json);
    }

    private HttpCallBack record() {
        return new HttpCallBack() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                add("success " + code + " " + message, data);
            }

            @Override
            public void onFailure(int code, String message, Object data) {
                add("failure " + code + " " + message, data);
            }
        };
    }

    private void add(String answer, Object data) {
        // The trailing true or false shows whether the callback ran on the main looper, as in
        // "success 1 ok true".
        answers.add(new Object[]{answer + " " + (Looper.myLooper() == Looper.getMainLooper()), data});
    }

    @Test
    public void codeOneGoesToOnSuccessWithTheDataMade() {
        Object[] order = post(new CreateOrderHandler("yx", "s1", "r1", "gem", "USD", "4.99", "100", "ex", "0", true, record()),
                "/pay/createOrder", answer("{\"code\":1,\"message\":\"ok\",\"data\":{\"orderId\":\"O7\"}}"));
        // The form body follows the constructor's order, so roleId, productName, currency and
        // price appear side by side.
        assertTrue(bodies.get("POST /pay/createOrder").contains("roleId=r1&productName=gem&currency=USD&price=4.99"));
        assertEquals("success 1 ok true", order[0]);
        assertEquals("O7", ((Order) order[1]).getOrderId());

        Object[] user = post(new NewAccountHandler(false, record()), "/user/newAccount", answer(
                "{\"code\":1,\"message\":\"ok\",\"data\":{\"userId\":\"u9\",\"dsfInfos\":[{\"type\":\"google\",\"nickname\":\"G\"}]}}"));
        UserInfo userInfo = (UserInfo) user[1];
        // The dsfInfos in the JSON become DsfInfo objects on the UserInfo.
        DsfInfo google = userInfo.getDsfInfos().get(0);
        assertEquals("u9 google G", userInfo.getUserId() + " " + google.getType() + " " + google.getNickname());
    }

    @Test
    public void otherCodeAndFailedRequestGoToOnFailure() {
        Object[] refused = post(new PreRegisterHandler("s1", "r1", "4.99", "ex", "USD", "gem", "yx", "{}", "sig", false, record()),
                "/pay/preRegister", answer("{\"code\":13006,\"message\":\"already received\",\"data\":{\"x\":1}}"));
        assertEquals("failure 13006 already received true", refused[0]);
        // The data in a non-1 answer is dropped, so the callback gets null even though the body
        // carried {"x":1}.
        assertNull(refused[1]);

        Object[] failed = post(new GooglePayHandler("{}", "sig", null, false, record()), "/pay/google",
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        assertTrue(failed[0] + "", ((String) failed[0]).matches("failure -1 .+ true"));
        assertNull(failed[1]);
    }
}
