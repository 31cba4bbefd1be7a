/*
 * Shows each content item as a list row with its name, description and size text, plus buttons to
 * download the item or open the downloaded file, and a progress bar. The adapter inflates one row
 * layout per holder. bind stores the view model, fills in the text and then wires Rx
 * subscriptions. These subscriptions turn the item's download state into button and progress-bar
 * visibility, and turn button clicks into download or open requests. All of a holder's
 * subscriptions live in one composite, which is replaced on every bind and disposed when the row
 * is recycled, so a reused row stops reacting to its previous item.
 */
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
import io.reactivex.rxkotlin.DisposableKt;
import com.ralvaza.caltenix.R;
import kotlin.Pair;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import com.jakewharton.rxbinding2.view.RxView;
import timber.log.Timber;
import kotlin.jvm.internal.Intrinsics;

public final class ContentItemAdapter extends SelectableListAdapter<ContentItemViewModel> {
    public ContentItemAdapter() {
        super(false, null);
    }

    @Override
    public ItemViewHolder<ContentItemViewModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because the list attaches the row itself; the parent is still
        // passed so the layout root's params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_caltenix_conten_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new ContentItemViewHolder(view);
    }

    /**
     * Stops the old item's streams before the holder is reused, and the next bind subscribes
     * again. The cast holds because onCreateViewHolder only ever creates ContentItemViewHolder.
     */
    @Override
    public void onViewRecycled(ItemViewHolder<ContentItemViewModel> holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ((ContentItemViewHolder) holder).dispose();
        super.onViewRecycled(holder);
    }

    private final class ContentItemViewHolder extends ItemViewHolder<ContentItemViewModel> {
        private final ImageButton downloadButton;
        /**
         * Set by bind before subscribe runs; subscribe and both click handlers read it and throw
         * if it was never set.
         */
        private ContentItemViewModel item;
        private final TextView nameView;
        private final ImageButton openButton;
        private final ProgressBar progressBar;
        private final TextView descriptionView;
        private final TextView sizeView;
        /**
         * Holds every stream of the current binding, so a single dispose stops them all.
         */
        private CompositeDisposable subscriptions;

        public ContentItemViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.nameView = (TextView) itemView.findViewById(R.id.txtContentItemName);
            this.descriptionView = (TextView) itemView.findViewById(R.id.txtContentItemDescription);
            this.sizeView = (TextView) itemView.findViewById(R.id.txtSize);
            this.downloadButton = (ImageButton) itemView.findViewById(R.id.btnDownload);
            this.openButton = (ImageButton) itemView.findViewById(R.id.btnOpen);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarDownloading);
            this.subscriptions = new CompositeDisposable();
        }

        /**
         * Must run after item is set. It first drops the previous binding's streams, then creates
         * four: download clicks, the combined downloading and openable state, progress, and open
         * clicks.
         */
        private final void subscribe() {
            disposeSubscriptions();
            // A fresh composite is needed because the one just disposed would dispose at once each
            // stream added to it.
            this.subscriptions = new CompositeDisposable();
            Timber.d("Creating subscriptions");
            ContentItemViewHolder self = this;
            // Each download click subscribes to the item's download request, and the click value
            // itself is ignored. A request error goes to the error logger and ends this click
            // stream, so later clicks do nothing until the next bind subscribes again.
            DisposableKt.addTo(RxView.clicks(this.downloadButton).subscribeOn(AndroidSchedulers.mainThread()).flatMapCompletable(it -> startDownloadRequest(self, it)).subscribeOn(Schedulers.io()).subscribe(
                        ContentItemViewHolder::logDownloadStart,
                        ContentItemViewHolder::logDownloadError),
                    this.subscriptions);
            ContentItemViewModel itemViewModel = this.item;
            if (itemViewModel == null) {
                // The Kotlin helper always throws, so the null assignment after it is never
                // reached; the same guard repeats before each later read of item.
                Intrinsics.throwUninitializedPropertyAccessException("itemViewModel");
                itemViewModel = null;
            }
            // distinctUntilChanged drops repeated values, so visibility is recomputed only when a
            // flag actually flips.
            Observable<Boolean> downloading = itemViewModel.isDownloadingObservable().distinctUntilChanged();
            ContentItemViewModel itemViewModel2 = this.item;
            if (itemViewModel2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("itemViewModel");
                itemViewModel2 = null;
            }
            // combineLatest emits nothing until both streams have produced a value, then emits the
            // latest pair whenever either one changes. Views are updated only on the main thread.
            this.subscriptions.add(Observable.combineLatest(downloading, itemViewModel2.isOpenableObservable().distinctUntilChanged(), ContentItemViewHolder::combineStates)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pair -> updateButtonVisibility(self, pair), ContentItemViewHolder::logVisibilityError));
            ContentItemViewModel itemViewModel3 = this.item;
            if (itemViewModel3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("itemViewModel");
                itemViewModel3 = null;
            }
            // Progress updates are applied to the bar on the main thread.
            this.subscriptions.add(itemViewModel3.getProgressObservable().distinctUntilChanged().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(progress -> updateProgress(self, progress), ContentItemViewHolder::logProgressError));
            // Open clicks are handled on an IO thread because the open request checks the file
            // system and may remove a stale entry. As with downloads, an error ends this click
            // stream until the next bind.
            this.subscriptions.add(RxView.clicks(this.openButton).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).flatMapCompletable(it -> openFileRequest(self, it)).subscribe(ContentItemViewHolder::logOpenFile, ContentItemViewHolder::logOpenError));
        }

        private static final CompletableSource startDownloadRequest(ContentItemViewHolder this$0, Object it) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            Intrinsics.checkNotNullParameter(it, "it");
            ContentItemViewModel itemViewModel = this$0.item;
            if (itemViewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("itemViewModel");
                itemViewModel = null;
            }
            return itemViewModel.getDownloadRequest();
        }

        private static final void logDownloadStart() {
            Timber.d("Starting download");
        }

        private static final void logOpenError(Throwable it) {
            Timber.e(it, "Error opening file");
        }

        private static final void logDownloadError(Throwable it) {
            Timber.e(it, "Error starting download");
        }

        /**
         * Pairs the two flags so one subscriber sees both at once.
         */
        private static final Pair<Boolean, Boolean> combineStates(Boolean isDownloading, Boolean isOpenable) {
            Intrinsics.checkNotNullParameter(isDownloading, "isDownloading");
            Intrinsics.checkNotNullParameter(isOpenable, "isOpenable");
            return new Pair<>(isDownloading, isOpenable);
        }

        /**
         * Derives which control to show; 8 and 0 are View.GONE and View.VISIBLE. For example, not
         * downloading, openable and writable gives: download hidden, open shown, progress hidden.
         * While downloading, only the progress bar shows. Download is offered only when nothing is
         * in progress, the file is not openable and storage is writable.
         */
        private static final void updateButtonVisibility(ContentItemViewHolder this$0, Pair<Boolean, Boolean> pair) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            boolean isDownloading = pair.component1();
            boolean isOpenable = pair.component2();
            Timber.v("IsDownloading: " + isDownloading + "; canOpen: " + isOpenable);
            Context context = this$0.itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "itemView.context");
            int visibility = 8;
            // Checked on each emission, so a permission granted later shows the download button
            // only at the next state change.
            boolean canWrite = this$0.canWriteExternalStorage(context);
            int downloadVisibility = (isDownloading || !canWrite || isOpenable) ? 8 : 0;
            int openVisibility = (isDownloading || !isOpenable) ? 8 : 0;
            int progressVisibility = isDownloading ? 0 : visibility;
            this$0.downloadButton.setVisibility(downloadVisibility);
            this$0.progressBar.setVisibility(progressVisibility);
            this$0.progressBar.setEnabled(isDownloading);
            this$0.openButton.setVisibility(openVisibility);
        }

        private static final void logVisibilityError(Throwable it) {
            Timber.e(it, "Error setting control visibility");
        }

        /**
         * Applies the percentage computed by the view model's progress stream.
         */
        private static final void updateProgress(ContentItemViewHolder this$0, Integer it) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            Timber.v("Setting progress to " + it);
            this$0.progressBar.setProgress(it.intValue());
        }

        private static final void logProgressError(Throwable it) {
            Timber.e(it, "Error getting/setting progress");
        }

        private static final CompletableSource openFileRequest(ContentItemViewHolder this$0, Object it) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            Intrinsics.checkNotNullParameter(it, "it");
            ContentItemViewModel itemViewModel = this$0.item;
            if (itemViewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("itemViewModel");
                itemViewModel = null;
            }
            return itemViewModel.getOpenRequest();
        }

        private static final void logOpenFile() {
            Timber.d("Opening file");
        }

        /**
         * Can run more than once, for example on recycle and again on the next bind; disposing an
         * already disposed composite has no further effect.
         */
        private final void disposeSubscriptions() {
            Timber.d("Disposing Subscriptions");
            this.subscriptions.dispose();
            this.subscriptions.clear();
        }

        // From API 29 no write permission is needed; below API 23 downloads are not offered
        private final boolean canWriteExternalStorage(Context context) {
            int sdkVersion = Build.VERSION.SDK_INT;
            return sdkVersion >= 29
                ? true
                : sdkVersion >= 23 ? PermissionCheckKt.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") : false;
        }

        /**
         * Switches the bar to determinate so the percentage updates show. The item is stored
         * before subscribe reads it, and the text comes from values the view model computed once
         * when it was built.
         */
        @Override
        public void bind(ContentItemViewModel item) {
            Intrinsics.checkNotNullParameter(item, "item");
            this.progressBar.setIndeterminate(false);
            this.item = item;
            this.nameView.setText(item.getName());
            this.descriptionView.setText(item.getDescription());
            this.sizeView.setText(item.getSizeText());
            subscribe();
        }

        /**
         * Called by the adapter when the row is recycled.
         */
        public final void dispose() {
            disposeSubscriptions();
        }
    }
}
