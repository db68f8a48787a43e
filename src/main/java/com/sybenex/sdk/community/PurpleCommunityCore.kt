/*
 * A process-wide singleton that holds the app identity, the locale, country, store and build-age
 * settings, and the server config and conti content fetched over the network. initialize stores
 * the app fields, starts Koin on the first call, points CConfigLoader at configUrl and requests
 * the config. A successful, valid config is written as JSON to a cache file, which getConfig reads
 * back whenever the in-memory copy is null. The conti loaders take their URL, service and aliases
 * from that config, so they only send requests once a config is available. Country, language,
 * build age, store type and character are kept in the _…ChangedObserver objects rather than in
 * fields of this object.
 */
package com.sybenex.sdk.community

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.sybenex.sdk.community.characters.GameIdentity
import com.sybenex.sdk.community.config.CConfigLoader
import com.sybenex.sdk.community.config.misc.isValid
import com.sybenex.sdk.community.config.misc.missingParameters
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.config.model.CMaintenance
import com.sybenex.sdk.community.conti.CContiLoader
import com.sybenex.sdk.community.conti.model.CConti
import com.sybenex.sdk.community.conti.model.CContiMenu
import com.sybenex.sdk.community.di.provideKotlinxSerialization
import com.sybenex.sdk.community.extensions.updateConfigurationByLanguageCode
import com.sybenex.sdk.community.internal._BuildAgeChangedObserver
import com.sybenex.sdk.community.internal._CharacterChangedObserver
import com.sybenex.sdk.community.internal._CountryCodeChangedObserver
import com.sybenex.sdk.community.internal._LanguageCodeChangedObserver
import com.sybenex.sdk.community.internal._StoreTypeChangedObserver
import com.sybenex.sdk.community.network.api.ApiResult
import com.sybenex.sdk.community.utils.CLog
import com.sybenex.sdk.community.utils.LocaleUtils
import com.sybenex.sdk.community.utils.toFormattedTimeZoneOffset
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File
import java.util.Locale

/**
 * The object keeps the Context passed to initialize for the life of the process, and the
 * annotation silences lint's warning about a Context held in a static field.
 */
@SuppressLint("StaticFieldLeak")
object PurpleCommunityCore {
    private const val STRING_FORMAT_CORE_VERSION = "Core Ver %s"
    private const val STRING_FORMAT_SDK_VERSION_NAME = "CommunitySDK %s"

    private val TAG = PurpleCommunityCore::class.java.simpleName

    /**
     * ApplicationContext
     */
    @JvmStatic
    lateinit var context: Context
        /**
         * Only initialize assigns this, and reading it earlier throws
         * UninitializedPropertyAccessException, so other members check ::context.isInitialized
         * first.
         */
        private set

    /**
     * Set to true at the end of initialize and never reset; it only stops Koin from being started
     * twice, so a repeat initialize still overwrites the fields and requests the config again.
     */
    @JvmStatic
    var isInitialized: Boolean = false
        private set

    // Core & Application info
    @JvmStatic
    lateinit var appId: String
        /**
         * loadConfig and checkMaintenance return early while appId or appVersion is unset, so
         * neither sends a request before initialize.
         */
        private set

    @JvmStatic
    lateinit var appSecret: String
        private set

    @JvmStatic
    lateinit var appVersion: String
        private set

    // Server Config
    private var config: CConfig? = null

    // Json Serialization
    private val json: Json by lazy {
        provideKotlinxSerialization()
    }


    /**
     * The observer value is cleared before GameIdentity itself, which is the reverse of the order
     * setGameIdentity uses.
     */
    @JvmStatic
    fun clearGameIdentity() {
        _CharacterChangedObserver.value = null
        GameIdentity.clear()
    }

    /**
     * Returns the config in memory, or the cached one from file if memory is empty.
     */
    @JvmStatic
    fun getConfig(): CConfig? {
        // When memory is empty, the value read from the cache file is kept in config, so later
        // calls skip the file until loadConfig replaces it.
        if (config == null) {
            CLog.force(TAG, "CConfig is empty in memory.")
            config = readCConfig(cachedFile)
            if (config == null) {
                CLog.force(TAG, "CConfig is empty in file.")
                return null
            }
        }
        // An invalid config is only logged and is still returned, so callers get it anyway.
        if (!config.isValid()) {
            CLog.force(TAG, "CConfig is invalid!")
        }
        return config
    }

