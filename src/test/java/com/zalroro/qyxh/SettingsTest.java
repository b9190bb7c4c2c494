/*
 * Drives SettingActivity under Robolectric and checks three behaviours. The sound and vibrate
 * switches must write their flags both to QY_Application and to the EMChatManager chat options,
 * and a new screen must show them again. The GPS switch must store Y or N under isgps in the GPS
 * preferences, and BaseGPSService, run with the intent the screen started, must add or remove its
 * GPSServiceListener. The clean-cache button must empty the cache folder and drop webviewCache.db,
 * with its toast appearing only once the main looper has run for a second.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import android.widget.Switch;

import com.easemob.chat.EMChatManager;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.base.BaseGPSService;
import com.zalroro.qyxh.service.GPSServiceListener;
import com.zalroro.qyxh.ui.activities.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The settings screen: notification switches, the GPS switch driving BaseGPSService, clear cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Sound is toggled by a click, so the expected value is the opposite of what the screen first
     * showed. Vibrate is set directly, and the test expects its change listener to carry false to
     * both places just as a click would.
     */
    @Test
    public void soundAndVibrateSwitchesAreKeptAndReachTheChatOptions() throws Exception {
        // the flags are kept per chat user, whom the login capture names
        QY_Application.getInstance().setUserName("u1001");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch sound = (Switch) activity.findViewById(R.id.switch_sound);
        Switch vibrate = (Switch) activity.findViewById(R.id.switch_vibrate);
        // The starting state is read rather than assumed, so the check holds whichever default the
        // screen loads.
        boolean soundBefore = sound.isChecked();

        sound.performClick();
        vibrate.setChecked(false);

        assertEquals(!soundBefore, QY_Application.getInstance().getNoticeBySound());
        // Both the app's own flag and the chat SDK's options must follow the switch, since they
        // are asserted separately.
        assertEquals(!soundBefore, EMChatManager.getInstance().getChatOptions().getNoticedBySound());
        assertFalse(QY_Application.getInstance().getNoticedByVibrate());
        assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());
        // a new settings screen shows what was kept
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A fresh activity builds new views, so these values can only come from what was kept, not
        // from the first screen's switches.
        assertEquals(!soundBefore, ((Switch) again.findViewById(R.id.switch_sound)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_vibrate)).isChecked());
        draw(activity, "SettingActivity");
    }

    @Test
    public void gpsSwitchMakesTheServiceRegisterAndRemoveGpsUpdates() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch gps = (Switch) activity.findViewById(R.id.gps_baidu);
        // A fresh run expects GPS off, so the first click turns it on and the second turns it off.
        assertFalse(gps.isChecked());

        gps.performClick();
        assertEquals("Y", app.getSharedPreferences("GPS", Context.MODE_PRIVATE).getString("isgps", null));
        // Robolectric only records the start request, so the service is built from that intent and
        // given start id 1 here; only then is its listener expected.
        ServiceController<BaseGPSService> service = startServiceAsStarted(activity);
        assertEquals(1, gpsListeners(locations));

        gps.performClick();
        assertEquals("N", app.getSharedPreferences("GPS", Context.MODE_PRIVATE).getString("isgps", null));
        // The second click queued a new start intent, which is delivered to the same service
        // instance with start id 2, as a repeated start reaches a running service; the service
        // must then remove its listener.
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
        assertEquals(0, gpsListeners(locations));
    }

    @Test
    public void cleanCacheClearsTheCachesAndToastsAfterASecond() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A disk download is named by its address, so it lands in nested folders.
        File download = new File(activity.getCacheDir(), "http:/localhost:8088/files/logo.png");
        // The slashes in the name make nested folders, which must exist before createNewFile; the
        // clean must then remove folders as well as files.
        download.getParentFile().mkdirs();
        download.createNewFile();
        // The database is created so that its removal can be checked afterwards.
        activity.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE, null).close();
        activity.findViewById(R.id.clean_cache).performClick();
        assertFalse(download.exists());
        // The cache folder must be left completely empty, nested folders included, not just rid of
        // the downloaded file.
        assertEquals(0, activity.getCacheDir().list().length);
        assertFalse(java.util.Arrays.asList(activity.databaseList()).contains("webviewCache.db"));
        // No toast may appear at the click itself; it is posted with a delay.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Advances the paused main looper's clock by one second, running whatever was posted to
        // run within that time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("缓存已经清除", ShadowToast.getTextOfLatestToast());
    }

    /** Runs the service for the intent the screen started last (the switch's own start). */
    private ServiceController<BaseGPSService> startServiceAsStarted(SettingActivity activity) {
        Intent started = null;
        Intent next;
        // Each getNextStartedService call removes one intent, so the loop drains the queue and
        // keeps the newest; if none was started, started stays null and the next line throws.
        while ((next = shadowOf(activity).getNextStartedService()) != null) {
            started = next;
        }
        assertEquals(BaseGPSService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers the intent with flags 0 and start id 1.
        return Robolectric.buildService(BaseGPSService.class, started).create().startCommand(0, 1);
    }

    /**
     * Only GPSServiceListener instances are counted, so other listeners registered on the same
     * LocationManager do not change the result.
     */
    private static int gpsListeners(ShadowLocationManager locations) {
        int count = 0;
        for (android.location.LocationListener l : locations.getRequestLocationUpdateListeners()) {
            if (l instanceof GPSServiceListener) {
                count++;
            }
        }
        return count;
    }

    /**
     * Needs a laid-out decor view, because Bitmap.createBitmap throws for a zero width or height
     * and, unlike Start.show, there is no fallback size here. The PNG replaces any earlier picture
     * of the same name; the quality of 100 is ignored for PNG, which is lossless.
     */
    static void draw(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
