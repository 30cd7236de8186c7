/*
 * Opens books from the home tab's list and works on the book screen that opening pushes into
 * HomeFragment's child fragment manager: details, rating through RatingDialogFragment, the read
 * list choice, reviews, editing through AddBookManualFragment and deletion. homeScreens reaches
 * that child manager through HomeActivity.listeners[0], and openBook finds the book screen by its
 * tag with "2" appended. Two tests rebuild the activity while a dialog is open and check the
 * restored dialog still acts on the new screen. One test rewrites every server response with an
 * OkHttp interceptor so two fields arrive as JSON null.
 */
package com.alrevik.kitapyurdulibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TableLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.book.AddBookAutoFragment;
import com.alrevik.kitapyurdulibrary.book.AddBookManualFragment;
import com.alrevik.kitapyurdulibrary.dialog.RatingDialogFragment;
import com.alrevik.kitapyurdulibrary.dialog.ShelfDialogFragment;
import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.home.HomeFragment;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.main.SplashActivity;
import com.alrevik.kitapyurdulibrary.review.ReviewFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Response;
import okhttp3.ResponseBody;

import static com.alrevik.kitapyurdulibrary.LibraryTest.bookName;
import static com.alrevik.kitapyurdulibrary.LibraryTest.count;
import static com.alrevik.kitapyurdulibrary.LibraryTest.openHome;
import static com.alrevik.kitapyurdulibrary.LibraryTest.row;
import static com.alrevik.kitapyurdulibrary.LibraryTest.shelf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A library book opened from the home tab: details, rating, read list, reviews, edit and
 * delete, with the rating dialog's check.
 */
public class LibraryBookTest extends AppTestCase {

    /** The home tab's inner screens. */
    static FragmentManager homeScreens() {
        // The cast holds only while listeners[0] is the home tab's HomeFragment; its child manager
        // is where book, form and review screens are added.
        return ((HomeFragment) HomeActivity.listeners[0]).getChildFragmentManager();
    }

    private static AddBookAutoFragment openBook(HomeActivity home, int position) {
        // row scrolls the list first, so a position below the first screenful, such as 7, can be
        // tapped.
        row(home, R.id.libraryProductList, position).performClick();
        settle();
        // Returns null when no fragment with that tag was added, and callers then fail on getView.
        return (AddBookAutoFragment) homeScreens().findFragmentByTag(AddBookAutoFragment.TAG + "2");
    }

    private static CheckBox readList(TableLayout readLists, int index) {
        // index is the row order in the table; each row carries its own checkbox under the id
        // checkBox.
        return readLists.getChildAt(index).findViewById(R.id.checkBox);
    }

