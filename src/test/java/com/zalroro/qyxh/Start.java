/*
 * Runs the app as a walk-through rather than a check. It starts the portal server, launches
 * whatever activity the manifest names as launcher, and, when the code system property is set,
 * types it and presses the confirm button. It then follows up to ten started activities in turn.
 * Each screen goes through show, which prints the latest toast and the visible texts, hints and
 * web-view URLs of its view tree, then saves a numbered picture; the shown counter keeps the
 * pictures in visit order.
 */
package com.zalroro.qyxh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalroro.qiyuanxinhe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): `mvn -q test -Dtest=Start [-Dcode=CODE]`. Starts the portal
 * stand-in, launches the manifest's launcher activity under Robolectric, types the invitation code
 * if one is given, then follows each screen the app opens, printing its visible texts and writing
 * a picture of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Counts the pictures written. It is pre-incremented, so the first picture is numbered 01.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        TestSupport.startPortal();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity current = Robolectric.buildActivity(launcher, launch).setup().get();
        show(current);
        String code = System.getProperty("code");
        // The id is null when the launcher's layout lacks it, and the instanceof check then skips
        // typing, so such a launcher is simply followed on.
        View codeField = current.findViewById(R.id.editText2);
        if (code != null && codeField instanceof EditText) {
            ((EditText) codeField).setText(code);
            ((Button) current.findViewById(R.id.button1)).performClick();
            final Activity welcome = current;
            // A snapshot of the toast count, so that a refusal toast shown after the click is told
            // apart from older toasts.
            final int toasts = ShadowToast.shownToastCount();
            TestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null
                    || ShadowToast.shownToastCount() > toasts);
            // peekNextStartedActivity leaves the intent in place for the loop below. When nothing
            // was started (a refused code), the welcome screen is shown again so that its toast is
            // printed.
            if (shadowOf(welcome).peekNextStartedActivity() == null) {
                show(current);
            }
        }
        // At most ten hops, so screens that keep starting one another still end the walk.
        for (int i = 0; i < 10; i++) {
            // Only intents started by the current screen are followed; the first one is taken and
            // removed.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            // The condition is already true, so this only idles the main looper once, letting work
            // posted during setup run before the picture is taken.
            TestSupport.waitFor(() -> true);
            show(current);
        }
    }

    private void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Falls back to 480 by 800 when the decor view has no size, since a zero-sized bitmap
        // cannot be created.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third screen shown, a MainActivity, is written as 03-MainActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }

    private void printTexts(View view) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text is preferred; the hint is printed, in parentheses, only when the text is
            // empty. Buttons and edit fields are TextViews, so they are printed too.
            if (text != null && text.length() > 0) {
                System.out.println("   " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("   (" + hint + ")");
            }
        }
        if (view instanceof WebView) {
            System.out.println("   [web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
