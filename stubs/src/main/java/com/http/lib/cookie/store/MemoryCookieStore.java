// Stand-in for the outside HTTP library com.http.lib, written on OkHttp: cookies kept in memory
// per host, lost when the process ends.
package com.http.lib.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieJar {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        List<Cookie> stored = cookies.get(url.host());
        if (stored == null) {
            stored = new ArrayList<>();
            cookies.put(url.host(), stored);
        }
        for (Cookie cookie : list) {
            for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            stored.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < System.currentTimeMillis()) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
