/*
 * Drives Upload's collectors against a Robolectric activity whose system services are shadowed
 * with known values, then checks the JSON that getData builds and each helper's output. Fixtures
 * go onto the shadows before the call, so getData sees them when it reads the services. The
 * advertising-ID stub and the default time zone are shared by the whole process, so tests that
 * change them put them back in finally blocks. Uptime is moved by advancing the shadow clock
 * rather than by waiting.
 */
package com.up.uploadlibrary

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.provider.Settings
import android.telephony.TelephonyManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UploadTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own activity and shadows.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun getDataReportsTheDeviceState() {
        val battery = activity.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77)
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setSSID("home")
        shadowOf(wifiInfo).setBSSID("01:02:03:04:05:06")
        shadowOf(activity.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifiInfo)
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val telephony = shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setSimOperator("46000")
        telephony.setNetworkOperatorName("China Mobile")
        telephony.setSimCountryIso("cn")
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"
            versionName = "120.0"
        })
        // The third argument is the installer package, which is the value installerPkg must
        // report.
        shadowOf(activity.packageManager).setInstallSourceInfo(activity.packageName, null, "com.android.vending")

        val json = JSONObject(Upload.getData(activity))

        assertEquals(77, json.getInt("batteryLevel"))
        // The SSID keeps the double quotes WifiInfo wraps around it, so getData passes it on
        // without stripping them.
        assertEquals("\"home\"", json.getString("wifiSSID"))
        assertEquals("01:02:03:04:05:06", json.getString("wifiBSSID"))
        assertEquals("a1b2c3", json.getString("androidId"))
        assertEquals("46000", json.getString("simOperator"))
        assertEquals("China Mobile", json.getString("simOperatorName"))
        assertEquals("cn", json.getString("simCountry"))
        assertEquals("com.google.android.webview", json.getString("webPackageName"))
        assertEquals("120.0", json.getString("webVersionName"))
        // The stub keeps one ID for the whole process, so gaid must equal its current value.
        assertEquals(AdvertisingIdClient.info.id, json.getString("gaid"))
        // 35 is the API level this Robolectric run emulates, and sdkInt reports it.
        assertEquals(35, json.getInt("sdkInt"))
        assertEquals(Upload.getInstallTime(activity), json.getString("apkLastModified"))
        // The date must take the shape yyyy-MM-dd HH:mm:ss.
        assertTrue(json.getString("apkLastModified").matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        assertEquals("com.android.vending", json.getString("installerPkg"))
    }

    @Test
    fun getDeviceIdGivesTheAdvertisingIdUnlessLimitedOrEmpty() {
        val kept = AdvertisingIdClient.info
        try {
            val id = Upload.getDeviceId(activity)
            assertNotNull(id)
            // A second call gives the same ID because the stub keeps it.
            assertEquals(id, Upload.getDeviceId(activity))
            // With ad tracking limited, getDeviceId returns null even though an ID exists.
            AdvertisingIdClient.info = AdvertisingIdClient.Info(id, true)
            assertNull(Upload.getDeviceId(activity))
            // An empty ID also gives null.
            AdvertisingIdClient.info = AdvertisingIdClient.Info("", false)
            assertNull(Upload.getDeviceId(activity))
        } finally {
            // info is shared by every test in the process, so the saved value is put back even if
            // an assertion fails.
            AdvertisingIdClient.info = kept
        }
    }

    @Test
    fun getInstallSourceNewGivesTheInstallerOrUnknown() {
        // With no installer recorded, the method falls back to its fixed unknown label.
        assertEquals("未知", Upload.getInstallSourceNew(activity))
        shadowOf(activity.packageManager).setInstallSourceInfo(activity.packageName, null, "com.example.store")
        assertEquals("com.example.store", Upload.getInstallSourceNew(activity))
    }

    @Test
    fun timesAreFormattedInGmt() {
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
            // 1638694800000 ms is 09:00:00 UTC on 2021-12-05, while Shanghai local time would read
            // 17:00, so the expected string shows the output is in GMT whatever the default zone
            // is.
            assertEquals("2021-12-05 09:00:00", Upload.convertTimestampToDate(1638694800000))
        } finally {
            TimeZone.setDefault(zone)
        }
        val lastModified = File(activity.applicationInfo.sourceDir).lastModified()
        // getInstallTime formats the APK file's last-modified time the same way.
        assertEquals(Upload.convertTimestampToDate(lastModified), Upload.getInstallTime(activity))
    }

    @Test
    fun getSystemUptimeCountsHoursMinutesAndSeconds() {
        // 3723 s is 3600 + 2×60 + 3, which splits into 1 hour, 2 minutes and 3 seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3723))
        assertEquals("1 小时 2 分钟 3 秒", Upload.getSystemUptime())
    }

    @Test
    fun getNetLabelsTheNetworkType() {
        assertEquals("4G", Upload.getNet(TelephonyManager.NETWORK_TYPE_LTE))
        // The NR label carries an Android 11+ note inside full-width parentheses.
        assertEquals("5G（Android 11+）", Upload.getNet(TelephonyManager.NETWORK_TYPE_NR))
        assertEquals("3G", Upload.getNet(TelephonyManager.NETWORK_TYPE_HSPA))
        assertEquals("2G", Upload.getNet(TelephonyManager.NETWORK_TYPE_GPRS))
        assertEquals("", Upload.getNet(TelephonyManager.NETWORK_TYPE_EDGE))
    }
}
