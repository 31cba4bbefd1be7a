/*
 * Wraps one content item for display and download handling. At construction it fixes the name, a
 * localized description built from the creator and submission date, and a readable size. It also
 * derives three state streams from the repository's download ticket for the item's uid. The ticket
 * stream is multicast and replays its latest ticket, so the downloading, openable and progress
 * streams share one repository subscription while any subscriber remains. Download requests go to
 * the download controller; open requests either open a finished download's file or, when the
 * ticket is not openable, remove the stored ticket.
 */
package app.teamcontent;

import android.text.format.DateFormat;

import api.client.ContentItem;
import app.data.StringProvider;
import app.download.DownloadController;
import app.download.DownloadRepository;
import app.download.DownloadTicket;
import com.ralvaza.caltenix.R;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.math.RoundingMode;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.Date;

public final class ContentItemViewModel {
    private final ContentItem contentItem;
    private final long sizeBytes;
    private final Observable<Boolean> isDownloading;
    private final Observable<Boolean> isOpenable;
    private final DownloadController downloadMonitorService;
    private final DownloadRepository downloadsRepository;
    private final String name;
    private final String uid;
    private final Date submissionDate;
    private final String mime;
    private final StringProvider stringProvider;
    private final String sizeText;
    private final Observable<DownloadTicket> ticketObservable;
    private final Observable<Integer> progress;
    private final String description;

    public ContentItemViewModel(StringProvider stringProvider, ContentItem contentItem, DownloadController downloadMonitorService, DownloadRepository downloadsRepository) {
        Intrinsics.checkNotNullParameter(stringProvider, "stringProvider");
        Intrinsics.checkNotNullParameter(contentItem, "contentItem");
        Intrinsics.checkNotNullParameter(downloadMonitorService, "downloadMonitorService");
        Intrinsics.checkNotNullParameter(downloadsRepository, "downloadsRepository");

        this.stringProvider = stringProvider;
        this.contentItem = contentItem;
        this.downloadMonitorService = downloadMonitorService;
        this.downloadsRepository = downloadsRepository;
        String name = contentItem.getName();
        Intrinsics.checkNotNullExpressionValue(name, "contentItem.name");
        this.name = name;
        // Formatted once, so later changes to the item's creator or date do not reach the
        // description.
        this.description = stringProvider.format(R.string.string_content_description, new Object[]{contentItem.getCreator(), formatDate(contentItem.getSubmissionTime().getTimestamp())});
        this.sizeText = formatSize(contentItem.getSize());
        String uid = contentItem.getUid();
        Intrinsics.checkNotNullExpressionValue(uid, "contentItem.uid");
        this.uid = uid;
        String mime = contentItem.getMime();
        Intrinsics.checkNotNullExpressionValue(mime, "contentItem.mime");
        this.mime = mime;
        this.sizeBytes = contentItem.getSize();
        Date dateF = contentItem.getSubmissionTime().getTimestamp();
        Intrinsics.checkNotNullExpressionValue(dateF, "contentItem.submissionTime.timestamp");
        this.submissionDate = dateF;
        // share plus replay(1) plus refCount lets one repository subscription serve every
        // subscriber while any exist, and gives each new subscriber the latest ticket at once.
        // Taking one ticket in getOpenRequest relies on that cached value while the row's streams
        // are active.
        Observable<DownloadTicket> tickets =
                downloadsRepository
                        .observeTicket(contentItem.getUid())
                        .share()
                        .replay(1)
                        .refCount();
        Intrinsics.checkNotNullExpressionValue(tickets, "downloadsRepository.getT\u2026)\n            .refCount()");
        this.ticketObservable = tickets;
        Observable<Boolean> downloading =
                ticketObservable
                        .map(ContentItemViewModel::isTicketDownloading);
        Intrinsics.checkNotNullExpressionValue(downloading, "ticketObservable\n       \u2026          }\n            }");
        this.isDownloading = downloading;
        Observable<Boolean> openable =
                ticketObservable
                        .map(ContentItemViewModel::isTicketOpenable);
        Intrinsics.checkNotNullExpressionValue(openable, "ticketObservable\n       \u2026          }\n            }");
        this.isOpenable = openable;
        Observable<Integer> progressStream =
                ticketObservable
                        .map(ContentItemViewModel::ticketProgress);
        Intrinsics.checkNotNullExpressionValue(progressStream, "ticketObservable\n       \u2026          }\n            }");
        this.progress = progressStream;
    }

    /**
     * Returns progress as a whole percent. For 512 of 2048 bytes: 512 / 2048 = 0.25, times 100 =
     * 25. A placeholder ticket reports 0.
     */
    private static final Integer ticketProgress(DownloadTicket ticket) {
        Intrinsics.checkNotNullParameter(ticket, "ticket");
        return ticket.isPlaceholder() ? 0 : Math.round((float) ticket.getBytesDownloaded() / ticket.getTotalSize() * 100.0F);
    }

