package com.ixlerel.dev291430.app682247;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {

    @Override
    public final void a(GlideBuilder builder) {
        // Puts PREFER_ARGB_8888, four bytes per pixel, into the builder passed in.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