    // Conti Contents
    private var conti: CConti? = null

    /**
     * Only in-memory; loadContiGroup fills it from each response and clearConti empties it, and no
     * cached copy is ever read.
     */
    @JvmStatic
    fun getConti(): CConti? {
        if (conti == null) {
            CLog.force(TAG, "CConti is empty!")
        }
        return conti
    }

    @JvmStatic
    var countryCode: String?
        get() = _CountryCodeChangedObserver.value.apply {
            CLog.i(TAG, "getCountryCode() - $this")
        }
        set(value) {
            _CountryCodeChangedObserver.value = value
        }

    @JvmStatic
    var languageCode: String?
        get() = _LanguageCodeChangedObserver.value.apply {
            CLog.i(TAG, "getLanguageCode() - $this")
        }
        set(value) {
            // The value is stored even before initialize; the locale is applied right away only
            // when a context exists, and otherwise when initialize reaches
            // updateConfigurationByLanguageCode.
            _LanguageCodeChangedObserver.value = value

            if (::context.isInitialized)
                PurpleCommunityCore.context.updateConfigurationByLanguageCode()
        }

    @JvmStatic
    val localeByLanguageCode: String?
        get() {
            return LocaleUtils.getLocaleByLanguageCode(false).apply {
                CLog.i(TAG, "getLocaleByLanguageCode() - $this")
            }
        }

    /**
     * Purple SDK를 초기화합니다.
     *
     * @param context AndroidContext
     */
    @JvmStatic
    fun initialize(context: Context, configUrl: String, buildAge: String?, storeType: String?) {
        // The identity values come from _NcMobileSdkBridge after its assertion call and are passed
        // to the full overload.
        _NcMobileSdkBridge.assertHasNcMobileSdk()
        val appId: String = _NcMobileSdkBridge.getAppId()
        val appSecret: String = _NcMobileSdkBridge.getAppSignature()
        val appVersion: String = _NcMobileSdkBridge.getAppVersion()
        initialize(context, appId, appSecret, appVersion, configUrl, buildAge, storeType)
    }

    /**
     * Purple SDK를 초기화합니다.
     *
     * @param context AndroidContext
     */
    @JvmStatic
    fun initialize(
        context: Context,
        appId: String,
        appSecret: String,
        appVersion: String,
        configUrl: String,
        buildAge: String?, storeType: String?
    ) {
        // Koin is started only on the first call.
        if (!isInitialized)
            readyKoin(context)

        // Fields
        PurpleCommunityCore.context = context
        PurpleCommunityCore.appId = appId
        PurpleCommunityCore.appSecret = appSecret
        PurpleCommunityCore.appVersion = appVersion
        // A null or empty storeType or buildAge leaves the previous value in place, and the
        // buildAge setter also rejects unknown ratings.
        if (!TextUtils.isEmpty(storeType))
            this.storeType = storeType
        if (!TextUtils.isEmpty(buildAge))
            this.buildAge = buildAge

        // The log shows the buildAge argument, not the value actually stored, which can differ
        // when the setter rejects it.
        CLog.i(TAG, "CommunitySDK initialized. (appId=%s, appVersion=%s, sdkVersion=%s, buildAge=%s, storeType=%s)",
            appId, appVersion, displayVersion, buildAge, if (TextUtils.isEmpty(storeType)) "StoreType is not set." else storeType)

        // Set default base url of CConfigLoader and load Config
        PurpleCommunityCore.configUrl = configUrl
        // The request is asynchronous. loadConfig has already put result.result into config before
        // this callback runs, so a failed or invalid response replaces the in-memory config
        // (possibly with null), while the cache file keeps the last valid one.
        loadConfig(object : CCallback<ApiResult<CConfig>> {
            override fun onResult(result: ApiResult<CConfig>) {
                if (result.isSuccessful && result.result.isValid()) {
                    CLog.d(TAG, "CConfigLoader.load = ${result.result}")
                    result.result?.let {
                        writeToFile(it)
                    }
                } else {
                    if (!result.isSuccessful)
                        CLog.force(TAG, "CConfigLoader.loadError = ${result.errorMessage}")
                    if (!result.result.isValid())
                        // missingParameters is read from the in-memory config, which at this point
                        // holds the same result being checked.
                        CLog.force(TAG, "Config is invalid. (" + config.missingParameters() + ")")
                }
            }
        })

        context.updateConfigurationByLanguageCode()

        // Set once the config request has started, not when it finishes, so getConfig may still
        // fall back to the cache right after this.
        isInitialized = true
    }

