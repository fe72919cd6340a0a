/*
 * Robolectric tests for the country lookup and the remote config request, both run against a local
 * CDN server started for each test. Each helper registers a callback that writes into one slot of
 * the shared result array, then polls that slot until it is filled, so the asynchronous managers
 * can be asserted on in order. Tests steer the outcome by stopping the server, presetting shared
 * preferences such as the debug country, cached data or update time, or by faking the network and
 * build properties. The last test checks that analytics events are sent only after the statistics
 * switch preference is set.
 */
package com.bravimex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.bravimex.cdn.CdnServer;
import com.bravimex.filemanager.statistics.AnalyticsTracker;
import com.bravimex.filemanager.statistics.NWConfigsData;
import com.bravimex.filemanager.statistics.StatisticsPrefs;
import com.bravimex.host.AndroidHost;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private Application app;
    private CdnServer cdn;
    /**
     * Slot 0 holds the country callback's "id/type" string and slot 1 the config callback's {data,
     * type} pair; null means no answer yet.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh process: no config manager yet.
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CountryIdManager.class, "instance", null);
        // Serves the files under stubs/test/cdn for the whole test; tearDown stops it.
        cdn = new CdnServer(0, new File("stubs/test/cdn"));
        // Stored as cdn_base_url in the default preferences so the managers' requests reach this
        // server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cdn_base_url", cdn.getBase()).commit();
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    /**
     * Blocks through AndroidHost.waitFor until the given slot has been set by its callback.
     */
    private void await(final int slot) throws Exception {
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[slot] != null;
            }
        });
    }

    private String countryId() throws Exception {
        // Cleared first so that await cannot return on the previous call's answer.
        result[0] = null;
        CountryIdManager.getCountryId(app, new CountryCallback() {
            @Override
            public void onCountryResult(String countryId, ResultType resultType) {
                // For example, a network lookup of US gives "US/fromNetwork".
                result[0] = countryId + "/" + resultType;
            }
        });
        await(0);
        return (String) result[0];
    }

    private NWConfigsData config() throws Exception {
        result[1] = null;
        ConfigManager.requestConfig(app, NWConfigsData.class, new ConfigCallback() {
            @Override
            public void onConfigResult(Object data, ResultType resultType) {
                result[1] = new Object[]{data, resultType};
            }
        });
        await(1);
        // Returns only the data; lastConfigResult reads the type from the same pair, so it means
        // something only after config() has returned.
        return (NWConfigsData) ((Object[]) result[1])[0];
    }

    private ResultType lastConfigResult() {
        return (ResultType) ((Object[]) result[1])[1];
    }

    @Test
    public void countryIdComesFromTheLookupThenTheCacheAndTheDebugSettingWins() throws Exception {
        // The first lookup goes to the server and saves the id as country_id in local_info.
        assertEquals("US/fromNetwork", countryId());
        assertEquals("US", app.getSharedPreferences("local_info", Context.MODE_PRIVATE).getString("country_id", ""));
        cdn.stop();
        // With the server down, the saved id is answered as fromCache.
        assertEquals("US/fromCache", countryId());
        app.getSharedPreferences("local_info", Context.MODE_PRIVATE).edit().putString("debug_country_id", "FR").commit();
        // debug_country_id takes precedence over the saved id.
        assertEquals("FR/fromCache", countryId());
    }

    @Test
    public void withoutNetworkTheCountryComesFromTheBuild() throws Exception {
        // With no active network, the id has to come from the build property set next; the test
        // expects CN, reported as fromCache.
        org.robolectric.Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowSystemProperties.override("ro.internal.build.version", "X1_CN_SUG_V2");
        assertEquals("CN/fromCache", countryId());
    }

    @Test
    public void configIsFetchedCachedAndStoredAsStatisticsSwitches() throws Exception {
        NWConfigsData data = config();
        assertEquals(ResultType.fromNetwork, lastConfigResult());
        assertTrue(data.getStatisticsEvent().getValue());
        assertTrue(data.getIsModsOpen().getValue());

        cdn.stop();
        assertTrue(config().getStatisticsEvent().getValue());
        assertEquals(ResultType.fromCache, lastConfigResult());

        // After the listener is registered, the test waits for StatisticsPrefs to report the
        // statistics switch taken from the config.
        StatisticsPrefs.registerConfigListener(app);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StatisticsPrefs.hasStatisticsEvent(app);
            }
        });
        assertTrue(StatisticsPrefs.hasStatisticsEvent(app));
    }

    @Test
    public void staleCacheIsFetchedAgainAndTheRegionPicksItsEntry() throws Exception {
        app.getSharedPreferences("local_info", Context.MODE_PRIVATE).edit().putString("debug_country_id", "CN").commit();
        // The cached data says statisticsEvent is true and is stamped 4 days old: 4*24*3600*1000 =
        // 345,600,000 ms before now.
        app.getSharedPreferences("networkConfigs", Context.MODE_PRIVATE).edit()
                .putString("data", "[{\"param\":\"statisticsEvent\",\"value\":true}]")
                .putLong("last_update_time", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
        // A false value with fromNetwork shows the stale cache was replaced by the server's entry
        // for CN.
        assertFalse(config().getStatisticsEvent().getValue());
        assertEquals(ResultType.fromNetwork, lastConfigResult());
    }

    @Test
    public void noEntryForTheDeviceGivesNoConfig() throws Exception {
        File data = java.nio.file.Files.createTempDirectory("cdn").toFile();
        File config = new File(data, "config/com.bravimex.filemanager/config.json");
        config.getParentFile().mkdirs();
        // The only entry is for region CN, while the debug country set below is US.
        java.nio.file.Files.write(config.toPath(),
                "{\"data\":[{\"r\":\"CN\",\"b\":\"default\",\"m\":\"default\",\"u\":\"x\",\"v\":1}]}".getBytes());
        cdn.stop();
        cdn = new CdnServer(0, data);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cdn_base_url", cdn.getBase()).commit();
        app.getSharedPreferences("local_info", Context.MODE_PRIVATE).edit().putString("debug_country_id", "US").commit();
        // No entry matches the device, so the callback gets null data reported as invalid.
        assertNull(config());
        assertEquals(ResultType.invalid, lastConfigResult());
    }

    @Test
    public void serverErrorWithoutCacheGivesNoConfig() throws Exception {
        cdn.stop();
        // With no server and no cached data, the result is null with invalid.
        assertNull(config());
        assertEquals(ResultType.invalid, lastConfigResult());
    }

    @Test
    public void statisticsReachAnalyticsOnlyWhileTheSwitchIsOn() throws Exception {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        assertTrue(analytics.collectionEnabled);
        int before = analytics.events.size();
        // This test sets no statistics switch, so this first call must add no event.
        AnalyticsTracker.logUsedModule(app, "module_ftp");
        assertEquals(before, analytics.events.size());
        // Turning the switch on lets the next call through; its params carry the module name under
        // used_module.
        app.getSharedPreferences("statistics_preferences", 0).edit().putBoolean("has_statistics_event", true).commit();
        AnalyticsTracker.logUsedModule(app, "module_ftp");
        assertEquals(before + 1, analytics.events.size());
        assertEquals("module_ftp", analytics.eventParams.get(before).getString("used_module"));
    }
}
