/*
 * Shows invoice lines in a RecyclerView through ListAdapter, which diffs each submitted list with
 * the callback passed in the constructor. Each row is bound from a WelvoVexModel.Line whose total,
 * VAT rate and quantity are strings; bind parses the total and rate and splits the VAT back out of
 * the total, which already includes it.
 */
package com.quadatro.viva.welvovex.activities;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.model.WelvoVexModel;

import app.ui.binding.ReceiptItemBinding;

import java.text.DecimalFormat;

public class InvoiceLinesAdapter extends ListAdapter<WelvoVexModel.Line, InvoiceLinesAdapter.LineViewHolder> {

    /**
     * Always two decimals and at least one integer digit: 0.5 formats as "0.50", 1234.5 as
     * "1,234.50".
     */
    public final static DecimalFormat currencyFormat = new DecimalFormat("#,##0.00");

    /**
     * At most two decimals and no trailing zeros, used for the VAT rate: 20 shows as "20", 5.5 as
     * "5.5".
     */
    public final static DecimalFormat numberFormat = new DecimalFormat("#,###.##");

    public InvoiceLinesAdapter() {
        super(new DiffUtil.ItemCallback<WelvoVexModel.Line>() {
            @Override
            public boolean areItemsTheSame(@NonNull WelvoVexModel.Line oldItem, @NonNull WelvoVexModel.Line newItem) {
                // Same item when the lines are equal
                return oldItem.equals(newItem);
            }

            // Contents compare as strings, so "10" and "10.0" count as different and cause a
            // rebind; a null from any getter throws NullPointerException.
            @Override
            public boolean areContentsTheSame(@NonNull WelvoVexModel.Line oldItem, @NonNull WelvoVexModel.Line newItem) {
                // Same content when total, product, quantity and VAT match
                return oldItem.getTotal().equals(newItem.getTotal()) && oldItem.getProduct().equals(newItem.getProduct()) && oldItem.getQuantity().equals(newItem.getQuantity()) && oldItem.getTva().equals(newItem.getTva());
            }
        });
    }

    public static DecimalFormat getNumberFormat() {
        return numberFormat;
    }

    public static DecimalFormat getCurrencyFormat() {
        return currencyFormat;
    }

    @Override
    public void onBindViewHolder(@NonNull LineViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public LineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        ReceiptItemBinding binding = ReceiptItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new LineViewHolder(binding);
    }

    public static class LineViewHolder extends RecyclerView.ViewHolder {
        public final ReceiptItemBinding binding;

        public LineViewHolder(@NonNull ReceiptItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(WelvoVexModel.Line item) {
            // Both strings must parse as doubles or NumberFormatException is thrown.
            double total = Double.parseDouble(item.getTotal());
            double tva = Double.parseDouble(item.getTva());
            double tvaR = tva / 100.;
            // The total includes VAT, so the net value is total / (1 + rate): total 120 at 20
            // gives rate 0.2, net 100 and VAT 20, shown as "(+20%)  20.00" next to a total of
            // "120.00".
            double pureValue = (total / (1 + tvaR));
            double tvaAmount = (pureValue * tvaR);
            binding.tvProduct.setText(item.getProduct());
            binding.tvQuantity.setText(String.format("x %s", item.getQuantity()));
            binding.tvTVA.setText(String.format("(+%s%%)  %s", getNumberFormat().format(tva), getCurrencyFormat().format(tvaAmount)));
            binding.tvTotal.setText(getCurrencyFormat().format(total));
        }
    }
}
