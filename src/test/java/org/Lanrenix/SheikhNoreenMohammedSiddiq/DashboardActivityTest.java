package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.Lanrenix.SheikhNoreenMohammedSiddiq.databinding.CardWide01Binding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private DashboardActivity launch() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private CardWide01Binding card(DashboardActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        ItemViewHolder holder = (ItemViewHolder) recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("card " + position, holder);
        return holder.getBinding();
    }

    @Test
    public void showsOneCardPerEntryWithItsImage() {
        DashboardActivity activity = launch();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(4, recycler.getAdapter().getItemCount());
        assertEquals("Audio 1", activity.getItems().get(0).getTitle());
        CardWide01Binding binding = card(activity, 0);
        ImageView image = binding.itemImage;
        assertNotNull(image.getDrawable());
    }
}
