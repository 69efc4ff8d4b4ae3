/*
 * Robolectric tests of the video service's overlay, touch gestures, lock, full-screen layout,
 * orientation and danmu layer. They build on PlayerTestBase, which supplies the service, its
 * activity and view, and helpers such as play, tap, drag, v, vis, icon and the calls list. Each
 * control callback lands in calls as its name, the service id 7 and its arguments, so assertions
 * match strings like "onSingleTapUp 7". Most tests first play a clip, then set the screen state
 * with syncScreenFullState and read visibility, icons and layout sizes off the views, advancing
 * the clock with idle so delayed hides run.
 */
package com.britezo.ijkplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

/** The video service's overlay and touch, as a caller drives it. */
@RunWith(RobolectricTestRunner.class)
public class IjkPlayerServicePanelTest extends PlayerTestBase {

    /**
     * The second down comes 100 ms after the first up at the same spot, inside the platform's
     * double-tap timeout; the 400 ms idle then lets any callback waiting on that timeout run
     * before the test reads state.
     */
    private void doubleTap() {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(t + 50, MotionEvent.ACTION_UP, 100, 100);
        touch(t + 150, MotionEvent.ACTION_DOWN, 100, 100);
        touch(t + 200, MotionEvent.ACTION_UP, 100, 100);
        idle(400);
    }

    /**
     * Reads the height set in the layout params, which is what the service assigns, not a measured
     * size.
     */
    private int height(int id) {
        return v(id).getLayoutParams().height;
    }

    /**
     * The window's override value; -1 means no brightness has been set, which
     * gesturesRefusedWhenLockedOrOff relies on.
     */
    private float brightness() {
        return act.getWindow().getAttributes().screenBrightness;
    }

    /** A drag up on the left half: brightness. */
    private void dragLeft() {
        // A 20 px move upward at an eighth of the width, well inside the left half.
        drag(view.getWidth() / 8f, 300, view.getWidth() / 8f, 280);
    }

    /** While loading (here after an open error) a tap keeps the panel down. */
    @Test
    public void tapWhileLoadingKeepsThePanelDown() throws Exception {
        // The missing file fails to open with -1004, so the loading view never leaves.
        open(urls(tmp.getRoot() + "/missing.wav", "SD"), 0);
        assertTrue(calls.contains("playerErrorEnd 7 -1004"));
        tap();
        assertEquals(View.VISIBLE, vis(R.id.app_video_loading));
        assertEquals(View.GONE, vis(R.id.ll_bottom_bar));
        // The tap still reaches the control as onSingleTapUp, but the call before it reports the
        // panel as not shown.
        assertEquals("isShowControlView 7 false", calls.get(calls.size() - 2));
        assertEquals("onSingleTapUp 7", last());
    }

    /** A tap shows the panel, which hides itself 5 s after the touch; long-show keeps it. */
    @Test
    public void tapShowsPanelThatHidesAfterFiveSeconds() throws Exception {
        play("SD");
        tap();
        assertEquals(View.VISIBLE, vis(R.id.app_video_top_box));
        assertEquals(View.VISIBLE, vis(R.id.ll_bottom_bar));
        assertTrue(calls.contains("isShowControlView 7 true"));
        assertEquals("onSingleTapUp 7", last());
        // At 4500 ms the bar is still up; 200 ms later it is gone and the control hears
        // isShowControlView false.
        idle(4500);
        assertEquals(View.VISIBLE, vis(R.id.ll_bottom_bar));
        idle(200);
        assertEquals(View.GONE, vis(R.id.ll_bottom_bar));
        assertEquals(View.GONE, vis(R.id.app_video_top_box));
        assertEquals("isShowControlView 7 false", last());

        // With long-show on, the same tap keeps the bar up past 6000 ms.
        service.setLongShowCtrol(true);
        tap();
        idle(6000);
        assertEquals(View.VISIBLE, vis(R.id.ll_bottom_bar));
    }

