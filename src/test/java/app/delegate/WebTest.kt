/*
 * Checks the adapter over WebView provider boundaries: that factory calls come back as proxies
 * over the provider's handlers, and that posted web messages reach a listener with their data,
 * ports and one shared reply proxy.
 */
package app.delegate

import android.net.Uri
import android.webkit.WebView
import app.web.MessageListener
import app.web.WebMessageData
import app.webkit.ReplyProxy
import app.webkit.WebkitFeature
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.Callable
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebTest {
    private val viewHandler = InvocationHandler { _, _, _ -> null }
    private val staticsHandler = InvocationHandler { _, _, _ -> null }
    private val converterHandler = InvocationHandler { _, _, _ -> null }

    /**
     * Wraps a provider factory whose calls return fixed handlers and the given feature names, so
     * proxies can be traced back with getInvocationHandler.
     */
    private fun factory(vararg features: String) = DelegateAdapter(object : WebViewProviderFactoryBoundaryInterface {
        override fun createWebView(view: WebView?) = viewHandler
        override fun getWebkitToCompatConverter() = converterHandler
        override fun getStatics() = staticsHandler
        override fun getSupportedFeatures() = arrayOf(*features)
    }, 0)

    /**
     * Answers a message boundary: getData gives data, getPorts the given ports, and any other call
     * a payload handler reporting payloadType, the text payload or the bytes 1 and 2.
     */
    private fun message(payloadType: Int, vararg ports: InvocationHandler) = InvocationHandler { _, method, _ ->
        when (method.name) {
            "getData" -> "data"
            "getPorts" -> ports
            else -> InvocationHandler { _, payload, _ ->
                when (payload.name) {
                    "getType" -> payloadType
                    "getAsString" -> "payload"
                    else -> byteArrayOf(1, 2)
                }
            }
        }
    }

    @Test
    fun providerFactoryPassesThrough() {
        val adapter = factory("A")
        assertArrayEquals(arrayOf("A"), adapter.getWebViewFeatures())
        assertSame(viewHandler, Proxy.getInvocationHandler(adapter.createWebView(null)))
        assertSame(staticsHandler, Proxy.getInvocationHandler(adapter.getStatics()))
        assertSame(converterHandler, Proxy.getInvocationHandler(adapter.getWebkitToCompatConverter()))
    }

    @Test
    fun postMessageDeliversByFeatureWithPortsAndOneReplyProxy() {
        val delivered = ArrayList<List<Any?>>()
        val adapter = DelegateAdapter(object : MessageListener {
            override fun onPostMessage(view: WebView?, data: WebMessageData, origin: Uri?, isMainFrame: Boolean, replyProxy: ReplyProxy) {
                delivered.add(listOf(data, origin, isMainFrame, replyProxy))
            }
        }, 0)
        var peer: Any? = null
        // Calls the peer factory only the first time and returns that peer after, so every message
        // shares one ReplyProxy.
        val reply = InvocationHandler { _, _, args -> peer ?: (args[0] as Callable<*>).call().also { peer = it } }
        val origin = Uri.parse("https://example.org")
        val ports = arrayOf(InvocationHandler { _, _, _ -> null }, InvocationHandler { _, _, _ -> null })
        assertArrayEquals(arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"), adapter.getSupportedFeatures())

        // Without the array buffer feature, the message's legacy data string is delivered even
        // though its payload type is 1.
        WebkitFeature.factory = factory()
        adapter.onPostMessage(null, message(1, *ports), origin, true, reply)
        WebkitFeature.factory = factory("WEB_MESSAGE_ARRAY_BUFFER")
        // With the feature, payload type 1 delivers the byte array with no text, and type 0
        // delivers the payload's string.
        adapter.onPostMessage(null, message(1, *ports), origin, false, reply)
        adapter.onPostMessage(null, message(0, *ports), origin, false, reply)
        // Payload type 2 reaches no listener, so three of the four posts are delivered.
        adapter.onPostMessage(null, message(2), origin, false, reply)

        val data = delivered.map { it[0] as WebMessageData }
        assertEquals(listOf("data", null, "payload"), data.map { it.text })
        assertArrayEquals(byteArrayOf(1, 2), data[1].arrayBuffer)
        for (d in data) assertEquals(ports.toList(), d.ports.map { Proxy.getInvocationHandler(it!!.boundary) })
        // The origin, the main-frame flag and the shared reply proxy pass through unchanged.
        assertEquals(listOf(origin, true, peer), delivered[0].drop(1))
        assertEquals(listOf(origin, false, peer), delivered[1].drop(1))
        assertSame(reply, Proxy.getInvocationHandler((peer as ReplyProxy).boundary))
    }
}
