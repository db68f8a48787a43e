package com.sybenex.sdk.community.internal

import com.sybenex.sdk.community.characters.GameIdentity

/** 선택 케릭터 변경 통지에 사용될 옵져버 */
object _CharacterChangedObserver {
    /**
     * Looked up at each change, so replacing it affects later changes only.
     */
    var observer: ((GameIdentity?) -> Unit)? = null

    /** 선택 케릭터가 변경될 때 observer 에 선택된 케릭터 정보를 전달 함 */
    @Suppress("UNUSED")
    var value: GameIdentity? by observableDelegate({ observer?.invoke(it) })
}
