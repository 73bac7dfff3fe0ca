/*
 * Opens DashboardActivity under Robolectric and lets its start-up work settle. Then it prints the
 * title and one line per card, and draws the whole window into a PNG file.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric, its host: launches the launcher, prints its entries and saves a
 * screenshot to target/launcher.png. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, so its list exists before
        // it is read.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // About one second in total: each round runs the main-looper work that is due, and the
        // sleep gives background threads real time to post their results.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println("Launcher: " + activity.getTitle());
        // Each adapter position is read through its bound view holder, so every printed card is
        // the item the list shows.
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            Item item = ((ItemViewHolder) recycler.findViewHolderForAdapterPosition(i)).getBinding().getItem();
            System.out.println("  card: " + item.getTitle() + " -> " + item.getClassName());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap has the size of the laid-out decor view, which the qualifiers in @Config fix.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts the images' cross-fade; the second shows them once it has run.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        // The folder comes from the screenshot.dir system property, "target" when it is unset, and
        // mkdirs creates it if needed.
        File out = new File(System.getProperty("screenshot.dir", "target"), "launcher.png");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
