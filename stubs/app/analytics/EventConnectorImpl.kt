// Stand-in for the analytics service's event connector: it keeps each event it is given, in order.
package app.analytics

import android.os.Bundle

class EventConnectorImpl {
    @JvmField val events = ArrayList<Triple<String, String, Bundle?>>()

    fun logEvent(origin: String, name: String, params: Bundle?) {
        events.add(Triple(origin, name, params))
    }
}
