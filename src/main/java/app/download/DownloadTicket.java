/*
 * Immutable value holding one download's state: its ids, title, byte counts, status code and local
 * file URI. copy builds a new ticket from explicit values. copyWithDefaults lets a caller change
 * chosen fields and keep the rest by passing a bit mask. equals and hashCode cover all seven
 * fields. Companion.empty gives a placeholder whose negative id makes isPlaceholder true.
 */
package app.download;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadTicket {
	
	/**
	 * A negative value marks a placeholder ticket; see isPlaceholder.
	 */
	private final long downloadId;
	private final String contentId;
	private final String title;
	private final long bytesDownloaded;
	/**
	 * SystemDownloadController divides by this for its progress log, and empty() sets it to 1
	 * rather than 0.
	 */
	private final long totalSize;
	private final int status;
	/**
	 * Never null; SystemDownloadController stores "" when the download manager has no local URI
	 * yet.
	 */
	private final String localUri;
	public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
	
	public DownloadTicket( long downloadId, String contentId, String title, long bytesDownloaded, long totalSize, int status, String localUri ) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		Intrinsics.checkNotNullParameter(title, "title");
		Intrinsics.checkNotNullParameter(localUri, "localUri");
		this.downloadId = downloadId;
		this.contentId = contentId;
		this.title = title;
		this.bytesDownloaded = bytesDownloaded;
		this.totalSize = totalSize;
		this.status = status;
		this.localUri = localUri;
	}
	
	public final DownloadTicket copy( long downloadId, String contentId, String title, long bytesDownloaded, long totalSize,
		int status, String localUri ) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		Intrinsics.checkNotNullParameter(title, "title");
		Intrinsics.checkNotNullParameter(localUri, "localUri");
		return new DownloadTicket( downloadId, contentId, title, bytesDownloaded, totalSize, status, localUri );
	}
	
	// Each bit set in mask keeps the ticket's own value for that field instead of the argument.
	public static DownloadTicket copyWithDefaults( DownloadTicket ticket, long downloadId, String contentId, String title, long bytesDownloaded, long totalSize, int status, String localUri,
		int mask, Object marker ) {

		// Bits are 1 downloadId, 2 contentId, 4 title, 8 bytesDownloaded, 16 totalSize, 32 status
		// and 64 localUri, and marker is ignored. For example, 119 is 127 minus 8, so only
		// bytesDownloaded comes from the arguments. A null string whose bit is clear reaches copy
		// and fails its not-null check.
		if ( ( mask & 1 ) != 0 ) {
			downloadId = ticket.downloadId;
		}

		if ( ( mask & 2 ) != 0 ) {
			contentId = ticket.contentId;
		}

		if ( ( mask & 4 ) != 0 ) {
			title = ticket.title;
		}
		
		if ( ( mask & 8 ) != 0 ) {
			bytesDownloaded = ticket.bytesDownloaded;
		}
		
		if ( ( mask & 16 ) != 0 ) {
			totalSize = ticket.totalSize;
		}
		
		if ( ( mask & 32 ) != 0 ) {
			status = ticket.status;
		}
		
		if ( ( mask & 64 ) != 0 ) {
			localUri = ticket.localUri;
		}
		
		return ticket.copy( downloadId, contentId, title, bytesDownloaded, totalSize, status, localUri );
	}
	
	public final long getBytesDownloaded() {
		return this.bytesDownloaded;
	}
	
	public final String getContentId() {
		return this.contentId;
	}
	
	public final long getDownloadId() {
		return this.downloadId;
	}
	
	@Override
	public boolean equals( Object other ) {
		if ( this == other ) {
			return true;
		} else if ( !( other instanceof DownloadTicket ) ) {
			return false;
		} else {
			DownloadTicket ticket = ( DownloadTicket )other;
			if ( this.downloadId != ticket.downloadId ) {
				return false;
			} else if ( !Intrinsics.areEqual( this.contentId, ticket.contentId ) ) {
				return false;
			} else if ( !Intrinsics.areEqual( this.title, ticket.title ) ) {
				return false;
			} else if ( this.bytesDownloaded != ticket.bytesDownloaded ) {
				return false;
			} else if ( this.totalSize != ticket.totalSize ) {
				return false;
			} else if ( this.status != ticket.status ) {
				return false;
			} else if ( !Intrinsics.areEqual( this.localUri, ticket.localUri ) ) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	public final String getLocalUri() {
		return this.localUri;
	}
	
	public final int getStatus() {
		return this.status;
	}
	
	public final String getTitle() {
		return this.title;
	}
	
	@Override
	public int hashCode() {
		// Folds the fields in the same order as equals with the usual multiply-by-31 chain. No
		// string field can be null, so this never throws.
		int result = ( ( ( ( ( ( Long.hashCode( this.downloadId ) * 31 + this.contentId.hashCode() )
				* 31 + this.title.hashCode() )
				* 31 + Long.hashCode( this.bytesDownloaded ) ) * 31 + Long.hashCode( this.totalSize ) ) * 31 + this.status ) * 31 )
			+ this.localUri.hashCode();
		return result;
	}
	
	public final long getTotalSize() {
		return this.totalSize;
	}
	
	public final boolean isPlaceholder() {
		return this.downloadId < 0L;
	}
	
	@Override
	public String toString() {
		return "DownloadTicket(downloadId=" + this.downloadId + ", contentId=" + this.contentId + ", title=" + this.title
		+ ", bytesDownloaded=" + this.bytesDownloaded + ", totalSize=" + this.totalSize + ", status=" + this.status
		+ ", localUri=" + this.localUri + ")";
	}
	
	public static final class Companion {
		private Companion() {
		}
		
		public Companion( DefaultConstructorMarker marker ) {
			this();
		}
		
		public final DownloadTicket empty() {
			// Id -1 makes this a placeholder. Status is -1 and totalSize is 1.
			return new DownloadTicket(-1L, "", "", 0L, 1L, -1, "");
		}
	}
}
