/*
 * RecyclerView adapter that shows each HistoryTrxActivity.Transaksi as eight text fields. FIELDS
 * lists the view ids in one order, the holder looks them up in that order, and onBindViewHolder
 * builds its values array in the same order. Index i therefore pairs view FIELDS[i] with
 * values[i].
 */
package com.dev.alamin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.alamin.HistoryTrxActivity;
import com.dev.alamin.R;

import java.util.ArrayList;

public class HistoryTransaksiAdapter extends RecyclerView.Adapter<HistoryTransaksiAdapter.ViewHolder> {
    /**
     * A new field must go at the same index here and in the values array of onBindViewHolder; if
     * values is shorter, binding throws an index error.
     */
    private static final int[] FIELDS = {R.id.tvKode, R.id.tvTujuan, R.id.tvStatus, R.id.tvSn,
            R.id.tvTanggal, R.id.tvSaldoAwal, R.id.tvHarga, R.id.tvSaldoAkhir};
    private final Context context;
    private final ArrayList<HistoryTrxActivity.Transaksi> transaksiList;

    public HistoryTransaksiAdapter(Context context, ArrayList<HistoryTrxActivity.Transaksi> transaksiList) {
        this.context = context;
        this.transaksiList = transaksiList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_transaksi, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HistoryTrxActivity.Transaksi t = transaksiList.get(position);
        // For example, index 1 pairs R.id.tvTujuan with sTujuan, and index 7 pairs tvSaldoAkhir
        // with saldoAkhir.
        String[] values = {t.Kode, t.sTujuan, t.sStatus, t.sn,
                t.tanggal, t.saldoAwal, t.harga, t.saldoAkhir};
        for (int i = 0; i < FIELDS.length; i++) {
            holder.fields[i].setText(values[i]);
        }
    }

    @Override
    public int getItemCount() {
        return transaksiList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The array is sized from FIELDS, so it grows with it.
         */
        final TextView[] fields = new TextView[FIELDS.length];

        ViewHolder(View view) {
            super(view);
            for (int i = 0; i < FIELDS.length; i++) {
                fields[i] = view.findViewById(FIELDS[i]);
            }
        }
    }
}
