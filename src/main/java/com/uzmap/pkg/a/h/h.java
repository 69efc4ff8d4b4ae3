/*
 * Converts between WebView console message levels and Android log priorities, and writes strings
 * to logcat under fixed tags. TIP and DEBUG both map to DEBUG, so TIP does not survive a round
 * trip. Unlisted values fall back to INFO or LOG.
 */
package com.uzmap.pkg.a.h;

import android.util.Log;
import android.webkit.ConsoleMessage.MessageLevel;

public class h {
	
	// console message level -> android log priority
	public static int a(MessageLevel level) {
		switch (level) {
		
		case TIP:
		case DEBUG:
			return Log.DEBUG;
			
		case LOG:
			return Log.INFO;
			
		case WARNING:
			return Log.WARN;
			
		case ERROR:
			return Log.ERROR;
		}
		
		// Reached for any level without a case above.
		return Log.INFO;
	}

	// android log priority -> console message level
	public static MessageLevel a(int priority) {
		
        switch (priority) {
		
        case Log.DEBUG:
			return MessageLevel.DEBUG;
			
        case Log.INFO:
			return MessageLevel.LOG;
			
        case Log.WARN:
			return MessageLevel.WARNING;
			
        case Log.ERROR:
			return MessageLevel.ERROR;
		}
		
		return MessageLevel.LOG;
	}

    /**
     * Writes under tag "app3c". Priorities other than DEBUG, INFO, WARN and ERROR, such as
     * VERBOSE, are logged at info.
     */
    public static void a(int pri, String value) {
        switch (pri) {
        case Log.DEBUG:
            b("app3c", value);
            break;
        case Log.INFO:
            a("app3c", value);
            break;
        case Log.WARN:
            c("app3c", value);
            break;
        case Log.ERROR:
            d("app3c", value);
            break;
        default:
            a("app3c", value);
            break;
        }
    }
	
	
	/**
	 * Logs at warn level under tag "acw".
	 */
	public static void a(String value) {
		c("acw", value);
	}
	
	
	public static void a(String tag, String value) {
		Log.i(tag, value);
	}
	
	
	public static void b(String tag, String value) {
		Log.d(tag, value);
	}
	
	
	public static void c(String tag, String value) {
		Log.w(tag, value);
	}
	
	
	public static void d(String tag, String value) {
		Log.e(tag, value);
	}

}
