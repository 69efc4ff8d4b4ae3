/*
 * Robolectric tests that drive an IjkMusicService, the audio-only player, as a caller would, and
 * check what it reports back. Control callbacks are captured by a recording proxy into a list that
 * each test reads through drain. The player's own output is read through log. idle advances the
 * scheduler by the given milliseconds, so prepare, autoplay and playback happen on the test's
 * clock. setUp builds the service on a fresh activity, writes a WAV into a temporary folder and
 * empties the log, so each assertion sees only what the test itself caused.
 */
package com.britezo.ijkplayer.ui;

import static com.britezo.ijkplayer.kernel.IjkplayerKernelTest.drain;
import static com.britezo.ijkplayer.kernel.IjkplayerKernelTest.idle;
import static com.britezo.ijkplayer.kernel.IjkplayerKernelTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.britezo.ijkplayer.kernel.IjkMusicKernel;
import com.britezo.ijkplayer.kernel.IjkplayerKernelTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IjkMusicServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    /**
     * Every call on this proxy is appended to events as its method name with its arguments in
     * brackets; each drain below is compared with only the calls made since the previous one.
     */
    private final IControlPLayer control = IjkplayerKernelTest.recorder(IControlPLayer.class, events);
    private IjkMusicService service;
    private String wav;

    @Before
    public void setUp() throws Exception {
        // The id 0 given here becomes the first argument of every recorded control call, as in
        // onPrepared[0].
        service = new IjkMusicService(0, new PlayConfig(), Robolectric.buildActivity(Activity.class).setup().get());
        wav = IjkplayerKernelTest.wav(tmp.getRoot()).getPath();
        // Discards what building the service logged, so the first log() in a test holds only that
        // test's output.
        log();
    }

    /**
     * Each entry is an object with only a "url" key, the shape the list methods take here.
     */
    private static JSONArray urls(String... urls) throws Exception {
        JSONArray entries = new JSONArray();
        for (String url : urls) {
            entries.put(new JSONObject().put("url", url));
        }
        return entries;
    }

    @Test
    public void playsAListEntryAndReportsToTheControl() throws Exception {
        service.setLoop(false);
        service.setProcess(500);
        service.initVideoView("t", urls(wav, "/missing.wav"), 2, control);
        idle(0);
        // Prepare completes on the first idle; the WAV lasts 2000 ms, matching the duration_us of
        // 2000000 in the meta test below.
        assertEquals("[onPrepared[0]]", drain(events));
        assertEquals(2000, service.getDuration());
        // Autoplay 300 ms after prepare, at the start position.
        idle(300);
        assertEquals("[clickPlayBtn[0], bufferingStart[0], bufferingEnd[0]]", drain(events));
        // setProcess(500) makes playback begin at 500 ms, and the events show a
        // bufferingStart/bufferingEnd pair around reaching it.
        assertEquals(500, service.getCurrentPosition());
        idle(500);
        service.pause();
        // 500 ms of play moves 500 to 1000, and the 1000 ms spent paused afterward leave it there.
        idle(1000);
        assertEquals(1000, service.getCurrentPosition());
        // Past the end goes to 0; the start position is not applied again.
        service.seekTo(2500);
        service.start();
        idle(0);
        assertEquals(0, service.getCurrentPosition());
        assertEquals("[clickPauseBtn[0], clickPlayBtn[0], bufferingStart[0], bufferingEnd[0]]", drain(events));
        // At speed 2, 1000 ms of clock play 2000 ms of media, the whole clip from 0, and with
        // looping off the end is reported as playerCompletion.
        service.setSpeed(2);
        idle(1000);
        assertEquals("[playerCompletion[0]]", drain(events));

        // The speed carries over to the next kernel.
        service.playUrl("t", urls(wav), 0, control);
        // Autoplay comes after 300 ms, then 500 ms at the carried speed 2 reach 1000 ms of media.
        idle(300);
        idle(500);
        assertEquals(1000, service.getCurrentPosition());
        assertEquals("[onPrepared[0], clickPlayBtn[0]]", drain(events));
        // After destroy the duration reads 0, and idling further reports nothing to the control.
        service.onDestroy();
        idle(2000);
        assertEquals(0, service.getDuration());
        assertEquals("[]", drain(events));

        // A file of 100 zero bytes is not a playable WAV, so opening it ends in playerErrorEnd
        // with code -1010 instead of onPrepared.
        File text = tmp.newFile("a.txt");
        Files.write(text.toPath(), new byte[100]);
        service.playUrl("t", urls(text.getPath()), 0, control);
        idle(0);
        assertEquals("[playerErrorEnd[0, -1010]]", drain(events));
    }

    @Test
    public void musicKernelIsCompletedOnlyAtTheEnd() throws Exception {
        // The kernel is used directly here, without the service, on the same 2000 ms WAV.
        IjkMusicKernel kernel = new IjkMusicKernel(RuntimeEnvironment.getApplication());
        kernel.startVideo(wav, false, null);
        idle(0);
        assertFalse(kernel.isCompleted());
        kernel.start();
        // Only 1000 of the 2000 ms are played at this point, so the pause is not a completion; the
        // second 1000 ms reach the end.
        idle(1000);
        kernel.pause();
        assertFalse(kernel.isCompleted());
        kernel.start();
        idle(1000);
        assertTrue(kernel.isCompleted());
    }

    @Test
    public void kernelOptionsCacheMinFramesAndHeadersReachThePlayer() throws Exception {
        // The header set here stays on the service and is passed with each later data source.
        service.setHeaders(new JSONObject("{Referer:r}"));
        service.initVideoView("t", urls(wav), 0, control);
        // FILE, RTSP and CUSTOM are constants from the kernel test holding the option lines
        // expected before the data source line, for a local file, an rtsp URL and a source with
        // custom options.
        assertEquals(IjkplayerKernelTest.FILE + "data source " + wav + " headers {Referer=r}\n", log());
        service.playUrl("t", urls("rtsp://h/live"), 0, control);
        assertEquals(IjkplayerKernelTest.RTSP + "data source rtsp://h/live headers {Referer=r}\n", log());
        service.setOptions(new JSONObject(IjkplayerKernelTest.OPTIONS));
        service.setLocalCache(true);
        service.setLocalCachePath("/c/");
        // With options and local cache on, the cache lines for /c/ come first, the options add
        // min-frames=2, and the data source becomes the path behind ijkio:cache:ffio:.
        service.playUrl("t", urls("/x/a.MKV"), 0, control);
        assertEquals(IjkplayerKernelTest.CUSTOM + IjkplayerKernelTest.cache("/c/", "/x/a.MKV")
                + "option 4 min-frames=2\ndata source ijkio:cache:ffio:/x/a.MKV headers {Referer=r}\n", log());
    }

    @Test
    public void audioTrackRuleMuteAndMediaMeta() throws Exception {
        assertNull(service.getMediaMetaInfo());
        service.initVideoView("t", urls(wav), 0, control);
        idle(0);
        Bundle meta = service.getMediaMetaInfo();
        // The test WAV reads as format wav, 2,000,000 µs, 8000 Hz and one channel.
        assertEquals("wav 2000000 8000 1", meta.getString("format") + " " + meta.getLong("duration_us")
                + " " + meta.getInt("sample_rate") + " " + meta.getInt("channels"));
        // A switch needs more than one track.
        assertEquals(1, service.getAudioTrack());
        assertFalse(service.setAudioTrack(1, 0));
        log();
        service.setIsMuteOff(true);
        service.setIsMuteOff(false);
        // Muting sets both channels to 0.0 and unmuting restores 100.0.
        assertEquals("volume 0.0 0.0\nvolume 100.0 100.0\n", log());
    }
}
