/*
 * RecyclerView adapter that shows each DataDepositActivity.Deposit as a row of amount, date and
 * description. It keeps the list it is given rather than a copy, so the owner can change that list
 * and then notify the adapter to redraw.
 */
package com.dev.alamin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.alamin.DataDepositActivity;
import com.dev.alamin.R;

import java.util.ArrayList;

public class HistoryDepositAdapter extends RecyclerView.Adapter<HistoryDepositAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<DataDepositActivity.Deposit> depositList;

    public HistoryDepositAdapter(Context context, ArrayList<DataDepositActivity.Deposit> depositList) {
        this.context = context;
        this.depositList = depositList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching, because RecyclerView attaches them itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_deposit, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataDepositActivity.Deposit deposit = depositList.get(position);
        // The fields are read directly from the Deposit and set as text with no formatting.
        holder.tvNominal.setText(deposit.nominal);
        holder.tvTanggal.setText(deposit.tanggal);
        holder.tvKeterangan.setText(deposit.keterangan);
    }

    @Override
    public int getItemCount() {
        return depositList.size();
    }

    /**
     * Each holder looks up its three views once, and binding only sets their text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNominal, tvTanggal, tvKeterangan;

        ViewHolder(View view) {
            super(view);
            tvNominal = view.findViewById(R.id.tvNominal);
            tvTanggal = view.findViewById(R.id.tvTanggal);
            tvKeterangan = view.findViewById(R.id.tvKeterangan);
        }
    }
}
