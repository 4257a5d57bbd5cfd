package app.events

import android.os.Bundle

/** Logs analytics events. */
interface EventLogger {
    /**
     * The adapter logs bundle under origin clx with event name _ae.
     */
    fun logAnalyticsEvent(bundle: Bundle?)
}
