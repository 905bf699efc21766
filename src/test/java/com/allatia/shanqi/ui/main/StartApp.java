package com.allatia.shanqi.ui.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (README, Start): runs the app as its host does, under Robolectric. The backend stand-in runs
 * in-process on a free port, the Application starts, the launcher map screen opens, the device location is given
 * to the LocationManager, the requests are let answer; then it prints what the screen shows and writes the
 * screenshot target/start-screen.png (or under the -DbuildDir folder). Not part of the test suite: its name matches none of surefire's includes,
 * so it runs only when named: mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends MainScreenTestBase {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so the activity's location client is already
        // started when the loop below begins feeding fixes.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array so the lambda can keep a poll count; a local int could not be
        // changed inside it.
        final int[] turn = {0};
        advanceUntil(() -> {
            // The fix is sent on polls 0, 10, 20 and so on, so one that arrives too early is
            // repeated without flooding the loop.
            if (turn[0]++ % 10 == 0) {
                setLocation(LAT, LNG); // the client listens only once started
            }
            // The loop ends once the activity has stored a fix in its private field.
            return field(main, "lastLocation") != null;
        });
        // Bike markers come only after the location is known, so this wait must follow the one
        // above.
        advanceUntil(() -> !bikes(main).isEmpty());
        // A further pause so late marker or layout updates land before the screen is read.
        settle(1000);
        StringBuilder out = new StringBuilder("\n=== 闪骑 (shanqi): the map screen, backend stand-in at " + baseUrl + "\n");
        View root = main.getWindow().getDecorView();
        describe(root, out);
        out.append("On the map:\n");
        // Null when no location marker was placed; it is printed as "none".
        Marker me = (Marker) field(main, "myLocationMarker");
        out.append("  my location ").append(me == null ? "none" : me.getPosition()).append('\n');
        for (Marker m : bikes(main)) {
            out.append("  bike ").append(m.getTitle()).append(" at ").append(m.getPosition())
                    .append(m.getSnippet() == null ? "" : " (" + m.getSnippet() + ")").append('\n');
        }
        // -DbuildDir changes the folder; the default "target" is relative to the working
        // directory.
        File png = new File(System.getProperty("buildDir", "target"), "start-screen.png");
        png.getParentFile().mkdirs();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream file = new FileOutputStream(png);
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        file.close();
        out.append("Screenshot: ").append(png.getAbsolutePath()).append(" (").append(root.getWidth()).append('x')
                .append(root.getHeight()).append(" px; the map tiles themselves need OpenGL, which the host lacks)\n");
        System.out.println(out);
    }

    /** The visible texts and controls, in layout order. */
    private static void describe(View view, StringBuilder out) {
        // An invisible or fully clipped view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Button is tested before TextView because Button extends TextView.
        if (view instanceof Button) {
            out.append("  [button] ").append(((Button) view).getText()).append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                // A text counts as a link if it or its direct parent takes clicks, as a text
                // inside a clickable row does.
                out.append(view.isClickable() || ((View) view.getParent()).isClickable() ? "  [link] " : "  ").append(text).append('\n');
            }
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.append("  [image button] ").append(view.getContentDescription()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, which gives layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> bikes(MainActivity main) throws Exception {
        // The field is read reflectively, so the element type is not checked here.
        return (List<Marker>) field(main, "bikeMarkerList");
    }
}
