// Stand-in for appcompat's Toolbar: only the fields that the app reads, under the names it reads.
package androidx.appcompat.widget;

import app.view.MenuContributor;
import java.util.concurrent.CopyOnWriteArrayList;

public class Toolbar {
    /** The toolbar's ActionMenuView. */
    public ActionMenuView menuView = new ActionMenuView();
    /** The menu host. */
    public MenuHost menuHost = new MenuHost();

    public static class MenuHost {
        public final CopyOnWriteArrayList<MenuContributor> menuProviders = new CopyOnWriteArrayList<>();
    }
}
