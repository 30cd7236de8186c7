/*
 * Drives the home activity from a signed-in start and checks, with settle between steps so the
 * main looper can apply each change, that selecting a tab moves the view pager and sets the
 * toolbar title. Back is checked in order: it first pops the home tab's child back stack, and only
 * on a tab's first screen does it raise the exit prompt, whose negative button keeps the activity
 * and whose positive button finishes it. The last test rebuilds the activity through its
 * controller and repeats the prompt check on a second tab.
 */
package com.alrevik.kitapyurdulibrary;

import android.content.DialogInterface;

import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import static com.alrevik.kitapyurdulibrary.LibraryBookTest.homeScreens;
import static com.alrevik.kitapyurdulibrary.LibraryTest.openHome;
import static com.alrevik.kitapyurdulibrary.LibraryTest.row;
import static com.alrevik.kitapyurdulibrary.LibraryTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home activity: tabs switch pages, back pops a tab's inner screens first and asks
 * before leaving from a tab's first screen.
 */
public class HomeActivityTest extends AppTestCase {

    @Test
    public void tabsSwitchPages() {
        // openHome returns only once the tab count is 5 and the first list page has loaded, so tab
        // indices 0 to 4 exist here.
        HomeActivity home = openHome();
        TabLayout tabs = home.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        settle();
        assertEquals(1, home.viewPager.getCurrentItem());
        // Tab 1 is the page whose toolbar title is the edit_shelves string.
        assertEquals(home.getString(R.string.edit_shelves), title(home));
        tabs.getTabAt(4).select();
        settle();
        assertEquals(4, home.viewPager.getCurrentItem());
        tabs.getTabAt(0).select();
        settle();
        assertEquals(0, home.viewPager.getCurrentItem());
        assertEquals(home.getString(R.string.my_library), title(home));
    }

    @Test
    public void backPopsTheInnerScreenThenAsksToExit() {
        HomeActivity home = openHome();
        // Tapping the first book pushes a book screen onto the home tab's child fragment manager,
        // so its back stack holds one entry.
        row(home, R.id.libraryProductList, 0).performClick();
        settle();
        assertEquals(1, homeScreens().getBackStackEntryCount());
        home.onBackPressed();
        settle();
        assertEquals(0, homeScreens().getBackStackEntryCount());
        // That first back only pops the inner screen, so no alert may be showing yet.
        assertNull(alertMessage());

        home.onBackPressed();
        assertEquals(home.getString(R.string.confirm_exit), alertMessage());
        // The negative button only closes the prompt; the activity must not start finishing.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAsksToExitAfterTheScreenIsRecreated() {
        // recreate() destroys and rebuilds HomeActivity as a rotation does; the new instance sets
        // up its pager again, so the test waits for five pages before touching the tabs.
        HomeActivity home = signedInHomeController().recreate().get();
        waitUntil("the tabs again", () -> home.viewPager.getAdapter().getCount() == 5);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
        assertEquals(home.getString(R.string.edit_shelves), title(home));
        home.onBackPressed();
        // Back on tab 1's first screen of the rebuilt activity must still reach the exit prompt.
        assertEquals(home.getString(R.string.confirm_exit), alertMessage());
    }
}
