/*
 * Resolves host names for OkHttp through InetAddress.getAllByName and keeps a per-host cache keyed
 * by host name. Only hosts in EnvApi.uriList() are written to the cache, but any fresh entry is
 * served. An expired entry stays until the next lookup of that host overwrites it. query() wraps
 * lookup() to return one address as text, and acceptDns() reports whether a URL's host is one of
 * those hosts. Everyone shares one instance from getInstance().
 */
package com.quavovo.framework.retrofit.dns;

import android.net.Uri;
import android.text.TextUtils;

import com.quavovo.framework.env.EnvApi;
import com.quavovo.framework.logger.L;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * Host resolution for the app's servers. Lookups of the app's own hosts
 * ({@link EnvApi#uriList()}) are cached for a few minutes; every lookup goes through the
 * system resolver.
 */
public class AliDns implements Dns {
    private static final String TAG = "AliDns";
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long CACHE_TIME = 5 * 60 * 1000L;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile AliDns instance;

    /**
     * A concurrent map because lookup can run on several OkHttp threads at once. Entries are only
     * ever replaced, never removed.
     */
    private final Map<String, Entry> cache = new ConcurrentHashMap<>();

    private static final class Entry {
        final List<InetAddress> addresses;
        final long time;

        Entry(List<InetAddress> addresses, long time) {
            this.addresses = addresses;
            this.time = time;
        }
    }

    private AliDns() {
    }

    public static AliDns getInstance() {
        if (instance == null) {
            synchronized (AliDns.class) {
                if (instance == null) {
                    instance = new AliDns();
                }
            }
        }
        return instance;
    }

    /**
     * @return true when the url's host is one of the app's servers
     */
    public boolean acceptDns(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A string with no scheme, such as "example.com/path", parses with a null host and so
        // gives false.
        String host = Uri.parse(url).getHost();
        return !TextUtils.isEmpty(host) && isAppHost(host);
    }

    private boolean isAppHost(String host) {
        String[] hosts;
        try {
            hosts = EnvApi.uriList();
        } catch (RuntimeException e) {
            // App config not installed yet: no host counts as the app's own.
            return false;
        }
        if (hosts == null) {
            return false;
        }
        for (String item : hosts) {
            // Whole-host match that ignores case; a null entry in the list never matches.
            if (host.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the first IP address of the host, or null when it cannot be resolved
     */
    public String query(String host) {
        try {
            List<InetAddress> addresses = lookup(host);
            // An empty address list gives null, the same as a failed lookup.
            return addresses.isEmpty() ? null : addresses.get(0).getHostAddress();
        } catch (UnknownHostException e) {
            L.i(TAG, "query failed: " + host);
            return null;
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        long now = System.currentTimeMillis();
        Entry entry = cache.get(hostname);
        // Fresh means younger than CACHE_TIME. An entry saved at t=0 is served up to t=299999 ms
        // and resolved again from t=300000.
        if (entry != null && now - entry.time < CACHE_TIME) {
            return entry.addresses;
        }
        // A failure throws UnknownHostException to the caller and leaves any expired entry as it
        // was.
        List<InetAddress> addresses = Arrays.asList(InetAddress.getAllByName(hostname));
        // uriList is read on every miss, so a host added to that list later starts being cached
        // from its next lookup.
        if (isAppHost(hostname)) {
            cache.put(hostname, new Entry(addresses, now));
        }
        return addresses;
    }
}
