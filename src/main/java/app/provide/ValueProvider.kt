package app.provide

/** Provides a value. */
interface ValueProvider {
    /**
     * May return null; a null clock makes the scheduling config throw.
     */
    fun get(): Any?
}
