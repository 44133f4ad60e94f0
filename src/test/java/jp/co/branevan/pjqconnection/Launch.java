package jp.co.branevan.pjqconnection;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app under Robolectric outside "mvn test": java ... jp.co.branevan.pjqconnection.Launch [screenshot.png] */
public final class Launch {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("launch.screenshot", args[0]);
        }
        Result r = new JUnitCore().run(LaunchScreen.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
