package app.download;

import s5.Intrinsics;

/**
 * Exception carrying a non-null message about a failed download.
 */
public final class DownloadException extends Exception {
	public DownloadException( String message ) {
		Intrinsics.e( message, "message" );
		super( message );
	}
}
