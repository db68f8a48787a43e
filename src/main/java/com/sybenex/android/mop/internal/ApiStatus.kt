package com.sybenex.android.mop.internal

import android.util.Pair
import android.util.SparseArray
import com.sybenex.android.mop.NcDomain

/**
 * Per-group mutual exclusion for API calls. Each group has one slot in lockStatusArray keyed by
 * its group ID, and at most one NcDomain holds a group's slot at a time. Domains in no group are
 * never reported as locked.
 */
object ApiStatus {

    /** Do not show the same screen multiple times  */
    private const val GROUP_ID_SHOWING = 1

    /** Do not perform the same authentication multiple times.  */
    private const val GROUP_ID_AUTHENTICATE = 2

    /** Do not initialize ads multiple times  */
    private const val GROUP_ID_INITIALIZE = 3

    /**
     * Used when the group ID is not found.
     */
    private const val GROUP_ID_NOT_DEFINED = 0

    /** NcDomains belonged to GroupShowingNcDomains  */
    private val GroupShowingNcDomains: Set<NcDomain> = setOf(
        NcDomain.NcAuth_ShowLogin,
        NcDomain.NcAuth_ShowSimpleLogin,
        NcDomain.NcCampaign_ShowCampaigns,
        NcDomain.NcConfiguration_ShowMaintenanceInfo,
        NcDomain.NcCoupon_ShowNfcReaderForConsumption,
        NcDomain.NcExtra_ShowGoodReviews,
        NcDomain.NcGoogleAchievement_ShowAchievements,
        NcDomain.NcGoogleLeaderboard_ShowLeaderboard,
        NcDomain.NcGoogleLeaderboard_ShowLeaderboards,
        NcDomain.NcGoogleReward_ShowYoutubeReward,
        NcDomain.NcPlatformSdk_ShowAgreement,
        NcDomain.NcPush_ShowPushAgreement,
        NcDomain.NcShop_ShowAbnormalRefundAlert,
        NcDomain.NcShop_ShowAbnormalRefundRestriction,
        NcDomain.NcTwoFactorAuth_ShowRegister,
        NcDomain.NcTwoFactorAuth_ShowDeviceManager,
        NcDomain.NcPolicy_ShowConsent,
        NcDomain.NcAds_ShowAd,
        NcDomain.NcAds_ShowConsent
    )

    /** NcDomains belonged to GroupAuthenticateNcDomains  */
    private val GroupAuthenticateNcDomains: Set<NcDomain> = setOf(
        NcDomain.NcSecondaryAuth_AuthenticateDevice,
        NcDomain.NcTwoFactorAuth_Authenticate
    )

    /** NcDomains belonged to GroupInitializeNcDomains  */
    private val GroupInitializeNcDomains: Set<NcDomain> = setOf(
        NcDomain.NcAds_Initialize
    )

    /** Stores the NcDomains related to currently locked groups. */
    private val lockStatusArray = SparseArray<NcDomain>()

    /**
     * Saves the NcDomains related to the current group and locks it.
     *
     * @param domain *NcDomains*
     */
    private fun acquireLock(domain: NcDomain) {
        // Only reached from tryLock after the group's slot was found empty, so this put does not
        // replace another holder.
        if (GroupShowingNcDomains.contains(domain)) {
            lockStatusArray.put(GROUP_ID_SHOWING, domain)
        } else if (GroupAuthenticateNcDomains.contains(domain)) {
            lockStatusArray.put(GROUP_ID_AUTHENTICATE, domain)
        } else if (GroupInitializeNcDomains.contains(domain)) {
            lockStatusArray.put(GROUP_ID_INITIALIZE, domain)
        } else {
            lockStatusArray.put(GROUP_ID_NOT_DEFINED, domain)
        }
    }

