/*
 * Checks the one-shot platform lookups. Each effect carries an internal call id; the runtime reads
 * the answer from Android's package manager, system services, resources or shared preferences and
 * sends a completed action with that id to the core. Robolectric shadows set up the device state
 * first, and no looper is idled, so each lookup is answered during emit and the list follows emit
 * order. The last test also covers effects that send no action back: creating a notification
 * channel, and a crash that throws out of emit.
 */
package com.dranetec.sdk.android.runtime

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo.REASON_ANR
import android.app.ApplicationExitInfo.REASON_CRASH
import android.app.NotificationManager
import android.content.Context
import android.content.pm.FeatureInfo
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.PowerManager
import com.dranetec.sdk.android.core.DraneTecCore
import com.dranetec.sdk.android.runtime.migration.PRE_RUST_SDK_PREFERENCES
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidSystemApi
import com.dranetec.sdk.android.types.ApplicationExitInfo
import com.dranetec.sdk.android.types.Effect
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTInt
import com.dranetec.sdk.android.types.HTMap
import com.dranetec.sdk.android.types.HTOptional
import com.dranetec.sdk.android.types.HTResult
import com.dranetec.sdk.android.types.HTString
import com.dranetec.sdk.android.types.InternalCallId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

@RunWith(RobolectricTestRunner::class)
class PlatformLookupsTest {
    private lateinit var app: Application

    @Before
    fun start() {
        app = RuntimeEnvironment.getApplication()
        startRuntime(app)
        DraneTecCore.actions.clear()
    }

