/*
 * Lets the user look up a book by name, by name plus manufacturer and publisher, or by barcode,
 * either typed or read with the camera, and opens the matching child screen in bookFrame.
 * analyzeInput decides which search to send. ProductSearchCallBack parses the products array from
 * the reply and opens AddBookAutoFragment for a barcode hit, or BookSearchResultFragment for a
 * name search. The manual-entry button opens AddBookManualFragment instead. Each child is given
 * this fragment as its listener, and onProductAdded passes the event on to every registered
 * BookFragmentListener. The camera flow uses request code 80 both for the permission result and
 * for the scanner activity result.
 */
package com.alrevik.kitapyurdulibrary.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseFragment;
import com.alrevik.kitapyurdulibrary.base.ParentFragment;
import com.alrevik.kitapyurdulibrary.book.AddBookAutoFragment;
import com.alrevik.kitapyurdulibrary.book.AddBookManualFragment;
import com.alrevik.kitapyurdulibrary.book.BarcodeReaderActivity;
import com.alrevik.kitapyurdulibrary.book.BookSearchResultFragment;
import com.alrevik.kitapyurdulibrary.listener.BookFragmentListener;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.ProductModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.Log;
import com.alrevik.kitapyurdulibrary.view.EditTextWithClearButton;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import static com.alrevik.kitapyurdulibrary.utils.MylibraryUtils.checkHardwareCompatibility;
import static com.alrevik.kitapyurdulibrary.utils.MylibraryUtils.checkPermissionAccesable;
import static com.alrevik.kitapyurdulibrary.utils.MylibraryUtils.isNumeric;
import static com.alrevik.kitapyurdulibrary.utils.MylibraryUtils.isOsVersionBiggerOrEqual;
import static com.alrevik.kitapyurdulibrary.utils.MylibraryUtils.parseParameter;
import static com.alrevik.kitapyurdulibrary.utils.MylibraryUtils.showSimpleAlertDialog;

@SuppressWarnings("FieldCanBeLocal")
public class BookFragment extends ParentFragment implements View.OnClickListener, EditTextWithClearButton.OnEditorActionListener {

    private TextView searchInDetailText;
    private EditTextWithClearButton searchField;
    private EditTextWithClearButton manufacturerSearchField;
    private EditTextWithClearButton publisherSearchField;
    /**
     * Its view tag, "hidden" or "visible", records whether the extra fields are shown; onClick
     * flips it and analyzeInput reads it. The tag must already hold one of these strings on the
     * first click, since getTag() is dereferenced directly.
     */
    private LinearLayout detailSearchFieldsContainer;
    private ImageButton searchButton;
    private Button searchInDetailButton;

    public Menu menu;

    /**
     * Query prefixes glued to the typed text and passed to parseParameter; the callback also
     * derives the barcode key from FILTER_BARCODE.
     */
    public static final String FILTER_NAME = "&filter_name=";
    public static final String FILTER_BARCODE = "&filter_barcode=";

