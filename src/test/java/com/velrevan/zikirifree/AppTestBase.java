package com.velrevan.zikirifree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android would and reads what the game library was told (tag GameLib). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppActivity app;

    protected void startApp() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> logOf(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Runs the UI thread until the game is told something that starts with prefix; returns it. */
    protected static String awaitGame(String prefix) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : logOf("GameLib")) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("The game was not told " + prefix + ": " + logOf("GameLib"));
    }
}
