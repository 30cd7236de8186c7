/*
 * Runs a form for adding a book to the library by hand or, when the arguments carry a
 * LibraryProductModel under LIBPRODUCT, for editing that entry. onViewCreated binds the fields and
 * fixes the mode, and in edit mode it fills them from the model. A gallery pick or camera shot is
 * decoded, scaled down if too wide, written to a JPEG file held in imageFile, and shown. The save
 * menu item goes through chooseOperation to addLibProduct or editLibProduct, which post the form
 * and any image as a multipart request. The static callbacks then notify actionListener, close the
 * fragment and delete the file, or resend after a login. Back presses are held until the exit
 * confirmation is accepted.
 */
package com.alrevik.kitapyurdulibrary.book;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseFragment;
import com.alrevik.kitapyurdulibrary.base.BaseMenuFragment;
import com.alrevik.kitapyurdulibrary.dialog.ConfirmDialog;
import com.alrevik.kitapyurdulibrary.listener.AddBookManualFragmentListener;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.LibraryProductModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.Log;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AddBookManualFragment extends BaseMenuFragment {
    public static final String TAG = AddBookManualFragment.class.getSimpleName();
    /**
     * Argument key for the serialized model; onViewCreated switches to edit mode only when the
     * arguments contain it.
     */
    public static String LIBPRODUCT = "libProduct";
    /**
     * Must be set by whoever shows this fragment before a save can succeed, because both success
     * callbacks call it without a null check.
     */
    public AddBookManualFragmentListener actionListener;
    private EditText bookNameEditText;
    private EditText publisherNameEditText;
    private EditText manufacturerNameEditText;
    private EditText bookLanguageEditText;
    private EditText pageNumberEditText;
    private EditText publishDateEditText;
    private EditText noteEditText;
    private EditText descriptionEditText;
    private ScrollView container;
    private ImageButton removeImageButton;
    private ImageView imageView;
    /**
     * The locally written JPEG of the image the user chose, or null when none is chosen; getImage
     * uploads it, and it is deleted when replaced, removed or after a successful save.
     */
    private File imageFile;
    //if true that's mean user updated a library prodcut else that's mean user added a library product.
    private boolean isEdit = false;
    /**
     * Set only in edit mode; the edit-only paths (onConfigurationChanged with no new image,
     * editLibProduct, deleteProduct) read it.
     */
    private LibraryProductModel libProductModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_book_manual, container, false);
    }

    @Override
    public void onViewResumed() {
        super.onViewResumed();
        Log.i("onViewResumed for AddBookManual", " worked");
        // isEdit is fixed in onViewCreated, so on every resume in edit mode the edit title is
        // applied after the default screen title.
        setScreenTitle(R.string.i_will_add);
        if(isEdit){
            setTitle(R.string.edit_book);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While false, shouldBackPressed blocks back navigation and shows the exit confirmation
        // instead.
        isShouldBackPressed = false;
        bookNameEditText = (TextInputEditText) getView().findViewById(R.id.bookName);
        publisherNameEditText = (TextInputEditText) getView().findViewById(R.id.publisherName);
        manufacturerNameEditText = (TextInputEditText) getView().findViewById(R.id.authorName);
        bookLanguageEditText = (TextInputEditText) getView().findViewById(R.id.bookLanguage);
        pageNumberEditText = (TextInputEditText) getView().findViewById(R.id.pageNumber);
        publishDateEditText = (TextInputEditText) getView().findViewById(R.id.publishDate);
        noteEditText = (TextInputEditText) getView().findViewById(R.id.note);
        descriptionEditText = (TextInputEditText) getView().findViewById(R.id.description);
        imageView = (ImageView) getView().findViewById(R.id.bookImage);
        removeImageButton = (ImageButton) getView().findViewById(R.id.removeImageButton);
        container = getView().findViewById(R.id.container);
        ImageButton cameraButton = (ImageButton) getView().findViewById(R.id.cameraButton);
        ImageButton galleryButton = (ImageButton) getView().findViewById(R.id.galleryButton);

        // The same typeface is applied to all eight text fields.
        MylibraryUtils.setTypeFaces(App.MUSEO_300, new TextView[]{bookNameEditText, publisherNameEditText, manufacturerNameEditText, bookLanguageEditText, pageNumberEditText, publishDateEditText, noteEditText, descriptionEditText});

        // The fragment itself is the touch listener for the scroll container and the click
        // listener for the three image buttons; onClick dispatches by view id.
        this.container.setOnTouchListener(this);
        removeImageButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        // Edit mode needs both arguments and the LIBPRODUCT key; with neither, the form starts
        // empty and a save adds a new entry.
        if(getArguments() != null && getArguments().containsKey(LIBPRODUCT)){
            isEdit = true;
            setTitle(R.string.edit_book);
            libProductModel = (LibraryProductModel) getBundleSerializeKey(LIBPRODUCT);
            setProductDetail();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The width dimension is read again because it can differ per configuration. Only in edit
        // mode, with no new image chosen, is there a server image to reload at the new width.
        int imageWidth = (int) getResources().getDimension(R.dimen.image_width_detail);
        imageView.setLayoutParams(MylibraryUtils.resizeImageSize(imageWidth));
        if(isEdit == true && imageFile == null){
            String image = libProductModel.getImage();
            Picasso.get().load(MylibraryUtils.getNewImageSizeByScreen(image, imageWidth)).into(imageView);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch hands off to a private helper; ids not listed are ignored.
        int id = view.getId();
        if (id == R.id.galleryButton) {
            openGallery();

        } else if (id == R.id.cameraButton) {
            openCamera();

        } else if (id == R.id.removeImageButton) {
            removeImage();

        } else if (id == R.id.deleteButton) {
            deleteProduct();
        }
    }
    private void deleteProduct(){
        // The message is the product name followed by the warning text; tag 1 identifies this
        // dialog when onConfirmDialogAccepted is called.
        ConfirmDialog confirmDialog = new ConfirmDialog(libProductModel.getName() + getString(R.string.delete_libproduct_from_lib_warning), this, 1);
        confirmDialog.show();
    }

    private void exitConfirm(){
        // Tag 2 is the value onConfirmDialogAccepted checks to let the back press through.
        ConfirmDialog confirmDialog = new ConfirmDialog(getString(R.string.add_book_manual_exit_confirm), this, 2);
        confirmDialog.show();
    }

    @Override
    public boolean shouldBackPressed() {
        if(!isShouldBackPressed){
            exitConfirm();
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void onConfirmDialogAccepted(Bundle b, int tag) {
        super.onConfirmDialogAccepted(b, tag);
        // Setting the flag first makes shouldBackPressed return true from then on, so this back
        // press and later ones are not stopped again.
        if(tag == 2){
            isShouldBackPressed = true;
            super.onBackPressed();
        }
    }

    /**
     * Copies the stored model into the fields, then loads the server image at the width from
     * image_width_detail, the same way onConfigurationChanged reloads it.
     */
    private void setProductDetail(){
        bookNameEditText.setText(libProductModel.getName());
        publisherNameEditText.setText(libProductModel.getPublisher());
        manufacturerNameEditText.setText(libProductModel.getManufacturer());
        bookLanguageEditText.setText(libProductModel.getLanguage());
        pageNumberEditText.setText(libProductModel.getPageCount());
        publishDateEditText.setText(libProductModel.getPublishYear());
        noteEditText.setText(libProductModel.getNote());
        descriptionEditText.setText(libProductModel.getDescription());

        int imageWidth = (int) getResources().getDimension(R.dimen.image_width_detail);
        imageView.setLayoutParams(MylibraryUtils.resizeImageSize(imageWidth));
        String newImageSizePath = MylibraryUtils.getNewImageSizeByScreen(libProductModel.getImage(), imageWidth);
        Picasso.get().load(newImageSizePath).into(imageView);
    }
    /**
     * Nulling imageFile means getImage adds no image part to the next save; setImage also calls
     * this when writing the file fails.
     */
    private void removeImage(){
        imageView.setImageResource(0);
        MylibraryUtils.deleteFile(imageFile);
        imageFile = null;
        removeImageButton.setVisibility(View.GONE);
        resetImageSize();
    }
    private void resetImageSize(){
        imageView.setLayoutParams(MylibraryUtils.resizeImageSize((int) getResources().getDimension(R.dimen.image_width_detail)));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same request codes are used for the permission requests in openGallery and
        // openCamera.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == App.SELECT_PHOTO) {
                // For a gallery pick the result holds a content Uri, which convertBmp reads
                // through the ContentResolver.
                Uri selectedImage = data.getData();
                convertBmp(selectedImage);
            } else if(requestCode == App.CAPTURE_IMAGE){
                // No output Uri is given to the capture intent, so the camera returns its picture
                // as a Bitmap in the "data" extra.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                setImage(photo);
            }
        }
    }
    private void convertBmp(Uri uri) {
        // try-with-resources closes the stream on both success and failure; a failed open or read
        // shows a toast and leaves the current image as it was.
        try (InputStream imageStream = getContext().getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for content it cannot decode. setImage then keeps the
            // previous image.
            Bitmap bmp = BitmapFactory.decodeStream(imageStream);
            setImage(bmp);
        } catch (IOException e) {
            MylibraryUtils.showLongToast(getActivity(), R.string.image_files_couldnt_be_extracted);
        }
    }
    /**
     * Runs the image pipeline: drop the old file, scale down if too wide, encode as JPEG, write it
     * to a new file, then show it. A null bitmap changes nothing.
     */
    private void setImage(Bitmap bitmap){
        if(bitmap!=null){
            // The previous file is deleted only when there is a new bitmap to take its place.
            deleteOldFile();
            // With DENSITY_NONE the bitmap is drawn at its pixel size, not scaled by screen
            // density.
            bitmap.setDensity(Bitmap.DENSITY_NONE);
            // Bitmaps wider than App.MAX_IMAGE_WIDTH are scaled to exactly that width. Narrower
            // ones keep their size.
            if(bitmap.getWidth() > App.MAX_IMAGE_WIDTH) {
                Log.i("width > 500 ", "OK");
                int NewHeight = MylibraryUtils.calculatedImageHeight(bitmap);
                // The last argument turns filtering off for the scaling.
                bitmap = Bitmap.createScaledBitmap(bitmap, App.MAX_IMAGE_WIDTH, NewHeight, false);
            }

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            // The image is encoded into memory first at quality 100, so the file gets it in a
            // single write.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
            MylibraryUtils.createDefaultDirectories();
            // The millisecond timestamp gives each chosen image its own file name under the app's
            // image folder.
            String path = App.KY_APP_PACKAGE_NAME+File.separator+App.KY_IMAGE_FOLDER_NAME+File.separator+new Date().getTime()+".jpg";
            imageFile = MylibraryUtils.createFile(path);
            // If the file cannot be created, imageFile stays null, so no image part is sent with
            // the next save.
            if(imageFile == null){
                return;
            }
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                fos.write(outstr.toByteArray());
            } catch (IOException e) { e.printStackTrace();
                // A file that could not be written is neither shown nor uploaded.
                removeImage();
                return;
            }

            // The view is updated only after the file is written, so the image shown matches the
            // image that will be uploaded.
            resetImageSize();
            imageView.setImageBitmap(bitmap);
            removeImageButton.setVisibility(View.VISIBLE);

            Log.i("imageWidth : " , bitmap.getWidth()+"");
        }
    }
    private void deleteOldFile(){
        //A previously selected image file is deleted before a new one is stored.
        if(imageFile != null){
            MylibraryUtils.deleteFile(imageFile);
        }
    }
    /** On lollipop and higher the write external storage permission is requested first.
     * @see AddBookManualFragment#onRequestPermissionsResult */
    private void openGallery(){
        // If the permission check fails, the method returns. A grant then arrives in
        // onRequestPermissionsResult under App.SELECT_PHOTO, which calls openGallery again.
        if(MylibraryUtils.isOsVersionBiggerOrEqual(getActivity(), android.os.Build.VERSION_CODES.LOLLIPOP)
                && !MylibraryUtils.checkPermissionAccesable(this,Manifest.permission.WRITE_EXTERNAL_STORAGE, App.SELECT_PHOTO)) return;

        Intent intent;

        // KITKAT and later pick from the external image store with ACTION_PICK; older versions use
        // ACTION_GET_CONTENT. Both ask only for image types, and the result comes back under
        // SELECT_PHOTO.
        if(MylibraryUtils.isOsVersionBiggerOrEqual(getActivity(), android.os.Build.VERSION_CODES.KITKAT)){
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        startActivityForResult(intent, App.SELECT_PHOTO);
    }
    /**
     * Camera permission is checked first and then storage permission, both under CAPTURE_IMAGE. A
     * missing one ends this call, and onRequestPermissionsResult calls it again after a grant.
     */
    private void openCamera(){
        //if android lollipop and higher than camera permission is requered.
        if(MylibraryUtils.isOsVersionBiggerOrEqual(getActivity(), android.os.Build.VERSION_CODES.LOLLIPOP)
                && !MylibraryUtils.checkPermissionAccesable(this, Manifest.permission.CAMERA, App.CAPTURE_IMAGE)){
            return;
        }
        //if android lollipop and higher than write external storage is requered.
        if(MylibraryUtils.isOsVersionBiggerOrEqual(getActivity(), android.os.Build.VERSION_CODES.LOLLIPOP)
                && !MylibraryUtils.checkPermissionAccesable(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, App.CAPTURE_IMAGE)){
            return;
        }
        // Without a camera, an alert is shown instead of starting the capture.
        if(MylibraryUtils.checkHardwareCompatibility(getOwnerActivity(), PackageManager.FEATURE_CAMERA)){
            // Runs before each capture request.
            MylibraryUtils.deleteRedundantFiles();
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(photoIntent, App.CAPTURE_IMAGE);
        }else{
            MylibraryUtils.showSimpleAlertDialog("", getString(R.string.camera_is_not_available), getContext());
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is looked at, because each request here asks for a single
        // permission.
        switch (requestCode){
            case App.SELECT_PHOTO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
            }
            // This is the last case, so its missing break lets nothing fall through.
            case App.CAPTURE_IMAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // For App.CAPTURE_IMAGE the camera is opened again only when write storage
                    // permission also holds. That check runs with the same code, so its result
                    // comes back here too.
                    if(MylibraryUtils.isOsVersionBiggerOrEqual(getActivity(), android.os.Build.VERSION_CODES.LOLLIPOP)
                            && MylibraryUtils.checkPermissionAccesable(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, App.CAPTURE_IMAGE)){
                        openCamera();
                    }
                }
            }
        }
    }
    /**
     * Called from the save menu item and from both callbacks' onLoginSuccess, so a save that a
     * login interrupted is sent again with the current form contents.
     */
    private void chooseOperation(){
        if(isEdit == true){
            editLibProduct();
        }else{
            addLibProduct();
        }
    }
    /**
     * Reads the raw text of every field into a fresh model, with no trimming or validation; empty
     * fields become empty strings. Publisher and author go through setPublishers and setAuthors
     * here, and editLibProduct copies them into setPublisher and setManufacturer on the stored
     * model.
     */
    private LibraryProductModel getDataFromInput(){
        LibraryProductModel entity = new LibraryProductModel();
        String bookName = bookNameEditText.getText().toString();
        String publisherName = publisherNameEditText.getText().toString();
        String manufacturerName = manufacturerNameEditText.getText().toString();
        String bookLanguage = bookLanguageEditText.getText().toString();
        String publishDate = publishDateEditText.getText().toString();
        String pageNumber = pageNumberEditText.getText().toString();
        String note = noteEditText.getText().toString();
        String description = descriptionEditText.getText().toString();

        entity.setName(bookName);
        entity.setPublishers(publisherName);
        entity.setAuthors(manufacturerName);
        entity.setPageCount(pageNumber);
        entity.setLanguage(bookLanguage);
        entity.setPublishYear(publishDate);
        entity.setNote(note);

        entity.setDescription(description);
        return entity;
    }
    /**
     * Builds a part named "image" that carries the file's own name; it returns null when no image
     * is chosen.
     */
    private MultipartBody.Part getImage() {
        if(imageFile == null) return null;
        RequestBody fileBody;
        fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
        return MultipartBody.Part.createFormData("image", imageFile.getName(), fileBody);
    }
    private void addLibProduct(){
        LibraryProductModel entity = getDataFromInput();

        // Every form field is sent even when empty, and product_id is always an empty string.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", entity.getName())
                .addFormDataPart("description", entity.getDescription())
                .addFormDataPart("publish_year", entity.getPublishYear())
                .addFormDataPart("page_count", entity.getPageCount())
                .addFormDataPart("language", entity.getLanguage())
                .addFormDataPart("note", entity.getNote())
                .addFormDataPart("publisher", entity.getPublishers())
                .addFormDataPart("manufacturer", entity.getAuthors())
                .addFormDataPart("product_id", "")
                ;
        // getImage runs twice here; each call builds a new part, and only the second one is added.
        if(getImage() != null) {
            builder.addPart(getImage());
        }

        MultipartBody requestBody = builder.build();
        // The callback is a static class, so it reaches this fragment only through getFragment.
        AlrevikREST.getServiceInterface().addLibProduct(requestBody).enqueue(new AddLibProductCallBack((BaseActivity)getActivity(), this, true));
    }
    /**
     * Being static, it holds no hidden reference to the enclosing fragment.
     */
    private static class AddLibProductCallBack extends AlrevikCallBack {
        public AddLibProductCallBack(BaseActivity activity, BaseFragment frag, Boolean progressVisible) {
            super(activity, frag, progressVisible);
        }

        @Override
        public void onSuccess(String message, JsonElement data) {
            super.onSuccess(message, data);
            AddBookManualFragment frag = (AddBookManualFragment) getFragment();
            // The listener is notified before the fragment is removed and its image file is
            // deleted.
            frag.actionListener.onProductAdded();
            frag.removeFragment();
            // Once the server has the image, the local copy is no longer needed.
            MylibraryUtils.deleteFile(frag.imageFile);
            showLongToast(message);
        }

        @Override
        public void onFail(Integer code, String message, JsonElement data) {
            super.onFail(code, message, data);
            // The form and imageFile are kept, so the user can save again.
            MylibraryUtils.showSimpleAlertDialog("", message, getActivity());
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            AddBookManualFragment frag = (AddBookManualFragment)getFragment();
            frag.chooseOperation();
        }
    }
    /**
     * Copies the form into libProductModel first, so the server request and the model later passed
     * to onProductUpdated carry the same values.
     */
    private void editLibProduct(){
        LibraryProductModel entity = getDataFromInput();
        libProductModel.setName(entity.getName());
        libProductModel.setPublisher(entity.getPublishers());
        libProductModel.setManufacturer(entity.getAuthors());
        libProductModel.setLanguage(entity.getLanguage());
        libProductModel.setPublishYear(entity.getPublishYear());
        libProductModel.setPageCount(entity.getPageCount());
        libProductModel.setNote(entity.getNote());
        libProductModel.setDescription(entity.getDescription());

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("libproduct_id", libProductModel.getLibProductId())
                .addFormDataPart("name", libProductModel.getName())
                .addFormDataPart("description", libProductModel.getDescription())
                .addFormDataPart("publish_year", libProductModel.getPublishYear())
                .addFormDataPart("page_count", libProductModel.getPageCount())
                .addFormDataPart("language", libProductModel.getLanguage())
                .addFormDataPart("note", libProductModel.getNote())
                .addFormDataPart("publisher", libProductModel.getPublisher())
                .addFormDataPart("manufacturer", libProductModel.getManufacturer())
                .addFormDataPart("product_id", "")
                ;
        if(getImage() != null) {
            builder.addPart(getImage());
        }

        MultipartBody requestBody = builder.build();

        AlrevikREST.getServiceInterface().editLibProduct(requestBody).enqueue(new EditLibProductCallBack((BaseActivity)getActivity(), this, true));
    }
    /**
     * Behaves like AddLibProductCallBack, except that on success it passes the updated
     * libProductModel to onProductUpdated.
     */
    private static class EditLibProductCallBack extends AlrevikCallBack {
        public EditLibProductCallBack(BaseActivity activity, BaseFragment frag, Boolean progressVisible) {
            super(activity, frag, progressVisible);
        }

        @Override
        public void onSuccess(String message, JsonElement data) {
            super.onSuccess(message, data);
            AddBookManualFragment frag = (AddBookManualFragment) getFragment();
            frag.actionListener.onProductUpdated(frag.libProductModel);
            frag.removeFragment();
            MylibraryUtils.deleteFile(frag.imageFile);
            showLongToast(message);
        }

        @Override
        public void onFail(Integer code, String message, JsonElement data) {
            super.onFail(code, message, data);
            MylibraryUtils.showSimpleAlertDialog("", message, getActivity());
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            AddBookManualFragment frag = (AddBookManualFragment)getFragment();
            frag.chooseOperation();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated with the activity's inflater; it supplies save_button.
        getActivity().getMenuInflater().inflate(R.menu.add_manual_book_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        // Only save_button is handled here; the return value comes from the base class.
        if (id == R.id.save_button) {
            chooseOperation();
        }
        return super.onOptionsItemSelected(item);
    }
}
