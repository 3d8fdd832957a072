/*
 * Binds a list of GameResultsModel entries to rows inflated from game_results_row, one row per
 * list element. onCreateViewHolder inflates a row and caches its four TextViews in a MyViewHolder.
 * onBindViewHolder then copies the model's gamename, time, result and result2 strings into those
 * views by position.
 */
package com.cyretra.master.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyretra.master.Models.GameResultsModel;
import com.cyretra.master.R;

import java.util.List;

/**
 * One card per game on Home: its name, result time, today's result and yesterday's.
 */
public class GameResultsAdapter extends RecyclerView.Adapter<GameResultsAdapter.MyViewHolder> {

    Context context;
    /**
     * Holds the caller's list by reference, not a copy. getItemCount reads its size on every call,
     * so changes made by the caller show once the adapter is notified.
     */
    List<GameResultsModel> myarraylist1;

    public GameResultsAdapter(List<GameResultsModel> myarraylist1, Context context) {
        this.myarraylist1 = myarraylist1;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_results_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position indexes myarraylist1 directly, so it must stay below the list's current size.
        GameResultsModel model = myarraylist1.get(position);
        holder.gamename.setText(model.getGamename());
        holder.time.setText(model.getTime());
        holder.result.setText(model.getResult());
        holder.result2.setText(model.getResult2());
    }

    @Override
    public int getItemCount() {
        return myarraylist1.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView gamename;
        TextView time;
        TextView result;
        TextView result2;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per row here, so rebinding a recycled row does no
            // findViewById calls.
            gamename = itemView.findViewById(R.id.gamename);
            time = itemView.findViewById(R.id.time);
            result = itemView.findViewById(R.id.result);
            result2 = itemView.findViewById(R.id.result2);
        }
    }
}
