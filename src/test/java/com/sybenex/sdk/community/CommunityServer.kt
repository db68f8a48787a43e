package com.sybenex.sdk.community

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.sybenex.sdk.community.config.repository.RSA_PRIVATE_KEY
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The config and content servers on 127.0.0.1 for the tests: the config server answers with the
 * app key wrapped by a test RSA key pair (whose private key the test hands to the SDK) and the
 * AES-encrypted payloads; routes are "METHOD /path" or "METHOD /path?query".
 */
class CommunityServer : AutoCloseable {
    val requests = CopyOnWriteArrayList<String>()
    val bodies = CopyOnWriteArrayList<String>()
    private val routes = ConcurrentHashMap<String, Pair<Int, String>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val uri = exchange.requestURI
            val path = exchange.requestMethod + " " + uri.rawPath
            val full = if (uri.rawQuery == null) path else "$path?${uri.rawQuery}"
            requests += full
            bodies += exchange.requestBody.readBytes().decodeToString()
            val (status, body) = routes[full] ?: routes[path] ?: (404 to "")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    fun respond(route: String, body: String, status: Int = 200) {
        routes[route] = status to body
    }

    /** Serves app/key and the given policy (MobileAppConfig JSON) under /config. */
    fun serveConfig(policyJson: String) {
        respond("GET /config/app/key", value(wrappedAppKey))
        respond("GET /config/app/policy", value(aes(policyJson)))
    }

    /** Starts the core as a game does, against this server, and waits for its config. */
    fun initialize(app: android.content.Context, appId: String, groupCode: String = "L2", subAlias: String = "global") {
        useTestKey()
        serveConfig(policy(appId, url, groupCode, subAlias))
        PurpleCommunityCore.initialize(app, appId, "secret", "1.2.3", "$url/config", "OVER_12", "Android")
        await("config of $appId") { PurpleCommunityCore.getConfig()?.playncAppId == appId }
    }

    override fun close() = server.stop(0)

    companion object {
        private const val AES_KEY = "0123456789abcdef"
        private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val privateKey: String = Base64.getEncoder().encodeToString(keyPair.private.encoded)
        private val wrappedAppKey: String = Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
            init(Cipher.ENCRYPT_MODE, keyPair.public)
            Base64.getEncoder().encodeToString(doFinal(AES_KEY.toByteArray()))
        }

        fun aes(plain: String): String = Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(AES_KEY.toByteArray(), "AES"), IvParameterSpec(AES_KEY.toByteArray()))
            Base64.getEncoder().encodeToString(doFinal(plain.toByteArray()))
        }

        fun value(v: String) = """{"value":"$v"}"""

        fun policy(appId: String, url: String, groupCode: String = "L2", subAlias: String = "global") =
            """{"plaync_app_id":"$appId","api_gate":"$url/api","login_api":"$url/login","community_custom_data":{
            "appGroupCode":"$groupCode","contiUrl":"$url/conti/","contiService":"svc","contiSubAlias":"$subAlias",
            "enableForceLog":"true"}}"""

        /** Hands the test key to the SDK, as the host does before initialize. */
        fun useTestKey() {
            RSA_PRIVATE_KEY = privateKey
        }

        /** Runs the main looper until the condition holds (callbacks of the content loader run there). */
        fun await(what: String, condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!condition()) {
                check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }
}
