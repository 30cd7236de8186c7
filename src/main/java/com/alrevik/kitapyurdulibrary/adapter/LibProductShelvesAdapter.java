/*
 * Lists shelves with a tick for each shelf chosen for one library product and lets the user toggle
 * choices by tapping rows. At construction, every shelf whose libProducts list contains the given
 * product id is preselected by its index in shelfList. A tap flips that index in selectedItems and
 * updates the row's selected state and tick at once, while onBindViewHolder redraws the same state
 * when rows are recycled. getSelectedItemList converts the selected indexes into shelf ids for the
 * caller.
 */
package com.alrevik.kitapyurdulibrary.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.LibProductShelvesModel;

import java.util.ArrayList;

public class LibProductShelvesAdapter extends RecyclerView.Adapter<LibProductShelvesAdapter.ViewHolder> implements View.OnClickListener {

    private ArrayList<LibProductShelvesModel> shelfList;
    /**
     * Holds positions in shelfList, not shelf ids, in the order they were selected; preselected
     * shelves come first in ascending order.
     */
    private ArrayList<Integer> selectedItems = new ArrayList<>();
    public Activity activity;
    public Fragment fragment;
    public RecyclerView recyclerView;
    public String libproductId;
    /**
     * Overwritten by each onCreateViewHolder call, so it refers only to the most recently created
     * row.
     */
    public ViewHolder holder;

    public LibProductShelvesAdapter(Fragment fragment, ArrayList<LibProductShelvesModel> shelfList, String libproductId, RecyclerView recyclerView) {
        this.shelfList = shelfList;
        activity = fragment.getActivity();
        this.fragment = fragment;
        this.libproductId = libproductId;
        this.recyclerView = recyclerView;
        setSelectedItems();
    }

    private void setSelectedItems() {
        for (int i= 0; i < shelfList.size(); i++) {
            ArrayList<String> libproductIds = shelfList.get(i).getLibProducts();
            // A shelf with a null libProducts list is treated as not holding the product.
            if (libproductIds != null && libproductIds.contains(libproductId)) {
                this.selectedItems.add(i);
            }
        }

    }


    @Override
    public void onClick(View v) {
        setSelection(v);
    }

    private void setSelection (View component) {
        ImageView selectedIcon = component.findViewById(R.id.tickImage);
        TextView itemname = component.findViewById(R.id.definitionText);

        // The tag is the position set in onBindViewHolder, so a row has to be bound before a tap
        // can be handled.
        int position = (int) component.getTag();
        if (!selectedItems.contains(position)) {
            component.setSelected(true);
            itemname.setSelected(true);
            selectedItems.add(position);
            selectedIcon.setVisibility(View.VISIBLE);

        } else {
            component.setSelected(false);
            itemname.setSelected(false);
            // indexOf finds where the value sits and remove(int) deletes that slot; passing
            // position straight to remove would delete by index instead of by value.
            selectedItems.remove(selectedItems.indexOf(position));
            selectedIcon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Create new views (invoked by the layout manager)
     */

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View component = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_shelf_list_row,parent, false);
        holder = new ViewHolder(component);

        holder.text  = component.findViewById(R.id.definitionText);
        holder.total = component.findViewById(R.id.countText);
        holder.editButton = component.findViewById(R.id.editButton);
        holder.tickImage  = component.findViewById(R.id.tickImage);

        // The edit button from the shared row layout is hidden in this picker.
        holder.editButton.setVisibility(View.GONE);
        holder.text.setTypeface(App.MUSEO_100);

        return holder;
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */

    @Override
    public void onBindViewHolder(@NonNull LibProductShelvesAdapter.ViewHolder holder, int position) {

        LibProductShelvesModel listItem = shelfList.get(position);
        holder.text.setText(listItem.getName());
        holder.total.setText(String.valueOf(listItem.getTotal()));
        holder.shelfId = listItem.getShelfId();

        // The tag is reset on every bind so a recycled row reports its current position when
        // tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        // Re-applies selection from selectedItems because a recycled view may still show the state
        // of the row it displayed before.
        if (selectedItems.contains(position)) {
            holder.itemView.setSelected(true);
            holder.tickImage.setVisibility(View.VISIBLE);

        } else {
            holder.itemView.setSelected(false);
            holder.tickImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return shelfList.size();
    }

    public ArrayList<Integer> getSelectedItemList(){
        ArrayList<Integer> selectedItemList = new ArrayList<>();
        for(int index = 0;index<selectedItems.size();index++) {
            // Example: selectedItems [2, 0] yields the shelf ids of shelfList entries 2 and 0, in
            // that order.
            selectedItemList.add(shelfList.get(selectedItems.get(index)).getShelfId());
        }
        return selectedItemList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView text,total;
        public ImageButton editButton;
        public Integer shelfId;
        public ImageView tickImage;

        public ViewHolder(View component) {
            super(component);
            this.view = component;
        }
    }

}
