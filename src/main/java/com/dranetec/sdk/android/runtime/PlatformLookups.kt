/*
 * The device and app lookups behind handleEffect's query branches. Each reads the real Android
 * API through the Context that startRuntime kept; without it, each is Failure(InitializationFailed).
 */
package com.dranetec.sdk.android.runtime

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.BatteryManager
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.api.ForegroundService
import com.dranetec.sdk.android.api.PowerManagerApiKt
import com.dranetec.sdk.android.toSdkResult
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidShellStartForegroundServiceInternalCallId
import com.dranetec.sdk.android.types.AndroidSystemApi
import com.dranetec.sdk.android.types.ApplicationExitInfo
import com.dranetec.sdk.android.types.Effect
import com.dranetec.sdk.android.types.ForegroundNotificationParams
import com.dranetec.sdk.android.types.ForegroundServiceType
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTInt
import com.dranetec.sdk.android.types.HTOptional
import com.dranetec.sdk.android.types.HTString
import com.dranetec.sdk.android.types.toHtResult

/**
 * Built only by getBatteryStatus: level is BatteryManager's BATTERY_PROPERTY_CAPACITY reading,
 * passed through unchanged, and isCharging is BatteryManager.isCharging read at the same moment.
 */
data class HTBatteryStatus(val level: HTInt, val isCharging: HTBoolean)

/**
 * Filled by getAppData from this app's PackageInfo. versionName stays null when the manifest sets
 * none. versionCode is longVersionCode, which holds versionCodeMajor in its upper 32 bits and
 * versionCode in the lower.
 */
data class DraneTecAppData(val packageName: String, val versionName: String?, val versionCode: Long)

/**
 * Fails in two ways: an unset Context passes its failure through, and a service that
 * getSystemService returns as null becomes NullResult(SystemService). The reified T picks the
 * service by class, so systemService<SensorManager>() needs no name constant.
 */
internal inline fun <reified T : Any> systemService(): Result<T, AndroidError> =
    applicationContext().flatMap { context ->
        context.getSystemService(T::class.java)?.let { Result.Success(it) }
            ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.SystemService))
    }

/**
 * Gives the raw platform answer, PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1),
 * without turning it into a Boolean. The only failure is an unset Context.
 */
internal fun checkSelfPermission(permission: String): Result<Int, AndroidError> =
    applicationContext().map { it.checkSelfPermission(permission) }

/** The last exit that Android recorded for this app, null when there is none. */
internal fun getHistoricalProcessExitReasons(): Result<ApplicationExitInfo?, AndroidError> =
    systemService<ActivityManager>().map { activityManager ->
        activityManager.getHistoricalProcessExitReasons(null, 0, 1).firstOrNull()?.let {
            // The arguments ask for this app's own package (null), every process (pid 0) and at
            // most one record. Android lists the newest record first, so firstOrNull is the
            // latest. A missing description becomes an empty string.
            ApplicationExitInfo(HTInt(it.reason), HTInt(it.status), HTString(it.description ?: ""))
        }
    }

/** The app's manifest meta-data under key, null when the key is absent or of another type. */
@Suppress("DEPRECATION")
private inline fun <reified T> getManifestMetadataValue(key: HTString): Result<T?, AndroidError> =
    applicationContext().map { context ->
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key.value) as? T
    }

/**
 * The meta-data Bundle keeps each value in the type Android parsed from the manifest, and as?
 * yields null on a mismatch. For example, android:value="true" is stored as a Boolean, so only
 * this variant returns it and the String variant gives null.
 */
internal fun getManifestMetadataValueBoolean(key: HTString) = getManifestMetadataValue<Boolean>(key)
/**
 * A value written as "1.5" is stored as a Float, but "1" is stored as an Int. So this variant
 * reads "1" as null, and only getManifestMetadataValueInt returns it.
 */
internal fun getManifestMetadataValueFloat(key: HTString) = getManifestMetadataValue<Float>(key)
internal fun getManifestMetadataValueInt(key: HTString) = getManifestMetadataValue<Int>(key)
internal fun getManifestMetadataValueString(key: HTString) = getManifestMetadataValue<String>(key)

/** Whether the app is exempt from battery optimizations. */
internal fun getPowerManagerStatus(): Result<Boolean, AndroidError> =
    PowerManagerApiKt.getPowerManagerStatus().map { it.isIgnoringBatteryOptimizations }

