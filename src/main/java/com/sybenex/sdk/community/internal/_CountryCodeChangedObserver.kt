package com.sybenex.sdk.community.internal

/** 국가 코드 변경 통지에 사용될 옵져버 */
object _CountryCodeChangedObserver {
    /**
     * Reads return "US" while unset or set to null; observers get null.
     */
    var observer: ((String?) -> Unit)? = null

    /** 국가 코드가 변경될 때 observer 에 변경된 국가 코드를 전달 함 */
    @Suppress("UNUSED")
    var value: String? by observableDelegate({ observer?.invoke(it) }, "US")
}
