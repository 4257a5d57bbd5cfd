package app.shared

import app.settings.AppSettings
import app.settings.SettingsTransform
import org.json.JSONObject

/** Takes the values that a window component sends. */
fun interface SharedCallback {
    fun accept(value: Any?)
}

/** The settings clock, and the transform for settings version 3. */
class SharedDelegate(@JvmField val type: Int) : SettingsTransform {
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    override fun fromJson(clock: SharedDelegate, json: JSONObject): AppSettings {
        // A missing cache_duration defaults to 3600 seconds, one hour.
        val cacheDuration = json.optInt("cache_duration", 3600)
        // Long math: 60 seconds gives now plus 60000 ms, with no Int overflow.
        return AppSettings(json.getInt("settings_version"), cacheDuration, clock.currentTimeMillis() + cacheDuration * 1000L)
    }
}
