/*
 * Shows the About page inside the title bar and PageContainer that BaseLoadDataActivity provides,
 * with the app version and a hint about whether a newer version exists. createContentView builds
 * the content and wires the update row. initViews sets up the title bar and marks the page as
 * loaded. The back icon and the update row both route to onClick.
 */
package com.elmevia.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.manager.LoginHelper;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.AppInfo;
import com.elmevia.util.SpUtil;
import com.elmevia.util.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class AboutActivity extends BaseLoadDataActivity implements View.OnClickListener {
    private TextView versionText;
    private TextView updateHintText;
    private LinearLayout updateLayout;

    /**
     * Pull-to-refresh and retry have nothing to do here, because the page is static and requests
     * no data.
     */
    @Override
    protected void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    protected void onRetry() {

    }

    @Override
    protected void initViews() {
        leftIcon.setOnClickListener(this);
        titleText.setText("关于我们");
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(R.drawable.btn_back);
        // The page is marked SUCCESS at once, since no load comes before it.
        setPageListener(PageContainer.PageState.SUCCESS);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(this, R.layout.about_act, null);
        versionText = findChildView(view, R.id.tv_current_version);
        updateHintText = findChildView(view, R.id.tv_update_hint);
        updateLayout = findChildView(view, R.id.ll_update_version);
        // No separator is added, so a version name of "1.2.0" is shown as "Version1.2.0".
        versionText.setText("Version" + AppInfo.getVersionName());
        updateLayout.setOnClickListener(this);
        // The hint is chosen once, when the view is built, from the boolean stored under
        // "can_update". A change to that value while the page is open does not update the text.
        boolean can_update = SpUtil.getBoolean("can_update");
        updateHintText.setText(can_update ? R.string.have_new_version : R.string.no_new_version);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.ll_update_version:
                // The latest-version message is shown whatever the can_update flag holds.
                LoginHelper.showMessage(AboutActivity.this, ToastUtil.getString(R.string.latest_version));
                break;
            default:
                break;
        }
    }
}
