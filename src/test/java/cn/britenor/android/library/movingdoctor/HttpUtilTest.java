/*
 * Checks HttpUtil against a local HttpServer that records the path and body of each request and
 * always answers with one fixed JSON login reply. The system property movingdoctor.server decides
 * where HttpUtil sends requests: mapUrl takes the scheme, host and port from that property and the
 * path from the given URL. The post test runs the asynchronous client and pumps the Robolectric
 * main looper until the callback fills the result. The upload test calls uploadFiles, which
 * returns the body directly, and checks the multipart parts the server received.
 */
package cn.britenor.android.library.movingdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UserResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilTest {
    /**
     * In the two network tests the setting points requests at the local server, so only this URL's
     * path matters there.
     */
    private static final String URL = "http://203.0.113.10:7959/api/user/login";
    private HttpServer server;
    /**
     * Holds the path and the body of the last request. The handler writes them on the server's
     * thread, and the test reads them after the response has come back.
     */
    private final String[] request = new String[2];

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address; the tests read it
        // back through getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                request[0] = exchange.getRequestURI().getPath();
                request[1] = read(exchange.getRequestBody());
                // Every request gets this same login reply, whatever its path, so the upload test
                // also sees a body starting with code 0.
                byte[] out = "{\"code\":0,\"msg\":\"成功\",\"data\":{\"uid\":7,\"token\":\"abc\"}}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops at once, with no grace period, so each test gets a fresh server.
        server.stop(0);
    }

    @Test
    public void urlIsMappedOnlyWhenTheSettingIsSet() {
        // The property is JVM-wide and the other tests leave it set, so it is cleared first; with
        // it absent the URL comes back unchanged.
        System.clearProperty("movingdoctor.server");
        assertEquals(URL, HttpUtil.mapUrl(URL));
        System.setProperty("movingdoctor.server", "http://127.0.0.1:41234");
        // Whatever host the URL had, the result keeps only its path under the configured server,
        // as the next assert with a different original host also shows.
        assertEquals("http://127.0.0.1:41234/api/user/login", HttpUtil.mapUrl(URL));
        assertEquals("http://127.0.0.1:41234/api/user/info", HttpUtil.mapUrl("http://203.0.113.1:7959/api/user/info"));
    }

    @Test
    public void postReachesTheSetServerAndParsesAsBaseResult() throws Exception {
        System.setProperty("movingdoctor.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // A one-element array lets the anonymous handler pass its parsed reply back to the test
        // method.
        final UserResult[] result = new UserResult[1];
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("mobile", "13812345678");
        HttpUtil.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                result[0] = Tools.getGson().fromJson(new String(bytes), UserResult.class);
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
        // Polls for up to ten seconds. Idling the main looper runs the client callbacks posted
        // there, and the short sleep gives the network thread time. On timeout result[0] stays
        // null, and the asserts below fail with a NullPointerException.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("/api/user/login", request[0]);
        // The body is form-encoded, so the field arrives as mobile=13812345678; the body itself is
        // the failure message.
        assertTrue(request[1], request[1].contains("mobile=13812345678"));
        assertEquals(0, result[0].getCode());
        assertEquals("成功", result[0].getMsg());
        // The nested data object parses into UserResult's data, so uid 7 from the fixed reply
        // comes through.
        assertEquals(7, result[0].getData().getUid());
    }

    @Test
    public void uploadReturnsTheResponseBody() throws Exception {
        System.setProperty("movingdoctor.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // A three-byte temporary file is enough to give the multipart body a file part.
        File file = File.createTempFile("pic", ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(new byte[] { 1, 2, 3 });
        fos.close();
        // uploadFiles waits for the response and returns its body; its host is rewritten to the
        // local server in the same way as post's.
        String body = new HttpUtil().uploadFiles("http://203.0.113.10:7959/api/image/uploadImage", new File[] { file }, "tk");
        assertEquals("/api/image/uploadImage", request[0]);
        // The multipart body must contain parts named "file" and "token".
        assertTrue(request[1], request[1].contains("name=\"file\"") && request[1].contains("name=\"token\""));
        assertTrue(body, body.startsWith("{\"code\":0"));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns 0 or -1, then decodes the collected bytes as UTF-8.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
