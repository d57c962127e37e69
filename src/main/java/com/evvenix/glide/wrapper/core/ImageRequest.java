package com.evvenix.glide.wrapper.core;

import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The loader's own way to open an image url as a stream (used through {@code RequestManager.using}):
 * http and https urls are fetched over the network, file urls and absolute paths are read from disk.
 * Any other url fails when it is loaded.
 */
public class ImageRequest implements StreamModelLoader<String> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        if (model != null && (model.startsWith("http://") || model.startsWith("https://"))) {
            return new HttpUrlFetcher(new GlideUrl(model));
        }
        return new LocalFileFetcher(model);
    }

    static class LocalFileFetcher implements DataFetcher<InputStream> {
        private final String model;
        private InputStream stream;

        LocalFileFetcher(String model) {
            this.model = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            File file = toFile(model);
            if (file == null) {
                throw new IOException("Unsupported image url: " + model);
            }
            stream = new FileInputStream(file);
            return stream;
        }

        private static File toFile(String model) {
            if (model == null) {
                return null;
            }
            if (model.startsWith("file://")) {
                String path = Uri.parse(model).getPath();
                return path == null ? null : new File(path);
            }
            return model.startsWith("/") ? new File(model) : null;
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public String getId() {
            return model;
        }

        @Override
        public void cancel() {
        }
    }
}
