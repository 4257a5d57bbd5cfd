package app.scheduling

import app.time.TimeSource

/** A condition that a scheduled job waits for. */
enum class JobFlag { DEVICE_IDLE }

/** The delay settings of every send priority, on one clock. */
class SchedulingConfig(@JvmField val clock: TimeSource, @JvmField val configs: Map<Any?, Any?>)
