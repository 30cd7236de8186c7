/*
 * Lists the user's shelves and handles adding, renaming and deleting them, one at a time by swipe
 * or several at once through an action mode. Requests go through AlrevikREST, and static callback
 * classes update this fragment through getFragment(). The isDeleted and isAddOrUpdated flags
 * record changes, and onViewPaused reports them to actionListener. Bulk deletion runs in order:
 * the first check starts the action mode, the delete action asks for confirmation with dialog id
 * 2, and accepting it sends the request and ends the mode. Product changes signalled through
 * HomeFragmentListener reload the list.
 */
package com.alrevik.kitapyurdulibrary.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.adapter.ShelfListAdapter;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseFragment;
import com.alrevik.kitapyurdulibrary.base.ParentFragment;
import com.alrevik.kitapyurdulibrary.dialog.ConfirmDialog;
import com.alrevik.kitapyurdulibrary.dialog.ShelfDialogFragment;
import com.alrevik.kitapyurdulibrary.listener.HomeFragmentListener;
import com.alrevik.kitapyurdulibrary.model.LibraryProductModel;
import com.alrevik.kitapyurdulibrary.model.ShelfModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.Log;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShelfFragment extends ParentFragment implements ShelfDialogFragment.ShelfDialogListener, HomeFragmentListener, ShelfListAdapter.BulkSelectionListener{
    /**
     * Bundle key under which onSwiped stores the swiped row index for the confirm dialog.
     */
    public String ITEM_INDEX = "itemIndex";
    public static String LISTENER = "listener";
    public RecyclerView ShelfListRecyclerView;
    public ShelfListAdapter shelfListAdapter;
    /**
     * mCurrentActionMode comes from startActionMode and carries the selection count; mode is
     * captured in onActionItemClicked so that the bulk confirmation can end it.
     */
    private ActionMode mCurrentActionMode, mode;

    /**
     * Receives change notifications in onViewPaused and shelf taps in onClick; it is not set here,
     * so it must be assigned before those run.
     */
    public ShelfFragmentListener actionListener;
    private boolean isDeleted = false;
    private boolean isAddOrUpdated = false;
    /**
     * Stays -1 until a swipe deletion is confirmed; deleteShelf and its login retry read the shelf
     * id at this index.
     */
    private int selectedIndexToDelete = -1 ;
    /**
     * Set when a bulk delete is confirmed, so that the onDestroyActionMode that follows keeps the
     * selected rows the request needs. That onDestroyActionMode clears it again.
     */
    private boolean isDeleteActionClicked = false;

    public interface ShelfFragmentListener {
        public void shelfClicked(ShelfModel model);

        public void shelfDeleted();

        public void shelfAddedOrUpdated();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shelf, container, false);
    }

    @Override
    public void onViewResumed() {
        super.onViewResumed();
        setRootScreenTitle(R.string.edit_shelves);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ShelfListRecyclerView = (RecyclerView)getView().findViewById(R.id.shelfList);
        configureRecylerView(ShelfListRecyclerView, this);

        FloatingActionButton addShelfFloatingActionButton = (FloatingActionButton)getView().findViewById(R.id.addShelfButton);

        // Starts with an empty list, which ShelfListCallBack replaces once getShelves returns.
        shelfListAdapter = new ShelfListAdapter(this, new ArrayList<ShelfModel>(), ShelfListRecyclerView);
        shelfListAdapter.setItemTouchHelper(ShelfListRecyclerView);
        ShelfListRecyclerView.setAdapter(shelfListAdapter);

        addShelfFloatingActionButton.setOnClickListener(this);
        // A shelf dialog recreated with the activity reports to this screen, recreated with it.
        if (getActivity().getFragmentManager().findFragmentByTag(ShelfDialogFragment.TAG) instanceof ShelfDialogFragment) {
            ShelfDialogFragment.listener = this;
        }

        getShelves();
    }

    @Override
    public void onViewPaused() {
        Log.i("INFO : ", "onViewPaused worked !") ;
        // Deletion wins when both flags are set: both are reset, and only shelfDeleted is
        // reported, once per pause.
        if(isDeleted){
            resetFlags();
            Log.i("INFO : ", "isDELETED worked") ;
            actionListener.shelfDeleted() ;
        }
        else if(isAddOrUpdated){
            resetFlags();
            Log.i("INFO : ", "isAddOrUpdated worked") ;
            actionListener.shelfAddedOrUpdated();
        }
    }

    private void resetFlags(){
        isDeleted = false;
        isAddOrUpdated = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId() ;
        if(id == R.id.editButton){
            // The edit button's tag holds its row's ShelfModel, whose id and name fill the dialog
            // in edit mode.
            ShelfModel item = (ShelfModel) v.getTag();
            ShelfDialogFragment shelfDialog = ShelfDialogFragment.createInstance(item.getShelfId(), item.getName(), true, this);
            shelfDialog.show(getActivity().getFragmentManager(), ShelfDialogFragment.TAG);
        }
        else if(id == R.id.addShelfButton){
            ShelfDialogFragment shelfDialog = ShelfDialogFragment.createInstance(false, this);
            shelfDialog.show(getActivity().getFragmentManager(), ShelfDialogFragment.TAG);
        }
        else if(id == R.id.definitionText){
            ShelfModel item = (ShelfModel) v.getTag();
            // Clears pending change flags before handing the shelf to the listener, so the next
            // pause does not report them too.
            resetFlags();
            actionListener.shelfClicked(item);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }

    @Override
    public void onSwiped(int recyclerViewId, int index) {
        String message;
        Bundle args = new Bundle();
        args.putInt(ITEM_INDEX, index);
        // Builds the message from the shelf name and a warning string; the index travels in args
        // so the accept handler knows which row to delete.
        message = shelfListAdapter.shelfList.get(index).getName() + " " + getString(R.string.delete_shelf_warning) ;

        ConfirmDialog confirmDialog = new ConfirmDialog(message, this, 1, args);
        confirmDialog.show();
    }

    @Override
    public void onConfirmDialogAccepted(Bundle args, int dialogId) {
        // Id 1 comes from a swipe and deletes one shelf; id 2 comes from the action-mode delete
        // and removes all selected shelves.
        if(dialogId == 1){
            selectedIndexToDelete = args.getInt(ITEM_INDEX);
            deleteShelf();
        }
        else if(dialogId == 2) {
            isDeleteActionClicked = true;
            deleteShelves();
            // Setting isDeleteActionClicked first makes the onDestroyActionMode triggered here
            // skip clearing the selection.
            mode.finish();
        }
    }

    private void deleteShelf(){
        // Reads the shelf id from the adapter's current list at the confirmed index.
        int shelfId = shelfListAdapter.shelfList.get(selectedIndexToDelete).getShelfId();
        AlrevikREST.getServiceInterface().deleteShelf(shelfId)
                .enqueue(new DeleteShelfCallBack((BaseActivity) getActivity(), this, true));
    }

    public void getShelves(){
        AlrevikREST.getServiceInterface().getShelves()
                .enqueue(new ShelfListCallBack((HomeActivity)getActivity(), this, false));
    }

    public void setShelfList(ArrayList<ShelfModel> shelves){
        shelfListAdapter.updateList(shelves);
    }

    @Override
    public void onDismiss(String shelfName) {
        // The variant with a name updates the selected row in place; the variant without one
        // reloads the whole list. Both mark a change for onViewPaused.
        isAddOrUpdated = true;
        shelfListAdapter.updateSelectedRow(shelfName);
    }

    @Override
    public void onDismiss(){
        getShelves();
        isAddOrUpdated = true;
    }
    @Override
    public void onProductShelvesChanged() {
        getShelves();
    }

    @Override
    public void onProductDeleted(){
        getShelves();
    }

    @Override
    public void onItemCheckedFirst() {
        Log.i("onItemCheckedFirst", "Worked") ;
        // Starts the action mode on the toolbar with this fragment as its callback, so
        // onCreateActionMode and onDestroyActionMode below run for it.
        mCurrentActionMode = ((Toolbar)getActivity().findViewById(R.id.toolbar)).startActionMode(this);
    }

    @Override
    public void onItemChecked(int selectedItemCount) {
        // Shows the count as the title, so three checked rows display "3".
        mCurrentActionMode.setTitle(selectedItemCount + "");

    }

    @Override
    public void onItemsAllUnselected() {
        // Runs only if an action mode was started; otherwise the selection is left as it is.
        if (mCurrentActionMode != null) {
            mCurrentActionMode.finish();
            shelfListAdapter.clearSelectedRows();
            Log.i("onItemsAllUnselected", "Worked") ;
        }
    }

    @Override
    public void onItemLongPressed(int id, int position) {}

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.i("onActionItemClicked", "Worked") ;
        int id = item.getItemId() ;
        // Kept so that onConfirmDialogAccepted can finish this mode after the user confirms the
        // bulk delete.
        this.mode = mode ;
        if(id == R.id.delete_button) {
            deleteShelfConfirm() ;
        }else if(id ==  android.R.id.home){
            shelfListAdapter.clearSelectedRows();
        }
        return super.onActionItemClicked(mode, item);
    }

    private void deleteShelfConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getString(R.string.shelf_delete_confirm), this ,2);
        confirmDialog.show();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        // Brings back the options menu that onCreateActionMode hid.
        setHasOptionsMenu(true) ;
        if(!isDeleteActionClicked){
            shelfListAdapter.clearSelectedRows();
        }
        isDeleteActionClicked = false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.i("onCreateActionMode", "Worked") ;
        // Hides the fragment's options menu while the action mode's delete menu is shown.
        setHasOptionsMenu(false);
        getActivity().getMenuInflater().inflate(R.menu.shelf_action_mode_menu, menu);
        return true;
    }

    @Override
    public void onProductAdded() {
        getShelves();
    }

    @Override
    public void onProductDeleted(LibraryProductModel libraryProductModel) {
        getShelves();
    }

    private void deleteShelves() {
        // The selected ids are read from the adapter at the moment the request is built.
        AlrevikREST.getServiceInterface().deleteShelfBulk(shelfListAdapter.getSelectedItemsId())
                .enqueue(new BulkDeleteShelfCallBack(getOwnerActivity(), this, true));
    }

    private static class DeleteShelfCallBack extends AlrevikCallBack {
        public DeleteShelfCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String message, JsonElement response) {
            super.onSuccess(message, response);
            ShelfFragment shelfFragment = (ShelfFragment) getFragment();
            ((ShelfListAdapter)shelfFragment.ShelfListRecyclerView.getAdapter()).removeSelectedRow();
            shelfFragment.isDeleted = true;
            MylibraryUtils.showLongToast(getActivity(), message);
        }

        @Override
        public void onLoginSuccess(){
            super.onLoginSuccess();
            ((ShelfFragment)getFragment()).deleteShelf();
        }
    }

    private static class ShelfListCallBack extends AlrevikCallBack {
        public ShelfListCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String message, JsonElement response) {
            super.onSuccess(message, response);
            ShelfFragment shelfFragment = (ShelfFragment) getFragment();
            Gson gson = new Gson();
            // Expects an object with a "shelves" array; the TypeToken gives Gson the generic list
            // type it cannot get from the class alone.
            JsonArray shelfList = response.getAsJsonObject().get("shelves").getAsJsonArray();
            Type shelfListType = new TypeToken<ArrayList<ShelfModel>>(){}.getType();

            ArrayList<ShelfModel> shelves = gson.fromJson(shelfList, shelfListType);
            // Only a non-null result replaces the adapter's list; otherwise the current rows stay.
            if(shelves != null){
                shelfFragment.setShelfList(shelves);
            }
        }

        @Override
        public void onFail(Integer code, String message, JsonElement attributes) {
            super.onFail(code, message, attributes);
        }

        @Override
        public void onLoginSuccess(){
            super.onLoginSuccess();
            ((ShelfFragment)getFragment()).getShelves();
        }
    }

    private static class BulkDeleteShelfCallBack extends AlrevikCallBack {
        public BulkDeleteShelfCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String message, JsonElement response) {
            super.onSuccess(message, response);
            ShelfFragment shelfFragment = (ShelfFragment) getFragment();
            // Reloads the full list from the server rather than removing the selected rows one by
            // one.
            shelfFragment.getShelves();
            shelfFragment.isDeleted = true;
            shelfFragment.isDeleteActionClicked  = false;
            MylibraryUtils.showLongToast(getActivity(), message);

        }

        @Override
        public void onLoginSuccess(){
            super.onLoginSuccess();
            ((ShelfFragment)getFragment()).deleteShelves();
        }
    }
}
