/*
 * Shows hot tags in the shared history_item layout with a 1-based rank beside each one. Taps go to
 * an optional listener with the current layout position. The listener must be set before binding,
 * because a row bound without one gets no click handler.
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

public class HotTagAdapter extends RecyclerView.Adapter<HotTagAdapter.ViewHodler> {

    public OnItemClickListener listener;
    private Context context;
    private List<String> items;

    public HotTagAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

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
        // Position 0 shows "1", position 9 shows "10". The rank is fixed at bind time, so only a
        // rebind renumbers it.
        holder.rankView.setText((position + 1) + "");
        holder.rankView.setVisibility(View.VISIBLE);
		// This adapter also shows tv_position, which HistoryAdapter leaves at the layout's default
		// in the same shared layout.
		holder.container.setVisibility(View.VISIBLE);
        // The listener is checked at bind time only; setting it later affects just the rows bound
        // afterwards.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects the row's current place
                    // rather than where it was first bound.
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
        private TextView rankView;
        private LinearLayout container;

        public ViewHodler(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_history);
            rankView = (TextView) itemView.findViewById(R.id.tv_position);
            container = (LinearLayout) itemView.findViewById(R.id.ll_position);
        }

    }

    /**
     * Gets the tapped row's root view and its current layout position.
     */
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
