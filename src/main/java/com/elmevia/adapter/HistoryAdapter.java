/*
 * Shows a list of history strings in the shared history_item layout. An optional listener gets the
 * row's view and current position on a tap. The listener must be set before rows are bound,
 * because binding attaches a click handler only when a listener is already present.
 */
package com.elmevia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHodler> {


    public OnItemClickListener listener;
    private Context context;
    private List<String> items;

    public HistoryAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Rows already bound keep their old click state; set the listener before the list is shown, or
     * refresh it afterwards.
     */
    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ViewHodler createHolder(ViewGroup parent, int viewType) {
        return new ViewHodler(View.inflate(context, R.layout.history_item, null));
    }

    @Override
    public void onBindViewHolder(final ViewHodler holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final ViewHodler holder, int position) {
        holder.textView.setText(items.get(position));
        // history_item is shared; this adapter shows ll_position and the text but never touches
        // the rank view, which HotTagAdapter fills in.
        holder.container.setVisibility(View.VISIBLE);
        holder.textView.setVisibility(View.VISIBLE);
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than bind time, so it stays right
                    // after inserts or removals that did not rebind this row.
                    int pos = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, pos);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHodler extends RecyclerView.ViewHolder {

        private TextView textView;
        private LinearLayout container;

        public ViewHodler(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_history);
            container = (LinearLayout) itemView.findViewById(R.id.ll_position);
        }

    }

    /**
     * Receives the clicked row's root view and its layout position at the moment of the click.
     */
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
