package app.teamcontent;

import api.client.ContentItem;
import app.core.AuthService;
import app.core.PreferenceProvider;
import app.core.StringProvider;
import app.download.DownloadController;
import app.download.DownloadRepository;
import app.maincontent.FilterableListViewModel;
import app.model.Optional;
import h4.h_2;
import h4.n_2;
import h4.p_2;
import s5.k_2;
import v2.b_2;
import y5.e_2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

/**
 * Lists team content for the service currently emitted, and separately publishes the config
 * archive item through getContentItemStream.
 */
public final class TeamContentListModel extends FilterableListViewModel<ContentItemViewModel> {
    private final PreferenceProvider preferenceProvider2;
    private final StringProvider stringProvider2;
    private b_2<Optional<ContentItem>> contentItemSubject;
    private final h_2<Optional<AuthService>> teamServiceStream;
    private final DownloadController downloadMonitorService;
    private final DownloadRepository downloadRepository;

    public TeamContentListModel(StringProvider stringProvider, h_2<Boolean> networkAvailabilityStream, h_2<Optional<AuthService>> teamServiceStream, DownloadController downloadMonitorService, DownloadRepository downloadRepository, PreferenceProvider preferenceProvider) {
        super(networkAvailabilityStream, stringProvider, preferenceProvider);
        this.teamServiceStream = teamServiceStream;
        this.downloadMonitorService = downloadMonitorService;
        this.downloadRepository = downloadRepository;
        this.preferenceProvider2 = preferenceProvider;
        this.stringProvider2 = stringProvider;
        // An empty stored value means no sort has been saved yet. valueOf throws if the stored
        // name no longer matches a SortOption constant.
        String string = preferenceProvider.getString("sort_content_preference", "");
        // This calls the overridden setSortMethod, which writes the preference back, so
        // preferenceProvider2 must already be assigned.
        setSortMethod(string.length() == 0 ? SortOption.None : SortOption.valueOf(string));
        // Starts with an empty Optional until a config archive is seen in the content list.
        this.contentItemSubject = b_2.O0(new Optional<>(null));
        k_2.e(stringProvider, "stringProvider");
        k_2.e(networkAvailabilityStream, "networkAvailabilityStream");
        k_2.e(teamServiceStream, "teamServiceStream");
        k_2.e(downloadMonitorService, "downloadMonitorService");
        k_2.e(downloadRepository, "downloadRepository");

    }

    private static final List<ContentItemViewModel> sortByName(List<ContentItemViewModel> contentItems) {
        k_2.e(contentItems, "contentItems");
        return h5.h_2.o(contentItems, new Comparator<ContentItemViewModel>() {
            @Override
            public final int compare(ContentItemViewModel first, ContentItemViewModel second) {
                return i5.a_2.a(first.getName(), second.getName());
            }
        });
    }

    private static final boolean hasValue(Optional<AuthService> svc) {
        k_2.e(svc, "svc");
        return svc.isPresent();
    }

    private static final AuthService unwrapValue(Optional<AuthService> svc) {
        k_2.e(svc, "svc");
        Object value = svc.getValue();
        k_2.b(value);
        return (AuthService) value;
    }

    private static final p_2<List<ContentItem>> getServiceInfo(AuthService svc) {
        k_2.e(svc, "svc");
        return svc.getContentItems();
    }

    private static final List<ContentItemViewModel> mapToViewModels(TeamContentListModel this$0, List<ContentItem> contentItems) {
        k_2.e(this$0, "this$0");
        k_2.e(contentItems, "contentItems");
        // Pre-sizes the list from the size of contentItems.
        ArrayList<ContentItemViewModel> list = new ArrayList<>(h5.h_2.h(contentItems, 10));
        for (ContentItem contentItem : contentItems) {
            // The config archive is also published on the content item stream
            if (k_2.a(contentItem.getName(), "CalteNixConfig.zip")) {
                // The config item is still added to the list below, so it also shows as a normal
                // row.
                this$0.contentItemSubject.accept(new Optional<>(contentItem));
            }
            list.add(new ContentItemViewModel(this$0.stringProvider2, contentItem, this$0.downloadMonitorService, this$0.downloadRepository));
        }
        return list;
    }

    @Override
    public void setSortMethod(SortOption sortMethod) {
        // Persisting here keeps the saved sort in step with every change, including the one made
        // in the constructor.
        k_2.e(sortMethod, "sortMethod");
        super.setSortMethod(sortMethod);
        this.preferenceProvider2.putString("sort_content_preference", sortMethod.name());
    }

    public final h_2<Optional<ContentItem>> getContentItemStream() {
        h_2<Optional<ContentItem>> hidden = this.contentItemSubject.X();
        k_2.d(hidden, "contentItemSubject.hide()");
        return hidden;
    }

    public final ContentItemViewModel toViewModel(ContentItem contentItem) {
        k_2.e(contentItem, "contentItem");
        return new ContentItemViewModel(this.stringProvider2, contentItem, this.downloadMonitorService, this.downloadRepository);
    }

    public final h_2<Integer> getVersionCodeStream() {
        // -1 is returned while no version code has ever been stored.
        return this.preferenceProvider2.observeInt("version_code", -1);
    }

    public final void setVersionCode(int version) {
        this.preferenceProvider2.putInt("version_code", version);
    }

    @Override
    public List<ContentItemViewModel> filterItems(List<ContentItemViewModel> data, String filter) {
        k_2.e(data, "data");
        k_2.e(filter, "filter");
        ArrayList arrayList = new ArrayList();
        for (Object obj : data) {
            ContentItemViewModel contentItemViewModel = (ContentItemViewModel) obj;
            // An item is kept if either its name or its description matches the filter.
            if (e_2.n(contentItemViewModel.getName(), filter, true) || e_2.n(contentItemViewModel.getDescription(), filter, true)) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    @Override
    public List<ContentItemViewModel> sortItems(List<ContentItemViewModel> data, SortOption sortOption) {
        Comparator comparator;
        k_2.e(data, "data");
        k_2.e(sortOption, "sortOption");
        // The cases follow SortOption declaration order, so reordering the enum changes which
        // comparator each option gets. None has ordinal 0 and falls to default.
        switch (sortOption.ordinal()) {
            case 1:
                comparator = new DateComparator();
                break;
            case 2:
                comparator = new SizeComparator();
                break;
            case 3:
                comparator = new AscendingNameComparator();
                break;
            case 4:
                comparator = new DescendingNameComparator();
                break;
            default:
                // Unsorted input is returned as-is, not copied.
                return data;
        }
        return h5.h_2.o(data, comparator);
    }

    @Override
    public n_2<List<ContentItemViewModel>> getDataSource() {
        TeamContentListModel self = this;
        // Absent services are dropped before unwrapping, so unwrapValue never sees an empty
        // Optional. Items are mapped to view models and then ordered by name.
        n_2<List<ContentItemViewModel>> source = this.teamServiceStream
            .A0(e5.a_2.a())
            .L(TeamContentListModel::hasValue)
            .d0(TeamContentListModel::unwrapValue)
            .D0(1)
            .t0()
            .m(e5.a_2.b())
            .i(TeamContentListModel::getServiceInfo)
            .n(3)
            .l(list -> mapToViewModels(self, list))
            .l(TeamContentListModel::sortByName);
        k_2.d(source, "teamServiceStream\n      \u2026 -> b.contentItemName } }");
        return source;
    }

    @Override
    public EnumSet<SortOption> getSortMethods() {
        return SortOption.sets.allOptions();
    }
}
