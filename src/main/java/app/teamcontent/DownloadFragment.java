/*
 * Shows team content in a selectable list and drives the download of a content item. While the
 * view exists it keeps an injected download controller monitoring. Binding the view model watches
 * the content item and the saved version code; when the code is -1 it shows an alert, and
 * confirming it builds an item view model, requests its download and then follows its downloading
 * and openable flags with logs and toasts. The list view model is cached process-wide in
 * PreferenceStore, and every Rx subscription goes into the base class disposables, with work off
 * the main thread and results handled on it.
 */
package app.teamcontent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import api.client.ContentItem;

import com.ralvaza.caltenix.R;

import app.download.DownloadController;

import kotlin.Pair;
import kotlin.Unit;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.LinkedHashMap;
import java.util.Map;

import app.list.BaseRecyclerFragment;

import app.maincontent.FilterableListViewModel;
import app.maincontent.SelectableListAdapter;

import app.model.ListOptions;
import app.model.Optional;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import scheduling.IoScheduler;

import store.PreferenceStore;

import logging.Logger;

import app.util.AlertDialogs;

public final class DownloadFragment extends BaseRecyclerFragment<ContentItemViewModel> {
    /**
     * The factory builds the fragment and injects the download controller before any lifecycle
     * callback runs.
     */
    public static final Factory Companion = new Factory(null);
    /**
     * Set only by Factory.newInstance; a fragment built any other way keeps it null, and both view
     * lifecycle hooks then skip monitoring.
     */
    private DownloadController downloadMonitor;
    /**
     * Replaced on each alert confirmation with a view model for the confirmed item.
     */
    private ContentItemViewModel itemViewModel;
    /**
     * Keyed view cache, emptied by clearViewCache when the view is destroyed.
     */
    public Map<Integer, View> views = new LinkedHashMap();
    
    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Rejects a null controller, then returns a fresh fragment holding it; create forwards
         * here unchanged.
         */
        public final DownloadFragment newInstance(DownloadController downloadMonitorService) {
            Intrinsics.checkNotNullParameter(downloadMonitorService, "downloadMonitorService");
            DownloadFragment downloadFragment = new DownloadFragment();
            downloadFragment.setDownloadMonitor(downloadMonitorService);
            return downloadFragment;
        }

