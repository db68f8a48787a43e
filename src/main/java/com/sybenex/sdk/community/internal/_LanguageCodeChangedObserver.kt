package com.sybenex.sdk.community.internal

/** 언어 코드 변경 통지에 사용될 옵져버 */
object _LanguageCodeChangedObserver {
    /**
     * Reads return "en" while unset or set to null; observers get null.
     */
    var observer: ((String?) -> Unit)? = null

    /** 언어 코드가 변경될 때 observer 에 변경된 언어 코드를 전달 함 */
    @Suppress("UNUSED")
    var value: String? by observableDelegate({ observer?.invoke(it) }, "en")
}
