/*
 * Stand-in for the TAK group streams behind the back-end's WebSocket end points
 * (ws://127.0.0.1:<port>/<org>/stream/<group> and ws://127.0.0.1:<kitPort>/stream/<group>): every CoT
 * XML text frame a client sends is passed to every other client of the same group, and remembered so
 * that tests and the Marti routes (cot_txns, client_end_points, ExportMissionKML) can read it back.
 */
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class Rooms {
    private final Map<String, Set<WebSocket>> members = new ConcurrentHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final Map<String, String> lastEventByUid = new ConcurrentHashMap<>();

    WebSocketListener join(String group) {
        Set<WebSocket> room = members.computeIfAbsent(group, g -> ConcurrentHashMap.newKeySet());
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                room.add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.computeIfAbsent(group, g -> new CopyOnWriteArrayList<>()).add(text);
                String uid = attribute(text, "event", "uid");
                if (uid != null) {
                    lastEventByUid.put(uid, text);
                }
                for (WebSocket other : room) {
                    if (other != webSocket) {
                        other.send(text);
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                room.remove(webSocket);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                room.remove(webSocket);
            }
        };
    }

    List<String> received(String group) {
        List<String> frames = received.get(group);
        return frames == null ? List.of() : new ArrayList<>(frames);
    }

    Map<String, List<String>> received() {
        Map<String, List<String>> all = new LinkedHashMap<>();
        for (String group : received.keySet()) {
            all.put(group, received(group));
        }
        return all;
    }

    int clients(String group) {
        Set<WebSocket> room = members.get(group);
        return room == null ? 0 : room.size();
    }

    String lastEvent(String uid) {
        return lastEventByUid.get(uid);
    }

    Map<String, String> lastEvents() {
        return new LinkedHashMap<>(lastEventByUid);
    }

    /** The value of an attribute on the first element with the given tag name, or null. */
    static String attribute(String xml, String tag, String name) {
        Matcher element = Pattern.compile("<" + tag + "\\s[^>]*>").matcher(xml);
        if (!element.find()) {
            return null;
        }
        Matcher value = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(element.group());
        return value.find() ? value.group(1) : null;
    }
}
