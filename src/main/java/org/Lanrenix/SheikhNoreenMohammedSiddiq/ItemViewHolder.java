/*
 * Pairs a card's root view with its generated binding, so code that fills a position reaches the
 * card's binding variables through getBinding() instead of looking views up again.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.support.v7.widget.RecyclerView;

import org.Lanrenix.SheikhNoreenMohammedSiddiq.databinding.CardWide01Binding;

/**
 * The list holder of one card on the launcher.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    private final CardWide01Binding mBinding;

    public ItemViewHolder(CardWide01Binding binding) {
        super(binding.getRoot());
        mBinding = binding;
    }

    public CardWide01Binding getBinding() {
        return mBinding;
    }
}
