/*
 * Callable of arity one whose bound receiver is the factory; the view model uses it to build a
 * service per beacon location.
 */
package app.fenverio;

import app.data.AuthService;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;

/**
 * Function reference to FenveRioFactory.createFenveRioService, mapping a location string to a
 * service.
 */
final class KitServiceReference extends FunctionReference implements Function1 {
    KitServiceReference(Object receiver) {
        super(1, receiver, FenveRioFactory.class, "createFenveRioService", "createFenveRioService(Ljava/lang/String;)Lcom/ralvaza/caltenix/abstraction/CalteNixServiceProvider;", 0);
    }

    @Override
    public Object invoke(Object p1) {
        return invoke((String) p1);
    }

    public final AuthService invoke(String p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        // Goes through the factory's static bridge because the builder is private; a null location
        // already fails the check above.
        AuthService fenveRioService = FenveRioFactory.access$createFenveRioService((FenveRioFactory) this.receiver, p0);
        return fenveRioService;
    }
}
