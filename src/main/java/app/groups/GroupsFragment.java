/*
 * Shows the groups list in a recycler fragment and keeps the highlighted row in line with a stored
 * group id. A row click goes through the adapter's callback to handleGroupSelected, which asks the
 * view model to store the group's title. When a view model is bound, the stored id and the item
 * list are combined once to find the matching index, which is selected in the adapter on the main
 * thread. The view model is cached in PreferenceStore under "GroupsFragment", so a recreated
 * fragment reuses it instead of loading again.
 */
package app.groups;

import android.content.Context;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.list.BaseRecyclerFragment;

import app.maincontent.FilterableListViewModel;
import app.maincontent.SelectableListAdapter;

import app.model2.Slot;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import store.PreferenceStore;

public final class GroupsFragment extends BaseRecyclerFragment<Slot> {
   /**
    * factory and Companion refer to the same Factory instance.
    */
   public static final GroupsFragment.Factory factory = new GroupsFragment.Factory((DefaultConstructorMarker)null);
   public static final GroupsFragment.Factory Companion = factory;
   /**
    * Built in the constructor with a handler bound to this fragment; createAdapter hands out this
    * same instance, so selectItemAt changes the adapter that is on screen.
    */
   private final GroupListAdapter adapter;
   /**
    * Emptied through clearViewCache whenever the view is destroyed.
    */
   public Map<Integer, View> viewCache3 = new LinkedHashMap();

   public GroupsFragment() {
      this.adapter = new GroupListAdapter(new GroupSelectionHandler(this));
   }

   /**
    * If the view model is missing or is not a GroupsViewModel, the click is dropped and nothing is
    * stored.
    */
   private final void selectGroup(Slot group) {
      FilterableListViewModel viewModel = (FilterableListViewModel)this.getViewModel();
      if (viewModel instanceof GroupsViewModel) {
         viewModel = (FilterableListViewModel)viewModel;
      } else {
         viewModel = null;
      }

      if (viewModel != null) {
         ((GroupsViewModel)viewModel).setSelectedGroup(group);
      }

   }

   // Called by the adapter's selection callback.
   public static final void handleGroupSelected(GroupsFragment fragment, Slot group) {
      fragment.selectGroup(group);
   }

   /**
    * Returns the index of the first item whose title or id equals the stored id, or -1 when none
    * does. Example: items [A titled "x", B titled "y"] with id "y" gives B, so index 1. indexOf
    * uses equals, so an earlier item equal to the match would give the earlier index.
    */
   private static final Integer findSelectedIndex(String selectedId, List data) {
      Logger.log("Determining which group is selected, if any");
      Iterator iterator = data.iterator();

      Object match;
      while(true) {
         if (!iterator.hasNext()) {
            match = null;
            break;
         }

         match = iterator.next();
         Slot group = (Slot)match;
         // setSelectedGroup stores the title, so the title comparison is the one a click-saved
         // value matches; the id comparison lets an id-valued entry match too.
         if (Intrinsics.areEqual(group.getTitle(), selectedId) || Intrinsics.areEqual(group.getId(), selectedId)) {
            break;
         }
      }

      Slot selected = (Slot)match;
      Integer index;
      if (selected != null) {
         index = data.indexOf(selected);
      } else {
         index = -1;
      }

      return index;
   }

   /**
    * Lets through only non-negative indexes, so the -1 "no match" result never reaches
    * selectPosition.
    */
   private static final boolean isValidIndex(Integer pos) {
      Intrinsics.checkNotNullParameter(pos, "pos");
      boolean valid;
      if (pos >= 0) {
         valid = true;
      } else {
         valid = false;
      }

      return valid;
   }

   /**
    * Runs on the main thread because the stream is observed on AndroidSchedulers.mainThread()
    * before subscribing.
    */
   private static final void selectItemAt(GroupsFragment fragment, Integer selectedIndex) {
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      StringBuilder message = new StringBuilder();
      message.append("Selecting group at index ");
      message.append(selectedIndex);
      Logger.log(message.toString());
      SelectableListAdapter groupAdapter = fragment.adapter;
      Intrinsics.checkNotNullExpressionValue(selectedIndex, "selectedIndex");
      groupAdapter.selectPosition(selectedIndex);
   }

   /**
    * Errors from either source stream or from findSelectedIndex end here and are only logged; no
    * selection is made.
    */
   private static final void logSelectItemError(Throwable error) {
      Logger.logError(error, "Error setting selected item");
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Runs after the superclass teardown so the cached views are dropped along with the
      // destroyed view.
      this.clearViewCache();
   }

   @Override
   public FilterableListViewModel<Slot> createViewModel() {
      Logger.log("Getting view model instance");
      PreferenceStore store = PreferenceStore.instance;
      Object cached = store.get("GroupsFragment");
      FilterableListViewModel cachedViewModel;
      if (cached instanceof GroupsViewModel) {
         cachedViewModel = (FilterableListViewModel)cached;
      } else {
         cachedViewModel = null;
      }

      GroupsViewModel existing = (GroupsViewModel)cachedViewModel;
      if ((GroupsViewModel)cachedViewModel != null) {
         return existing;
      } else {
         Logger.log("View model doesn't exist, creating it");
         Context context = (Context)this.getContext();
         if (context != null) {
            GroupsViewModel created = GroupsViewModelFactory.instance.createViewModel(context);
            // load runs only when the model is created; a cached model is returned without
            // reloading.
            created.load();
            // The key is shared by every GroupsFragment instance, so they all use one view model.
            store.put("GroupsFragment", created);
            return (FilterableListViewModel<Slot>)created;
         } else {
            existing = (GroupsViewModel)null;
            return (FilterableListViewModel<Slot>)existing;
         }
      }
   }

   @Override
   public void clearViewCache() {
      this.viewCache3.clear();
   }

   @Override
   public void bindViewModel(FilterableListViewModel<Slot> viewModel) {
      Intrinsics.checkNotNullParameter(viewModel, "viewModel");
      super.bindViewModel(viewModel);
      // Assumes the model came from createViewModel; a different FilterableListViewModel type
      // makes this cast throw ClassCastException.
      GroupsViewModel groupsViewModel = (GroupsViewModel)viewModel;
      Logger.log("Adding selected group to disposables");
      // Takes only the first combination of stored id and item list, so later saves made by clicks
      // do not reselect; the result is handled on the main thread.
      this.getDisposables().add(Observable.combineLatest(groupsViewModel.getSelectedGroupId(), groupsViewModel.getItemsStream(), GroupsFragment::findSelectedIndex).take(1L).filter(GroupsFragment::isValidIndex).observeOn(AndroidSchedulers.mainThread()).subscribe(selectedIndex -> selectItemAt(this, selectedIndex), GroupsFragment::logSelectItemError));
   }

   @Override
   public SelectableListAdapter<Slot> createAdapter() {
      // Returns the single adapter made in the constructor, not a new one for each call.
      return this.adapter;
   }

   /**
    * create and createFragment each return a new, separate fragment.
    */
   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      public final GroupsFragment createFragment() {
         return new GroupsFragment();
      }

      public final GroupsFragment create() {
         return createFragment();
      }
   }
}
