// Stand-in for the WebView support library boundary: the WebView provider (the host) implements it.
package org.chromium.support_lib_boundary;

/**
 * Empty in this stub; the library's interface declares safe browsing methods.
 */
public interface StaticsBoundaryInterface {
}
