/*
 * Gathers identifiers and properties of the device, its network, battery, WebView and this app's
 * install into one JSONObject and returns it as a string. getData is the entry point: it calls the
 * helper getters in turn and writes each result under a fixed key, skipping the WebView and SIM
 * fields when their helpers return null. The helpers hold no state and read only system services,
 * Build constants or the app's own package data, so each can also be called on its own. Dates are
 * turned into text by convertTimestampToDate, which always uses GMT.
 */
package com.up.uploadlibrary

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Location
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.webkit.WebView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object Upload{


    /**
     * Takes an Activity because getWebViewPackageInfo needs one. The advertising ID lookup in
     * getDeviceId throws when run on the main thread; that error is caught and gaid becomes null.
     */
    fun getData(context: Activity): String {
        val jsonObject=JSONObject()

        val id = getDeviceId(context)
        // In org.json, putting a null value removes the key, so a null id leaves gaid out of the
        // output. The same holds for androidId and installerPkg.
        jsonObject.put("gaid",id)

        val webInfo = getWebViewPackageInfo(context)
        // When no WebView package is found, all three web fields are left out.
        webInfo?.let {web->
            jsonObject.put("webVersionName",web.versionName)
            jsonObject.put("webVersionCode",web.versionCode)
            jsonObject.put("webPackageName",web.packageName)
        }

        jsonObject.put("brand",Build.BRAND)
        jsonObject.put("manufacturer",Build.MANUFACTURER)
        jsonObject.put("model",Build.MODEL)
        jsonObject.put("product",Build.PRODUCT)
        jsonObject.put("device",Build.DEVICE)
        jsonObject.put("board",Build.BOARD)
        jsonObject.put("hardware",Build.HARDWARE)
        jsonObject.put("fingerPrint",Build.FINGERPRINT)
        jsonObject.put("buildId",Build.ID)
        jsonObject.put("display",Build.DISPLAY)
        jsonObject.put("type",Build.TYPE)
        jsonObject.put("user",Build.USER)
        jsonObject.put("host",Build.HOST)
        jsonObject.put("tags",Build.TAGS)
        // On recent Android versions this constant no longer holds the real hardware serial.
        jsonObject.put("serial",Build.SERIAL)
        jsonObject.put("bootloader",Build.BOOTLOADER)

        jsonObject.put("sdkInt",Build.VERSION.SDK_INT)
        jsonObject.put("androidVersion",Build.VERSION.RELEASE)
        jsonObject.put("baseOs",Build.VERSION.BASE_OS)
        jsonObject.put("incremental",Build.VERSION.INCREMENTAL)
        jsonObject.put("codename",Build.VERSION.CODENAME)


        val androidID = getAndroidID(context)
        jsonObject.put("androidId",androidID)



        val mobileNetworkInfo = getMobileNetworkInfo(context)

        mobileNetworkInfo?.let {mobile->
            jsonObject.put("simOperator",mobile.simOperator)
            jsonObject.put("simOperatorName",mobile.networkOperatorName)
            jsonObject.put("simCountry",mobile.simCountryIso)
            // simState is stored as the TelephonyManager int constant, not as text.
            jsonObject.put("simState",mobile.simState)
        }


        val wifiInfo = getWifiInfo(context)

        // Without location permission, Android reports placeholder values here instead of the real
        // network name and router address.
        val wifiSSID = wifiInfo.ssid
        val wifiBSSID = wifiInfo.bssid

        jsonObject.put("wifiSSID",wifiSSID)
        jsonObject.put("wifiBSSID",wifiBSSID)


        val batteryInfo = getBatteryInfo(context)
        // This is a charge percentage from 0 to 100, as returned by BATTERY_PROPERTY_CAPACITY.
        jsonObject.put("batteryLevel",batteryInfo)

        val availableProcessors = Runtime.getRuntime().availableProcessors()
        jsonObject.put("availableProcessors",availableProcessors)

        val elapsedRealtime = SystemClock.elapsedRealtime()
        // This is milliseconds since boot, and it includes time spent in deep sleep.
        jsonObject.put("systemStarTime",elapsedRealtime)


        val apkInstall = getInstallTime(context)
        // This is the APK file's modification time as GMT text from getInstallTime.
        jsonObject.put("apkLastModified",apkInstall)

        val installSource = getInstallSourceNew(context)
        jsonObject.put("installerPkg",installSource)

        Log.d("===================================","${jsonObject}")
        return "${jsonObject}"
    }




    fun getInstallSource(context: Context): String? {
        val packageManager=context.packageManager
        // Uses the installer lookup from before Android 11; a null installer is replaced by the
        // fallback text.
        return packageManager.getInstallerPackageName(context.packageName)
            ?: "未知"
    }


    fun getInstallSourceNew(context: Context):String? {
        // On Android 11 and later, the installing package comes from InstallSourceInfo and may
        // still be null. Only a missing package falls back to the text.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val packageManager=context.packageManager
                val installSourceInfo = packageManager.getInstallSourceInfo(context.packageName)
                installSourceInfo.installingPackageName
            } catch (e: PackageManager.NameNotFoundException) {
                "未知"
            }
        } else {
            //参考上面的老方法
            getInstallSource(context)
        }
    }


    /**
     *  还可以查看开机时长
     */
    fun getSystemUptime(): String{
        val uptimeMillis = SystemClock.elapsedRealtime() // 获取毫秒级开机时间
        val uptimeSeconds = uptimeMillis / 1000
        val hours = uptimeSeconds / 3600
        // Example: 3,725,000 ms gives 3725 s, so hours = 1, minutes = (3725 % 3600) / 60 = 2 and
        // seconds = 3725 % 60 = 5.
        val minutes = (uptimeSeconds % 3600) / 60
        val seconds = uptimeSeconds % 60
        val string = "$hours 小时 $minutes 分钟 $seconds 秒"
        Log.d("DeviceInfo", "系统运行时间: $string")
        return string
    }


    /**
     * 获取位置（暂未实现）
     */
    private fun getLastLocation(context:Activity, result:(Location) ->Unit){
    }


    /**
     * 方法是获取应用程序的APK文件的最后修改时间. 这是在应用程序安装时间的最佳近似,
     * 但请注意，它可能会被改变APK文件的操作（例如，用新的APK覆盖应用程序）.
     */
    fun getInstallTime(context: Context): String{
        val applicationInfo = context.applicationInfo
        val sourceDir = applicationInfo.sourceDir
        val file = File(sourceDir)
        // A missing file gives 0, which formats as 1970-01-01 00:00:00.
        val lastModified = file.lastModified()
        val date2String = convertTimestampToDate(lastModified)
        return date2String
    }

    /**
     * 最高等级  battery_level 4  100
     */
    fun getBatteryInfo(context: Context): Int{
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

        // 获取当前电池电量
        val batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

        // Devices without this property return Integer.MIN_VALUE, or 0 on older versions, instead
        // of a percentage.
        return batteryLevel
    }


    /**
     * WiFi SSID:当前连接的 WiFi 名称。
     * WiFi BSSID:当前连接的 WiFi 路由器 MAC 地址。
     */
    fun getWifiInfo(context: Context): WifiInfo {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // The returned object describes only the current connection; getData reads its ssid and
        // bssid.
        return wifiManager.connectionInfo
    }



    //移动网络 获取移动网络供应商
    fun getMobileNetworkInfo(context: Context): TelephonyManager?{
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager
    }

    fun getNet(networkType: Int): String{
        // Only these four network types get a label; every other value, including other 2G and 3G
        // variants, yields an empty string.
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
            TelephonyManager.NETWORK_TYPE_NR -> "5G（Android 11+）"
            TelephonyManager.NETWORK_TYPE_HSPA -> "3G"
            TelephonyManager.NETWORK_TYPE_GPRS -> "2G"
            else -> ""
        }

    }

    /**
     *  获取 webView 版本
     */
    fun getWebViewPackageInfo(context: Activity): PackageInfo? {
        val packageManager = context.packageManager
        // From Android O on, the platform reports the active WebView provider directly, and it can
        // return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WebView.getCurrentWebViewPackage()
        }

        // 低版本回退方案
        val webviewPackageNames = listOf(
            "com.google.android.webview",
            "com.android.webview",
            "com.android.chrome"
        )
        // Tries the names in order and returns the first one that is installed.
        // NameNotFoundException just moves on to the next name, and null means none of them exist.
        for (pkgName in webviewPackageNames) {
            try {
                val packageInfo = packageManager.getPackageInfo(pkgName, 0)
                if (packageInfo != null) {
                    return packageInfo
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // 继续尝试下一个
            }
        }
        return null
    }



    /**
     * 获取Android安卓ID
     */
    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context): String?{
        // From Android O on, this value differs for each app signing key and user.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }


    // 格式： "2021-12-05 09:00:00"
    fun convertTimestampToDate(timestamp: Long): String {
        val outputFormat = "yyyy-MM-dd HH:mm:ss"
        val sdf = SimpleDateFormat(outputFormat, Locale.getDefault())
        // Because GMT is used instead of local time, the same timestamp gives the same text on
        // every device; for example, 0 gives 1970-01-01 00:00:00.
        sdf.timeZone = TimeZone.getTimeZone("GMT") // 设置时区（可选）
        val date = Date(timestamp)
        return sdf.format(date)
    }


    /**
     *  获取 设备ID -> 广告ID（GAID），用户限制广告跟踪、为空或获取失败时返回 null
     */
    fun getDeviceId(context: Context): String? {
        return try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // Limited tracking and an empty id are treated the same as a failure and give null.
            if (adInfo.isLimitAdTrackingEnabled || adInfo.id.isNullOrEmpty()) {
                Log.d("DeviceIdHelper", "GAID not available or user limited it, using AppSet ID")
                null
            } else {
                Log.d("DeviceIdHelper", "Using GAID: ${adInfo.id}")
                adInfo.id
            }
        } catch (e: Exception) {
            Log.e("DeviceIdHelper", "GAID fetch failed: ${e.message}")
            null
        }
    }
}
