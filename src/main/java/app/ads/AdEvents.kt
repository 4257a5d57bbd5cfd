package app.ads

import app.channel.EventOutlet

/** The ad event stream, with the sink that its events go to. */
class AdEvents {
    /**
     * Null while no listener is set; clearListener puts it back to null.
     */
    @JvmField var eventSink: EventOutlet? = null
}
