/*
 * Checks the launcher screen: its RecyclerView shows one card per entry, Glide loads each card's
 * image over a plain placeholder, and a card's Item rebinds only the view tied to the property it
 * reports changed. Glide decoding and Palette run on their own threads, so the tests poll with
 * idleUntil, advancing the main looper and sleeping in turn, and reach bound cards by forcing a
 * layout pass.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.Lanrenix.SheikhNoreenMohammedSiddiq.databinding.CardWide01Binding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Native graphics decode real bitmaps, so Glide loads actual images and Palette can find colours
 * in them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardActivityTest {

    /** Runs the main looper while Glide decodes on its own threads, until the condition holds. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each moving the looper clock 20 ms and sleeping 10 ms so background
        // threads progress; about two seconds of wall time before the assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static DashboardActivity launch() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Runs work the launch posted to the main looper before the test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The bound card at that position of the launcher's list. */
    static CardWide01Binding card(DashboardActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // measure(0, 0) passes unspecified specs; the fixed layout then gives the list a size so
        // holders are created and bound for visible positions, since
        // findViewHolderForAdapterPosition returns null for a position with no holder.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        ItemViewHolder holder = (ItemViewHolder) recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("card " + position, holder);
        return holder.getBinding();
    }

    @Test
    public void showsOneCardPerEntryWithItsImage() throws Exception {
        DashboardActivity activity = launch();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(4, recycler.getAdapter().getItemCount());
        CardWide01Binding binding = card(activity, 0);
        assertEquals("Audio 1", binding.getItem().getTitle());
        ImageView image = binding.itemImage;
        // The placeholder is a plain colour; the loaded card image replaces it (cross-fading in).
        idleUntil(() -> {
            Drawable shown = image.getDrawable();
            // During the cross-fade a TransitionDrawable wraps the change, and layer 1 is the
            // incoming image.
            if (shown instanceof TransitionDrawable) {
                shown = ((TransitionDrawable) shown).getDrawable(1);
            }
            return shown instanceof GlideBitmapDrawable;
        });
    }

    @Test
    public void paletteAndImageChangesRebindOnlyTheirViews() throws Exception {
        DashboardActivity activity = launch();
        CardWide01Binding binding = card(activity, 0);
        Item item = binding.getItem();
        idleUntil(() -> item.getPalette0() != null);
        // The palette arrives from another thread; idling runs the rebind it triggers, after which
        // the card shows the dominant colour, or 0 if there is none.
        shadowOf(Looper.getMainLooper()).idle();
        int dominant = item.getPalette0().getDominantColor(0);
        assertEquals(dominant, binding.itemRoot.getCardBackgroundColor().getDefaultColor());

        // Property 17 (the palette) re-tints the card and leaves the image alone.
        ColorDrawable imageMarker = new ColorDrawable(Color.RED);
        binding.itemImage.setImageDrawable(imageMarker);
        binding.itemRoot.setCardBackgroundColor(Color.GREEN);
        item.notifyPropertyChanged(17);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(imageMarker, binding.itemImage.getDrawable());
        assertEquals(dominant, binding.itemRoot.getCardBackgroundColor().getDefaultColor());

        // Property 2 (the image) reloads the image and leaves the card colour alone.
        binding.itemRoot.setCardBackgroundColor(Color.GREEN);
        item.notifyPropertyChanged(2);
        shadowOf(Looper.getMainLooper()).idle();
        // A different drawable shows the image was reloaded, while the green marker shows the
        // colour was not.
        assertNotSame(imageMarker, binding.itemImage.getDrawable());
        assertEquals(Color.GREEN, binding.itemRoot.getCardBackgroundColor().getDefaultColor());
    }
}
