/*
 * Shows product reviews and reports review taps and reaching the end of the list to the owning
 * fragment, which must implement ProductReviewListAdapterListener. Each tap stores the row
 * position so updateSelectedItem can later redraw only that row, and addCollectionToList appends
 * the next page. The end-of-list scroll listener is added from onCreateViewHolder, so one is added
 * per created holder. All of these listeners share the position field, so only the first one to
 * see a new last index calls onListScrolled. Rows show author, date, HTML review text capped in
 * lines, agree and disagree counts, and a rating bar hidden when the rating is 0.
 */
package com.alrevik.kitapyurdulibrary.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseRecyclerViewListener;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.ReviewModel;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;
import com.alrevik.kitapyurdulibrary.view.RatingBar;

import java.util.ArrayList;

public class ProductReviewListAdapter extends RecyclerView.Adapter<ProductReviewListAdapter.ViewHolder> implements View.OnClickListener {

    private ArrayList<ReviewModel> reviewList;
    Fragment fragment;
    /**
     * Index of the last tapped review; 0 until a tap happens.
     */
    private int selectedItemPosition = 0;
    private RecyclerView recyclerView;
    /**
     * Last index that already triggered onListScrolled, shared by every scroll listener this
     * adapter has added.
     */
    private int position = 0;

    public interface ProductReviewListAdapterListener extends BaseRecyclerViewListener {
        void onReviewItemClicked(ReviewModel model);
    }

    public ProductReviewListAdapter(Fragment fragment, ArrayList<ReviewModel> reviewList, RecyclerView recyclerView){
        this.reviewList = reviewList;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped row view back to its index in reviewList, since one listener serves
        // every row.
        selectedItemPosition = recyclerView.getChildLayoutPosition(v);
        ((ProductReviewListAdapterListener) fragment).onReviewItemClicked(reviewList.get(selectedItemPosition));
    }

    public void addCollectionToList(ArrayList<ReviewModel> collection) {
        reviewList.addAll(collection);
        notifyDataSetChanged();
    }

    public void updateSelectedItem() {
        // Rebinds only the row at the last tapped position, so changes made to that ReviewModel
        // object become visible.
        notifyItemChanged(selectedItemPosition);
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
                    LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                    int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Example: with 10 reviews, settling with index 9 fully visible fires once and
                    // sets position to 9; later listeners and settles at 9 stay silent until the
                    // list grows.
                    if (lastVisiblePosition == reviewList.size() - 1 && lastVisiblePosition != position ) {
                        position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                        ((ProductReviewListAdapterListener) fragment).onListScrolled();
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View componentProductReview = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_product_comment,parent, false);
        ViewHolder holder           = new ViewHolder(componentProductReview);

        holder.nickName     = componentProductReview.findViewById(R.id.nickname);
        holder.date         = componentProductReview.findViewById(R.id.date);
        holder.rating       = componentProductReview.findViewById(R.id.ratingBar);
        holder.ratingLayout = componentProductReview.findViewById(R.id.ratingLayout);
        holder.comment      = componentProductReview.findViewById(R.id.comment);
        holder.agree        = componentProductReview.findViewById(R.id.agree);
        holder.disagree     = componentProductReview.findViewById(R.id.disagree);

        // Set Typefaces
        MylibraryUtils.setTypeFaces(App.MUSEO_300, new TextView[]{
                holder.nickName,holder.date,
                holder.comment, holder.agree,
                holder.disagree
        });

        // Long reviews are cut to App.REVIEW_MAX_LINE_COUNT lines in the list.
        holder.comment.setMaxLines(App.REVIEW_MAX_LINE_COUNT);

        componentProductReview.setOnClickListener(this);
        // Runs for every created holder, so each call adds another listener to the same
        // RecyclerView.
        setOnScrollListener();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ReviewModel reviewModel = reviewList.get(position);

        holder.nickName.setText(reviewModel.getAuthor());
        holder.date.setText(reviewModel.getDateAdded());
        // Html.fromHtml turns markup in the review into styled text.
        holder.comment.setText(Html.fromHtml(reviewModel.getReview()));
        // The label resource is followed by the count in parentheses, e.g. the label then "(3)"
        // for 3 agrees.
        holder.agree.setText(fragment.getString(R.string.yes) + "(" + reviewModel.getAgree() + ")");
        holder.disagree.setText(fragment.getString(R.string.no) + "(" + reviewModel.getDisagree() + ")");

        int reviewRating = reviewModel.getRating();

        // A rating of 0 hides the whole rating layout; setRating still runs so a recycled row
        // holds the current value.
        if (reviewRating == 0)
            holder.ratingLayout.setVisibility(View.GONE);
        else
            holder.ratingLayout.setVisibility(View.VISIBLE);

        holder.rating.setRating(reviewRating);
    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    /**
     * Its fields are assigned in onCreateViewHolder, not in this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nickName,date,comment, agree, disagree;
        public LinearLayout ratingLayout;
        public RatingBar rating;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

}