    /** Locked, a tap toggles only the lock icon and reaches no control. */
    @Test
    public void lockShowsOnlyTheLockIcon() throws Exception {
        play("SD");
        service.syncScreenFullState(true, true);
        v(R.id.app_video_lock).performClick();
        // Locking swaps in the screen-off icon and hides both bars, leaving only the lock icon.
        assertEquals(R.drawable.mo_playmodule_player_landscape_screen_off_normal, icon(R.id.app_video_lock));
        assertEquals(View.VISIBLE, vis(R.id.app_video_lock));
        assertEquals(View.GONE, vis(R.id.ll_bottom_bar));
        assertEquals(View.GONE, vis(R.id.app_video_top_box));
        calls.clear();
        tap();
        doubleTap();
        // While locked, the taps only toggle the lock icon, which ends invisible, and neither tap
        // callback reaches the control.
        assertEquals(View.INVISIBLE, vis(R.id.app_video_lock));
        assertFalse(calls.contains("onSingleTapUp 7") || calls.contains("onDoubleTap 7"));
        v(R.id.app_video_lock).performClick();
        // Unlocking restores the screen-on icon and brings the bottom bar back.
        assertEquals(R.drawable.mo_playmodule_player_landscape_screen_on_normal, icon(R.id.app_video_lock));
        assertEquals(View.VISIBLE, vis(R.id.ll_bottom_bar));
    }

    /** The buttons and a double tap reach the control; logos take the sizes of logoStyle. */
    @Test
    public void buttonsDoubleTapAndLogoSizes() throws Exception {
        // leftTopUnFull gives 30 by 20 dp; rightBottomFull is empty, and the test expects a height
        // of 60 dp for it once full screen is on.
        config.setLogoStyle(new JSONObject("{\"leftTopUnFull\":{\"width\":30,\"height\":20},\"rightBottomFull\":{}}"));
        play("SD");
        // Taken before the clicks, so the sublist below holds only the click callbacks, in click
        // order.
        int n = calls.size();
        for (int id : new int[]{R.id.app_video_finish, R.id.app_video_pre, R.id.app_video_next, R.id.app_video_fengxiang,
                R.id.app_video_more, R.id.app_video_touping, R.id.app_video_xuanji}) {
            v(id).performClick();
        }
        assertEquals("[clickBackBtn 7 false, clickPreBtn 7, clickNextBtn 7, clickFenxiangBtn 7, clickMoreBtn 7, "
                + "clickToupingBtn 7, clickXuanJiBtn 7]", calls.subList(n, calls.size()).toString());
        doubleTap();
        assertTrue(calls.contains("onDoubleTap 7"));

        tap();
        assertEquals(UZUtility.dipToPix(30), v(R.id.app_video_logoimage_left1).getLayoutParams().width);
        assertEquals(UZUtility.dipToPix(20), height(R.id.app_video_logoimage_left1));
        service.syncScreenFullState(true, false);
        assertEquals(UZUtility.dipToPix(60), height(R.id.app_video_logoimage_right2));
    }

