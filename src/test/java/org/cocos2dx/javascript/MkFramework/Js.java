/*
 * Gives the tests two helpers. got reads the scripts that Java sent toward JS, taken from the log
 * under the bridge's tag. await waits on results that come from background HTTP threads, so tests
 * call it before reading got in those cases.
 */
package org.cocos2dx.javascript.MkFramework;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** What JS got: the scripts that the engine stand-in logged. */
final class Js {
    static List<String> got() {
        List<String> scripts = new ArrayList<>();
        // Each call returns every script logged so far in the current test, oldest first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each idle and sleep, so a condition that already holds
        // returns at once. The 10-second limit is counted from the first check.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle runs the messages that background threads posted to the main looper, such as
            // WXEntryActivity's token message. Under Robolectric's paused looper they would
            // otherwise stay queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
