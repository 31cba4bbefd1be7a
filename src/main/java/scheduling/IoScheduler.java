/*
 * Exposes RxJava schedulers through static accessors, each created once during class
 * initialization. Every real scheduler lives in its own holder class and is built only when
 * RxJavaPlugins calls the matching supplier. The io, computation and new-thread accessors pass the
 * stored scheduler through the RxJavaPlugins hooks on every call, so a hook installed after
 * initialization still takes effect.
 */
package scheduling;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

import io.reactivex.internal.schedulers.TrampolineScheduler;

/**
 * Shares its simple name with RxJava's internal IoScheduler, which is why the holders below name
 * the real schedulers by their full package path.
 */
public final class IoScheduler {
    static final Scheduler ioScheduler;
    static final Scheduler computationScheduler;
    static final Scheduler singleScheduler;
    static final Scheduler newThreadScheduler;
    static final Scheduler trampolineScheduler;

    static {
        // Each initXScheduler call invokes its supplier, or an installed init hook, so these lines
        // trigger creation of the holder schedulers in this order, with the new-thread one last.
        singleScheduler = RxJavaPlugins.initSingleScheduler(new SingleSupplier());
        computationScheduler = RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
        ioScheduler = RxJavaPlugins.initIoScheduler(new IoSupplier());
        trampolineScheduler = TrampolineScheduler.instance();
        newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());
    }

    public static Scheduler newThread() {
        return RxJavaPlugins.onNewThreadScheduler(newThreadScheduler);
    }

    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(computationScheduler);
    }

    /**
     * Returns the stored scheduler without passing it through RxJavaPlugins, unlike the other accessors.
     */
    public static Scheduler trampoline() {
        return trampolineScheduler;
    }

    /**
     * Background work runs on the io scheduler.
     */
    public static Scheduler background() {
        // Going through io() keeps the onIoScheduler hook applied to background work too.
        return io();
    }

    static final class IoHolder {
        /**
         * Class initialization of the holder creates the scheduler on first access, which
         * IoSupplier.call triggers.
         */
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.IoScheduler();
    }

    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoScheduler.IoHolder.scheduler;
        }
    }

    static final class ComputationHolder {
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.ComputationScheduler();
    }

    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoScheduler.ComputationHolder.scheduler;
        }
    }

    static final class SingleHolder {
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.SingleScheduler();
    }

    static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoScheduler.SingleHolder.scheduler;
        }
    }

    static final class NewThreadHolder {
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.NewThreadScheduler();
    }

    static final class NewThreadSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoScheduler.NewThreadHolder.scheduler;
        }
    }
}
