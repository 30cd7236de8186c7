/*
 * Base for the app's fragments. It gives empty or false-returning versions of many listener
 * methods, so a subclass overrides only the ones it uses. It also forwards titles and the up
 * button to the host BaseActivity. Title setters keep the text in title and call the matching
 * BaseActivity toolbar method while attached. Bundle getters read the fragment's arguments. The
 * options menu is turned on at view creation and on resume, and onCreateOptionsMenu clears earlier
 * items.
 */
package com.alrevik.kitapyurdulibrary.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.adapter.ShelfListAdapter;
import com.alrevik.kitapyurdulibrary.dialog.ConfirmDialog;
import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.listener.AddBookAutoFragmentListener;
import com.alrevik.kitapyurdulibrary.listener.AddBookManualFragmentListener;
import com.alrevik.kitapyurdulibrary.listener.BookFragmentListener;
import com.alrevik.kitapyurdulibrary.model.LibraryProductModel;

import java.io.Serializable;

public class BaseFragment extends Fragment implements View.OnClickListener, HomeActivity.ViewPagerListener, FragmentListener, View.OnLongClickListener, DialogInterface.OnClickListener, ShelfListAdapter.SwipeListener, ConfirmDialog.ConfirmDialogListener, ShelfListAdapter.GestureListener, MenuItem.OnMenuItemClickListener, MenuItemCompat.OnActionExpandListener, ActionMode.Callback, AddBookAutoFragmentListener, AddBookManualFragmentListener, BookFragmentListener, SearchView.OnQueryTextListener, View.OnTouchListener {
    /**
     * Starting values shared with subclasses: page 1, and sorting by purchased in DESC order.
     */
    protected int pageCount = 1;
    protected Boolean listIsRecycled = true;
    private String title = "";
    protected String sort = "purchased";
    protected String order = "DESC";
    /**
     * Argument key for a product id.
     */
    public static String PRODUCT_ID = "productId";

    /**
     * This overload and the one-argument one both install a vertical linear layout manager built
     * on the host activity.
     */
    protected void configureRecylerView(RecyclerView listView, Fragment fragment) {
        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);
    }

    protected void configureRecylerView(RecyclerView listView) {
        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);
    }

    /**
     * Grid with spanCount columns that scrolls vertically.
     */
    protected void configureRecylerView(RecyclerView listView, int spanCount) {
        listView.setHasFixedSize(true);
        GridLayoutManager llm = new GridLayoutManager(getActivity(), spanCount);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed so this fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    protected String getTitle() {
        return title;
    }

    /**
     * The int overloads store the title only while attached, because getString needs a context;
     * the String overloads always store it.
     */
    protected void setTitle(int resourceId) {
        if (getOwnerActivity() != null) {
            title = getString(resourceId);
            getOwnerActivity().initPopoverTitle(getString(resourceId));
        }
    }

    protected void setTitle(String title) {
        this.title = title;
        if (getOwnerActivity() != null) {
            getOwnerActivity().initPopoverTitle(title);
        }
    }

    protected void setScreenTitle(String title) {
        this.title = title;
        if (getOwnerActivity() != null) {
            getOwnerActivity().initPopoverActionBar(title);
        }
    }

    protected void setScreenTitle(int title) {
        if (getOwnerActivity() != null) {
            this.title = getString(title);
            getOwnerActivity().initPopoverActionBar(getString(title));
        }
    }

    protected void setRootScreenTitle(final String title) {
        this.title = title;
        if (getOwnerActivity() != null) {
            getOwnerActivity().initPopoverRootActionBar(title);
        }
    }

    protected void setRootScreenTitle(int title) {
        if (getOwnerActivity() != null) {
            this.title = getString(title);
            getOwnerActivity().initPopoverRootActionBar(getString(title));
        }
    }

    /**
     * A missing key returns "0". Arguments must have been set, or getArguments returns null here.
     */
    protected String getBundleStringKey(String key) {
        if (getArguments().containsKey(key)) {
            return getArguments().getString(key);
        } else {
            return "0";
        }
    }

    /**
     * The fallback is the String "0", so a caller must check the type before casting the result.
     */
    protected Serializable getBundleSerializeKey(String key) {
        if (getArguments().containsKey(key)) {
            return getArguments().getSerializable(key);
        } else {
            return "0";
        }
    }

    /**
     * getInt returns 0 when the key is missing.
     */
    protected int getBundleIntKey(String key) {
        return getArguments().getInt(key);
    }

    public void setHomeButton(Boolean value) {
        if (getOwnerActivity() != null) {
            getOwnerActivity().setHomeButton(value);
        }
    }

    /**
     * The cast assumes the host is a BaseActivity; returns null while detached.
     */
    public BaseActivity getOwnerActivity() {
        return (BaseActivity) getActivity();
    }

    public Toolbar getToolBar() {
        return (Toolbar) getActivity().findViewById(R.id.toolbar);
    }


    @Override
    public void onItemLongPressed(int recyclerViewId, int position) {

    }

    @Override
    public void onViewResumed() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes items added by the activity or by earlier fragments, so each fragment
        // builds its own menu.
        menu.clear();
    }

    @Override
    public void onViewPaused() {
        // Leaving a page hides the up arrow.
        setHomeButton(false);
    }

    @Override
    public void onSwiped(int recyclerViewId, int position) {

    }

    public void onLogin() {

    }

    @Override
    public void onFragmentPaused() {

    }

    @Override
    public void onFragmentResumed() {
        // A fragment brought back to the front redoes its resume setup.
        onViewResumed();
    }

    @Override
    public void onFragmentStopped() {

    }

    @Override
    public void onConfirmDialogAccepted(Bundle bundle, int id) {

    }

    @Override
    public void onConfirmDialogCancelled(int id) {
    }

    @Override
    public void onConfirmDialogCancelled(Bundle bundle, int id) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Detaches this fragment, then pops the top back stack entry, which reverses the entry added
     * by callFragment.
     */
    public void removeFragment() {
        getFragmentManager().beginTransaction().detach(this).commit();
        getFragmentManager().popBackStack();
    }

    /**
     * Only detaches the given fragment; the back stack is left as it is.
     */
    public void removeFragment(BaseFragment fragment){
        getActivity().getSupportFragmentManager().beginTransaction().detach(fragment).commit();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return false;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dragging on the view hides the keyboard. Returning false lets the view handle the touch
        // normally.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getOwnerActivity().hideKeyboard();
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false here stops the action mode from starting.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public void onProductAdded() {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onProductUpdated(LibraryProductModel product) {

    }

    @Override
    public void onProductDeleted(LibraryProductModel product) {

    }
}
