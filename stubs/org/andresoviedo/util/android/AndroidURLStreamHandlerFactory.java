// Stand-in for andresoviedo's android-3D-model-engine AndroidURLStreamHandlerFactory (not on
// Maven Central), which adds "assets:" and "android.resource:" URLs: it adds none, so every
// protocol keeps the platform's own handler.
package org.andresoviedo.util.android;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class AndroidURLStreamHandlerFactory implements URLStreamHandlerFactory {
    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return null;
    }
}
