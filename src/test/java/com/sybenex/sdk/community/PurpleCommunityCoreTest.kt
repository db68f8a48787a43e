/*
 * Exercises PurpleCommunityCore's initialization, config and maintenance requests, identity and
 * country observers, and config validation. Config replies carry an RSA-wrapped app key and
 * AES-encrypted payloads, so the matching private key must be installed with useTestKey before
 * initialize. awaitResult blocks the test thread on a latch, while waits after initialize use
 * CommunityServer.await, which idles the main looper between checks. Codes, keys and observers are
 * global state on the core, so tests reset them in tearDown or in finally blocks.
 */
package com.sybenex.sdk.community

import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.sdk.community.characters.GameIdentity
import com.sybenex.sdk.community.config.misc.isEnableApi
import com.sybenex.sdk.community.config.misc.isValid
import com.sybenex.sdk.community.config.misc.missingParameters
import com.sybenex.sdk.community.config.misc.toCConfig
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.config.model.CMaintenance
import com.sybenex.sdk.community.config.model.MobileAppConfig
import com.sybenex.sdk.community.config.repository.RSA_PRIVATE_KEY
import com.sybenex.sdk.community.di.provideKotlinxSerialization
import com.sybenex.sdk.community.internal._CharacterChangedObserver
import com.sybenex.sdk.community.internal._CountryCodeChangedObserver
import com.sybenex.sdk.community.network.api.ApiResult
import com.sybenex.sdk.community.utils.CLog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PurpleCommunityCoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = CommunityServer()

    @After
    fun tearDown() {
        server.close()
        PurpleCommunityCore.countryCode = null
        PurpleCommunityCore.languageCode = null
        // One test swaps in an unrelated private key, so the server's key is restored for
        // whichever test runs next.
        CommunityServer.useTestKey()
    }

    /**
     * result is set before countDown, so it is visible once await returns. A 10-second timeout
     * fails the assertTrue instead of hanging.
     */
    private fun <T> awaitResult(call: (CCallback<ApiResult<T>>) -> Unit): ApiResult<T> {
        val latch = CountDownLatch(1)
        var result: ApiResult<T>? = null
        call(CCallback { result = it; latch.countDown() })
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return result!!
    }

    @Test
    fun initialize_startsKoin_loadsDecryptsAndCachesTheConfig() {
        CommunityServer.useTestKey()
        server.serveConfig(CommunityServer.policy("app-init", server.url))
        val cache = File(app.cacheDir, ".CConfig.cache")
        PurpleCommunityCore.languageCode = "ja"

        PurpleCommunityCore.initialize(app, "app-init", "secret", "1.2.3", server.url + "/config", "over_12", "Android")

        // Requiring the trailing brace waits for the cache file to be fully written, not merely
        // created, before it is read and decoded below.
        CommunityServer.await("cached config") { cache.exists() && cache.readText().trimEnd().endsWith("}") }
        assertNotNull(GlobalContext.getOrNull())
        assertTrue(PurpleCommunityCore.isInitialized)
        assertEquals("over_12", PurpleCommunityCore.buildAge)
        assertEquals("Android", PurpleCommunityCore.storeType)
        assertEquals(server.url + "/config", PurpleCommunityCore.configUrl)
        // languageCode "ja", set before initialize, switches the application's locale to Japan and
        // yields the "ja_JP" locale string.
        assertEquals(java.util.Locale.JAPAN, app.resources.configuration.locales[0])
        assertEquals("ja_JP", PurpleCommunityCore.localeByLanguageCode)
        // The policy route matches on the path alone, but the log keeps the query, which carries
        // the app id, config type 1 and app version given to initialize.
        assertTrue(server.requests.contains("GET /config/app/policy?app_id=app-init&app_config_type=1&app_version=1.2.3"))
        val config = PurpleCommunityCore.getConfig()!!
        assertEquals("app-init", config.playncAppId)
        assertEquals(server.url + "/conti", config.contiUrl)
        // The policy's default group code "L2" becomes the group alias "communitySdkL2".
        assertEquals("communitySdkL2", config.contiGroupAlias)
        assertTrue(PurpleCommunityCore.isValidConfig)
        // enableForceLog "true" in the policy's custom data turns on forced logging.
        assertTrue(CLog.isForceEnabled)
        assertEquals("app-init", provideKotlinxSerialization().decodeFromString(CConfig.serializer(), cache.readText()).playncAppId)
    }

    @Test
    fun initialize_withTheMopSdk_takesTheAppFieldsFromIt() {
        CommunityServer.useTestKey()
        server.serveConfig(CommunityServer.policy("app-mop", server.url))
        NcPlatformSdk.initialize(app, "app-mop", "mop-signature", "4.5.6", "en", emptyMap(), null)

        PurpleCommunityCore.initialize(app, server.url + "/config", "OVER_19", "Android")

        assertEquals("OVER_19", PurpleCommunityCore.buildAge)
        CommunityServer.await("config from mop's app fields") {
            server.requests.contains("GET /config/app/policy?app_id=app-mop&app_config_type=1&app_version=4.5.6")
        }
    }

    @Test
    fun loadConfigAndMaintenance_reportAFailedRequest_andAnAnswerThatDoesNotDecrypt() {
        CommunityServer.useTestKey()
        server.respond("GET /config/app/key", "", 500)
        server.respond("GET /config/app/policy", CommunityServer.value(CommunityServer.aes("{}")))
        PurpleCommunityCore.initialize(app, "app-errors", "secret", "1.2.3", server.url + "/config", "OVER_7", null)
        assertNotEquals("OVER_7", PurpleCommunityCore.buildAge)

        val failed = awaitResult { PurpleCommunityCore.loadConfig(it) }
        // The message lists the status of both config requests, so a 500 on the key request shows
        // up even though the policy request succeeded.
        assertEquals("GetConfig request failed. (app/key=500, app/policy=200)", failed.errorMessage)
        assertFalse(PurpleCommunityCore.isValidConfig)

        // A key pair other than the server's cannot unwrap the app key.
        RSA_PRIVATE_KEY = java.util.Base64.getEncoder().encodeToString(
            java.security.KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair().private.encoded)
        // The config is now valid, but this key cannot unwrap the app key, so loading ends
        // unsuccessful with an error message and no result.
        server.serveConfig(CommunityServer.policy("app-errors", server.url))
        val undecrypted = awaitResult { PurpleCommunityCore.loadConfig(it) }
        assertNull(undecrypted.result)
        assertFalse(undecrypted.isSuccessful)
        assertNotNull(undecrypted.errorMessage)
        assertFalse(PurpleCommunityCore.isValidConfig)
        // The maintenance reply is encrypted with the same AES key as the config, and it also
        // fails while the installed private key is wrong.
        server.respond("POST /config/app/policy/maintenance", CommunityServer.value(CommunityServer.aes("""{"service_status":1}""")))
        val maintenance = awaitResult { PurpleCommunityCore.checkMaintenance(listOf(), it) }
        assertNull(maintenance.result)
        assertFalse(maintenance.isSuccessful)
    }

    @Test
    fun checkMaintenance_sendsTheWhitelist_andDecodesTheServiceState() {
        server.initialize(app, "app-maintenance")
        PurpleCommunityCore.languageCode = "ko"
        server.respond("POST /config/app/policy/maintenance", CommunityServer.value(CommunityServer.aes(
            """{"service_status":2,"message":"Back soon","landing_url":"https://landing","effective_from":"2024-09-03T08:00:00+09:00"}""")))

        // With service_status 2, the reply decodes to the under-maintenance constant.
        val result = awaitResult { PurpleCommunityCore.checkMaintenance(listOf("tester1", "tester2"), it) }

        val maintenance = result.result!!
        assertEquals(CMaintenance.SERVICE_STATUS_UNDER_MAINTENANCE, maintenance.serviceStatus)
        assertEquals("Back soon", maintenance.message)
        assertEquals("2024-09-03T08:00:00+09:00", maintenance.effectiveFrom)
        // Requests and bodies are appended together in the server handler, so the index of a
        // request in one list locates its body in the other.
        val body = JSONObject(server.bodies[server.requests.indexOf("POST /config/app/policy/maintenance")])
        // The whitelist is joined with "|", and the language code "ko" is sent as "ko-KR".
        assertEquals("tester1|tester2", body.getString("check_value"))
        assertEquals(1, body.getInt("is_maintenance_time_required"))
        assertEquals("ko-KR", body.getString("language_code"))
        assertEquals("app-maintenance", body.getString("app_id"))

        // A reply without a value is a failed request.
        server.respond("POST /config/app/policy/maintenance", CommunityServer.value(""))
        val empty = awaitResult { PurpleCommunityCore.checkMaintenance(listOf(), it) }
        // The message lists both the app key request and the maintenance request, each with status
        // 200.
        assertEquals("Check Maintenance request failed. (app/key=200, app/policy/maintenance=200)", empty.errorMessage)
    }

    @Test
    fun gameIdentityAndCountry_notifyTheirObservers() {
        val identities = mutableListOf<GameIdentity?>()
        val countries = mutableListOf<String?>()
        // Observers are global, so the finally block clears them even if a call throws.
        _CharacterChangedObserver.observer = { identities += it }
        _CountryCodeChangedObserver.observer = { countries += it }
        try {
            PurpleCommunityCore.setGameIdentity("game", "12", "c1", "Hero", "Knight", "g1", "Guild", 30)
            PurpleCommunityCore.setGameIdentity("game", "main", "c1", "Hero", "Knight", "g1", "Guild", 31)
            PurpleCommunityCore.clearGameIdentity()
            PurpleCommunityCore.countryCode = "KR"
            PurpleCommunityCore.countryCode = null
        } finally {
            _CharacterChangedObserver.observer = null
            _CountryCodeChangedObserver.observer = null
        }
        // A numeric server string parses to its number, as in "12" to 12, while "main" gives 0.
        // clearGameIdentity notifies the observer with null.
        assertEquals(listOf(12, 0), identities.take(2).map { it!!.serverNo })
        assertEquals("Hero", identities[0]!!.characterName)
        assertNull(identities[2])
        assertNull(GameIdentity.get())
        assertEquals(listOf("KR", null), countries)
        // Setting null notifies observers with null, but reading the code afterwards gives "US".
        assertEquals("US", PurpleCommunityCore.countryCode)
    }

    @Test
    fun configValidation_needsTheBaseFields() {
        val json = provideKotlinxSerialization()
        fun config(apiGate: String) = json.decodeFromString(MobileAppConfig.serializer(),
            """{"plaync_app_id":"a","api_gate":"$apiGate","login_api":"https://login","community_custom_data":{}}""").toCConfig()

        assertFalse((null as CConfig?).isValid())
        assertEquals("CConfig is null.", (null as CConfig?).missingParameters())
        val noGate = config("")
        assertFalse(noGate.isValid())
        // An empty apiGate is invalid, and missingParameters then lists each checked field with
        // its value. A valid config gives an empty string.
        assertEquals("apiGate=, webContentsUrl=null, appGroupCode=null, contiUrl=null, contiService=null", noGate.missingParameters())
        assertFalse(noGate.isEnableApi())
        val valid = config("https://gate/")
        assertTrue(valid.isValid())
        assertEquals("", valid.missingParameters())
        // The trailing slash is trimmed from apiGate, and backgroundOpacity is 80 when the custom
        // data has none.
        assertEquals("https://gate", valid.apiGate)
        assertEquals(80, valid.backgroundOpacity)
        assertTrue(valid.isEnableApi())
    }
}
