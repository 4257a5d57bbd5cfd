package app.captions

import app.media.ResultConsumer
import app.text.TextCue

/** Parses caption samples into cues. */
interface CaptionParser {
    /**
     * Cues go out through output; options may be null.
     */
    fun parse(data: ByteArray, offset: Int, length: Int, options: OutputOptions?, output: ResultConsumer)

    /**
     * Offset comes before data here, unlike in parse.
     */
    fun decodeSample(offset: Int, data: ByteArray, length: Int): LegacyCaptions

    /**
     * Drops any state kept between samples.
     */
    fun reset()
}

/** The cues of one sample, with their start time and duration in microseconds. */
class TimedCues(@JvmField val cues: List<TextCue>, @JvmField val startTimeUs: Long, @JvmField val durationUs: Long)

/** Every TimedCues that a parser put out for one sample. */
class LegacyCaptions(@JvmField val timedCues: List<TimedCues>)

/** Options for a parser's output. */
class OutputOptions
