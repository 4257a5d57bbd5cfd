// Stand-in for the WebView support library boundary: the WebView provider (the host) implements it.
package org.chromium.support_lib_boundary;

import java.util.concurrent.Callable;

public interface IsomorphicObjectBoundaryInterface {
    Object getOrCreatePeer(Callable<Object> creationCallable);
}
