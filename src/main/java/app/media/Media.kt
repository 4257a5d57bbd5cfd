package app.media

import android.os.Build
import app.captions.TimedCues

object Platform {
    @JvmField val sdkInt = Build.VERSION.SDK_INT
}

/** Takes the cues that a parser puts out. */
fun interface ResultConsumer {
    fun accept(cues: TimedCues)
}

/** Reads big-endian values from a byte array, up to a limit. */
class ByteReader {
    @JvmField var data = ByteArray(0)
    @JvmField var position = 0
    private var limit = 0

    /** Reads [data] from the start, up to [limit]. */
    fun reset(limit: Int, data: ByteArray) {
        this.data = data
        this.limit = limit
        position = 0
    }

    fun setPosition(p: Int) {
        position = p
    }

    /**
     * Goes negative if skipBytes moves past the limit.
     */
    fun bytesLeft(): Int = limit - position

    fun readInt(): Int {
        var value = 0
        // Big-endian: bytes 00 00 01 0A read as 266; check bytesLeft() first, as limit is not
        // consulted.
        repeat(4) { value = (value shl 8) or (data[position++].toInt() and 0xFF) }
        return value
    }

    fun skipBytes(n: Int) {
        position += n
    }
}
