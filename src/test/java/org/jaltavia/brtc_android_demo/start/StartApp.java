package org.jaltavia.brtc_android_demo.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** `mvn -q test-compile exec:exec@start`: runs {@link LaunchScreen} (Robolectric needs a JUnit runner). */
public final class StartApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchScreen.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
