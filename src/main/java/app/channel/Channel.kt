package app.channel

/** Where a stream's events go. */
interface EventOutlet

/** Starts and stops a stream of events. */
interface EventStreamHandler {
    /**
     * The stream sends its events to sink until clearListener is called.
     */
    fun setListener(o: Any?, sink: EventOutlet?)

    fun clearListener(o: Any?)
}
