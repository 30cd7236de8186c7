/*
 * Shows the user's library products in a paged list and lets the user narrow it through a
 * navigation drawer of shelves and sort types and through a toolbar search that matches either
 * names or notes. Each filter action writes the FILTER_* fields, calls resetPage and then
 * getLibraryProductList, whose callback fills the product adapter and the sort list, turns paging
 * on or off, and finally asks for the shelf list. The shelf callback adds an "all shelves" row and
 * then calls HomeActivity.init. Touch and scroll events on the drawer swap between two library
 * headers, so the fixed header shows once the scrolling one reaches it.
 */
package com.alrevik.kitapyurdulibrary.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.adapter.LibraryProductListAdapter;
import com.alrevik.kitapyurdulibrary.adapter.drawer.DrawerMenuShelfListAdapter;
import com.alrevik.kitapyurdulibrary.adapter.drawer.DrawerMenuSortListAdapter;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseFragment;
import com.alrevik.kitapyurdulibrary.base.ParentFragment;
import com.alrevik.kitapyurdulibrary.book.AddBookAutoFragment;
import com.alrevik.kitapyurdulibrary.dialog.LibProductShelvesDialogFragment;
import com.alrevik.kitapyurdulibrary.dialog.ShelfDialogFragment;
import com.alrevik.kitapyurdulibrary.listener.HomeFragmentListener;
import com.alrevik.kitapyurdulibrary.listener.ScrollPaging;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.LibraryProductListModel;
import com.alrevik.kitapyurdulibrary.model.LibraryProductModel;
import com.alrevik.kitapyurdulibrary.model.ShelfModel;
import com.alrevik.kitapyurdulibrary.model.SortTypeModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.Log;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;
import com.alrevik.kitapyurdulibrary.view.VerticalScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the callback target for the product, shelf and sort adapters and for ShelfFragment, so
 * taps in any of those lists come back here as filter changes or dialogs.
 */
public class HomeFragment extends ParentFragment implements LibraryProductListAdapter.LibraryProductListListener, Serializable, DrawerMenuShelfListAdapter.DrawerMenuShelfListListener, DrawerMenuSortListAdapter.DrawerMenuSortListListener, ShelfFragment.ShelfFragmentListener {

