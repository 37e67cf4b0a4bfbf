/*
 * Switches a header view between a login prompt and a user row, where the row shows either tv_user
 * or the VIP block rl_vip_user. onDataBound picks the look from the bound Boolean and from
 * UserStateManager. Callers can later switch the look directly with updateViews and
 * showNotLoggedIn. Clicks open PersonActivity or ChangeMobileActivity. Once initLoginCallback has
 * run, loginCallback takes a token result and sends a user-info request. Its reply either opens
 * OpenBizActivity or the login page.
 */
package com.elmevia.holder.mine;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.pass.sdk.auth.TokenListener;

import com.elmevia.R;
import com.elmevia.bean.BizEvent;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.net.HttpClient;
import com.elmevia.data.net.callback.ResultCallback;
import com.elmevia.data.entity.OrderStateEntity;
import com.elmevia.data.entity.UserEntity;
import com.elmevia.holder.BaseHolder;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.ui.activity.ChangeMobileActivity;
import com.elmevia.ui.activity.OpenBizActivity;
import com.elmevia.ui.activity.PersonActivity;
import com.elmevia.util.Logger;
import com.elmevia.util.SpUtil;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已登陆状态view
 */

public class LoginedHolder extends BaseHolder<Boolean> implements View.OnClickListener {


    private LinearLayout llNotLogin;
    private LinearLayout llUserInfo;
    /**
     * Static, so one value is shared by every instance. updateViews treats a crbtOpen equal to it
     * as non-VIP, so with the default 0, updateViews(m, 0) hides rl_vip_user and shows tv_user.
     */
    public static int vipType = 0;
    /**
     * Passed to OpenBizActivity.start when the user-info reply is handled.
     */
    private Activity activity;

