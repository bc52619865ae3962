/*
 * Asks each image header parser in turn for an image's orientation or type and returns the first
 * definite answer. Parsers are tried in list order, so an earlier parser wins whenever it answers.
 * A stream without mark support is wrapped in a RecyclableBufferedInputStream that borrows its
 * buffers from the array pool. The stream is then marked once and reset after every parser, and a
 * buffer is rewound the same way, so each parser starts reading at the same position.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class ImageHeaderUtils {
    /**
     * Returns the orientation reported by the first parser that finds one, or -1 if the stream
     * is null or no parser reports an orientation.
     */
    public static int getOrientation(ArrayPool arrayPool, InputStream is, List<ImageHeaderParser> parsers) throws IOException {
        if (is == null) {
            return -1;
        }

        // Wrapping is required because the mark and reset calls below need a stream that can
        // rewind.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, arrayPool);
        }

        // 5 MiB read limit so every parser can rewind to the start
        is.mark(5242880);

        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                int orientation = parser.getOrientation(is, arrayPool);
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                // This sits in a finally block, so it runs whether the parser returned a value,
                // returned -1 or threw. The next parser therefore always starts at the mark.
                is.reset();
            }
        }
        return -1;
    }

    /**
     * Follows the same first-answer-wins loop as getOrientation, but over a ByteBuffer. A null
     * buffer or an empty parser list gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getTypeFromBuffer(List<ImageHeaderParser> parsers, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                ImageHeaderParser.ImageType type = parser.getType(byteBuffer);

                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                // Rewinding sets the position back to zero, so each parser sees the buffer from
                // its start even if the previous parser advanced it.
                ByteBufferUtil.rewind(byteBuffer);
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Stream version of type detection, with the same null handling and mark/reset pattern as
     * getOrientation.
     */
    public static ImageHeaderParser.ImageType getTypeFromStream(ArrayPool byteArrayPool, InputStream is, List<ImageHeaderParser> parsers) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // 5 MiB read limit so every parser can rewind to the start
        is.mark(5242880);

        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                ImageHeaderParser.ImageType type = parser.getType(is);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                is.reset();
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

}
