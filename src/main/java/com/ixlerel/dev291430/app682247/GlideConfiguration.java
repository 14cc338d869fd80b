/*
 * Glide module that asks Glide to decode bitmaps preferring ARGB_8888 and registers no extra
 * components.
 */
package com.ixlerel.dev291430.app682247;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // ARGB_8888 uses four bytes per pixel and keeps alpha.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
