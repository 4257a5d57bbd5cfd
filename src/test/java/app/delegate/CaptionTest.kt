/*
 * Checks the adapter's MP4 WebVTT sample decoding, and which target each type code or constructor
 * argument gives it, with reset clearing only an owned sparse array.
 */
package app.delegate

import android.util.SparseArray
import app.loop.LoopHandle
import app.media.ByteReader
import app.render.RenderHandle
import app.text.TextCue
import app.view.InsetsBuilderApi30
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaptionTest {
    @Test
    fun decodeSampleReadsVttcBoxesWithinBounds() {
        val cue = box(
            "vttc",
            box("sttg", "align:start position:10% size:50% line:bad foo:bar".toByteArray()),
            box("payl", " <c.x>A</c> &lt;b&gt;&amp;&nbsp;".toByteArray())
        )
        // Two junk bytes precede the boxes and three follow, so offset 2 and length sample.size -
        // 5 cover just the cue, free and empty vttc boxes; free is skipped and the empty vttc
        // gives a cue with no text or settings.
        val sample = byteArrayOf(9, 9) + cue + box("free", byteArrayOf(1, 2, 3)) + box("vttc") + byteArrayOf(7, 7, 7)
        val captions = DelegateAdapter(13).decodeSample(2, sample, sample.size - 5)
        // line:bad and foo:bar are dropped, and the payload's leading space is gone from the
        // expected text.
        assertEquals(
            listOf(TextCue("A <b>&\u00A0", null, 0.1f, 0.5f, "start"), TextCue("", null, null, null, null)),
            captions.timedCues.single().cues
        )
    }

    @Test
    fun truncatedBoxHeaderThrows() {
        val error = assertThrows(IllegalArgumentException::class.java) {
            // The 12-byte vttc box leaves 4 bytes inside, fewer than a child box's 8-byte size and
            // type header.
            DelegateAdapter(13).decodeSample(0, box("vttc", byteArrayOf(0, 0, 0, 9)), 12)
        }
        assertEquals("Incomplete vtt cue box header found.", error.message)
    }

    @Test
    fun targetByTypeAndReset() {
        val sparse = DelegateAdapter(11)
        (sparse.target as SparseArray<Any>).put(1, "x")
        sparse.reset()
        assertEquals(0, (sparse.target as SparseArray<*>).size())
        val kept = SparseArray<Any>()
        kept.put(1, "x")
        DelegateAdapter(kept, 13).reset()
        assertEquals(1, kept.size())

        assertTrue(DelegateAdapter(13).target is ByteReader)
        assertNull(DelegateAdapter(18).target)
        assertNull(DelegateAdapter(23).target)
        assertTrue(DelegateAdapter(5).target is InsetsBuilderApi30)
        val render = RenderHandle()
        val loop = LoopHandle()
        assertEquals(listOf(render, 10), DelegateAdapter(render).let { listOf(it.target, it.type) })
        assertEquals(listOf(loop, 9), DelegateAdapter(loop).let { listOf(it.target, it.type) })
    }
}
