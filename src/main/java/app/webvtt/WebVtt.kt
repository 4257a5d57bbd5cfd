package app.webvtt

import android.util.Log
import app.text.CueDraft

/** Gathers the text and the settings of a WebVTT cue. */
class CueBuilder {
    @JvmField var text: CharSequence? = null
    @JvmField var line: Float? = null
    @JvmField var position: Float? = null
    @JvmField var size: Float? = null
    @JvmField var align: String? = null

    fun toCueBuilder(): CueDraft = CueDraft(text, line, position, size, align)
}

object CueParser {
    private const val TAG = "CueParser"
    private val ALIGNMENTS = setOf("start", "center", "end", "left", "right")
    private val TAG_PATTERN = Regex("<[^>]*>")
    private val ENTITY_PATTERN = Regex("&(amp|lt|gt|nbsp);")

    /**
     * Reads WebVTT cue settings, `name:value` separated by spaces, into the builder. line, position
     * and size are percentages ("10%" is kept as 0.1f); an unknown name or a bad value is skipped.
     */
    fun parseSettings(settings: String, builder: CueBuilder) {
        // Runs of spaces give empty pieces, which the filter drops.
        for (setting in settings.split(' ').filter { it.isNotEmpty() }) {
            // No colon gives an empty value, which every known name rejects.
            val value = setting.substringAfter(':', "")
            try {
                // substringBefore gives the whole setting when there is no colon.
                when (setting.substringBefore(':')) {
                    "line" -> builder.line = percentage(value)
                    "position" -> builder.position = percentage(value)
                    "size" -> builder.size = percentage(value)
                    "align" -> builder.align = value.takeIf { it in ALIGNMENTS } ?: throw IllegalArgumentException(value)
                    else -> throw IllegalArgumentException(setting)
                }
            } catch (e: IllegalArgumentException) {
                // NumberFormatException from toFloat is an IllegalArgumentException, so "line:bad"
                // is skipped here too.
                Log.w(TAG, "Skipping cue setting: $setting")
            }
        }
    }

    private fun percentage(value: String): Float {
        require(value.endsWith("%")) { value }
        // "50%" gives 0.5f; "abc%" throws NumberFormatException.
        return value.dropLast(1).toFloat() / 100f
    }

    /** The cue text with its tags removed and its character references decoded. */
    fun parseText(id: String?, markup: String, styles: List<Any>): CharSequence =
        ENTITY_PATTERN.replace(TAG_PATTERN.replace(markup, "")) {
            // Tags are removed first, so an escaped "&lt;b&gt;" survives as the text "<b>"; nbsp
            // becomes a no-break space.
            when (it.groupValues[1]) {
                "amp" -> "&"
                "lt" -> "<"
                "gt" -> ">"
                else -> "\u00A0"
            }
        }
}
