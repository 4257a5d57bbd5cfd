package app.core

/** Reads the index and the enabled state of an entry. */
interface EntryReader {
    fun getIndex(o: Any?): Int

    fun isEnabled(o: Any?): Boolean
}

/**
 * The adapter's getIndex and isEnabled return these two fields as they stand.
 */
class IndexedEntry(@JvmField val index: Int, @JvmField val enabled: Boolean)

/** What an ad load works with: the cache, the request and the loaded ad. */
class LoadContext(@JvmField val cache: Any?, @JvmField val request: Any?, @JvmField val ad: Any?)
