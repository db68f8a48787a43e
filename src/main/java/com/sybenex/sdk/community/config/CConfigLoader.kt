package com.sybenex.sdk.community.config

import com.sybenex.sdk.community.config.api.ConfigHostSelector
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.config.model.CMaintenance
import com.sybenex.sdk.community.config.usecase.CheckMaintenanceUseCase
import com.sybenex.sdk.community.config.usecase.GetConfigUseCase
import com.sybenex.sdk.community.network.api.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

/**
 * CommunitySDK config를 불러오는 class
 */
object CConfigLoader : KoinComponent {
    /**
     * Resolved lazily through Koin, so startKoin must run before the first load or
     * checkMaintenance call.
     */
    internal val getConfigUseCase: GetConfigUseCase by inject()
    internal val checkMaintenanceUseCase: CheckMaintenanceUseCase by inject()

    /**
     * SupervisorJob keeps one failed request from cancelling this scope for later calls. Callbacks
     * run on Dispatchers.Default, not the main thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Config에서 사용할 API URL을 변경하거나 가져오는 역할.
     */
    private val configHostSelector by inject<ConfigHostSelector>()
    /**
     * Has no backing field: reads and writes always go to the injected selector.
     */
    var url: String
        get() {
            return configHostSelector.getUrl()
        }
        set(value) {
            configHostSelector.setUrl(value)
        }

    /**
     * CommunitySDK에서 config를 불러오는 함수.
     *
     * @param scope : [CoroutineScope] - default 는 내부 coroutineScope를 사용한다.
     * @param appId : 연동하려는 서비스의 아이디 값. ex) 00000000-0000-0000-0000-000000000000
     * @param appVersion : 연동하려는 서비스의 앱 버전. ex) 1.2.3
     * @param storeType : 구글, 원스토어, 해외구글등의 다양한 스토어들에서 요청을 구분하기 위한 정보.
     * @param callback : 요청이 끝나고 데이터를 전달받는 [ApiResult]<[CConfig]> 형태의 callback.
     */
    fun load(
        scope: CoroutineScope = coroutineScope,
        appId: String,
        appVersion: String,
        storeType: String? = null,
        callback: ((ApiResult<CConfig>) -> Unit),
    ) {
        // If the given scope is already cancelled, the request never runs and the callback is
        // never invoked.
        scope.launch {
            val configType = storeType.toConfigType()
            val config = getConfigUseCase.getConfig(
                appId = appId,
                appVersion = appVersion,
                storeType = configType
            )
            // Runs on the scope's dispatcher, so UI work needs a switch to the main thread.
            callback.invoke(config)
        }
    }

    /**
     * CommunitySDK에서 점검 여부를 확인하는 함수.
     *
     * @param scope : [CoroutineScope] - default 는 내부 coroutineScope를 사용한다.
     * @param appId : 연동하려는 서비스의 아이디 값. ex) 00000000-0000-0000-0000-000000000000
     * @param appVersion : 연동하려는 서비스의 앱 버전. ex) 1.2.3
     * @param storeType : 구글, 원스토어, 해외구글등의 다양한 스토어들에서 요청을 구분하기 위한 정보.
     * @param languageCode : 언어 코드. default 는 Locale.getDefault().toString() 값이다.
     * @param timeZone : 시간대 [TimeZone].getDefault().id 또는 본인이 지정하고 싶은 시간대.
     * @param callback : 요청이 끝나고 데이터를 전달받는 [ApiResult]<[CMaintenance]> 형태의 callback.
     */
    fun checkMaintenance(
        scope: CoroutineScope = coroutineScope,
        appId: String,
        appVersion: String,
        storeType: String? = null,
        languageCode: String = Locale.getDefault().toString(),
        timeZone: String,
        isMaintenanceTimeRequired: Boolean,
        checkValues: Array<String>,
        callback: ((ApiResult<CMaintenance>) -> Unit),
    ) {
        scope.launch {
            val configType = storeType.toConfigType()
            val config = checkMaintenanceUseCase.checkMaintenance(
                appId = appId,
                appVersion = appVersion,
                storeType = configType,
                languageCode = languageCode,
                timeZone = timeZone,
                isMaintenanceTimeRequired = isMaintenanceTimeRequired,
                checkValues = checkValues
            )
            // Called on the scope's dispatcher, the same as in load.
            callback.invoke(config)
        }
    }
}
