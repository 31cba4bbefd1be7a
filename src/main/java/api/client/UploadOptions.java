package api.client;

/**
 * Options for a mission-package upload. The uploads made here pass none.
 */
public final class UploadOptions {
}