    /**
     * Returns the `NcDomains` of the group to which the `NcDomains` belongs.
     *
     * @param domain *NcDomains*
     * @return `Undefined` if there is no group or if there is no `NcDomains` corresponding to the current group, the `NcDomains` corresponding to the group is returned.
     */
    private fun getCurrentDomainInBelongGroup(domain: NcDomain): NcDomain {
        return if (GroupShowingNcDomains.contains(domain)) {
            // Undefined is the default for an empty slot, so callers compare against it rather
            // than null.
            lockStatusArray[GROUP_ID_SHOWING, NcDomain.Undefined]
        } else if (GroupAuthenticateNcDomains.contains(domain)) {
            lockStatusArray[GROUP_ID_AUTHENTICATE, NcDomain.Undefined]
        } else if (GroupInitializeNcDomains.contains(domain)) {
            lockStatusArray[GROUP_ID_INITIALIZE, NcDomain.Undefined]
        } else {
            NcDomain.Undefined
        }
    }

    /**
     * Checks if the API is currently locked.
     *
     * @param domain *NcDomains*
     *
     * @return Returns `true` if locked or if the current NcDomains is the same.
     */
    @JvmStatic
    fun isLocked(domain: NcDomain): Boolean {
        // True whenever any domain of the same group holds the slot, including the asked domain
        // itself. With NcAuth_ShowLogin held, isLocked(NcCampaign_ShowCampaigns) is true.
        return synchronized(this) { if (GroupShowingNcDomains.contains(domain)) {
            if (lockStatusArray[GROUP_ID_SHOWING, NcDomain.Undefined] === NcDomain.Undefined) {
                false
            } else {
                true
            }
        } else if (GroupAuthenticateNcDomains.contains(domain)) {
            if (lockStatusArray[GROUP_ID_AUTHENTICATE, NcDomain.Undefined] === NcDomain.Undefined) {
                false
            } else {
                true
            }
        } else if (GroupInitializeNcDomains.contains(domain)) {
            if (lockStatusArray[GROUP_ID_INITIALIZE, NcDomain.Undefined] === NcDomain.Undefined) {
                false
            } else {
                true
            }
        } else {
            false
        } }
    }

    /**
     * Unlocks the API.
     *
     * @param domain *NcDomains*
     */
    @JvmStatic
    fun releaseLock(domain: NcDomain) {
        synchronized(this) {
        if (GroupShowingNcDomains.contains(domain)) {
            // Only the current holder clears the slot. Releasing another domain of the same group
            // leaves the lock in place, and releasing an unlocked or ungrouped domain does
            // nothing.
            if (lockStatusArray[GROUP_ID_SHOWING] === domain) {
                lockStatusArray.remove(GROUP_ID_SHOWING)
            }
        } else if (GroupAuthenticateNcDomains.contains(domain)) {
            if (lockStatusArray[GROUP_ID_AUTHENTICATE] === domain) {
                lockStatusArray.remove(GROUP_ID_AUTHENTICATE)
            }
        } else if (GroupInitializeNcDomains.contains(domain)) {
            if (lockStatusArray[GROUP_ID_INITIALIZE] === domain) {
                lockStatusArray.remove(GROUP_ID_INITIALIZE)
            }
        }
        }
    }

    /**
     * Locks the API.
     *
     * @param domain *NcDomains*
     * @return Locks the requested NcDomains if there is no previously locked NcDomains in the same group and returns `Pair<NcDomain, Boolean>` accordingly.
     */
    @JvmStatic
    fun tryLock(domain: NcDomain): Pair<NcDomain, Boolean> {
        // Synchronized so the slot check and acquireLock act as one step between concurrent
        // tryLock calls.
        synchronized(this) {
            val checkedTarget = getCurrentDomainInBelongGroup(domain)
            // Gives (domain, true) when the lock was taken, otherwise (current holder, false).
            // With NcAuth_ShowLogin held, tryLock(NcAds_ShowAd) gives (NcAuth_ShowLogin, false).
            // Ungrouped domains always get (domain, true).
            val success = (checkedTarget === NcDomain.Undefined)
            val target = if (success) {
                acquireLock(domain)
                domain
            } else {
                checkedTarget
            }

            return Pair.create(target, success)
        }
    }
}
