/*
 * Checks the adapter's cascading-popup hover handling on the main looper, where a submenu switch
 * waits 200 ms, and menu dispatch from an ActionMenuView to the toolbar's menu providers.
 */
package app.delegate

import android.os.Looper.getMainLooper
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentMenuProvider
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val root = MenuModel()
    private val sub = MenuModel()
    private val popup = CascadingPopup()
    private val adapter = DelegateAdapter(popup, 0)

    private fun showing(wait: Long): List<MenuModel> {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(wait))
        return popup.entries.map { it.menu }
    }

    @Test
    fun hoverSwitchesSubmenuAfterDelay() {
        popup.entries.add(PopupEntry(root))
        popup.entries.add(PopupEntry(MenuModel()))
        adapter.onItemHoverEnter(root, MenuEntry(sub))
        // At 199 ms nothing has changed; one more millisecond runs the switch, closing the level
        // after root and opening sub.
        assertEquals(2, showing(199).size)
        assertEquals(listOf(root, sub), showing(1))
    }

    @Test
    fun hoverOnHiddenMenuOrExitSwitchesNothing() {
        popup.entries.add(PopupEntry(root))
        // A menu that is not showing in the popup schedules no switch.
        adapter.onItemHoverEnter(MenuModel(), MenuEntry(sub))
        assertEquals(listOf(root), showing(500))
        adapter.onItemHoverEnter(root, MenuEntry(sub))
        // clear on the same menu cancels the switch scheduled just before.
        adapter.clear(root, null)
        assertEquals(listOf(root), showing(500))
    }

    @Test
    fun dispatchReachesMenuProvidersUnlessOverflowShows() {
        val toolbar = Toolbar()
        val provider = FragmentMenuProvider()
        toolbar.menuHost.menuProviders.add(provider)
        val menuView = ActionMenuView()
        menuView.menuCallback = DelegateAdapter(toolbar, 0)
        val menu = MenuModel()
        DelegateAdapter(menuView, 1).dispatch(menu)
        // With the overflow popup showing, the second dispatch does not reach the provider, so
        // only the first menu is prepared.
        toolbar.menuView.presenter.overflowPopup.showing = true
        DelegateAdapter(toolbar, 0).dispatch(MenuModel())
        assertEquals(listOf(menu), provider.host.preparedMenus)
    }
}
