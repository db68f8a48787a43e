package com.sybenex.android.mop



import org.json.JSONObject

/**
 * @suppress
 */
internal object SdkPreferenceManager : BaseManager() {
    private val TAG = SdkPreferenceManager::class.java.simpleName

    /**
     * The map is rebuilt from the stored JSON on each access. An empty stored string yields an
     * empty map. A stored value that is not a String fails the cast.
     */
    private val marketingInfoMap: Map<String, String>
        get() = mutableMapOf<String, String>().apply {
            val marketingInfo = NcPreference.getMarketingInfo()
            if (marketingInfo.isNotEmpty()) {
                JSONObject(marketingInfo).run {
                    keys().forEach {
                        this@apply.put(it, get(it) as String)
                    }
                }
            }
        }

    internal fun setMarketingInfo(
        marketingInfo: Map<String, String>
    ): Boolean {
        // The stored and new maps are combined by Map.plus. Entries with empty values are dropped
        // before saving, and the method always returns true.
        return (marketingInfoMap + marketingInfo)
            .filterValues { !it.isNullOrEmpty() }
            .let {
                NcPreference.putMarketingInfo(it)
                true
            }
    }

    internal fun clearMarketingInfo(): Boolean {
        NcPreference.removeMarketingInfo()
        return true
    }

    internal fun getMarketingInfo(): Map<String, String> {
        return marketingInfoMap
    }
}
