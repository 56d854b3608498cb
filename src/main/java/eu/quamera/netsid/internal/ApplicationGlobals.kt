package eu.quamera.netsid.internal

import android.app.Activity
import android.app.Application
import java.lang.ref.WeakReference
import util.otp2.OtpModel
import util.otp2.OtpSdk
import util.otp2.ServerManager

/** The app's Application: creates the OTP SDK at start and keeps the state the screens share. */
class ApplicationGlobals : Application() {

    /** The screens that registered, oldest first; finished or collected ones drop out. */
    private val activities = ArrayList<WeakReference<Activity>>()

    override fun onCreate() {
        super.onCreate()
        // The SDK is created once, before any screen asks for it.
        sdk = OtpSdk.initialize(this, getString(R.string.app_version), false)
    }

    fun registerActivity(activity: Activity) {
        activities.removeAll { it.get()?.isFinishing ?: true }
        activities.add(WeakReference(activity))
    }

    /**
     * The session id of an activation that was started (a session is stored) but not finished, or
     * null.
     */
    fun getActivation(): String? {
        if (!OtpSdk.hasSession() || OtpSdk.isActivated()) {
            return null
        }
        return sdk.storage.getString("sessionIDREC")
    }

    companion object {
        private lateinit var sdk: OtpSdk

        /** Marks a PIN authentication that waits for its answer; no screen marks one yet (see the README). */
        @Volatile
        private var authInProgress = false

        @Volatile
        private var loggedIn = false

        fun getOtpSdk(): OtpSdk = sdk

        /** Chooses the factor (HAVE1 or HAVE2) the SDK generates passwords for. */
        fun setHaveMode(mode: OtpModel.HaveMode) {
            ServerManager.setAppMode(mode)
        }

        fun setLoggedIn(loggedIn: Boolean) {
            this.loggedIn = loggedIn
        }

        /** Throws while a PIN authentication is marked as waiting for its answer. */
        fun assertNotAuthInProgress() {
            check(!authInProgress) { "An authentication is already in progress" }
        }
    }
}
