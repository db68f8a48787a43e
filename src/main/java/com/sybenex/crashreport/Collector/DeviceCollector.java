/*
 * Gathers a snapshot of device state for a crash report and returns it as a Gson JSON tree. The
 * constructor captures the system services, the carrier name, memory figures, the active network
 * and storage statistics once, so those values reflect construction time. GetDeviceInfo then
 * refreshes the Wi-Fi and cellular flags and assembles CPU, network, orientation, memory, disk,
 * battery and time zone entries. The Wi-Fi and mobile sub-builders read those refreshed flags, so
 * they give current answers only when reached through GetDeviceInfo. With a null context every
 * field stays null, and GetDeviceInfo returns null because wifiManager is null.
 */
package com.sybenex.crashreport.Collector;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class DeviceCollector {
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Taken once in the constructor and never refreshed, so the "connected" values describe the
     * network at construction time.
     */
    private NetworkInfo activeNetworkInfo;
    private TelephonyManager telephonyManager;
    private ActivityManager.MemoryInfo memoryInfo;
    /**
     * Holds at most one operator name from the constructor; a blank name is stored as a single
     * space so the list is not left empty.
     */
    private List<String> carrierList;

    /**
     * Written only by GetDeviceInfo and read by the Wi-Fi and mobile JSON builders.
     */
    private boolean isWifi, isMobile;

    private Context appContext;

    /**
     * Statistics for the data partition, used for the diskSpace values; statFsExternal covers
     * external storage for the sdSpace types.
     */
    private StatFs statFs;
    private StatFs statFsExternal;

    public DeviceCollector(Context context){
        // Returning here leaves every field null, which GetDeviceInfo treats as "no data".
        if (context == null) return;
        appContext = context;
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }

        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        // If the telephony service is missing, the list stays empty and GetCarriers retries later.
        carrierList = new ArrayList<String>();
        try {
            if (telephonyManager != null)
            {
                String temp = telephonyManager.getNetworkOperatorName();
                if (temp == null || temp.isEmpty())
                {
                    temp = " ";
                }
                carrierList.add(temp);
            }
        }
        catch (Exception e)  {
            e.printStackTrace();
            carrierList.add(" ");
        }

        // Memory is sampled only here, so memoryUsage and memoryTotal in the report hold
        // construction-time values.
        memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(memoryInfo);
        }

        File path = Environment.getDataDirectory();
        if (path != null) {
            statFs = new StatFs(path.getPath());
        }

        path = Environment.getExternalStorageDirectory();
        if (path != null) {
            statFsExternal = new StatFs(path.getPath());
        }
    }

    // CPU 상세 정보
    private String getCpuDesc() {
        // Copies /proc/cpuinfo line by line, each line ending in '\n'; a missing file gives an
        // empty string, and a read that fails midway keeps the lines already read.
        StringBuffer cpuDesc = new StringBuffer();
        File cpuInfo = new File("/proc/cpuinfo");
        if (cpuInfo.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                try {
                    String aLine;
                    while ((aLine = br.readLine()) != null) {
                        cpuDesc.append(aLine + '\n');
                    }
                } finally {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cpuDesc.toString();
    }

    // Queries the operator name again when the carrier list is empty
    public List<String> GetCarriers()
    {
        // When no telephony service was found, the retry throws inside the try and a single space
        // is stored instead.
        if (null == carrierList)
        {
            carrierList = new ArrayList<String>();
        }

        int countCarrier = carrierList.size();
        if (countCarrier == 0)
        {
            try {
                String temp = telephonyManager.getNetworkOperatorName();
                if (temp == null || temp == "")
                {
                    temp = "";
                }
                carrierList.add(temp);
            }
            catch (Exception e)  {
                e.printStackTrace();
                carrierList.add(" ");
            }
        }

        return carrierList;
    }

    public JsonObject GetDeviceInfo(NCCRCollector.CRASHDATA_TYPE type, boolean bGetIPInfo) {

        try {

            // Without these two services the whole report is skipped and the caller receives null.
            if(wifiManager == null || connectivityManager == null) return null;

            isWifi = wifiManager.isWifiEnabled();

            // With no active network, capabilities is null and isMobile becomes false.
            Network networkNow = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(networkNow);
            isMobile = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

            JsonObject deviceData = new JsonObject();

            deviceData.add("cpu", _collectDeviceInfo_CPU());
            deviceData.add("net", _collectDeviceInfo_NET(bGetIPInfo));
            deviceData.addProperty("uiOrientation", getOrientationUI());

            // An out-of-memory report writes zeros instead of querying memory and storage, and
            // only that branch adds the sdSpace keys.
            if (type != NCCRCollector.CRASHDATA_TYPE.OUTOFMEMORY ) {
                    deviceData.addProperty("memoryUsage", memoryInfo.availMem);
                    deviceData.addProperty("memoryTotal", memoryInfo.totalMem);
                    deviceData.addProperty("diskSpaceFree", getMemorySize(DefinedField.SYSTEM_INFO_TYPE.DISKSPACE_FREE));
                    deviceData.addProperty("diskSpaceTotal", getMemorySize(DefinedField.SYSTEM_INFO_TYPE.DISKSPACE_TOTAL));
            } else {
                deviceData.addProperty("memoryUsage", 0);
                deviceData.addProperty("memoryTotal", 0);
                deviceData.addProperty("diskSpaceFree", 0);
                deviceData.addProperty("diskSpaceTotal", 0);
                deviceData.addProperty("sdSpaceFree", 0);
                deviceData.addProperty("sdSpaceTotal", 0);
            }
            // The battery value is a fraction of full charge, not a percentage (see getBattery).
            deviceData.addProperty("battery", getBattery());
            deviceData.addProperty("timeZone", TimeStampUtil.GetCurTimeZoneOffset());

            // Only JsonSyntaxException is caught here; other runtime exceptions from the
            // collectors reach the caller.
            return deviceData;
        }
        catch (JsonSyntaxException e) {
            NCCRLogManager.e("_collectDeviceInfo JSON \ub370\uc774\ud130 \uc785\ub825\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
            e.printStackTrace();
        }
        return null;
    }

    public List<String> GetIPList() {
        List<String> ipList = new ArrayList<String>();

        int ipBitNum = wifiManager.getConnectionInfo().getIpAddress();
        if (ipBitNum != 0) {
            ipList.add(String.format("%d.%d.%d.%d", (ipBitNum & 0xff), (ipBitNum >> 8 & 0xff), (ipBitNum >> 16 & 0xff), (ipBitNum >> 24 & 0xff)));
        }

        try
        {
            // Every non-loopback IPv4 address on each interface is added unless already listed, so
            // the Wi-Fi address from above appears only once.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                    {
                        String currentIP = inetAddress.getHostAddress().toString();
                        if (!ipList.contains(currentIP)){
                            ipList.add(currentIP);
                        }
                    }
                }
            }
        } catch(SocketException e) {
            e.printStackTrace();
        }

        return ipList;
    }

    /////////////////////////// protected methods
    protected JsonObject _collectDeviceInfo_CPU() {
        try {
            JsonObject cpuInfo = new JsonObject();
            cpuInfo.addProperty("arch", System.getProperty("os.arch"));

            // The ABI list is serialized as a JSON array.
            cpuInfo.add("supportedAbis", new Gson().toJsonTree(_getSupportedAbis()));

            cpuInfo.addProperty("cores", getNumberOfCores());
            cpuInfo.addProperty("desc", getCpuDesc());

            return cpuInfo;
        } catch (JsonSyntaxException e) {
            NCCRLogManager.e("_collectDeviceInfo_CPU JSON \ub370\uc774\ud130 \uc785\ub825\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
            e.printStackTrace();
        }
        return null;
    }

    protected JsonObject _collectDeviceInfo_NET(boolean bGetIPInfo) {
        try {
            JsonObject networkInfo = new JsonObject();
            // IP addresses are included only when the caller asks for them; the other network keys
            // are always written.
            if (bGetIPInfo)
            {
                networkInfo.add("ipList", new Gson().toJsonTree(GetIPList()));
            }

            networkInfo.addProperty("airplaneMode", isAirplaneMode());
            networkInfo.add("wifi", _collectDeviceInfo_NET_WIFI());
            networkInfo.add("mobileNetwork", _collectDeviceInfo_NET_MOBILE());

            return networkInfo;
        } catch (JsonSyntaxException e) {
            NCCRLogManager.e("_collectDeviceInfo_NET JSON \ub370\uc774\ud130 \uc785\ub825\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
            e.printStackTrace();
        }
        return null;
    }

    protected JsonObject _collectDeviceInfo_NET_MOBILE() {
        try {
            JsonObject mobileInfo = new JsonObject();
            mobileInfo.add("carriers", new Gson().toJsonTree(carrierList));
            mobileInfo.addProperty("available", isMobile);
            // Counts as connected only when the active network uses cellular transport and the
            // construction-time network info reports a connection.
            mobileInfo.addProperty("connected", (isMobile && activeNetworkInfo != null && activeNetworkInfo.isConnected()));
            mobileInfo.addProperty("roaming", telephonyManager.isNetworkRoaming());

            return mobileInfo;
        } catch (JsonSyntaxException e) {
            NCCRLogManager.e("[ _collectDeviceInfo_NET_MOBILE ] JSON \ub370\uc774\ud130 \uc785\ub825\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
            e.printStackTrace();
        }
        return null;
    }

    protected JsonObject _collectDeviceInfo_NET_WIFI() {
        try {
            JsonObject wifiInfo = new JsonObject();
            // "available" means the Wi-Fi radio is enabled, not that the device is on a Wi-Fi
            // network.
            wifiInfo.addProperty("available", isWifi);
            wifiInfo.addProperty("connected", (isWifi && activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI));

            return wifiInfo;
        } catch (JsonSyntaxException e) {
            NCCRLogManager.e("[ _collectDeviceInfo_NET_WIFI ] JSON \ub370\uc774\ud130 \uc785\ub825\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Divides by 1024 into KB and then MB, switches to GB only from 10,240 MB upward, and adds a
     * comma every three digits; 5,000,000,000 bytes gives 4,882,812 KB, then 4,768 MB, so "4,768
     * MB", while 11,274,289,152 bytes gives 10,752 MB, which becomes "10.5 GB".
     */
    protected String convertMemoryString(long size) {
        long remainder = -1;
        String suffix = " bytes";
        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
                if (size >= 1024 * 10) {
                    suffix = " GB";
                    // The decimal digit is the MB remainder in tenths of a GB, so 544 MB gives ".5".
                    remainder = size % 1024 * 10 / 1024;
                    size /= 1024;
                }
            }
        }

        StringBuilder formattedSize = new StringBuilder(Long.toString(size));
        // Commas are inserted from the right, so the positions of earlier groups stay valid; a
        // number of three digits or fewer gets none.
        for (int i = formattedSize.length() - 3; i > 0; i -= 3) {
            formattedSize.insert(i, ',');
        }
        if (remainder != -1)
        {
            formattedSize.append("." + Long.toString(remainder));
        }

        return formattedSize.append(suffix).toString();
    }

    protected float getBattery() {

        // Intent를 생성합니다.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryInfo = appContext.registerReceiver(null, filter);

        int level = batteryInfo != null ? batteryInfo.getIntExtra("level", -1) : -1;
        int scale = batteryInfo != null ? batteryInfo.getIntExtra("scale", -1) : -1;

        // A level of 45 with a scale of 100 gives 0.45.
        float percent = (float) level / (float) scale;

        return percent;
    }

    /**
     * Returns bytes as block size times block count; a type not covered by a case returns 0.
     */
    protected long getMemorySize(DefinedField.SYSTEM_INFO_TYPE type) {
        long ret = 0;

        switch (type)
        {
            case DISKSPACE_FREE:
                ret = statFs.getBlockSizeLong()*statFs.getAvailableBlocksLong();
                break;

            case DISKSPACE_TOTAL:
                ret = statFs.getBlockSizeLong()*statFs.getBlockCountLong(); // ROM size
                break;

            case SDSPACE_FREE:
                ret = statFsExternal.getBlockSizeLong()*statFsExternal.getAvailableBlocksLong();
                break;

            case SDSPACE_TOTAL:
                ret = statFsExternal.getBlockSizeLong()*statFsExternal.getBlockCountLong();// SD Card Memory
                break;
        }

        return ret;
    }

    /**
     * Computes the same byte products as getMemorySize but returns them as text through
     * convertMemoryString; a type not covered by a case returns an empty string.
     */
    protected String getMemorySizeString(DefinedField.SYSTEM_INFO_TYPE type) {
        switch (type)
        {
            case DISKSPACE_FREE:
                return convertMemoryString(statFs.getBlockSizeLong()*statFs.getAvailableBlocksLong());

            case DISKSPACE_TOTAL:
                return convertMemoryString(statFs.getBlockSizeLong()*statFs.getBlockCountLong());

            case SDSPACE_FREE:
                return convertMemoryString(statFsExternal.getBlockSizeLong()*statFsExternal.getAvailableBlocksLong());

            case SDSPACE_TOTAL:
                return convertMemoryString(statFsExternal.getBlockSizeLong()*statFsExternal.getBlockCountLong());

            default:
                return "";
        }
    }

    protected List<String> _getSupportedAbis() {
        return new ArrayList<String>(Arrays.asList(Build.SUPPORTED_ABIS));
    }

    protected int getNumberOfCores() {
        Runtime runtime = Runtime.getRuntime();
        int availableProcessors = runtime.availableProcessors();
        return availableProcessors;
    }

    protected String getOrientationUI() {
        switch (appContext.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return "Landscape";
            case Configuration.ORIENTATION_PORTRAIT:
                return "Portrait";
            default:
                return "Undefined";
        }
    }

    protected String getOrientationDevice() {
        switch (appContext.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return "Landscape";
            case Configuration.ORIENTATION_PORTRAIT:
                return "Portrait";
            default:
                return "Undefined";
        }
    }

    /**
     * Counts entries in /sys/devices/system/cpu whose names are "cpu" followed by digits, such as
     * cpu0 and cpu7.
     */
    protected int getNumCoresOldPhones() {
        //Private Class to keep only CPU devices in the directory listing
        class CpuCoreFileFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by one or more digits
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // If the directory cannot be listed, listFiles returns null and the resulting exception is
        // caught, giving 1.
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuCoreFileFilter());

            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch(Exception e) {
            //Default to return 1 core
            return 1;
        }
    }

    protected boolean isAirplaneMode() {
        int mode = 0;
        try {
            // If the setting cannot be read, mode stays 0 and the method reports airplane mode as
            // off.
            mode = Settings.Global.getInt(appContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return (mode != 0 );
    }

    /**
     * Checks the Wi-Fi radio state live but uses the network info captured in the constructor.
     */
    public boolean isWifiConnected() {
        return (wifiManager != null && activeNetworkInfo != null && wifiManager.isWifiEnabled() && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