        public final DownloadFragment create(DownloadController downloadMonitorService) {
            return newInstance(downloadMonitorService);
        }
    }

    private final void setDownloadMonitor(DownloadController downloadController) {
        this.downloadMonitor = downloadController;
    }

    private final ContentItemViewModel getItemViewModel() {
        return this.itemViewModel;
    }

    private final void setItemViewModel(ContentItemViewModel contentItemViewModel) {
        this.itemViewModel = contentItemViewModel;
    }

    @Override
    public void onDestroyView() {
        // Pairs with startMonitoring in onViewCreated, so each created view starts one monitoring
        // session and its destruction stops it before the base teardown and the cache clearing
        // run.
        DownloadController downloadController = this.downloadMonitor;
        if (downloadController != null) {
            downloadController.stopMonitoring();
        }
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Monitoring starts after the base setup, and only when a controller was injected.
        DownloadController downloadController = this.downloadMonitor;
        if (downloadController != null) {
            downloadController.startMonitoring();
        }
    }

    // Reuses the view model cached under "ContentFragment" before creating a new one.
    @Override
    public FilterableListViewModel<ContentItemViewModel> createViewModel() {
        // The key is fixed, so every DownloadFragment gets the same TeamContentListModel while it
        // stays in PreferenceStore; only a newly built model is initialized, and a reused one is
        // returned as is.
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        Object viewModel = preferenceStore.getViewModel("ContentFragment");
        FilterableListViewModel filterableListViewModel = null;
        TeamContentListModel cachedViewModel = viewModel instanceof TeamContentListModel ? (TeamContentListModel) viewModel : null;
        if (cachedViewModel != null) {
            return cachedViewModel;
        }
        // Without an attached context nothing is built or cached, and null is returned.
        Context context = getContext();
        if (context != null) {
            ContentViewModelFactory contentViewModelFactory = ContentViewModelFactory.INSTANCE;
            filterableListViewModel = contentViewModelFactory.createViewModel(context);
            filterableListViewModel.initialize();
            // Stored after initialize, so a later caller gets an already initialized model.
            preferenceStore.putViewModel("ContentFragment", filterableListViewModel);
        }
        return filterableListViewModel;
    }

    @Override
    public void clearViewCache() {
        this.views.clear();
    }

    /**
     * Runs the item's download request on the io scheduler and handles the outcome on the main
     * thread, holding the subscription in the fragment's disposables; completion starts following
     * the item's state, while an error is logged and reported in a long toast.
     */
    public static final void dispatchDownload(final DownloadFragment fragment, final ContentItemViewModel itemViewModel) {
        fragment.getDisposables().add(itemViewModel.getDownloadRequest().subscribeOn(IoScheduler.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                () -> onDownloadRequested(fragment, itemViewModel),
                throwable -> onDownloadRequestFailed(fragment, throwable)));
    }

    private static final void onDownloadRequested(DownloadFragment fragment, ContentItemViewModel itemViewModel) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(itemViewModel, "$itemViewModel");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Starting download");
        Logger.debug(stringBuilder.toString());
        // Each successful request adds one more state subscription for that item.
        fragment.observeDownloadState(itemViewModel);
    }

    private static final void onDownloadRequestFailed(DownloadFragment fragment, Throwable throwable) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Error ");
        stringBuilder.append(throwable);
        Logger.debug(stringBuilder.toString());
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the error arrives.
        Toast.makeText(fragment.requireContext(), "Downloaded Failed", Toast.LENGTH_LONG).show();
    }

    private final void observeDownloadState(final ContentItemViewModel itemViewModel) {
        // combineLatest waits until both flags have emitted once, then emits the latest pair
        // whenever either changes; distinctUntilChanged drops repeated values within each flag's
        // own stream.
        getDisposables().add(Observable.combineLatest(itemViewModel.isDownloadingObservable().distinctUntilChanged(), itemViewModel.isOpenableObservable().distinctUntilChanged(),
                (isDownloading, isOpenable) -> combineStates(isDownloading, isOpenable))
                .subscribeOn(IoScheduler.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> onDownloadStateChanged(this, itemViewModel, pair),
                        throwable -> onDownloadStateError(itemViewModel, throwable)));
    }

    private static final Pair combineStates(Boolean isDownloading, Boolean isOpenable) {
        Intrinsics.checkNotNullParameter(isDownloading, "isDownloading");
        Intrinsics.checkNotNullParameter(isOpenable, "isOpenable");
        // The pair's order (downloading, openable) is what onDownloadStateChanged reads back
        // through component1 and component2.
        return new Pair(isDownloading, isOpenable);
    }

    private static final void onDownloadStateChanged(DownloadFragment fragment, ContentItemViewModel itemViewModel, Pair pair) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(itemViewModel, "$itemViewModel");
        boolean downloading = (Boolean) pair.component1();
        boolean openable = (Boolean) pair.component2();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("IsDownloading: ");
        stringBuilder.append(downloading);
        stringBuilder.append("; canOpen: ");
        stringBuilder.append(openable);
        Logger.verbose(stringBuilder.toString());
        // Example: the pairs (true,false), (false,false) and (false,true) give three log lines and
        // a single toast, on the last pair; if the downloading flag later changes while openable
        // stays true, the toast shows again.
        if (openable) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Downloaded ");
            stringBuilder2.append(itemViewModel.getName());
            Toast.makeText(fragment.requireContext(), stringBuilder2.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private static final void onDownloadStateError(ContentItemViewModel itemViewModel, Throwable throwable) {
        Intrinsics.checkNotNullParameter(itemViewModel, "$itemViewModel");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Error downloading ");
        stringBuilder.append(itemViewModel.getName());
        // Errors are only logged with the item name, and the user sees no message.
        Logger.d(throwable, stringBuilder.toString());
    }

    // Offers the configuration download when no version code has been saved yet.
    @Override
    public void bindViewModel(FilterableListViewModel<ContentItemViewModel> viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        super.bindViewModel(viewModel);
        // The cast relies on createViewModel returning a TeamContentListModel; any other
        // FilterableListViewModel throws ClassCastException here.
        final TeamContentListModel teamContentListModel = (TeamContentListModel) viewModel;
        // Present content items are unwrapped and paired with the latest saved version code, and
        // only pairs with code -1 go on to become an alert on the main thread; flatMapCompletable
        // lets a new alert open while an earlier one is still pending. Example: item A with code
        // -1 opens an alert for A, and once the code stream emits a value other than -1, content
        // changes open no alert until the code returns to -1.
        getDisposables().add(Observable.combineLatest(teamContentListModel.getContentItemStream().distinctUntilChanged()
                        .filter(optional -> hasContent(optional))
                        .map(optional -> unwrapContent(optional)),
                teamContentListModel.getVersionCodeStream().distinctUntilChanged(),
                (contentItem, versionCode) -> pairWithVersionCode(contentItem, versionCode))
                .filter(pair -> isVersionCodeMissing(pair))
                .switchMap(pair -> toContentObservable(pair))
                .subscribeOn(IoScheduler.computation()).observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(contentItem -> showDownloadAlert(this, teamContentListModel, contentItem)).subscribe());
    }

    private static final boolean hasContent(Optional contentItem) {
        Intrinsics.checkNotNullParameter(contentItem, "contentItem");
        return contentItem.isPresent();
    }

    private static final ContentItem unwrapContent(Optional contentItem) {
        Intrinsics.checkNotNullParameter(contentItem, "contentItem");
        Object obj = contentItem.getValue();
        // Runs only on Optionals that passed hasContent, so the value is expected here; a null
        // would throw a NullPointerException.
        Intrinsics.checkNotNull(obj);
        return (ContentItem) obj;
    }

    private static final Pair pairWithVersionCode(ContentItem contentItem, Integer savedVersionCode) {
        Intrinsics.checkNotNullParameter(contentItem, "contentItem");
        Intrinsics.checkNotNullParameter(savedVersionCode, "savedVersionCode");
        return new Pair(contentItem, savedVersionCode);
    }

    private static final boolean isVersionCodeMissing(Pair pair) {
        Intrinsics.checkNotNullParameter(pair, "<name for destructuring parameter 0>");
        // -1 marks a missing saved version code, so (item, -1) passes and (item, 20401) is
        // dropped.
        return ((Number) pair.component2()).intValue() == -1;
    }

    private static final ObservableSource<ContentItem> toContentObservable(Pair pair) {
        Intrinsics.checkNotNullParameter(pair, "<name for destructuring parameter 0>");
        // Wraps the item in a one-item Observable, so switchMap here just forwards each passing
        // item.
        return Observable.just((ContentItem) pair.component1());
    }

    private static final CompletableSource showDownloadAlert(DownloadFragment fragment, TeamContentListModel viewModel, ContentItem contentItem) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
        Intrinsics.checkNotNullParameter(contentItem, "contentItem");
        // Runs when the download is confirmed in the alert.
        final class DownloadAlertAction extends Lambda implements Function0 {
            DownloadAlertAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                confirmDownload();
                return Unit.INSTANCE;
            }

            public final void confirmDownload() {
                Intrinsics.checkNotNullExpressionValue(contentItem, "contentItem");
                // Each confirmation replaces the fragment's itemViewModel with one built for this
                // content item, and the download is dispatched for that new model.
                fragment.setItemViewModel(viewModel.createItemViewModel(contentItem));
                ContentItemViewModel itemViewModel = fragment.getItemViewModel();
                if (itemViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("itemViewModel");
                    itemViewModel = null;
                }
                DownloadFragment.dispatchDownload(fragment, itemViewModel);
            }
        }
        // The four string resources supply the alert's title, message, positive and negative
        // labels, and DownloadAlertAction is handed over as the action to run on confirmation.
        ListOptions options = new ListOptions(Integer.valueOf(R.string.tc_config_download_alert_title), Integer.valueOf(R.string.tc_config_download_alert_message), Integer.valueOf(R.string.tc_config_download_alert_positive), Integer.valueOf(R.string.tc_config_download_alert_negative), false, new DownloadAlertAction(), null, 80, null);
        AlertDialogs.AlertDialogCompanion alertDialogCompanion = AlertDialogs.Companion;
        Context context = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // The version code is saved when the alert's Completable completes, independent of whether
        // the download later succeeds.
        return alertDialogCompanion.createAlert(context, options).doOnComplete(() -> onDownloadAlertCompleted(viewModel));
    }

    private static final void onDownloadAlertCompleted(TeamContentListModel viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
        // Writes 20401 through the view model; once getVersionCodeStream reports it,
        // isVersionCodeMissing rejects the pair and no further alert opens.
        viewModel.saveVersionCode(20401);
    }

    @Override
    public SelectableListAdapter<ContentItemViewModel> createAdapter() {
        return new ContentItemAdapter();
    }
}
