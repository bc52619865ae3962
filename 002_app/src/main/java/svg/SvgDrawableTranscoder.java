/*
 * Glide transcoder that renders a decoded SVG into a drawable backed by a picture.
 */
package svg;

import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

/** Turns a decoded SVG document into a drawable of its rendered picture. */
public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {
    @Override
    public Resource<PictureDrawable> transcode(@NonNull Resource<SVG> toTranscode, @NonNull Options options) {
        // renderToPicture records the document at its document size, which SvgStreamDecoder may
        // already have set to the requested width and height.
        return new SimpleResource<>(new PictureDrawable(toTranscode.get().renderToPicture()));
    }
}
