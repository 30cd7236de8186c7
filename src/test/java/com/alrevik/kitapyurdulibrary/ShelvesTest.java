package com.alrevik.kitapyurdulibrary;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.dialog.ShelfDialogFragment;
import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.alrevik.kitapyurdulibrary.LibraryTest.count;
import static com.alrevik.kitapyurdulibrary.LibraryTest.openHome;
import static com.alrevik.kitapyurdulibrary.LibraryTest.row;
import static com.alrevik.kitapyurdulibrary.LibraryTest.shelf;
import static com.alrevik.kitapyurdulibrary.LibraryTest.title;
import static com.alrevik.kitapyurdulibrary.LibraryTest.toggleShelf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shelves tab: list, add (an empty name does nothing), rename, delete by swipe and in
 * bulk, and a shelf's name opening the library filtered by it.
 */
public class ShelvesTest extends AppTestCase {

    private static HomeActivity openShelves() {
        HomeActivity home = openHome();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil("the shelves", () -> count(home, R.id.shelfList) == 4);
        return home;
    }

    private static ShelfDialogFragment shelfDialog(HomeActivity home) {
        settle();
        return (ShelfDialogFragment) home.getFragmentManager().findFragmentByTag(ShelfDialogFragment.TAG);
    }

    @Test
    public void addRenameAndOpenAShelf() {
        HomeActivity home = openShelves();
        assertEquals("Rafsız Kitaplar 8", shelf(home, R.id.shelfList, 0));
        assertEquals("Yaz Tatili Okumaları 5", shelf(home, R.id.shelfList, 3));

        home.findViewById(R.id.addShelfButton).performClick();
        ShelfDialogFragment dialog = shelfDialog(home);
        int toasts = ShadowToast.shownToastCount();
        dialog.getView().findViewById(R.id.sendButton).performClick();
        settle();
        assertTrue(dialog.isAdded());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(4, count(home, R.id.shelfList));
        ((EditText) dialog.getView().findViewById(R.id.shelfName)).setText("Şiir");
        dialog.getView().findViewById(R.id.sendButton).performClick();
        waitUntil("the new shelf", () -> count(home, R.id.shelfList) == 5);
        assertEquals("Şiir 0", shelf(home, R.id.shelfList, 4));

        row(home, R.id.shelfList, 4).findViewById(R.id.editButton).performClick();
        ShelfDialogFragment rename = shelfDialog(home);
        assertEquals("Şiir", text(rename.getView(), R.id.shelfName));
        ((EditText) rename.getView().findViewById(R.id.shelfName)).setText("Şiirler");
        rename.getView().findViewById(R.id.sendButton).performClick();
        waitUntil("the new name", () -> !rename.isAdded());
        assertEquals("Şiirler 0", shelf(home, R.id.shelfList, 4));

        row(home, R.id.shelfList, 1).findViewById(R.id.definitionText).performClick();
        waitUntil("the shelf's books", () -> home.viewPager.getCurrentItem() == 0 && count(home, R.id.libraryProductList) == 7);
        assertEquals("Raf: Rus Klasikleri", title(home));
        waitUntil("the drawer", () -> count(home, R.id.libraryShelfList) == 6);
        assertEquals("Şiirler 0", shelf(home, R.id.libraryShelfList, 5));
    }

    /** Swipes a row away as ItemTouchHelper reports a finished swipe. */
    private static void swipe(HomeActivity home, int position) throws Exception {
        RecyclerView list = home.findViewById(R.id.shelfList);
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        settle();
    }

    @Test
    public void deleteBySwipeAndSeveralTogether() throws Exception {
        HomeActivity home = openShelves();
        swipe(home, 0);
        assertNull(alertMessage());
        swipe(home, 2);
        assertEquals("Favorilerim " + home.getString(R.string.delete_shelf_warning), alertMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the shelf deleted", () -> count(home, R.id.shelfList) == 3);
        assertEquals("\"Favorilerim\" rafı silindi.", ShadowToast.getTextOfLatestToast());

        // The row below the deleted one selects its own shelf.
        check(home, 1);
        check(home, 2);
        // The action mode's delete item, as the toolbar shows it.
        View delete = home.getWindow().getDecorView().findViewById(R.id.delete_button);
        assertEquals("2", ((ActionBarContextView) delete.getParent().getParent()).getTitle().toString());
        delete.performClick();
        assertEquals(home.getString(R.string.shelf_delete_confirm), alertMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the shelves deleted", () -> count(home, R.id.shelfList) == 1);
        assertEquals("2 raf silindi.", ShadowToast.getTextOfLatestToast());

        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(0).select();
        waitUntil("the drawer", () -> count(home, R.id.libraryShelfList) == 2);
        assertEquals("Rafsız Kitaplar 24", shelf(home, R.id.libraryShelfList, 1));
    }

    private static void check(HomeActivity home, int position) {
        row(home, R.id.shelfList, position).findViewById(R.id.countTextFrame).performClick();
        settle();
    }

    private static boolean checked(HomeActivity home, int position) {
        return row(home, R.id.shelfList, position).findViewById(R.id.container).isSelected();
    }

    @Test
    public void aCheckedRowBelowASwipedShelfStaysCheckedAndIsDeleted() throws Exception {
        HomeActivity home = openShelves();
        check(home, 3);
        swipe(home, 2);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the shelf deleted", () -> count(home, R.id.shelfList) == 3);
        assertTrue(checked(home, 2));
        home.getWindow().getDecorView().findViewById(R.id.delete_button).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the shelves deleted", () -> count(home, R.id.shelfList) == 2);
        assertEquals("Rus Klasikleri 7", shelf(home, R.id.shelfList, 1));
    }

    @Test
    public void leavingTheActionModeAfterACancelledDeleteUnchecksTheRows() {
        HomeActivity home = openShelves();
        check(home, 1);
        home.getWindow().getDecorView().findViewById(R.id.delete_button).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        home.getWindow().getDecorView().findViewById(R.id.action_mode_close_button).performClick();
        settle();
        assertFalse(checked(home, 1));
    }

    @Test
    public void aShelfsNameBelowADeletedOneListsEachBookOnceAndFollowsItsChanges() throws Exception {
        HomeActivity home = openShelves();
        swipe(home, 2);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the shelf deleted", () -> count(home, R.id.shelfList) == 3);

        row(home, R.id.shelfList, 2).findViewById(R.id.definitionText).performClick();
        waitUntil("the shelf's books", () -> home.viewPager.getCurrentItem() == 0 && count(home, R.id.libraryProductList) == 5);
        settle();
        assertEquals(5, count(home, R.id.libraryProductList));
        toggleShelf(home, 0, 1);
        assertEquals(4, count(home, R.id.libraryProductList));
        assertEquals("Yaz Tatili Okumaları 4", shelf(home, R.id.libraryShelfList, 3));
    }
}
