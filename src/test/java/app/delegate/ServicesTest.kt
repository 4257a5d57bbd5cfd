/*
 * Checks service-facing paths of the adapter, each chosen by what it wraps: analytics logging,
 * entry reading, transport scheduling config, ad event sinks, crash settings parsing, ad caching
 * and crash report sending.
 */
package app.delegate

import android.os.Bundle
import app.ads.AdEvents
import app.ads.primary.PrimaryAd
import app.ads.secondary.SecondaryAd
import app.ads.tertiary.TertiaryAd
import app.adload.AdRequest
import app.adstore.AdCache
import app.analytics.EventConnectorImpl
import app.channel.EventOutlet
import app.core.IndexedEntry
import app.core.LoadContext
import app.crash.CrashController
import app.crash.CrashWorker
import app.crash.ReportManager
import app.provide.ValueProvider
import app.scheduling.JobFlag
import app.scheduling.SchedulingConfig
import app.settings.AppSettings
import app.shared.SharedDelegate
import app.tasks.TaskContext
import app.time.TimeSource
import app.transport.SendPriority
import app.widget.ValueBuilder
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    /**
     * Builds an adapter over a value provider that yields the given clock, which the adapter's get
     * turns into a scheduling config.
     */
    private fun clockAdapter(clock: TimeSource?) = DelegateAdapter(object : ValueProvider {
        override fun get() = clock
    }, 0)

    @Test
    fun analyticsEventIsLoggedAsClx() {
        val connector = EventConnectorImpl()
        val bundle = Bundle()
        DelegateAdapter(connector, 0).logAnalyticsEvent(bundle)
        // The bundle is logged once with origin clx and event name _ae.
        assertEquals(listOf(Triple("clx", "_ae", bundle)), connector.events)
    }

    @Test
    fun entryReading() {
        val adapter = DelegateAdapter(null, 0)
        assertEquals(4, adapter.getIndex(IndexedEntry(4, false)))
        assertFalse(adapter.isEnabled(IndexedEntry(4, false)))
    }

    @Test
    fun schedulingConfigCoversEveryPriority() {
        val clock = TimeSource()
        val config = clockAdapter(clock).get() as SchedulingConfig
        val day = 86400000L
        assertSame(clock, config.clock)
        // DEFAULT waits 30 000 ms, HIGHEST 1 000 ms and VERY_LOW a full day while the device is
        // idle; every priority allows at most one day.
        assertEquals(
            mapOf(
                SendPriority.DEFAULT to ValueBuilder.Value(30000L, day, emptySet()),
                SendPriority.HIGHEST to ValueBuilder.Value(1000L, day, emptySet()),
                SendPriority.VERY_LOW to ValueBuilder.Value(day, day, setOf(JobFlag.DEVICE_IDLE))
            ),
            config.configs
        )
        // A null clock fails with a NullPointerException naming the missing clock.
        val error = assertThrows(NullPointerException::class.java) { clockAdapter(null).get() }
        assertEquals("missing required property: clock", error.message)
    }

    @Test
    fun adEventSinkIsSetAndCleared() {
        val events = AdEvents()
        val sink = object : EventOutlet {}
        val adapter = DelegateAdapter(events, 0)
        adapter.setListener(null, sink)
        assertSame(sink, events.eventSink)
        adapter.clearListener(null)
        assertNull(events.eventSink)
    }

    @Test
    fun settingsTransformFollowsVersion() {
        val adapter = DelegateAdapter(SharedDelegate(0), 0)
        val before = System.currentTimeMillis()
        // Version 3 reads cache_duration as 60 seconds; version 2 ignores it and uses 3600.
        val settings = listOf(3, 2).map { adapter.parseSettings(JSONObject("{\"settings_version\":$it,\"cache_duration\":60}")) }
        assertEquals(listOf(60, 3600), settings.map { it.cacheDuration })
        for (read in settings) {
            // Subtracting the duration in milliseconds from the expiry must land on a time read
            // during the test, so expiry is now plus duration.
            assertTrue(read.expiresAtMillis - read.cacheDuration * 1000L in before..System.currentTimeMillis())
        }
    }

    @Test
    fun loadedAdIsCachedByType() {
        val cache = AdCache()
        val ads = listOf(PrimaryAd(), SecondaryAd(), TertiaryAd())
        // Types 26, 27 and 5 each store their ad in the cache under the request id, such as id26.
        for ((type, ad) in listOf(26, 27, 5).zip(ads)) {
            DelegateAdapter(LoadContext(cache, AdRequest("id$type"), ad), type).onAdLoaded()
        }
        assertEquals(mapOf("id26" to ads[0], "id27" to ads[1], "id5" to ads[2]), cache.ads)
    }

    @Test
    fun crashReportsAreSentOnWorkerExecutorOnlyWithSettings() {
        val pending = ArrayList<Runnable>()
        val controller = CrashController(ReportManager(), CrashWorker { pending.add(it) })
        controller.crashes.add("crash")
        val adapter = DelegateAdapter(TaskContext(controller), 0)
        // Null settings give an already successful null task, queue nothing on the executor and
        // leave unsent reports unhandled.
        val skipped = adapter.then(null)
        assertTrue(skipped.isSuccessful && skipped.result == null && pending.isEmpty())
        assertFalse(controller.unsentReportsHandled.task.isComplete)

        // Real settings mark unsent reports handled at once and queue one send job; running it
        // moves the recorded crash to sent.
        adapter.then(AppSettings(3, 60, 0L))
        assertTrue(controller.unsentReportsHandled.task.isSuccessful)
        pending.single().run()
        assertEquals(listOf<Any>("crash"), controller.reportManager.sent)
    }
}
