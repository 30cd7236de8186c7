/*
 * Shows the shelves in the navigation drawer and keeps exactly one of them highlighted. The
 * highlighted shelf is held both as a row index, selectedRow, and as a model, selectedItem. Rows
 * are highlighted by matching the shelf id, so the highlight survives a refilled list. A click
 * goes through updateSelectedRow and is reported to the fragment, which must implement
 * DrawerMenuShelfListListener. The item-count methods keep each shelf's list of product ids and
 * its total in step, then rebind.
 */
package com.alrevik.kitapyurdulibrary.adapter.drawer;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseRecyclerViewListener;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.LibraryProductModel;
import com.alrevik.kitapyurdulibrary.model.ShelfModel;

import java.util.ArrayList;

public class DrawerMenuShelfListAdapter extends RecyclerView.Adapter<DrawerMenuShelfListAdapter.ViewHolder> implements View.OnClickListener {
    public ViewHolder holder;
    public RecyclerView recyclerView;
    private ArrayList<ShelfModel> shelfList;
    /**
     * Row 0 is selected until a click, setSelectedShelf or clearItemSelected changes it.
     */
    private int selectedRow = 0;
    public Fragment fragment;
    private ShelfModel selectedItem;
    private View selectedView;

    public interface DrawerMenuShelfListListener extends BaseRecyclerViewListener {
        public void onShelfItemClick(ShelfModel shelf);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView total;
        public ImageView editButton;
        public int shelfId;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public DrawerMenuShelfListAdapter(Fragment f, ArrayList<ShelfModel> shelfList, RecyclerView recyclerView) {
        this.shelfList = shelfList;
        fragment = f;
        this.recyclerView = recyclerView;
    }

    public ShelfModel getSelectedRow() {
        return shelfList.get(selectedRow);
    }

    /**
     * When nothing has been chosen yet, row 0 counts as chosen; an empty list gives null.
     */
    private ShelfModel getSelectedItem() {
        if (selectedItem == null) {
            if (shelfList.size() > 0) {
                return shelfList.get(0);
            }
            return null;
        }
        return selectedItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_drawer_list_row, parent, false);
        holder = new ViewHolder(itemView);

        //INITILIZE VIEWS
        holder.text = itemView.findViewById(R.id.definitionText);
        holder.total = itemView.findViewById((R.id.countText));
        holder.editButton = itemView.findViewById(R.id.editButton);

        //SET FONT STYLE
        holder.text.setTypeface(App.MUSEO_100);
        holder.total.setTypeface(App.MUSEO_300);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ShelfModel shelf = shelfList.get(position);
        holder.text.setText(shelf.getName());
        holder.total.setText(String.valueOf(shelf.getTotal()));
        holder.shelfId = shelf.getShelfId();

        holder.itemView.setOnClickListener(this);
        // The position is stored as tag so updateSelectedRow can tell which row was clicked.
        holder.itemView.setTag(position);

        // The plain font must be set again in the else branch because recycled views keep the bold
        // one, and NORMAL on that bold typeface would keep it bold.
        if (position == 0) holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
        else holder.text.setTypeface(App.MUSEO_100, Typeface.NORMAL);

        // Compared by shelf id rather than position, so the highlight follows the shelf after the
        // list is refilled. With an empty list the row is left as it was.
        ShelfModel selectedShelf = getSelectedItem();
        if (selectedShelf != null) {
            if (selectedShelf.getShelfId() == shelf.getShelfId())
                setItemSelected(holder.itemView, true);
            else setItemSelected(holder.itemView, false);
        }

    }

    @Override
    public int getItemCount() {
        return shelfList.size();
    }

    @Override
    public void onClick(View view) {
        updateSelectedRow(view);
    }

    /**
     * The caller supplies the shelf's row; the shelf's product list and its total are both
     * reduced.
     */
    public void decreaseItemCount(int shelfPosition, LibraryProductModel product) {
        shelfList.get(shelfPosition).getLibProducts().remove(product.getLibProductId());
        shelfList.get(shelfPosition).decreaseTotal();
        notifyItemChanged(shelfPosition);
    }

    /**
     * Every shelf holding the product loses it and one from its total, and all rows are rebound
     * because any of them may change.
     */
    public void decreaseItemCountByLibproductId(String libProductId) {
        ArrayList<String> libProductList;
        for (ShelfModel shelf : shelfList) {
            libProductList = shelf.getLibProducts();
            if (libProductList.contains(libProductId)) {
                libProductList.remove(libProductId);
                shelf.decreaseTotal();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * With no shelf ids, the product goes to the shelf at index 1. When selectedRow is 0 this
     * happens only if that shelf does not hold it yet; otherwise it happens without that check. In
     * every other case, each shelf whose id is listed gets the product once. Example: ids [5, 7]
     * where shelf 7 already holds it gives only shelf 5 a higher total.
     */
    public void increaseItemCountByLibproductShelves(String libProductId, ArrayList<Integer> shelfIds) {
        //shelfIds will be added to list
        if (shelfIds.size() == 0 && selectedRow != 0 && selectedRow != -1) {
            shelfList.get(1).getLibProducts().add(libProductId);
            shelfList.get(1).increaseTotal();
        } else if (selectedRow == 0 && shelfIds.size() == 0 && !shelfList.get(1).getLibProducts().contains(libProductId)) {
            shelfList.get(1).getLibProducts().add(libProductId);
            shelfList.get(1).increaseTotal();
        } else {
            for (ShelfModel shelf : shelfList) {
                if (shelfIds.contains(shelf.getShelfId())) {
                    ArrayList<String> libProductList = shelf.getLibProducts();
                    if (!libProductList.contains(libProductId)) {
                        libProductList.add(libProductId);
                        shelf.increaseTotal();
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void updateSelectedRow(View v) {
        // The old row's rebind is only requested here, and it runs after selectedItem becomes the
        // new shelf, so that row then draws unhighlighted.
        selectedItem = shelfList.get(selectedRow);
        notifyItemChanged(selectedRow);
        selectedRow = (int) v.getTag();
        selectedItem = shelfList.get(selectedRow);

        ((DrawerMenuShelfListListener) fragment).onShelfItemClick(selectedItem);
        // The clicked view is marked at once rather than waiting for a rebind.
        setItemSelected(v, true);
    }

    /**
     * Finds the first shelf with this id; if none matches, the selection stays as it was.
     */
    public void setSelectedShelf(int shelfId) {
        for (ShelfModel shelf : shelfList) {
            if (shelf.getShelfId() == shelfId) {
                selectedRow = shelfList.indexOf(shelf);
                selectedItem = shelf;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setItemSelected(View v, boolean selected) {
        if (v == null) return;
        if (!selected) {
            v.setSelected(false);
        } else {
            // Remembered so clearItemSelected can unmark it later.
            selectedView = v;
            v.setSelected(true);
        }
    }

    /**
     * Puts the highlight back on row 0, which needs a non-empty list.
     */
    public void clearItemSelected() {
        setItemSelected(selectedView, false);
        setFirstShelfSelected();
    }

    /**
     * The existing list object is refilled. selectedItem is kept and matched by id on rebind, and
     * selectedRow follows it to its row in the new list.
     */
    public void updateList(ArrayList<ShelfModel> shelfList) {
        this.shelfList.clear();
        this.shelfList.addAll(shelfList);
        if (selectedItem != null) setSelectedShelf(selectedItem.getShelfId());
        notifyDataSetChanged();
    }

    private void setFirstShelfSelected() {
        selectedRow = 0;
        selectedItem = shelfList.get(0);//all products
        notifyItemChanged(selectedRow);
    }
}
