/*
 * Binds a wide card layout (a CardView root holding one ImageView) to an Item and a few layout
 * variables. Each setter stores its value, ORs a bit into mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits under the lock and updates only the views
 * whose bit mask matches. The item and the default-layout binding are watched in observable slots
 * 0 and 1, so their property changes arrive through onFieldChange and set further bits. Clicks on
 * the card root are passed back to the item along with the current holder.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq.databinding;

import android.content.res.ColorStateList;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.Lanrenix.SheikhNoreenMohammedSiddiq.AutoColor;
import org.Lanrenix.SheikhNoreenMohammedSiddiq.BindingAdapters;
import org.Lanrenix.SheikhNoreenMohammedSiddiq.Item;
import org.Lanrenix.SheikhNoreenMohammedSiddiq.ItemViewHolder;
import org.Lanrenix.SheikhNoreenMohammedSiddiq.R;

public class CardWide01Binding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private CardWide01Binding mDefaultLayoutBinding;
    private ItemViewHolder mHolder;
    private Item mItem;
    private int mPosition;
    private String mWideImageRatio;
    /**
     * Pending-change bits: 1 new item, 2 default layout binding, 4 wide image ratio, 16 holder, 32
     * and 64 item property changes, 128 full invalidation. Every read and write happens inside
     * synchronized(this).
     */
    private long mDirtyFlags;
    public final ImageView itemImage;
    public final CardView itemRoot;
    private final View.OnClickListener mCallback1;

    public CardWide01Binding(DataBindingComponent bindingComponent, View view) {
        // The 2 is the count of observable slots, matching the registrations at indices 0 and 1.
        super(bindingComponent, view, 2);
        // Starts with every bit set; invalidateAll below replaces this with 128, which is part of
        // every mask in executeBindings, so the first pass still binds everything.
        this.mDirtyFlags = -1;
        // Index 0 of the mapped array is the root card and index 1 is the image.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds);
        this.itemImage = (ImageView) bindings[1];
        this.itemImage.setTag(null);
        this.itemRoot = (CardView) bindings[0];
        this.itemRoot.setTag(null);
        setRootTag(view);
        // Clicks on this listener come back to _internalCallbackOnClick with source id 1.
        this.mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    public static CardWide01Binding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CardWide01Binding bind(View view, DataBindingComponent bindingComponent) {
        // The view must carry exactly this layout tag; any other tag, including null, throws.
        if ("layout/card_wide_01_0".equals(view.getTag())) {
            return new CardWide01Binding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    public static CardWide01Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CardWide01Binding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The view is inflated without a parent, so it is not attached to anything.
        return bind(inflater.inflate(R.layout.card_wide_01, null, false), bindingComponent);
    }

    public static CardWide01Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CardWide01Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.card_wide_01, root, attachToRoot, bindingComponent);
    }

    /**
     * Returns false for an unknown id so the caller knows the variable was not handled. A value of
     * the wrong type throws ClassCastException, and a null value for id 14 throws
     * NullPointerException when unboxed.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (9 == variableId) {
            setItem((Item) variable);
        } else if (35 == variableId) {
            setDefaultLayoutBinding((CardWide01Binding) variable);
        } else if (11 == variableId) {
            setWideImageRatio((String) variable);
        } else if (14 == variableId) {
            setPosition(((Integer) variable).intValue());
        } else if (49 == variableId) {
            setHolder((ItemViewHolder) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(Item Item) {
        // Moves slot 0 to the new item so property changes on it reach onChangeItem.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    public void setPosition(int Position) {
        this.mPosition = Position;
    }

    public void setDefaultLayoutBinding(CardWide01Binding DefaultLayoutBinding) {
        updateRegistration(1, DefaultLayoutBinding);
        this.mDefaultLayoutBinding = DefaultLayoutBinding;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    public void setHolder(ItemViewHolder Holder) {
        // The holder is not watched; it is only read when a click happens.
        this.mHolder = Holder;
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    public void setWideImageRatio(String WideImageRatio) {
        this.mWideImageRatio = WideImageRatio;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    public Item getItem() {
        return this.mItem;
    }

    public int getPosition() {
        return this.mPosition;
    }

    public CardWide01Binding getDefaultLayoutBinding() {
        return this.mDefaultLayoutBinding;
    }

    public ItemViewHolder getHolder() {
        return this.mHolder;
    }

    public String getWideImageRatio() {
        return this.mWideImageRatio;
    }

    public void executeBindings() {
        long dirtyFlags = 0;
        Item.ImageInfo.Builder itemImageInfoWide = null;
        // Copying and clearing the flags together means a change made while binding sets fresh
        // bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Item mItem = this.mItem;
        CardWide01Binding mDefaultLayoutBinding = this.mDefaultLayoutBinding;
        String mWideImageRatio = this.mWideImageRatio;
        AutoColor textColorAuto = null;
        // 227 combines every bit tested below. 193 (bits 128, 64, 1) rebuilds the image info, and
        // 163 (bits 128, 32, 2, 1) recomputes the colours. Example: after setItem alone the flags
        // are 1, so the image and background refresh, but the ratio (132) and the click listener
        // (128) are left alone.
        if ((dirtyFlags & 227) != 0) {
            if ((dirtyFlags & 193) != 0) {
                Item.ImageInfo.Builder wideImage = null;
                int colorOfImage = 0;
                if (mItem != null) {
                    // If the item or the builder is null, itemImageInfoWide stays null and
                    // loadImageSrc receives null.
                    wideImage = mItem.wideImage(0);
                    colorOfImage = mItem.getPrimaryColor();
                }
                if (wideImage != null) {
                    itemImageInfoWide = wideImage.fallbackColor(colorOfImage);
                }
            }
            if ((dirtyFlags & 163) != 0) {
                Palette background = null;
                if (mItem != null) {
                    background = mItem.getPalette0();
                }
                if (mItem != null) {
                    // textColorAuto stays null when there is no item.
                    textColorAuto = mItem.auto(background, 0);
                }
            }
        }
        ColorStateList backgroundTint = null;
        // With the colour bits set but no item, backgroundTint stays null and null is passed to
        // setCardBackgroundColor below.
        if (!((dirtyFlags & 163) == 0 || mItem == null)) {
            backgroundTint = mItem.cardBackgroundColor(textColorAuto, this.itemRoot, mDefaultLayoutBinding);
        }
        if ((dirtyFlags & 132) != 0) {
            BindingAdapters.setConstraintDimensionRatio(this.itemImage, mWideImageRatio);
        }
        if ((dirtyFlags & 193) != 0) {
            Item.loadImageSrc(this.itemImage, itemImageInfoWide);
        }
        if ((dirtyFlags & 128) != 0) {
            // mCallback1 never changes, so it is attached only on full invalidation.
            this.itemRoot.setOnClickListener(this.mCallback1);
        }
        if ((dirtyFlags & 163) != 0) {
            this.itemRoot.setCardBackgroundColor(backgroundTint);
        }
    }

    /**
     * sourceId is not checked because only one callback exists. The item is read at click time, so
     * a click after setItem(null) does nothing.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        Item mItem = this.mItem;
        ItemViewHolder viewHolder = this.mHolder;
        if (mItem != null) {
            mItem.onClick(callbackArg_0, viewHolder);
        }
    }

    /**
     * Stays true from any setter or field change until executeBindings clears the flags.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 128;
        }
        requestRebind();
    }

    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot: 0 is the item and 1 is the default layout
        // binding. A true return means the change was recorded as a dirty bit.
        switch (localFieldId) {
            case 0:
                return onChangeItem((Item) object, fieldId);
            case 1:
                return onChangeDefaultLayoutBinding((CardWide01Binding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeItem(Item Item, int fieldId) {
        // Field id 0 marks the whole item as changed (bit 1). Id 17 sets bit 32, which feeds only
        // the colour pass, and id 2 sets bit 64, which feeds only the image pass. Any other id is
        // ignored.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 17) {
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
            return true;
        } else if (fieldId != 2) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 64;
            }
            return true;
        }
    }

    private boolean onChangeDefaultLayoutBinding(CardWide01Binding DefaultLayoutBinding, int fieldId) {
        // Only a change to the whole object (id 0) is recorded; property-level ids return false.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }
}
