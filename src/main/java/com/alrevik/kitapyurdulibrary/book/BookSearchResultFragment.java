/*
 * Shows a list of product search results that the arguments supply, and loads further pages as the
 * list is scrolled. The first page comes from PRODUCT_LIST; the search map from PRODUCT_SEARCH_KEY
 * is sent again with each next-page request, along with pageCount, sort and order from the base
 * class. Each successful response is added to the end of the adapter's list. Tapping a result
 * opens AddBookAutoFragment with this fragment as its listener, and its onProductAdded is passed
 * on to actionListener.
 */
package com.alrevik.kitapyurdulibrary.book;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.adapter.BookSearchResultListAdapter;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseFragment;
import com.alrevik.kitapyurdulibrary.base.BaseMenuFragment;
import com.alrevik.kitapyurdulibrary.listener.BaseAddBookListener;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.ProductModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikLazyCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.Log;

import java.util.ArrayList;
import java.util.Map;

public class BookSearchResultFragment extends BaseMenuFragment implements BookSearchResultListAdapter.BookSearchResultAdapterListener {
    public static final String TAG = BookSearchResultFragment.class.getSimpleName();
    public static final String PRODUCT_SEARCH_KEY = "productSearchKey";
    public static final String PRODUCT_LIST = "productList";
    public BaseAddBookListener actionListener;
    private Map<String, String> searchKeyMap;
    private RecyclerView searchResultRecyclerView;
    private BookSearchResultListAdapter bookSearchResultAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_search_result, container, false);
    }

    @Override
    public void onViewResumed() {
        super.onViewResumed();
        Log.i("onViewResumed", " for BookSearchResult");
        setScreenTitle(R.string.search_results);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is read again from list_column, because it can differ per
        // configuration.
        configureRecylerView(searchResultRecyclerView, (getResources().getInteger(R.integer.list_column)));
    }

    @Override
    public void onProductAdded() {
        actionListener.onProductAdded();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list from the arguments counts as page 0, so the first scroll request asks for page
        // 1.
        pageCount = 0;
        searchResultRecyclerView = getView().findViewById(R.id.bookSearchResultList);
        configureRecylerView(searchResultRecyclerView, (getResources().getInteger(R.integer.list_column)));
        ArrayList<ProductModel> arrayList = (ArrayList<ProductModel>) getBundleSerializeKey(PRODUCT_LIST);
        bookSearchResultAdapter = new BookSearchResultListAdapter(this, arrayList, searchResultRecyclerView);
        searchResultRecyclerView.setAdapter(bookSearchResultAdapter);
        // Kept so that every next-page request uses the same search criteria as the first page.
        searchKeyMap = (Map<String, String>) getBundleSerializeKey(PRODUCT_SEARCH_KEY);
    }
    @Override
    public void onProductItemClicked(ProductModel entity) {
        // The chosen product goes under SEMI_PRODUCT, and the new fragment is placed in the
        // bookFrame container with this fragment registered as both of its listeners.
        Bundle bundle = new Bundle();
        bundle.putSerializable(AddBookAutoFragment.SEMI_PRODUCT, entity);
        AddBookAutoFragment fragment = new AddBookAutoFragment();
        fragment.actionListener = this;
        fragment.setListener(this);
        addFragment(fragment, bundle, R.id.bookFrame, AddBookAutoFragment.TAG);
    }

    @Override
    public void onListScrolled() {
        // The pre-increment raises pageCount before the request is sent, so the first call sends 1
        // and the next sends 2.
        AlrevikREST.getServiceInterface()
                .searchProduct(App.PRODUCT_LIST_ITEM_COUNT,++pageCount,sort, order, searchKeyMap)
                .enqueue(new ContinueLoadingProductsCallBack(getOwnerActivity(), this, true));
    }
    private static class ContinueLoadingProductsCallBack extends AlrevikLazyCallBack {
        public ContinueLoadingProductsCallBack(BaseActivity activity, BaseFragment frag, Boolean progressVisible) {
            super(activity, frag, progressVisible);
        }

        @Override
        public void onSuccess(String message, JsonElement data) {
            super.onSuccess(message, data);
            // The new page is read from the "products" array in the response data and added to the
            // end of the current list.
            ArrayList<ProductModel> productModelList = new Gson().fromJson(data.getAsJsonObject().get("products").getAsJsonArray(), new TypeToken<ArrayList<ProductModel>>(){}.getType());
            ((BookSearchResultFragment)getFragment()).updateList(productModelList);
        }

        @Override
        public void onFail(Integer code, String message, JsonElement data) {
            super.onFail(code, message, data);
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            BookSearchResultFragment frag = (BookSearchResultFragment)getFragment();
            // Stepped back so that the pre-increment in onListScrolled makes the repeated request
            // ask for the same page.
            frag.pageCount--;
            frag.onListScrolled();
        }
    }
    @Override
    public void onListScrolled(int itemCount) { }
    private void updateList(ArrayList<ProductModel> list){
        bookSearchResultAdapter.addCollectionToList(list);
    }
}
