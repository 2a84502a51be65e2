/*
 * Stores cookies for the shared OkHttp client in one list. Responses add or replace entries by
 * name and domain, and requests receive the unexpired entries that match their URL. At most
 * MAX_COOKIE_SIZE entries are kept, and the oldest are dropped first.
 */
package com.fenletix.core.util.net;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PersistenceCookieJar implements CookieJar {
    /**
     * cookie缓存
     */
    List<Cookie> cache = new CopyOnWriteArrayList<>();

    private static final int MAX_COOKIE_SIZE = 50;

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            /*
             * 移除name与domain都相同的cookie
             */
            cache.removeIf(cookie1 -> cookie1.name().equals(cookie.name())
                    && cookie1.domain().equals(cookie.domain()));
            // An expired cookie only deletes the stored one and is not kept itself.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                continue;
            }

            // Runs after the same-name removal, so a replacement never evicts; with 50 distinct
            // cookies stored, a new one drops index 0 and is appended, keeping 50.
            if (cache.size() >= MAX_COOKIE_SIZE) {
                /* 数量超出预期，移除老cookie */
                cache.remove(0);
            }
            cache.add(cookie);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> dropCookies = new ArrayList<>();
        List<Cookie> loadCookies = new ArrayList<>();
        for (Cookie cookie : cache) {
            // Expired entries are collected and removed after the loop, not during it.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                dropCookies.add(cookie);
            } else if (cookie.matches(url)) {
                loadCookies.add(cookie);
            }
        }
        /*
         * 移除过时cookie
         */
        cache.removeAll(dropCookies);
        return loadCookies;
    }
}
