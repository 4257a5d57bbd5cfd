// Stand-in for the crash-report service: it keeps the queued reports and, once sent, the sent ones.
package app.crash

import app.settings.AppSettings
import java.util.concurrent.Executor

class ReportManager {
    @JvmField val queued = ArrayList<Any>()
    @JvmField val sent = ArrayList<Any>()

    /** Sends every queued report on [executor]. */
    fun sendReports(settings: AppSettings?, executor: Executor) {
        val reports = ArrayList(queued)
        queued.clear()
        executor.execute { sent.addAll(reports) }
    }
}
