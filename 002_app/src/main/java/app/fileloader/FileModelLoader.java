/*
 * A Glide resource decoder that passes a File through unchanged by wrapping it in a FileResource,
 * ignoring width, height and options.
 */
package app.fileloader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

public class FileModelLoader implements ResourceDecoder<File, File> {

    @Override
    public Resource<File> decode(File file, int width, int height, Options options) {
        return new FileResource(file);
    }

    @Override
    public boolean handles(File file, Options options) {
        // Returns true for every file and option set without looking at either.
        return true;
    }
}
