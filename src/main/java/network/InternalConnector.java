package network;

import d6.a0_2;
import d6.c0_2;
import d6.i_2;
import d6.j_2;
import d6.q_2;
import d6.v_2;
import d6.y_2;

import g6.g_2;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

/**
 * Hooks are reached through the static instance, which stays null until a subclass object is
 * assigned to it. Calls made before then fail with a NullPointerException.
 */
public abstract class InternalConnector {
    public static InternalConnector instance;

    public abstract void addHeader(q_2.a_2 builder, String name, String value);

    public abstract void addHeaderLine(q_2.a_2 builder, String line);

    public abstract void applyConnectionSpec(j_2 spec, SSLSocket socket, boolean fallback);

    public abstract Socket dequeueSocket(i_2 pool, d6.a_2 address, g_2 allocation);

    public abstract boolean equalsAddress(d6.a_2 first, d6.a_2 second);

    public abstract g_2 getStreamAllocation(d6.d_2 call);

    /**
     * May return null, and accepts a null exception.
     */
    @Nullable
    public abstract IOException timeoutExit(d6.d_2 call, @Nullable IOException exception);

    public abstract int getCode(a0_2.a_2 responseBuilder);

    public abstract d6.d_2 newCallInternal(v_2 client, y_2 request);

    public abstract void releaseConnection(i_2 pool, g6.c_2 connection);

    public abstract g6.d_2 getRouteDatabase(i_2 pool);

    public abstract g6.c_2 getConnection(i_2 pool, d6.a_2 address, g_2 allocation, c0_2 route);

    public abstract boolean tryAcquire(i_2 pool, g6.c_2 connection);
}
