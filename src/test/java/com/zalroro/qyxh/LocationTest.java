/*
 * Opens the location screens and gives them a GPS fix through the page's JavaScript bridge: setUp
 * grants fine location and installs a last known GPS fix at 31.2304, 121.4737 for the current
 * time. Each location test first checks the address the web view loaded, then calls startLocation
 * on the "android_js" interface and idles the main looper, after which the fix appears as a
 * javascript: call to receiveLocation. Native graphics mode lets SettingsTest.draw render each
 * screen. The remaining tests only start screens and the two WeChat entry activities, and check
 * little beyond that.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseAndroidJS;
import com.zalroro.qyxh.ui.activities.GroupsActivity;
import com.zalroro.qyxh.ui.activities.GuidanceActivity;
import com.zalroro.qyxh.ui.activities.LocationShowActivity;
import com.zalroro.qyxh.ui.activities.MessageSearchActivity;
import com.zalroro.qyxh.ui.activities.TestBDLocationActivity;
import com.zalroro.qyxh.ui.activities.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The location screens, handed a fix through the page's bridge, and the screens that only open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity asks, so startLocation goes straight to the location
        // manager.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // Set as the GPS provider's last known location, which is what the screens receive when
        // the page starts location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void locationShowLoadsTheMapPageAndPassesAFix() throws Exception {
        // intent_long carries the latitude and intent_long2 the longitude: the loaded address
        // places 39.9042 under lat and 116.4074 under lng, with the place name percent-encoded as
        // UTF-8.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationShowActivity.class)
                .putExtra("intent_long", 39.9042).putExtra("intent_long2", 116.4074)
                .putExtra("intent_string", "北京");
        LocationShowActivity activity = Robolectric.buildActivity(LocationShowActivity.class, intent).setup().get();
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals("http://localhost:8088/page/mobile/phone/interface/locationMap.jsp?lng=116.4074&lat=39.9042&addr=%E5%8C%97%E4%BA%AC",
                shadowOf(web).getLastLoadedUrl());

        // After the bridge call, the page is handed the fix as a javascript: address.
        pageStartsLocation(web);
        assertEquals("javascript:receiveLocation('{latitude:31.2304,lontitude:121.4737,ddr:null}')",
                shadowOf(web).getLastLoadedUrl());
        // Renders the screen as a picture.
        SettingsTest.draw(activity, "LocationShowActivity");
    }

    @Test
    public void testPageShowsAndPassesAFix() throws Exception {
        TestBDLocationActivity activity = Robolectric.buildActivity(TestBDLocationActivity.class).setup().get();
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals("https://phone.test.company.example/page/mobile/phone/interface/gps.jsp",
                shadowOf(web).getLastLoadedUrl());

        pageStartsLocation(web);
        String shown = find(activity.getWindow().getDecorView(), TextView.class).getText().toString();
        // The fix is shown as JSON with the numbers as strings; only its start is checked.
        assertTrue(shown, shown.startsWith("{\"lat\":\"31.2304\",\"lng\":\"121.4737\""));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:receiveLocation('{\"lat\":\"31.2304\""));
        SettingsTest.draw(activity, "TestBDLocationActivity");
    }

    @Test
    public void screensThatOnlyOpenAndTheWeChatEntries() {
        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        // The guidance screen is built around a ViewPager.
        assertTrue(guidance.findViewById(R.id.vg_guidance) instanceof ViewPager);
        // These two screens are only checked to get through setup without throwing.
        Robolectric.buildActivity(MessageSearchActivity.class).setup();
        Robolectric.buildActivity(GroupsActivity.class).setup();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "abc";
        // An auth response carrying a code is handed to the entry activity, which must take it
        // without throwing.
        entry.onResp(resp);
        Activity umeng = Robolectric.buildActivity(com.zalroro.qiyuanxinhe.wxapi.WXEntryActivity.class).setup().get();
        // This other entry activity finishes itself as soon as it is created.
        assertTrue(umeng.isFinishing());
    }

    /** What the page does: android_js.startLocation(); the fix arrives on the main thread. */
    private static void pageStartsLocation(WebView web) {
        ((BaseAndroidJS) shadowOf(web).getJavascriptInterface("android_js")).startLocation();
        // The fix is posted to the main thread, so the page receives it only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in that order, or null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
