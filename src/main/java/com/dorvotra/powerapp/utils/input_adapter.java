/*
 * Binds a list of strings to RecyclerView rows, each with a text view and a delete icon. The
 * adapter keeps the caller's list by reference and reads it on every bind. Taps on a row and on
 * its delete icon both go to one OnItemClickListener, together with the row position.
 */
package com.dorvotra.powerapp.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotra.yygljar.R;

import java.util.List;

public class input_adapter extends RecyclerView.Adapter<input_adapter.inputViewHolder> {
    private Context context;
    private List<String> list;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemDelete(View view, int position);
    }

    /**
     * Called without a null check, so it must be set before the user taps a row or its delete
     * icon.
     */
    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public input_adapter(Context context, List<String> list) {
        this.context = context;
        // Stored without copying; changes the caller makes to this list show up after the usual
        // notify calls.
        this.list = list;
    }

    @NonNull
    @Override
    public inputViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_input_layout, parent, false);
        return new inputViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final inputViewHolder holder, final int position) {
        // Skips binding when the list is empty, although getItemCount already returns 0 in that
        // case.
        if(list.size()>0)
        {
            holder.textView.setText(list.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // position is captured at bind time, so after inserts or removals without a
                    // rebind the listener can get an old index.
                    onItemClickListener.onItemClick(view, position);
                }
            });
            holder.deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemDelete(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up its two child views once when the row is created, so binds only set text and
     * listeners.
     */
    public static class inputViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView deleteIv;
        public inputViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.urlTv);
            deleteIv = view.findViewById(R.id.deleteIv);
        }
    }
}
