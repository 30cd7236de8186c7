/*
 * Static helpers shared with the other home tests, plus tests for the home tab's list paging, the
 * drawer's shelf filter and sort, search, and the shelf picker of a single book. openHome signs in
 * and waits until the tabs, the first list page and the drawer's shelves are all in place; row
 * scrolls a RecyclerView and idles so the row's holder exists, and shelf, bookName and title read
 * text from those rows and the toolbar. Shelf changes go through openShelfPicker and toggleShelf,
 * after which the tests check the drawer's recomputed counts.
 */
package com.alrevik.kitapyurdulibrary;

import android.app.Activity;
import android.os.Looper;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.dialog.LibProductShelvesDialogFragment;
import com.alrevik.kitapyurdulibrary.dialog.ShelfDialogFragment;
import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.home.HomeFragment;
import com.alrevik.kitapyurdulibrary.listener.ScrollPaging;
import com.alrevik.kitapyurdulibrary.main.App;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.Collator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's list, its drawer, the search and a book's shelf picker, and the rules they rest on:
 * paging, and the drawer's counts after a book's shelves change.
 */
public class LibraryTest extends AppTestCase {

    /**
     * Starts the app with okur's saved credentials: the splash signs in and opens the home screen,
     * which builds the other tabs after its first load.
     */
    static HomeActivity openHome() {
        HomeActivity home = signedInHome();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // All three conditions are awaited together: five tabs, a full first page of books and
        // five drawer rows.
        waitUntil("the home screen", () -> tabs.getTabCount() == 5
                && count(home, R.id.libraryProductList) == App.PRODUCT_LIST_ITEM_COUNT && count(home, R.id.libraryShelfList) == 5);
        settle();
        return home;
    }

