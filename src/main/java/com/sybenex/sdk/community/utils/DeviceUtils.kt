/*
 * Reads device details from platform APIs: isEmulator tests Build fields against fixed strings,
 * and getLocalIpAddress scans every network interface for a non-loopback address of the family
 * picked by INET4ADDRESS or INET6ADDRESS. Neither keeps state between calls.
 */
package com.sybenex.sdk.community.utils

import android.os.Build
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.net.SocketException

object DeviceUtils {

    private const val TAG = "DeviceUtils"
    /**
     * Only these two values select a family; any other addressType leaves ip null.
     */
    const val INET4ADDRESS = 1
    const val INET6ADDRESS = 2

    /**
     * True when any one check matches; the MODEL, MANUFACTURER and PRODUCT tests are
     * case-sensitive substring matches, the HOST test a case-insensitive equality.
     */
    fun isEmulator(): Boolean = 
        (Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("taimen")
                || Build.HOST.equals("se.infra", ignoreCase = true))

    /**
     * 로컬 ip 값을 반환하는 메서드
     * Inet : 4-주소 버전 , Inet6 : 6-주소 버전
     *
     * @param addressType
     * @return ip 값
     */
    fun getLocalIpAddress(addressType: Int): String? {
        var ip: String? = null
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    // The scan never stops early, so each later match overwrites ip and the last
                    // matching address in enumeration order is returned.
                    if (!inetAddress.isLoopbackAddress) {
                        when (addressType) {
                            INET4ADDRESS -> if (inetAddress is Inet4Address) {
                                ip = inetAddress.getHostAddress().toString()
                            }
                            INET6ADDRESS -> if (inetAddress is Inet6Address) {
                                ip = inetAddress.getHostAddress().toString()
                            }
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            CLog.e(TAG, "SocketException")
        }
        CLog.d(TAG, "getLocalIpAddress (ip=$ip)")
        return ip
    }
}
