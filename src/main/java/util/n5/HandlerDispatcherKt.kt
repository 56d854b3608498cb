/*
 * Provides a main-looper coroutine dispatcher, a helper that creates asynchronous Handlers, and a
 * suspend function that waits for the next display frame. awaitFrame uses the cached Choreographer
 * when one is set. Otherwise it moves to the main thread, dispatching there if it is not already
 * on it, caches that thread's Choreographer and posts a frame callback. The callback resumes the
 * caller with the frame time on Dispatchers.Main without a further dispatch. The volatile
 * choreographer field is the only shared state, and it is written only from the main thread.
 */
package util.n5

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import util.m.n0

public const val MAX_DELAY: Long = 4611686018427387903L

@Volatile
private var choreographer: Choreographer? = null

@JvmField
@Deprecated(
        level = DeprecationLevel.HIDDEN,
        message = "Use Dispatchers.Main instead"
        )
/**
 * Any exception while building the dispatcher is swallowed by runCatching, which leaves this value
 * null.
 */
public val mainDispatcher: e? = runCatching { d(createHandler(Looper.getMainLooper(), true)) }.getOrNull()

@n0
public fun createHandler(looper: Looper, async: Boolean): Handler {
    // A synchronous request gets a plain Handler, with no reflection involved.
    if (!async) return Handler(looper)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // On API 28 and later, the public static factory is reached by reflection and invoked with
        // a null receiver.
        return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
    } else {
        try {
            // Before API 28, the hidden (Looper, Callback, boolean) constructor is used with async
            // set to true; only NoSuchMethodException falls back to a plain Handler, so other
            // reflection errors propagate.
            return Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType).newInstance(looper, null, true)
        } catch (ignored: NoSuchMethodException) {
            return Handler(looper)
        }
    }
}
private fun resumeOnFrame(choreographer: Choreographer, cont: CancellableContinuation<Long>) {
    choreographer.postFrameCallback() {
        resumeWithFrameTime(cont, it)
    }
}
private fun resumeWithFrameTime(cont: CancellableContinuation<Long>, frameTime: Long) {
    // The frame callback already runs on the Choreographer's looper, so the continuation resumes
    // in place rather than being reposted to Main.
    with(cont) { Dispatchers.Main.resumeUndispatched(frameTime) }
}
public suspend fun awaitFrame(): Long {
    val current = choreographer
    // The fast path skips the thread hop once a Choreographer has been cached.
    return if (current != null) suspendCancellableCoroutine<Long> { resumeOnFrame(current, it) } else awaitFrameOnMain()
}
private suspend fun awaitFrameOnMain(): Long =
        suspendCancellableCoroutine { cont ->
            if (Looper.myLooper() === Looper.getMainLooper()) {
                resumeOnMainFrame(cont)
            } else {
                // Choreographer.getInstance is per-thread, so the lookup is posted to the main
                // thread to get the main Choreographer.
                Dispatchers.Main.dispatch(cont.context, Runnable { resumeOnMainFrame(cont) })
            }
        }
private fun resumeOnMainFrame(cont: CancellableContinuation<Long>) {
    // The Choreographer is fetched lazily on first use and reused for every later frame wait.
    if (choreographer == null) {
        choreographer = Choreographer.getInstance()
    }
    resumeOnFrame(choreographer!!, cont)
}

@JvmName(name = "from")
@JvmOverloads
public fun Handler.asCoroutineDispatcher(name: String? = null): e = d(this, name)
