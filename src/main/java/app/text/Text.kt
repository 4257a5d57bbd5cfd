package app.text

/** A cue being built: its text and its settings, percentages kept as fractions. */
class CueDraft(
    @JvmField var text: CharSequence?,
    @JvmField val line: Float?,
    @JvmField val position: Float?,
    @JvmField val size: Float?,
    @JvmField val align: String?
) {
    /**
     * Takes text as it is now; a later change to text does not reach the cue.
     */
    fun build(): TextCue = TextCue(text, line, position, size, align)
}

/** A caption cue: its text and its settings, null where unset. */
data class TextCue(
    val text: CharSequence?,
    val line: Float?,
    val position: Float?,
    val size: Float?,
    val align: String?
)
