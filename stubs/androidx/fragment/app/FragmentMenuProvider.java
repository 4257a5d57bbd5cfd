// Stand-in for the fragment library's menu provider: its fragment host keeps the menus it was asked to prepare.
package androidx.fragment.app;

import app.delegate.MenuModel;
import app.view.MenuContributor;
import java.util.ArrayList;
import java.util.List;

public class FragmentMenuProvider implements MenuContributor {
    /** The fragment host. */
    public final Host host = new Host();

    public static class Host {
        public final List<MenuModel> preparedMenus = new ArrayList<>();

        /** Prepares the menu. */
        public void prepareMenu(MenuModel menu) {
            preparedMenus.add(menu);
        }
    }
}
