package app.teamcontent;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.maincontent.ItemViewHolder;
import app.maincontent.SelectableListAdapter;
import app.session.PermissionCheckKt;
import app.util.DisposableExtensions;
import com.ralvaza.caltenix.R;
import g5.j_2;
import h4.e_2;
import h4.h_2;
import s5.k_2;

/**
 * Each row shows one content item with download, progress and open controls bound to its view
 * model.
 */
public final class ContentItemAdapter extends SelectableListAdapter<ContentItemViewModel> {
    public ContentItemAdapter() {
        super(false, null);
    }

    @Override
    public ItemViewHolder<ContentItemViewModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        k_2.e(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_caltenix_conten_item, parent, false);
        k_2.d(view, "view");
        return new ContentItemViewHolder(view);
    }

    @Override
    public void onViewRecycled(ItemViewHolder<ContentItemViewModel> holder) {
        k_2.e(holder, "holder");
        ((ContentItemViewHolder) holder).dispose();
        super.onViewRecycled(holder);
    }

    private final class ContentItemViewHolder extends ItemViewHolder<ContentItemViewModel> {
        private final ImageButton downloadButton;
        private ContentItemViewModel item;
        private final TextView nameView;
        private final ImageButton openButton;
        private final ProgressBar progressBar;
        private final TextView descriptionView;
        private final TextView sizeView;
        private l4.a_2 subscriptions;

        public ContentItemViewHolder(View itemView) {
            super(itemView);
            k_2.e(itemView, "itemView");
            this.nameView = (TextView) itemView.findViewById(R.id.txtContentItemName);
            this.descriptionView = (TextView) itemView.findViewById(R.id.txtContentItemDescription);
            this.sizeView = (TextView) itemView.findViewById(R.id.txtSize);
            this.downloadButton = (ImageButton) itemView.findViewById(R.id.btnDownload);
            this.openButton = (ImageButton) itemView.findViewById(R.id.btnOpen);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarDownloading);
            this.subscriptions = new l4.a_2();
        }

        private final void subscribe() {
            // Holders are reused across items, so old subscriptions must be dropped before new
            // ones are made for the current item.
            disposeSubscriptions();
            this.subscriptions = new l4.a_2();
            t6.a_2.a("Creating subscriptions");
            ContentItemViewHolder self = this;
            // Each download button click starts the item's download request. Errors are logged,
            // not rethrown.
            DisposableExtensions.addTo(t2.a_2.a(this.downloadButton).A0(k4.a_2.a()).Q(it -> startDownloadRequest(self, it)).o(e5.a_2.b()).m(
                        ContentItemViewHolder::logDownloadStart,
                        ContentItemViewHolder::logDownloadError),
                    this.subscriptions);
            l4.a_2 subscriptions = this.subscriptions;
            ContentItemViewModel itemViewModel = this.item;
            // item is set in bind before subscribe runs, so this branch only runs if subscribe is
            // called before bind.
            if (itemViewModel == null) {
                k_2.o("itemViewModel");
                itemViewModel = null;
            }
            h_2<Boolean> downloading = itemViewModel.isDownloadingObservable().y();
            ContentItemViewModel itemViewModel2 = this.item;
            if (itemViewModel2 == null) {
                k_2.o("itemViewModel");
                itemViewModel2 = null;
            }
            // Download and openable states are combined so visibility is always decided from both
            // at once.
            subscriptions.d(h_2.p(downloading, itemViewModel2.isOpenableObservable().y(), ContentItemViewHolder::combineStates)
                    .A0(e5.a_2.a())
                    .g0(k4.a_2.a())
                    .x0(pair -> updateButtonVisibility(self, pair), ContentItemViewHolder::logVisibilityError));
            l4.a_2 subscriptions2 = this.subscriptions;
            ContentItemViewModel itemViewModel3 = this.item;
            if (itemViewModel3 == null) {
                k_2.o("itemViewModel");
                itemViewModel3 = null;
            }
            // Progress updates are applied to the bar on the thread set by g0.
            subscriptions2.d(itemViewModel3.getProgressObservable().y().A0(e5.a_2.a()).g0(k4.a_2.a()).x0(progress -> updateProgress(self, progress), ContentItemViewHolder::logProgressError));
            // Each open button click runs the item's open request.
            this.subscriptions.d(t2.a_2.a(this.openButton).A0(k4.a_2.a()).g0(e5.a_2.b()).Q(it -> openFileRequest(self, it)).m(ContentItemViewHolder::logOpenFile, ContentItemViewHolder::logOpenError));
        }

        private static final e_2 startDownloadRequest(ContentItemViewHolder this$0, Object it) {
            k_2.e(this$0, "this$0");
            k_2.e(it, "it");
            ContentItemViewModel itemViewModel = this$0.item;
            if (itemViewModel == null) {
                k_2.o("itemViewModel");
                itemViewModel = null;
            }
            return itemViewModel.getDownloadRequest();
        }

        private static final void logDownloadStart() {
            t6.a_2.a("Starting download");
        }

        private static final void logOpenError(Throwable it) {
            t6.a_2.d(it, "Error opening file");
        }

        private static final void logDownloadError(Throwable it) {
            t6.a_2.d(it, "Error starting download");
        }

        /**
         * Pairs the two states for updateButtonVisibility; the first is downloading, the second
         * openable.
         */
        private static final j_2<Boolean, Boolean> combineStates(Boolean isDownloading, Boolean isOpenable) {
            k_2.e(isDownloading, "isDownloading");
            k_2.e(isOpenable, "isOpenable");
            return new j_2<>(isDownloading, isOpenable);
        }

        private static final void updateButtonVisibility(ContentItemViewHolder this$0, j_2<Boolean, Boolean> pair) {
            k_2.e(this$0, "this$0");
            boolean isDownloading = pair.a();
            boolean isOpenable = pair.b();
            t6.a_2.f("IsDownloading: " + isDownloading + "; canOpen: " + isOpenable);
            Context context = this$0.itemView.getContext();
            k_2.d(context, "itemView.context");
            // 8 is View.GONE and 0 is View.VISIBLE.
            int visibility = 8;
            boolean canWrite = this$0.canWriteExternalStorage(context);
            // The download button is hidden while downloading, when storage can't be written, or
            // once the file can already be opened.
            int downloadVisibility = (isDownloading || !canWrite || isOpenable) ? 8 : 0;
            // Open shows only for a finished, existing file with no download running.
            int openVisibility = (isDownloading || !isOpenable) ? 8 : 0;
            int progressVisibility = isDownloading ? 0 : visibility;
            this$0.downloadButton.setVisibility(downloadVisibility);
            this$0.progressBar.setVisibility(progressVisibility);
            // The bar is enabled only while a download is running.
            this$0.progressBar.setEnabled(isDownloading);
            this$0.openButton.setVisibility(openVisibility);
        }

        private static final void logVisibilityError(Throwable it) {
            t6.a_2.d(it, "Error setting control visibility");
        }

        private static final void updateProgress(ContentItemViewHolder this$0, Integer it) {
            k_2.e(this$0, "this$0");
            t6.a_2.f("Setting progress to " + it);
            // Values come from ticketProgress, normally 0 to 100.
            this$0.progressBar.setProgress(it.intValue());
        }

        private static final void logProgressError(Throwable it) {
            t6.a_2.d(it, "Error getting/setting progress");
        }

        private static final e_2 openFileRequest(ContentItemViewHolder this$0, Object it) {
            k_2.e(this$0, "this$0");
            k_2.e(it, "it");
            ContentItemViewModel itemViewModel = this$0.item;
            if (itemViewModel == null) {
                k_2.o("itemViewModel");
                itemViewModel = null;
            }
            return itemViewModel.getOpenRequest();
        }

        private static final void logOpenFile() {
            t6.a_2.a("Opening file");
        }

        private final void disposeSubscriptions() {
            t6.a_2.a("Disposing Subscriptions");
            this.subscriptions.b();
            this.subscriptions.g();
        }

        // From API 29 no write permission is needed; below API 23 downloads are not offered
        private final boolean canWriteExternalStorage(Context context) {
            // Below 23 this returns false, which keeps the download button hidden.
            int sdkVersion = Build.VERSION.SDK_INT;
            return sdkVersion >= 29
                ? true
                : sdkVersion >= 23 ? PermissionCheckKt.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") : false;
        }

        @Override
        public void bind(ContentItemViewModel item) {
            k_2.e(item, "item");
            // Reset on every bind because recycled holders may carry a previous bar state.
            this.progressBar.setIndeterminate(false);
            // Must be set before subscribe, which reads item in every stream.
            this.item = item;
            this.nameView.setText(item.getName());
            this.descriptionView.setText(item.getDescription());
            this.sizeView.setText(item.getSizeText());
            subscribe();
        }

        public final void dispose() {
            disposeSubscriptions();
        }
    }
}
