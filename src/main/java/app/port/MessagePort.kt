package app.port

import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface

/** A message port, over the WebView provider's port. */
class MessagePort {
    /**
     * Set to a proxy over the provider's port handler when a message arrives.
     */
    @JvmField var boundary: WebMessagePortBoundaryInterface? = null
}
