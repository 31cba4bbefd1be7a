/*
 * Opens a downloaded file in another app. open wraps the work in a Completable, so nothing runs
 * until it is subscribed. launchChooser then turns the ticket's local URI into a FileProvider
 * content URI under the authority "<package>.provider" and guesses the MIME type from the text
 * after the last dot. It starts a chooser for a VIEW intent that grants read access to that URI.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

import io.reactivex.Completable;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class ContextUriLauncher implements UriLauncher {
	private final Context context;
	
	public ContextUriLauncher(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		this.context = context;
	}
	
	// Opens the downloaded file through the app's file provider, letting the user pick a viewer.
	private static final void launchChooser(DownloadTicket downloadTicket, ContextUriLauncher launcher) {
		Intrinsics.checkNotNullParameter(downloadTicket, "$downloadTicket");
		Intrinsics.checkNotNullParameter(launcher, "this$0");
		// Only the path of the parsed local URI is kept, so the ticket must hold a file URI, and
		// FileProvider.getUriForFile rejects a file outside the provider's configured roots.
		File file = new File(Uri.parse(downloadTicket.getLocalUri()).getPath());
		Uri contentUri = FileProvider.getUriForFile(launcher.context.getApplicationContext(),
				launcher.context.getApplicationContext().getPackageName() + ".provider", file);
		String extension = StringsKt.substringAfterLast(downloadTicket.getLocalUri(), ".", downloadTicket.getLocalUri());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent viewIntent = new Intent("android.intent.action.VIEW");
		viewIntent.setDataAndType(contentUri, mimeType);
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The chooser is what is started, so it needs the new-task flag as well.
		launcher.context.startActivity(Intent.createChooser(viewIntent, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	@Override
	public Completable open(final DownloadTicket downloadTicket) {
		Intrinsics.checkNotNullParameter(downloadTicket, "downloadTicket");
		// Completable.fromAction turns anything thrown while building or starting the intent into
		// an onError for the subscriber.
		Completable completable = Completable.fromAction(() -> ContextUriLauncher.launchChooser(downloadTicket, this));
		Intrinsics.checkNotNullExpressionValue(completable, "fromAction {\n           …enIntent, \"\"))\n\n        }");
		return completable;
	}
}
