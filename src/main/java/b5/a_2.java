package b5;

import h4.h_2;

import l4.b_2;

import n4.e_2;

import u4.b0_2;

public abstract class a_2<T> extends h_2<T> {
    public abstract void M0(e_2<? super b_2> connection);

    /**
     * Returns a new stream built from this instance, not this itself.
     */
    public h_2<T> N0() {
        return d5.a_2.n(new b0_2<>(this));
    }
}
