package app.delegate

import android.os.Handler
import android.os.Looper

/** Receives menu callbacks from an ActionMenuView. */
interface MenuCallback

/** A menu. */
class MenuModel

/** A menu item; [subMenu] is null for a plain item. */
class MenuEntry(@JvmField val subMenu: MenuModel?)

/** One showing level of a cascading popup. */
class PopupEntry(@JvmField val menu: MenuModel)

/** A popup whose menu levels show side by side, outermost first in [entries]. */
class CascadingPopup {
    /**
     * Hover switches are posted here, on the main looper, after a delay.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val entries = ArrayList<PopupEntry>()
}

/**
 * The delayed submenu switch that a hover schedules: [next] and every level after it close, then
 * the hovered item's submenu, if it has one, opens as the new last level.
 */
class HoverRunnable(
    @JvmField val adapter: DelegateAdapter,
    @JvmField val next: PopupEntry?,
    @JvmField val item: MenuEntry?,
    @JvmField val menu: MenuModel?,
    @JvmField val type: Int
) : Runnable {
    override fun run() {
        // The adapter's target must be a CascadingPopup, else this cast throws.
        val entries = (adapter.target as CascadingPopup).entries
        // A null next, or one no longer showing, closes nothing.
        val index = if (next == null) -1 else entries.indexOf(next)
        if (index >= 0) {
            // Clearing from index to the end closes next and every deeper level at once.
            entries.subList(index, entries.size).clear()
        }
        val subMenu = item?.subMenu
        // A plain item opens no level; the popup only loses the closed ones.
        if (subMenu != null) {
            entries.add(PopupEntry(subMenu))
        }
    }
}
