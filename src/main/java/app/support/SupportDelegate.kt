package app.support

import app.settings.AppSettings
import app.settings.SettingsTransform
import app.shared.SharedDelegate
import org.json.JSONObject

/** The default settings transform: the settings are cached for an hour. */
class SupportDelegate(@JvmField val type: Int) : SettingsTransform {
    /**
     * Ignores cache_duration in the JSON; expiry is always now plus 3600000 ms.
     */
    override fun fromJson(clock: SharedDelegate, json: JSONObject): AppSettings =
        AppSettings(json.getInt("settings_version"), 3600, clock.currentTimeMillis() + 3600 * 1000L)
}