    /**
     * 캐릭터 정보를 설정합니다.
     *
     * @param gameId String?
     * @param serverNo String?
     * @param characterId String?
     * @param characterName String?
     * @param className String?
     * @param guildId String?
     * @param guildName String?
     * @param characterLevel Int
     */
    @JvmStatic
    fun setGameIdentity(
        gameId: String?,
        serverNo: String?,
        characterId: String?,
        characterName: String?,
        className: String?,
        guildId: String?,
        guildName: String?,
        characterLevel: Int
    ) {
        // serverNo "12" gives 12; "abc" throws NumberFormatException and null throws
        // NullPointerException, and both are caught to give 0 with a warning.
        val _serverNo = try {
            serverNo!!.toInt()
        } catch (e: Exception) {
            CLog.w(TAG, "ServerId parse failed. (serverId=%s)", serverNo)
            0
        }
        GameIdentity.set(
            gameId,
            _serverNo,
            characterId,
            characterName,
            className,
            guildId,
            guildName,
            characterLevel
        )
        // The observer gets the identity as read back from GameIdentity after set, not the raw
        // arguments.
        _CharacterChangedObserver.value = GameIdentity.get()
    }

    /**
     * SDK의 Version을 반환 합니다.
     * @return String
     */
    @JvmStatic
    val sdkVersion: String
        get() = "2.0.9"

    @JvmStatic
    val displayVersion: String
        get() = String.format(STRING_FORMAT_CORE_VERSION, "2.0.9.0")

    /**
     * Gives "CommunitySDK 2.0.9".
     */
    @JvmStatic
    val sdkVersionName: String
        get() = String.format(STRING_FORMAT_SDK_VERSION_NAME, sdkVersion)

    @JvmStatic
    var buildAge: String?
        get() = _BuildAgeChangedObserver.value
        /**
         * Only initialize calls this, and only with a non-empty value.
         */
        private set(buildAge) {
            val ratingTypes = arrayOf("OVER_19", "OVER_12")
            // The value must equal OVER_19 or OVER_12, ignoring case, and is stored as given, so
            // "over_12" is kept in lower case; null or any other value leaves the old one.
            if (!ratingTypes.any { it.equals(buildAge, ignoreCase = true) }) {
                CLog.i(TAG, "buildAge is not set : $buildAge")
                return
            }
            CLog.i(TAG, "set buildAge : $buildAge")
            _BuildAgeChangedObserver.value = buildAge
        }

    @JvmStatic
    var storeType: String?
        get() = _StoreTypeChangedObserver.value
        /**
         * Unlike buildAge, any value is accepted, and it is sent with every config and maintenance
         * request.
         */
        private set(value) {
            _StoreTypeChangedObserver.value = value
        }

    /**
     * CConfig API url.
     */
    @JvmStatic
    var configUrl: String
        get() = CConfigLoader.url
        set(url) {
            // An empty URL is rejected and CConfigLoader keeps its previous URL; initialize sets
            // this before calling loadConfig so the first request uses it.
            if (TextUtils.isEmpty(url)) {
                CLog.e(TAG, "ConfigUrl is empty!")
                return
            }
            CLog.d(TAG, "setConfigUrl (url=$url)")
            CConfigLoader.url = url
        }

    @JvmStatic
    var isEnableLog: Boolean
        get() = CLog.isEnabled
        set(enabled) {
            CLog.isEnabled = enabled
            CLog.i(TAG, "initialize - setEnableLog : $enabled")
        }

