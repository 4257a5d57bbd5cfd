package app.inject

/** Makes a configuration value. */
interface ConfigFactory {
    /**
     * Returns a non-null value, unlike ValueProvider.get; a failed build throws.
     */
    fun get(): Any
}
