// Stand-in for the fragment library's menu provider: its fragment host keeps the menus it was asked to prepare.
package androidx.fragment.app;

import app.delegate.MenuModel;
import app.view.MenuContributor;
import java.util.ArrayList;
import java.util.List;

public class s0_2 implements MenuContributor {
    /** The fragment host. */
    public final Host a = new Host();

    public static class Host {
        public final List<MenuModel> preparedMenus = new ArrayList<>();

        /** Prepares the menu. */
        public void m(MenuModel menu) {
            preparedMenus.add(menu);
        }
    }
}
