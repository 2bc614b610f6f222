// Stand-in for org.webrtc (the native media engine is not available here).
// An EGL context holder; there is no GPU here, so it only hands out a context object.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
