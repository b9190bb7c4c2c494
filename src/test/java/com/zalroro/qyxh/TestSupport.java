/*
 * Gathers steps the tests repeat. startPortal mounts external storage, starts and resets the
 * portal server, and clears the stored login; login stores the two cookies the server issues for a
 * user; waitFor polls a condition while running the main looper.
 */
package com.zalroro.qyxh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.zalroro.qyxh.utils.LoginPreferenceUtil;

import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import portal.PortalServer;

/** Shared test steps: the portal stand-in, a member's login cookies, and waiting for replies. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the portal stand-in (once) with its seed data, logged out, on a device whose external
     * storage is mounted (the request log is written there).
     */
    public static void startPortal() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PortalServer.start();
        // Reset follows every start, so each test begins from the seed data.
        PortalServer.reset();
        LoginPreferenceUtil.getInstance().clear();
    }

    /** Stores the cookies the stand-in issues for this user, as the login page's capture does. */
    public static void login(String bbsuserid) {
        String[] cookies = PortalServer.login(bbsuserid);
        // The first cookie returned is saved as the login cookie and the second as the session.
        LoginPreferenceUtil.getInstance().saveLoginCookie(cookies[0]);
        LoginPreferenceUtil.getInstance().saveLoginSession(cookies[1]);
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // The wait gives up after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                // Sleeping lets replies on other threads arrive before the condition is checked
                // again.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A final idle runs work posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
