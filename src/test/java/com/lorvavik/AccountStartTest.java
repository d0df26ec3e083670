/*
 * Checks what G.onCreate loads at start: the taxonomy map, the advisor map and the reCAPTCHA flag.
 * Two G subclasses, chosen per test through @Config(application=...), do the setup before calling
 * super.onCreate. Each seeds the default preferences with cached JSON and a save time, can drop
 * the network, and resets the static maps and the flag. Each then copies the maps right after
 * onCreate, so a test sees what onCreate produced before any server answer arrives. The first test
 * runs with the plain application and waits for the server's answers to be saved.
 */
package com.lorvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** G.onCreate's start-up data: taxonomy, advisors and the reCAPTCHA flag, from the server or the cache. */
@RunWith(AppTestRunner.class)
public class AccountStartTest {

    /**
     * These ids differ from the server's (tid 1, uids 1 and 2), so a test can tell which source
     * filled a map.
     */
    static final String CACHED_TAX = "[{\"tid\":90,\"name\":\"cached\"}]";
    static final String CACHED_ADVISORS = "[{\"uid\":77}]";
    /**
     * Static, because the Application's onCreate fills them before the test instance exists.
     */
    static Map<String, String> taxAtStart, advisorsAtStart;

    /** The app started with a cache of the given age, online or not; the maps are noted as onCreate leaves them. */
    static void startWithCache(G app, long age, boolean online) {
        // commit writes synchronously, so onCreate reads the cache. The save time is now minus
        // age.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tax_list_json", CACHED_TAX)
                .putString("advisor_list_json", CACHED_ADVISORS).putLong("time", System.currentTimeMillis() - age).commit();
        if (!online)
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The statics are reset so earlier contents cannot satisfy the checks. recaptcha starts
        // true, so only the server's answer can turn it false.
        G.tax_list.clear();
        G.advisor_list.clear();
        G.recaptcha = true;
    }

    static void noteMaps() {
        // Copies are taken because the live maps keep changing as answers arrive.
        taxAtStart = new HashMap<>(G.tax_list);
        advisorsAtStart = new HashMap<>(G.advisor_list);
    }

    public static class OfflineWithCache extends G {
        @Override
        public void onCreate() {
            // An age of 0 makes the cache brand new.
            startWithCache(this, 0, false);
            super.onCreate();
            noteMaps();
        }
    }

    public static class OnlineWithOldCache extends G {
        @Override
        public void onCreate() {
            // An age of 10000001 ms, which the test expects to count as stale, so onCreate asks
            // the server.
            startWithCache(this, 10000001, true);
            super.onCreate();
            noteMaps();
        }
    }

    @Test
    public void loadsTaxonomyAndAdvisorsAndCachesThem() throws Exception {
        // Waits until both JSON answers have been saved under their keys.
        AppTest.waitFor(() -> !G.login.getString("tax_list_json", "").isEmpty()
                && !G.login.getString("advisor_list_json", "").isEmpty());

        assertEquals("سازه", G.tax_list.get("1"));
        JSONArray tax = new JSONArray(G.tax_list_json.getString("tax_list_json", ""));
        assertEquals(1, tax.getJSONObject(0).getInt("tid"));
        // The map may hold more than the saved array.
        assertTrue(G.tax_list.size() >= tax.length());
        assertEquals("[{\"uid\":1},{\"uid\":2}]", G.advisor_list_json.getString("advisor_list_json", ""));
        // The advisor map is keyed by list index as a string, with the uid as its value: index 0
        // maps to "1" and index 1 maps to "2".
        assertEquals("1", G.advisor_list.get("0"));
        assertEquals("2", G.advisor_list.get("1"));
        assertTrue(G.tax_list_update_time.contains("time"));
    }

    @Test
    @Config(application = OfflineWithCache.class)
    public void offlineWithACacheBothMapsComeFromThePrefs() {
        // Offline, both maps come from the seeded cache: tid 90 maps to "cached", and index 0 maps
        // to uid 77.
        assertEquals(Map.of("90", "cached"), taxAtStart);
        assertEquals(Map.of("0", "77"), advisorsAtStart);
        // Lets pending work finish, so the next check shows that no server taxonomy arrived.
        AppTest.settle();
        assertFalse("no taxonomy request offline", G.tax_list.containsKey("1"));
        assertEquals(CACHED_TAX, G.tax_list_json.getString("tax_list_json", ""));
    }

    @Test
    @Config(application = OnlineWithOldCache.class)
    public void anOldCacheIsReplacedFromTheServerOnlineAndTheReCaptchaFlagArrives() {
        // Online with a stale cache, the cache is not loaded and the map starts empty.
        assertEquals(Map.of(), taxAtStart);
        AppTest.waitFor(() -> !G.recaptcha);
        AppTest.waitFor(() -> "سازه".equals(G.tax_list.get("1")));
        assertTrue(G.tax_list_json.getString("tax_list_json", "").contains("\"tid\":1,"));
        // The save time was refreshed within the last minute.
        assertTrue(System.currentTimeMillis() - G.tax_list_update_time.getLong("time", 0) < 60000);
    }
}
