/*
 * Shows product search results in a RecyclerView and reports row taps and end-of-list scrolling to
 * the owning fragment, which must implement BookSearchResultAdapterListener or the casts throw
 * ClassCastException. The constructor attaches a scroll listener that calls onListScrolled when
 * scrolling settles with the last item fully visible. The fragment can then append the next page
 * through addCollectionToList. Rows are inflated with this adapter as their click listener, and
 * onBindViewHolder fills the text and loads a cover image sized for the list item through Picasso.
 */
package com.alrevik.kitapyurdulibrary.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseRecyclerViewListener;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.ProductModel;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BookSearchResultListAdapter extends RecyclerView.Adapter<BookSearchResultListAdapter.ViewHolder> implements View.OnClickListener {

    private ArrayList<ProductModel> productList;
    /**
     * Last list index that already triggered onListScrolled, so the same end position does not
     * fire twice; because it starts at 0, a one-item list (last index 0) never fires.
     */
    private int position = 0;
    private Fragment fragment;
    private RecyclerView recyclerView;

    public interface BookSearchResultAdapterListener extends BaseRecyclerViewListener {
        void onProductItemClicked(ProductModel productModel);
    }

    public BookSearchResultListAdapter(Fragment fragment, ArrayList<ProductModel> productList, RecyclerView recyclerView){
        this.productList = productList;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        setOnScrollListener();
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped row view back to its index in productList, since one listener serves
        // every row.
        int position = recyclerView.getChildLayoutPosition(v);
        // Stores the drawable the row is already showing on the model, so the listener receives
        // the product together with its displayed image.
        Drawable imageDrawable = ((ImageView) v.findViewById(R.id.productImage)).getDrawable();
        productList.get(position).setSmallImage(imageDrawable);
        ((BookSearchResultAdapterListener) fragment).onProductItemClicked(productList.get(position));
    }

    private void setOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getLayoutManager() != null) {
                    // Assumes a LinearLayoutManager or a subclass; any other layout manager would
                    // fail this cast.
                    LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                    int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Example: with 20 items, settling with index 19 fully visible fires once and
                    // sets position to 19; further settles at 19 do nothing until
                    // addCollectionToList grows the list to 40 and index 39 becomes the last.
                    if (lastVisiblePosition == productList.size() - 1 && lastVisiblePosition != position ) {
                        position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                        ((BookSearchResultAdapterListener) fragment).onListScrolled();
                    }
                }
            }
        });
    }

    public void addCollectionToList(ArrayList<ProductModel> collection) {
        // Appends to the same list object given to the constructor, so the caller's list grows
        // too, then redraws every row.
        productList.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Create new views (invoked by the layout manager)
     */

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View component = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_library_product,parent, false);
        ViewHolder holder = new ViewHolder(component);

        holder.productName         = component.findViewById(R.id.productName);
        holder.manufacturerName    = component.findViewById(R.id.authorName);
        holder.publisherName       = component.findViewById(R.id.publisherName);
        holder.image               = component.findViewById(R.id.productImage);
        holder.isShelvedIcon       = component.findViewById(R.id.isShelvedIcon);

        // Set Typefaces
        holder.productName.setTypeface(App.MUSEO_300);
        holder.manufacturerName.setTypeface(App.MUSEO_300);
        holder.publisherName.setTypeface(App.MUSEO_300);
        // The shelved icon is hidden for every search-result row because this adapter never binds
        // it.
        holder.isShelvedIcon.setVisibility(View.GONE);

        // All rows share this adapter as listener; onClick resolves which row was tapped from the
        // view.
        component.setOnClickListener(this);

        return holder;
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ProductModel product           = productList.get(position);

        holder.productName.setText(product.getName());
        holder.manufacturerName.setText(product.getAuthors());
        holder.publisherName.setText(product.getPublishers());

        // The dimension is returned in pixels as a float and truncated to int before it is used to
        // pick the image size in the URL.
        String url = MylibraryUtils.getNewImageSizeByScreen(product.getImage(),(int) fragment.getResources().getDimension(R.dimen.list_item_image_width));
        Picasso.get().load(url).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Its fields are filled in onCreateViewHolder, not in this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView productName, manufacturerName,publisherName;
        public ImageView image,isShelvedIcon;

        public ViewHolder(View component) {
            super(component);
        }
    }

}
