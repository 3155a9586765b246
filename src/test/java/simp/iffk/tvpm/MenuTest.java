/*
 * Checks the menu screen opened from the home. Its two page buttons open view intents, share opens
 * a chooser around a plain-text send, and the wish-list button finishes the menu with RESULT_OK,
 * which the home turns into a wish-list start carrying the dates. Back, by button or by key,
 * finishes with RESULT_CANCELED and no data, and the home then starts nothing. openMenu clicks the
 * home's menu button and runs the activity that click started through startNext. The last test
 * checks that the about-us screen shows its heading.
 */
package simp.iffk.tvpm;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;

import simp.iffk.tvpm.util.Constants;
import simp.iffk.tvpm.views.activities.AboutUsActivity;
import simp.iffk.tvpm.views.activities.MainActivity;
import simp.iffk.tvpm.views.activities.MenuActivity;
import simp.iffk.tvpm.views.activities.WishListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {

    private MenuActivity openMenu(MainActivity main) {
        main.findViewById(R.id.menuButton).performClick();
        // startNext is given the home and the expected class, so the menu runs as the activity the
        // home's click asked for.
        return startNext(main, MenuActivity.class);
    }

    @Test
    public void menuOpensTheWishListThePagesAndTheShareChooser() {
        MainActivity main = startHome();
        MenuActivity menu = openMenu(main);

        menu.findViewById(R.id.aboutIffkBtn).performClick();
        // getNextStartedActivity removes each intent it returns, so each click is checked against
        // the intent that click alone started.
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://cinemagala.example/", page.getDataString());
        menu.findViewById(R.id.aboutUsBtn).performClick();
        page = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://appstudio.example/", page.getDataString());

        menu.findViewById(R.id.shareNowBtn).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/"));
        // The page and share buttons leave the menu open; only the wish-list choice below finishes
        // it.
        assertFalse(menu.isFinishing());

        menu.findViewById(R.id.wishlistBtn).performClick();
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        // The menu's result is handed to the home by hand, with the menu's own intent as the
        // request, so the home reacts as if the menu had returned to it.
        shadowOf(main).receiveResult(menu.getIntent(), shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        Intent wishList = shadowOf(main).getNextStartedActivity();
        assertEquals(WishListActivity.class.getName(), wishList.getComponent().getClassName());
        // The wish list receives all four festival dates, the same count as the home's tabs.
        assertEquals(4, wishList.getParcelableArrayListExtra(Constants.INTENT_EXTRA_DATE_LIST).size());
    }

    @Test
    public void backAndHardwareBackCloseTheMenuWithNoResult() {
        MainActivity main = startHome();
        MenuActivity menu = openMenu(main);
        menu.findViewById(R.id.backButton).performClick();
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
        assertNull(shadowOf(menu).getResultIntent());

        menu = openMenu(main);
        // onKeyDown must report the back key as handled by returning true, besides finishing with
        // a cancelled result.
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
        assertNull(shadowOf(menu).getResultIntent());
        // The menu is reopened first, so this cancel goes back to the home through its second
        // request.
        shadowOf(main).receiveResult(menu.getIntent(), Activity.RESULT_CANCELED, null);
        // A cancelled result must not make the home start anything.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aboutUsShowsItsLayout() {
        AboutUsActivity aboutUs = start(AboutUsActivity.class);
        ArrayList<View> found = new ArrayList<>();
        // Searching the whole content root checks that exactly one view carries the heading text
        // and that it is actually on screen.
        aboutUs.findViewById(android.R.id.content).findViewsWithText(found, "About us", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
    }
}
