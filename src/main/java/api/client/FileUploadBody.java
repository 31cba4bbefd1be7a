/*
 * Streams a file as an OkHttp request body and reports progress to an optional ValueSink after
 * each read. Each report carries the bytes sent so far and the fraction done. The length given to
 * OkHttp is the file's size at the moment it is asked.
 */
package api.client;

import java.io.File;
import java.io.FileNotFoundException;

import javax.annotation.Nullable;
import lombok.SneakyThrows;

final class FileUploadBody extends okhttp3.RequestBody {

    private final File file;
    @Nullable
    private final ValueSink progressListener;
    @Nullable
    private final okhttp3.MediaType mediaType;

    public FileUploadBody(final File file, @Nullable final ValueSink progressListener, @Nullable final UploadOptions uploadOptions,
                         @Nullable final okhttp3.MediaType mediaType) {
        this.file = file;
        this.progressListener = progressListener;
        this.mediaType = mediaType;
    }

    @Override
    public long contentLength() {
            return file.length();
    }

    @Override
    public @Nullable okhttp3.MediaType contentType() {
        return mediaType;
    }

    @Override
    @SneakyThrows
    public void writeTo(final okio.BufferedSink sink) throws FileNotFoundException {
        okio.Source source = null;
        try {
            source = okio.Okio.source(file);
            // Float division gives the fraction: a 20000-byte file read in full 8192-byte chunks
            // reports totals 8192, 16384 and 20000 with about 0.41, 0.82 and 1.0. An empty file
            // reads nothing, so there is no division and no callback.
            final float fileLength = contentLength();
            long totalRead = 0;
            long read = 0;
            // each read requests up to one 8 KiB segment
            long bufferSize = 8192;
            while ((read = source.read(sink.buffer(), bufferSize)) > 0) {
                totalRead += read;
                if (progressListener != null) {
                    progressListener.accept(totalRead, (float) totalRead / fileLength);
                }
            }
        } finally {
            // Closes the file source even when writing fails; the sink belongs to OkHttp and is
            // not closed here.
            okhttp3.internal.Util.closeQuietly(source);
        }
    }
}
