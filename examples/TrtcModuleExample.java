/*
 * Runs a TRTC module as the engine would, under Robolectric with native graphics. run puts a page
 * on an Activity and writes a silent WAV file. It then drives the module through call, which
 * invokes a jsmethod_ method by name with a context that carries the JSON arguments, and prints
 * every success or error the module reports. idle lets the main looper run posted work between
 * calls.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorrobex.tencentTRTC.TencentTRTCModule;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The engine's part for the TRTC module: a page on an Activity, the module, a row of script calls
 * with JSON arguments, every result printed as it comes back.
 * Run: mvn -B test -Dtest=TrtcModuleExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrtcModuleExample {
    private TencentTRTCModule module;

    /**
     * getMethod throws when the module has no method of that name, and that ends the run.
     */
    private void call(final String method, String json) throws Exception {
        System.out.println("jsmethod_" + method + " " + json);
        // Only success and error are overridden. Both print the method name, so an answer that
        // comes after later calls can still be matched to its call.
        UZModuleContext ctx = new UZModuleContext(json) {
            @Override
            public void success(JSONObject ret, boolean delete) {
                System.out.println("  " + method + " -> " + ret);
            }

            @Override
            public void error(JSONObject ret, JSONObject err, boolean delete) {
                System.out.println("  " + method + " -> " + ret + " err " + err);
            }
        };
        // Reflection lets a script-style name pick the module method; any exception that method
        // throws arrives wrapped in an InvocationTargetException.
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, ctx);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView webView = new UZWebView(activity);
        activity.setContentView(webView);
        module = new TencentTRTCModule(webView);

        // 1.5 s of silence as background music
        File wav = new File(activity.getFilesDir(), "fs/bgm.wav");
        // The fs directory must exist before AudioSystem.write can create the file inside it.
        wav.getParentFile().mkdirs();
        // 12000 zero bytes as 8-bit mono at 8 kHz are 12000 frames, which is 1.5 s of silence.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[12000]),
                new AudioFormat(8000, 8, 1, true, false), 12000), AudioFileFormat.Type.WAVE, wav);

        call("test", "{}");
        call("setTRTCListener", "{}");
        call("enterRoom", "{sdkAppId:1400000001, userId:'alice', roomId:'1234', userSig:'sig'}");
        idle(200);
        call("startLocalAudio", "{}");
        call("setAudioCaptureVolume", "{volume:80}");
        call("getAudioCaptureVolume", "{}");
        call("startLocalPreview", "{rect:{x:0, y:0, w:160, h:120}}");
        call("startRemoteView", "{remoteUid:'bob', rect:{x:160, y:0, w:160, h:120}}");
        // The view count is printed again after the views are stopped, for comparison.
        System.out.println("views on the page: " + webView.getLayout().getChildCount());
        call("isCameraZoomSupported", "{}");
        idle(100);
        call("snapshotVideo", "{}");
        idle(10);
        call("setFilter", "{path:'fs://missing.png'}");
        // This position is set before any music is playing.
        call("setBGMPosition", "{pos:500}");
        call("playBGM", "{path:'fs://bgm.wav'}");
        idle(1000);
        call("setBGMPosition", "{pos:0}");
        // The wait is longer than the 1.5 s track.
        idle(3000);
        call("stopAllRemoteView", "{}");
        call("stopLocalPreview", "{}");
        System.out.println("views on the page: " + webView.getLayout().getChildCount());
        call("exitRoom", "{}");
        idle(10);
    }
}
