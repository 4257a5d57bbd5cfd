package app.web

import android.net.Uri
import android.webkit.WebView
import app.port.MessagePort
import app.webkit.ReplyProxy

/** A web message: its text or its array buffer, and the ports that came with it. */
class WebMessageData private constructor(
    @JvmField val text: String?,
    @JvmField val arrayBuffer: ByteArray?,
    @JvmField val ports: Array<MessagePort?>
) {
    /**
     * At most one of text and arrayBuffer is set; only these constructors are public.
     */
    constructor(text: String?, ports: Array<MessagePort?>) : this(text, null, ports)

    constructor(arrayBuffer: ByteArray, ports: Array<MessagePort?>) : this(null, arrayBuffer, ports)
}

/** Receives the web messages that a page posts. */
interface MessageListener {
    /**
     * replyProxy is the same object for every message from one reply boundary.
     */
    fun onPostMessage(view: WebView?, data: WebMessageData, origin: Uri?, isMainFrame: Boolean, replyProxy: ReplyProxy)
}