    /**
     * CConfig API를 호출합니다.
     *
     * @param callback
     */
    @JvmStatic
    @JvmOverloads
    fun loadConfig(callback: CCallback<ApiResult<CConfig>>? = null) {
        if (!this::appId.isInitialized || !this::appVersion.isInitialized) {
            CLog.force(TAG, "LoadConfig : Invalid parameter. (appId or appVersion is not initialized.)")
            return
        }
        // storeType may be null here and is passed through as it is.
        CConfigLoader.load(appId = appId, appVersion = appVersion, storeType = storeType) { result ->
            config = result.result
            // Forced logging follows the newest response, and a null config turns it off.
            CLog.isForceEnabled = config?.enableForceLog ?: false
            // The callback runs after config is assigned, so it sees the new value through
            // getConfig.
            callback?.onResult(result)
        }
    }

    /**
     * CContiMenu API를 호출합니다.
     *
     * @param alias String
     * @param callback CCallback<ApiResult<CContiMenu>>?
     */
    @JvmStatic
    fun loadContiContents(alias: String, callback: CCallback<ApiResult<CContiMenu>>?) {
        // It needs a config with a non-empty contiService; otherwise it only logs and the callback
        // is never called. A missing contiUrl becomes "".
        val config = getConfig()
        val serviceId = config?.contiService
        if (config != null && !serviceId.isNullOrEmpty()) {
            CContiLoader.url = config.contiUrl ?: ""
            // Unlike loadContiGroup, the result is passed to the callback without being stored in
            // conti.
            CContiLoader.contents(serviceId, alias, LocaleUtils.getLocaleByLanguageCodeWithHypen()) {
                callback?.onResult(it)
            }
        } else {
            CLog.force(TAG, "Config or contiService is null in loadContiContents.")
        }
    }

    /**
     * CConti API를 호출합니다. 내부적으로 groupAlias를 이용해서 CConti group을 로드 합니다.
     *
     * @param callback CCallback<ApiResult<CConti>>?
     */
    @JvmStatic
    fun loadContiGroup(callback: CCallback<ApiResult<CConti>>?) {
        // Two requests are made: first with the configured group and sub alias, then with the
        // groupAlias and a sub alias taken from the first response's sdkConfig.
        val config = getConfig()
        val contiUrl = config?.contiUrl ?: ""
        val contiSubAlias = config?.contiSubAlias
        val contiService = config?.contiService
        val contiGroupAlias = config?.contiGroupAlias
        if (config != null && !contiService.isNullOrEmpty() && !contiGroupAlias.isNullOrEmpty()) {
            loadContiGroup(contiUrl, contiService, contiGroupAlias, contiSubAlias, object : CCallback<ApiResult<CConti>> {
                override fun onResult(result: ApiResult<CConti>) {
                    // On failure, or when no sdkConfig came back, the first response goes to the
                    // callback, and conti already holds it from the inner loadContiGroup.
                    if (!result.isSuccessful || result.result?.sdkConfig == null) {
                        callback?.onResult(result)
                        return
                    }
                    // A missing groupAlias becomes an empty string, and the second request is
                    // still sent.
                    var groupAlias =  result.result?.sdkConfig?.groupAlias ?: ""
                    var subAlias: String? = null
                    // The first mapping whose countryCode matches the current one, ignoring case,
                    // wins. With countryCode "kr" and a mapping {countryCode "KR", subAlias "a"},
                    // the sub alias is "a"; with no match, defaultSubAlias is used, and it may be
                    // null.
                    result.result?.sdkConfig?.mappingValues?.firstOrNull {
                        it?.countryCode.equals(countryCode, true)
                    }?.subAlias?.let {
                        subAlias = it
                    }
                    if (subAlias != null)
                        loadContiGroup(contiUrl, contiService, groupAlias, subAlias, callback)
                    else {
                        subAlias = result.result?.sdkConfig?.defaultSubAlias
                        loadContiGroup(contiUrl, contiService, groupAlias, subAlias, callback)
                    }
                }
            })
        } else {
            // On this path the callback is never called.
            CLog.force(TAG, "Required fieid is null in loadContiContents. (config=$config, contiService=$contiService, groupAlias=$contiGroupAlias)")
        }
    }

