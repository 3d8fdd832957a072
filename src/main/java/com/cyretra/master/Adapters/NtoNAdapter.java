/*
 * Shows a list of number/amount pairs in a RecyclerView, each row with a delete icon. Tapping the
 * icon removes that entry from the shared list, tells the adapter which positions moved, and
 * writes the whole remaining list as JSON under the "ntonitems" key through
 * MainActivity.putShared.
 */
package com.cyretra.master.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.cyretra.master.Activities.MainActivity;
import com.cyretra.master.Models.NtoNModel;
import com.cyretra.master.R;

import java.util.List;

public class NtoNAdapter extends RecyclerView.Adapter<NtoNAdapter.MyViewHolder>{

    Context context;
    /**
     * Mutated in place by the delete handler, so the caller's list shrinks too.
     */
    List<NtoNModel> myarraylist1;
    /**
     * Reused on every delete to serialise the list.
     */
    Gson gson = new Gson();


    public NtoNAdapter(List<NtoNModel> myarraylist1, Context context) {
        this.myarraylist1 = myarraylist1;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item Layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nton_item, parent, false);
        MyViewHolder vh = new MyViewHolder(v); // pass the view to View Holder
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // set the data in items
        holder.cnt1.setText(myarraylist1.get(position).getNumber());
        holder.cnt2.setText(myarraylist1.get(position).getAmount());
        // The position is captured when the row is bound; after a removal, notifyItemRangeChanged
        // rebinds the following rows so their listeners capture their new positions.
        holder.l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, removing index 1 of three entries leaves two, and rows from index 1
                // onward are rebound.
                myarraylist1.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, myarraylist1.size());
                // The full remaining list is written each time, not just the removed entry.
                MainActivity.putShared("ntonitems", gson.toJson(myarraylist1));
            }
        });


    }

    @Override
    public int getItemCount() {
        // return the size of Array
        return myarraylist1.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView never hands one row's holder to a
        // row at a different position.
        return position;
    }

    /**
     * Holds the two text views and the delete icon, looked up once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cnt1;
        TextView cnt2;
        ImageView l3;

        public MyViewHolder(View itemView) {
            super(itemView);
            // get the reference of item view's
            cnt1 = itemView.findViewById(R.id.cnt1);
            cnt2 = itemView.findViewById(R.id.cnt2);
            l3 = itemView.findViewById(R.id.l3);

        }
    }

}