    /**
     * Told about shelf changes and deletions; it must be assigned before updateLists or
     * onProductDeleted runs, because both call it with no null check.
     */
    public HomeFragmentListener actionListener;
    /**
     * These lists sit in the activity's drawer layout, not in this fragment's view, which is why
     * they are looked up through getActivity().
     */
    public RecyclerView ShelfListRecyclerView, SortListRecyclerView;
    /**
     * The drawer's scroll Y, saved when the drawer closes and restored when it opens again.
     */
    private int beforeScrollPosition = 0;
    public DrawerLayout drawerLayout;
    private DrawerMenuSortListAdapter drawerMenuSortListAdapter;
    private DrawerMenuShelfListAdapter drawerMenuShelfListAdapter;
    private Button mask;
    private MenuItem search;
    private RecyclerView LibraryProductsRecyclerView;
    private LibraryProductListAdapter libraryProductListAdapter;
    private SearchView searchView;
    /**
     * Only one of these is non-empty after a search submit, and choosing a shelf clears both.
     */
    private String FILTER_NAME = "", FILTER_NOTE = "";
    /**
     * "-1" selects every shelf; it matches the id of the synthetic "all shelves" row that
     * ShelfListCallBack adds.
     */
    private String FILTER_SHELF_ID = "-1";
    /**
     * Sent unchanged with every list request and replaced as a whole by sortLibrary.
     */
    private HashMap<String,String> FILTER_SORT = new HashMap<>();
    private MenuItem searchInMyNotesCheckbox;
    private VerticalScrollView scrollView;
    private RelativeLayout libraryHeader,libraryHeaderFixed;
    private TextView dividerMask;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HomeFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; all lookups and wiring happen in onViewCreated.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.editShelfButton:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    ((HomeActivity)getActivity()).viewPager.setCurrentItem(1, true);
                    break;
                // The mask covers the content while the drawer is open, so tapping it only closes
                // the drawer.
                case R.id.maskButton:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    break;
            }
    }

    @Override
    public void onViewResumed() {
        super.onViewResumed();

        Log.i("onViewResumed for HomeFragment"," worked");
        // setMenu looks views up through the activity, so it runs only while the fragment is
        // attached.
        if(isAdded()) {
            setMenu();
            checkBackStack();
        }
    }

    /**
     * Runs from both onViewCreated and onViewResumed, so the title, home button and a new drawer
     * toggle are rebound every time the page comes back.
     */
    private void setMenu() {
        setRootScreenTitle(getTitle());
        setHomeButton(true);
        setDrawerLayout();
        setHasOptionsMenu(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count comes from a resource that can differ by configuration, so the product
        // list is laid out again when the configuration changes.
        configureRecylerView(LibraryProductsRecyclerView,getResources().getInteger(R.integer.list_column));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.my_library);
        // Resets paging before the first request, so the first response is treated as a fresh
        // list.
        resetPage();
        getActivity().supportInvalidateOptionsMenu();
        setHasOptionsMenu(true);
        LibraryProductsRecyclerView = getView().findViewById(R.id.libraryProductList);
        SortListRecyclerView = getActivity().findViewById(R.id.sortTypeList);
        ShelfListRecyclerView = getActivity().findViewById(R.id.libraryShelfList);
        Button editLibraryButton = getActivity().findViewById(R.id.editShelfButton);
        TextView libraryTextFixed = getActivity().findViewById(R.id.libraryTextFixed);
        scrollView = getActivity().findViewById(R.id.scrollView);
        libraryHeader = getActivity().findViewById(R.id.LibraryLayout);
        libraryHeaderFixed = getActivity().findViewById(R.id.relativeLayout);
        dividerMask = getActivity().findViewById(R.id.dividerMask);

        configureRecylerView(LibraryProductsRecyclerView,getResources().getInteger(R.integer.list_column));
        configureRecylerView(SortListRecyclerView);
        configureRecylerView(ShelfListRecyclerView);

        // Every touch on the drawer parts rechecks the header; the listener returns false, so the
        // views still handle the event as usual.
        scrollView.setOnTouchListener(navigationDrawerMenuTouchListener);
        SortListRecyclerView.setOnTouchListener(navigationDrawerMenuTouchListener);
        ShelfListRecyclerView.setOnTouchListener(navigationDrawerMenuTouchListener);
        libraryHeader.setOnTouchListener(navigationDrawerMenuTouchListener);
        LibraryProductsRecyclerView.setOnTouchListener(this);
        scrollView.setScrollViewListener(navigationDrawerMenuScrollListener);

        editLibraryButton.setTypeface(App.MUSEO_300);
        libraryTextFixed.setTypeface(App.MUSEO_300);
        editLibraryButton.setOnClickListener(this);

        // The adapters start empty and are filled only by the REST callbacks below.
        libraryProductListAdapter = new LibraryProductListAdapter(getContext(), this, new ArrayList<LibraryProductModel>());
        LibraryProductsRecyclerView.setAdapter(libraryProductListAdapter);
        LibraryProductsRecyclerView.addOnScrollListener(libraryProductListScrollPaging);

        drawerMenuShelfListAdapter = new DrawerMenuShelfListAdapter(this, new ArrayList<ShelfModel>(), ShelfListRecyclerView);
        ShelfListRecyclerView.setAdapter(drawerMenuShelfListAdapter);

        drawerMenuSortListAdapter = new DrawerMenuSortListAdapter(this, new ArrayList<SortTypeModel>(), SortListRecyclerView);
        SortListRecyclerView.setAdapter(drawerMenuSortListAdapter);

        // Starts the load chain: the product list response triggers the shelf request, and the
        // shelf response triggers HomeActivity.init.
        getLibraryProductList(libraryProductListScrollPaging.getCurrentPage(), App.PRODUCT_LIST_ITEM_COUNT);
        setMenu();

    }

    /**
     * Compares on-screen Y positions: if the scrolling header is at or above the fixed one, the
     * fixed copy and the divider show. For example, header Y 120 and fixed Y 80 keeps the
     * scrolling header; once it scrolls up to 80, the fixed one takes over.
     */
    private void checkHeaderActionByScroll() {
        int[] headerLocation=  MylibraryUtils.getLocationOnScreenOfView(libraryHeader);
        int[] fixedHeaderLocation=  MylibraryUtils.getLocationOnScreenOfView(libraryHeaderFixed);
        if (headerLocation[1]<=fixedHeaderLocation[1]) {
            showHideFixedHeader(libraryHeaderFixed,libraryHeader);
            dividerMask.setVisibility(View.VISIBLE);
        }
        else {
            showHideFixedHeader(libraryHeader,libraryHeaderFixed);
            dividerMask.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * INVISIBLE keeps each view's space, so the positions compared above stay where they are while
     * the headers swap.
     */
    private void showHideFixedHeader(View shownView,View hiddenView) {
        shownView.setVisibility(View.VISIBLE);
        hiddenView.setVisibility(View.INVISIBLE);
    }


    private void setDrawerLayout() {
        drawerLayout = (DrawerLayout)getActivity().findViewById(R.id.DrawerLayout);
        mask = (Button)getActivity().findViewById(R.id.maskButton);
        mask.setOnClickListener(this);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, getToolBar(), R.string.openDrawer, R.string.closeDrawer) {

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Puts the drawer back at the scroll position it had when it last closed.
                scrollView.smoothScrollTo(scrollView.getScrollX(), beforeScrollPosition);
                mask.setVisibility(View.VISIBLE);
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                mask.setVisibility(View.GONE);
                // Saved on close so the next onDrawerOpened can restore it.
                beforeScrollPosition = scrollView.getScrollY();
            }
        };

        // The built-in indicator is off and a custom icon is used instead, so the click listener
        // below has to open and close the drawer itself.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_menu_button___a,getActivity().getTheme()));
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDrawerVisible is also true while the drawer is partly slid, so a tap during
                // the animation closes it.
                if(drawerLayout.isDrawerVisible(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
        // Brings the toggle's icon in line with whether the drawer is open right now.
        drawerToggle.syncState();
    }


    /**
     * The service takes length before startAt; the callback shows progress and fills the list
     * using the current filter fields.
     */
    private void getLibraryProductList(int startAt, int length) {
        AlrevikREST.getServiceInterface().
                getLibraryProductList(length, startAt, FILTER_NAME, FILTER_NOTE, FILTER_SHELF_ID, FILTER_SORT)
                .enqueue(new LibraryProductListCallBack((BaseActivity) getActivity(), this, true));
    }

    /**
     * Status "1" is sent when the product is on no shelf, and "0" otherwise. The product leaves
     * the visible list when it no longer fits the selected shelf. Shelf id 0 acts as the no-shelf
     * view and -1 as all shelves. For example, while viewing shelf 7, new shelves [3,5] remove it,
     * [7] keeps it, and [] removes it.
     */
    public void updateLists(String productId, ArrayList<Integer> shelfList) {
        String status;
        int selectedShelfId = drawerMenuShelfListAdapter.getSelectedRow().getShelfId();
        if(shelfList.size() ==0 ){
            status = "1";
            if(selectedShelfId != 0 && selectedShelfId != -1)
                libraryProductListAdapter.removeSelectedProduct();
        }
        else {
            status = "0";
            if(selectedShelfId != -1 && ( selectedShelfId == 0 || !shelfList.contains(selectedShelfId) ) )
                libraryProductListAdapter.removeSelectedProduct();
        }

        libraryProductListAdapter.updateItem(productId, status);
        // Counts are taken off the product's old shelves before the new shelf list adds them back,
        // so the totals move rather than double.
        drawerMenuShelfListAdapter.decreaseItemCountByLibproductId(productId);
        drawerMenuShelfListAdapter.increaseItemCountByLibproductShelves(productId, shelfList);
        actionListener.onProductShelvesChanged();
    }

    /**
     * A text search drops any shelf filter but keeps the current sort.
     */
    public void searchProduct(){
        FILTER_SHELF_ID = "-1";
        getLibraryProductList(libraryProductListScrollPaging.getCurrentPage(), App.PRODUCT_LIST_ITEM_COUNT);
        drawerMenuShelfListAdapter.clearItemSelected();
        drawerLayout.closeDrawers();
    }

    /**
     * Choosing a shelf clears both text filters but keeps the sort.
     */
    public void getLibraryByShelfId(String shelfId) {
        FILTER_SHELF_ID = String.valueOf(shelfId);
        FILTER_NAME = "";
        FILTER_NOTE = "";
        getLibraryProductList(libraryProductListScrollPaging.getCurrentPage(), App.PRODUCT_LIST_ITEM_COUNT);
        drawerLayout.closeDrawers();
    }

    /**
     * Sorting keeps the name, note and shelf filters.
     */
    public void sortLibrary(HashMap<String, String> sortParams) {
        FILTER_SORT = sortParams;
        getLibraryProductList(libraryProductListScrollPaging.getCurrentPage(), App.PRODUCT_LIST_ITEM_COUNT);
        drawerLayout.closeDrawers();
    }

    private void setDrawerMenu(ArrayList<SortTypeModel> sortTypeList) {
        drawerMenuSortListAdapter.updateList(sortTypeList);
    }

    public void setLibraryProductAdapter(LibraryProductListModel model) {
        // listIsRecycled is set by resetPage and used up here, so only the first response after a
        // reset passes true to updateList.
        if (listIsRecycled) {
            listIsRecycled = false;
            libraryProductListAdapter.updateList(model.getProductList(), true);
        }
        else {
            libraryProductListAdapter.updateList(model.getProductList(), false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflated through the activity's inflater into the given menu.
        getActivity().getMenuInflater().inflate(R.menu.home_menu, menu);
        search = menu.findItem((R.id.action_search_button));
        searchView = (SearchView)search.getActionView();
        searchInMyNotesCheckbox = menu.findItem(R.id.search_in_my_notes_checkbox);
        MenuItemCompat.setOnActionExpandListener(search, actionExpandListener);
        searchInMyNotesCheckbox.setOnMenuItemClickListener(this);
        searchView.setOnQueryTextListener(this);
        search.setOnMenuItemClickListener(this);
        ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_action_ic_clear_black_24px_1);
        // Lets the expanded search view use the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_in_mylibrary));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.search_in_my_notes_checkbox:
                searchInMyNotesCheckBoxClicked(item);
                break;
            case R.id.action_search_button:
                drawerLayout.closeDrawer(GravityCompat.START); //closes the drawer
                break;
        }

        return false;
    }

    /**
     * Only switches the checkbox state, icon and hint; which filter gets the text is decided at
     * submit time.
     */
    private void searchInMyNotesCheckBoxClicked(MenuItem item) {

        if (item.isChecked()){
            item.setChecked(false);
            item.setIcon(android.R.drawable.checkbox_off_background);
            searchView.setQueryHint(getString(R.string.search_in_mylibrary));

        }
        else {
            item.setChecked(true);
            item.setIcon(android.R.drawable.checkbox_on_background);
            searchView.setQueryHint(getString(R.string.search_in_my_notes));
        }
    }

    /**
     * Shows the notes checkbox while search is open and puts the active filter text back into the
     * query box.
     */
    private MenuItemCompat.OnActionExpandListener actionExpandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            searchInMyNotesCheckbox.setVisible(true);
            final SearchView searchView = (SearchView)search.getActionView();
            // Posted so the query and hint are set after the expansion has been handled.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    if (searchInMyNotesCheckbox.isChecked()){
                        searchView.setQueryHint(getString(R.string.search_in_my_notes));
                        searchView.setQuery(FILTER_NOTE, false);
                        // With existing text the field drops focus, so the old query is shown
                        // without putting the cursor in it.
                        if(FILTER_NOTE.length()>0)
                            searchView.clearFocus();
                    }
                    else {
                        searchView.setQueryHint(getString(R.string.search_in_mylibrary));
                        searchView.setQuery(FILTER_NAME, false);
                        if(FILTER_NAME.length()>0)
                            searchView.clearFocus();
                    }
                }
            });
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            searchInMyNotesCheckbox.setVisible(false);
            return true;
        }
    };

    @Override
    public boolean onQueryTextSubmit(String query) {
        resetPage();
        if (searchInMyNotesCheckbox.isChecked()) { //filter note
            FILTER_NOTE = query;
            FILTER_NAME = "";
        }
        else {
            FILTER_NAME = query;
            FILTER_NOTE = "";
        }
        searchProduct();
        search.collapseActionView();
        setTitle(R.string.my_library);
        resetScrollPositionOfList();
        return false;

    }

    @Override
    public void onShelvedIconClicked(LibraryProductModel product) {
        // The dialog keeps this fragment in its homeFragment field and is shown through the
        // platform fragment manager.
        LibProductShelvesDialogFragment dialog = LibProductShelvesDialogFragment.createInstance(product.getLibProductId(), product.getName());
        dialog.homeFragment = this;
        dialog.show(getActivity().getFragmentManager(), ShelfDialogFragment.TAG);
    }

    @Override
    public void onProductItemClicked(LibraryProductModel bookModel) {
        // Opens the product in a child fragment inside homeFrame, with this fragment as its
        // listener for updates and deletions.
        AddBookAutoFragment addBookAutoFragment = new AddBookAutoFragment();
        addBookAutoFragment.setListener(this);
        addBookAutoFragment.actionListener = this;
        Bundle args = new Bundle();
        args.putSerializable(AddBookAutoFragment.LIBPRODUCT, bookModel);
        addChildFragment(addBookAutoFragment, args, R.id.homeFrame, AddBookAutoFragment.TAG + "2");
    }

    /**
     * Handles the shelf list response for the drawer; on re-login it repeats the request.
     */
    private class ShelfListCallBack extends AlrevikCallBack {
        public ShelfListCallBack(BaseActivity baseActivity, BaseFragment fragment, Boolean showProgress) {
            super(baseActivity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String message, JsonElement rawJson) {
            super.onSuccess(message, rawJson);
            gson = new Gson();
            HomeFragment homeFragment = (HomeFragment) getFragment();


            // Expects a JSON object with a "shelves" array.
            JsonArray shelves = rawJson.getAsJsonObject().get("shelves").getAsJsonArray();
            ArrayList<ShelfModel> shelfList = gson.fromJson(shelves, new TypeToken<ArrayList<ShelfModel>>() {
            }.getType());
            if (shelfList != null) {
                // Adds a synthetic first row with id -1 for all shelves, whose count is the number
                // of distinct products across all shelves.
                shelfList.add(0, new ShelfModel(-1,
                        homeFragment.getString(R.string.all_shelves),
                        calculateTotalProductCount(shelfList))
                );
                homeFragment.setDrawerShelves(shelfList);
            }
        }

        /**
         * Products are map keys, so one on several shelves is counted once. For example, shelves
         * [1,2] and [2,3] give keys {1,2,3}, which is 3. This relies on the elements' equals and
         * hashCode.
         */
        private int calculateTotalProductCount(ArrayList<ShelfModel> shelfList) {
            HashMap<Object, String> bookMap = new HashMap<>();
            for (ShelfModel shelf : shelfList) {
                if (shelf.getLibProducts() != null) {
                    for (int i = 0; i < shelf.getLibProducts().size(); i++) {
                        bookMap.put((shelf.getLibProducts().get(i)), "");
                    }
                }
            }
            return bookMap.size();
        }


        @Override
        public void onFail(Integer statusCode, String message, JsonElement rawJson) {
            super.onFail(statusCode, message, rawJson);
            MylibraryUtils.showSimpleAlertDialog("", message, getActivity());
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            HomeFragment homeFragment = (HomeFragment) getFragment();
            homeFragment.getLibraryShelfList();
        }

        @Override
        protected void onComplete() {
            // Runs after each shelf request finishes, and then hands control to HomeActivity.init.
            super.onComplete();
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity)getActivity()).init();
            }
        }
    }

    /**
     * Handles the product list response, and after each request ends it starts the shelf request.
     */
    private class LibraryProductListCallBack extends AlrevikCallBack {
        public LibraryProductListCallBack(BaseActivity baseActivity, BaseFragment fragment, Boolean showProgress) {
            super(baseActivity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String message, JsonElement rawJson) {
            super.onSuccess(message, rawJson);
            HomeFragment homeFragment = (HomeFragment) getFragment();
            gson = new Gson();
            LibraryProductListModel libraryProductListModel = gson.fromJson(rawJson, LibraryProductListModel.class);
            homeFragment.setLibraryProductAdapter(libraryProductListModel);
            homeFragment.setDrawerMenu(libraryProductListModel.getSortTypeList());
            // Paging resumes after every response; a non-empty page allows the next request, and
            // an empty one stops it.
            homeFragment.libraryProductListScrollPaging.resume();
            if(libraryProductListModel.getProductList().size()>0) {
                homeFragment.libraryProductListScrollPaging.enablePagination();
            }
            else {
                homeFragment.libraryProductListScrollPaging.disablePagination();
            }

        }

        @Override
        public void onFail(Integer statusCode, String message, JsonElement rawJson) {
            super.onFail(statusCode, message, rawJson);
            MylibraryUtils.showSimpleAlertDialog("",message, getActivity());
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            HomeFragment homeFragment = (HomeFragment) getFragment();
            // After logging in again, the same page is requested again.
            homeFragment.getLibraryProductList(homeFragment.libraryProductListScrollPaging.getCurrentPage(), App.PRODUCT_LIST_ITEM_COUNT);
        }

        @Override
        protected void onComplete() {
            super.onComplete();
            // Every product request ends with a shelf request, so the shelf counts follow each
            // list load.
            getLibraryShelfList();
        }
    }

    @Override
    public void onProductUpdated(LibraryProductModel productModel) {
        super.onProductUpdated(productModel);
        libraryProductListAdapter.updateItem(productModel);
    }

    @Override
    public void onProductDeleted(LibraryProductModel libraryProduct) {
        super.onProductDeleted(libraryProduct);
        libraryProductListAdapter.deleteItem(libraryProduct);
        // For a product on no shelf, only the adapter rows at positions 0 and 1 are adjusted;
        // otherwise the whole shelf list is fetched again.
        if(libraryProduct.getIsUnshelved()) {
            drawerMenuShelfListAdapter.decreaseItemCount(0, libraryProduct); //decrease count of unshelved items from unshelved and all shelves
            drawerMenuShelfListAdapter.decreaseItemCount(1, libraryProduct);
        } else {
            getLibraryShelfList();
        }
        // Fetches one item to fill the gap left by the deletion. For example, 20 items shown, 19
        // after deleting, so startAt is 20 with length 1.
        int startAt = libraryProductListAdapter.getItemCount()+1;
        getLibraryProductList(startAt, 1);
        actionListener.onProductDeleted();
    }




    @Override
    public void onProductAdded() {
        // Adding a product resets paging and reloads both the product list and the shelves.
        resetPage();
        getLibraryProductList(libraryProductListScrollPaging.getCurrentPage(), App.PRODUCT_LIST_ITEM_COUNT);
        getLibraryShelfList();
    }

    @Override
    public void onListScrolled() {

    }

    @Override
    public void onShelfItemClick(ShelfModel shelf) {
        // Resets paging, filters by the shelf, switches to pager page 0, sets a bolded shelf
        // title, scrolls to the top and highlights the row.
        resetPage();
        getLibraryByShelfId(String.valueOf(shelf.getShelfId()));
        ((HomeActivity)getActivity()).viewPager.setCurrentItem(0, true);
        setTitle(getString(R.string.shelf_with_bold) + shelf.getName());
        resetScrollPositionOfList();
        drawerMenuShelfListAdapter.setSelectedShelf(shelf.getShelfId());
    }

    /**
     * The cast requires configureRecylerView to give the product list a LinearLayoutManager or a
     * subclass of it.
     */
    private void resetScrollPositionOfList() {
        ((LinearLayoutManager)LibraryProductsRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0,0);
    }

    @Override
    public void onSortItemClick(SortTypeModel sortTypeModel) {
        resetPage();
        // parseParameter turns the sort type's value string into the map sent with the request.
        sortLibrary(MylibraryUtils.parseParameter(sortTypeModel.getValue()));
        ((HomeActivity)getActivity()).viewPager.setCurrentItem(0, true);
        resetScrollPositionOfList();

    }

    @Override
    public void shelfAddedOrUpdated() {
        getLibraryShelfList();
    }

    @Override
    public void shelfDeleted() {
        // Deleting a shelf can change which products match, so both lists are reloaded from the
        // first page.
        resetPage();
        getLibraryProductList(libraryProductListScrollPaging.getCurrentPage(), App.PRODUCT_LIST_ITEM_COUNT);
        getLibraryShelfList();
    }

    @Override
    public void shelfClicked(ShelfModel shelf) {
        onShelfItemClick(shelf);
    }

    @Override
    public void onListScrolled(int currentPageSize) {

    }

    /**
     * Asks for the next page with the same filters each time the list scrolls far enough.
     */
    ScrollPaging libraryProductListScrollPaging = new ScrollPaging() {
        @Override
        protected void onRequestNewPage(int currentPage) {
            getLibraryProductList(currentPage, App.PRODUCT_LIST_ITEM_COUNT);
        }
    };

    private void resetPage() {
        // Puts paging back to its start page and marks the next response as a fresh list.
        libraryProductListScrollPaging.reset();
        listIsRecycled = true;
    }

    private void getLibraryShelfList() {
        // Shelf requests show no progress indicator, unlike product requests.
        AlrevikREST.getServiceInterface().getShelves()
                .enqueue(new ShelfListCallBack(getOwnerActivity(), this, false));
    }

    private void setDrawerShelves(ArrayList<ShelfModel> shelfList) {
        drawerMenuShelfListAdapter.updateList(shelfList);
    }

    VerticalScrollView.ScrollViewListener navigationDrawerMenuScrollListener = new VerticalScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(VerticalScrollView scrollView, int x, int y, int oldx, int oldy) {
            // Keeps the header swap in step with the drawer's scroll position.
            checkHeaderActionByScroll();
        }
    };

    View.OnTouchListener navigationDrawerMenuTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            checkHeaderActionByScroll();
            return false;
        }
    };
}
