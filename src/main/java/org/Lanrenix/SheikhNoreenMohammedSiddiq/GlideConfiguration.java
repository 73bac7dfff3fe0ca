/*
 * A Glide module that asks Glide to prefer decoding bitmaps as 32-bit ARGB_8888.
 * registerComponents adds nothing, so Glide's default loaders stay in place.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {	
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(Context context, Glide registry) {
	}
}
