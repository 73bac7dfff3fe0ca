/*
 * Models one launcher card. The constructor starts a Glide load of the wide image at full size,
 * turns the bitmap into a Palette and notifies observers under property 17, so bound views re-read
 * getPalette0. wideImage, loadImageSrc, auto and cardBackgroundColor turn the item's data into
 * values a card view can show. A click resolves the stored class name by reflection and either
 * starts it as an activity or calls its runIntent(Context).
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.databinding.BaseObservable;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import org.Lanrenix.SheikhNoreenMohammedSiddiq.databinding.CardWide01Binding;

import java.lang.reflect.InvocationTargetException;

/**
 * One entry of the launcher, shown as a card: the class it opens, its title and its wide image.
 * Fires property 17 when the image's palette is ready.
 */
public class Item extends BaseObservable {
    private static final String TAG = "Item";
    /**
     * Observers get this id once the palette exists; before that getPalette0 returns null.
     */
    static final int PROPERTY_PALETTE_0 = 17;

    private final Context mContext;
    private final String mClassName;
    private final String mTitle;
    private final int mPrimaryColor;
    private final RequestHolder mPaletteRequest = new RequestHolder();
    private final int mWideImageResId;
    private Palette mPalette0;

    public Item(Context context, String className, String title, int wideImageResId, int primaryColor) {
        // Only the application context is kept, so an item that outlives a screen does not hold
        // that activity, and the Glide load below follows the application's lifecycle rather than
        // one activity's.
        mContext = context.getApplicationContext();
        mClassName = className;
        mTitle = title;
        mPrimaryColor = primaryColor;
        mWideImageResId = wideImageResId;
        // Every new item starts its palette load at once; the result arrives later, through the
        // target below.
        loadPalette();
    }

    public String getClassName() {
        return mClassName;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    public Palette getPalette0() {
        return mPalette0;
    }

    /** The wide image number index, or null when the item has none. */
    public ImageInfo.Builder wideImage(int index) {
        // Only index 0 exists, and resource id 0 means no image: wideImage(1), or any index on an
        // item made with 0, gives null, which loadImageSrc treats as "clear the view".
        if (index != 0 || mWideImageResId == 0) {
            return null;
        }
        // No fallbackColor is set here, so the builder's color stays 0, which a ColorDrawable
        // draws as transparent.
        return new ImageInfo.Builder(mWideImageResId);
    }

    public AutoColor auto(Palette palette, int fallbackColor) {
        return new AutoColor(palette, fallbackColor);
    }

    public ColorStateList cardBackgroundColor(AutoColor auto, CardView card, CardWide01Binding defaultLayoutBinding) {
        return ColorStateList.valueOf(auto.getColor());
    }

    private void loadPalette() {
        if (mWideImageResId == 0) {
            return;
        }
        // asBitmap makes Glide deliver a Bitmap, which Palette.from needs; no view is involved, so
        // the target only receives the result.
        Glide.with(mContext).load(mWideImageResId).asBitmap()
                .signature(GlideUtils.getSignatureForImageLoadFromResource(mContext))
                .into(new StatelessTarget<Bitmap>(mPaletteRequest) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // generate() works synchronously on the thread Glide delivers on; the
                        // notify comes after the field is set, so observers read the new palette.
                        mPalette0 = Palette.from(resource).generate();
                        notifyPropertyChanged(PROPERTY_PALETTE_0);
                    }

                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        // Asking for the original size makes Glide decode the whole image unscaled
                        // for the palette.
                        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    }
                });
    }

    /** Loads the image into the view; a null info clears it. */
    public static void loadImageSrc(ImageView view, ImageInfo.Builder info) {
        if (info == null) {
            // Clearing first cancels any pending load on this view, so a result meant for an
            // earlier item cannot land after the image has been removed.
            Glide.clear(view);
            view.setImageDrawable(null);
            return;
        }
        ImageInfo image = info.build();
        // One drawable serves as both placeholder and error image, so the card shows the fallback
        // color while loading and when the resource fails.
        ColorDrawable fallback = new ColorDrawable(image.fallbackColor);
        Glide.with(view.getContext()).load(image.resId)
                .signature(GlideUtils.getSignatureForImageLoadFromResource(view.getContext()))
                .placeholder(fallback).error(fallback).into(view);
    }

    /** Opens the entry: starts its activity, or runs its runIntent(Context). */
    public void onClick(View view, ItemViewHolder holder) {
        Context context = view.getContext();
        try {
            // mClassName must be a fully qualified name; a missing class only logs.
            Class<?> entryClass = Class.forName(mClassName);
            if (Activity.class.isAssignableFrom(entryClass)) {
                Intent intent = new Intent(context, entryClass);
                // Starting an activity from a context that is not an activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                // Any other class needs a public no-argument constructor and a public
                // runIntent(Context); a fresh instance is made for every click.
                entryClass.getMethod("runIntent", Context.class).invoke(entryClass.newInstance(), context);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Cannot open " + mClassName, e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Cannot open " + mClassName, e);
        } catch (InstantiationException e) {
            Log.e(TAG, "Cannot open " + mClassName, e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Cannot open " + mClassName, e);
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever runIntent itself threw; in each caught case
            // the click does nothing beyond the log.
            Log.e(TAG, "Cannot open " + mClassName, e);
        }
    }

    public static class ImageInfo {
        final int resId;
        final int fallbackColor;

        ImageInfo(int resId, int fallbackColor) {
            this.resId = resId;
            this.fallbackColor = fallbackColor;
        }

        public static class Builder {
            private final int mResId;
            private int mFallbackColor;

            public Builder(int resId) {
                mResId = resId;
            }

            public Builder fallbackColor(int color) {
                mFallbackColor = color;
                return this;
            }

            public ImageInfo build() {
                return new ImageInfo(mResId, mFallbackColor);
            }
        }
    }
}