    /** The full button asks the caller; syncScreenFullState lays out the bars by the flags. */
    @Test
    public void fullScreenLayoutFollowsTheFlags() throws Exception {
        service.setShowPre(true);
        service.setShowSpeed(true);
        service.setShowXuanji(true);
        play("SD", "HD");
        // The full button only asks the caller, with true; the layout changes when
        // syncScreenFullState is called.
        v(R.id.app_video_full).performClick();
        assertEquals("clickFullBtn 7 true", last());
        service.syncScreenFullState(true, true);
        assertTrue(calls.contains("onShowTopButton 7") && calls.contains("hideActionBar"));
        // Full screen gives a 48 dp bottom bar and a 40 dp top-left area, against 38 dp for the
        // bar in the small player.
        assertEquals(UZUtility.dipToPix(48), height(R.id.ll_bottom_bar));
        assertEquals(UZUtility.dipToPix(40), v(R.id.app_video_topleft).getLayoutParams().width);
        assertEquals(R.drawable.mo_playmodule_player_icon_media_small, icon(R.id.app_video_full));
        int[] ids = {R.id.app_video_pre, R.id.app_video_next, R.id.app_video_speed, R.id.app_video_qingxidu,
                R.id.app_video_xuanji, R.id.app_video_full, R.id.app_video_lock};
        // Pre, speed and xuanji show because their flags are set, and quality shows because two
        // labels were given. Next stays hidden with its flag unset, and the full button gives way
        // to the lock.
        int[] full = {View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(full[i], vis(ids[i]));
        }

        // With only one quality label left, the quality button is hidden once the two taps (hide,
        // then show) lay the panel out again.
        service.updateUrlDatas(urls("x", "SD"));
        tap();
        tap();
        assertEquals(View.GONE, vis(R.id.app_video_qingxidu));
        service.syncScreenFullState(false, true);
        tap();
        assertEquals(UZUtility.dipToPix(38), height(R.id.ll_bottom_bar));
        assertEquals(R.drawable.mo_playmodule_player_icon_media_max, icon(R.id.app_video_full));
        // In the small player only the full button of these remains.
        int[] small = {View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(small[i], vis(ids[i]));
        }
        service.setSmallShowQxd(true);
        tap();
        tap();
        assertEquals(View.GONE, vis(R.id.app_video_qingxidu));
    }

    /** Device turns reach landscapeLeft/Right only in full screen, unlocked, with default buttons. */
    @Test
    public void deviceTurnsOnlyInUnlockedFullScreen() throws Exception {
        SensorManager sensors = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        // Adding an accelerometer lets the orientation watcher register a sensor listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        play("SD");
        service.playUrl("Clip", urls(tmp.getRoot() + "/b.wav", "SD"), 0, control);
        rebuilt();
        // play and playUrl each build a player, yet only one listener stays registered.
        assertEquals(1, shadowOf(sensors).getListeners().size()); // the rebuild's watcher alone
        // Steps 0 and 1 run in the small player, 2 and 3 in full screen, 4 while locked, and 5
        // unlocked without default buttons. Only step 2 (270 to landscapeRight) and step 3 (90 to
        // landscapeLeft) reach the caller.
        int[] angles = {270, 90, 270, 90, 270, 90};
        for (int i = 0; i < angles.length; i++) {
            if (i == 2) {
                service.syncScreenFullState(true, true);
            } else if (i == 4) {
                v(R.id.app_video_lock).performClick();
            } else if (i == 5) {
                v(R.id.app_video_lock).performClick();
                service.setDefaultBtn(false);
            }
            service.mOrientationSensorUtils.onOrientationChanged(angles[i]);
            idle(0);
        }
        assertEquals("[landscapeRight, landscapeLeft]",
                calls.stream().filter(c -> c.startsWith("landscape")).collect(Collectors.toList()).toString());
    }

