package app.parsing

import app.captions.CaptionParser
import app.captions.LegacyCaptions
import app.captions.OutputOptions
import app.captions.TimedCues

object ParserSupport {
    /** Parses one sample and gathers every TimedCues that the parser puts out. */
    fun toLegacy(parser: CaptionParser, data: ByteArray, offset: Int, length: Int): LegacyCaptions {
        val timedCues = ArrayList<TimedCues>()
        // Relies on parse calling output before it returns; later calls are not gathered.
        parser.parse(data, offset, length, OutputOptions()) { timedCues.add(it) }
        return LegacyCaptions(timedCues)
    }
}
