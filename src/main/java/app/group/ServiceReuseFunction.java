/*
 * Given the previous and next (service, group id) pairs, yields the next service only when it is
 * present and its group id equals the previous pair's id. Otherwise it yields an empty Optional,
 * so a service opened for an earlier group is not passed on as the current group's.
 */
package app.group;

import app.model2.Connection;
import app.model.Optional;

import kotlin.Pair;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import logging.Logger;

/**
 * Passes on the selected group's service only while the selected group stays the same.
 */
final class ServiceReuseFunction extends Lambda<Optional<Connection>> implements Function2<Pair<Optional<Connection>, String>, Pair<Optional<Connection>, String>, Optional<Connection>> {
    public static final ServiceReuseFunction INSTANCE = new ServiceReuseFunction();

    ServiceReuseFunction() {
        super(2);
    }

    @Override
    public final Optional<Connection> invoke(Pair<Optional<Connection>, String> prevGroup, Pair<Optional<Connection>, String> nextGroup) {
        String lastGroupId = (String) prevGroup.component2();
        Optional<Connection> selectedGroupSvc = nextGroup.component1();
        // Uses null-safe equality. For example, a previous id "" and a next id "g1" count as
        // changed, so even a present service is dropped.
        boolean groupChanged = !Intrinsics.areEqual(lastGroupId, (String) nextGroup.component2());
        if (!selectedGroupSvc.isPresent() || groupChanged) {
            Logger.debug("Either the group changed or we don't have a service, so sending no group. [Changed: " + groupChanged + "; Has Service: " + selectedGroupSvc.isPresent() + "]");
            return new Optional<>(null);
        }
        Logger.debug("Have a service, sending that along");
        return selectedGroupSvc;
    }
}
