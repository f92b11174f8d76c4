/*
 * Each test sends one kind of request through the helpers, waits for a callback and checks both
 * sides: the method, path and body the server recorded, and what TestUi or TestService stored.
 * setUp starts the server on a free port, points ServerUrls.apiUrl at it and builds a TestUi
 * activity; the handler picks its reply by path. Callbacks are delivered through the main looper,
 * so waitFor idles it while polling.
 */
package com.taltetro.mystudiolib.httpbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The request helpers of BaseUi and BaseService against a small HTTP server on 127.0.0.1: what
 * the server gets and what reaches the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class HttpRequestTest {

    /**
     * Keeps the task id and response given to each callback; -1 marks a callback that was not
     * called.
     */
    public static class TestUi extends BaseUi {
        int task = -1;
        HttpResponse response;
        int errorTask = -1;
        int emptyTask = -1;

        @Override
        public void onTaskComplete(int task, HttpResponse response) {
            this.task = task;
            this.response = response;
        }

        @Override
        public void onTaskError(int task) {
            errorTask = task;
        }

        @Override
        public void onTaskEmpty(int task) {
            emptyTask = task;
        }
    }

    public static class TestService extends BaseService {
        /**
         * volatile because waitFor polls it from the test thread.
         */
        volatile HttpResponse response;

        @Override
        public void handleResponse(int taskId, HttpResponse response) {
            this.response = response;
        }
    }

    /**
     * Body of every /file/ reply, compared byte for byte with the downloaded file.
     */
    private static final byte[] FILE_BYTES = {1, 2, 3, 4, 5};

    private HttpServer server;
    /**
     * volatile because the server's handler thread writes these and the test thread reads them.
     */
    private volatile String method;
    private volatile String uri;
    private volatile String body;
    private TestUi ui;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            // The whole request body is read before replying, so form posts can be checked
            // exactly.
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            byte[] reply;
            int status = 200;
            // /file/ paths get raw bytes, /broken a 500 status, and any other path the JSON
            // envelope with code 0.
            if (uri.startsWith("/file/")) {
                reply = FILE_BYTES;
            } else if (uri.startsWith("/broken")) {
                status = 500;
                reply = "oops".getBytes(StandardCharsets.UTF_8);
            } else {
                reply = "{\"code\":\"0\",\"message\":\"ok\",\"data\":{\"name\":\"张三\"}}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        // Ends with a slash because the tests pass paths such as user/info?id=7 without one, so
        // the server sees /user/info?id=7.
        ServerUrls.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // setup() takes the activity through create, start and resume before any task starts.
        ui = Robolectric.buildActivity(TestUi.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getRequestReachesServerAndEnvelopeReachesScreen() {
        ui.startTask(11, "user/info?id=7");
        waitFor(() -> ui.response != null);

        assertEquals("GET", method);
        assertEquals("/user/info?id=7", uri);
        assertEquals(11, ui.task);
        assertEquals("0", ui.response.getCode());
        // getObject turns the envelope's data into the given type; here the map holds the name.
        assertEquals("张三", ui.response.getObject(HashMap.class).get("name"));
    }

    @Test
    public void formPostSendsEncodedParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", "张三");
        params.put("score", 12);
        ui.startTaskWithParams(12, "user/update", params);
        waitFor(() -> ui.response != null);

        assertEquals("POST", method);
        assertEquals("/user/update", uri);
        // A HashMap has no fixed entry order, so the test counts the pairs and looks for each one
        // instead of comparing the whole body.
        assertEquals(params.size(), body.split("&").length);
        // The name arrives percent-encoded as its UTF-8 bytes.
        assertTrue(body.contains("name=%E5%BC%A0%E4%B8%89"));
        assertTrue(body.contains("score=12"));
        assertEquals(12, ui.task);
    }

    @Test
    public void downloadSavesTheBodyAndReportsSuccess() throws Exception {
        File target = new File(ui.getCacheDir(), "captcha.png");
        ui.startTaskWithTwoParams(13, "file/captcha", target.getPath());
        waitFor(() -> ui.response != null);

        assertArrayEquals(FILE_BYTES, Files.readAllBytes(target.toPath()));
        // The download reaches onTaskComplete with code 0 although the server sent raw bytes and
        // no envelope.
        assertEquals("0", ui.response.getCode());
    }

    @Test
    public void httpErrorReachesOnTaskError() {
        ui.startTask(14, "broken");
        waitFor(() -> ui.errorTask != -1);

        assertEquals(14, ui.errorTask);
        // A 500 reply reaches onTaskError and leaves onTaskComplete uncalled.
        assertNull(ui.response);
    }

    @Test
    public void localResultWithoutDataReachesOnTaskEmpty() {
        // No network request here; the result is posted, so the main looper is idled once to
        // deliver it.
        ui.sendTaskResult(0, 15, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(15, ui.emptyTask);
    }

    @Test
    public void serviceStartsWithItsActionAndPostsThroughItsHelper() {
        BaseService.startService(ui, TestService.class);
        // The start intent's action is the service class name plus .ACTION_START.
        assertEquals(TestService.class.getName() + ".ACTION_START",
                shadowOf(ui).getNextStartedService().getAction());

        // Robolectric only records the started intent, so a separate service instance is built to
        // send the request.
        TestService service = Robolectric.buildService(TestService.class).create().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "ann");
        service.startTaskWithParams(16, "user/loginByName4Android", params);
        waitFor(() -> service.response != null);

        assertEquals("/user/loginByName4Android", uri);
        // A single parameter gives an exact body, name=ann.
        assertEquals("name=ann", body);
        assertEquals("ok", service.response.getMessage());
    }

    /**
     * Polls every 20 ms for up to ten seconds, idling the main looper each time so posted
     * callbacks run; on timeout it returns quietly and the assertions that follow fail.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // transferTo copies until the end of the stream.
        in.transferTo(out);
        return out.toByteArray();
    }
}
