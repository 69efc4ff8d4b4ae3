import android.webkit.ConsoleMessage.MessageLevel;

import com.uzmap.pkg.a.h.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The engine's console helper on each level: level -> log priority -> level, then a message
 * logged at that priority. Run: mvn -B test -Dtest=ConsoleLevelExample
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleLevelExample {

    @Test
    public void run() {
        // Robolectric keeps log calls in memory; sending its stream to System.out also prints each
        // logged message next to the mapping lines.
        ShadowLog.stream = System.out;
        for (MessageLevel level : MessageLevel.values()) {
            int priority = h.a(level);
            System.out.println(level + " -> priority " + priority + " -> " + h.a(priority));
            h.a(priority, "a " + level + " message");
        }
        h.a("a console warning");
    }
}
