/*
 * Shows the shelf list with a count beside each shelf and lets the user check several shelves at
 * once by tapping the count area. Row clicks, long-press hooks, swipes and check changes go back
 * to the fragment given to the constructor through the four listener fields. The fragment must
 * implement every one of those interfaces. Checked rows are kept in selectedItems as adapter
 * positions. The row last clicked or swiped is kept in selectedRow, which removeSelectedRow and
 * updateSelectedRow later act on, so the fragment must call those only after such a click or
 * swipe.
 */
package com.alrevik.kitapyurdulibrary.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.ShelfModel;
import com.alrevik.kitapyurdulibrary.utils.Log;

import java.util.ArrayList;

public class ShelfListAdapter extends RecyclerView.Adapter<ShelfListAdapter.ViewHolder> implements View.OnClickListener {
    public ViewHolder holder;
    public RecyclerView recyclerView;
    public Activity activity;
    public ArrayList<ShelfModel> shelfList;
    /**
     * Static, so every instance of this adapter shares the row last clicked or swiped.
     */
    private static int selectedRow;
    /**
     * The fragment given to the constructor. The ViewHolder, an inner class, reaches it through its
     * own adapter.
     */
    public View.OnClickListener onclickListener;
    public SwipeListener swipeListener;
    public GestureListener gestureListener;
    public BulkSelectionListener bulkSelectionListener;
    /**
     * Adapter positions of the checked rows, in the order they were checked; row 0 never enters
     * it.
     */
    private ArrayList<Integer> selectedItems = new ArrayList<>();
    public Fragment fragment;

    public interface SwipeListener {
        void onSwiped(int recyclerViewId, final int position);
    }

    public interface GestureListener {
        void onItemLongPressed(int recyclerViewId, int position);
    }

    public interface BulkSelectionListener {
        void onItemChecked(int itemSize);

        void onItemsAllUnselected();

        void onItemCheckedFirst();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View view;
        public TextView text;
        public TextView total;
        public ImageView editButton;
        public int shelfId;
        public ImageView selectIcon;

