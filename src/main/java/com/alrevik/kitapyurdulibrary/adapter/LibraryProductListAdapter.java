/*
 * Shows the user's library products and reports row taps and shelved-icon taps to a
 * LibraryProductListListener. Each ViewHolder wires its views and click handlers once when
 * created, and its onClick records the tapped position in selectedProductPosition before calling
 * the listener, so removeSelectedProduct can later drop that row. The list is changed in place:
 * updateList replaces or appends a page, while updateItem and deleteItem find a row by
 * libProductId and send a per-item notification. Each row shows the shelved icon opaque or faded
 * according to getIsUnshelved and loads a resized cover through Picasso.
 */
package com.alrevik.kitapyurdulibrary.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.LibraryProductModel;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LibraryProductListAdapter extends RecyclerView.Adapter<LibraryProductListAdapter.ViewHolder> {

    private ArrayList<LibraryProductModel> productList;
    private LibraryProductListListener libraryProductListListener;
    /**
     * Defaults to 0, so removeSelectedProduct before any tap removes the first row, and on an
     * empty list it throws IndexOutOfBoundsException.
     */
    private int selectedProductPosition = 0;
    private Context context;

    public interface LibraryProductListListener {
        void onProductItemClicked(LibraryProductModel model);
        void onShelvedIconClicked(LibraryProductModel model);
    }

    public LibraryProductListAdapter(Context context, LibraryProductListListener listener, ArrayList<LibraryProductModel> productList){
        this.context = context;
        this.libraryProductListListener = listener;
        this.productList = productList;
    }

    /**
     * Uses the index from the latest tap; an insert or removal made since then shifts which row
     * that index names.
     */
    public void removeSelectedProduct() {
        productList.remove(selectedProductPosition);
        notifyItemRemoved(selectedProductPosition);
    }

    public void updateList(ArrayList<LibraryProductModel> products, boolean isNewRequest){
        // True clears the list first; false appends, e.g. 20 items plus a page of 10 gives 30.
        if(isNewRequest)
            this.productList.clear();
        this.productList.addAll(products);
        notifyDataSetChanged();
    }

    public void updateItem(LibraryProductModel libProduct) {
        for(int index = 0; index<productList.size();index++) {
            LibraryProductModel model = productList.get(index);
            // Only the first row with a matching id is changed, because the loop breaks right
            // after it.
            if (model.getLibProductId().equals(libProduct.getLibProductId())) {
                // The whole stored model is replaced by the passed object rather than copied field
                // by field.
                productList.set(index,libProduct);
                notifyItemChanged(index);
                break;
            }
        }
    }

    public void deleteItem(LibraryProductModel libProduct) {
        for(int index = 0; index<productList.size();index++) {
            LibraryProductModel model = productList.get(index);
            if (model.getLibProductId().equals(libProduct.getLibProductId())) {
                // Breaking right after removal keeps the loop from continuing over indexes that
                // have just shifted down.
                productList.remove(index);
                notifyItemRemoved(index);
                break;
            }
        }
    }

    /**
     * Unlike the other overload, this edits the existing model's flag in place; rebinding then
     * refreshes the icon's opacity.
     */
    public void updateItem(String libProductId, String isUnshelved) {
        for(int index = 0;index<productList.size();index++) {
            LibraryProductModel model = productList.get(index);
            if (model.getLibProductId().equals(libProductId)) {
                model.setIsUnshelved(isUnshelved);
                notifyItemChanged(index);
                break;
            }
        }
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View componentProduct = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_library_product,parent, false);
        ViewHolder holder = new ViewHolder(componentProduct);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        LibraryProductModel model = productList.get(position);

        holder.productName.setText(model.getName());
        holder.manufacturerName.setText(model.getManufacturer());
        holder.publisherName.setText(model.getPublisher());
        // The model travels on the icon's tag so the icon click can hand it to the listener
        // directly.
        holder.isShelvedIcon.setTag(model);

        // Unshelved items get a fully opaque icon (alpha 1); the rest are drawn at half opacity
        // (alpha 0.5).
        if (model.getIsUnshelved())
            holder.isShelvedIcon.setAlpha(1f);
        else
            holder.isShelvedIcon.setAlpha(0.5f);

        // The dimension is in pixels as a float and is truncated to int before it selects the
        // image size.
        int width = (int) context.getResources().getDimension(R.dimen.list_item_image_width);
        String url = MylibraryUtils.getNewImageSizeByScreen(model.getImage(), width);
        Picasso.get().load(url).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Non-static so onClick can reach productList, the listener and selectedProductPosition of the
     * enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView productName, manufacturerName, publisherName;
        public ImageView image, isShelvedIcon;

        public ViewHolder(View view) {

            super(view);

            productName         = view.findViewById(R.id.productName);
            manufacturerName    = view.findViewById(R.id.authorName);
            publisherName       = view.findViewById(R.id.publisherName);
            image               = view.findViewById(R.id.productImage);
            isShelvedIcon       = view.findViewById(R.id.isShelvedIcon);

            // Set Typefaces
            productName.setTypeface(App.MUSEO_300);
            manufacturerName.setTypeface(App.MUSEO_300);
            publisherName.setTypeface(App.MUSEO_300);

            // Row and icon share one handler, told apart by view id; a tap on the icon is handled
            // by the icon and is not also treated as a row tap.
            view.setOnClickListener(this);
            isShelvedIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (NO_POSITION) while an adapter update is still
            // pending. Such a tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            if (v.getId() == R.id.isShelvedIcon) {
                selectedProductPosition = position;
                LibraryProductModel model = (LibraryProductModel) v.getTag();
                libraryProductListListener.onShelvedIconClicked(model);
            } else {
                selectedProductPosition = position;
                // Here v is the whole row, so the lookup finds its cover image, whose drawable is
                // stored on the model before the listener is called.
                Drawable imageDrawable = ((ImageView) v.findViewById(R.id.productImage)).getDrawable();
                productList.get(position).setSmallImage(imageDrawable);
                libraryProductListListener.onProductItemClicked(productList.get(position));
            }
        }
    }

}
