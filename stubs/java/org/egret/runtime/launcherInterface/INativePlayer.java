/*
 * Stand-in for the Egret runtime's script bridge interface (outside code, not rebuilt here):
 * only the callback type that the app registers on the engine.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
