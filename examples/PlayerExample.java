/*
 * Drives a video player service from the caller's side under Robolectric. run writes a WAV tone,
 * builds the service on an Activity and gives it a dynamic proxy as its control. Every control
 * call lands in onEvent, which prints it and answers the full-screen and quality calls back into
 * the same service, so onEvent shares the service and control fields with run. Between taps,
 * advance lets the main looper run the player's posted work, and status prints position, duration
 * and full-screen state.
 */
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.britezo.ijkplayer.ui.IControlPLayer;
import com.britezo.ijkplayer.ui.IjkPlayerService;
import com.britezo.ijkplayer.ui.PlayConfig;
import com.britezo.ijkplayer.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/**
 * The caller's part of the video player: an Activity shows the service's root view, a control
 * prints every event (and answers the full-screen button and the quality menu as a caller
 * would), the service plays a 1.5 s WAV tone and a few controls are tapped.
 * Run: mvn -B test -Dtest=PlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

    /**
     * Set in run before any event can arrive, and read by onEvent to answer calls back into the
     * service.
     */
    private IjkPlayerService service;
    private IControlPLayer control;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File wav = writeTone(new File(activity.getFilesDir(), "tone.wav"), 1.5);

        service = new IjkPlayerService(0, new PlayConfig(), activity);
        service.setShowDanmu(true);
        activity.setContentView(service.getRootView());
        // One handler serves every method of the interface, so a method added to IControlPLayer
        // needs no change here and is simply printed.
        control = (IControlPLayer) Proxy.newProxyInstance(IControlPLayer.class.getClassLoader(),
                new Class<?>[]{IControlPLayer.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return onEvent(method, args);
                    }
                });

        // Both quality entries name the same file, so switching to HD opens the same tone again.
        JSONArray urls = new JSONArray()
                .put(new JSONObject().put("name", "SD").put("url", wav.getPath()))
                .put(new JSONObject().put("name", "HD").put("url", wav.getPath()));
        service.playUrl("Tone", urls, 0, control);
        // idleFor moves the paused main looper's clock forward and runs whatever falls due in that
        // time, which gives preparation time to finish.
        advance(500);
        status("prepared");

        tap(R.id.app_video_play);
        advance(300);
        status("after play button");
        // The same button is tapped again, and status shows what this second tap changes.
        tap(R.id.app_video_play);
        advance(300);
        status("after play button again");

        tap(R.id.app_video_full);
        advance(100);
        status("after full button");

        // Looked up now, before the next tap opens the quality menu, and clicked after it.
        View hd = service.getRootView().findViewById(R.id.menu_item1);
        tap(R.id.app_video_qingxidu);
        System.out.println("tap quality row HD");
        hd.performClick();
        advance(500);
        status("after quality HD");

        // Each danmu item is a map of strings with text, color and time.
        List<HashMap<String, String>> danmu = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("text", "hello");
        item.put("color", "#FF0000");
        item.put("time", "200");
        danmu.add(item);
        service.sendDanmu(true, false, danmu);
        service.sendDanmu("a comment now", "#FFFF00");
        advance(1000);
        status("after 1 s of danmu");
        tap(R.id.app_video_danmu);

        advance(1000);
        status("after 1 s more");
        // Releases the player; the interface says keepScreenOn(false) comes on destroy, so it
        // should show among the printed events.
        service.onDestroy();
    }

    /**
     * Prints the event, then answers the two calls a caller must answer.
     */
    private Object onEvent(Method method, Object[] args) {
        // A proxy also routes equals, hashCode and toString here. They are answered locally so the
        // control can be compared and printed: it equals only itself, its hash is 0 and it prints
        // as control.
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? args[0] == control
                    : method.getName().equals("hashCode") ? 0 : "control";
        }
        StringBuilder line = new StringBuilder("event ").append(method.getName()).append('(');
        // args is null for a method without parameters, hence the null check before reading its
        // length.
        for (int i = 0; args != null && i < args.length; i++) {
            Object arg = args[i];
            // A View argument prints as its class name instead of its full toString.
            line.append(i > 0 ? ", " : "").append(arg instanceof View ? arg.getClass().getSimpleName() : arg);
        }
        System.out.println(line.append(')'));

        if (method.getName().equals("clickFullBtn")) {
            // args[1] is the full-screen state the service asked for, and the caller confirms it
            // through syncScreenFullState.
            service.syncScreenFullState((Boolean) args[1], true);
        } else if (method.getName().equals("onSelectQingxidu")) {
            // The current time is cached first, then selectVrView switches to the URL entry that
            // args[1] picked.
            service.setCurrentTimeCache();
            service.selectVrView((Integer) args[1], control);
        }
        // Every method of IControlPLayer returns void, so null is a valid answer for all of them.
        return null;
    }

    private void tap(int id) {
        View view = service.getRootView().findViewById(id);
        System.out.println("tap " + view.getResources().getResourceEntryName(id));
        view.performClick();
    }

    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void status(String when) {
        System.out.println("-- " + when + ": position " + service.getCurrentPosition() + " of "
                + service.getDuration() + " ms, full screen " + service.isScreenFull());
    }

    /**
     * A mono 16-bit 8 kHz 440 Hz tone of the given seconds.
     */
    private static File writeTone(File file, double seconds) throws Exception {
        float rate = 8000;
        // Two bytes per sample: 8000 samples a second over 1.5 s gives 12000 samples, which is
        // 24000 bytes.
        byte[] data = new byte[(int) (rate * seconds) * 2];
        for (int i = 0; i < data.length / 2; i++) {
            short s = (short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000);
            // Low byte first, to match the little-endian format declared below.
            data[2 * i] = (byte) s;
            data[2 * i + 1] = (byte) (s >> 8);
        }
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        // The length is counted in frames, not bytes; one 16-bit mono frame takes two bytes, so
        // 24000 bytes make 12000 frames.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / 2),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }
}
