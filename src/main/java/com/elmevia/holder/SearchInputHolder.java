/*
 * Drives the search bar: it watches the keyword field, shows a history dropdown while typing,
 * toggles the clear button, and forwards search, clear and cancel requests to a
 * SearchInputListener. initViews wires every handler once and creates the history DAO that the
 * text watcher reads on each change. onDataBound binds nothing, so the field's content comes only
 * from typing and setKeyword.
 */
package com.elmevia.holder;

import android.support.v4.widget.PopupWindowCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.manager.EventReporter;
import com.elmevia.data.db.SearchHistoryDao;
import com.elmevia.dialog.HistoryPopupWindow;
import com.elmevia.util.ToastUtil;

import java.util.List;

public class SearchInputHolder extends BaseHolder {
    /**
     * Callbacks supplied by the owner; this holder calls onSearch only with a non-empty keyword.
     */
    public interface SearchInputListener {
        void onSearch(String keyword);
        void onClear();
        void onCancel();
    }

    private EditText keywordInput;
    private ImageView clearButton;
    private SearchInputListener listener;
    private SearchHistoryDao historyDao;
    private HistoryPopupWindow historyPopup;
    private ImageView finishButton;

    public SearchInputHolder(View itemView, SearchInputListener listener) {
        super(itemView);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        keywordInput = (EditText) findView(R.id.et_search_keyword);
        clearButton = (ImageView) findView(R.id.iv_search_delete);
        finishButton = (ImageView) findView(R.id.iv_finish);

        clearButton.setVisibility(View.GONE);
        historyDao = new SearchHistoryDao(getContext());
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null here. The text is cleared either way, which fires the
                // text watcher: the clear button hides and, if history exists, the popup reopens.
                if (listener != null) {
                    listener.onClear();
                }
                keywordInput.setText("");
                ToastUtil.hideKeyboard(getItemView().getContext());
            }
        });

        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME search action or an Enter key event; event can be null for IME
                // actions, hence the check. Returning true in every case consumes all editor
                // actions, even ones that match neither.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        event != null &&event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String keyword = keywordInput.getText().toString();
                    //上报输入的关键词
                    EventReporter.getInstance().reportEventWithDetails("click_to_search", "搜索页", keyword);

                    // The keyword is reported before this check, so empty searches are reported
                    // too. An empty keyword then shows a prompt and keeps focus without calling
                    // the listener.
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.showToast(R.string.search_input_empty_prompt);
                        keywordInput.requestFocus();
                        return true;
                    }

                    if (listener != null) {
                        listener.onSearch(keyword);
                    }
                }
                return true;
            }
        });

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new popup is created and shown on every keystroke whenever any history exists;
                // the one shown before it is closed first.
                List<String> histories = historyDao.getHistory("keyword");
                // History is read under the key "keyword". When there is none, no popup is shown
                // and any popup already open stays.
                if (histories == null || histories.size() == 0)
                    return;
                if (historyPopup != null)
                    historyPopup.dismiss();
                historyPopup = new HistoryPopupWindow(getContext(), histories, listener);
                PopupWindowCompat.showAsDropDown(historyPopup, keywordInput, 0, 0, Gravity.START);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown exactly while the field holds text.
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else if (clearButton.getVisibility() == View.GONE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        keywordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyDao == null)
                    historyDao = new SearchHistoryDao(getContext());
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With text present, the finish button clears like the clear button; with an empty
                // field it calls onCancel instead.
                if (!TextUtils.isEmpty(keywordInput.getText().toString())) {
                    if (listener != null) {
                        listener.onClear();
                    }
                    keywordInput.setText("");
                    ToastUtil.hideKeyboard(getItemView().getContext());
                } else {
                    listener.onCancel();
                }
            }
        });
    }
    /**
     * Places the cursor after the new text, so keyword must be non-null because its length sets
     * the selection. setText also fires the text watcher, which updates the clear button and the
     * history popup.
     */
    public void setKeyword(String keyword) {
        keywordInput.setText(keyword);
        keywordInput.setSelection(keyword.length());
    }

    @Override
    protected void onDataBound() {

    }
}