    public LoginedHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
    }

    private TextView mTvPhoneNumber;
    private TextView mTvCustInfo;
    private TextView mTvUser;
    private RelativeLayout rl_vip_user;

    @Override
    protected void initViews() {
        llNotLogin = findView(R.id.ll_not_login);
        llUserInfo = findView(R.id.ll_user_info);
        mTvPhoneNumber = findView(R.id.tv_phone_number);
        mTvCustInfo = findView(R.id.tv_custinfo);
        mTvUser = findView(R.id.tv_user);
        rl_vip_user = findView(R.id.rl_vip_user);

        // Only the login prompt gets its listener here. tv_custinfo gets one in onDataBound, so it
        // reacts to clicks only after a first bind.
        llNotLogin.setOnClickListener(this);
    }

    @Override
    public void onDataBound() {

        UserEntity user = UserStateManager.getInstance().getUser(true);
        OrderStateEntity state = UserStateManager.getInstance().getOrderState();

        // The user row appears only when the bound flag is true and an order state exists.
        // Otherwise the login prompt shows whatever the VIP status is.
        if (data && (state != null)) {

            // Both VIP branches end with the same visibility, so the order end time only decides
            // which branch runs. A non-VIP user gets tv_user instead of the VIP block.
            if(UserStateManager.getInstance().isVip() && state.getOrderendtime() != -1 && state.getOrderendtime() > 0){

                mTvCustInfo.setVisibility(View.VISIBLE);
                llUserInfo.setVisibility(View.VISIBLE);
                llNotLogin.setVisibility(View.GONE);
                mTvUser.setVisibility(View.GONE);
                rl_vip_user.setVisibility(View.VISIBLE);
            }else if(UserStateManager.getInstance().isVip()){

                mTvCustInfo.setVisibility(View.VISIBLE);
                llUserInfo.setVisibility(View.VISIBLE);
                mTvUser.setVisibility(View.GONE);
                llNotLogin.setVisibility(View.GONE);
                rl_vip_user.setVisibility(View.VISIBLE);
            } else {

                mTvCustInfo.setVisibility(View.VISIBLE);
                llUserInfo.setVisibility(View.VISIBLE);
                llNotLogin.setVisibility(View.GONE);
                mTvUser.setVisibility(View.VISIBLE);
                rl_vip_user.setVisibility(View.GONE);
            }
        } else {

            mTvCustInfo.setVisibility(View.GONE);
            llUserInfo.setVisibility(View.GONE);
            llNotLogin.setVisibility(View.VISIBLE);
        }
        // The phone text is set on every bind, even while the login prompt is showing, using the
        // user fetched at the top.
        mTvPhoneNumber.setText(user.getMobile());
        mTvCustInfo.setOnClickListener(this);

    }

    /**
     * 更新vip视图
     * @param mobile
     * @param crbtOpen
     */
    public void updateViews(String mobile, int crbtOpen){

        // With vipType 0, crbtOpen 0 gives the non-VIP look and crbtOpen 1 gives the VIP look. The
        // mobile argument is not read.
        if(crbtOpen == vipType){
            mTvPhoneNumber.setVisibility(View.VISIBLE);
            mTvCustInfo.setVisibility(View.VISIBLE);
            llUserInfo.setVisibility(View.VISIBLE);
            llNotLogin.setVisibility(View.GONE);
            mTvUser.setVisibility(View.VISIBLE);
            rl_vip_user.setVisibility(View.GONE);
        }else {
            mTvPhoneNumber.setVisibility(View.VISIBLE);
            mTvCustInfo.setVisibility(View.VISIBLE);
            llUserInfo.setVisibility(View.VISIBLE);
            llNotLogin.setVisibility(View.GONE);
            mTvUser.setVisibility(View.GONE);
            rl_vip_user.setVisibility(View.VISIBLE);
        }

    }
    /**
     * 未登录状态出现
     */
    public void showNotLoggedIn(){

        // Only the two containers and tv_custinfo change here. mTvPhoneNumber, mTvUser and
        // rl_vip_user keep their last visibility.
        mTvCustInfo.setVisibility(View.GONE);
        llUserInfo.setVisibility(View.GONE);
        llNotLogin.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_custinfo:

                // The returned user is discarded, and hasMobile below alone decides which screen
                // opens.
                UserStateManager.getInstance().getUser(true);

                Intent intent = new Intent();

                // With a mobile on record, PersonActivity opens with type 1 and the click is
                // reported. Without one, ChangeMobileActivity opens with no extras.
                if (UserStateManager.getInstance().hasMobile()) {
                    intent.setClass(getContext(), PersonActivity.class);
                    intent.putExtra("type",1);

                    EventReporter.getInstance().reportEventWithLabel("click_personal_data", "个人资料页");
                } else {

                    intent.setClass(getContext(), ChangeMobileActivity.class);
                }
                getContext().startActivity(intent);
                break;
            // No listener is set on tv_change_tel in this holder, and the case does nothing even
            // if reached.
            case R.id.tv_change_tel:
                break;

            case R.id.ll_not_login: // 未登录

                // The "login" extra separates this launch from the tv_custinfo path, which starts
                // the same activity without extras.
                Intent login = new Intent(getContext(), ChangeMobileActivity.class);
                login.putExtra("login", "登录");
                getContext().startActivity(login);

                EventReporter.getInstance().reportEventWithLabel("click_login_button", "我的页");
                break;
        }
    }
    public ContentResolver contentResolver;

    /**
     * Returns null when the provider gives no cursor or no rows. The cursor is closed on every
     * path, an exception from getColumnIndexOrThrow too.
     */
    public String getPathFromUri(Uri uri) {
        String path = null;
        String[] projection = new String[]{"_data"};
        // Only the _data column is requested, so the first row holds just the path string.
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow("_data");

                    path = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }
    /**
     * Stays null until initLoginCallback runs, so that call must come before the listener is
     * handed to a token request.
     */
    public TokenListener loginCallback;


    public void initLoginCallback() {
        loginCallback = new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject obj) {

                try {
                    // A missing accessToken or uniqueid throws JSONException, which is caught at
                    // the end, so no user-info request is sent.
                    String token = obj.getString("accessToken");
                    String uniqueId = obj.getString("uniqueid");
                    HttpClient.get()
                            .url(com.elmevia.AppConfig.address("https://open.mmarket.com:443/omp/2.0/idmp/getUserInfo"))
                            .addHeader("Authorization", escapeUnicode("OMPAUTH\u00a0realm=OMP,clientId=YOUR_CLIENT_ID,accessToken=" + token + ",uniqueId=" + uniqueId + ",apptype=1"))
                            .build()
                            .execute(new ResultCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                    // Failures are only logged, and the screen stays as it is.
                                    Logger.e("response====>1" + e.getMessage());
                                }

                                @Override
                                public void onResponse(final String response, int id) {
                                    try {
                                        JSONObject result = new JSONObject(response);
                                        // An absent msisdn or province reads as "", which leads
                                        // to the login page below.
                                        String msisdn = result.optString("msisdn");
                                        String province = result.optString("province");
                                        if (!TextUtils.isEmpty(msisdn) && !TextUtils.isEmpty(province)) {
                                            // The last character of the province is dropped before
                                            // saving, so a four-character value is stored as its
                                            // first three. "pro" is then filled by reading "t_pro"
                                            // back, leaving both keys with the same text.
                                            SpUtil.put("t_pro", province.substring(0, province.length() - 1));
                                            SpUtil.put("pro", SpUtil.getString("t_pro"));
                                            // The event is posted and OpenBizActivity opened only
                                            // when WebJsAPI reports ready. Otherwise nothing
                                            // further happens for a valid reply.
                                            if (!TextUtils.isEmpty(msisdn) && WebJsAPI.getInstance((Context) null).isReady()) {
                                                BizEvent event = new BizEvent();
                                                event.setPhone(msisdn);
                                                event.setOperateType(2);
                                                event.setPageType(0);
                                                EventBus.getDefault().post(event);
                                                OpenBizActivity.start(activity, event.getPhone(), event.getOperateType(), event.getPageType());
                                            }

                                        } else {
                                            // Reached when msisdn or province is empty, and leads
                                            // to the same login page as the not-logged-in prompt.
                                            Intent intent = new Intent(getContext(), ChangeMobileActivity.class);
                                            intent.putExtra("login", "登录");
                                            getContext().startActivity(intent);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    private static String escapeUnicode(String input) {
        StringBuffer retBuf = new StringBuffer();
        int maxLoop = input.length();
        for (int i = 0; i < maxLoop; i++) {
            char ch = input.charAt(i);
            if ((ch > 0x1f && ch < 0x7f)) {
                //可见字符不用编码
                retBuf.append(ch);
            } else {
                //其余字符编码为\\uXXXX形式
                retBuf.append(String.format("\\u%04x", (int) ch));
            }
        }
        return retBuf.toString();
    }
}
