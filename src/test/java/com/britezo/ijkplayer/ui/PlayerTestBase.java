package com.britezo.ijkplayer.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/**
 * The caller's side shared by the player tests: an Activity, a control that records its calls,
 * WAV files and touches through the player's touch listener.
 */
public abstract class PlayerTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Activity act;
    protected PlayConfig config = new PlayConfig();
    protected IjkPlayerService service;
    protected View view;
    /** Each call to the control: its name, then its arguments other than views and the config. */
    protected final List<String> calls = new ArrayList<>();
    /**
     * Every call on this proxy is recorded and answers null, including toString and hashCode. A
     * control method that returns a primitive would throw NullPointerException on unboxing.
     */
    protected final IControlPLayer control = (IControlPLayer) Proxy.newProxyInstance(
            IControlPLayer.class.getClassLoader(), new Class<?>[]{IControlPLayer.class}, (p, m, args) -> {
                StringBuilder s = new StringBuilder(m.getName());
                // args is null for a method without parameters.
                for (Object a : args == null ? new Object[0] : args) {
                    // Views and the config are left out so entries hold no object identity
                    // strings. A View's toString carries its hash.
                    if (!(a instanceof View || a instanceof PlayConfig)) {
                        s.append(' ').append(a);
                    }
                }
                calls.add(s.toString());
                return null;
            });

    @Before
    public void createService() {
        // setup() takes the activity through create, start and resume before the service gets it.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        service = new IjkPlayerService(7, config, act);
    }

    /** A silent 16-bit WAV of the given frame rate and channels. */
    protected String wav(float rate, int channels, double seconds) throws Exception {
        // Signed little-endian 16-bit PCM, as a WAV file holds it.
        AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
        long frames = (long) (rate * seconds);
        File file = tmp.newFile();
        // Each frame is 2 bytes per channel. For play(), 3725 s at 10 Hz mono gives 37250 frames
        // and 74500 zero bytes. The product is int arithmetic, so it must stay under 2^31.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[(int) frames * 2 * channels]),
                format, frames), AudioFileFormat.Type.WAVE, file);
        return file.getPath();
    }

    /** One entry per name, all on the file. */
    protected JSONArray urls(String path, String... names) throws Exception {
        JSONArray list = new JSONArray();
        for (String name : names) {
            list.put(new JSONObject().put("name", name).put("url", path));
        }
        return list;
    }

    /** A 3725 s clip (01:02:05) at 10 frames a second, opened and playing. */
    protected void play(String... names) throws Exception {
        // 10 frames a second keeps an hour-long clip at about 73 KB.
        open(urls(wav(10, 1, 3725), names), 0);
        // Advances the main looper 300 ms so the work posted while opening runs before the test
        // looks.
        idle(300);
    }

    protected void open(JSONArray list, int index) {
        view = service.initVideoView("Clip", list, index, control);
        act.setContentView(view);
        idle(0);
    }

    /** Takes the view the service put in its root view after a rebuild. */
    protected void rebuilt() {
        idle(0);
        view = service.getRootView().getChildAt(0);
    }

    protected void idle(long ms) {
        // The main looper is paused: idleFor moves its clock and runs only the tasks that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T v(int id) {
        // The cast is unchecked, so a wrong type fails at the caller's assignment, not here. An id
        // not in the view gives null.
        return (T) view.findViewById(id);
    }

    protected int vis(int id) {
        return v(id).getVisibility();
    }

    protected String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    protected int icon(int id) {
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    /** The first TextView directly in a group. */
    protected TextView label(ViewGroup group) {
        // Precondition: a TextView is a direct child. getChildAt gives null past the end, so only
        // such a child ends the loop.
        for (int i = 0; ; i++) {
            if (group.getChildAt(i) instanceof TextView) {
                return (TextView) group.getChildAt(i);
            }
        }
    }

    private long down;

    protected void touch(long t, int action, float x, float y) {
        // MOVE and UP keep the time of the last DOWN, as gesture detectors expect from one
        // gesture.
        down = action == MotionEvent.ACTION_DOWN ? t : down;
        // The listener is called directly, without dispatch through the view tree.
        shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(down, t, action, x, y, 0));
    }

    /** A drag in five steps, then the time for the detector to settle. */
    protected void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 5; i++) {
            // Example: drag(0, 0, 100, 0) moves to x = 20, 40, 60, 80 and 100, 20 ms apart, then
            // lifts 20 ms after the last move.
            touch(t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        touch(t + 120, MotionEvent.ACTION_UP, x1, y1);
        idle(400);
    }

    protected void tap() {
        // A tap is a zero-length drag: down, five moves on the spot, then up after 120 ms.
        drag(100, 100, 100, 100);
    }

    protected String last() {
        // Throws IndexOutOfBoundsException when no call was recorded.
        return calls.get(calls.size() - 1);
    }
}
