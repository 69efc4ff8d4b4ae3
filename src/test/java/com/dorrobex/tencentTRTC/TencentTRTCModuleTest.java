package com.dorrobex.tencentTRTC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** The module as the engine drives it: jsmethods by name, JSON arguments, results on the context. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TencentTRTCModuleTest {
    private Activity activity;
    private UZWebView webView;
    private TencentTRTCModule module;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so the web view set as its
        // content is attached to a window and views the module adds to its layout can be measured
        // and drawn.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new UZWebView(activity);
        activity.setContentView(webView);
        module = new TencentTRTCModule(webView);
    }

    @After
    public void tearDown() {
        TRTCCloud.destroySharedInstance();
    }

    /**
     * The context wraps the JSON text and gathers every result sent to it, including ones sent
     * later from posted events, so a test can keep the returned context and read it after idling.
     * A name with no matching public jsmethod_ method fails with NoSuchMethodException.
     */
    private UZModuleContext call(String method, String json) throws Exception {
        UZModuleContext ctx = new UZModuleContext(json);
        try {
            TencentTRTCModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, ctx);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the test fails with the module's own exception.
            throw (Exception) e.getCause();
        }
        return ctx;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Each text must be in the stand-in's log since the last check. */
    private static void assertCalls(String... expected) {
        // All messages are joined into one text, so each expected string may match anywhere, in
        // any order, and as a prefix; "startRemoteView(a, " matches without knowing the view's
        // toString.
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TRTCCloud")) {
            log.append(item.msg).append('\n');
        }
        // Clearing makes the next assertCalls see only calls made after this one.
        ShadowLog.clear();
        for (String e : expected) {
            assertTrue(log + " lacks " + e, log.indexOf(e) >= 0);
        }
    }

    /**
     * Fails unless exactly one result was sent so far; used both for direct replies and for event
     * contexts that should hold one event.
     */
    private static JSONObject only(UZModuleContext ctx) {
        assertEquals(1, ctx.results().size());
        return ctx.results().get(0);
    }

    private RelativeLayout page() {
        return webView.getLayout();
    }

    @Test
    public void testAnswersStatusTrue() throws Exception {
        assertTrue(only(call("test", "{}")).getBoolean("status"));
    }

    @Test
    public void listenerGetsRoomEventsAndEnterRoomPassesParams() throws Exception {
        call("exitRoom", "{}");
        idle(10); // no listener yet: dropped
        // The onExitRoom posted above was dropped for lack of a listener, so this context starts
        // empty and only(events) below can expect exactly one result.
        UZModuleContext events = call("setTRTCListener", "{}");
        // org.json accepts unquoted keys and single quotes; roomId given as the string '123' must
        // reach the SDK as the number 123, and scene 1 is passed through as the second argument.
        call("enterRoom", "{sdkAppId:1400, userId:'u1', roomId:'123', userSig:'sig', privateMapKey:'pk', scene:1}");
        // role=20 is expected even though the JSON names no role.
        assertCalls("enterRoom(TRTCParams{sdkAppId=1400, userId=u1, roomId=123, userSig=sig, privateMapKey=pk, role=20}, 1)");
        idle(500);
        JSONObject entered = only(events);
        assertEquals("onEnterRoom", entered.getString("action"));
        assertTrue(entered.getBoolean("status"));
        assertTrue(entered.getLong("result") > 0);

        // exitRoom posts onExitRoom(0) with no delay, so 10 ms is enough, and it lands on the same
        // listener context as the second result.
        call("exitRoom", "{}");
        idle(10);
        assertEquals(2, events.results().size());
        assertEquals("onExitRoom", events.results().get(1).getString("action"));
        assertEquals(0, events.results().get(1).getInt("reason"));

        // no userSig, empty privateMapKey: the key is left unset, the room answers with an error
        call("enterRoom", "{sdkAppId:1400, userId:'u1', roomId:5, privateMapKey:''}");
        // Also expects scene to default to 0 when the JSON has none.
        assertCalls("privateMapKey=null, role=20}, 0)");
        idle(500);
        assertTrue(events.results().get(2).getLong("result") < 0);
        JSONObject error = events.results().get(3);
        assertEquals("onError", error.getString("action"));
        assertTrue(error.getInt("errCode") < 0);
        assertTrue(error.getString("errMsg").contains("userSig"));

        // A roomId that is not numeric is refused at once on the call's own context, with a single
        // result.
        JSONObject badRoom = only(call("enterRoom", "{sdkAppId:1400, userId:'u1', roomId:'r1', userSig:'s'}"));
        assertFalse(badRoom.getBoolean("status"));
        assertEquals("roomId is not a number", badRoom.getJSONObject("err").getString("msg"));
    }

    @Test
    public void localAudio() throws Exception {
        // With no arguments, muteLocalAudio is expected to mean true and
        // enableAudioVolumeEvaluation an interval of 300.
        call("startLocalAudio", "{}");
        call("muteLocalAudio", "{}");
        call("enableAudioEarMonitoring", "{enable:true}");
        call("setAudioRoute", "{route:0}");
        call("enableAudioVolumeEvaluation", "{}");
        assertCalls("startLocalAudio()", "muteLocalAudio(true)", "enableAudioEarMonitoring(true)",
                "setAudioRoute(0)", "enableAudioVolumeEvaluation(300)");
        call("muteLocalAudio", "{mute:false}");
        // Route 2 is expected to reach the SDK as 1.
        call("setAudioRoute", "{route:2}");
        call("stopLocalAudio", "{}");
        assertCalls("muteLocalAudio(false)", "setAudioRoute(1)", "stopLocalAudio()");

        assertEquals(100, only(call("getAudioCaptureVolume", "{}")).getInt("volume"));
        call("setAudioCaptureVolume", "{volume:30}");
        call("setAudioPlayoutVolume", "{volume:70}");
        assertEquals(30, only(call("getAudioCaptureVolume", "{}")).getInt("volume"));
        JSONObject playout = only(call("getAudioPlayoutVolume", "{}"));
        assertTrue(playout.getBoolean("status"));
        assertEquals(70, playout.getInt("volume"));
    }

    @Test
    public void localPreviewAndCameraSettings() throws Exception {
        // x and y become the left and top margins, w and h the size, all scaled from dip to px.
        call("startLocalPreview", "{rect:{x:10, y:20, w:100, h:80}}");
        assertEquals(1, page().getChildCount());
        View first = page().getChildAt(0);
        assertTrue(first instanceof TXCloudVideoView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) first.getLayoutParams();
        assertEquals(200, lp.width); // xhdpi: 2 px a dip
        assertEquals(160, lp.height);
        assertEquals(20, lp.leftMargin);
        assertEquals(40, lp.topMargin);
        // The log holds the view's toString, so this proves the SDK got the very view the module
        // added; isFrontCamera defaults to true.
        assertCalls("startLocalPreview(true, " + first);

        // A second start without a stop must stop the old preview first and replace its view,
        // keeping one child.
        call("startLocalPreview", "{isFrontCamera:false, rect:{w:50, h:50}}");
        assertEquals(1, page().getChildCount());
        assertNotSame(first, page().getChildAt(0));
        assertCalls("stopLocalPreview()", "startLocalPreview(false, " + page().getChildAt(0));

        call("switchCamera", "{}");
        call("muteLocalVideo", "{}");
        call("setLocalViewRotation", "{rotation:90}");
        call("setVideoEncoderRotation", "{rotation:180}");
        call("setLocalViewMirror", "{type:2}");
        call("setVideoEncoderMirror", "{mirror:true}");
        call("setGSensorMode", "{mode:1}");
        call("setLocalViewFillMode", "{type:1}");
        // resMode is expected to arrive as videoResolutionMode.
        call("setVideoEncoderParam", "{videoResolution:108, resMode:1, videoFps:15, videoBitrate:900, enableAdjustRes:true}");
        assertCalls("switchCamera()", "muteLocalVideo(true)", "setLocalViewRotation(90)", "setVideoEncoderRotation(180)",
                "setLocalViewMirror(2)", "setVideoEncoderMirror(true)", "setGSensorMode(1)", "setLocalViewFillMode(1)",
                "setVideoEncoderParam(TRTCVideoEncParam{videoResolution=108, videoResolutionMode=1, videoFps=15, "
                        + "videoBitrate=900, enableAdjustRes=true})");

        call("stopLocalPreview", "{}");
        assertEquals(0, page().getChildCount());
    }

    @Test
    public void cameraFeaturesOnlyWhilePreviewRuns() throws Exception {
        String[] checks = {"isCameraZoomSupported", "isCameraTorchSupported", "isCameraFocusSupport"};
        for (String check : checks) {
            assertFalse(only(call(check, "{}")).getBoolean("enable"));
        }
        // A running preview is enough; it need not be laid out.
        call("startLocalPreview", "{rect:{w:10, h:10}}");
        for (String check : checks) {
            assertTrue(only(call(check, "{}")).getBoolean("enable"));
        }
        call("setZoom", "{distance:3}");
        call("enableTorch", "{enable:true}");
        call("setFocusPosition", "{x:5, y:6}");
        assertCalls("setZoom(3)", "enableTorch(true)", "setFocusPosition(5, 6)");
    }

    @Test
    public void remoteViews() throws Exception {
        call("startRemoteView", "{remoteUid:'a', rect:{w:10, h:10}}");
        call("startRemoteView", "{remoteUid:'b', rect:{w:10, h:10}}");
        // Restarting the same uid must swap its view rather than add one, so two children remain.
        call("startRemoteView", "{remoteUid:'a', rect:{w:10, h:10}}"); // replaces a's view
        assertEquals(2, page().getChildCount());
        call("stopRemoteView", "{remoteUid:'a'}");
        assertEquals(1, page().getChildCount());
        assertCalls("startRemoteView(a, ", "startRemoteView(b, ", "stopRemoteView(a)");
        call("startRemoteView", "{remoteUid:'c', rect:{w:10, h:10}}");
        // Clears every remote view the module added, including c's.
        call("stopAllRemoteView", "{}");
        assertEquals(0, page().getChildCount());

        call("muteRemoteVideoStream", "{remoteUid:'b'}");
        call("muteAllRemoteVideoStreams", "{mute:false}");
        call("muteRemoteAudio", "{remoteUid:'b', mute:false}");
        // mute defaults to true where it is absent.
        call("muteAllRemoteAudio", "{}");
        call("setRemoteViewRotation", "{remoteUid:'b', rotation:270}");
        call("setRemoteViewFillMode", "{remoteUid:'b', type:1}");
        assertCalls("stopAllRemoteView()", "muteRemoteVideoStream(b, true)", "muteAllRemoteVideoStreams(false)",
                "muteRemoteAudio(b, false)", "muteAllRemoteAudio(true)", "setRemoteViewRotation(b, 270)",
                "setRemoteViewFillMode(b, 1)");
    }

    @Test
    public void snapshotGivesPngPath() throws Exception {
        call("startLocalPreview", "{rect:{w:40, h:30}}");
        idle(100); // layout
        UZModuleContext shot = call("snapshotVideo", "{}");
        UZModuleContext none = call("snapshotVideo", "{remoteUid:'nobody', streamType:1}");
        // With no remoteUid the userId is empty, meaning the local view, and streamType defaults
        // to 0.
        assertCalls("snapshotVideo(, 0)", "snapshotVideo(nobody, 1)");
        // Runs the posted snapshot work; the module then writes the PNG and answers.
        idle(10);
        String path = only(shot).getString("imgPath");
        try (DataInputStream png = new DataInputStream(new FileInputStream(path))) {
            byte[] head = new byte[16];
            png.readFully(head); // signature, then the header chunk's length and type
            assertEquals("\u0089PNG\r\n\u001a\n\0\0\0\rIHDR", new String(head, "ISO-8859-1"));
            // The IHDR width and height are big-endian ints right after these 16 bytes: 40 x 30
            // dip gives 80 x 60 px.
            assertEquals(80, png.readInt()); // xhdpi: 40 x 30 dip
            assertEquals(60, png.readInt());
        }
        new File(path).delete();
        assertFalse(only(none).getBoolean("status"));
        assertEquals("snapshot failed", only(none).getJSONObject("err").getString("msg"));
    }

    @Test
    public void screenCapture() throws Exception {
        for (String m : new String[]{"startScreenCapture", "pauseScreenCapture", "resumeScreenCapture", "stopScreenCapture"}) {
            call(m, "{}");
        }
        // Expects no encoder params (null) and default share params.
        assertCalls("startScreenCapture(null, TRTCScreenShareParams{})", "pauseScreenCapture()",
                "resumeScreenCapture()", "stopScreenCapture()");
    }

    @Test
    public void backgroundMusic() throws Exception {
        assertEquals("-1", only(call("setBGMPosition", "{pos:100}")).getJSONObject("err").getString("msg"));
        // 2.5 s of silence
        File wav = new File(activity.getFilesDir(), "fs/bgm.wav");
        wav.getParentFile().mkdirs();
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(new byte[20000]), format, 20000),
                AudioFileFormat.Type.WAVE, wav);

        UZModuleContext bgm = call("playBGM", "{path:'fs://bgm.wav'}");
        // start(0) is posted at once and the first tick runs after 1000 ms, giving progress 1000
        // of 2500.
        idle(1000);
        List<JSONObject> r = bgm.results();
        assertEquals(2, r.size());
        assertEquals("start", r.get(0).getString("action"));
        assertEquals(0, r.get(0).getInt("startCode"));
        assertEquals("progress", r.get(1).getString("action"));
        assertEquals(1000, r.get(1).getLong("progress"));
        assertEquals(2500, r.get(1).getLong("duration"));
        assertTrue(only(call("setBGMPosition", "{pos:2000}")).getBoolean("status"));
        // Pausing removes the pending tick, so three idle seconds add no result.
        call("pauseBGM", "{}");
        idle(3000);
        assertEquals(2, r.size());
        call("resumeBGM", "{}");
        // Resume reposts the tick 1000 ms later: the position becomes min(2000 + 1000, 2500) =
        // 2500, so progress and complete arrive in the same tick.
        idle(1000);
        assertEquals(4, r.size());
        assertEquals(2500, r.get(2).getLong("progress"));
        assertEquals("complete", r.get(3).getString("action"));
        assertEquals(0, r.get(3).getInt("completeCode"));

        bgm = call("playBGM", "{path:'fs://bgm.wav'}");
        // stopBGM removes only the tick; the start(0) already posted still arrives, so exactly one
        // result.
        call("stopBGM", "{}");
        idle(5000);
        assertEquals(1, bgm.results().size());
        assertEquals("-1", only(call("setBGMPosition", "{pos:0}")).getJSONObject("err").getString("msg"));
        // A file that does not exist gives start code -1.
        UZModuleContext missingFile = call("playBGM", "{path:'fs://none.wav'}");
        idle(10);
        assertTrue(only(missingFile).getInt("startCode") < 0);

        call("setBGMVolume", "{volume:40}");
        call("setBGMPlayoutVolume", "{volume:30}");
        call("setBGMPublishVolume", "{volume:20}");
        assertCalls("pauseBGM()", "resumeBGM()", "stopBGM()", "setBGMVolume(40)", "setBGMPlayoutVolume(30)",
                "setBGMPublishVolume(20)");
    }

    @Test
    public void voiceChangerKeepsEncoderParams() throws Exception {
        call("setVideoEncoderParam", "{videoResolution:108, videoFps:15}");
        // Clears the log so the setVideoEncoderParam line from the call above cannot satisfy the
        // check below.
        ShadowLog.clear();
        call("setVoiceChangerType", "{type:3}");
        // The module must resend the stored encoder params after a voice change; fields never set
        // arrive as 0 and false.
        assertCalls("setVoiceChangerType(3)", "setVideoEncoderParam(TRTCVideoEncParam{videoResolution=108, "
                + "videoResolutionMode=0, videoFps=15, videoBitrate=0, enableAdjustRes=false})");
    }

    @Test
    public void sdkAppNameIdResolves() {
        // The SDK's R class id must resolve through this app's resources.
        assertEquals("ijkplayer services and TRTC module",
                activity.getString(com.tencent.rtmp.liteavsdk.R.string.app_name));
    }

    @Test
    public void beauty() throws Exception {
        JSONObject missing = only(call("setFilter", "{path:'fs://none.png'}"));
        assertFalse(missing.getBoolean("status"));
        assertEquals("not found image", missing.getJSONObject("err").getString("msg"));
        File png = new File(activity.getFilesDir(), "filter.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A found image gives no result at all; the 4x3 in the log shows it was decoded at its
        // pixel size.
        assertEquals(0, call("setFilter", "{path:'" + png + "'}").results().size());

        call("setBeautyStyle", "{style:1}");
        call("setFilterStrength", "{strength:0.75}");
        call("setBeautyLevel", "{}");
        call("setWhitenessLevel", "{whitenessLevel:7}");
        call("setRuddyLevel", "{ruddyLevel:2}");
        call("enableSharpnessEnhancement", "{enable:false}");
        // setBeautyLevel with no level is expected as 5.
        assertCalls("setFilter(4x3)", "setBeautyStyle(1)", "setFilterStrength(0.75)", "setBeautyLevel(5)",
                "setWhitenessLevel(7)", "setRuddyLevel(2)", "enableSharpnessEnhancement(false)");
    }

    @Test
    public void showViewAddsAWindow() {
        View view = new View(activity);
        // Sizes are passed through as given, not scaled.
        module.showView(view, 120, 90);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(120, lp.width);
        assertEquals(90, lp.height);
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, lp.type);
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        assertEquals(flags, lp.flags & flags);
        assertEquals(PixelFormat.TRANSLUCENT, lp.format);
        // The window is attached only once the main looper runs.
        idle(0);
        assertTrue(view.isAttachedToWindow());
    }
}
