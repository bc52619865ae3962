/*
 * Glide decoder that parses an SVG from a stream. When the request gives a size, it sets the
 * document's width and height to that size.
 */
package svg;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/** Reads an SVG document from an image stream for Glide, sized to the request when it gives one. */
public class SvgStreamDecoder implements ResourceDecoder<InputStream, SVG> {
    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
        // Claims every stream. A stream that is not SVG fails later, in decode, with an
        // IOException.
        return true;
    }

    @Override
    public Resource<SVG> decode(@NonNull InputStream source, int width, int height, @NonNull Options options)
            throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            // SIZE_ORIGINAL means no target size, so that dimension is left as the document has
            // it. For example, a request of 100 by SIZE_ORIGINAL sets only the width.
            if (width != Target.SIZE_ORIGINAL) {
                svg.setDocumentWidth(width);
            }
            if (height != Target.SIZE_ORIGINAL) {
                svg.setDocumentHeight(height);
            }
            return new SimpleResource<>(svg);
        } catch (SVGParseException e) {
            // Parse errors are wrapped in IOException, the checked type that decode declares, so
            // the load fails through the decoder's normal error path.
            throw new IOException("Cannot load SVG from stream", e);
        }
    }
}