    @Test
    public void bookShowsItsDetailsAndTakesARatingAndAReadList() {
        HomeActivity home = openHome();
        // The name is read from the list before opening, to compare it with the book screen's
        // title.
        String name = bookName(home, 7);
        View book = openBook(home, 7).getView();
        assertEquals(name, text(book, R.id.bookName));
        assertEquals("Kitap kulübü için, Mart ayı.", text(book, R.id.note));
        TableLayout readLists = book.findViewById(R.id.readListTypeLayout);
        // The read lists load after the book screen appears, so the test waits for all three rows;
        // the first one starts checked.
        waitUntil("the read lists", () -> readLists.getChildCount() == 3);
        assertTrue(readList(readLists, 0).isChecked());

        RatingBar ratingBar = book.findViewById(R.id.ratingBar);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) on the rating bar is enough to open the rating dialog;
        // no ACTION_UP is sent.
        ratingBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        settle();
        // The rating dialog lives in the activity's framework fragment manager, not in the home
        // tab's child manager.
        RatingDialogFragment dialog = (RatingDialogFragment) home.getFragmentManager().findFragmentByTag(RatingDialogFragment.TAG);
        View send = dialog.getView().findViewById(R.id.sendButton);
        // Sending with no rating chosen shows the please_make_rating toast and leaves the dialog
        // added.
        send.performClick();
        settle();
        assertEquals(home.getString(R.string.please_make_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        dialog.rating.setRating(4);
        send.performClick();
        // After a rating of 4 is sent, the dialog removes itself once the server answers, and the
        // book screen's bar then shows 4.
        waitUntil("the rating sent", () -> !dialog.isAdded());
        assertEquals("Puanınız kaydedildi.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, ratingBar.getRating(), 0);

        // Tapping the second read list checks it and unchecks the first, so only one read list is
        // checked at a time.
        readLists.getChildAt(1).performClick();
        waitUntil("the read list set", () -> readList(readLists, 1).isChecked());
        assertFalse(readList(readLists, 0).isChecked());

        // The comments row opens ReviewFragment in the same child manager and sets the toolbar
        // title to reviews.
        book.findViewById(R.id.commentsLayout).performClick();
        settle();
        assertNotNull(homeScreens().findFragmentByTag(ReviewFragment.TAG));
        assertEquals(home.getString(R.string.reviews), LibraryTest.title(home));
    }

    @Test
    public void editFillsTheFormAndSavingUpdatesTheBook() {
        HomeActivity home = openHome();
        String name = bookName(home, 7);
        AddBookAutoFragment book = openBook(home, 7);
        // The edit button pushes the form, which must come filled with the book's current name and
        // note.
        book.getView().findViewById(R.id.editButton).performClick();
        settle();
        AddBookManualFragment form = (AddBookManualFragment) homeScreens().findFragmentByTag(AddBookManualFragment.TAG + "2");
        assertEquals(name, text(form.getView(), R.id.bookName));
        assertEquals("Kitap kulübü için, Mart ayı.", text(form.getView(), R.id.note));
        ((EditText) form.getView().findViewById(R.id.note)).setText("Nisan ayı.");
        ((EditText) form.getView().findViewById(R.id.bookName)).setText(name + " (2. baskı)");
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_button, 0);
        // Saving is awaited on the book screen's note, so the form writes its result back to the
        // screen it was opened from, and the list shows the new name after back.
        waitUntil("the book saved", () -> text(book.getView(), R.id.note).equals("Nisan ayı."));
        assertEquals("Kitap bilgileri güncellendi.", ShadowToast.getTextOfLatestToast());
        assertEquals(name + " (2. baskı)", text(book.getView(), R.id.bookName));
        home.onBackPressed();
        settle();
        assertEquals(name + " (2. baskı)", bookName(home, 7));
    }

    @Test
    public void deleteAsksThenTakesTheBookOffTheListAndTheCounts() {
        HomeActivity home = openHome();
        String name = bookName(home, 2);
        // Delete first asks through an alert built from a quote, the book name and the
        // delete_libproduct_from_lib_warning string.
        openBook(home, 2).getView().findViewById(R.id.deleteButton).performClick();
        assertEquals("\"" + name + home.getString(R.string.delete_libproduct_from_lib_warning), alertMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming leads to a second alert reporting the removal, whose positive button closes
        // it.
        waitForAlert("\"" + name + "\" kütüphanenizden çıkarıldı.");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 24 books drop to 23 under all shelves and the unshelved count drops from 8 to 7, as
        // this book had no shelf; the list shows 20 rows, a full first page of the 23 left.
        waitUntil("the counts", () -> shelf(home, R.id.libraryShelfList, 0).equals(home.getString(R.string.all_shelves) + " 23"));
        assertEquals("Rafsız Kitaplar 7", shelf(home, R.id.libraryShelfList, 1));
        assertEquals(20, count(home, R.id.libraryProductList));
        assertNotEquals(name, bookName(home, 2));
        // Deleting also pops the book screen, leaving the child back stack empty.
        assertEquals(0, homeScreens().getBackStackEntryCount());
    }

    /** The server may send the unshelved flag and the review count as null: they read as none. */
    @Test
    public void nullUnshelvedFlagAndReviewCountReadAsNone() throws Exception {
        saveCredentials(PHONE_USER, PHONE_USER_PASSWORD);
        // The splash is launched before intercept, which calls newBuilder on
        // AlrevikREST.httpClient; startHost left that field null, so the launch must build the
        // client first.
        Activity splash = launch(SplashActivity.class).get();
        intercept(chain -> {
            Response response = chain.proceed(chain.request());
            // string() consumes the body, so a new body with the same content type is built; the
            // regex turns any string value of is_unshelved or review_count into null, e.g.
            // "review_count":"3" becomes "review_count":null.
            String body = response.body().string().replaceAll("\"(is_unshelved|review_count)\":\"[^\"]*\"", "\"$1\":null");
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
        });
        HomeActivity home = (HomeActivity) follow(splash);
        // Passing needs only that the full first page loads and a book opens while both fields are
        // null.
        waitUntil("the library", () -> count(home, R.id.libraryProductList) == App.PRODUCT_LIST_ITEM_COUNT);
        String name = bookName(home, 7);
        assertEquals(name, text(openBook(home, 7).getView(), R.id.bookName));
    }

    @Test
    public void ratingDialogRecreatedWithTheScreenRatesTheBook() {
        ActivityController<HomeActivity> controller = signedInHomeController();
        settle();
        View book = openBook(controller.get(), 7).getView();
        long now = SystemClock.uptimeMillis();
        book.findViewById(R.id.ratingBar).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        settle();
        // The rating dialog opened before recreate is restored into the new activity and is looked
        // up there again by its tag.
        HomeActivity home = controller.recreate().get();
        settle();
        RatingDialogFragment dialog = (RatingDialogFragment) home.getFragmentManager().findFragmentByTag(RatingDialogFragment.TAG);
        dialog.rating.setRating(4);
        dialog.getView().findViewById(R.id.sendButton).performClick();
        waitUntil("the rating sent", () -> !dialog.isAdded());
        // The rating lands on the rating bar of the rebuilt activity, not the destroyed one.
        assertEquals(4, ((RatingBar) home.findViewById(R.id.ratingBar)).getRating(), 0);
    }

    @Test
    public void shelfDialogRecreatedWithTheScreenAddsTheShelf() {
        ActivityController<HomeActivity> controller = signedInHomeController();
        settle();
        controller.get().viewPager.setCurrentItem(1);
        settle();
        // Page 1 lists the shelves; their count is kept to compare after the add.
        int shelves = count(controller.get(), R.id.shelfList);
        controller.get().findViewById(R.id.addShelfButton).performClick();
        settle();
        HomeActivity home = controller.recreate().get();
        settle();
        ShelfDialogFragment dialog = (ShelfDialogFragment) home.getFragmentManager().findFragmentByTag(ShelfDialogFragment.TAG);
        ((EditText) dialog.getView().findViewById(R.id.shelfName)).setText("Şiir");
        dialog.getView().findViewById(R.id.sendButton).performClick();
        // The success toast is awaited first, then the dialog must be closed and the list must
        // show one more shelf; the null check covers the list not existing yet after recreation.
        waitUntil("the shelf added", () -> "\"Şiir\" rafı eklendi.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isAdded());
        waitUntil("the new shelf listed", () -> home.findViewById(R.id.shelfList) != null && count(home, R.id.shelfList) == shelves + 1);
    }

    @Test
    public void aTapWhileTheListIsRefreshedOpensNothing() {
        HomeActivity home = openHome();
        View book = row(home, R.id.libraryProductList, 0);
        ((RecyclerView) home.findViewById(R.id.libraryProductList)).getAdapter().notifyDataSetChanged();
        book.performClick();
        settle();
        assertEquals(0, homeScreens().getBackStackEntryCount());
    }
}
