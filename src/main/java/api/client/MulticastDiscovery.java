/*
 * Listens on a UDP multicast group for discovery beacons and keeps the latest beacon seen for each
 * UUID. start opens the socket, pins it to a site-local interface, joins the group and starts a
 * background thread. That thread decodes each datagram as UTF-8 and hands it to DiscoveryParser. A
 * new or changed beacon is stored and sent to the registered listeners; open and closing
 * transitions are also reported to them. start and stop run under a shared lock, so they never
 * interleave.
 */
package api.client;

import app.model2.BeaconId;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MulticastDiscovery {

    private static String multicastGroup = "239.255.255.250";
    private static int multicastPort = 1900;
    private MulticastSocket socket;
    private InetAddress groupAddress;
    private static String serviceName = "CalteNix-FenveRio Discovery Service";
    /**
     * Guards socket, groupAddress and listenerThread across start and stop.
     */
    private Object lock = new Object();
    private Thread listenerThread;
    /**
     * Atomic so setConnected can spot a real transition with one getAndSet.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Written by the listener thread and read by getKits from other threads, hence a concurrent
     * map.
     */
    private Map<String, BeaconId> discoveredKits = new ConcurrentHashMap<String, BeaconId>();

    private Set<SocketListener> listeners = new CopyOnWriteArraySet<SocketListener>();

    /**
     * Runs on the listener thread. Empty text and text the parser rejects are dropped. A beacon
     * equal to the stored one for its UUID is also dropped, so listeners hear about each beacon
     * once until it changes.
     */
    private void handleMessage(final String text) {

        if (text == null || text.length() <= 0) {
            return;
        }
        final BeaconId id = DiscoveryParser.parse(text);
        if (id == null) {
            return;
        }

        // only send this if the beacon is new or changed
        final BeaconId other = discoveredKits.get(id.getUuid());
        if (id.equals(other)) {
            return;
        }

        discoveredKits.put(id.getUuid(), id);

        for (final SocketListener ws : listeners) {
            ws.onMessage(this, id);
        }
    }

    private void selectInterface(final MulticastSocket socket)
            throws SocketException {
        // use the first interface that has a usable site-local address
        final Enumeration<NetworkInterface> inets = NetworkInterface
                .getNetworkInterfaces();
        while (inets.hasMoreElements()) {
            final NetworkInterface inet = inets.nextElement();

            final Enumeration<InetAddress> addresses = inet.getInetAddresses();
            while (addresses.hasMoreElements()) {
                final InetAddress address = addresses.nextElement();

                if (address.isSiteLocalAddress() && !address.isAnyLocalAddress()
                        && !address.isLinkLocalAddress()
                        && !address.isLoopbackAddress()
                        && !address.isMulticastAddress()) {
                    socket.setNetworkInterface(NetworkInterface.getByName(inet
                            .getName()));
                    return;
                }
            }
        }
    }

    /**
     * Listeners are told only when notify is true and the flag actually changes: false to true
     * sends onOpen, true to false sends onClosing. A second stop in a row sends nothing.
     */
    private void setConnected(final boolean connected, final boolean notify) {
        final boolean prev = this.connected.getAndSet(connected);
        if (connected != prev && notify) {

            for (final SocketListener ws : listeners) {
                if (connected && !prev) {
                    ws.onOpen(this);
                } else {
                    ws.onClosing(this);
                }
            }
        }
    }

    /**
     * A fresh 10240-byte buffer is used for each packet, and a longer datagram is truncated to
     * that size. Offset and length limit decoding to the bytes received. IOExceptions, including
     * the one raised when stop closes the socket, are ignored, and the loop then rechecks the
     * interrupt flag.
     */
    private void receiveLoop(final MulticastSocket socket) {
        // continuously read datagram packets from the multicast socket
        while (!Thread.interrupted()) {
            final byte[] buffer = new byte[10240];
            final DatagramPacket dgram = new DatagramPacket(buffer,
                    buffer.length);

            try {
                socket.receive(dgram);
                final String text = new String(dgram.getData(),
                        dgram.getOffset(), dgram.getLength(),
                        StandardCharsets.UTF_8);
                handleMessage(text);
            } catch (final IOException ex) {

            }
        }
    }

    public void addListener(final SocketListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns a new set, so later discoveries don't alter what the caller holds.
     */
    public Set<BeaconId> getKits() {
        return new HashSet(discoveredKits.values());
    }

    public void removeListener(final SocketListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns at once while a socket is open. If opening, interface selection, lookup or joining
     * throws, the partial socket is closed, the field is reset to null and no one is notified. On
     * success, listeners get onOpen before the thread starts.
     */
    public void start() {
        synchronized (lock) {
            if (socket != null) {
                return;
            }

            try {
                socket = new MulticastSocket(multicastPort);
                selectInterface(socket);
                groupAddress = InetAddress.getByName(multicastGroup);
                socket.joinGroup(groupAddress);
            } catch (final IOException ex) {
                if (socket != null) {
                    socket.close();
                }
                socket = null;
                return;
            }

            setConnected(true, true);
            // The thread reads the socket it was started for; stop may clear the field first.
            final MulticastSocket listenerSocket = socket;
            listenerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    receiveLoop(listenerSocket);
                }
            }, serviceName);
            listenerThread.start();
        }

    }

    /**
     * Leaves the group before closing and ignores any failure to leave. Closing unblocks receive
     * on the listener thread, and the interrupt ends its loop. If stop is called without a running
     * start, onClosing is sent only if connected was true.
     */
    public void stop() {
        synchronized (lock) {
            if (socket != null) {
                if (groupAddress != null) {
                    try {
                        socket.leaveGroup(groupAddress);
                    } catch (final IOException ex) {
                    }
                }
                socket.close();
                socket = null;
            }
            if (listenerThread != null) {
                listenerThread.interrupt();
                listenerThread = null;
            }
            setConnected(false, true);
        }
    }
}
