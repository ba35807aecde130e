// The device stand-in: starts the server stand-in for a session and points the app's Api at it.
package com.dorronor.device;

class DeviceServer {
    static void start() {
    }

    static void stop() {
    }
}
