/*
 * Checked exception for download failures, carrying a message that must not be null.
 */
package app.download;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadException extends Exception {
	public DownloadException( String message ) {
		super( message );
		Intrinsics.checkNotNullParameter( message, "message" );
	}
}
