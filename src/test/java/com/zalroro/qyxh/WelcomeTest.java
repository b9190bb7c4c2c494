/*
 * Covers the start screen, WelcomeActivity, against the portal server. A known code must be sent
 * as a PUT to the secdomain resource, stored in the secdomain preferences and passed as the url
 * extra to MainActivity. An empty code must be refused without a request, and an unknown one only
 * after the server answers. The skip button must store phone, after which later launches pass the
 * screen at once. Every test begins from a reset portal and a cleared login.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.ui.activities.WelcomeActivity;
import com.zalroro.qyxh.utils.LoginPreferenceUtil;
import com.zalroro.qyxh.utils.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;

import portal.PortalServer;

/** The start screen: the invitation code picks the portal domain, then the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void setUp() {
        TestSupport.startPortal();
    }

    /** Launches the app as the manifest's launcher entry does. */
    private Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Also checks that the manifest still names WelcomeActivity as the launcher.
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private String storedDomain() {
        // Mode 0 is MODE_PRIVATE; the result is null when no domain has been stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("secdomain", 0)
                .getString("secdomain", null);
    }

    private void typeAndConfirm(Activity welcome, String code) {
        ((EditText) welcome.findViewById(R.id.editText2)).setText(code);
        welcome.findViewById(R.id.button1).performClick();
    }

    @Test
    public void acceptedCodeIsStoredAndTheMainScreenStarts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The controller is kept, not just the activity, so the screen can be destroyed later
        // while MainActivity's request is still out.
        ActivityController<WelcomeActivity> started = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        final Activity welcome = started.get();
        typeAndConfirm(welcome, "qyxh");
        // The code is checked by a request answered on another thread, so the test runs the looper
        // until a started activity is recorded.
        TestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals("qyxh", next.getStringExtra("url"));
        assertEquals("qyxh", storedDomain());
        // The first logged request must carry no login cookie, since startPortal cleared the
        // login.
        assertEquals("PUT /rest/secdomain/qyxh cookie=no", PortalServer.requests().get(0));

        // a slow portal: the start screen closes while the main screen's menu request is out
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The handler waits 500 ms before answering, so the welcome screen is destroyed while the
        // request is still in flight.
        slow.createContext("/", exchange -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The reply is status 0 with an empty data object.
            byte[] body = "{\"status\":\"0\",\"data\":{}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        // Points RequestOpt at the slow server; the finally block passes null back and stops the
        // server whatever the outcome.
        RequestOpt.setUrl(false, "http://localhost:" + slow.getAddress().getPort() + "/");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            assertEquals("http://qyxh.corp.example",
                    shadowOf(main.getMainFragment().getWebView().getWebView()).getLastLoadedUrl());
            // With the start screen destroyed before the reply arrives, the reply must still be
            // handled, which the wait checks through the stored menu.
            started.destroy();
            TestSupport.waitFor(() -> LoginPreferenceUtil.getInstance().getmenu() != null);
        } finally {
            RequestOpt.setUrl(false, null);
            slow.stop(0);
        }
    }

    @Test
    public void emptyAndUnknownCodesAreRefused() {
        final Activity welcome = launch();
        typeAndConfirm(welcome, "");
        // An empty code is refused at once with a toast, and no request reaches the server.
        assertEquals("邀约码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(PortalServer.requests().isEmpty());

        typeAndConfirm(welcome, "nosuch");
        // The count of 2 includes the empty-code toast, so this waits for the refusal that follows
        // the server's answer.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("邀约码输入有误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // A refused code leaves no domain stored.
        assertNull(storedDomain());
    }

    @Test
    public void skipStoresPhoneAndLaterLaunchesGoStraightOn() {
        Activity welcome = launch();
        welcome.findViewById(R.id.button2).performClick();
        // Skipping stores phone synchronously, with no request.
        assertEquals("phone", storedDomain());
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        Activity again = launch();
        // With a domain already stored, the second launch finishes itself at once and forwards the
        // stored value as the url extra.
        assertTrue(again.isFinishing());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("phone", next.getStringExtra("url"));
        // the stored domain is expanded as the code's (the help page hangs off it)
        assertEquals("http://phone.portal.example/page/mobile/phone/newplayer.jsp",
                UrlConstants.getAboutUrl(RuntimeEnvironment.getApplication()));
    }
}
