package app.widget

import android.view.MenuItem
import app.delegate.MenuEntry
import app.delegate.MenuModel
import app.scheduling.JobFlag

/** Hears the pointer entering and leaving the items of a menu. */
interface ItemHoverListener {
    fun onItemHoverEnter(menu: MenuModel?, item: MenuEntry?)

    /**
     * item here is an android MenuItem, not a MenuEntry; the call cancels a pending hover switch.
     */
    fun clear(menu: MenuModel?, item: MenuItem?)
}

/** Builds the delay settings of one send priority; delays are in milliseconds. */
class ValueBuilder(@JvmField val type: Int) {
    @JvmField var delta = 0L
    @JvmField var maxAllowedDelay = 0L
    /**
     * Null flags stay null in the built Value.
     */
    @JvmField var flags: Set<JobFlag>? = null

    fun build(): Value = Value(delta, maxAllowedDelay, flags)

    data class Value(val delta: Long, val maxAllowedDelay: Long, val flags: Set<JobFlag>?)
}
