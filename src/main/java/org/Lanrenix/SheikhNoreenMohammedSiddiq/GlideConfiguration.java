package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;

import com.bumptech.glide.d.a_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a_2 {	
	@Override
	public void applyOptions(Context context, f_2 builder) {
		// Every load built with this builder uses the PREFER_ARGB_8888 setting.
		builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
	}

	@Override
	public void registerComponents(Context context, e_2 registry) {
	}
}