/**
 * Only the GPS provider is checked; the network provider's state does not count.
 */
internal fun isGpsProviderEnabled(): Result<Boolean, AndroidError> =
    systemService<LocationManager>().map { it.isProviderEnabled(LocationManager.GPS_PROVIDER) }

internal fun getBatteryStatus(): Result<HTBatteryStatus, AndroidError> =
    systemService<BatteryManager>().map {
        // Reads BatteryManager's properties rather than a battery broadcast's extras. That lets
        // the battery receiver call it on each change without looking at the Intent.
        HTBatteryStatus(HTInt(it.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)), HTBoolean(it.isCharging))
    }

/**
 * orEmpty covers a null array, mapNotNull drops features without a name (the OpenGL ES version
 * entry has none), and toSet removes repeats.
 */
internal fun getSystemFeatures(): Result<Set<String>, AndroidError> =
    applicationContext().map { context ->
        context.packageManager.systemAvailableFeatures.orEmpty().mapNotNull { it.name }.toSet()
    }

internal fun getAppData(): Result<DraneTecAppData, AndroidError> =
    applicationContext().map { context ->
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Flags 0 asks for no extra sections, which is enough for the name and versions of the
        // app's own package.
        DraneTecAppData(packageInfo.packageName, packageInfo.versionName, packageInfo.longVersionCode)
    }

/** Starts the foreground service, which confirms the start itself. */
internal fun startForegroundService(
    internalCallId: AndroidShellStartForegroundServiceInternalCallId,
    foregroundNotificationParams: HTOptional<ForegroundNotificationParams>,
    foregroundServiceType: ForegroundServiceType,
): Result<Unit, AndroidError> = applicationContext().flatMap { context ->
    runCatching {
        // Any exception thrown while building the intent or starting the service is caught by
        // runCatching and turned into the returned Result by toSdkResult. So Success only means
        // the start request went through.
        context.startForegroundService(
            ForegroundService.intent(context, ForegroundService.ACTION_START, internalCallId, foregroundNotificationParams)
                .putExtra(ForegroundService.EXTRA_TYPE, foregroundServiceType.serviceInfoType)
        )
        // startForegroundService returns a ComponentName; Unit makes the block match Result<Unit,
        // AndroidError>.
        Unit
    }.toSdkResult()
}

internal fun createNotificationChannel(effect: Effect.CreateNotificationChannel): Result<Unit, AndroidError> =
    systemService<NotificationManager>().map {
        // effect.importance.value goes straight into NotificationChannel, so it has to be one of
        // the NotificationManager importance levels.
        it.createNotificationChannel(
            NotificationChannel(effect.channelId.value, effect.channelName.value, effect.importance.value)
        )
    }

/** The id of the app's resource of that type and name, a failure when there is none. */
private fun getResourceId(name: HTString, type: String): Result<Int, AndroidError> =
    applicationContext().flatMap { context ->
        context.resources.getIdentifier(name.value, type, context.packageName).takeIf { it != 0 }
            ?.let { Result.Success(it) }
            ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.Resources))
    }

/**
 * Always reports one GetResourceStringCompleted, even on failure, and ignores what handleAction
 * returns. The handleAction parameter lets another sink take the Action in place of the core.
 */
internal fun handleGetResourceString(
    effect: Effect.GetResourceString,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // Two steps: the name becomes a resource id, then the Context reads that string. A failure at
    // either step becomes the Failure carried in the Action.
    val string = getResourceId(effect.hTString, "string").flatMap { id ->
        applicationContext().map { HTString(it.getString(id)) }
    }
    // The shell answers this itself, so pluginId is null.
    handleAction(
        Action.GetResourceStringCompleted(effect.androidShellGetResourceStringInternalCallId, string.toHtResult(), null)
    )
}

internal fun handleGetResourceDrawable(
    effect: Effect.GetResourceDrawable,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // Reports only the drawable's resource id as an HTInt, never the drawable itself. An unknown
    // name arrives as the Failure from getResourceId, and pluginId is null as for strings.
    handleAction(
        Action.GetResourceDrawableCompleted(
            effect.androidShellGetResourceDrawableInternalCallId,
            getResourceId(effect.hTString, "drawable").map(::HTInt).toHtResult(),
            null
        )
    )
}
