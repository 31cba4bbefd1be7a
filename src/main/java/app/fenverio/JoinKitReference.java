/*
 * Callable of arity one whose bound receiver is the fragment. Calls go through the fragment's
 * static bridge because the target method is private.
 */
package app.fenverio;

import app.model2.BeaconId;
import app.model2.Session;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;

/**
 * Function reference wrapping FenveRioListFragment.handleJoinFenveRio so the adapter can call it
 * as a one-argument callback.
 */
final class JoinKitReference extends FunctionReference implements Function1 {
    JoinKitReference(Object receiver) {
        super(1, receiver, FenveRioListFragment.class, "handleJoinFenveRio", "handleJoinFenveRio(Lkotlin/Pair;)V", 0);
    }

    @Override
    public Object invoke(Object p1) {
        // The generic entry casts its argument to a kit and beacon pair and always returns Unit,
        // since the handler returns nothing.
        invoke((Pair<Session, BeaconId>) p1);
        return Unit.INSTANCE;
    }

    public final void invoke(Pair<Session, BeaconId> p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        FenveRioListFragment.access$handleJoinFenveRio((FenveRioListFragment) this.receiver, p0);
    }
}
