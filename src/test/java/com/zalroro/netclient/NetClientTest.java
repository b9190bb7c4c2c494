package com.zalroro.netclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.zalroro.common.application.ZalroroApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetClientTest {

    private HttpServer server;
    private final AtomicReference<String> received = new AtomicReference<String>();

    @Before
    public void startServer() throws Exception {
        // NetClient logs every request to a file on external storage, as on a device with it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Answers every request with the body it received.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            received.set(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
            byte[] answer = body.toByteArray();
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        RequestOpt.setUrl(false, null);
        server.stop(0);
    }

    private String post(RequestOpt opt) {
        Context context = RuntimeEnvironment.getApplication();
        RequestOpt.setUrl(false, "http://localhost:" + server.getAddress().getPort() + "/");
        final AtomicReference<String> answer = new AtomicReference<String>();
        new NetClient(context).executeAsync(new BasicResponseHandler(context, "rest/mail", opt) {
            @Override
            public void onFinishCallBack(boolean success, byte[] content) {
                answer.set(success + " " + new String(content));
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return answer.get();
    }

    @Test
    public void baseUrlComesFromTheStringResource() {
        assertEquals("http://localhost:8088/", ZalroroApplication.getStringResource("BASE_URL"));
        assertEquals("http://localhost:8088/rest/menu", new RequestOpt().setAbsoluteUrl("rest/menu").getAbsoluteUrl());
    }

    @Test
    public void postSendsTheEntity() throws Exception {
        RequestOpt opt = new RequestOpt().setHttpEntity(new StringEntity("{\"phoneArray\":[]}", "UTF-8"));
        assertEquals("true {\"phoneArray\":[]}", post(opt));
        assertEquals("POST {\"phoneArray\":[]}", received.get());
    }

    @Test
    public void postWithoutEntitySendsTheParams() {
        RequestParams params = new RequestParams();
        params.put("title", "a");
        RequestOpt opt = new RequestOpt().setParams(params)
                .setContentType("application/x-www-form-urlencoded");
        assertTrue(post(opt).startsWith("true "));
        assertEquals("POST title=a", received.get());
    }
}
