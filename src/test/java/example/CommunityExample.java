/*
 * Runs the community SDK as a game would, against a CommunityServer on loopback, and then drives
 * the ges bridge's audio permission and text-to-speech calls. The server gets its config policy,
 * maintenance reply and content-group reply before initialize. Each asynchronous SDK call writes
 * its result into one shared AtomicReference, which is cleared before the call and awaited after
 * it. The server is closed when the try block ends, before the engine part starts.
 */
package example;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import com.sybenex.sdk.community.CommunityServer;
import com.sybenex.sdk.community.PurpleCommunityCore;
import com.sybenex.sdk.community.config.repository.ConfigRemoteDataSourceKt;
import com.sybenex.sdk.community.ges.CommunityThirdPartySupport;
import ges.engine.GesEngine;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The community part as a game starts it (ExampleHost's community block), against config and content servers on 127.0.0.1. */
final class CommunityExample {
    private CommunityExample() {
    }

    static void run(Application app) throws Exception {
        try (CommunityServer server = new CommunityServer()) {
            server.serveConfig(CommunityServer.Companion.policy("example-app", server.getUrl(), "EX", "global"));
            server.respond("POST /config/app/policy/maintenance", CommunityServer.Companion.value(
                    CommunityServer.Companion.aes("{\"service_status\":4,\"message\":\"A new version is out\"}")), 200);
            server.respond("GET /conti/svc/group/communitySdkEX", "[{\"service\":\"svc\",\"alias\":\"notice\"}]", 200);

            // The host hands over the config key, then starts the SDK.
            ConfigRemoteDataSourceKt.RSA_PRIVATE_KEY = CommunityServer.Companion.getPrivateKey();
            PurpleCommunityCore.initialize(app, "example-app", "secret", "1.0.0", server.getUrl() + "/config", "OVER_12", "Android");

            AtomicReference<Object> reply = new AtomicReference<>();
            PurpleCommunityCore.loadConfig(result -> reply.set(result));
            await(reply);
            ExampleHost.print("community", "loadConfig -> valid=" + PurpleCommunityCore.isValidConfig()
                    + ", contiUrl=" + PurpleCommunityCore.getConfig().getContiUrl());

            // Clearing the shared reference first makes await wait for this call's result instead
            // of returning at once on the previous one.
            reply.set(null);
            PurpleCommunityCore.INSTANCE.checkMaintenance(Arrays.asList("tester"), result -> reply.set(result.getResult()));
            await(reply);
            ExampleHost.print("community", "checkMaintenance -> " + reply.get());

            reply.set(null);
            PurpleCommunityCore.loadContiGroupLegacy(result -> reply.set(result.getResult()));
            await(reply);
            ExampleHost.print("community", "loadContiGroupLegacy -> menus " + PurpleCommunityCore.getConti().getMenu());
        }

        // The engine loads its library and drives the ges bridge.
        GesEngine.load();
        // RECORD_AUDIO is granted on the shadow app before the bridge asks for it.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CommunityThirdPartySupport bridge = new CommunityThirdPartySupport();
        bridge.requestRecordAudioFilePermissions();
        bridge.initTTS();
        // Idling runs any work that initTTS posted to the main looper before the last TextToSpeech
        // instance is fetched.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Sends SUCCESS to the listener the bridge registered, as a speech engine that had
        // finished starting would.
        Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        bridge.startTTS("line1", "Welcome back");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The engine's recorded events, one per line, are printed joined by commas.
        ExampleHost.print("community", "ges bridge -> engine received: " + GesEngine.takeEvents().trim().replace("\n", ", "));
    }

    /**
     * Uses the server helper's await, under the label "community reply", until the reference is no
     * longer null.
     */
    private static void await(AtomicReference<Object> reply) {
        CommunityServer.Companion.await("community reply", () -> reply.get() != null);
    }
}
