/*
 * Runs one ping as a child process and reads its merged output line by line. It keeps either all
 * lines or only the packet and round-trip summary. Any failure, including a null host, comes back
 * as text rather than an exception.
 */
package com.quavovo.framework.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Runs the system ping command against a host, for diagnostics in the log.
 */
public class PingUtil {

    /**
     * Pings the host once (at most 3 s).
     *
     * @param host host name or ip
     * @param full true for the whole ping output, false for its summary lines only
     * @return the ping output, or the error text
     */
    public static String pingInfo(String host, boolean full) {
        Process process = null;
        try {
            // -c 1 sends one packet and -W 3 waits 3 s for its reply; stderr is merged so error
            // messages also reach the reader.
            process = new ProcessBuilder("ping", "-c", "1", "-W", "3", host).redirectErrorStream(true).start();
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (full || line.contains("packet") || line.contains("rtt") || line.contains("round-trip")) {
                    sb.append(line).append('\n');
                }
            }
            reader.close();
            // Reading stops only at the end of the output, so the process has usually exited by
            // now; the wait bounds the rest to 4 s.
            if (!process.waitFor(4, TimeUnit.SECONDS)) {
                process.destroy();
            }
            return sb.toString();
        } catch (Exception e) {
            return StringCompat.string("ping ", host, " failed: ", e.toString());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
