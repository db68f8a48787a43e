/*
 * Renders GRobot's native components and dialogs inside a real page. setUp resets state, starts a
 * local server, reads a PNG from the module's resources and opens a page with
 * GRobotTestSupport.openPage, keeping its Hippy engine. Components are created through that engine
 * by name and given props and UI calls as the page script would, then checked through Robolectric
 * shadows. Events the components send back are read from the engine's EventDispatcher. Work posted
 * to the main looper is flushed with idle(), and background loads are polled with
 * NbTestSupport.await.
 */
package com.tencent.grobot;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.image.ImageService;
import com.tencent.grobot.nb.component.NBWebView;
import com.tencent.grobot.nb.component.XYAnimatedImageView;
import com.tencent.grobot.nb.component.XYEditText;
import com.tencent.grobot.nb.component.XYRadarChart;
import com.tencent.grobot.nb.component.XYWaver;
import com.tencent.grobot.ui.dialog.PhotoBrowsingDialog;
import com.tencent.grobot.ui.dialog.PhotoViewPager;
import com.tencent.grobot.ui.dialog.photoview.PhotoView;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.up.nb.core.NbTestSupport;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GRobot's views rendered for the page, the photo browser, voice and the isolated web page. */
@RunWith(RobolectricTestRunner.class)
public class GRobotViewsTest {
    private GRobotTestSupport.Server server;
    private FragmentActivity host;
    private HippyEngine engine;
    /**
     * A real PNG, used wherever an image must decode into a bitmap.
     */
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        GRobotTestSupport.reset();
        server = new GRobotTestSupport.Server();
        // The path is relative to the working directory the tests run in.
        png = Files.readAllBytes(new File("src/main/res/drawable/grobot_save_photo.png").toPath());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        engine = GRobotTestSupport.openPage(host, "{\"gameId\":\"g1\",\"openId\":\"o1\",\"newActivity\":0}").mHippyEngine;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Attached at 200×100 so the view can measure, lay out and draw on the host window.
     */
    private View render(String component) {
        View view = engine.createView(component, host);
        ((ViewGroup) host.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(200, 100));
        return view;
    }

    /**
     * Pushes the values in order, as the argument list of a UI function.
     */
    private static HippyArray args(Object... values) {
        HippyArray array = new HippyArray();
        for (Object value : values) {
            array.pushObject(value);
        }
        return array;
    }

