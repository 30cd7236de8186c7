/*
 * Tests reviews of a book found by barcode on the home screen's book tab. openReviews searches the
 * barcode, opens the comments of the found book and waits for the review list. It also sets the
 * shared home field that openWriteDialog and the string lookups use, so it must run first. send
 * fills the write dialog's text and rating and taps send. serverReviewCount asks the test server
 * directly how many reviews a product has.
 */
package com.alrevik.kitapyurdulibrary;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.book.AddBookAutoFragment;
import com.alrevik.kitapyurdulibrary.dialog.ReviewWriteDialogFragment;
import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.review.ReviewDetailFragment;
import com.alrevik.kitapyurdulibrary.review.ReviewFragment;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.alrevik.kitapyurdulibrary.AddBookTest.BOOK_TAB;
import static com.alrevik.kitapyurdulibrary.AddBookTest.openTab;
import static com.alrevik.kitapyurdulibrary.AddBookTest.tab;
import static com.alrevik.kitapyurdulibrary.AddBookTest.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReviewTest extends AppTestCase {

    /**
     * Null until openReviews runs.
     */
    private HomeActivity home;

    /** Finds the book by its barcode on the add-book tab and opens its reviews. */
    private View openReviews(String barcode) {
        home = openTab(BOOK_TAB);
        View tab = tab(BOOK_TAB).getView();
        ((EditText) tab.findViewById(R.id.nameSearchField).findViewById(R.id.editTextField)).setText(barcode);
        tab.findViewById(R.id.searchButton).performClick();
        waitForScreen(BOOK_TAB, AddBookAutoFragment.TAG).getView().findViewById(R.id.commentsButton).performClick();
        View reviews = waitForScreen(BOOK_TAB, ReviewFragment.TAG).getView();
        // Settling lets the first page of reviews load and bind before the caller reads the list.
        settle();
        return reviews;
    }

    private ReviewWriteDialogFragment openWriteDialog() {
        shadowOf(home).clickMenuItem(R.id.add_review_button);
        settle();
        // Null if the menu tap did not show the dialog.
        return (ReviewWriteDialogFragment) home.getFragmentManager().findFragmentByTag(ReviewWriteDialogFragment.TAG);
    }

    private void send(ReviewWriteDialogFragment dialog, String text, int rating) {
        dialog.reviewEditText.setText(text);
        dialog.rating.setRating(rating);
        dialog.getView().findViewById(R.id.sendButton).performClick();
        // Settling lets the validation toast or the request run before the caller checks.
        settle();
    }

    private static String repeat(int count) {
        // new char[count] is all '\0', which replace turns into 'k': repeat(3) is "kkk".
        return new String(new char[count]).replace('\0', 'k');
    }

    private int serverReviewCount(String productId) throws Exception {
        // Counts only the first page of the product's comments, which is enough for the small
        // counts checked here.
        return AlrevikREST.getServiceInterface().getProductComments(1, productId).execute().body()
                .getData().getAsJsonObject().get("reviews").getAsJsonArray().size();
    }

    @Test
    public void reviewsPageUntilAnEmptyPageAndADetailsVotesUpdateTheCounts() {
        View reviews = openReviews("9786059110006");
        RecyclerView list = reviews.findViewById(R.id.productCommentList);
        // The first page holds 20 reviews.
        assertEquals(20, list.getAdapter().getItemCount());
        // The session ends meanwhile: the app signs in again and asks for the same page.
        server.expireSessions();
        // Reaching the last row asks for the next page, which adds 4 for 24, even after the
        // session expired.
        list.smoothScrollToPosition(19);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 24);
        // Reaching row 23 asks again; that page is empty, so the count stays at 24.
        list.smoothScrollToPosition(23);
        settle();
        assertEquals(24, list.getAdapter().getItemCount());
        // The "no comments" text stays hidden because the list is not empty.
        assertEquals(View.GONE, reviews.findViewById(R.id.has_no_comments).getVisibility());

        list.scrollToPosition(0);
        settle();
        String yes = home.getString(R.string.yes);
        // Agree counts show as the "yes" text followed by the count in brackets.
        assertEquals(yes + "(2)", text(list.getChildAt(0), R.id.agree));
        list.getChildAt(0).performClick();
        View detail = waitForScreen(BOOK_TAB, ReviewDetailFragment.TAG).getView();
        detail.findViewById(R.id.agreeButton).performClick();
        // The server accepts the first vote and the count rises from 2 to 3.
        waitUntil("the agree count", () -> (yes + "(3)").equals(text(detail, R.id.agreeButton)));
        String disagree = text(detail, R.id.disagreeButton);
        detail.findViewById(R.id.disagreeButton).performClick();
        // A second vote on the same review is refused, and the disagree count must stay as it was.
        waitForAlert("Bu yorumu zaten oyladınız.");
        assertEquals(disagree, text(detail, R.id.disagreeButton));

        home.onBackPressed();
        settle();
        // After going back, the list row shows the count the detail screen updated.
        assertEquals(yes + "(3)", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.agree));
    }

    @Test
    public void aBookWithoutReviewsSaysSoAndTakesAWrittenReview() throws Exception {
        View reviews = openReviews("9786059111119");
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.has_no_comments).getVisibility());

        ReviewWriteDialogFragment dialog = openWriteDialog();
        send(dialog, "Çok güzel!", 4);
        waitUntil("the dialog to close", () -> !dialog.isAdded());
        assertEquals("Yorumunuz için teşekkür ederiz.", ShadowToast.getTextOfLatestToast());
        // The review is on the server for that book's product id.
        assertEquals(1, serverReviewCount("1004"));
    }

    @Test
    public void aReviewNeedsTenCharactersAndARatingAndTakesAThousand() throws Exception {
        openReviews("9786059111119");
        ReviewWriteDialogFragment dialog = openWriteDialog();
        String lengthWarning = home.getString(R.string.write_review_condition_warning);

        // Nine characters are too few; ten pass the length check but a rating of 0 is refused.
        send(dialog, repeat(9), 5);
        assertEquals(lengthWarning, ShadowToast.getTextOfLatestToast());
        send(dialog, repeat(10), 0);
        assertEquals(home.getString(R.string.please_make_rating), ShadowToast.getTextOfLatestToast());
        // Neither refused review reached the server.
        assertEquals(0, serverReviewCount("1004"));

        // A thousand characters is still accepted.
        send(dialog, repeat(1000), 5);
        waitUntil("the dialog to close", () -> !dialog.isAdded());
        assertEquals(1, serverReviewCount("1004"));
    }
}
