package app.delegate

import java.nio.ByteBuffer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An MP4 box: its size, its four-letter type, then its children or payload. */
fun box(type: String, vararg children: ByteArray): ByteArray {
    val body = children.fold(type.toByteArray()) { bytes, child -> bytes + child }
    // The size field counts itself: a 4-byte type with no children gives 8.
    return ByteBuffer.allocate(4).putInt(body.size + 4).array() + body
}

/** Parses one MP4 WebVTT sample and prints its cues. Run: mvn -q -B test -Dtest=DelegateAdapterExample */
@RunWith(RobolectricTestRunner::class)
class DelegateAdapterExample {
    @Test
    fun parseSample() {
        val sample = box(
            "vttc",
            box("sttg", "align:start position:10%".toByteArray()),
            box("payl", "<b>Hello</b> &amp; bye".toByteArray())
        )
        // Offset 0 and the full length parse the one cue; options may be null.
        DelegateAdapter(13).parse(sample, 0, sample.size, null) { timedCues ->
            for (cue in timedCues.cues) {
                println("${cue.text} (align ${cue.align}, position ${cue.position})")
            }
        }
    }
}
