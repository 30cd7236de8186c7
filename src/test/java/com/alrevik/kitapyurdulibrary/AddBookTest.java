/*
 * Robolectric tests for the home screen's book tab. They cover title and detailed search, typed
 * and scanned barcodes, paging past a server error, and adding a found book to the library. Static
 * helpers open the tab through signedInHome and find inner screens by tag on the tab's child
 * fragment manager. They poll with waitUntil until a screen is resumed or a text appears. Tests
 * send real requests through AlrevikREST, and some change its base url or add an interceptor, so
 * the steps within a test depend on their order.
 */
package com.alrevik.kitapyurdulibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.book.AddBookAutoFragment;
import com.alrevik.kitapyurdulibrary.book.BarcodeReaderActivity;
import com.alrevik.kitapyurdulibrary.book.BookSearchResultFragment;
import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.model.ResponseModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddBookTest extends AppTestCase {

    /**
     * Index of the book tab in the home ViewPager, used both for setCurrentItem and for
     * HomeActivity.listeners.
     */
    static final int BOOK_TAB = 2;

    /** Starts the app with saved credentials, waits for the home screen and switches to the tab. */
    static HomeActivity openTab(int tab) {
        HomeActivity home = signedInHome();
        // settle lets the pager create and resume the tab's fragment before callers look at its
        // views.
        home.viewPager.setCurrentItem(tab);
        settle();
        return home;
    }

    static Fragment tab(int tab) {
        // Relies on the listener registered for a tab being the tab's fragment itself; the cast
        // fails otherwise.
        return (Fragment) HomeActivity.listeners[tab];
    }

    static Fragment screen(int tab, String tag) {
        // Inner screens live in the tab fragment's child manager, so a lookup in the activity's
        // manager would not find them.
        return tab(tab).getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The inner screen with this tag on the tab's back stack, once it is shown. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T waitForScreen(int tab, String tag) {
        // Waits for the screen to be resumed and to have a view, not only to exist, and looks the
        // screen up again on each poll since a new one may replace it.
        waitUntil(tag, () -> screen(tab, tag) != null && screen(tab, tag).isResumed() && screen(tab, tag).getView() != null);
        return (T) screen(tab, tag);
    }

    static void clickRow(RecyclerView list, int position) {
        // The row must already be laid out: findViewHolderForAdapterPosition gives null for an
        // off-screen row, which fails here with a NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void clickAlertButton(int which) {
        // Acts on the latest alert, the one that waitForAlert or alertMessage checked, and settle
        // runs whatever work the button starts.
        latestAlert().getButton(which).performClick();
        settle();
    }

    /** How many of the signed-in user's library books the server finds by this name. */
    static int serverLibraryCount(String name) throws Exception {
        // Runs synchronously with execute, so the count reflects the server at that moment rather
        // than what the screen shows.
        ResponseModel body = AlrevikREST.getServiceInterface()
                .getLibraryProductList(100, 1, name, "", "", new HashMap<>()).execute().body();
        // Reads data.libproducts as an array; a body without it throws and fails the test.
        return body.getData().getAsJsonObject().get("libproducts").getAsJsonArray().size();
    }

    /**
     * A CopyOnWriteArrayList because the interceptor adds urls from the client's threads while the
     * test reads them from its own.
     */
    private final List<HttpUrl> requests = new CopyOnWriteArrayList<>();

    /** Rebuilds the REST client with a recorder of the requests it sends. */
    private void recordRequests() throws Exception {
        intercept(chain -> {
            // Records the url before proceeding, so a request is counted even when its response
            // fails.
            requests.add(chain.request().url());
            return chain.proceed(chain.request());
        });
    }

    private View bookTab() {
        return tab(BOOK_TAB).getView();
    }

    /**
     * The name field is a composite view, and its inner editTextField holds the typed text.
     */
    private void search(String text) {
        ((EditText) bookTab().findViewById(R.id.nameSearchField).findViewById(R.id.editTextField)).setText(text);
        bookTab().findViewById(R.id.searchButton).performClick();
    }

    private void waitForBookDetail(String name) {
        AddBookAutoFragment detail = waitForScreen(BOOK_TAB, AddBookAutoFragment.TAG);
        // The detail screen can be resumed before its name is filled, so the name is polled as
        // well.
        waitUntil("the details of " + name, () -> name.equals(text(detail.getView(), R.id.bookName)));
    }

    @Test
    public void titleSearchPagesOnScrollAndBackPopsTheResults() throws Exception {
        HomeActivity home = openTab(BOOK_TAB);
        search("a");
        BookSearchResultFragment results = waitForScreen(BOOK_TAB, BookSearchResultFragment.TAG);
        RecyclerView list = results.getView().findViewById(R.id.bookSearchResultList);
        assertEquals(20, list.getAdapter().getItemCount());
        // The next page first meets a server error; the retry asks for the same page again.
        String live = AlrevikREST.LIVE_URL;
        // An extra path segment on the base url makes the next page request fail, and dropService
        // follows each url change so the next request uses the new url.
        AlrevikREST.LIVE_URL = live + "yok/";
        dropService();
        // Scrolling to index 19, the last loaded row, starts the request for the next page.
        list.smoothScrollToPosition(19);
        waitForAlert(home.getString(R.string.server_error_message));
        AlrevikREST.LIVE_URL = live;
        dropService();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        // 32 is the first 20 plus 12 from the second page, so the retry neither repeated nor
        // skipped a page.
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 32);

        // Back pops the results screen off the tab's stack, and no alert may remain afterwards.
        home.onBackPressed();
        settle();
        assertNull(screen(BOOK_TAB, BookSearchResultFragment.TAG));
        assertNull(alertMessage());
    }

    @Test
    public void detailedSearchOpensTheBookAndAddsItToTheLibrary() throws Exception {
        openTab(BOOK_TAB);
        bookTab().findViewById(R.id.searchInDetailText).performClick();
        ((EditText) bookTab().findViewById(R.id.manufacturerSearchField).findViewById(R.id.editTextField)).setText("Dostoyevski");
        ((EditText) bookTab().findViewById(R.id.publisherSearchField).findViewById(R.id.editTextField)).setText("Çınar");
        ((EditText) bookTab().findViewById(R.id.nameSearchField).findViewById(R.id.editTextField)).setText("");
        // Runs the detailed search with only the manufacturer and publisher fields filled, since
        // the name was cleared.
        bookTab().findViewById(R.id.search_in_detail_button).performClick();
        BookSearchResultFragment results = waitForScreen(BOOK_TAB, BookSearchResultFragment.TAG);
        RecyclerView list = results.getView().findViewById(R.id.bookSearchResultList);
        settle();
        // Those two filters give exactly one result, Budala.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Budala", text(list.getChildAt(0), R.id.productName));

        clickRow(list, 0);
        waitForBookDetail("Budala");
        // Checked before adding, so the later count of 1 comes from this add; the test account's
        // library must not already hold the book.
        assertEquals(0, serverLibraryCount("Budala"));
        screen(BOOK_TAB, AddBookAutoFragment.TAG).getView().findViewById(R.id.addToMylibButton).performClick();
        waitForAlert("\"Budala\" kütüphanenize eklendi.");
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        // Confirming the alert closes the detail screen.
        assertNull(screen(BOOK_TAB, AddBookAutoFragment.TAG));
        assertEquals(1, serverLibraryCount("Budala"));
    }

    @Test
    public void typedBarcodeOpensTheFirstMatchOrSaysNothingWasFound() {
        HomeActivity home = openTab(BOOK_TAB);
        // A 13-digit code is searched as a barcode and opens the match's details directly, with no
        // result list.
        search("9786059117777");
        waitForBookDetail("Kürk Mantolu Madonna");

        home.onBackPressed();
        // An unknown barcode gives the not-found alert instead of opening a screen.
        search("9786059110000");
        waitForAlert(home.getString(R.string.not_found_product));
    }

    @Test
    public void barcodeIsThirteenToFifteenDigitsAndAnythingElseSearchesTitles() throws Exception {
        openTab(BOOK_TAB);
        recordRequests();
        // Each row pairs a query with the route it must reach. 12 digits and 16 digits search
        // titles, 13 and 15 digits search barcodes, and 13 characters including a letter search
        // titles.
        String[][] cases = {
                {"978605911000", "mobile/product/getProductList"},
                {"9786059110006", "product/mylib/ws_products"},
                {"978605911000600", "product/mylib/ws_products"},
                {"9786059110006001", "mobile/product/getProductList"},
                {"97860591100a6", "mobile/product/getProductList"}};
        for (String[] c : cases) {
            // Cleared before each search, so requests.get(0) is this case's first request.
            requests.clear();
            search(c[0]);
            waitUntil("the search for " + c[0], () -> !requests.isEmpty());
            HttpUrl sent = requests.get(0);
            assertEquals(c[0], c[1], sent.queryParameter("route"));
            // Barcode routes carry the query as filter_barcode, title routes as filter_name, in
            // both cases unchanged.
            assertEquals(c[0], sent.queryParameter(c[1].endsWith("ws_products") ? "filter_barcode" : "filter_name"));
            // Lets this case's response, and any screen it opens, finish before the next search.
            settle();
        }

        assertTrue(MylibraryUtils.isNumeric("9786059110006"));
        assertFalse(MylibraryUtils.isNumeric(""));
        HashMap<String, String> expected = new HashMap<>();
        expected.put("filter_name", "a=b c");
        expected.put("sort", "");
        // The leading '&' and the "&&" yield empty pieces that are skipped, and only the first '='
        // of "a=b c" splits the pair.
        assertEquals(expected, MylibraryUtils.parseParameter("&filter_name=a=b c&&sort="));
    }

    @Test
    public void cameraBarcodeChecksPermissionAndHardwareThenSearchesTheScannedCode() {
        HomeActivity home = openTab(BOOK_TAB);
        ShadowActivity shadow = shadowOf(home);
        PackageManager pm = home.getPackageManager();

        shadow.clickMenuItem(R.id.barcode_button);
        settle();
        // Without the camera permission, the menu item asks for CAMERA.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertNull(shadow.getNextStartedActivity().getComponent());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants in the shadow first, so the re-check inside the handler sees the permission; the
        // result is fed in by hand because no real permission dialog runs.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        // Robolectric reports no camera feature unless one is set, so the granted path stops at
        // the camera check.
        assertEquals(home.getString(R.string.camera_is_not_available), alertMessage());

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadow.clickMenuItem(R.id.barcode_button);
        settle();
        // A camera without autofocus gives the second hardware alert, so both features are needed.
        assertEquals(home.getString(R.string.auto_focus_is_not_available), alertMessage());

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        shadow.clickMenuItem(R.id.barcode_button);
        // peek leaves the started request in place, so receiveResult can later answer it.
        Intent scanner = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(BarcodeReaderActivity.class.getName(), scanner.getComponent().getClassName());
        // Builds the scanner from the same intent to check that it starts and shows its barcode
        // view.
        Activity reader = Robolectric.buildActivity(BarcodeReaderActivity.class, scanner).setup().get();
        assertTrue(reader.findViewById(R.id.barcodeView).isShown());

        // Feeds back what BarcodeReaderActivity returns on a read, RESULT_OK with the code as
        // intent data, which the home screen searches as a barcode.
        shadow.receiveResult(scanner, Activity.RESULT_OK, new Intent().setData(Uri.parse("9786059110006")));
        waitForBookDetail("Suç ve Ceza");
    }
}
