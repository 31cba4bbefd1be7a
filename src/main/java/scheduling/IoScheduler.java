package scheduling;

import h4.Scheduler;

import java.util.concurrent.Callable;

import x4.n_2;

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
        mainScheduler = d5.a_2.h(new MainSupplier());
        ioScheduler = d5.a_2.e(new IoSupplier());
        computationScheduler = d5.a_2.f(new ComputationSupplier());
        singleScheduler = n_2.e();
        newThreadScheduler = d5.a_2.g(new NewThreadSupplier());
    }

    public static Scheduler computation() {
        return d5.a_2.t(newThreadScheduler);
    }

    public static Scheduler io() {
        return d5.a_2.s(computationScheduler);
    }

    public static Scheduler main() {
        return d5.a_2.q(ioScheduler);
    }

    /**
     * Returns the stored scheduler without passing it through d5.a_2, unlike the other accessors.
     */
    public static Scheduler single() {
        return singleScheduler;
    }

    static final class ComputationHolder {
        static final Scheduler scheduler = new x4.d_2();
    }

    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoScheduler.ComputationHolder.scheduler;
        }
    }

    static final class IoHolder {
        static final Scheduler scheduler = new x4.b_2();
    }

    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoScheduler.IoHolder.scheduler;
        }
    }

    static final class MainHolder {
        static final Scheduler scheduler = new x4.m_2();
    }

    static final class MainSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoScheduler.MainHolder.scheduler;
        }
    }

    static final class NewThreadHolder {
        static final Scheduler scheduler = new x4.e_2();
    }

    static final class NewThreadSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoScheduler.NewThreadHolder.scheduler;
        }
    }
}
