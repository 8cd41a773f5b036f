/*
 * Builds the property map attached to each tracked event: device, OS, network, storage, app
 * version, channel and identifier values, plus per-event fields. Settings come from the held
 * TapTapSdkOptions and values from static utility helpers. The session id and a shared event
 * counter come from the caller's EventContext, so each call advances that counter. The configured
 * region decides which advertising identifier key is filled.
 */
package com.taptap.sdk.db.properties

import android.os.Build
import android.util.Log
import com.taptap.sdk.common.services.GidService
import com.taptap.sdk.db.EventContext
import com.taptap.sdk.db.TapDB
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.DeviceUtils
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.kit.internal.utils.OSUtil
import com.taptap.sdk.servicemanager.ServiceManager
import java.util.Locale
import java.util.UUID

internal class PredefinedProvider(private val options: TapTapSdkOptions) {
  /**
   * When this is null, "gid" and "tdid" are stored as null values.
   */
  private val gidService: GidService? = ServiceManager.getService(GidService::class.java)

  suspend fun provide(
    eventContext: EventContext,
    isAutomaticallyLog: Boolean,
  ): Map<String, Any?> {
    // A later write to a key replaces an earlier one, so "android_id" holds the value from its
    // second assignment.
    val properties = HashMap<String, Any?>()

    properties["os"] = "Android"

    properties["dv"] = DeviceUtils.getDeviceBrand()
    properties["md"] = DeviceUtils.getDeviceModel()
    // install uuid
    properties["install_uuid"] = TapIdentifierUtil.getInstallUUID()

    val deviceSize = DeviceUtils.getDeviceSize(options.context)
    properties["width"] = deviceSize[0]
    properties["height"] = deviceSize[1]
    properties["sv"] = DeviceUtils.getOS()
    properties["provider"] = DeviceUtils.getCarrier(options.context)

    // A null or zero-length gameVersion falls back to the package version; a whitespace-only
    // string such as " " is not empty and is kept.
    val isVersionEmpty =
      (options.gameVersion === null) ||
        options.gameVersion?.isEmpty() == true
    properties["app_version"] =
      if (isVersionEmpty) DeviceUtils.getPackageVersion(options.context) else options.gameVersion

    properties["sdk_version"] = "4.7.0"
    properties["network_type"] = NetworkUtil.getConnectedType(options.context)
    properties["mobile_type"] = NetworkUtil.getNetworkType(options.context)

    properties["cpu"] = DeviceUtils.getCPUAbi()
    properties["rom"] = DeviceUtils.getRemainingRomSize()
    properties["ram"] = DeviceUtils.getRemainingRamSize(options.context)

    properties["total_rom"] = DeviceUtils.getDeviceTotalRom(options.context)
    properties["total_ram"] = DeviceUtils.getDeviceTotalRam(options.context)

    properties["hardWare"] = DeviceUtils.getCPUHardware()

    properties["lang_system"] = Locale.getDefault().language

    properties["os_type"] = DeviceUtils.getOSType()

    properties["mos"] = OSUtil.getCustomOS(Build.BRAND)
    properties["mosv"] = OSUtil.getCustomOSVersion(Build.BRAND)

    properties["device_id5"] = TapIdentifierUtil.getUniqueDeviceId(options.context)

    properties["channel"] = options.channel

    // init 内置 properties
    properties["device_id1"] = DeviceUtils.getIMEI(options.context)
    properties["android_id"] = TapIdentifierUtil.getAndroidID(options.context)
    properties["gid"] = gidService?.getGid()
    properties["tdid"] = gidService?.getTdid()

    // RegionType.CN stores the OAID under "oaid", and RegionType.GLOBAL stores the GAID under
    // "device_id2"; apply returns the key string itself.
    val identifierKey = when (options.region) {
      RegionType.CN -> "oaid".apply {
        properties[this] = TapDB.getInstance().getOAID().also {
          Log.i("PredefinedProvider", "oaid: $it")
        }
      }

      RegionType.GLOBAL -> "device_id2".apply {
        properties[this] = TapDB.getInstance().getGAID().also {
          Log.i("PredefinedProvider", "gaid: $it")
        }
      }
    }

    properties["open_id"] = TapIdentifierUtil.getOpenId()
    properties["android_id"] = TapIdentifierUtil.getAndroidID(options.context)
    // A fresh random id is generated on every call, so no two events share one.
    properties["t_log_id"] = UUID.randomUUID().toString()
    properties["session_uuid"] = eventContext.sessionId
    properties["timestamp"] = System.currentTimeMillis()
    // incrementAndGet gives each event a rising index from the shared counter; a counter at 4
    // yields 5.
    properties["event_index"] = eventContext.eventIndex.incrementAndGet()

    // When false, the key is left out rather than stored as false.
    if (isAutomaticallyLog) properties["is_automatically_log"] = true

    return properties
  }
}
