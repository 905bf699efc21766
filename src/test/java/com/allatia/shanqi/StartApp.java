package com.allatia.shanqi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatia.shanqi.ui.main.MainActivity;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The start command (README, Start): runs the app as its host does, under Robolectric. The backend stand-in runs
 * in-process on a free port (or the running one -Dshanqi.baseUrl names), the Application starts, the launcher map
 * screen opens with the device location given to the LocationManager, the requests are let answer; then it prints
 * what the screen shows and writes the screenshot target/start-screen.png. Not part of the test suite: its name
 * matches none of surefire's includes, it runs only when named:
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends JobTestBase {

    @Test
    public void start() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !markers(main, "bikeMarkerList").isEmpty());
        settle(1500);
        StringBuilder out = new StringBuilder("\n=== 闪骑: the map screen (backend " + baseUrl + ")\n");
        View root = main.getWindow().getDecorView();
        describe(root, out);
        out.append("Map markers:\n");
        for (Marker m : markers(main, "bikeMarkerList")) {
            out.append("  bike ").append(m.getTitle()).append(" at ").append(m.getPosition())
                    .append(m.getSnippet() == null ? "" : " (" + m.getSnippet() + ")").append('\n');
        }
        Marker me = (Marker) field(main, "myLocationMarker");
        out.append("  my location at ").append(me == null ? "none" : me.getPosition()).append('\n');
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream file = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        file.close();
        out.append("Screenshot: ").append(png.getAbsolutePath()).append(" (").append(root.getWidth()).append('x')
                .append(root.getHeight()).append("; the map itself is drawn by OpenGL, which the host lacks)\n");
        System.out.println(out);
    }

    /** Lists the visible texts and controls, in layout order. */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            out.append("  [button] ").append(((Button) view).getText()).append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append(view.isClickable() ? "  [link] " : "  ").append(text).append('\n');
            }
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.append("  [image button] ").append(view.getContentDescription()).append('\n');
        } else if (view.getClass().getName().startsWith("com.flyco")) {
            out.append("  [tabs]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(MainActivity main, String name) throws Exception {
        return (List<Marker>) field(main, name);
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
