package com.sybenex.sdk.community.internal

/** 빌드 등급 상태 변경 통지에 사용될 옵져버 */
object _BuildAgeChangedObserver {
    /**
     * Looked up at each change; while null, changes go unreported.
     */
    var observer: ((String?) -> Unit)? = null

    /** 빌드등급이 변경될 때 observer 에 변경된 빌드등급을 전달 함 */
    @Suppress("UNUSED")
    var value: String? by observableDelegate({ observer?.invoke(it) })
}
