package com.sybenex.sdk.community.conti

import com.sybenex.sdk.community.conti.api.ContiHostSelector
import com.sybenex.sdk.community.conti.model.CConti
import com.sybenex.sdk.community.conti.model.CContiMenu
import com.sybenex.sdk.community.conti.usecase.GetContiUseCase
import com.sybenex.sdk.community.network.api.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * API 호출을 위한 CContiLoader 클래스입니다.
 */
object CContiLoader : KoinComponent {

    /**
     * Both are resolved from Koin on first use, so Koin must be started before any member here is
     * touched.
     */
    internal val useCase: GetContiUseCase by inject()
    private val contiHostSelector: ContiHostSelector by inject()

    /**
     * SupervisorJob keeps one failed request from cancelling later ones; Dispatchers.Main makes
     * callbacks run on the main thread.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main
    )

    /**
     * 캐시를 제거합니다.
     */
    fun clearCache() {
        useCase.clearCache()
    }

    /**
     * URL을 조회하거나 변경합니다.
     */
    var url: String
        get() = contiHostSelector.url
        set(value) {
            contiHostSelector.url = value
        }

    /**
     * 상세 콘텐츠를 반환합니다.
     * @param service service name ([CContiService])
     * @param alias 상세 콘텐츠 고유 별칭값
     * @param lang 언어 코드 선택가능 값 참고: [ContiLanguage]
     * @param callback 콘텐츠 결과 콜백
     */
    fun contents(
        service: String,
        alias: String,
        lang: String?,
        callback: ((ApiResult<CContiMenu>) -> Unit)? = null
    ) {
        // With a null callback the safe call skips evaluating its argument, so no request is sent.
        scope.launch {
            callback?.invoke(useCase.getContents(service, alias, lang))
        }
    }

    /**
     * 조건에 맞는 콘텐츠 그룹을 반환합니다.
     * @param service service name ([CContiService])
     * @param groupAlias 콘텐츠 그룹 별칭값
     * @param subAlias 하위 콘텐츠 별칭
     * @param callback 콘텐츠 결과 콜백
     */
    fun group(
        service: String,
        groupAlias: String,
        subAlias: String?,
        callback: ((ApiResult<CConti>) -> Unit)? = null
    ) {
        scope.launch {
            callback?.invoke(useCase.getGroup(service, groupAlias, subAlias))
        }
    }

}
