/*
 * Robolectric tests of IjkPlayerService playing a clip through its default controls, driven as a
 * caller would. They cover open and autoplay, the play button and completion, bars and seeks, the
 * quality and speed menus, the loading view's network speed, tracks and meta, the lifecycle, and
 * layouts without default buttons. PlayerTestBase supplies the service with id 7, its activity,
 * the calls list of control callbacks, and helpers such as wav, urls, play, open, v and idle. Most
 * clips from wav(rate, channels, seconds) last 3725 s, shown as 01:02:05 and a seek bar max of
 * 3,725,000 ms.
 */
package com.britezo.ijkplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britezo.ijkplayer.kernel.IjkplayerKernel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The video service playing, as a caller drives it. */
@RunWith(RobolectricTestRunner.class)
public class IjkPlayerServiceTest extends PlayerTestBase {

    /**
     * Joins the texts of the given views with single spaces, so a group of views is checked in one
     * comparison.
     */
    private String texts(int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() == 0 ? "" : " ").append(text(id));
        }
        return s.toString();
    }

    /** The loading view is up until the WAV is prepared; playback starts 300 ms later. */
    @Test
    public void opensTheEntryAndAutoplays() throws Exception {
        // Index 1 selects the second label, HD; the returned view is set as content so its
        // children can be looked up.
        view = service.initVideoView("Clip", urls(wav(10, 1, 3725), "SD", "HD"), 1, control);
        act.setContentView(view);
        assertEquals("keepScreenOn true", calls.get(0));
        assertEquals("Clip HD", texts(R.id.app_video_title, R.id.app_video_qingxidu));
        assertEquals(View.VISIBLE, vis(R.id.app_video_loading));
        idle(0);
        assertEquals("onPrepared 7", last());
        assertEquals(View.GONE, vis(R.id.app_video_loading));
        assertEquals(3725000, ((SeekBar) v(R.id.app_video_seekBar)).getMax());
        // Autoplay fires 300 ms after prepare, hiding the thumbnail layer and showing the pause
        // icon.
        idle(300);
        assertEquals("clickPlayBtn 7", last());
        assertEquals(View.GONE, vis(R.id.app_video_ll_bg));
        assertEquals(R.drawable.mo_playmodule_player_icon_media_pause, icon(R.id.app_video_play));
    }

    /** With autoplay off it stays paused on the thumbnail layer. */
    @Test
    public void autoplayOffStaysOnTheThumbnail() throws Exception {
        service.setAutoPlay(false);
        play("SD");
        idle(1000);
        // Without autoplay, a second of idle leaves the position at 0 and the thumbnail layer up.
        assertEquals(0, service.getCurrentPosition());
        assertEquals(View.VISIBLE, vis(R.id.app_video_ll_bg));
        assertFalse(calls.contains("clickPlayBtn 7"));
    }

    /** The play button pauses and resumes; after completion it replays from entry 0. */
    @Test
    public void playButtonAndReplayAfterCompletion() throws Exception {
        service.setLoop(false);
        open(urls(wav(10, 1, 3725), "SD", "HD"), 1);
        idle(300);
        v(R.id.app_video_play).performClick();
        assertEquals("clickPauseBtn 7", last());
        assertEquals(R.drawable.mo_playmodule_player_icon_media_play, icon(R.id.app_video_play));
        // Paused, a second passes with no progress; resumed, the next second adds exactly 1000 ms.
        long pos = service.getCurrentPosition();
        idle(1000);
        assertEquals(pos, service.getCurrentPosition());
        v(R.id.app_video_play).performClick();
        assertEquals("clickPlayBtn 7", last());
        idle(1000);
        assertEquals(pos + 1000, service.getCurrentPosition());

        // This is 100 ms before the 3,725,000 ms end, so the 200 ms idle reaches completion, which
        // with looping off shows the thumbnail and the play icon.
        service.seekTo(3724900);
        idle(200);
        assertTrue(calls.contains("playerCompletion 7"));
        assertEquals(View.VISIBLE, vis(R.id.app_video_ll_bg));
        assertEquals(R.drawable.mo_playmodule_player_icon_media_play, icon(R.id.app_video_play));
        // Play after completion rebuilds the player at entry 0, so the label reads SD and autoplay
        // follows 300 ms later.
        v(R.id.app_video_play).performClick();
        rebuilt();
        assertEquals("SD", text(R.id.app_video_qingxidu));
        idle(300);
        assertEquals("clickPlayBtn 7", last());
    }

    /** Bars and labels (mm:ss, hh:mm:ss) follow a seek; a dragged bar seeks; past the end is 0. */
    @Test
    public void progressBarsLabelsAndSeeks() throws Exception {
        play("SD");
        // Seeking to 65 s buffers, then both bars read 65 s. Current times use mm:ss (01:05), and
        // the 3725 s total uses hh:mm:ss (01:02:05).
        service.seekTo(65000);
        idle(200);
        assertTrue(calls.contains("bufferingStart 7") && calls.contains("bufferingEnd 7"));
        assertEquals(65, ((SeekBar) v(R.id.app_video_seekBar)).getProgress() / 1000);
        assertEquals(65, ((SeekBar) v(R.id.app_video_seekBar1)).getProgress() / 1000);
        assertEquals("01:05 01:05 01:02:05 01:02:05", texts(R.id.app_video_currentTime_left,
                R.id.app_video_currentTime_left1, R.id.app_video_endTime_left, R.id.app_video_endTime_left1));

        SeekBar bar = v(R.id.app_video_seekBar1);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The bar's own listener is driven as a user drag: start, a user change to 5000 that
        // updates the labels to 00:05, and the stop that performs the seek.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(5000);
        listener.onProgressChanged(bar, 5000, true);
        assertEquals("00:05 00:05", texts(R.id.app_video_currentTime_left, R.id.app_video_currentTime_left1));
        listener.onStopTrackingTouch(bar);
        assertEquals(5000, service.getCurrentPosition());

        // One ms past the 3,725,000 ms end puts the position at 0.
        service.seekTo(3725001);
        assertEquals(0, service.getCurrentPosition());
    }

    /** Up to four quality rows; a pick reaches the control, which rebuilds at the cached time. */
    @Test
    public void qualityMenuAndSwitchAtCachedPosition() throws Exception {
        String clip = wav(10, 1, 3725);
        open(urls(clip, "SD", "HD", "FHD", "4K"), 0);
        // 2300 ms covers the 300 ms autoplay plus 2 s of play before the menu is opened.
        idle(2300);
        TextView[] rows = {v(R.id.menu_item0), v(R.id.menu_item1), v(R.id.menu_item2), v(R.id.menu_item3)};
        v(R.id.app_video_qingxidu).performClick();
        assertEquals(View.VISIBLE, vis(R.id.qingxud_box));
        assertEquals(View.VISIBLE, vis(R.id.menu_view));
        assertEquals(View.GONE, vis(R.id.speed_view));
        assertEquals("4K", rows[3].getText().toString());
        // With three labels, the fourth row and its divider line are hidden.
        service.updateUrlDatas(urls(clip, "SD", "HD", "FHD"));
        v(R.id.app_video_qingxidu).performClick();
        assertEquals("FHD", rows[2].getText().toString());
        assertEquals(View.VISIBLE, rows[2].getVisibility());
        assertEquals(View.GONE, rows[3].getVisibility());
        assertEquals(View.GONE, vis(R.id.menu_line3));

        // Picking a row only reports its index to the control. The switch happens when the caller
        // caches the time and calls selectVrView, which rebuilds with HD at the same position and
        // keeps playing.
        rows[1].performClick();
        assertEquals("onSelectQingxidu 7 1", last());
        service.setCurrentTimeCache();
        long pos = service.getCurrentPosition();
        service.selectVrView(1, control);
        rebuilt();
        assertEquals("HD", text(R.id.app_video_qingxidu));
        assertEquals(pos, service.getCurrentPosition());
        idle(1000);
        assertEquals(pos + 1000, service.getCurrentPosition());
    }

    /** Without speedDatas four fixed speeds; a pick sets the speed and the label. */
    @Test
    public void defaultSpeedMenu() throws Exception {
        play("SD");
        v(R.id.app_video_speed).performClick();
        assertEquals(View.VISIBLE, vis(R.id.speed_view));
        assertEquals(View.GONE, vis(R.id.menu_view));
        // The fifth slot stays hidden without speedDatas.
        assertEquals("X1 X1.25 X1.5 X2.0", texts(R.id.speed_item0, R.id.speed_item1, R.id.speed_item2, R.id.speed_item3));
        assertEquals(View.GONE, vis(R.id.speed_item4));
        // A pick sets the speed and the label and closes the menu box.
        v(R.id.speed_item2).performClick();
        assertEquals(1.5f, service.getCurrentSpeed(), 0);
        assertEquals("X1.5", text(R.id.app_video_speed));
        assertEquals(View.GONE, vis(R.id.qingxud_box));
        // setSpeed also takes a value that no slot offers.
        service.setSpeed(0.75f);
        assertEquals(0.75f, service.getCurrentSpeed(), 0);
    }

    /** speedDatas fill five slots at most, with each slot's fallbacks; defaultSpeed applies at start. */
    @Test
    public void speedDatasSlotsFallbacksAndDefaultSpeed() throws Exception {
        // Six entries fill only the five slots. Slow keeps its 0.5, the three empty objects take
        // their slots' defaults, and X3 in the sixth is dropped.
        service.setSpeedDatas(new JSONArray("[{\"name\":\"Slow\",\"speed\":0.5},{},{},{},{},{\"name\":\"X3\"}]"));
        // The default speed's name becomes the label at start.
        service.setDefaultSpeed(new JSONObject("{\"name\":\"Fast\",\"speed\":1.5}"));
        play("SD");
        assertEquals("Fast", text(R.id.app_video_speed));
        assertEquals(1.5f, service.getCurrentSpeed(), 0);
        assertEquals("Slow X1.25 X1.5 X1.75 X2.0", texts(R.id.speed_item0, R.id.speed_item1,
                R.id.speed_item2, R.id.speed_item3, R.id.speed_item4));
        assertEquals(View.VISIBLE, vis(R.id.speed_line4));
        v(R.id.speed_item3).performClick();
        assertEquals(1.75f, service.getCurrentSpeed(), 0);
        v(R.id.speed_item0).performClick();
        assertEquals(0.5f, service.getCurrentSpeed(), 0);
    }

    /** The loading view's speed text in MB/s, KB/s and B/s; empty when switched off. */
    @Test
    public void networkSpeedText() throws Exception {
        // The root view is set as content so each rebuilt player can be found in it.
        act.setContentView(service.getRootView());
        String[] files = {wav(375000, 2, 0.05), wav(1250, 1, 1), wav(400, 1, 1), wav(400, 1, 1)};
        // The rates match sample rate × channels × 2 bytes per second: 375000 × 2 × 2 = 1,500,000
        // as 1.50 MB/s, 1250 × 1 × 2 = 2500 as 2.5 KB/s, and 400 × 1 × 2 = 800 in bytes. The last
        // run has the display switched off, so its text is empty.
        String[] expected = {"1.50 MB/s", "2.5 KB/s", "800.0  B/s", ""};
        for (int i = 0; i < files.length; i++) {
            service.setNetworkSpeed(i < 3);
            service.playUrl("Clip", urls(files[i], "SD"), 0, control);
            rebuilt();
            idle(1000);
            assertEquals(expected[i], label(v(R.id.app_video_loading)).getText().toString());
        }
    }

    /** One audio track gives no switch; mute reaches the player; media meta and snapshot. */
    @Test
    public void audioTrackMuteMetaSnapshot() throws Exception {
        play("SD");
        assertEquals(1, service.getAudioTrack());
        // With a single audio track, a switch is refused.
        assertFalse(service.setAudioTrack(1, 0));
        service.setIsMuteOff(true);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IjkMediaPlayer");
        // The mute reaches the player and is read back from the IjkMediaPlayer log tag.
        assertEquals("volume 0.0 0.0", logs.get(logs.size() - 1).msg);
        assertEquals(10, service.getMediaMetaInfo().getInt("sample_rate"));
        // The 3725 s clip at 10 Hz is reported as 3,725,000,000 µs with a sample rate of 10.
        assertEquals(3725000000L, service.getMediaMetaInfo().getLong("duration_us"));
        Bitmap[] shot = new Bitmap[1];
        // The callback has run by the time takeSnapshot returns, so the array holds a bitmap right
        // away.
        service.takeSnapshot(bitmap -> shot[0] = bitmap);
        assertNotNull(shot[0]);
    }

    /** Pause and resume with the host; destroy releases; the root view holds the last child. */
    @Test
    public void lifecycleAndRootView() throws Exception {
        act.setContentView(service.getRootView());
        View player = service.initVideoView("Clip", urls(wav(10, 1, 3725), "SD"), 0, control);
        service.addRootViewByChildview(player);
        idle(300);
        assertSame(player, service.getRootView().getChildAt(0));
        // onPause holds the position for a second; onResume lets the next second add 1000 ms.
        service.onPause();
        long pos = service.getCurrentPosition();
        idle(1000);
        assertEquals(pos, service.getCurrentPosition());
        service.onResume();
        idle(1000);
        assertEquals(pos + 1000, service.getCurrentPosition());

        // Destroy clears keep-screen-on and resets the position to 0.
        service.onDestroy();
        assertEquals("keepScreenOn false", last());
        assertEquals(0, service.getCurrentPosition());
        View other = new View(act);
        // A new child replaces the old one, leaving exactly one.
        service.addRootViewByChildview(other);
        idle(0);
        assertEquals(1, service.getRootView().getChildCount());
        assertSame(other, service.getRootView().getChildAt(0));
    }

    /** Without default buttons the bare kernel plays; the touch variant takes a seek gesture. */
    @Test
    public void noUiLayoutsPlay() throws Exception {
        service.setDefaultBtn(false);
        play("SD");
        // With default buttons off, the returned view is the bare kernel; it is given a null text
        // style and still autoplays.
        assertTrue(view instanceof IjkplayerKernel);
        assertTrue(calls.contains("setTextStyle null"));
        assertEquals("clickPlayBtn 7", last());
        long pos = service.getCurrentPosition();
        idle(1000);
        assertEquals(pos + 1000, service.getCurrentPosition());

        service.onDestroy();
        // A new service with the same id 7, since the first one was destroyed.
        service = new IjkPlayerService(7, config, act);
        service.setDefaultBtn(false);
        service.setNoDefaultBtnTouch(true);
        service.setSmallOpenGesture(true);
        play("SD");
        pos = service.getCurrentPosition();
        // A drag across a fifth of the view width seeks 20 s, the same ratio as the full-screen
        // drag in the panel tests.
        drag(100, 200, 100 + view.getWidth() / 5f, 200);
        assertEquals(20, (service.getCurrentPosition() - pos) / 1000);
    }
}
