package app.adstore

/** The loaded ads, by request id. */
class AdCache {
    /**
     * Keyed by AdRequest.id; ads of every class share this one map.
     */
    @JvmField val ads = HashMap<String, Any>()
}
