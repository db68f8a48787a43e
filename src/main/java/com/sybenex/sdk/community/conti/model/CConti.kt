package com.sybenex.sdk.community.conti.model

import com.sybenex.sdk.community.PurpleCommunityCore
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class CConti (
    /**
     * The list of menus
     */
    var menu: List<CContiMenu>? = null,

    /**
     * CS menu info
     */
    var csMenu: CSMenu? =null,

    var mainMenuList: MainMenuList? = null,

    var mainResources: Resources? = null,

    var csMenuList: CSMenuList? = null,

    var csResources: Resources? = null,

    var homeContents: HomeContents? = null,

    var webViewContents: WebViewContents? = null,

    var webViewCsMenuList: CSMenuList? = null,

    var sdkConfig: ContiConfig? = null,

) {
    /**
     * A string value that was used to parse the object
     */
    @Transient
    var rawData: String? = null


    /**
     * Returns null when the key, the resources or the value list is null.
     */
    private fun getResourceText(resources: Resources?, resourceKey: String?): String? {
        return resourceKey?.let {
            // A key found zero times or more than once gives null, and so does a current language
            // code that zero or several values match.
            resources?.resources?.singleOrNull { it?.resourceKey == resourceKey }?.resourceValue?.singleOrNull {
                it?.language == PurpleCommunityCore.languageCode
            }?.displayString
        }
    }

    fun getCsMenuText(resourceKey: String?): String? {
        return getResourceText(resources = this.csResources, resourceKey = resourceKey)
    }

    fun getMainMenuText(resourceKey: String?): String? {
        return getResourceText(this.mainResources, resourceKey = resourceKey)
    }
}
