/*
 * Lists the API domains, each with a fixed numeric code that MetaData.getApiDomain returns for
 * error results and logs. Codes group classes by hundreds and methods by units. For example,
 * NcReport_UploadAttachmentFile is 1304, the fourth NcReport entry. All codes are distinct.
 */
package com.sybenex.android.mop;

/**
 * API 도메인: 클래스와 메서드마다 하나의 코드. 에러 결과와 API 로그에 담긴다.
 */
public enum NcDomain {
    /**
     * 0 is the MetaData default and the domain NcCustomTabFragment uses for its errors.
     */
    Undefined(0),
    NcAds_Initialize(101),
    NcAds_ShowAd(102),
    NcAds_ShowConsent(103),
    NcAuth_ShowLogin(201),
    NcAuth_ShowSimpleLogin(202),
    NcCampaign_ShowCampaigns(301),
    NcConfiguration_ShowMaintenanceInfo(401),
    NcCoupon_ShowNfcReaderForConsumption(501),
    NcExtra_ShowGoodReviews(601),
    NcGoogleAchievement_ShowAchievements(701),
    NcGoogleLeaderboard_ShowLeaderboard(801),
    NcGoogleLeaderboard_ShowLeaderboards(802),
    NcGoogleReward_ShowYoutubeReward(901),
    NcPlatformSdk_CheckRuntimePermissions(1001),
    NcPlatformSdk_ShowAgreement(1002),
    NcPolicy_ShowConsent(1101),
    NcPush_ShowPushAgreement(1201),
    NcReport_GetMyDailyReportLimits(1301),
    NcReport_GetReportForm(1302),
    NcReport_Report(1303),
    NcReport_UploadAttachmentFile(1304),
    NcScv_Initialize(1401),
    NcSecondaryAuth_AuthenticateDevice(1501),
    NcShop_ShowAbnormalRefundAlert(1601),
    NcShop_ShowAbnormalRefundRestriction(1602),
    NcTwoFactorAuth_Authenticate(1701),
    NcTwoFactorAuth_ShowDeviceManager(1702),
    NcTwoFactorAuth_ShowRegister(1703),
    NcUtil_CheckAndroidEmulator(1801),
    NcUtil_GetAdvertisingId(1802),
    NcUtil_GetAllDeviceContacts(1803),
    NcUtil_GetDeviceContacts(1804),
    NcUtil_GetDeviceModelName(1805),
    NcUtil_GetDeviceResource(1806),
    NcUtil_GetTimeZoneOffset(1807),
    NcUtil_GetUniqueId(1808),
    NcUtil_OpenAppSettings(1809),
    NcUtil_ShareImage(1810),
    NcUtil_ShareLink(1811);

    /**
     * Codes are explicit, so reordering or inserting constants changes ordinal() but never
     * getCode().
     */
    private final int code;

    NcDomain(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
