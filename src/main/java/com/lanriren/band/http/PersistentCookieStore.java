/*
 * Keeps the server's cookies in memory and copies each one into a private preferences file, so
 * cookies survive a restart. The store and preferences are static and shared by every instance.
 * The first constructor loads the saved cookies, skipping expired or unreadable ones. Adds and
 * removals change memory and disk together under one class lock, so clearing in one place also
 * stops OkHttpUtils from sending the cookie.
 */
package com.lanriren.band.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Cookie 存储: 服务器的登录 Cookie 保存在 SharedPreferences, 下次启动仍然有效. 所有实例共用同一份
 * Cookie, 所以一处清除 (退出登录) 后, OkHttpUtils 也不再发送.
 */
public class PersistentCookieStore implements CookieStore {

    /**
     * The in-memory store that answers every lookup; the preferences only back it up.
     */
    private static CookieStore sStore;
    private static SharedPreferences sPrefs;

    public PersistentCookieStore(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
        synchronized (PersistentCookieStore.class) {
            // Reloads only on first use or when a different preferences object comes in. Otherwise
            // a later instance keeps the cookies already in memory.
            if (sStore == null || sPrefs != prefs) {
                sPrefs = prefs;
                sStore = new CookieManager().getCookieStore();
                for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                    try {
                        JSONObject o = new JSONObject((String) entry.getValue());
                        HttpCookie cookie = new HttpCookie(o.getString("name"), o.getString("value"));
                        cookie.setDomain(o.optString("domain", null));
                        cookie.setPath(o.optString("path", null));
                        // A stored expiry of -1 means a session cookie; it is left with no max
                        // age.
                        long expiry = o.getLong("expiry");
                        if (expiry >= 0) {
                            // Stored as an absolute time in milliseconds and turned back into the
                            // seconds that remain: an expiry 60000 ms from now gives a max age of
                            // 60.
                            cookie.setMaxAge((expiry - System.currentTimeMillis()) / 1000);
                        }
                        if (!cookie.hasExpired()) {
                            sStore.add(new URI(o.getString("uri")), cookie);
                        }
                    } catch (Exception e) {
                        // A bad entry is skipped, so one unreadable cookie doesn't stop the rest
                        // from loading.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One preferences key per cookie, built as name@domain+path, with the URI's host when no
     * domain is set. A cookie "sid" for host h with path "/" gives "sid@h/", so a newer cookie
     * with the same name overwrites the old one.
     */
    private static String key(URI uri, HttpCookie cookie) {
        return cookie.getName() + "@" + (cookie.getDomain() != null ? cookie.getDomain() : uri.getHost())
                + (cookie.getPath() != null ? cookie.getPath() : "");
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        synchronized (PersistentCookieStore.class) {
            sStore.add(uri, cookie);
            SharedPreferences.Editor editor = sPrefs.edit();
            // An expired cookie deletes the saved copy; this is how a server's logout cookie takes
            // effect on disk.
            if (cookie.hasExpired()) {
                editor.remove(key(uri, cookie));
            } else {
                try {
                    JSONObject o = new JSONObject().put("uri", uri.toString()).put("name", cookie.getName())
                            .put("value", cookie.getValue()).put("domain", cookie.getDomain()).put("path", cookie.getPath())
                            .put("expiry", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
                    editor.putString(key(uri, cookie), o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // commit writes at once, before the lock is released, so memory and disk don't drift
            // apart.
            editor.commit();
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return sStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return sStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return sStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        synchronized (PersistentCookieStore.class) {
            sPrefs.edit().remove(key(uri, cookie)).commit();
            return sStore.remove(uri, cookie);
        }
    }

    @Override
    public boolean removeAll() {
        synchronized (PersistentCookieStore.class) {
            // Clears the whole cookie file, not just this host's cookies.
            sPrefs.edit().clear().commit();
            return sStore.removeAll();
        }
    }
}
