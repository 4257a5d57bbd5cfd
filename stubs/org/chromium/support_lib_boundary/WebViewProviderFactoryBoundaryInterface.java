// Stand-in for the WebView support library boundary: the WebView provider (the host) implements it.
package org.chromium.support_lib_boundary;

import android.webkit.WebView;
import java.lang.reflect.InvocationHandler;

/**
 * This stub lacks the library's getters such as getTracingController.
 */
public interface WebViewProviderFactoryBoundaryInterface {
    InvocationHandler createWebView(WebView webView);

    InvocationHandler getWebkitToCompatConverter();

    InvocationHandler getStatics();

    String[] getSupportedFeatures();
}
