package app.crash

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Executor

/** Keeps the crashes recorded since the last send, and tells when the unsent reports are handled. */
class CrashController(@JvmField val reportManager: ReportManager, @JvmField val worker: CrashWorker) {
    /**
     * Completed once unsent reports are handled; waiters on its task resume then.
     */
    @JvmField val unsentReportsHandled = TaskCompletionSource<Void?>()
    @JvmField val crashes = ArrayList<Any>()

    companion object {
        /** Queues the crashes recorded since the last send in the report manager. */
        fun prepare(controller: CrashController) {
            // Copy to queued before clearing, or the recorded crashes are lost.
            controller.reportManager.queued.addAll(controller.crashes)
            controller.crashes.clear()
        }
    }
}

/** Runs the crash reporter's background work. */
class CrashWorker(@JvmField val executor: Executor)