        public FrameLayout countTextFrame;
        public LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.editButton:
                case R.id.definitionText:
                    // Recorded before the fragment hears of the click, so its later
                    // removeSelectedRow or updateSelectedRow call acts on this row.
                    selectedRow = getAdapterPosition();
                    onclickListener.onClick(view);
                    break;
            }

        }
    }

    /**
     * Each cast throws ClassCastException if the fragment does not implement that interface, so it
     * must implement all four.
     */
    public ShelfListAdapter(Fragment f, ArrayList<ShelfModel> shelfList, RecyclerView recyclerView) {
        this.shelfList = shelfList;
        activity = f.getActivity();
        onclickListener = (View.OnClickListener) f;
        swipeListener = (SwipeListener) f;
        gestureListener = (GestureListener) f;
        bulkSelectionListener = (BulkSelectionListener) f;
        this.recyclerView = recyclerView;
        fragment = f;
    }

    /**
     * Deletes the shelf at selectedRow, drops that row from the checked set and shifts the checked
     * positions below it. Example: selectedRow 2 with checked [1, 2, 4] leaves [1, 4], reports a
     * count of 2, then becomes [1, 3].
     */
    public void removeSelectedRow() {
        shelfList.remove(selectedRow);
        if (selectedItems.contains(selectedRow)) {
            int index = selectedItems.indexOf(selectedRow);
            // indexOf returns an int, so this removes by index in the list, not by the Integer
            // value.
            selectedItems.remove(index);
            if (selectedItems.size() == 0) {
                bulkSelectionListener.onItemsAllUnselected();
            } else {
                bulkSelectionListener.onItemChecked(selectedItems.size());
            }
        }
        // Checked rows below the removed one move up with their shelves.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i) > selectedRow) selectedItems.set(i, selectedItems.get(i) - 1);
        }
        notifyItemRemoved(selectedRow);
        // The rows after the removed one are rebound because the count frame's tag holds the
        // position it had at bind time.
        notifyItemRangeChanged(selectedRow, shelfList.size() - selectedRow);
    }

    public void updateList(ArrayList<ShelfModel> shelfList) {
        this.shelfList.clear();
        this.shelfList.addAll(shelfList);
        clearSelectedRows();
        for (int i = 0; i < selectedItems.size(); i++) {
            notifyItemRemoved(selectedItems.get(i));
        }
        notifyDataSetChanged();
    }

    public void updateSelectedRow(String name) {
        shelfList.get(selectedRow).setName(name);
        notifyItemChanged(selectedRow);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.countTextFrame:
                addOrRemoveFromSelectedList(view);
                break;
        }
    }

    private void addOrRemoveFromSelectedList(View view) {
        // The tag is the position stored by onBindViewHolder.
        int position = (int) view.getTag();
        if (position == 0) {//do not let "all books" to be selected.
            return;
        }
        if (selectedItems.isEmpty() || selectedItems.size() == 0) {
            // Reported before the toggle, when this is the first check after none.
            bulkSelectionListener.onItemCheckedFirst();
        }
        if (selectedItems.contains(position)) {
            int index = selectedItems.indexOf(position);
            selectedItems.remove(index);
            setSelection(view, false);
        } else {
            selectedItems.add(position);
            setSelection(view, true);
        }
        if (selectedItems.size() == 0) {
            bulkSelectionListener.onItemsAllUnselected();
        } else {
            bulkSelectionListener.onItemChecked(selectedItems.size());
        }
    }

    /**
     * The view is the count frame, so the icon and count are looked up inside it. The grandparent
     * cast relies on the nesting in shelf_list_row. A checked row shows the select icon in place
     * of the count and marks its container selected.
     */
    private void setSelection(View view, boolean isSelected) {
        ImageView selectIcon = view.findViewById(R.id.selectIcon);
        TextView countText = view.findViewById(R.id.countText);

        if (!isSelected) {
            selectIcon.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.VISIBLE);
            LinearLayout container = (LinearLayout) view.getParent().getParent();
            container.setSelected(false);
        } else {
            countText.setVisibility(View.INVISIBLE);
            selectIcon.setVisibility(View.VISIBLE);
            LinearLayout container = (LinearLayout) view.getParent().getParent();
            container.setSelected(true);
        }
    }

    /**
     * The rebinds these notifications request run after the list below is cleared, so those rows
     * then draw unchecked.
     */
    public void clearSelectedRows() {
        for (int i = 0; i < selectedItems.size(); i++) {
            notifyItemChanged(selectedItems.get(i));
        }
        selectedItems.clear();
    }

    /**
     * Maps the checked positions to shelf ids in checking order; positions must still be valid in
     * shelfList.
     */
    public ArrayList<Integer> getSelectedItemsId() {
        ArrayList<Integer> selectedItemsId = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedItemsId.add(shelfList.get(selectedItems.get(i)).getShelfId());
        }
        return selectedItemsId;
    }

    public void setItemTouchHelper(RecyclerView recyclerView) {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * No drag directions and onMove returns false, so only left and right swipes act.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {


        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Stored so the fragment can act on the swiped row through removeSelectedRow or
            // updateSelectedRow.
            selectedRow = viewHolder.getAdapterPosition();
            if (selectedRow == 0) {//if all product shelf was swiped
                // Rebinding brings back the row that the swipe moved off screen, so the first row
                // can never be swiped away.
                notifyItemChanged(viewHolder.getAdapterPosition());//reload swiped row
                return;
            }
            // The id comes from the recyclerView field, which onCreateViewHolder replaces with the
            // parent it is given.
            swipeListener.onSwiped(recyclerView.getId(), viewHolder.getAdapterPosition());
            notifyItemChanged(viewHolder.getAdapterPosition());//reload swiped row
            Log.i("item swiped : ", "");
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_list_row, parent, false);
        // The holder field keeps only the most recently created holder.
        holder = new ViewHolder(itemView);

        //INITILIZE VIEWS
        holder.text = itemView.findViewById(R.id.definitionText);
        holder.total = itemView.findViewById(R.id.countText);
        holder.editButton = itemView.findViewById(R.id.editButton);
        holder.selectIcon = itemView.findViewById(R.id.selectIcon);
        holder.countTextFrame = itemView.findViewById(R.id.countTextFrame);
        holder.container = itemView.findViewById(R.id.container);

        //SET FONT STYLE
        holder.text.setTypeface(App.MUSEO_100);
        holder.total.setTypeface(App.MUSEO_300);

        recyclerView = (RecyclerView) parent;

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ShelfModel shelf = shelfList.get(position);
        holder.text.setText(shelf.getName());
        holder.total.setText(String.valueOf(shelf.getTotal()));
        holder.shelfId = shelf.getShelfId();
        // The edit button and name carry the ShelfModel as tag, so the click sent to the fragment
        // carries the shelf.
        holder.editButton.setTag(shelf);
        holder.text.setTag(shelf);
        holder.countTextFrame.setTag(position);
        //do not allow editing shelves with id 0 and -1
        if (holder.shelfId != 0 && holder.shelfId != -1) holder.editButton.setVisibility(View.VISIBLE);
        else holder.editButton.setVisibility(View.GONE);

        // Edit and name clicks go to the holder, which forwards them to the fragment; count-frame
        // clicks go to this adapter to toggle the check.
        holder.editButton.setOnClickListener(holder);
        holder.countTextFrame.setOnClickListener(this);
        holder.text.setOnClickListener(holder);

        // Recycled views keep their old look, so the checked state is set again on every bind.
        if (selectedItems.contains(position)) {//if this is a selected row
            setSelection(holder.countTextFrame, true);
        } else {
            setSelection(holder.countTextFrame, false);
        }
    }

    @Override
    public int getItemCount() {
        return shelfList.size();
    }


}
