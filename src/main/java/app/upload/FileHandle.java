package app.upload;

/**
 * Progress of an upload: the bytes sent so far and the share of the file they make.
 */
public final class FileHandle {

    private final long bytesCopied;
    /**
     * A share of the file, so 512 bytes sent of 1024 gives 0.5.
     */
    private final float progress;

    public FileHandle(long bytesCopied, float progress) {
        this.bytesCopied = bytesCopied;
        this.progress = progress;
    }

}