    static int count(Activity activity, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        // Returns 0 while the list has no adapter yet, so waitUntil conditions can poll before
        // loading without throwing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The row at position of a list, scrolled into sight. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        // 100 ms of looper time lets the scroll lay out the row; if it is still not laid out,
        // findViewHolderForAdapterPosition gives null and the call fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A shelf row as its name and count. */
    static String shelf(Activity activity, int listId, int position) {
        View row = row(activity, listId, position);
        // Name and count are joined by one space, e.g. "Rafsız Kitaplar 7".
        return text(row, R.id.definitionText) + " " + text(row, R.id.countText);
    }

    static String bookName(Activity activity, int position) {
        return text(row(activity, R.id.libraryProductList, position), R.id.productName);
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title1)).getText().toString();
    }

    static MenuItem menuItem(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static int currentPage() throws Exception {
        // The paging listener is a private field of HomeFragment read by reflection, so renaming
        // that field breaks this helper.
        Field paging = HomeFragment.class.getDeclaredField("libraryProductListScrollPaging");
        paging.setAccessible(true);
        return ((ScrollPaging) paging.get(HomeActivity.listeners[0])).getCurrentPage();
    }

    @Test
    public void listPagesOnScrollAndTheDrawerFiltersAndSorts() throws Exception {
        HomeActivity home = openHome();
        RecyclerView list = home.findViewById(R.id.libraryProductList);
        // Drawer row 0 is all shelves with 24 books and row 4 a named shelf with 5; the sort list
        // offers 6 types.
        assertEquals(home.getString(R.string.all_shelves) + " 24", shelf(home, R.id.libraryShelfList, 0));
        assertEquals("Yaz Tatili Okumaları 5", shelf(home, R.id.libraryShelfList, 4));
        assertEquals(6, count(home, R.id.sortTypeList));

        list.smoothScrollToPosition(10);
        settle();
        // Scrolling to row 10 stays inside the first 20 rows, so no second page is requested.
        assertEquals(20, count(home, R.id.libraryProductList));
        list.smoothScrollToPosition(19);
        // Nearing the end requests the second page, which adds the last 4 books for 24.
        waitUntil("the second page", () -> count(home, R.id.libraryProductList) == 24);
        // The third page is empty: paging stops there, and scrolling to the end again asks for nothing.
        list.smoothScrollToPosition(23);
        settle();
        list.smoothScrollToPosition(0);
        settle();
        list.smoothScrollToPosition(23);
        settle();
        // After the empty third page, currentPage stays at 3 and the list stays at 24 even after
        // scrolling to the end again.
        assertEquals(3, currentPage());
        assertEquals(24, count(home, R.id.libraryProductList));

        row(home, R.id.libraryShelfList, 4).performClick();
        waitUntil("the shelf's books", () -> count(home, R.id.libraryProductList) == 5);
        // The title is shelf_with_bold plus the shelf name, turned from HTML to plain text to
        // match the toolbar's TextView.
        assertEquals(Html.fromHtml(home.getString(R.string.shelf_with_bold) + "Yaz Tatili Okumaları").toString(), title(home));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            names.add(bookName(home, i));
        }
        // The expected order sorts the five names with a Turkish Collator, so letters such as Ç
        // and Ş fall in Turkish order; sort row 2 must yield the same first and last names.
        names.sort(Collator.getInstance(new Locale("tr")));
        row(home, R.id.sortTypeList, 2).performClick();
        waitUntil("the books by name", () -> bookName(home, 0).equals(names.get(0)));
        assertEquals(names.get(4), bookName(home, 4));

        // The drawer's edit shelf button switches the pager to tab 1.
        home.findViewById(R.id.editShelfButton).performClick();
        settle();
        assertEquals(1, home.viewPager.getCurrentItem());
    }

    @Test
    public void searchesByTitleOrByNotes() {
        HomeActivity home = openHome();
        menuItem(home, R.id.action_search_button).expandActionView();
        settle();
        ((SearchView) menuItem(home, R.id.action_search_button).getActionView()).setQuery("suç", true);
        waitUntil("the title search", () -> count(home, R.id.libraryProductList) == 1);
        assertEquals("Suç ve Ceza", bookName(home, 0));

        menuItem(home, R.id.action_search_button).expandActionView();
        settle();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search_in_my_notes_checkbox, 0);
        SearchView searchView = (SearchView) menuItem(home, R.id.action_search_button).getActionView();
        assertEquals(home.getString(R.string.search_in_my_notes), searchView.getQueryHint().toString());
        searchView.setQuery("hediye", true);
        waitUntil("the note search", () -> count(home, R.id.libraryProductList) == 2);
        assertEquals("Anna Karenina", bookName(home, 1));
    }

    private static LibProductShelvesDialogFragment openShelfPicker(HomeActivity home, int position) {
        row(home, R.id.libraryProductList, position).findViewById(R.id.isShelvedIcon).performClick();
        settle();
        // The picker is found in the activity's fragment manager under ShelfDialogFragment.TAG,
        // and its adapter is set only after the book's shelves load.
        LibProductShelvesDialogFragment picker = (LibProductShelvesDialogFragment) home.getFragmentManager().findFragmentByTag(ShelfDialogFragment.TAG);
        waitUntil("the book's shelves", () -> picker.libProductShelvesAdapter != null);
        settle();
        return picker;
    }

    /** Ticks or unticks the picker's row at position and saves. */
    static void toggleShelf(HomeActivity home, int bookPosition, int shelfPosition) {
        LibProductShelvesDialogFragment picker = openShelfPicker(home, bookPosition);
        RecyclerView shelves = picker.getView().findViewById(R.id.shelfList);
        // A row tap toggles that shelf's tick, the update button saves, and the picker closes once
        // the save is done.
        shelves.findViewHolderForAdapterPosition(shelfPosition).itemView.performClick();
        picker.getView().findViewById(R.id.updateButton).performClick();
        waitUntil("the shelves saved", () -> !picker.isAdded());
    }

    @Test
    public void shelfPickerSetsABooksShelvesAndTheDrawerCountsFollow() {
        HomeActivity home = openHome();
        LibProductShelvesDialogFragment picker = openShelfPicker(home, 2);
        RecyclerView shelves = picker.getView().findViewById(R.id.shelfList);
        assertEquals(3, shelves.getAdapter().getItemCount());
        assertEquals("Favorilerim", text(shelves.findViewHolderForAdapterPosition(1).itemView, R.id.definitionText));
        // Ticking Favorilerim for book 2 keeps all shelves at 24, takes unshelved from 8 to 7 and
        // Favorilerim from 7 to 8, and the book's isShelvedIcon alpha becomes 0.5.
        shelves.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.getView().findViewById(R.id.updateButton).performClick();
        waitUntil("the shelves saved", () -> !picker.isAdded());
        assertEquals(home.getString(R.string.all_shelves) + " 24", shelf(home, R.id.libraryShelfList, 0));
        assertEquals("Rafsız Kitaplar 7", shelf(home, R.id.libraryShelfList, 1));
        assertEquals("Favorilerim 8", shelf(home, R.id.libraryShelfList, 3));
        assertEquals(0.5f, row(home, R.id.libraryProductList, 2).findViewById(R.id.isShelvedIcon).getAlpha(), 0);

        // Off every shelf again, from the list of all shelves: the book is back among the unshelved.
        toggleShelf(home, 2, 1);
        // Unticking the same shelf restores unshelved to 8 and Favorilerim to 7, and the
        // all-shelves list still shows 20 rows.
        assertEquals("Rafsız Kitaplar 8", shelf(home, R.id.libraryShelfList, 1));
        assertEquals("Favorilerim 7", shelf(home, R.id.libraryShelfList, 3));
        assertEquals(20, count(home, R.id.libraryProductList));
    }

    @Test
    public void aBookTakenOffTheShownShelfLeavesTheList() {
        HomeActivity home = openHome();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // The shelves tab lists 4 shelves; tapping the name in row 3 opens Yaz Tatili Okumaları on
        // tab 0 with its 5 books.
        waitUntil("the shelves", () -> count(home, R.id.shelfList) == 4);
        row(home, R.id.shelfList, 3).findViewById(R.id.definitionText).performClick();
        waitUntil("the shelf's books", () -> home.viewPager.getCurrentItem() == 0 && count(home, R.id.libraryProductList) == 5);
        String name = bookName(home, 0);
        // Unticking picker row 2 takes the first book off the shown shelf, so the list drops to 4,
        // unshelved goes from 8 to 9 and the shelf from 5 to 4.
        toggleShelf(home, 0, 2);
        assertEquals(4, count(home, R.id.libraryProductList));
        assertNotEquals(name, bookName(home, 0));
        assertEquals("Rafsız Kitaplar 9", shelf(home, R.id.libraryShelfList, 1));
        assertEquals("Yaz Tatili Okumaları 4", shelf(home, R.id.libraryShelfList, 4));
    }
}
