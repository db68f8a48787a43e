package com.sybenex.android.mop

/**
 * Types of the login list: the click listener of a row and the providers it shows.
 */
class NcLoginDialogFragment {

    interface OnLoginItemClickListener {
        fun onClicked(type: DisplayProviderType?)
    }

    @Suppress("EnumEntryName")
    enum class DisplayProviderType(val providerName: String) {
        guest(NcLoginType.Guest.code),
        google(NcLoginType.Google.code),
        facebook(NcLoginType.Facebook.code),
        twitter(NcLoginType.Twitter.code),
        line(NcLoginType.Line.code),
        appleid(NcLoginType.Appleid.code),
        vk(NcLoginType.Vk.code),
        playstation(NcLoginType.PlayStation.code),
        xbox(NcLoginType.XBox.code),
        steam(NcLoginType.Steam.code),
        nintendo(NcLoginType.Nintendo.code),
        npemail(NcLoginType.NpEmail.code);

        /** The name of the string resource that labels the row. */
        val displayStringId: String get() = "ncmop_login_provider_$providerName"

        companion object {
            @JvmStatic
            fun providerOf(providerName: String?): DisplayProviderType? =
                values().firstOrNull { it.providerName.equals(providerName, ignoreCase = true) }
        }
    }
}
