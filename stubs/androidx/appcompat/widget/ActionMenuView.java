// Stand-in for appcompat's ActionMenuView: only the fields that the app reads, under the names it reads.
package androidx.appcompat.widget;

import app.delegate.MenuCallback;

public class ActionMenuView {
    /** The menu callback. */
    public MenuCallback menuCallback;
    /** The presenter, with its overflow popup. */
    public Presenter presenter = new Presenter();

    public static class Presenter {
        public OverflowPopup overflowPopup = new OverflowPopup();
    }

    public static class OverflowPopup {
        public boolean showing;

        public boolean isShowing() {
            return showing;
        }
    }
}
