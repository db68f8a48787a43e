package com.sybenex.sdk.community.conti.api

import com.sybenex.sdk.community.conti.model.CContiMenu
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit omits a null lang or subAlias from the query, but rejects a null service, alias or
 * groupAlias, since path values cannot be null.
 */
interface ContiApiService {
    /**
     * 상세 콘텐츠를 반환합니다.
     * @param service service name ([CContiService])
     * @param alias 상세 콘텐츠 고유 별칭값
     * @param lang 언어 코드 선택가능 값 참고: [ContiLanguage]
     */
    @GET("{service}/{alias}")
    suspend fun contents(
        @Path("service") service: String?,
        @Path("alias") alias: String?,
        @Query("lang") lang: String?
    ): Response<CContiMenu>

    /**
     * 조건에 맞는 콘텐츠 그룹을 반환합니다.
     * @param service service name ([CContiService])
     * @param groupAlias 콘텐츠 그룹 별칭값
     * @param subAlias 하위 콘텐츠 별칭
     */
    @GET("{service}/group/{group_alias}")
    suspend fun group(
        @Path("service") service: String?,
        @Path("group_alias") groupAlias: String?,
        @Query("subAlias") subAlias: String?
    ): Response<List<CContiMenu>>
}
