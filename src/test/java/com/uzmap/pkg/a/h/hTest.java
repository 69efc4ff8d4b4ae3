/*
 * Checks the static overloads of h.a against android.util.Log priorities and WebView console
 * levels. The first test asserts the mapping each way: TIP and DEBUG both give DEBUG, and VERBOSE
 * and ASSERT, which have no console level of their own, come back as LOG. The second asserts the
 * logging: messages land under tag app3c at their priority except VERBOSE, expected at INFO, and a
 * console message lands under acw as a warning.
 */
package com.uzmap.pkg.a.h;

import static org.junit.Assert.assertEquals;

import android.util.Log;
import android.webkit.ConsoleMessage.MessageLevel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class hTest {

    @Test
    public void levelsMapBothWaysAndUnlistedOnesFallThrough() {
        assertEquals(Log.DEBUG, h.a(MessageLevel.TIP));
        assertEquals(Log.DEBUG, h.a(MessageLevel.DEBUG));
        assertEquals(Log.INFO, h.a(MessageLevel.LOG));
        assertEquals(Log.WARN, h.a(MessageLevel.WARNING));
        assertEquals(Log.ERROR, h.a(MessageLevel.ERROR));

        assertEquals(MessageLevel.DEBUG, h.a(Log.DEBUG));
        assertEquals(MessageLevel.LOG, h.a(Log.INFO));
        assertEquals(MessageLevel.WARNING, h.a(Log.WARN));
        assertEquals(MessageLevel.ERROR, h.a(Log.ERROR));
        assertEquals(MessageLevel.LOG, h.a(Log.VERBOSE));
        assertEquals(MessageLevel.LOG, h.a(Log.ASSERT));
    }

    @Test
    public void logsByPriorityUnderItsTags() {
        int[] priorities = {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.VERBOSE};
        // The expected priority for each entry of priorities; only VERBOSE differs.
        int[] logged = {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.INFO};
        for (int priority : priorities) {
            h.a(priority, "message " + priority);
        }
        h.a("console warning");

        // ShadowLog keeps what android.util.Log was given, so tags and priorities can be read
        // back.
        List<LogItem> app = ShadowLog.getLogsForTag("app3c");
        assertEquals(priorities.length, app.size());
        for (int i = 0; i < priorities.length; i++) {
            assertEquals(logged[i], app.get(i).type);
            assertEquals("message " + priorities[i], app.get(i).msg);
        }
        List<LogItem> acw = ShadowLog.getLogsForTag("acw");
        assertEquals(1, acw.size());
        assertEquals(Log.WARN, acw.get(0).type);
        assertEquals("console warning", acw.get(0).msg);
    }
}
