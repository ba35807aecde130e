// The device stand-in: starts the server stand-in for a session and points the app's Api at it.
package com.dorronor.device;

import com.dorronor.common.utils.Api;
import com.dorronor.server.StandInServer;

class DeviceServer {
    private static StandInServer server;

    static void start() throws Exception {
        server = new StandInServer();
        Api.BASE_URL = Api.ROUTE_URL = server.start();
    }

    static void stop() {
        server.stop();
    }
}