    /**
     * Listeners that onProductAdded forwards to, in the order they were added.
     */
    public ArrayList<BookFragmentListener> actionListeners = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_book, container, false);
    }

    @Override
    public void onViewResumed() {
        super.onViewResumed();
        Log.i("onViewResumed for BookFragment", " worked");
        setRootScreenTitle(R.string.add_book);
        checkBackStack();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView descriptionText = (TextView) getView().findViewById(R.id.descriptionText);
        searchInDetailText = (TextView) getView().findViewById(R.id.searchInDetailText);
        searchField = (EditTextWithClearButton) getView().findViewById(R.id.nameSearchField);
        manufacturerSearchField = (EditTextWithClearButton) getView().findViewById(R.id.manufacturerSearchField);
        publisherSearchField = (EditTextWithClearButton) getView().findViewById(R.id.publisherSearchField);
        detailSearchFieldsContainer = (LinearLayout) getView().findViewById(R.id.detailSearchFieldsContainer);
        Button iWillAddButton = (Button) getView().findViewById(R.id.iWillAddButton);
        ScrollView container = (ScrollView) getView().findViewById(R.id.container);
        searchButton = (ImageButton) getView().findViewById(R.id.searchButton);
        searchInDetailButton = (Button) getView().findViewById(R.id.search_in_detail_button);

        container.setOnTouchListener(this);
        descriptionText.setTypeface(App.MUSEO_300);
        iWillAddButton.setTypeface(App.MUSEO_300);
        searchInDetailText.setTypeface(App.MUSEO_300);

        descriptionText.setOnClickListener(this);
        iWillAddButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInDetailButton.setOnClickListener(this);
        searchInDetailText.setOnClickListener(this);
        searchField.setOnEditorActionListener(this);
        manufacturerSearchField.setOnEditorActionListener(this);
        publisherSearchField.setOnEditorActionListener(this);
    }

    public void addListener(BookFragmentListener listener) {
        // The contains check compares with equals, so registering the same listener twice still
        // gives one call per event.
        if (!actionListeners.contains(listener))
            actionListeners.add(listener);
    }

    @Override
    public void onProductAdded() {
        // Forwards the event from a child screen to each listener in list order.
        for (int i = 0; i < actionListeners.size(); i++) {
            actionListeners.get(i).onProductAdded();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iWillAddButton:

                AddBookManualFragment manualFragment = new AddBookManualFragment();
                manualFragment.setListener(this);
                manualFragment.actionListener = this;
                addChildFragment(manualFragment, R.id.bookFrame, AddBookManualFragment.TAG);
                break;
            case R.id.searchInDetailText:

                // Both branches swap which search button is visible and change the hint; either
                // button ends in analyzeInput, so the toggle only decides whether the manufacturer
                // and publisher text is added.
                if (detailSearchFieldsContainer.getTag().equals("hidden")) {

                    detailSearchFieldsContainer.setVisibility(View.VISIBLE);
                    detailSearchFieldsContainer.setTag("visible");
                    searchInDetailText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                    searchButton.setVisibility(View.GONE);
                    searchInDetailButton.setVisibility(View.VISIBLE);
                    searchField.setHint(R.string.search_with_name);
                } else {

                    detailSearchFieldsContainer.setVisibility(View.GONE);
                    detailSearchFieldsContainer.setTag("hidden");
                    searchInDetailText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                    searchButton.setVisibility(View.VISIBLE);
                    searchInDetailButton.setVisibility(View.GONE);
                    searchField.setHint(R.string.search_with_name_or_barcode);
                }

                break;

            // Falls through so both search buttons run the same analyzeInput.
            case R.id.search_in_detail_button:

            case R.id.searchButton:

                analyzeInput();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        super.onCreateOptionsMenu(menu, menuInflater);
        // Inflated through the activity's inflater; R.id.barcode_button from this menu is handled
        // in onOptionsItemSelected.
        getActivity().getMenuInflater().inflate(R.menu.book_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.barcode_button:

                openBarcodeReader();
                break;
        }

        // The base result is returned even after the barcode item was handled here.
        return super.onOptionsItemSelected(item);
    }

    private void openBarcodeReader() {

        // On Lollipop and later, a failed permission check stops here. The 80 passed in matches
        // the case in onRequestPermissionsResult, which goes on to checkHardware once the first
        // result is granted.
        if (isOsVersionBiggerOrEqual(getActivity(), Build.VERSION_CODES.LOLLIPOP)) {

            if (!checkPermissionAccesable(this, Manifest.permission.CAMERA, 80)) {
                return;
            }
        }

        checkHardware();
    }

    private void checkHardware() {

        // Checks the camera first, then autofocus, and shows a message for the first one missing;
        // the scanner starts only when both are present, again under request code 80.
        if (!checkHardwareCompatibility(getOwnerActivity(), PackageManager.FEATURE_CAMERA)) {
            showSimpleAlertDialog("", getString(R.string.camera_is_not_available), getContext());
        } else if (!checkHardwareCompatibility(getOwnerActivity(), PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            showSimpleAlertDialog("", getString(R.string.auto_focus_is_not_available), getContext());
        } else {
            Intent intent = new Intent(getOwnerActivity(), BarcodeReaderActivity.class);
            startActivityForResult(intent, 80);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 80:

                // An empty grantResults array is treated like a denial, and in that case no
                // message is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkHardware();
                }
                break;
        }
    }

    private void analyzeInput() {

        String searchText = searchField.getText();
        // Resets paging so every new search asks for the first page.
        pageCount = 0;

        // Text of 13 to 15 characters that isNumeric accepts goes to the barcode search, e.g. a
        // 13-digit code; 12 digits is sent as a name. This test runs even when the detail fields
        // are open, and then their text is ignored.
        if (searchText.length() >= 13 && searchText.length() <= 15 && isNumeric(searchText)) { // is barkod

            searchProductWithBarcode(parseParameter(FILTER_BARCODE + searchText));
        } else {

            String productName = FILTER_NAME + searchText;
            if (detailSearchFieldsContainer.getTag().equals("visible")) {
                // All three fields become one filter_name value separated by spaces, e.g. "name",
                // "maker", "house" gives "&filter_name=name maker house"; empty extra fields leave
                // trailing spaces.
                productName = productName + " " + manufacturerSearchField.getText() + " " + publisherSearchField.getText();
            }
            searchProduct(parseParameter(productName));
        }
    }

    private void searchProductWithBarcode(Map<String, String> productSearchKey) {
        // Reset again here because this is also reached from onActivityResult, which skips
        // analyzeInput.
        pageCount = 0;
        // Unlike searchProduct, the barcode search sends no sort or order.
        AlrevikREST.getServiceInterface().searchProductWithBarcode(App.PRODUCT_LIST_ITEM_COUNT, pageCount, productSearchKey)
                .enqueue(new ProductSearchCallBack(getOwnerActivity(), this, true, productSearchKey));
    }

    private void searchProduct(Map<String, String> productSearchKey) {
        // Uses the pageCount, sort and order held by the parent class.
        AlrevikREST.getServiceInterface().searchProduct(App.PRODUCT_LIST_ITEM_COUNT, pageCount, sort, order, productSearchKey)
                .enqueue(new ProductSearchCallBack(getOwnerActivity(), this, true, productSearchKey));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 80:

                if (resultCode == Activity.RESULT_OK) {

                    // The scanned code is taken from the result's data string and used as is,
                    // without the length and digit test applied to typed text, e.g. "123" becomes
                    // "&filter_barcode=123".
                    Map<String, String> param = parseParameter(FILTER_BARCODE + data.getDataString());
                    searchProductWithBarcode(param);
                }
                break;
        }
    }

    private void showProduct(ProductModel product) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(AddBookAutoFragment.PRODUCT, product);
        AddBookAutoFragment autoFragment = new AddBookAutoFragment();
        autoFragment.setListener(this);
        autoFragment.actionListener = this;
        // The chosen product reaches AddBookAutoFragment as a Serializable under its PRODUCT key.
        addChildFragment(autoFragment, bundle, R.id.bookFrame, AddBookAutoFragment.TAG);
    }

    private void showProductList(ArrayList<ProductModel> products, Map<String, String> productSearchKey) {

        Bundle bundle = new Bundle();
        // The cast needs the map from parseParameter to be Serializable at run time; otherwise it
        // throws ClassCastException.
        bundle.putSerializable(BookSearchResultFragment.PRODUCT_SEARCH_KEY, (Serializable) productSearchKey);
        bundle.putSerializable(BookSearchResultFragment.PRODUCT_LIST, products);
        BookSearchResultFragment searchresultFragment = new BookSearchResultFragment();
        searchresultFragment.setListener(this);
        searchresultFragment.actionListener = this;
        addChildFragment(searchresultFragment, bundle, R.id.bookFrame, BookSearchResultFragment.TAG);
    }

    @Override
    public void onEnterKeyAction(View editText, String text) {

        // All three fields react to the enter key the same way, by running the full analyzeInput.
        switch (editText.getId()) {

            case R.id.nameSearchField:

                analyzeInput();
                break;

            case R.id.manufacturerSearchField:

                analyzeInput();
                break;

            case R.id.publisherSearchField:

                analyzeInput();
                break;
        }
    }

    /**
     * Static, so it holds no hidden reference to the fragment; it reaches the fragment through
     * getFragment() and casts it to BookFragment.
     */
    private static class ProductSearchCallBack extends AlrevikCallBack {

        private Map<String, String> productSearchKey;

        public ProductSearchCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress, Map<String, String> productSearchKey) {
            super(activity, fragment, showProgress);
            this.productSearchKey = productSearchKey;
        }

        @Override
        public void onSuccess(String successMessage, JsonElement jsonObject) {
            super.onSuccess(successMessage, jsonObject);

            Gson gson = new Gson();
            // The reply must be a JSON object with a "products" array; Gson turns that array into
            // a list of ProductModel through the TypeToken.
            JsonArray array = jsonObject.getAsJsonObject().get("products").getAsJsonArray();
            Type listType = new TypeToken<ArrayList<ProductModel>>() {
            }.getType();

            ArrayList<ProductModel> products = gson.fromJson(array, listType);

            if (!products.isEmpty()) {
                // substring(1, 15) of "&filter_barcode=" drops the leading '&' and trailing '=',
                // leaving "filter_barcode", the key a barcode search carries.
                if (productSearchKey.containsKey(FILTER_BARCODE.substring(1, 15))) {

                    BookFragment parentFragment = (BookFragment) getFragment();
                    // A barcode search opens only the first product, even when more than one comes
                    // back.
                    parentFragment.showProduct(products.get(0));
                } else {

                    BookFragment parentFragment = (BookFragment) getFragment();
                    parentFragment.showProductList(products, productSearchKey);
                }
            } else {

                // With no products, the base completion step runs first, then a dialog shows the
                // server's message, or the not-found text when that message is null.
                super.onComplete();
                if (successMessage == null) {
                    successMessage = getFragment().getString(R.string.not_found_product);
                }
                showCustomDialog(successMessage);
            }
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage, JsonElement jsonObject) {
            super.onFail(errorCode, errorMessage, jsonObject);
            showCustomDialog(errorMessage);
        }

        @Override
        public void onDismiss() {
            super.onDismiss();
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            BookFragment parentFragment = (BookFragment) getFragment();
            // After a login, the search is resent through searchProduct with the saved key, using
            // the current pageCount, sort and order, whichever kind of search was sent first.
            parentFragment.searchProduct(productSearchKey);
        }
    }
}
