/*
 * Confirmation dialog with cancel and confirm text actions on the open_dialog style: cancel closes
 * it, confirm hands off to LoginHelper.exit().
 */
package com.elmevia.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.manager.LoginHelper;

public class ExitDialog extends BaseDialog implements View.OnClickListener {

    private TextView cancelButton, confirmButton;

    public ExitDialog(@NonNull Context context) {
        super(context, R.style.open_dialog);
    }

    @Override
    protected void initViews() {
        confirmButton = findView(R.id.tv_confirm);
        cancelButton = findView(R.id.tv_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_cancel) {
            cancel();
        } else if (i == R.id.tv_confirm) {
            // This branch does not cancel or dismiss the dialog itself.
            LoginHelper.exit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_exit;
    }
}