    /** The danmu layer draws what is sent; its button switches it; the bar makes room for the input. */
    @Test
    public void danmuLayerButtonBarsAndInput() throws Exception {
        service.setShowDanmu(true);
        play("SD");
        TCDanmuView danmu = v(R.id.danmakuView);
        assertEquals(View.VISIBLE, danmu.getVisibility());
        HashMap<String, String> item = new HashMap<>();
        item.put("text", "first");
        item.put("time", "0");
        // One item comes from a list at time 0 and one is sent directly with a colour; the 50 ms
        // idle lets both enter the layer.
        service.sendDanmu(true, false, Collections.singletonList(item));
        service.sendDanmu("second", "#00FF00");
        idle(50);
        List<String> drawn = new ArrayList<>();
        // A canvas that records each drawn text instead of painting, so onDraw can be checked by
        // its strings.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        danmu.onDraw(canvas);
        assertEquals("[first, second]", drawn.toString());

        // Switching danmu off reports false, shows the closed icon and leaves the layer drawing
        // nothing.
        v(R.id.app_video_danmu).performClick();
        assertTrue(calls.contains("danmuBtnClick 7 false"));
        assertEquals(R.drawable.mo_playmodule_player_icon_danmu_close, icon(R.id.app_video_danmu));
        drawn.clear();
        danmu.onDraw(canvas);
        assertEquals(0, drawn.size());
        assertEquals(UZUtility.dipToPix(38), height(R.id.ll_bottom_bar));

        v(R.id.app_video_danmu).performClick();
        assertTrue(calls.contains("danmuBtnClick 7 true"));
        assertEquals(R.drawable.mo_playmodule_player_icon_danmu_open, icon(R.id.app_video_danmu));
        // Switched back on in the small player, the bar grows to 76 dp and shows the bottom input.
        assertEquals(UZUtility.dipToPix(76), height(R.id.ll_bottom_bar));
        assertEquals(View.VISIBLE, vis(R.id.app_video_edittext_buttom));
        // With the rect no longer fixed, a tap drops the bar back to 38 dp.
        config.getRectUtils().setFixed(false);
        tap();
        assertEquals(UZUtility.dipToPix(38), height(R.id.ll_bottom_bar));
        service.syncScreenFullState(true, true);
        // In full screen the bar is 58 dp, and the bottom progress row replaces the panel
        // progress.
        assertEquals(UZUtility.dipToPix(58), height(R.id.ll_bottom_bar));
        assertEquals(View.VISIBLE, vis(R.id.app_video_process_buttom));
        assertEquals(View.GONE, vis(R.id.app_video_process_panl));

        EditText input = v(R.id.app_video_texterae_full);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("hello");
        // Sending from the full-screen input hands the text to the caller and clears the field.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("sendDanmuMessage hello", last());
        assertEquals("", input.getText().toString());
        int n = calls.size();
        ((EditText) v(R.id.app_video_texterae_unfull)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(n, calls.size());
    }

    /** In full screen a drag sets the brightness (left), the volume (right) or seeks (across). */
    @Test
    public void gesturesSetBrightnessVolumeAndSeek() throws Exception {
        play("SD");
        service.syncScreenFullState(true, true);
        // The drag sets a window brightness in place of the unset -1 and shows the gesture
        // progress view.
        dragLeft();
        assertTrue(brightness() >= 0);
        assertEquals(View.VISIBLE, vis(R.id.gesture_progress));

        AudioManager audio = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // A 50 px drag up at seven eighths of the width raises the music stream volume from 0.
        drag(view.getWidth() * 7 / 8f, 300, view.getWidth() * 7 / 8f, 250);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        long pos = service.getCurrentPosition();
        // A horizontal drag across a fifth of the width, from 1/4 to 9/20, seeks about 20 s; the
        // label's total 01:02:05 is the 3725 s clip.
        drag(view.getWidth() / 4f, 200, view.getWidth() * 9 / 20f, 200);
        long moved = service.getCurrentPosition() - pos;
        assertTrue(moved + "", moved > 19000 && moved < 21000);
        assertTrue(label(v(R.id.video_progress_layout)).getText().toString().endsWith(" / 01:02:05"));

        // After 15 s the panel is hidden, yet the same drag still seeks about 20 s.
        idle(15000); // the panel hides, its bars stop following
        assertEquals(View.GONE, vis(R.id.ll_bottom_bar));
        pos = service.getCurrentPosition();
        drag(view.getWidth() / 4f, 200, view.getWidth() * 9 / 20f, 200);
        moved = service.getCurrentPosition() - pos;
        assertTrue(moved + "", moved > 19000 && moved < 21000);
    }

    /** No gesture in the small player by default, while locked, or when switched off. */
    @Test
    public void gesturesRefusedWhenLockedOrOff() throws Exception {
        play("SD");
        // This drag is in the small player, the next one is while locked, and the third is with
        // gestures off; none of them may change the brightness.
        dragLeft();
        service.syncScreenFullState(true, true);
        v(R.id.app_video_lock).performClick();
        dragLeft();
        v(R.id.app_video_lock).performClick();
        service.setOpenGesture(false);
        dragLeft();
        assertEquals(-1f, brightness(), 0);
        service.setOpenGesture(true);
        dragLeft();
        assertTrue(brightness() >= 0);
    }
}
