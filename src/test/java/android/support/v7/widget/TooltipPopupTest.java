/*
 * Checks under Robolectric that TooltipPopup.show puts its message in a new window beside an
 * anchor, and that hide takes that window away again. It counts the views the shadow window
 * manager holds before and after each call. It then shows a popup built from a themed application
 * context rather than an activity, and expects the newest window's layout params to carry the
 * anchor's application window token.
 */
package android.support.v7.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.appcompat.R;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.fenrovex.GameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class TooltipPopupTest {
    @Test
    public void showAddsTheTextBesideItsAnchorAndHideRemovesIt() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The shadow window manager lists each view added to it in order, so the size taken here
        // is the index the popup's window gets.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService("window"));
        int before = windows.getViews().size();
        View anchor = game.findViewById(com.fenrovex.R.id.helpPath);
        TooltipPopup popup = new TooltipPopup(game);

        popup.show(anchor, 5, 5, true, "Ayuda");
        assertTrue(popup.isShowing());
        // The popup's window is read at index `before` because it is added after the activity's
        // own windows.
        View shown = windows.getViews().get(before);
        assertEquals("Ayuda", ((TextView) shown.findViewById(R.id.message)).getText().toString());

        popup.hide();
        assertFalse(popup.isShowing());
        // A size back at `before` shows that hide removed exactly the one window show added.
        assertEquals(before, windows.getViews().size());

        // A themed context that is no activity has no window to lend the panel its token.
        new TooltipPopup(new ContextThemeWrapper(game.getApplication(), R.style.Theme_AppCompat))
                .show(anchor, 5, 5, true, "Ayuda");
        // The second popup is never hidden, so the last view in the list is taken as its panel.
        View panel = windows.getViews().get(windows.getViews().size() - 1);
        assertSame(anchor.getApplicationWindowToken(), ((WindowManager.LayoutParams) panel.getLayoutParams()).token);
    }
}
