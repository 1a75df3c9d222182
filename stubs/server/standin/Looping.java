/*
 * Runs the app's main looper while the stand-in server answers, for the tests and stubs/run.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class Looping {

    private static final long PAUSE = 20;

    /**
     * Runs the main looper until the condition holds, its clock moving with the real one (so that
     * frames are drawn); fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PAUSE));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            pause();
        }
    }

    /**
     * Runs the main looper until the server has been quiet for 300 ms, counted from now at the
     * earliest, so that a request still on its way is waited for.
     */
    public static void settle(StandInServer server) {
        long start = System.currentTimeMillis();
        waitFor(() -> server.quiet(start, 300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PAUSE));
    }

    private static void pause() {
        try {
            Thread.sleep(PAUSE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