    @JvmStatic
    fun loadContiGroup(
        contiUrl: String,
        contiService: String,
        groupAlias: String,
        subAlias: String?,
        callback: CCallback<ApiResult<CConti>>?
    ) {
        // CContiLoader.url is shared state, so it is reset before each request. conti then takes
        // the response's result, even null on failure.
        CContiLoader.url = contiUrl
        CContiLoader.group(contiService, groupAlias, subAlias) { result ->
            conti = result.result
            callback?.onResult(result)
        }
    }

    @JvmStatic
    fun loadContiGroupLegacy(callback: CCallback<ApiResult<CConti>>?) {
        val config = getConfig()
        val contiUrl = config?.contiUrl ?: ""
        val contiSubAlias = config?.contiSubAlias
        val contiService = config?.contiService
        val contiGroupAlias = config?.contiGroupAlias
        // Only one request is made; a configured sub alias equal to "CountryCode" in any case is
        // replaced by the current countryCode, so "countrycode" with countryCode "JP" sends "JP".
        if (config != null && !contiService.isNullOrEmpty() && !contiGroupAlias.isNullOrEmpty())
            loadContiGroup(contiUrl, contiService, contiGroupAlias,
                if (contiSubAlias.equals("CountryCode", true)) countryCode else contiSubAlias,
                callback)
        else {
            CLog.force(TAG, "Required fieid is null in loadContiContents. (config=$config, contiService=$contiService, groupAlias=$contiGroupAlias)")
        }
    }

    /**
     * CConfig 가 유효한 값인지 반환합니다.
     * @return Boolean
     */
    val isValidConfig: Boolean
        /**
         * Reads only the in-memory config, not the cache file, so it is false until a load
         * succeeds or getConfig has read the cache.
         */
        @JvmStatic
        get() = this.config?.isValid() ?: false

    /**
     * 점검 정보를 로드합니다.
     * @param whiteList List<String>
     * @param callback CCallback<ApiResult<CMaintenance>>
     */
    fun checkMaintenance(
        whiteList: List<String>,
        callback: CCallback<ApiResult<CMaintenance>>
    ) {
        // The check returns before any request, so the callback is never called here.
        if (!this::appId.isInitialized || !this::appVersion.isInitialized) {
            CLog.force(TAG, "CheckMaintenance : Invalid parameter. (appId or appVersion is not initialized.)")
            return
        }

        // The whitelist goes as checkValues, with the hyphenated locale and the default locale's
        // time-zone offset.
        CConfigLoader.checkMaintenance(
            appId = appId,
            appVersion = appVersion, storeType = storeType,
            languageCode = LocaleUtils.getLocaleByLanguageCodeWithHypen(),
            timeZone = Locale.getDefault().toFormattedTimeZoneOffset(),
            isMaintenanceTimeRequired = true,
            checkValues = whiteList.toTypedArray()
        ) {
            callback.onResult(it)
        }
    }

    /**
     * 콘티 정보를 초기화(삭제) 합니다.
     */
    fun clearConti() {
        // The loader cache is cleared only when a conti is held in memory.
        if (conti != null) {
            CLog.d(TAG, "clearConti")
            CContiLoader.clearCache()
            conti = null
        }
    }

    /**
     * A hidden file in the app cache directory, and null before initialize, so reads and writes do
     * nothing until then.
     */
    private val cachedFile: File?
        get() {
            return if (this::context.isInitialized) {
                File(context.cacheDir, ".CConfig.cache")
            } else {
                null
            }
        }

    private fun writeToFile(config: CConfig) {
        cachedFile?.let {
            // Any older file is removed before the JSON of the new config is written.
            if (it.exists()) {
                it.delete()
            }
            it.writeText(json.encodeToString(config))
        }
    }

    private fun readCConfig(cache: File?): CConfig? {
        return try {
            // A null file, an empty file, a missing file (readText throws) and bad JSON all give
            // null, and the last two are also logged as errors.
            cache?.readText()?.takeIf {
                it.isNotEmpty()
            }?.let {
                json.decodeFromString<CConfig>(it)
            }
        } catch (t: Throwable) {
            CLog.e(TAG, "Occurred error : ", t)
            null
        }
    }

    /**
     * A null context only logs, and Koin is not started.
     */
    private fun readyKoin(context: Context?) {
        context?.let {
            startKoin(it)
        } ?: run {
            CLog.e(TAG, "readyKoin - context is null")
        }
    }
}
