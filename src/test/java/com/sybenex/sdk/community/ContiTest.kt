/*
 * Checks how PurpleCommunityCore loads content groups and contents from a local CommunityServer.
 * Each test initializes the core so that the config it receives points the conti URL at that
 * server. It then registers canned replies under the exact "METHOD /path?query" a call should
 * make, runs the asynchronous load and asserts on both the result and the server's request log.
 * Country and language codes live on the core object itself, so tearDown resets them.
 */
package com.sybenex.sdk.community

import com.sybenex.sdk.community.conti.model.CConti
import com.sybenex.sdk.community.conti.model.CContiMenu
import com.sybenex.sdk.community.conti.model.Resource
import com.sybenex.sdk.community.conti.model.ResourceValue
import com.sybenex.sdk.community.conti.model.Resources
import com.sybenex.sdk.community.network.api.ApiResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContiTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a fresh instance for every test method, so each test gets its own server on a
     * free port; tearDown closes it.
     */
    private val server = CommunityServer()

    @After
    fun tearDown() {
        server.close()
        PurpleCommunityCore.countryCode = null
        PurpleCommunityCore.languageCode = null
    }

    /**
     * Builds one menu object whose contentId is always 7. Any jsonData is embedded as a quoted
     * JSON string inside domAttribute, so that payload is double-encoded.
     */
    private fun menu(alias: String, jsonData: String? = null) =
        """{"service":"svc","alias":"$alias","contentId":7""" +
            (jsonData?.let { ""","domAttribute":{"jsonData":${org.json.JSONObject.quote(it)}}""" } ?: "") + "}"

    /**
     * The callback only stores the result, and CommunityServer.await idles the main looper until
     * it arrives or throws after 10 seconds, so the !! cannot fail on a normal return.
     */
    private fun <T> await(load: (CCallback<ApiResult<T>>) -> Unit): ApiResult<T> {
        var result: ApiResult<T>? = null
        load(CCallback { result = it })
        CommunityServer.await("content reply") { result != null }
        return result!!
    }

    @Test
    fun loadContiGroup_picksTheCountrysSubAlias_thenCachesUntilCleared() {
        server.initialize(app, "app-conti", groupCode = "G1")
        PurpleCommunityCore.countryCode = "kr"
        PurpleCommunityCore.languageCode = "ko"
        val group = "GET /conti/svc/group/communitySdkG1"
        // The first request uses the default subAlias "global" and returns sdkConfig, whose
        // mappingValues map KR to "kr". The lower-case country code "kr" still selects that
        // mapping and drives the second request.
        server.respond("$group?subAlias=global", "[" + menu("sdkConfig",
            """{"groupAlias":"communitySdkG1","defaultSubAlias":"global","mappingValues":[{"countryCode":"KR","subAlias":"kr"}]}""") + "]")
        // The kr reply mixes a real menu with sdkMenuL10N. The later asserts show the loader
        // strips sdkMenuL10N out of the menu list and keeps it as text resources.
        server.respond("$group?subAlias=kr", "[" + menu("notice") + "," + menu("sdkMenuL10N",
            """{"resources":[{"resourceKey":"home","resourceValue":[{"language":"en","displayString":"Home"},{"language":"ko","displayString":"Hom"}]}]}""") + "]")

        val conti = await<CConti> { PurpleCommunityCore.loadContiGroup(it) }.result!!

        assertEquals(listOf("$group?subAlias=global", "$group?subAlias=kr"), server.requests.filter { it.startsWith(group) })
        assertEquals(listOf("notice"), conti.menu!!.map { it.alias })
        // The language code is "ko", so the "home" key resolves to the ko displayString rather
        // than the en one.
        assertEquals("Hom", conti.getMainMenuText("home"))
        assertSame(conti, PurpleCommunityCore.getConti())

        val url = server.url + "/conti"
        // The same group and subAlias through the explicit overload is answered from the cached
        // conti, so the request count stays at 2 until clearConti drops it.
        await<CConti> { PurpleCommunityCore.loadContiGroup(url, "svc", "communitySdkG1", "kr", it) }
        assertEquals(2, server.requests.count { it.startsWith(group) })
        PurpleCommunityCore.clearConti()
        assertNull(PurpleCommunityCore.getConti())
        await<CConti> { PurpleCommunityCore.loadContiGroup(url, "svc", "communitySdkG1", "kr", it) }
        assertEquals(3, server.requests.count { it.startsWith(group) })
    }

    @Test
    fun loadContiGroupLegacy_usesTheCountryCodeAsSubAlias_andAnEmptyGroupFails() {
        // The policy's subAlias "CountryCode" makes the legacy loader send the country code itself
        // as subAlias, giving subAlias=JP here.
        server.initialize(app, "app-legacy", groupCode = "G2", subAlias = "CountryCode")
        PurpleCommunityCore.countryCode = "JP"
        server.respond("GET /conti/svc/group/communitySdkG2?subAlias=JP", "[" + menu("event") + "]")

        val conti = await<CConti> { PurpleCommunityCore.loadContiGroupLegacy(it) }.result!!
        assertEquals(listOf("event"), conti.menu!!.map { it.alias })

        server.respond("GET /conti/svc/group/empty", "[]")
        val empty = await<CConti> { PurpleCommunityCore.loadContiGroup(server.url + "/conti", "svc", "empty", null, it) }
        // An empty array fails even though the HTTP status was OK, and the message reports that
        // status.
        assertEquals("getContiGroup request failed. (group=OK)", empty.errorMessage)
    }

    @Test
    fun loadContiContents_asksForTheAliasInTheLanguageCode() {
        server.initialize(app, "app-contents", groupCode = "G3")
        PurpleCommunityCore.languageCode = "ja"
        // The language code "ja" becomes the lang=ja-JP query.
        server.respond("GET /conti/svc/notice?lang=ja-JP", menu("notice"))

        val contents = await<CContiMenu> { PurpleCommunityCore.loadContiContents("notice", it) }.result!!

        assertEquals("notice", contents.alias)
        assertEquals(7L, contents.contentId)
    }

    @Test
    fun menuText_isNullWhenNoValueHasTheLanguageCode() {
        PurpleCommunityCore.languageCode = "ja"
        val conti = CConti(mainResources = Resources(listOf(Resource("home", listOf(ResourceValue("en", "Home"))))))

        assertNull(conti.getMainMenuText("home"))
    }
}
