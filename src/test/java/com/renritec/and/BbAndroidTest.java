package com.renritec.and;

import static org.junit.Assert.*;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BbAndroidTest {
    private ActivityController<bb_android> controller;
    private bb_android activity;
    private EgretGameEngine engine;

    private void launch() {
        SFOnlineHelper.account = null;
        SFOnlineHelper.exitAnswer = null;
        controller = Robolectric.buildActivity(bb_android.class).setup();
        activity = controller.get();
        engine = EgretGameEngine.last;
        assertEquals("onCreate\nonResume\n", log("SFOnlineHelper"));
        ShadowLog.clear();
    }

    private static String log(String tag) {
        String messages = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages += item.msg + "\n";
        }
        return messages;
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void launchStartsTheEngine() {
        launch();
        Map<String, Object> options = engine.options;
        assertEquals(new File(activity.getFilesDir(), "egret").getPath(), options.get("egret.runtime.egretRoot"));
        assertEquals("local", options.get("egret.runtime.gameId"));
        assertTrue(((String) options.get("egret.runtime.loaderUrl")).matches("https://cdn.game.example/dwl/android/bb.json\\?v=0\\.[0-9E-]+"));
        assertEquals("", options.get("egret.runtime.updateUrl"));
        assertEquals("http://api.game.example/admin/api.php", options.get("bbServerUrl"));
        assertEquals(9, options.get("bbPlatform"));
        ViewGroup engineView = (ViewGroup) content().getChildAt(0);
        assertSame(engine.game_engine_get_view(), engineView);
        assertTrue(engineView.getChildAt(0) instanceof GameLoadingView);
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    }

    @Test
    public void signInAndOut() throws Exception {
        launch();
        SFOnlineHelper.account = new SFOnlineUser("prod", "chan", "user1", "tok");
        engine.callRuntimeInterface("platformLogin", "");
        assertEquals("callEgretInterface platformLoginSuccess prod|chan|user1|tok\n", log("EgretGameEngine"));

        engine.callRuntimeInterface("logout", "");
        engine.callRuntimeInterface("platformLogin", "");
        assertEquals("账户登陆失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAsksForTheAmountInCents() throws Exception {
        launch();
        engine.callRuntimeInterface("platformPay", "order7|1|2|item4|6");
        assertEquals("pay 600 order7 1 item4\n", log("SFOnlineHelper"));
    }

    @Test
    public void roleDataGoesToTheChannelByAction() throws Exception {
        launch();
        String sent = "";
        for (String action : "a b c d".split(" ")) {
            engine.callRuntimeInterface("submitInfo", "1|2|3|4|5|6|7|8|9|10|" + action);
        }
        for (String key : "createrole levelup enterServer".split(" ")) {
            sent += "setData " + key + " {\"roleId\":\"1\",\"roleName\":\"3\",\"roleLevel\":\"2\",\"zoneId\":\"4\",\"zoneName\":\"5\","
                    + "\"balance\":\"6\",\"vip\":\"8\",\"partyName\":\"无帮派\",\"roleCTime\":\"9\",\"roleLevelMTime\":\"10\"}\n"
                    + "setRoleData 1 3 2 4 5\n";
        }
        engine.callRuntimeInterface("submitInfo", "1|2");
        assertEquals(sent, log("SFOnlineHelper"));
    }

    @Test
    public void quitStopsTheEngineAndFinishes() throws Exception {
        launch();
        engine.callRuntimeInterface("quitGame", "");
        assertEquals("onStop\n", log("EgretGameEngine"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyGoesThroughTheChannelExit() {
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        SFOnlineHelper.exitAnswer = false;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        SFOnlineHelper.exitAnswer = null;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("callEgretInterface applicationBack \n", log("EgretGameEngine"));
        assertFalse(activity.isFinishing());

        SFOnlineHelper.exitAnswer = true;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(log("EgretGameEngine").endsWith("onStop\n"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheEngineAndTheChannel() {
        launch();
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals("onPause\nonResume\nonPause\n", log("EgretGameEngine"));
        assertEquals("onPause\nonStop\nonRestart\nonResume\nonPause\nonStop\nonDestroy\n", log("SFOnlineHelper"));
    }

    private ProgressBar launchWithHotUpdate(String path, String tag, String awaited) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game_code_3.zip", exchange -> {
            exchange.sendResponseHeaders(200, 7);
            exchange.getResponseBody().write("PK game".getBytes());
            exchange.close();
        });
        server.start();
        HotUpdate.packageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        Field useCustomHotUpdate = bb_android.class.getDeclaredField("UseCustomHotUpdate");
        useCustomHotUpdate.setAccessible(true);
        useCustomHotUpdate.set(null, true);
        launch();
        useCustomHotUpdate.set(null, false);
        ProgressBar bar = activity.findViewById(R.id.bar);
        for (int i = 0; i < 500 && !log(tag).contains(awaited); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        return bar;
    }

    @Test
    public void hotUpdateDownloadsThePackageAndRunsIt() throws Exception {
        ProgressBar bar = launchWithHotUpdate("/game_code_3.zip", "EgretGameEngine", "init");
        File file = new File(activity.getFilesDir(), "egret/local/game_code_3.zip");
        assertEquals("PK game", new String(Files.readAllBytes(file.toPath())));
        assertEquals(file.getPath(), engine.options.get("egret.runtime.updateUrl"));
        assertEquals("", engine.options.get("egret.runtime.loaderUrl"));
        assertEquals(bar.getMax(), bar.getProgress());
        assertSame(engine.game_engine_get_view(), content().getChildAt(0));
    }

    @Test
    public void hotUpdateOfAMissingPackageKeepsTheLoadingView() throws Exception {
        ProgressBar bar = launchWithHotUpdate("/missing.zip", bb_android.TAG, "hot update failed");
        assertSame(bar, content().getChildAt(0));
        assertNull(engine.options);
    }
}
