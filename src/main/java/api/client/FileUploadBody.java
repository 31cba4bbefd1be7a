package api.client;

import java.io.File;
import java.io.FileNotFoundException;

import javax.annotation.Nullable;

final class FileUploadBody extends d6.z_2 {

    private final File file;
    @Nullable
    private final ValueSink progressListener;
    @Nullable
    private final d6.t_2 mediaType;

    public FileUploadBody(final File file, @Nullable final ValueSink progressListener, @Nullable final UploadOptions uploadOptions,
                         @Nullable final d6.t_2 mediaType) {
        this.file = file;
        this.progressListener = progressListener;
        this.mediaType = mediaType;
    }

    @Override
    public long a() {
            return file.length();
    }

    @Override
    public @Nullable d6.t_2 b() {
        return mediaType;
    }

    @Override
    public void g(final o6.d_2 sink) throws FileNotFoundException {
        o6.s_2 source = null;
        try {
            source = o6.l_2.f(file);
            final float fileLength = a();
            long totalRead = 0;
            long read = 0;
            // each read requests as many bytes as the sink's buffer currently holds
            long bufferSize = sink.b().size();
            while ((read = source.L(sink.b(), bufferSize)) > 0) {
                totalRead += read;
                if (progressListener != null) {
                    progressListener.accept(totalRead, (float) totalRead / fileLength);
                }
            }
        } finally {
            e6.c_2.g(source);
        }
    }
}
