/*
 * Dialog that lets the user choose which shelves a library product belongs to. Once its view
 * exists, it requests the shelf list from the REST service, drops the first shelf returned and
 * fills a RecyclerView adapter with the rest. The Update button sends the adapter's selected items
 * for the product. On success it tells the HomeFragment in homeFragment to refresh its lists, then
 * closes. Both network callbacks are static classes that reach the dialog through
 * getDialogFragment(), and both repeat their request after a login succeeds.
 */
package com.alrevik.kitapyurdulibrary.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.adapter.LibProductShelvesAdapter;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.home.HomeFragment;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.LibProductShelvesModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

import java.util.ArrayList;

public class LibProductShelvesDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static String TAG = LibProductShelvesDialogFragment.class.getSimpleName();
    public static String LIBPRODUCT_ID = "libproductId";
    public static String LIBPRODUCT_NAME = "libproductName";
    /**
     * Filled in onViewCreated; setShelfList needs it to be non-null.
     */
    public RecyclerView ShelfListRecyclerView;
    public ArrayList<LibProductShelvesModel> libProductShelfList;
    public LibProductShelvesAdapter libProductShelvesAdapter;
    /**
     * This class never sets it. The caller must assign it before an update succeeds, because the
     * success callback calls updateLists on it.
     */
    public HomeFragment homeFragment;
    private String libproductId;
    private RelativeLayout container;
    private RelativeLayout loading;

    /**
     * The product id and name travel in the arguments bundle. The name is shown in the dialog, and
     * the id drives both requests.
     */
    public static LibProductShelvesDialogFragment createInstance(String libproductId, String libproductName) {
        LibProductShelvesDialogFragment libProductShelvesDialogFragment = new LibProductShelvesDialogFragment();
        Bundle args = new Bundle();
        args.putString(LIBPRODUCT_ID, libproductId);
        args.putString(LIBPRODUCT_NAME, libproductName);
        libProductShelvesDialogFragment.setArguments(args);
        return libProductShelvesDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before the window's content is set, and DialogFragment
        // sets that content after onCreateDialog, so the title bar is removed here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_libproduct_shelves, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShelfListRecyclerView = (RecyclerView) getView().findViewById(R.id.shelfList);

        TextView shelfTitle = (TextView) getView().findViewById(R.id.shelfTitle);
        TextView productName = (TextView) getView().findViewById(R.id.product_name);
        Button updateButton = (Button) getView().findViewById(R.id.updateButton);
        container = (RelativeLayout) getView().findViewById(R.id.container);
        loading = (RelativeLayout) getView().findViewById(R.id.loading);
        MylibraryUtils.configureRecylerView(ShelfListRecyclerView, getActivity());
        productName.setText(getArguments().getString(LIBPRODUCT_NAME, ""));
        updateButton.setOnClickListener(this);
        MylibraryUtils.setTypeFaces(App.MUSEO_300, new TextView[]{productName, shelfTitle, updateButton});


        // Shelves are only requested when a product id was supplied. Without one the list stays
        // empty, and Update does nothing because the adapter is never created.
        if (getArguments() != null && getArguments().containsKey(LIBPRODUCT_ID)) {
            libproductId = getArguments().getString(LIBPRODUCT_ID);
            getShelves();
        }

    }

    public void getShelves() {
        // No progress indicator is requested from the callback. The layout's own loading view
        // stays visible until onComplete removes it.
        AlrevikREST.getServiceInterface().getShelves().
                enqueue(new LibProductShelvesCallBack((BaseActivity) getActivity(), this, false));
    }

    private static class LibProductShelvesCallBack extends AlrevikCallBack {
        public LibProductShelvesCallBack(BaseActivity baseActivity, BaseDialogFragment baseDialogFragment, Boolean showProgress) {
            super(baseActivity, baseDialogFragment, showProgress);
        }

        @Override
        public void onSuccess(String message, JsonElement data) {
            super.onSuccess(message, data);

            LibProductShelvesDialogFragment libProductShelvesDialogFragment = (LibProductShelvesDialogFragment) getDialogFragment();
            gson = new Gson();
            JsonObject jsonObject = data.getAsJsonObject();
            // Expects data to be an object holding a "shelves" array; Gson maps each element of
            // that array to a LibProductShelvesModel.
            JsonArray jArray = jsonObject.get("shelves").getAsJsonArray();
            ArrayList<LibProductShelvesModel> slist = gson.fromJson(jArray, new TypeToken<ArrayList<LibProductShelvesModel>>() {
            }.getType());

            if (slist != null) {
                libProductShelvesDialogFragment.setShelfList(slist);
            }


        }

        @Override
        public void onFail(Integer errorCode, String message, JsonElement json) {
            super.onFail(errorCode, message, json);
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();

            ((LibProductShelvesDialogFragment) getDialogFragment()).getShelves();
        }

        @Override
        protected void onComplete() {
            super.onComplete();
            LibProductShelvesDialogFragment libProductShelvesDialogFragment = ((LibProductShelvesDialogFragment) getDialogFragment());
            // Takes the loading overlay out of the container once the request completes.
            if (libProductShelvesDialogFragment.container != null)
                libProductShelvesDialogFragment.container.removeView(libProductShelvesDialogFragment.loading);

        }
    }

    public void setShelfList(ArrayList<LibProductShelvesModel> libProductShelfList) {
        // The first shelf from the server is dropped, so it is never shown or selectable. The list
        // must hold at least one entry, because remove(0) throws on an empty list.
        libProductShelfList.remove(0);
        this.libProductShelfList = libProductShelfList;
        // A new adapter replaces any earlier one, so any selection held by the old adapter is lost
        // on a repeated load.
        libProductShelvesAdapter = new LibProductShelvesAdapter(this, this.libProductShelfList, libproductId, ShelfListRecyclerView);
        ShelfListRecyclerView.setAdapter(libProductShelvesAdapter);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.updateButton) {
            updateShelves();
        }
    }

    private void updateShelves() {
        // Update is ignored until the shelf list has loaded and the adapter has been created.
        if (libProductShelvesAdapter != null) {
            AlrevikREST.getServiceInterface().
                    updateLibProductShelves(getArguments().getString(LIBPRODUCT_ID), libProductShelvesAdapter.getSelectedItemList()).
                    enqueue(new UpdateLibProductShelvesCallBack((BaseActivity) getActivity(), this, true));
        }
    }


    private static class UpdateLibProductShelvesCallBack extends AlrevikCallBack {
        public UpdateLibProductShelvesCallBack(BaseActivity baseActivity, BaseDialogFragment baseDialogFragment, Boolean showProgress) {
            super(baseActivity, baseDialogFragment, showProgress);
        }

        @Override
        public void onSuccess(String message, JsonElement json) {
            super.onSuccess(message, json);

            LibProductShelvesDialogFragment libProductShelvesDialogFragment = (LibProductShelvesDialogFragment) getDialogFragment();
            // The home screen gets the same selection that was sent, read again from the adapter.
            libProductShelvesDialogFragment.homeFragment.updateLists(libProductShelvesDialogFragment.libproductId, libProductShelvesDialogFragment.libProductShelvesAdapter.getSelectedItemList());

            showLongToast(message);


            // The second call runs BaseDialogFragment.dismiss, which also hides the keyboard.
            libProductShelvesDialogFragment.dismissAllowingStateLoss();
            libProductShelvesDialogFragment.dismiss();
        }

        @Override
        public void onFail(Integer errorCode, String message, JsonElement json) {
            super.onFail(errorCode, message, json);
        }

        @Override
        public void onLoginSuccess() {
            // After the re-login, the current selection is sent again.
            super.onLoginSuccess();
            ((LibProductShelvesDialogFragment) getDialogFragment()).updateShelves();

        }
    }

}
