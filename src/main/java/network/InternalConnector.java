/*
 * Declares the okhttp internal operations this package relies on as abstract hooks behind one
 * static instance: header building, applying TLS connection specs, connection pool access, route
 * database lookup, call creation and timeout mapping. Callers reach them through
 * InternalConnector.instance, which has to be assigned an implementation first, because a call
 * through a null instance throws NullPointerException.
 */
package network;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

public abstract class InternalConnector {
    public static InternalConnector instance;

    public abstract void addHeader(Headers.Builder builder, String name, String value);

    public abstract void addHeaderLine(Headers.Builder builder, String line);

    public abstract void applyConnectionSpec(ConnectionSpec spec, SSLSocket socket, boolean fallback);

    public abstract Socket dequeueSocket(ConnectionPool pool, Address address, StreamAllocation allocation);

    public abstract boolean equalsAddress(Address first, Address second);

    public abstract StreamAllocation getStreamAllocation(Call call);

    /**
     * As annotated, both the passed exception and the returned one may be null.
     */
    @Nullable
    public abstract IOException timeoutExit(Call call, @Nullable IOException exception);

    public abstract int getCode(Response.Builder responseBuilder);

    public abstract Call newCallInternal(OkHttpClient client, Request request);

    public abstract void releaseConnection(ConnectionPool pool, RealConnection connection);

    public abstract RouteDatabase getRouteDatabase(ConnectionPool pool);

    public abstract RealConnection getConnection(ConnectionPool pool, Address address, StreamAllocation allocation, Route route);

    public abstract boolean tryAcquire(ConnectionPool pool, RealConnection connection);
}
