package scheduling;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

import io.reactivex.internal.schedulers.TrampolineScheduler;

/**
 * The static block builds the schedulers from suppliers. Each Holder class creates its scheduler
 * only when first read, because a nested class is initialised on first use.
 */
public final class IoScheduler {
    static final Scheduler computationScheduler;
    static final Scheduler ioScheduler;
    static final Scheduler mainScheduler;
    static final Scheduler newThreadScheduler;
    static final Scheduler singleScheduler;

    static {
        mainScheduler = RxJavaPlugins.initSingleScheduler(new MainSupplier());
        ioScheduler = RxJavaPlugins.initComputationScheduler(new IoSupplier());
        computationScheduler = RxJavaPlugins.initIoScheduler(new ComputationSupplier());
        singleScheduler = TrampolineScheduler.instance();
        newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());
    }

    public static Scheduler computation() {
        return RxJavaPlugins.onNewThreadScheduler(newThreadScheduler);
    }

    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(computationScheduler);
    }

    public static Scheduler main() {
        return RxJavaPlugins.onComputationScheduler(ioScheduler);
    }

    /**
     * Returns the stored scheduler without passing it through RxJavaPlugins, unlike the other accessors.
     */
    public static Scheduler single() {
        return singleScheduler;
    }

    /**
     * The same worker scheduler as main(), not Android's main thread: its callers block on
     * network and database work after it.
     */
    public static Scheduler mainThread() {
        return main();
    }

    /**
     * Background work runs on the io scheduler.
     */
    public static Scheduler background() {
        return io();
    }

    static final class ComputationHolder {
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.IoScheduler();
    }

    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoScheduler.ComputationHolder.scheduler;
        }
    }

    static final class IoHolder {
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.ComputationScheduler();
    }

    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoScheduler.IoHolder.scheduler;
        }
    }

    static final class MainHolder {
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.SingleScheduler();
    }

    static final class MainSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoScheduler.MainHolder.scheduler;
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
