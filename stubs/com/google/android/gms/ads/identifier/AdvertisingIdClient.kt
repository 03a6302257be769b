// Stand-in for Google Play services' AdvertisingIdClient, which no registry reachable here serves.
// It answers with an advertising ID made once and kept, as a device's is, with ad tracking not limited.
// Only a test's own call sets info, to reach the library's other branches.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {

    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    var info = Info(UUID.randomUUID().toString(), false)

    /**
     * Unlike Play services, never rejects main-thread calls.
     */
    fun getAdvertisingIdInfo(context: Context): Info = info
}
