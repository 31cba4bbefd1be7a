package app.fenverio;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.maincontent.ItemViewHolder;
import app.maincontent.SelectableListAdapter;

import com.ralvaza.caltenix.R;

import g5.j_2;
import g5.r_2;

import java.util.concurrent.TimeUnit;

import logging.Logger;

import app.model2.BeaconId;
import app.model2.Session;
import app.model2.Timestamp;

import rx.DisposableExtensions;

import app.model.Optional;

public final class FenveRioAdapter extends SelectableListAdapter<j_2<Session, h4.h_2<Optional<BeaconId>>>> {
   private final r5.l_2<j_2<Session, BeaconId>, r_2> kitClickListener;

   @SuppressWarnings("unchecked")
   public FenveRioAdapter(r5.l_2<? super j_2<Session, BeaconId>, r_2> kitClickListener) {
      // Selection is turned off for this list.
      super(false, null);
      // The wildcard listener is cast so it can be called with exact pair types; it only takes the
      // pair, never returns one.
      this.kitClickListener = (r5.l_2<j_2<Session, BeaconId>, r_2>) (r5.l_2) kitClickListener;
   }

   @Override
   public ItemViewHolder<j_2<Session, h4.h_2<Optional<BeaconId>>>> onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.layout_flyaway_kit_item, parent, false);
      return new FenveRioViewHolder(view);
   }

   @Override
   public void r(ItemViewHolder<j_2<Session, h4.h_2<Optional<BeaconId>>>> holder) {
      // Subscriptions are cut when a holder is recycled so an old stream cannot change a reused
      // row.
      super.r(holder);
      if (holder instanceof FenveRioViewHolder) {
         ((FenveRioViewHolder) holder).clearDisposables();
      }
   }

   private final class FenveRioViewHolder extends ItemViewHolder<j_2<Session, h4.h_2<Optional<BeaconId>>>> {
      private final TextView nameView;
      private final TextView descriptionView;
      private final View joinButton;
      private l4.a_2 disposables;

      public FenveRioViewHolder(View itemView) {
         super(itemView);
         this.nameView = (TextView) itemView.findViewById(R.id.txtName);
         this.descriptionView = (TextView) itemView.findViewById(R.id.txtDescription);
         this.joinButton = itemView.findViewById(R.id.btnJoin);
         this.disposables = new l4.a_2();
      }

      // 0 is View.VISIBLE, 4 is View.INVISIBLE.
      private Integer mapButtonState(Optional<BeaconId> it) {
         return it.isPresent() ? 0 : 4;
      }

      private void applyButtonState(Integer buttonState) {
         this.joinButton.setVisibility(buttonState);
      }

      /**
       * The click value is ignored; only the first value from the package stream is used.
       */
      private h4.j_2<Optional<BeaconId>> takeFirstPackage(h4.h_2<Optional<BeaconId>> packageStream, Object it) {
         return packageStream.D0(1L);
      }

      private boolean hasBeacon(Optional<BeaconId> it) {
         return it.isPresent();
      }

      private BeaconId getBeacon(Optional<BeaconId> it) {
         return (BeaconId) it.getValue();
      }

      private void notifyKitClicked(Session kit, BeaconId beacon) {
         r5.l_2<j_2<Session, BeaconId>, r_2> listener = FenveRioAdapter.this.kitClickListener;
         if (listener != null) {
            listener.j(new j_2<>(kit, beacon));
         }
      }

      private String formatDate(Context context, Timestamp timestamp) {
         String pattern = context.getString(R.string.format_date);
         return DateFormat.format(pattern, timestamp.getDate()).toString();
      }

      @Override
      public void bind(j_2<Session, h4.h_2<Optional<BeaconId>>> item) {
         Logger.info("Binding holder for " + item.c().getName());
         // A rebound holder drops the previous item's streams before subscribing to the new ones.
         this.clearDisposables();
         this.disposables = new l4.a_2();
         final Session kit = item.a();
         final h4.h_2<Optional<BeaconId>> packageStream = item.b();
         this.nameView.setText(kit.getName());
         String fromDate = this.formatDate(this.a.getContext(), kit.getStart());
         String toDate = this.formatDate(this.a.getContext(), kit.getExpires());
         String description = this.a.getContext().getString(R.string.string_flyaway_kit_description, fromDate, toDate);
         this.descriptionView.setText(description);
         // Button visibility follows the stream: shown only while a beacon is present, otherwise
         // hidden but still taking space.
         l4.b_2 stateDisposable = packageStream
                 .A0(e5.a_2.a())
                 .d0(this::mapButtonState)
                 .g0(k4.a_2.a())
                 .w0(this::applyButtonState);
         DisposableExtensions.addTo(stateDisposable, this.disposables);
         // Clicks within 200 ms are merged; each click takes the current first package value and
         // is dropped when it has no beacon.
         h4.h_2<BeaconId> joinClicks = t2.a_2.a(this.joinButton)
                 .A0(k4.a_2.a())
                 .g0(e5.a_2.a())
                 .w(200L, TimeUnit.MILLISECONDS)
                 .B0(it -> this.takeFirstPackage(packageStream, it))
                 .L(this::hasBeacon)
                 .d0(this::getBeacon);
         l4.b_2 joinDisposable = joinClicks.w0(beacon -> this.notifyKitClicked(kit, beacon));
         DisposableExtensions.addTo(joinDisposable, this.disposables);
      }

      public final void clearDisposables() {
         this.disposables.g();
      }
   }
}
