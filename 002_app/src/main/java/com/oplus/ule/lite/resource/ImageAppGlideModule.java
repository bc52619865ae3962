/*
 * Configures Glide with manifest module parsing turned off and adds SVG support. SvgStreamDecoder
 * turns an InputStream into an SVG, and SvgDrawableTranscoder turns that SVG into a
 * PictureDrawable, so a PictureDrawable request from a stream source goes through both steps.
 */
package com.oplus.ule.lite.resource;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import app.card.Logger2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

import com.bumptech.glide.module.AppGlideModule;

import svg.SvgDrawableTranscoder;
import svg.SvgStreamDecoder;

public class ImageAppGlideModule extends  AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        Logger2.debug("ImageAppGlideModule", ()->"AppGlideModule registerComponents");
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
            .append(InputStream.class, SVG.class, new SvgStreamDecoder());
    }
}
