/*
 * Tests the request pipeline under Robolectric against the portal server. ResponseHandler builds a
 * RequestOpt from a relative URL, NetClient runs it asynchronously or synchronously, and the
 * handler routes the answer to status success, status failure, network failure or empty response.
 * A WelcomeActivity built in setUp is the context for every handler and for RequestManager. The
 * send helper turns the branch reached into a short string and keeps the last RequestOpt so its
 * headers can be checked. Services registered in ServiceManager are tested for taking requests
 * over and for being told when a response finishes.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.zalroro.common.IService;
import com.zalroro.common.ServiceParams;
import com.zalroro.common.application.ServiceManager;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.ui.activities.WelcomeActivity;
import com.zalroro.qyxh.utils.DeviceUtil;
import com.zalroro.qyxh.utils.LoginPreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** The app's REST plumbing (RequestOpt, NetClient, ResponseHandler, services) against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestPlumbingTest {

    private Activity screen;
    /**
     * Set by send for each request and read by header.
     */
    private RequestOpt lastOpt;

    @Before
    public void setUp() {
        TestSupport.startPortal();
        screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** Sends a request as the screens do; answers "ok data", "status description", "network" or "empty". */
    private String send(String url, final int type, RequestOpt opt) {
        // Set from the handler callbacks and polled by TestSupport.waitFor until one branch has
        // answered.
        final AtomicReference<String> outcome = new AtomicReference<String>();
        ResponseHandler handler = new ResponseHandler(screen, url, opt) {
            @Override
            protected void initRequestOpt() {
                // super runs first so the handler's default options are in place, and only then is
                // the HTTP method forced.
                super.initRequestOpt();
                setHttpRequestType(type);
            }

            @Override
            protected void onStatusSuccess(Result result) {
                // A success with data D gives "ok D"; an empty data string gives "ok ", as the
                // DELETE below shows.
                outcome.set("ok " + result.getData());
            }

            @Override
            protected void onStatusFailed(Result result) {
                // super is kept so the handler's own toast still appears, which the tests check.
                super.onStatusFailed(result);
                outcome.set("status " + result.getErrordescription());
            }

            @Override
            protected void onFailed(String content) {
                super.onFailed(content);
                outcome.set("network");
            }

            @Override
            protected void onEmptyResponse() {
                outcome.set("empty");
            }
        };
        // Taken before execution; the headers are read from this object after the answer arrives.
        lastOpt = handler.getOpt();
        RequestManager.getInstance(screen).getNetClient().executeAsync(handler);
        TestSupport.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    /**
     * The first header with exactly this name, compared case-sensitively, or null when there is
     * none.
     */
    private String header(String name) {
        for (Header h : lastOpt.getHeaders()) {
            if (h.getName().equals(name)) {
                return h.getValue();
            }
        }
        return null;
    }

    /**
     * Entries read "METHOD path cookie=yes|no"; the log must not be empty.
     */
    private String lastRequest() {
        List<String> log = PortalServer.requests();
        return log.get(log.size() - 1);
    }

    @Test
    public void memberCallCarriesHeadersAndCookieAndReachesStatusSuccess() {
        TestSupport.login("u1001");
        String session = LoginPreferenceUtil.getInstance().getLoginSession();

        String answer = send("rest/enterprice", RequestOpt.HTTP_REQUEST_TYPE_GET, new RequestOpt());

        assertTrue(answer, answer.startsWith("ok ") && answer.contains("启元科技有限公司"));
        // The relative URL is resolved against the portal base to give this absolute URL.
        assertEquals("http://localhost:8088/rest/enterprice", lastOpt.getAbsoluteUrl());
        assertEquals("no-cache", header("cache-control"));
        // The user agent is a leading space followed by the device info.
        assertEquals(" " + DeviceUtil.getDeviceInfo(screen), header("user-agent"));
        // Built as "_qyc=<user id>;JSESSIONID=<session>" from the stored login.
        assertEquals("_qyc=u1001;JSESSIONID=" + session, header("Cookie"));
        assertEquals("GET /rest/enterprice cookie=yes", lastRequest());
    }

    @Test
    public void otherStatusToastsItsDescriptionAndFailedRequestToastsNetwork() {
        // Logged out: no Cookie header, the member call is refused with status -1.
        assertEquals("status 请先登录", send("rest/enterprice", RequestOpt.HTTP_REQUEST_TYPE_GET, new RequestOpt()));
        assertNull(header("Cookie"));
        assertEquals("GET /rest/enterprice cookie=no", lastRequest());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // An HTTP error with a body is a failed request.
        assertEquals("network", send("rest/nosuch", RequestOpt.HTTP_REQUEST_TYPE_GET, new RequestOpt()));
        assertEquals("请检查网络连接！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void netClientSendsPostParamsPostEntityPutAndDelete() throws Exception {
        TestSupport.login("u1001");

        RequestParams params = new RequestParams();
        params.put("title", "周报");
        params.put("pertype", "0");
        // A JSON array sent as the value of one form field, not as the request body.
        params.put("txcontent", "[{\"bbsUserId\":\"u1002\"}]");
        RequestOpt form = new RequestOpt().setParams(params).setContentType("application/x-www-form-urlencoded");
        assertTrue(send("rest/missionPlan", RequestOpt.HTTP_REQUEST_TYPE_POST, form).startsWith("ok "));

        // A raw UTF-8 entity becomes the request body; the portal's answer echoes the phone number
        // back.
        RequestOpt json = new RequestOpt().setHttpEntity(
                new StringEntity("{\"phoneArray\":[{\"name\":\"李娜\",\"phone\":\"13800000002\"}]}", "UTF-8"));
        assertTrue(send("rest/mail", RequestOpt.HTTP_REQUEST_TYPE_POST, json).contains("\"phone\":\"13800000002\""));

        // The PUT's data is "friended", while the DELETE's data is empty, which gives "ok ".
        assertEquals("ok friended", send("rest/mail/13800000005", RequestOpt.HTTP_REQUEST_TYPE_PUT, new RequestOpt()));
        assertEquals("ok ", send("rest/delmymp/2001", RequestOpt.HTTP_REQUEST_TYPE_DELETE, new RequestOpt()));

        // The log's order shows that each send finished before the next one began.
        assertEquals(Arrays.asList("POST /rest/missionPlan cookie=yes", "POST /rest/mail cookie=yes",
                "PUT /rest/mail/13800000005 cookie=yes", "DELETE /rest/delmymp/2001 cookie=yes"), PortalServer.requests());
        JsonObject state = PortalServer.state();
        assertEquals("周报", state.getAsJsonArray("plans").get(0).getAsJsonObject().get("title").getAsString());
        assertTrue(state.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("friends").toString().contains("u1005"));
        assertTrue(state.getAsJsonArray("topics").get(0).getAsJsonObject().getAsJsonArray("hidden").toString().contains("u1001"));
    }

    @Test
    public void executeSyncHasTheAnswerWhenItReturns() {
        final List<String> answers = new ArrayList<String>();
        // executeSync runs the callbacks before it returns, so the list is checked with no wait.
        RequestManager.getInstance(screen).getNetClient().executeSync(new ResponseHandler(screen, "rest/menu", new RequestOpt()) {
            @Override
            protected void onStatusSuccess(Result result) {
                answers.add("ok");
            }
        });
        assertEquals(Arrays.asList("ok"), answers);
    }

    @Test
    public void serviceReturningFalseTakesTheRequestOverAndEachResponseFinishes() {
        // A one-element array, so the anonymous service can read a flag that the test changes.
        final boolean[] takeOver = { true };
        final List<String> seen = new ArrayList<String>();
        IService service = new IService() {
            @Override
            public boolean process(ServiceParams params) {
                seen.add("process " + params.url);
                if (takeOver[0]) {
                    // Answers the request itself, with an empty body.
                    params.callBack.onFinishCallBack(true, new byte[0]);
                }
                // Returning false takes the request over; returning true lets it go on to the
                // portal.
                return !takeOver[0];
            }

            @Override
            public void finish(ServiceParams params) {
                seen.add("finish " + params.isSuccess);
            }
        };
        ServiceManager.services.add(service);
        try {
            // The service's empty body reaches onEmptyResponse and the portal sees no request. No
            // finish is recorded for a request taken over.
            assertEquals("empty", send("rest/menu", RequestOpt.HTTP_REQUEST_TYPE_GET, new RequestOpt()));
            assertTrue(PortalServer.requests().isEmpty());

            takeOver[0] = false;
            assertTrue(send("rest/menu", RequestOpt.HTTP_REQUEST_TYPE_GET, new RequestOpt()).startsWith("ok "));
            assertEquals(Arrays.asList("GET /rest/menu cookie=no"), PortalServer.requests());
            // process runs for both requests, but finish only for the one the portal answered.
            assertEquals(Arrays.asList("process http://localhost:8088/rest/menu",
                    "process http://localhost:8088/rest/menu", "finish true"), seen);

            // a success without a body (a 204) finishes too
            new ResponseHandler(screen, "rest/menu", new RequestOpt()).onSuccess(204, new Header[0], null);
            assertEquals("finish true", seen.get(3));
        } finally {
            // ServiceManager.services is static, so the service is removed even when an assertion
            // fails, to keep it out of later tests.
            ServiceManager.services.remove(service);
        }
    }
}
