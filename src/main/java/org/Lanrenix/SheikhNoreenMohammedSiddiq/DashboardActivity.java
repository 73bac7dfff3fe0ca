/*
 * Builds the launcher list once, in onCreate, from three resource arrays that are read in step by
 * index. The list is shown in a RecyclerView whose adapter inflates a data-bound card for each
 * row. Each card is given its item, its holder, its position and a fixed image ratio.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.Lanrenix.SheikhNoreenMohammedSiddiq.databinding.CardWide01Binding;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: one card per entry of R.array.activity_000_classes.
 */
public class DashboardActivity extends AppCompatActivity {
    static final String WIDE_IMAGE_RATIO = "16:9";

    /**
     * Filled once in onCreate; afterwards the adapter only reads it, by position.
     */
    private final List<Item> mItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Resources res = getResources();
        String[] classes = res.getStringArray(R.array.activity_000_classes);
        String[] titles = res.getStringArray(R.array.activity_000_titles);
        TypedArray images = res.obtainTypedArray(R.array.activity_000_images);
        int primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
        // The loop runs over classes, so titles needs at least as many entries or it throws
        // ArrayIndexOutOfBoundsException; an image entry that is not a resource gives id 0.
        for (int i = 0; i < classes.length; i++) {
            mItems.add(new Item(this, classes[i], titles[i], images.getResourceId(i, 0), primaryColor));
        }
        // TypedArray is a pooled object and must be recycled once its values are read; nothing
        // reads it after this line.
        images.recycle();
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new ItemAdapter());
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(CardWide01Binding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            CardWide01Binding binding = holder.getBinding();
            binding.setItem(mItems.get(position));
            binding.setHolder(holder);
            binding.setWideImageRatio(WIDE_IMAGE_RATIO);
            binding.setPosition(position);
            // Binds at once rather than on the next frame, so a reused card never shows the
            // previous row's item.
            binding.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
