/*
 * Drives IjkplayerKernel under Robolectric with a generated silent WAV, a 100-byte file of zeros
 * and rtsp urls. It checks the listener events with positions and speed, the option and data
 * source lines the player logs, and the render view layout for each aspect ratio. Time moves only
 * through idle, and drain and log each return what came since their last call, so every assertion
 * sees one step.
 */
package com.britezo.ijkplayer.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IjkplayerKernelTest {
    // What each kernel hands the player, shared with IjkMusicServiceTest.
    private static final String COMMON = "option 4 mediacodec=1\noption 4 mediacodec-auto-rotate=0\noption 4 opensles=0\n";
    public static final String FILE = COMMON + "option 1 timeout=10000000\noption 4 reconnect=5\n"
            + "option 4 enable-accurate-seek=1\noption 1 max_cached_duration=0\noption 1 infbuf=0\n"
            + "option 1 packet-buffering=1\noption 4 soundtouch=1\n";
    public static final String RTSP = COMMON + "option 1 rtsp_transport=tcp\noption 2 skip_loop_filter=0\n"
            + "option 2 skip_frame=0\noption 1 max_cached_duration=2000\noption 1 infbuf=1\noption 1 packet-buffering=0\n";
    /** Non-numbers and other keys are skipped, fractions cut. */
    public static final String OPTIONS = "{Player:{a:1,b:true},Format:{c:'2'},Codec:{d:3.5},Sws:{e:4},other:{f:5}}";
    /**
     * Traced from OPTIONS: Player a:1 gives option 4 a=1, Format c:'2' gives option 1 c=2, Codec
     * d:3.5 gives option 2 d=3 and Sws e:4 gives option 3 e=4.
     */
    public static final String CUSTOM = "option 4 a=1\noption 1 c=2\noption 2 d=3\noption 3 e=4\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    private IjkplayerKernel kernel;
    private File wav;

    /** The options that turn on the cache for url under dir. */
    public static String cache(String dir, String url) {
        String file = "option 1 cache_file_path=" + dir + UZUtility.toMd5(url);
        // The map line is the file line with "file" swapped for "map", so its key reads
        // cache_map_path; data goes to the md5 name plus A.tmp and the map to the md5 name plus
        // B.tmp.
        return file + "A.tmp\n" + file.replace("file", "map") + "B.tmp\noption 1 parse_cache_map=1\noption 1 auto_save_map=1\n";
    }

    /** A silent WAV of 2 s, 8000 Hz, 16 bit, mono, in dir. */
    public static File wav(File dir) throws Exception {
        File file = new File(dir, "a.wav");
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // At 16 bit mono a frame is 2 bytes, so 32000 bytes make 16000 frames, which is 2 s at
        // 8000 Hz; the 2000 ms duration rests on this.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[32000]), format, 16000),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** The player's log since the last call. */
    public static String log() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IjkMediaPlayer")) {
            log.append(item.msg).append('\n');
        }
        ShadowLog.clear();
        return log.toString();
    }

    public static void idle(long ms) {
        // Moves the main looper's clock ahead by ms and runs the tasks that fall due; idle(0) runs
        // only what is already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A type whose every call is added to events as name[args]. */
    public static <T> T recorder(Class<T> type, List<String> events) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Each call returns null, so this suits only interfaces whose methods return void or
            // an object; a primitive return would throw.
            events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    /** The events since the last call. */
    public static String drain(List<String> events) {
        String text = events.toString();
        events.clear();
        return text;
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh kernel in a started activity, with the recording listener set
        // before any play call.
        kernel = new IjkplayerKernel(Robolectric.buildActivity(Activity.class).setup().get());
        kernel.setCustomListener(recorder(IjkKernelListener.class, events));
        wav = wav(tmp.getRoot());
        // Drops the setup's log lines so that the first log() in a test starts clean.
        log();
    }

    @Test
    public void playsAWavFileAndReportsEveryEvent() throws Exception {
        kernel.setLooping(false);
        // startVideo starts before the player is prepared; the cached source still opens.
        kernel.startVideo(wav.getPath(), true, tmp.getRoot() + "/");
        idle(0);
        assertEquals("[onPrepared, onBufferingUpdate[100], onRenderingView]", drain(events));
        assertEquals(2000, kernel.getDuration());
        assertEquals(100, kernel.getPlayableDuration());
        kernel.setSpeed(2);
        // At speed 2, 250 ms of clock plays 500 ms of audio.
        idle(250);
        assertEquals(500, kernel.getCurrentPosition());
        assertEquals(2f, kernel.getSpeed(), 0);
        kernel.pause();
        idle(500);
        assertFalse(kernel.isPlaying());
        assertEquals(500, kernel.getCurrentPosition());
        kernel.seekTo(1500);
        kernel.start();
        idle(0);
        assertEquals("[onBufferStart, onBufferEnd, onSeekComplete]", drain(events));
        assertTrue(kernel.isPlaying());
        assertFalse(kernel.isCompleted());
        // After seekTo(1500) and start, 250 ms at speed 2 reaches the 2000 ms end, hence
        // onCompletion.
        idle(250);
        assertEquals("[onCompletion]", drain(events));
        assertTrue(kernel.isCompleted());

        // A new player for the next path, looping this time.
        kernel.setLooping(true);
        kernel.startVideo(wav.getPath(), false, null);
        assertFalse(kernel.isCompleted());
        idle(0);
        // A position of 500 after 1250 ms holds only if the new player keeps speed 2 and loops
        // back at 2000: 2500 - 2000.
        idle(1250);
        assertEquals(500, kernel.getCurrentPosition());
        assertTrue(kernel.isPlaying());
        assertEquals("[onPrepared, onBufferingUpdate[100], onRenderingView]", drain(events));

        File text = tmp.newFile("a.txt");
        Files.write(text.toPath(), new byte[100]);
        // A file of zeros is reported through onError and leaves the kernel completed.
        kernel.startVideo(text.getPath(), false, null);
        idle(0);
        assertEquals("[onError[-1010, 0]]", drain(events));
        assertTrue(kernel.isCompleted());
    }

    @Test
    public void optionsHeadersCacheAndLiveFlagReachThePlayer() throws Exception {
        kernel.setHeaders(new JSONObject("{Referer:r}"));
        kernel.setPlayerLive(true);
        // The live url gets the RTSP defaults and an unwrapped data source, with no cache lines
        // even though cache is true.
        kernel.startVideo("rtsp://h/live", true, "/c/");
        assertEquals(RTSP + "data source rtsp://h/live headers {Referer=r}\n", log());
        kernel.setPlayerLive(false);
        kernel.setOptions(new JSONObject(OPTIONS));
        // With options set, CUSTOM replaces the defaults, the cache lines appear, the source is
        // wrapped in ijkio:cache:ffio: and the earlier Referer header is still sent.
        kernel.startVideo("rtsp://h/a.vob", true, "/c/");
        assertEquals(CUSTOM + cache("/c/", "rtsp://h/a.vob")
                + "option 4 min-frames=2\ndata source ijkio:cache:ffio:rtsp://h/a.vob headers {Referer=r}\n", log());
        kernel.setOptions(null);
        kernel.setMultitrack(true);
        // Clearing the options brings back the FILE defaults, and with cache false no cache lines
        // are logged.
        kernel.startVideo(wav.getPath(), false, null);
        assertEquals(FILE + "option 4 min-frames=2\ndata source " + wav + " headers {Referer=r}\n", log());
    }

    @Test
    public void aspectRatiosLayTheRenderViewOutAndASnapshotDrawsIt() {
        View render = ((ViewGroup) kernel.getChildAt(0)).getChildAt(0);
        // {kernel ratio, view width, height, render width, height}; without a video size 0-3 match.
        int[][] rows = {{5, 320, 90, 160, 90}, {4, 320, 90, 320, 90}, {5, 320, 320, 320, 180}, {6, 320, 320, 320, 240}};
        // Ratio 5 fits 160x90 into 320x90 and 320x180 into 320x320, both 16:9; 4 fills the view; 6
        // gives 320x240, which is 4:3.
        for (int[] row : rows) {
            kernel.setAspectRatio(row[0]);
            kernel.measure(MeasureSpec.makeMeasureSpec(row[1], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(row[2], MeasureSpec.EXACTLY));
            kernel.layout(0, 0, row[1], row[2]);
            assertEquals(row[3] + "x" + row[4], render.getWidth() + "x" + render.getHeight());
        }
        final Bitmap[] snapshot = new Bitmap[1];
        // The callback has run by the time takeSnapshot returns, and the bitmap has the last
        // layout's 320x240 render size.
        kernel.takeSnapshot(bitmap -> snapshot[0] = bitmap);
        assertEquals("320x240", snapshot[0].getWidth() + "x" + snapshot[0].getHeight());
    }
}
