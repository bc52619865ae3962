package app.fileloader;

import decoding.DecodeOptions;
import decoding.Decoder;

import resource.DecodedResource;

import java.io.File;

/**
 * Decoder that wraps a File in a fetcher with no decoding, so width, height and options have no
 * effect.
 */
public class FileModelLoader implements Decoder<File, File> {

    @Override
    public DecodedResource<File> decode(File file, int width, int height, DecodeOptions options) {
        return new FileDataFetcher(file);
    }

    @Override
    public boolean canDecode(File file, DecodeOptions options) {
        // Accepts every file; failures can only surface later, when the fetcher reads the file.
        return true;
    }
}
