/*
 * Contract for turning each received byte chunk into the complete messages it yields.
 */
package api.client;

import java.util.List;

public interface StreamSplitter {
    List<String> split(byte[] buffer, int offset, int length);
}
