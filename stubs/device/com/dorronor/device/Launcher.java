// The device stand-in: Robolectric plays the phone. This launcher boots it with the app's manifest and
// resources, starts the server stand-in, launches the launcher activity and reads typed commands.
package com.dorronor.device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts a {@link DeviceSession} under Robolectric. Commands come one a line from the file named by the
 * first argument, or from standard input when there is none.
 */
public class Launcher {

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("device.commands", args[0]);
        }
        Result result = new JUnitCore().run(DeviceSession.class);
        result.getFailures().forEach(f -> System.out.println("device stopped: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
