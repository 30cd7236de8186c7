/*
 * Shows a book's detail screen in one of three modes, chosen by the fragment arguments. The first
 * is a catalogue product not yet in the user's library. The second is a partial product whose full
 * detail is fetched from the server. The third is a product already in the library, with its note,
 * rating and read-list choices. Requests go through AlrevikREST and are answered by static nested
 * callbacks, which get the fragment back through getFragment() and call its private methods. Each
 * callback repeats its own request after a successful login, and changes are reported outward
 * through actionListener.
 */
package com.alrevik.kitapyurdulibrary.book;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseFragment;
import com.alrevik.kitapyurdulibrary.base.BaseMenuFragment;
import com.alrevik.kitapyurdulibrary.dialog.ConfirmDialog;
import com.alrevik.kitapyurdulibrary.dialog.CustomDialog;
import com.alrevik.kitapyurdulibrary.dialog.RatingDialogFragment;
import com.alrevik.kitapyurdulibrary.listener.AddBookAutoFragmentListener;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.LibraryProductModel;
import com.alrevik.kitapyurdulibrary.model.ProductModel;
import com.alrevik.kitapyurdulibrary.model.ReadListTypeModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.review.ReviewFragment;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;
import com.alrevik.kitapyurdulibrary.view.RatingBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AddBookAutoFragment extends BaseMenuFragment implements ConfirmDialog.ConfirmDialogListener, RatingDialogFragment.RatingDialogListener {

    public static final String TAG = AddBookAutoFragment.class.getSimpleName();
    /**
     * Argument keys. onViewCreated checks them in the order PRODUCT, SEMI_PRODUCT, LIBPRODUCT, so
     * a bundle holding more than one key takes the first match.
     */
    public static final String PRODUCT = "product";
    public static final String SEMI_PRODUCT = "semiProduct";
    public static final String LIBPRODUCT = "libproduct";

    /**
     * The product shown on screen. In library mode it is the same object as libProductModel,
     * because setLibProductInfo passes the entry through setProductInfo.
     */
    private ProductModel productModel;
    /**
     * Set only in library mode. A null value marks the not-yet-added modes, and onViewResumed,
     * onConfigurationChanged and showReviews branch on it.
     */
    private LibraryProductModel libProductModel;

    private ImageView bookImage;
    private TextView bookNameTextView, publisherNameTextView, manufacturerNameTextView, bookLanguageTextView, pageNumberTextView,
            publishDateTextView, descriptionTextView, reviewCountTextView, noteTextView, addedProductReviewCountTextView;
    private RatingBar ratingbar;

    private LinearLayout commentsLayoutButton;
    private RelativeLayout addedProductButtons;
    private TableRow unAddedProductButtonsLayout;
    private TableLayout readListTypeLayout;

    private ImageView commentIcon, addedCommentIcon;

    /**
     * Set once an edit made on the manual edit screen reports back. From then on, onStop and
     * onDetach pass libProductModel to actionListener.
     */
    private boolean isUpdated = false;


    /**
     * Receives add, delete and update notices. The callbacks call it without a null check, so
     * whoever opens this screen must set it first.
     */
    public AddBookAutoFragmentListener actionListener;
    /**
     * Id sent to the detail, rating and read-list requests. It holds the catalogue product id in
     * semi-product mode and the library entry id in library mode. In plain product mode it stays
     * "-1".
     */
    private String productId = "-1";
    /**
     * Read-list type id taken from the tapped row's tag. It must stay unchanged until
     * AddReadListCallBack succeeds, because changeReadListSelection compares each row against it.
     */
    private String selectedReadListTypeId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_book_auto, container, false);
    }

    /**
     * Reloads the cover only in library mode. The cover is scaled to the detail image width, read
     * from the parent fragment's resources.
     */
    @Override
    public void onViewResumed() {
        super.onViewResumed();
        setScreenTitle(R.string.product_detail);
        if (libProductModel != null) {
            int imageWidth = (int) getParentFragment().getResources().getDimension(R.dimen.image_width_detail);
            Picasso.get().load(MylibraryUtils.getNewImageSizeByScreen(libProductModel.getImage(), imageWidth)).into(bookImage);
        }
    }

    /**
     * Reports a pending edit when the screen detaches. onStop below does the same, so the listener
     * gets the refreshed libProductModel whichever of the two runs.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (isUpdated)
            actionListener.onProductUpdated(libProductModel);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isUpdated)
            actionListener.onProductUpdated(libProductModel);
    }

    /**
     * Rebuilds the layout params of the image and the comments button with the width for the new
     * configuration, then reloads the cover at that width. The library entry's image is used when
     * there is one; otherwise productModel's image is used.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int imageWidth = (int) getParentFragment().getResources().getDimension(R.dimen.image_width_detail);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookImage.setLayoutParams(imageParams);
        RelativeLayout.LayoutParams commentsLayoutParams = new RelativeLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        commentsLayoutButton.setLayoutParams(commentsLayoutParams);
        String imgUrl = libProductModel != null ? libProductModel.getImage() : productModel.getImage();
        imgUrl = MylibraryUtils.getNewImageSizeByScreen(imgUrl, imageWidth);
        Picasso.get().load(imgUrl).into(bookImage);
    }

    /**
     * Binds every view before picking a mode, because the set*Info methods and the callbacks write
     * straight into these fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            this.bookNameTextView = (TextView) getView().findViewById(R.id.bookName);
            this.publisherNameTextView = (TextView) getView().findViewById(R.id.publisherName);
            this.manufacturerNameTextView = (TextView) getView().findViewById(R.id.manufacturerName);
            this.bookLanguageTextView = (TextView) getView().findViewById(R.id.bookLanguage);
            this.pageNumberTextView = (TextView) getView().findViewById(R.id.pageNumber);
            this.publishDateTextView = (TextView) getView().findViewById(R.id.publishDate);
            this.descriptionTextView = (TextView) getView().findViewById(R.id.description);
            this.bookImage = (ImageView) getView().findViewById(R.id.bookImage);
            this.reviewCountTextView = (TextView) getView().findViewById(R.id.reviewCount);
            this.noteTextView = (TextView) getView().findViewById(R.id.note);
            this.addedProductReviewCountTextView = (TextView) getView().findViewById(R.id.addedProductReviewCount);
            this.ratingbar = (RatingBar) getView().findViewById(R.id.ratingBar);
            this.unAddedProductButtonsLayout = (TableRow) getView().findViewById(R.id.unAddedProductButtons);
            this.readListTypeLayout = (TableLayout) getView().findViewById(R.id.readListTypeLayout);
            this.commentIcon = (ImageView) getView().findViewById(R.id.commentIcon);
            this.addedCommentIcon = (ImageView) getView().findViewById(R.id.addedCommentIcon);
            this.addedProductButtons = (RelativeLayout) getView().findViewById(R.id.addedProductButtons);
            LinearLayout commentsLinearLayoutButton = (LinearLayout) getView().findViewById(R.id.commentsLinearLayoutButton);
            commentsLayoutButton = (LinearLayout) getView().findViewById(R.id.commentsLayout);
            LinearLayout noteLayout = (LinearLayout) getView().findViewById(R.id.noteLayout);
            View noteLine = getView().findViewById(R.id.noteLine);

            Button addToMylibButton = (Button) getView().findViewById(R.id.addToMylibButton);
            Button commentsButton = (Button) getView().findViewById(R.id.commentsButton);
            Button commentsButtonInAddedMode = (Button) getView().findViewById(R.id.commentsButtonInAddedMode);
            Button editButton = (Button) getView().findViewById(R.id.editButton);
            Button deleteButton = (Button) getView().findViewById(R.id.deleteButton);


            TextView bookLanguageLabel = (TextView) getView().findViewById(R.id.bookLanguageLabel);
            TextView pageNumberLabel = (TextView) getView().findViewById(R.id.pageNumberLabel);
            TextView publishDateLabel = (TextView) getView().findViewById(R.id.publishDateLabel);
            TextView noteTitle = (TextView) getView().findViewById(R.id.noteTitle);
            TextView descriptionTitle = (TextView) getView().findViewById(R.id.descriptionTitle);

        // Body text and buttons get the lighter typeface, and the field labels get the heavier
        // one.
        MylibraryUtils.setTypeFaces(App.MUSEO_300, new TextView[]{bookNameTextView, publisherNameTextView, manufacturerNameTextView,
                bookLanguageTextView, pageNumberTextView, publishDateTextView, descriptionTextView, commentsButton, addToMylibButton, reviewCountTextView,
                noteTextView, editButton, deleteButton, addedProductReviewCountTextView, commentsButtonInAddedMode});
            MylibraryUtils.setTypeFaces(App.MUSEO_700, new TextView[]{bookLanguageLabel, pageNumberLabel, publishDateLabel, noteTitle, descriptionTitle});

            // Every click target is routed to onClick, and the rating bar to onTouch, all on this
            // fragment.
            commentsButton.setOnClickListener(this);
            commentsButtonInAddedMode.setOnClickListener(this);
            commentsLinearLayoutButton.setOnClickListener(this);
            addToMylibButton.setOnClickListener(this);
            commentsLayoutButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            ratingbar.setOnTouchListener(this);

            // Plain product: the argument already holds the full detail, so no request is made.
            if (getArguments().containsKey(PRODUCT)) {
                showUnAddedProductComponents();
                ProductModel tmpProduct = (ProductModel) getArguments().getSerializable(PRODUCT);
                setProductInfo(tmpProduct);
            } else if (getArguments().containsKey(SEMI_PRODUCT)) {
                showUnAddedProductComponents();
                ProductModel tmpProduct = (ProductModel) getArguments().getSerializable(SEMI_PRODUCT);
                productId = tmpProduct.getProductId();
                setProductInfo(tmpProduct);
                getProductDetail();
            } else if (getArguments().containsKey(LIBPRODUCT)) {
                noteLayout.setVisibility(View.VISIBLE);
                noteLine.setVisibility(View.VISIBLE);
                ratingbar.setVisibility(View.VISIBLE);
                LibraryProductModel tmpProduct = (LibraryProductModel) getArguments().getSerializable(LIBPRODUCT);
                setLibProductInfo(tmpProduct);
                getReadListTypes();
                // Read only after setLibProductInfo, because that call is what assigns
                // libProductModel.
                productId = libProductModel.getLibProductId();
                // A rating dialog recreated with the activity has no listener until this screen,
                // recreated with it, takes that place again.
                RatingDialogFragment ratingDialog = (RatingDialogFragment) getActivity().getFragmentManager().findFragmentByTag(RatingDialogFragment.TAG);
                if (ratingDialog != null) ratingDialog.listener = this;
            }
        }

    private void showUnAddedProductComponents() {
        unAddedProductButtonsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * All four comment targets open the same reviews screen. A read-list row carries its type id
     * as its tag; the tag is set in setReadList.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commentsButton:
            case R.id.commentsLinearLayoutButton:
            case R.id.commentsButtonInAddedMode:
            case R.id.commentsLayout:
                showReviews();
                break;
            case R.id.addToMylibButton:
                addBookToLib();
            break;
            case R.id.editButton:
                showProductEdit();
                break;
            case R.id.deleteButton:
                deleteProductConfirm();
                break;
            // The tapped row's id is stored before the request is sent, because the success
            // callback reads it back.
            case R.id.rowContainer:
                selectedReadListTypeId = v.getTag().toString();
                addReadList();
                break;
        }
    }

    /**
     * Any touch on the rating bar opens the rating dialog. The base class still decides whether
     * the event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.ratingBar) {
            showRateDialog();
        }
        return super.onTouch(v, event);
    }

    /**
     * Passes the current rating so the dialog starts from it. libProductModel must be set here,
     * which holds in library mode, the only mode in which this method makes the bar visible.
     */
    private void showRateDialog() {
        RatingDialogFragment ratingDialog = RatingDialogFragment.createInstance(productId, this, libProductModel.getRating());
        ratingDialog.show(getActivity().getFragmentManager(), RatingDialogFragment.TAG);
    }

    /**
     * Called back by the edit screen. It reloads the library entry with a progress indicator and
     * marks the screen as changed, so the listener is told when the screen stops or detaches.
     */
    @Override
    public void onProductUpdated(LibraryProductModel product) {
        getLibProductDetail();
        isUpdated = true;
    }

    /**
     * The message opens with a quote mark and the book name, followed by the warning text from
     * resources. Source code 1 tags this confirmation so that onConfirmDialogAccepted can tell it
     * apart.
     */
    private void deleteProductConfirm() {
        String dialogMessage = "\"" + libProductModel.getName() + getString(R.string.delete_libproduct_from_lib_warning);
        ConfirmDialog cd = new ConfirmDialog(dialogMessage, this, 1);
        cd.show();
    }

    @Override
    public void onConfirmDialogAccepted(Bundle data, int source) {
        super.onConfirmDialogAccepted(data, source);
        // Only the delete confirmation, sent with source 1, leads to a request.
        if (source == 1) {
            deleteProductFromLibrary();
        }
    }

    /**
     * Fills every shared detail field from the model and loads the full-size cover, with the small
     * image as placeholder. ProductDetailCallBack calls it again, overwriting the partial data
     * shown at first.
     */
    private void setProductInfo(ProductModel productModel) {
        this.productModel = productModel;

        bookNameTextView.setText(productModel.getName());
        manufacturerNameTextView.setText(productModel.getAuthors());
        publisherNameTextView.setText(productModel.getPublishers());
        publishDateTextView.setText(productModel.getPublishYear());
        bookLanguageTextView.setText(productModel.getLanguage());
        pageNumberTextView.setText(productModel.getPageCount());
        // The description arrives as HTML markup and is rendered rather than shown as raw text.
        descriptionTextView.setText(Html.fromHtml(productModel.getDescription()));
        reviewCountTextView.setText(productModel.getReviewCount());
        addedProductReviewCountTextView.setText(productModel.getReviewCount());

        int imageWidth = (int) getParentFragment().getResources().getDimension(R.dimen.image_width_detail);
        String imgUrl = MylibraryUtils.getNewImageSizeByScreen(productModel.getImage(), imageWidth);
        Picasso.get().load(imgUrl).placeholder(productModel.getSmallImage()).into(bookImage);

        // A review count string longer than two characters switches to the wider comment icon. For
        // example, "100" has three characters and gets the long icon, while "99" keeps the
        // default.
        if (productModel.getReviewCount() != null && productModel.getReviewCount().length() > 2) {
            commentIcon.setImageResource(R.drawable.ic_icon_comments_long);
        }
    }

    /**
     * Runs setProductInfo first, then overwrites the publisher and author fields with the library
     * entry's own values. Reversing the order would let the catalogue values win.
     */
    private void setLibProductInfo(LibraryProductModel libProductModel) {

        setProductInfo(libProductModel);

        this.libProductModel = libProductModel;
        noteTextView.setText(libProductModel.getNote());
        publisherNameTextView.setText(libProductModel.getPublisher());
        manufacturerNameTextView.setText(libProductModel.getManufacturer());
        ratingbar.setRatingWithoutGone(libProductModel.getRating());
        // A missing or "0" product id means the entry is not linked to a catalogue product, so the
        // comments button stays hidden.
        if (libProductModel.getProductId() != null && !libProductModel.getProductId().equals("0")) {
            commentsLayoutButton.setVisibility(View.VISIBLE);
        }
        if (libProductModel.getReviewCount() != null && libProductModel.getReviewCount().length() > 2) {
            addedCommentIcon.setImageResource(R.drawable.ic_icon_comments_long);
        }
        addedProductButtons.setVisibility(View.VISIBLE);
    }

    /**
     * Reviews are keyed by the catalogue product id, not by productId. They open in the home frame
     * in library mode and in the book frame otherwise.
     */
    private void showReviews() {
        Bundle data = new Bundle();
        data.putString(PRODUCT_ID, productModel.getProductId());
        ReviewFragment fragment = new ReviewFragment();
        fragment.setListener(this);
        addFragment(fragment,
                data,
                libProductModel != null ? R.id.homeFrame : R.id.bookFrame,
                ReviewFragment.TAG);
    }

    /**
     * Fetched without a progress indicator, since the partial data is already on screen.
     */
    private void getProductDetail() {
        AlrevikREST.getServiceInterface().getProductDetail(productId).
                enqueue(new ProductDetailCallBack(getOwnerActivity(), AddBookAutoFragment.this, false));
    }

    /**
     * Turns the reply into a ProductModel and redraws the screen with it. On failure it shows the
     * server message in a dialog.
     */
    private static class ProductDetailCallBack extends AlrevikCallBack {

        public ProductDetailCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String returnMessage, JsonElement data) {
            super.onSuccess(returnMessage, data);
            Gson gson = new Gson();
            ProductModel productModel = gson.fromJson(data, ProductModel.class);
            AddBookAutoFragment fragment = ((AddBookAutoFragment) getFragment());
            fragment.setProductInfo(productModel);
        }

        @Override
        public void onFail(Integer code, String returnMessage, JsonElement data) {
            super.onFail(code, returnMessage, data);
            CustomDialog cd = new CustomDialog("", returnMessage, getFragment().getContext(), this);
            cd.show();
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            ((AddBookAutoFragment) getFragment()).getProductDetail();
        }

        /**
         * Dismissing the failure dialog does nothing, so the partial data stays on screen.
         */
        @Override
        public void onDismiss() {

        }
    }

    /**
     * Uses productId, which in library mode is the library entry id, and shows a progress
     * indicator.
     */
    private void getLibProductDetail() {
        AlrevikREST.getServiceInterface().getLibProductDetail(productId).
                enqueue(new LibProductDetailCallBack(getOwnerActivity(), AddBookAutoFragment.this, true));
    }

    /**
     * On success it redraws the library entry, then reloads the read-list types so the checkbox
     * rows reflect the refreshed read-list type.
     */
    private static class LibProductDetailCallBack extends AlrevikCallBack {

        public LibProductDetailCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String returnMessage, JsonElement data) {
            super.onSuccess(returnMessage, data);
            Gson gson = new Gson();
            LibraryProductModel libProductModel = gson.fromJson(data, LibraryProductModel.class);
            AddBookAutoFragment fragment = ((AddBookAutoFragment) getFragment());
            fragment.setLibProductInfo(libProductModel);
            fragment.getReadListTypes();
        }

        @Override
        public void onFail(Integer code, String returnMessage, JsonElement data) {
            super.onFail(code, returnMessage, data);
            CustomDialog cd = new CustomDialog("", returnMessage, getFragment().getContext(), this);
            cd.show();
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            ((AddBookAutoFragment) getFragment()).getLibProductDetail();
        }

        @Override
        public void onDismiss() {

        }
    }

    /**
     * Adds the catalogue product to the user's library, identified by its product id.
     */
    private void addBookToLib() {
        AlrevikREST.getServiceInterface().addLibProductFromProduct(productModel.getProductId()).
                enqueue(new AddLibProductFromProductCallBack(getOwnerActivity(), AddBookAutoFragment.this, true));
    }

    /**
     * The success dialog cannot be cancelled, so the user has to dismiss it. That dismissal
     * notifies the listener and closes this screen. Failures use a plain alert that leaves the
     * screen open.
     */
    private static class AddLibProductFromProductCallBack extends AlrevikCallBack {
        public AddLibProductFromProductCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String returnMessage, JsonElement data) {
            super.onSuccess(returnMessage, data);

            CustomDialog cd = new CustomDialog("", returnMessage, getFragment().getContext(), this);
            cd.setCancellable(false);
            cd.show();
        }

        @Override
        public void onFail(Integer code, String returnMessage, JsonElement data) {
            super.onFail(code, returnMessage, data);
            MylibraryUtils.showSimpleAlertDialog("", returnMessage, getFragment().getContext());
        }

        /**
         * Runs only for the success dialog, since the failure alert is not given this callback.
         */
        @Override
        public void onDismiss() {
            AddBookAutoFragment fragment = ((AddBookAutoFragment) getFragment());
            fragment.actionListener.onProductAdded();
            fragment.removeFragment();
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            ((AddBookAutoFragment) getFragment()).addBookToLib();
        }
    }

    /**
     * Deletes by library entry id. It is reached only through an accepted confirmation dialog.
     */
    private void deleteProductFromLibrary() {
        AlrevikREST.getServiceInterface().deleteLibProduct(libProductModel.getLibProductId()).
                enqueue(new DeleteLibProductCallBack(getOwnerActivity(), AddBookAutoFragment.this, true));
    }

    /**
     * Follows the same flow as adding. Once the non-cancellable success dialog is dismissed, it
     * hands the deleted entry to the listener and removes this screen.
     */
    private static class DeleteLibProductCallBack extends AlrevikCallBack {

        public DeleteLibProductCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String returnMessage, JsonElement data) {
            super.onSuccess(returnMessage, data);

            CustomDialog cd = new CustomDialog("", returnMessage, getFragment().getContext(), this);
            cd.setCancellable(false);
            cd.show();
        }

        @Override
        public void onFail(Integer code, String returnMessage, JsonElement data) {
            super.onFail(code, returnMessage, data);
            MylibraryUtils.showSimpleAlertDialog("", returnMessage, getFragment().getContext());
        }

        @Override
        public void onDismiss() {
            AddBookAutoFragment fragment = ((AddBookAutoFragment) getFragment());
            fragment.actionListener.onProductDeleted(fragment.libProductModel);
            fragment.removeFragment();
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            ((AddBookAutoFragment) getFragment()).deleteProductFromLibrary();
        }
    }

    /**
     * Opens the manual edit form in the home frame, with this fragment as its action listener, so
     * edits come back through onProductUpdated. The fragment tag gets a "2" suffix.
     */
    private void showProductEdit() {
        AddBookManualFragment addBookManualFragment = new AddBookManualFragment();
        addBookManualFragment.actionListener = AddBookAutoFragment.this;
        addBookManualFragment.setListener(this);
        Bundle data = new Bundle();
        // In library mode, productModel is the library entry itself, because both fields point at
        // the same object.
        data.putSerializable(AddBookManualFragment.LIBPRODUCT, productModel);

        addFragment(addBookManualFragment, data, R.id.homeFrame, AddBookManualFragment.TAG + "2");
    }

    /**
     * Rebuilds the read-list rows from scratch. Clearing first keeps rows from doubling when
     * getLibProductDetail reloads the list after an edit.
     */
    private void setReadList(ArrayList<ReadListTypeModel> readLists) {
        // The reply can arrive after the view has been destroyed; in that case nothing is drawn.
        if (getView() != null) {
            readListTypeLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            for (ReadListTypeModel readListTypeModel : readLists) {
                View view = ((LayoutInflater) getOwnerActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_readlist_item, null);
                TableRow rowContainer = (TableRow) view.findViewById(R.id.rowContainer);
                CheckBox checkBoc = (CheckBox) view.findViewById(R.id.checkBox);
                checkBoc.setText(readListTypeModel.getName());
                checkBoc.setTypeface(App.MUSEO_300);
                // The row's tag holds the type id, which onClick reads when the row is tapped.
                rowContainer.setTag(readListTypeModel.getReadlistTypeId());
                rowContainer.setOnClickListener(this);

                // Only the row matching the entry's current read-list type starts checked.
                if (libProductModel.getReadListTypeId().equals(readListTypeModel.getReadlistTypeId()))
                    checkBoc.setChecked(true);
                readListTypeLayout.addView(view, params);
            }
        }
    }

    /**
     * A rating chosen in the dialog updates the bar and the in-memory model only; no request is
     * sent from here.
     */
    @Override
    public void onProductRated(int rate) {
        ratingbar.setRating(rate);
        libProductModel.setRating(rate);
    }


    /**
     * Loaded without a progress indicator.
     */
    private void getReadListTypes() {
        AlrevikREST.getServiceInterface().getReadListTypes().
                enqueue(new ReadListTypesCallBack(getOwnerActivity(), AddBookAutoFragment.this, false));
    }

    /**
     * Parses the reply as a list of read-list types and builds the rows from it. Its failure
     * handler adds nothing beyond what the base callback does.
     */
    private static class ReadListTypesCallBack extends AlrevikCallBack {

        public ReadListTypesCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String returnMessage, JsonElement data) {
            super.onSuccess(returnMessage, data);
            Gson gson = new Gson();
            ArrayList<ReadListTypeModel> list = gson.fromJson(data, new TypeToken<ArrayList<ReadListTypeModel>>() {
            }.getType());
            AddBookAutoFragment fragment = ((AddBookAutoFragment) getFragment());

            fragment.setReadList(list);
        }

        @Override
        public void onFail(Integer code, String returnMessage, JsonElement data) {
            super.onFail(code, returnMessage, data);
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            ((AddBookAutoFragment) getFragment()).getReadListTypes();
        }
    }

    /**
     * Sends productId together with the chosen read-list type id.
     */
    private void addReadList() {
        AlrevikREST.getServiceInterface().addReadList(productId, selectedReadListTypeId).
                enqueue(new AddReadListCallBack(getOwnerActivity(), this, true));
    }

    /**
     * On success it moves the check mark to the chosen row and shows the server message as a long
     * toast. On failure it shows only the message, leaving the checkboxes as they were.
     */
    private static class AddReadListCallBack extends AlrevikCallBack {
        public AddReadListCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String returnMessage, JsonElement data) {
            super.onSuccess(returnMessage, data);
            ((AddBookAutoFragment) getFragment()).changeReadListSelection();
            showLongToast(returnMessage);
        }

        @Override
        public void onFail(Integer code, String returnMessage, JsonElement data) {
            super.onFail(code, returnMessage, data);
            showLongToast(returnMessage);
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            ((AddBookAutoFragment) getFragment()).addReadList();
        }
    }

    /**
     * Unchecks every TableRow child, then checks the one whose tag equals selectedReadListTypeId
     * and records that id on libProductModel. For example, with rows tagged 1, 2 and 3 and a
     * selection of 2, only the second row stays checked.
     */
    private void changeReadListSelection() {
        int limit = readListTypeLayout.getChildCount();
        for (int i = 0; i < limit; i++) {
            View view = readListTypeLayout.getChildAt(i);
            if (view instanceof TableRow) {
                TableRow boxRow = (TableRow) view;
                CheckBox boxContainer = (CheckBox) boxRow.findViewById(R.id.checkBox);
                boxContainer.setChecked(false);
                if (boxRow.getTag().toString().equals(selectedReadListTypeId)) {
                    boxContainer.setChecked(true);
                    libProductModel.setReadListTypeId(selectedReadListTypeId);
                }
            }
        }
    }
}