    /**
     * Scales by powers of 1000 and keeps at most one decimal, rounding half up. 1,250 bytes gives
     * 1.25, shown as 1.3 KB. 2,000,000 shows as 2 MB because #.# drops a zero fraction. Any size
     * below 1000 stays in Bytes. The decimal separator follows the default locale.
     */
    private final String formatSize(long size) {
        String unit = "";
        double divisor = 1.0;
        // The int product 1000*1000*1000 is 1,000,000,000, which fits below Integer.MAX_VALUE; it
        // is widened when compared with the long size.
        if (size >= 1000 * 1000 * 1000) {
            unit = "GB";
            divisor = 1000 * 1000 * 1000;
        } else if (size >= 1000 * 1000) {
            unit = "MB";
            divisor = 1000 * 1000;
        } else if (size >= 1000) {
            unit = "KB";
            divisor = 1000.0;
        } else {
            unit = "Bytes";
            divisor = 1.0;
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(size/divisor) + " " + unit;
    }

    /**
     * The date pattern comes from a string resource, so each locale can supply its own layout.
     */
    private final String formatDate(Date date) {
        return DateFormat.format(this.stringProvider.getString(R.string.format_date), date).toString();
    }

    // Status codes 1, 2 and 4 count as an active download
    private static final Boolean isTicketDownloading(DownloadTicket ticket) {
        Intrinsics.checkNotNullParameter(ticket, "ticket");
        // A placeholder ticket never counts as downloading, whatever its status.
        return !ticket.isPlaceholder() && (ticket.getStatus() == 1 || ticket.getStatus() == 4 || ticket.getStatus() == 2);
    }

    // Status code 8 is a finished download; the local file must still exist
    private static final Boolean isTicketOpenable(DownloadTicket ticket) {
        Intrinsics.checkNotNullParameter(ticket, "ticket");
        boolean finished = ticket.getStatus() == 8;
        if (!ticket.isPlaceholder() && finished) {
            // An empty local URI means there is no file to check, so the ticket is not openable.
            // Otherwise the text is parsed as a file URI and the file must exist now. URI.create
            // throws on malformed text, and File(URI) throws on a non-file URI.
            return ticket.getLocalUri().length() > 0 ? new File(URI.create(ticket.getLocalUri())).exists() : false;
        }
        return Boolean.FALSE;
    }

    /**
     * When openable, takes one ticket from the replayed stream and hands it to the controller to
     * open. Otherwise it removes this uid's repository entry, so a finished ticket whose file is
     * gone is dropped.
     */
    private static final CompletableSource openIfOpenable(ContentItemViewModel this$0, Boolean openable) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(openable, "openable");
        return openable.booleanValue() ? this$0.ticketObservable.take(1L).flatMapCompletable(ticket -> openWithTicket(this$0, ticket)) : this$0.removeRepositoryTicket();
    }

    private static final CompletableSource openWithTicket(ContentItemViewModel this$0, DownloadTicket ticket) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(ticket, "ticket");
        return this$0.downloadMonitorService.openTicket(ticket);
    }

    /**
     * The row subscribes to this once per download click.
     */
    public final Completable getDownloadRequest() {
        return this.downloadMonitorService.enqueue(this.contentItem);
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getName() {
        return this.name;
    }

    public final Date getSubmissionDate() {
        return this.submissionDate;
    }

    public final Observable<Integer> getProgressObservable() {
        return this.progress;
    }

    public final long getSize() {
        return this.sizeBytes;
    }

    public final String getSizeText() {
        return this.sizeText;
    }

    /**
     * Removes the repository entry for this content uid.
     */
    public final Completable removeRepositoryTicket() {
        String uid = this.contentItem.getUid();
        Intrinsics.checkNotNullExpressionValue(uid, "contentItem.uid");
        return this.downloadsRepository.removeByContentId(uid);
    }

    public final Observable<Boolean> isDownloadingObservable() {
        return this.isDownloading;
    }

    public final Observable<Boolean> isOpenableObservable() {
        return this.isOpenable;
    }

    /**
     * Reads the openable state once and then opens the file or removes the ticket. The
     * file-existence check runs again at this moment, so a file deleted since the last state
     * change is caught here.
     */
    public final Completable getOpenRequest() {
        ContentItemViewModel self = this;
        Completable openRequest =
                this.isOpenable
                        .take(1)
                        .flatMapCompletable(openable -> openIfOpenable(self, openable));
        Intrinsics.checkNotNullExpressionValue(openRequest, "isOpenable.take(1)\n     \u2026      }\n                }");
        return openRequest;
    }
}
