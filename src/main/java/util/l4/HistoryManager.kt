package util.l4

import android.content.Context

/** The app's own record of an identification made on this device, kept beside the SDK's storage. */
object HistoryManager {

    /** Name of the preferences file, and of its one key, that SplashActivity reads. */
    private const val PREF_UNIQUE_ID = "PREF_UNIQUE_ID"

    /** Forgets the identification, so the next start routes as on a new device. */
    fun clearHistory(context: Context) {
        context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
