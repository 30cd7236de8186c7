/*
 * Shows the sort choices in the navigation drawer and keeps one of them highlighted by its row
 * position. A click stores the new row and tells the fragment, which must implement
 * DrawerMenuSortListListener, which sort was chosen. clearItemSelected returns the highlight to
 * row 0.
 */
package com.alrevik.kitapyurdulibrary.adapter.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.SortTypeModel;

import java.util.ArrayList;

public class DrawerMenuSortListAdapter extends RecyclerView.Adapter<DrawerMenuSortListAdapter.ViewHolder> implements View.OnClickListener {
    private ViewHolder holder;
    private RecyclerView recyclerView;
    private ArrayList<SortTypeModel> sortTypeList;
    /**
     * Position of the highlighted choice. updateList keeps it as is, so it points at whatever is
     * at that row in the new list.
     */
    private int selectedRow = 0;
    private Fragment fragment;
    private View selectedView;

    public interface DrawerMenuSortListListener {
        public void onSortItemClick(SortTypeModel sortType);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView count;
        public String value;
        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    public DrawerMenuSortListAdapter(Fragment fragment, ArrayList<SortTypeModel> sortTypeList, RecyclerView recyclerView) {
        this.sortTypeList = sortTypeList;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        updateSelectedRow(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_drawer_list_row, parent, false);
        holder = new ViewHolder(itemView);

        //INITILIZE VIEWS
        holder.text = itemView.findViewById(R.id.definitionText);
        holder.count = itemView.findViewById((R.id.countText));

        //SET FONT STYLE
        holder.text.setTypeface(App.MUSEO_100);
        // The shared row layout has a count field, which sort rows hide.
        holder.count.setVisibility(View.INVISIBLE);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SortTypeModel sort = sortTypeList.get(position);
        holder.text.setText(sort.getText());
        holder.value = sort.getValue();

        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(position);

        if (selectedRow == position) setItemSelected(holder.itemView, true);
        else setItemSelected(holder.itemView, false);

    }

    @Override
    public int getItemCount() {
        return sortTypeList.size();
    }

    public void updateSelectedRow(View v) {
        // The old row's rebind runs after selectedRow changes below, so it then draws
        // unhighlighted.
        notifyItemChanged(selectedRow);
        selectedRow = (int) v.getTag();
        ((DrawerMenuSortListListener)fragment).onSortItemClick(sortTypeList.get(selectedRow));
        setItemSelected(v,true);
    }

    public void setItemSelected(View v, boolean selected){
        if(v == null) return;
        if (!selected){
            v.setSelected(false);
        }else{
            // Remembered so clearItemSelected can unmark it without a rebind.
            selectedView = v;
            v.setSelected(true);
        }
    }
    public void clearItemSelected(){
        setItemSelected(selectedView,false);
        // The first choice becomes highlighted again once its row is rebound.
        selectedRow = 0;
        notifyItemChanged(selectedRow);
    }

    public void updateList(ArrayList<SortTypeModel> sortTypeList){
        this.sortTypeList.clear();
        this.sortTypeList.addAll(sortTypeList);
        notifyDataSetChanged();
    }
}
