package com.sybenex.sdk.community.internal

/** 스토어 유형 변경 통지에 사용될 옵져버 */
object _StoreTypeChangedObserver {
    /**
     * Reads return "Android" while unset or set to null; observers get null.
     */
    var observer: ((String?) -> Unit)? = null

    /** 스토어 유형이 변경될 때 observer 에 변경된 스토어 유형을 전달 함 */
    @Suppress("UNUSED")
    var value: String? by observableDelegate({ observer?.invoke(it) }, "Android")
}
