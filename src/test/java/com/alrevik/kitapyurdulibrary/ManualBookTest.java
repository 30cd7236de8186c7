package com.alrevik.kitapyurdulibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.alrevik.kitapyurdulibrary.book.AddBookManualFragment;
import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.model.ResponseModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static com.alrevik.kitapyurdulibrary.AddBookTest.BOOK_TAB;
import static com.alrevik.kitapyurdulibrary.AddBookTest.clickAlertButton;
import static com.alrevik.kitapyurdulibrary.AddBookTest.openTab;
import static com.alrevik.kitapyurdulibrary.AddBookTest.screen;
import static com.alrevik.kitapyurdulibrary.AddBookTest.tab;
import static com.alrevik.kitapyurdulibrary.AddBookTest.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ManualBookTest extends AppTestCase {

    private View openForm() {
        // The button sits on the tab's own view; waitForScreen hands back the form fragment once
        // it shows.
        tab(BOOK_TAB).getView().findViewById(R.id.iWillAddButton).performClick();
        return waitForScreen(BOOK_TAB, AddBookManualFragment.TAG).getView();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void formTakesCoversFromGalleryAndCameraAndSavesTheBook() throws Exception {
        HomeActivity home = openTab(BOOK_TAB);
        ShadowActivity shadow = shadowOf(home);
        // Permissions are granted and the camera feature declared before any button is tapped, so
        // those checks are already settled when the form starts its intents.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        View form = openForm();
        type(form, R.id.bookName, "Bahçedeki Defter");
        type(form, R.id.authorName, "Deniz Yılmaz");
        type(form, R.id.publisherName, "Ev Yayınları");
        type(form, R.id.pageNumber, "212");
        type(form, R.id.publishDate, "2021");
        // The remove button's visibility is how the test tells whether a cover is set.
        View remove = form.findViewById(R.id.removeImageButton);

        form.findViewById(R.id.galleryButton).performClick();
        // peek leaves the intent queued; receiveResult is given that same intent to answer it.
        Intent gallery = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File png = outbox.newFile("kapak.png");
        // A real 60×90 PNG is written to a temporary file so the gallery result points at a
        // decodable image.
        ImageIO.write(new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB), "png", png);
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(View.VISIBLE, remove.getVisibility());
        // Clearing the cover first means the visible remove button after the camera step proves
        // the camera result set it.
        remove.performClick();
        assertEquals(View.GONE, remove.getVisibility());

        form.findViewById(R.id.cameraButton).performClick();
        Intent camera = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        // The photo goes in the "data" extra, which is where an image-capture result carries its
        // thumbnail when no output Uri is given.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(View.VISIBLE, remove.getVisibility());

        shadow.clickMenuItem(R.id.save_button);
        // The form closing is the signal that the save finished.
        waitUntil("the form to close", () -> screen(BOOK_TAB, AddBookManualFragment.TAG) == null);
        assertEquals("\"Bahçedeki Defter\" kütüphanenize eklendi.", ShadowToast.getTextOfLatestToast());
        // Searches the server's library by a word of the title; the first result is taken to be
        // the saved book.
        ResponseModel found = AlrevikREST.getServiceInterface()
                .getLibraryProductList(20, 1, "Bahçedeki", "", "", new HashMap<>()).execute().body();
        JsonObject book = found.getData().getAsJsonObject().get("libproducts").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Deniz Yılmaz", book.get("manufacturer").getAsString());
        assertEquals("Ev Yayınları", book.get("publisher").getAsString());
        // A non-empty image field shows the cover reached the server.
        assertFalse(book.get("image").getAsString().isEmpty());
    }

    @Test
    public void backOnTheFormAsksFirstAndLeavesOnlyAfterYes() {
        HomeActivity home = openTab(BOOK_TAB);
        openForm();
        String confirm = home.getString(R.string.add_book_manual_exit_confirm);

        // The up arrow and, below, the back key must both raise the same confirmation.
        shadowOf(home).clickMenuItem(android.R.id.home);
        settle();
        assertEquals(confirm, alertMessage());
        // Declining must keep the form open.
        clickAlertButton(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(screen(BOOK_TAB, AddBookManualFragment.TAG));

        home.onBackPressed();
        settle();
        assertEquals(confirm, alertMessage());
        // The form is still shown while the question is open; it goes only after yes.
        assertNotNull(screen(BOOK_TAB, AddBookManualFragment.TAG));
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(screen(BOOK_TAB, AddBookManualFragment.TAG));
    }

    /** A gallery item that is no image leaves the cover chosen before it, which is saved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryItemThatIsNoImageKeepsTheCoverChosenBefore() throws Exception {
        // Native graphics mode makes bitmap decoding actually read the files, so the PNG gives a
        // cover and the text file does not.
        HomeActivity home = openTab(BOOK_TAB);
        ShadowActivity shadow = shadowOf(home);
        // Only storage is needed, since the camera is not used here.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View form = openForm();
        type(form, R.id.bookName, "Kapaklı Defter");
        File png = outbox.newFile("kapak.png");
        ImageIO.write(new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB), "png", png);
        // Order matters: the image comes first so the non-image pick afterwards has a cover to
        // leave in place.
        for (File picked : new File[]{png, outbox.newFile("not.txt")}) {
            form.findViewById(R.id.galleryButton).performClick();
            // getNextStartedActivityForResult consumes the intent, so each pass answers the one
            // its own tap started.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        assertEquals(View.VISIBLE, form.findViewById(R.id.removeImageButton).getVisibility());

        shadow.clickMenuItem(R.id.save_button);
        waitUntil("the form to close", () -> screen(BOOK_TAB, AddBookManualFragment.TAG) == null);
        ResponseModel found = AlrevikREST.getServiceInterface()
                .getLibraryProductList(20, 1, "Kapaklı", "", "", new HashMap<>()).execute().body();
        // The image survived the failed pick and was saved with the book.
        assertFalse(found.getData().getAsJsonObject().get("libproducts").getAsJsonArray().get(0).getAsJsonObject().get("image").getAsString().isEmpty());
    }
}