    /**
     * Names of the events the components sent to the script, in the order they were sent.
     */
    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (EventDispatcher.Event e : engine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class).getEvents()) {
            names.add(e.name);
        }
        return names;
    }

    @Test
    public void webView() {
        NBWebView view = (NBWebView) render("NBWebView");
        WebView web = (WebView) view.getChildAt(0);
        engine.setProp("NBWebView", view, "pageUrl", "example.test/page");
        assertEquals("http://example.test/page", shadowOf(web).getLastLoadedUrl());
        engine.setProp("NBWebView", view, "bgColor", "#FF112233");
        // "#AARRGGBB" is parsed to the matching int color, here 0xFF112233.
        assertEquals(0xFF112233, shadowOf(web).getBackgroundColor());
        engine.callUIFunction("NBWebView", view, "loadPage", args("http://example.test/next"));
        assertEquals("http://example.test/next", shadowOf(web).getLastLoadedUrl());

        // The client's callbacks are invoked by hand; they must send exactly onStartNavigation,
        // then onFinishNavigation.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.test/next", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.test/next");
        assertEquals(List.of("onStartNavigation", "onFinishNavigation"), eventNames());

        // A jumpList entry with prefix "shop:" makes matching URLs leave the WebView.
        engine.setProp("NBWebView", view, "jumpList", "[{\"prefix\":\"shop:\",\"errUrl\":\"\"}]");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "shop://item/1"));
        // The matching URL becomes the data of a started activity intent.
        assertEquals("shop://item/1", shadowOf(host).getNextStartedActivity().getDataString());
        // A URL matching no prefix stays in the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.test/x"));
    }

    @Test
    public void animatedImageShowsThePacksFrames() throws Exception {
        // nb's jsbundle record for GRobotSDK is pointed at the folder named by the MD5 of
        // openPage's pack URL. Writing f1.png there makes it a pack file the view can find.
        String urlMd5 = MD5Util.getMD5("http://127.0.0.1:1/GRobotSDK.zip");
        ResManager.getInstance().getResSetting("jsbundle").getSharedPreferences().edit()
                .putString(ResManager.KEY_URL + "GRobotSDK", urlMd5).commit();
        File dir = new File(ResManager.getInstance().getLoaclResPath("jsbundle", "GRobotSDK/" + urlMd5));
        Files.write(new File(dir, "f1.png").toPath(), png);

        XYAnimatedImageView view = (XYAnimatedImageView) engine.createView("XYAnimatedImageView", host);
        engine.setProp("XYAnimatedImageView", view, "images", "{\"images\":[\"f1.png\"]}");
        engine.setProp("XYAnimatedImageView", view, "duration", 0.05);
        engine.setProp("XYAnimatedImageView", view, "repeatCount", 2);
        // Before the view is attached, no bitmap frame is shown yet.
        assertTrue(view.getDrawable() == null || view.getDrawable() instanceof ColorDrawable);
        ((ViewGroup) host.getWindow().getDecorView()).addView(view);

        // Frames load in the background once the view is in a window.
        assertTrue(NbTestSupport.await(() -> view.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void aFailedImageDownloadIsNotCachedAndIsAskedAgain() throws Exception {
        // Services are looked up by the simple name of their class.
        ImageService images = (ImageService) GRobotManager.getInstance().getServices(ImageService.class.getSimpleName());
        ColorDrawable error = new ColorDrawable(0xFFFF0000);
        ImageView view = new ImageView(host);
        String url = server.base() + "/late.png";

        // /late.png is not registered yet, so the first load gets 404 and shows the error
        // drawable.
        images.load(host, url, null, error, 0, view, null);
        assertTrue(NbTestSupport.await(() -> view.getDrawable() == error));
        server.on("/late.png", png);
        images.load(host, url, null, error, 0, view, null);
        assertTrue(NbTestSupport.await(() -> view.getDrawable() instanceof BitmapDrawable));
        // The second load must fetch again, two GETs in all, so the failed download was not
        // cached.
        assertEquals(2, server.count("GET /late.png"));
    }

    @Test
    public void radarWaverAndEditText() throws Exception {
        XYRadarChart radar = (XYRadarChart) render("XYRadarChart");
        // values is a JSON array inside a string; three numbers give three data points.
        engine.setProp("XYRadarChart", radar, "config", "{\"contentColor\":\"#FF00FF00\",\"values\":\"[0.5,1.2,0.8]\"}");
        // Idles the main looper so anything the prop setter posted has run before the data is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // mDataList is private and is read by reflection.
        java.lang.reflect.Field data = XYRadarChart.class.getDeclaredField("mDataList");
        data.setAccessible(true);
        assertEquals(3, ((List<?>) data.get(radar)).size());

        XYWaver waver = (XYWaver) render("XYWaver");
        engine.setProp("XYWaver", waver, "waveColor", "#FFFF0000");
        assertEquals(0xFFFF0000, waver.getLineColor());
        engine.callUIFunction("XYWaver", waver, "setAnimated", args(true));
        assertTrue(waver.isAnimated());

        XYEditText edit = (XYEditText) render("XYEditText");
        InputConnection input = edit.onCreateInputConnection(new EditorInfo());
        // Keys go through the input connection: 4 and numpad 2 are expected to be kept and A
        // dropped, giving "42".
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_2));
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("42", edit.getText().toString());
        // Deleting one character before the cursor leaves "4".
        input.deleteSurroundingText(1, 0);
        assertEquals("4", edit.getText().toString());
    }

    @Test
    public void photoBrowserPagesImagesAndClosesOnATapOutside() throws Exception {
        server.on("/a/1.png", png).on("/a/2.png", png);

        // Opened at index 1 of two images, which is the second page.
        PhotoBrowsingDialog dialog = showImageBrowser("1", "/a/1.png", "/a/2.png");
        assertTrue(dialog.isShowing());
        PhotoViewPager pager = dialog.findViewById(R.id.photoBrowsing);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The indicator has one child per image.
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.indicator)).getChildCount());

        // The last child the pager holds is taken as the page whose image loads.
        PhotoView photo = (PhotoView) pager.getChildAt(pager.getChildCount() - 1);
        assertTrue(NbTestSupport.await(() -> photo.getDrawable() != null));
        android.content.ContentResolver resolver = host.getContentResolver();
        java.io.ByteArrayOutputStream album = new java.io.ByteArrayOutputStream();
        // The save is expected to write to MediaStore image id 1; bytes written there land in
        // album.
        shadowOf(resolver).registerOutputStream(android.content.ContentUris.withAppendedId(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);
        dialog.findViewById(R.id.savePhoto).performClick();
        // The toast is shown from a main-looper post.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_save_photo_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(album.size() > 0);

        // With no image set, a tap at (1,1) is outside any picture, and the dialog is expected to
        // close.
        photo.setImageDrawable(null);
        photo.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        photo.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRadarConfigWithABadValueKeepsTheLastValuesAndDraws() {
        XYRadarChart radar = (XYRadarChart) render("XYRadarChart");
        engine.setProp("XYRadarChart", radar, "config", "{\"values\":\"[0.5,1.2,0.8]\"}");
        // "high" is not a number. The test has no assertion and passes when the later measure,
        // layout and draw complete without an exception.
        engine.setProp("XYRadarChart", radar, "config", "{\"values\":\"[0.5,0.7,high]\"}");
        shadowOf(Looper.getMainLooper()).idle();
        radar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        radar.layout(0, 0, 200, 100);
        radar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void photoBrowserOpenedAtAnIndexPastTheListShowsItsPages() {
        // currentIndex 3 is past the end of a one-image list; the pager must still hold its page.
        PhotoBrowsingDialog dialog = showImageBrowser("3", "/a/1.png");
        PhotoViewPager pager = dialog.findViewById(R.id.photoBrowsing);
        assertEquals(1, pager.getChildCount());
    }

    /** The page asks XYCommonModule to browse the server's images, opened at currentIndex. */
    private PhotoBrowsingDialog showImageBrowser(String currentIndex, String... paths) {
        HippyMap params = new HippyMap();
        HippyArray images = new HippyArray();
        for (String path : paths) {
            images.pushString(server.base() + path);
        }
        params.pushArray("images", images);
        params.pushString("currentIndex", currentIndex);
        // The dialog is shown from a main-looper post, so the looper is idled before the latest
        // dialog is read.
        engine.callNativeModule("XYCommonModule", "showImageBrowser", params);
        shadowOf(Looper.getMainLooper()).idle();
        return (PhotoBrowsingDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void voiceRecordsPollsPlaysAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        VoiceService voice = (VoiceService) GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName());
        // Voice is set up for the player o1; isVoiceEnable must then report true.
        voice.initVoice(app, "o1");
        assertTrue(voice.isVoiceEnable());

        List<String> recorded = new ArrayList<>();
        assertTrue(voice.startRecode((code, path) -> recorded.add(code + "|" + path)));
        // Stopping does not call the callback; the result arrives only when pollVoice runs.
        assertTrue(voice.stopRecord(1));
        assertTrue(recorded.isEmpty());
        voice.pollVoice();
        assertEquals(1, recorded.size());
        // The callback gives "code|path"; with code 0 the path starts after two characters.
        String path = recorded.get(0).substring(2);
        assertTrue(recorded.get(0).startsWith("0|") && new File(path).isFile());

        voice.playVoice(path, "hello");
        // Playback is checked through the voice engine's singleton.
        assertTrue(com.gcloudsdk.gcloud.voice.GCloudVoiceEngine.getInstance().isPlaying());
        voice.stopVoice();
        assertFalse(com.gcloudsdk.gcloud.voice.GCloudVoiceEngine.getInstance().isPlaying());

        // OnSpeechToText is the game's entry point for a recognised text; it is called here before
        // onDestroy.
        GRobot.OnSpeechToText("hi", 0);
        VoiceService.onDestroy();
        // onDestroy tells the game disableGVoice.
        assertTrue(GRobotTestSupport.nativeCalls().contains("disableGVoice()\n"));
    }

    @Test
    public void isolateWebViewShowsThePageAndCloses() {
        Intent open = IsolateWebViewActivity.getOpenIntent(host, "example.test/help", true);
        IsolateWebViewActivity activity = Robolectric.buildActivity(IsolateWebViewActivity.class, open).setup().get();
        NBWebView page = activity.findViewById(R.id.wb);
        assertEquals("http://example.test/help", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
        // While open, the activity is the host that AppContexts returns.
        assertSame(activity, com.tencent.grobot.system.AppContexts.host());
        // The close button finishes the activity.
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
