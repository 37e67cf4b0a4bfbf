/*
 * Shows a popup list of past search strings, from which the user can rerun a search or wipe the
 * stored history. The constructor does all the work. It inflates the layout, binds a
 * HistoryAdapter over the given items and wires two exits. A row tap passes the chosen string to
 * the listener's onSearch, and the clear button empties the SearchHistoryDao. Both exits then
 * dismiss the popup.
 */
package com.elmevia.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.adapter.HistoryAdapter;
import com.elmevia.data.db.SearchHistoryDao;
import com.elmevia.holder.SearchInputHolder;

import java.util.List;

public class HistoryPopupWindow extends PopupWindow {

    private RecyclerView recyclerView;
    private TextView clearButton;
    private List<String> historyItems;
    private SearchHistoryDao historyStore;
    private SearchInputHolder.SearchInputListener listener;

    public HistoryPopupWindow(Context context, final List<String> items, SearchInputHolder.SearchInputListener listener) {
        super(context);
        this.listener = listener;
        historyStore = new SearchHistoryDao(context);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the popup, and because it is not focusable, input focus stays
        // with the window behind it.
        setOutsideTouchable(true);
        setFocusable(false);
        // The transparent drawable gives the popup a non-null background while the inflated layout
        // supplies the visible look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = View.inflate(context, R.layout.dialog_search, null);
        setContentView(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rl_history);
        clearButton = (TextView) view.findViewById(R.id.tv_history);
        HistoryAdapter adapter = new HistoryAdapter(context, items);
        recyclerView.setAdapter(adapter);
        // Sizes the list to its content, showing at most 10 rows
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                // Each pass fetches the view at position 0, measures it and adds its height, so 3
                // items of 40 px give 120 px. The width is the largest width-spec size seen, which
                // is the spec size itself.
                int count = state.getItemCount();
                if (count > 0) {
                    if (count > 10) {
                        count = 10;
                    }
                    int realWidth = 0;
                    int realHeight = 0;
                    for (int i = 0; i < count; i++) {
                        View view = recycler.getViewForPosition(0);
                        if (view != null) {
                            measureChild(view, widthSpec, heightSpec);
                            int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                            int measuredHeight = view.getMeasuredHeight();
                            realWidth = realWidth > measuredWidth ? realWidth : measuredWidth;
                            realHeight += measuredHeight;
                        }
                        setMeasuredDimension(realWidth, realHeight);
                    }
                }
            }
        });
        adapter.setOnItemClickLitener(new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // items is the list the adapter was built from, so position indexes the tapped
                // row's string.
                HistoryPopupWindow.this.listener.onSearch(items.get(position));
                HistoryPopupWindow.this.dismiss();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored history is cleared; the items list and adapter are left as they
                // are, and the popup closes right after.
                historyStore.clear();
                dismiss();
            }
        });
    }
}
