package app.settings

import app.shared.SharedDelegate
import org.json.JSONObject

/** Crash settings: their version, how many seconds they are cached, and when they expire. */
class AppSettings(@JvmField val settingsVersion: Int, @JvmField val cacheDuration: Int, @JvmField val expiresAtMillis: Long)

/** Reads crash settings from their JSON. */
interface SettingsTransform {
    /**
     * expiresAtMillis is clock's now plus cacheDuration seconds times 1000.
     */
    fun fromJson(clock: SharedDelegate, json: JSONObject): AppSettings
}
