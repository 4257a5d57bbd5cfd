package app.webkit

import android.webkit.WebView
import java.util.concurrent.Callable
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/** The WebView provider's factory, as this app sees it. */
interface ProviderFactory {
    fun getWebViewFeatures(): Array<String>

    fun createWebView(webView: WebView?): WebViewProviderBoundaryInterface

    fun getStatics(): StaticsBoundaryInterface

    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface
}

/** A WebView feature, supported when the loaded WebView provider's factory lists its name. */
class WebkitFeature(@JvmField val name: String) {
    /**
     * False while no factory is loaded; the name must match exactly.
     */
    fun isSupported(): Boolean = factory?.getWebViewFeatures()?.contains(name) == true

    companion object {
        /**
         * Array-buffer messages are decoded as bytes only when the provider lists this feature.
         */
        @JvmField val messageArrayBuffer = WebkitFeature("WEB_MESSAGE_ARRAY_BUFFER")

        /** The loaded WebView provider's factory, handed in by the caller that loads the provider. */
        @JvmField var factory: ProviderFactory? = null
    }
}

/** Makes the ReplyProxy that a reply boundary keeps as its peer. */
class PeerFactory(@JvmField val boundary: IsomorphicObjectBoundaryInterface, @JvmField val type: Int) : Callable<Any> {
    /**
     * The cast throws unless boundary is a JsReplyProxyBoundaryInterface; the boundary keeps what
     * this returns, so one peer serves every reply.
     */
    override fun call(): Any = ReplyProxy(boundary as JsReplyProxyBoundaryInterface)
}

/** Replies to the page that posted a web message. */
class ReplyProxy(@JvmField val boundary: JsReplyProxyBoundaryInterface)