    private fun id(n: Long) = InternalCallId(n)
    private fun key(k: String) = HTString(k)
    /**
     * The !! fails the test if the shadow application has no such system service.
     */
    private inline fun <reified T : Any> service(): T = app.getSystemService(T::class.java)!!
    /**
     * Edits to this package info are what the metadata and app-data lookups below are expected to
     * read.
     */
    private fun packageInfo() = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)

    @Test
    fun manifestMetadataIsReadUnderItsKeyAndAnAbsentKeyIsNull() {
        // One value of each of the four supported types, each under its own key.
        packageInfo().applicationInfo!!.metaData = Bundle().apply {
            putInt("int", 7); putFloat("float", 1.5f); putString("string", "v"); putBoolean("boolean", true)
        }
        DraneTecCore.emit(Effect.GetManifestMetadataValueInt(id(11), key("int")))
        DraneTecCore.emit(Effect.GetManifestMetadataValueFloat(id(12), key("float")))
        DraneTecCore.emit(Effect.GetManifestMetadataValueString(id(13), key("string")))
        DraneTecCore.emit(Effect.GetManifestMetadataValueBoolean(id(14), key("boolean")))
        // A key that is not in the bundle is answered with Success(null), not with a failure.
        DraneTecCore.emit(Effect.GetManifestMetadataValueInt(id(15), key("absent")))
        assertEquals(
            listOf(
                Action.GetManifestMetadataValueIntCompleted(id(11), HTResult.Success(7), null),
                Action.GetManifestMetadataValueFloatCompleted(id(12), HTResult.Success(1.5f), null),
                Action.GetManifestMetadataValueStringCompleted(id(13), HTResult.Success("v"), null),
                Action.GetManifestMetadataValueBooleanCompleted(id(14), HTResult.Success(true), null),
                Action.GetManifestMetadataValueIntCompleted(id(15), HTResult.Success(null), null),
            ),
            DraneTecCore.actions
        )
    }

    /**
     * Android's PERMISSION_GRANTED and PERMISSION_DENIED values, 0 and -1, are passed to the core
     * unchanged as HTInt.
     */
    @Test
    fun permissionChecksAnswerGrantedZeroAndDeniedMinusOne() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(app).denyPermissions(CAMERA)
        DraneTecCore.emit(Effect.CheckSelfPermission(id(11), key(ACCESS_FINE_LOCATION)))
        DraneTecCore.emit(Effect.CheckSelfPermission(id(12), key(CAMERA)))
        assertEquals(
            listOf(
                Action.CheckSelfPermissionCompleted(id(11), HTInt(0), null),
                Action.CheckSelfPermissionCompleted(id(12), HTInt(-1), null),
            ),
            DraneTecCore.actions
        )
    }

    @Test
    fun deviceStatusLookupsReportWhatAndroidHolds() {
        val gles = FeatureInfo().apply { reqGlEsVersion = 0x30000 } // a feature without a name
        // Only the named feature may appear in the answer, so a feature without a name must be
        // left out of the set.
        for (feature in listOf(FeatureInfo().apply { name = "com.example.feature" }, gles)) {
            shadowOf(app.packageManager).addSystemAvailableFeature(feature)
        }
        shadowOf(service<PowerManager>()).setIgnoringBatteryOptimizations(app.packageName, true)
        shadowOf(service<LocationManager>()).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(service<LocationManager>()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(service<BatteryManager>()).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42)
        shadowOf(service<BatteryManager>()).setIsCharging(true)
        // Worked number: 3 × 2^32 + 21 = 12884901909, which must come back whole in
        // DraneTecAppData.
        val versionCode = (3L shl 32) + 21 // wider than an Int
        packageInfo().apply { versionName = "2.1"; longVersionCode = versionCode }

        DraneTecCore.emit(Effect.GetSystemFeatures(id(11)))
        DraneTecCore.emit(Effect.GetPowerManagerStatus(id(12)))
        DraneTecCore.emit(Effect.CheckGPSProviderAvailability(id(13)))
        DraneTecCore.emit(Effect.GetBatteryStatus(id(14)))
        DraneTecCore.emit(Effect.GetAppData(id(15)))
        // Emitted before any exit has been added, so this answer must be None.
        DraneTecCore.emit(Effect.GetApplicationExitInfo(id(16)))
        val exits = shadowOf(service<ActivityManager>())
        // The crash is added first and the ANR second; the lookup for id 17 must answer with the
        // ANR described "last", with reason and status passed through.
        for ((reason, description) in listOf(REASON_CRASH to "older", REASON_ANR to "last")) {
            val exit = ApplicationExitInfoBuilder.newBuilder().setProcessName(app.packageName)
            exits.addApplicationExitInfo(exit.setReason(reason).setStatus(3).setDescription(description).build())
        }
        // Capacity 42 and charging true, taken from the battery manager settings above.
        val battery = HTBatteryStatus(HTInt(42), HTBoolean(true))
        val appData = DraneTecAppData(app.packageName, "2.1", versionCode)
        val lastExit = ApplicationExitInfo(HTInt(REASON_ANR), HTInt(3), HTString("last"))
        DraneTecCore.emit(Effect.GetApplicationExitInfo(id(17)))

        assertEquals(
            listOf(
                Action.GetSystemFeaturesCompleted(id(11), HTResult.Success(setOf("com.example.feature")), null),
                Action.GetPowerManagerStatusCompleted(id(12), HTResult.Success(true), null),
                Action.CheckGPSProviderAvailabilityCompleted(id(13), HTResult.Success(true), null),
                Action.GetBatteryStatusCompleted(id(14), HTResult.Success(battery), null),
                Action.GetAppDataCompleted(id(15), HTResult.Success(appData), null),
                Action.GetApplicationExitInfoCompleted(id(16), HTOptional.None(), null),
                Action.GetApplicationExitInfoCompleted(id(17), HTOptional.Some(lastExit), null),
            ),
            DraneTecCore.actions
        )
    }

    @Test
    fun resourcesPreRustStateChannelsAndCrash() {
        // Resource names that do not exist are answered with a NullResult(Resources) failure, for
        // strings and drawables alike.
        DraneTecCore.emit(Effect.GetResourceString(id(11), key("no_such_string")))
        DraneTecCore.emit(Effect.GetResourceDrawable(id(12), key("no_such_drawable")))
        // Asked before the preferences file has any entries, so the answer must be None.
        DraneTecCore.emit(Effect.GetPreRustSdkState(id(13)))
        // commit() writes right away, so the lookup for id 14 sees both entries; the int 2 is
        // expected back as the string "2".
        app.getSharedPreferences(PRE_RUST_SDK_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("publishableKey", "pk").putInt("count", 2).commit()
        DraneTecCore.emit(Effect.GetPreRustSdkState(id(14)))
        val missing = HTResult.Failure(AndroidError.NullResult(AndroidSystemApi.Resources))
        val state = HTMap(mapOf(key("publishableKey") to key("pk"), key("count") to key("2")))
        assertEquals(
            listOf(
                Action.GetResourceStringCompleted(id(11), missing, null),
                Action.GetResourceDrawableCompleted(id(12), missing, null),
                Action.GetPreRustSdkStateCompleted(id(13), HTOptional.None(), null),
                Action.GetPreRustSdkStateCompleted(id(14), HTOptional.Some(state), null),
            ),
            DraneTecCore.actions
        )

        val importance = HTInt(NotificationManager.IMPORTANCE_LOW)
        // The channel is created with id "trips", name "Trips" and low importance; it sends no
        // action, so the check reads the channel back from the notification manager.
        DraneTecCore.emit(Effect.CreateNotificationChannel(key("trips"), key("Trips"), importance))
        val channel = service<NotificationManager>().getNotificationChannel("trips")
        assertEquals("Trips" to NotificationManager.IMPORTANCE_LOW, channel.name to channel.importance)

        // The crash effect must throw out of emit, with the text the core sent as the message.
        val crash = assertThrows(Throwable::class.java) { DraneTecCore.emit(Effect.Crash(key("core gave up"))) }
        assertEquals("core gave up", crash.message)
    }
}
