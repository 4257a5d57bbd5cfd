package app.adload

/** Hears that an ad has loaded. */
interface LoadCallback {
    fun onAdLoaded()
}

/**
 * Its id is the key that a loaded ad is stored under in AdCache.
 */
class AdRequest(@JvmField val id: String)
