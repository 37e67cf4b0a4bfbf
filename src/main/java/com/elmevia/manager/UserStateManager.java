/*
 * Holds the signed-in session in memory as a singleton: a connection flag, the user, the crbt
 * state and the order state, each set from outside and read by the checks here. setUser also
 * persists the uid and mobile through SpUtil. Login checks need both the connection flag and a
 * user with a non-empty uid, and they can raise a modal reconnect prompt on the top activity. The
 * VIP and open-business checks read the order's state code and end time.
 */
package com.elmevia.manager;

import android.text.TextUtils;
import android.view.View;

import com.elmevia.data.entity.CrbtStateEntity;
import com.elmevia.data.entity.OrderStateEntity;
import com.elmevia.data.entity.UserEntity;
import com.elmevia.dialog.PromptDialog;
import com.elmevia.util.ActivityStack;
import com.elmevia.util.DateUtils;
import com.elmevia.util.Logger;
import com.elmevia.util.SpUtil;

public class UserStateManager {
    private static UserStateManager instance;
    private boolean connected;
    private UserEntity user;
    private CrbtStateEntity crbtState;
    private OrderStateEntity orderState;

    private UserStateManager() {

    }

    public static UserStateManager getInstance() {
        if (instance == null) {
            synchronized (UserStateManager.class) {
                if (instance == null) {
                    instance = new UserStateManager();
                }
            }
        }
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Returns the user even when it lacks a uid; the prompt is only a side effect, so callers must
     * still check the result.
     */
    public UserEntity getUser(boolean showReconnectDialog) {
        if ((user == null || TextUtils.isEmpty(user.getUid())) && showReconnectDialog) {
            showReconnectDialog();
        }
        return user;
    }

    public boolean isLoggedIn(boolean showReconnectDialog) {
        // Unlike getUser, the connected flag also matters here: a stored user with a uid still
        // fails while disconnected.
        if (connected && user != null && !TextUtils.isEmpty(user.getUid())) {
            return true;
        } else if (showReconnectDialog) {
            showReconnectDialog();
            return false;
        } else {
            return false;
        }
    }

    public void setUser(UserEntity user) {
        Logger.e("====>setUserEntity userEntity=" + user);
        this.user = user;
        // Setting null empties memory only; the persisted uid and mobile stay as they were.
        if (user == null) {
            return;
        }
        SpUtil.put("uid", user.getUid());
        SpUtil.putMobile(user.getMobile());
    }

    public CrbtStateEntity getCrbtState() {
        return crbtState;
    }

    public void setCrbtState(CrbtStateEntity crbtStateEntity) {
        this.crbtState = crbtStateEntity;
        Logger.e("====>setCrbtStateEntity crbtStateEntity=" + crbtStateEntity);
    }

    public OrderStateEntity getOrderState() {
        return orderState;
    }

    public void setOrderState(OrderStateEntity orderStateEntity) {
        this.orderState = orderStateEntity;
        Logger.e("====>setOrderStateEntity orderStateEntity=" + orderStateEntity);
    }

    public boolean isCrbtOpen() {
        if (crbtState != null) {
            String iscrbt = crbtState.getIscrbt();
            // Only the exact string "1" counts as open; null, empty or any other value counts as
            // closed.
            return !TextUtils.isEmpty(iscrbt) && "1".equals(iscrbt);
        }
        return false;
    }

    public boolean isVip() {
        Logger.e("====>isVIP orderStateEntity=" + orderState);
        // Requires a user with a mobile number. An end time of -1 decides by state code alone (2
        // or 3 is true) and 0 is false. Any other value is an epoch-millisecond deadline: an end
        // time of now+1000 is true, and one that has passed falls through to false.
        if (orderState != null && hasMobile()) {
            int orderstate = orderState.getOrderstate();
            long orderendtime = orderState.getOrderendtime();
            if (orderendtime == -1) {  // 包月
                switch (orderstate) {
                    case 2:
                    case 3:
                        return true;
                    case 0:
                    case 1:
                    default:
                        return false;
                }
            } else if (orderendtime == 0) {  // 没开通
                return false;
            } else {
                if (System.currentTimeMillis() <= orderendtime) {
                    return true;
                }
            }
        }
        Logger.e("====>isVIP false=");
        return false;
    }

    /**
     * Same decision as isVip without the mobile-number requirement, so it can be true with no user
     * set.
     */
    public boolean isVipIgnoringUser() {
        Logger.e("====>isVIP orderStateEntity=" + orderState);
        if (orderState != null) {
            int orderstate = orderState.getOrderstate();
            long orderendtime = orderState.getOrderendtime();
            if (orderendtime == -1) {  // 包月
                switch (orderstate) {
                    case 2:
                    case 3:
                        return true;
                    case 0:
                    case 1:
                    default:
                        return false;
                }
            } else if (orderendtime == 0) {  // 没开通
                return false;
            } else {
                if (System.currentTimeMillis() <= orderendtime) {
                    return true;
                }
            }

        }
        Logger.e("====>isVIP false=");
        return false;
    }

    public boolean hasMobile() {
        return user != null && !TextUtils.isEmpty(user.getMobile());
    }

    public boolean isNeedOpenBiz() {
        Logger.e("====>isNeedOPenBiz orderStateEntity=" + orderState);
        // Only a monthly order (end time -1) in state 2 or 3 returns false. A missing order state,
        // an end time of 0, or any dated order returns true, even one whose end time is still
        // ahead, where isVip would be true.
        if (orderState != null) {
            int orderstate = orderState.getOrderstate();
            long orderendtime = orderState.getOrderendtime();
            if (orderendtime == -1) {  //  包月
                switch (orderstate) {
                    case 2:
                    case 3:
                        return false;
                    case 0:
                    case 1:
                    default:
                        return true;
                }
            } else if (orderendtime == 0) {  // 未开通
                return true;
            } else {
                return true;
            }
        } else return true;
    }

    /**
     * Needs a non-null order state; this method and the next throw NullPointerException before one
     * is set.
     */
    public boolean isOrderForever() {
        return orderState.getOrderendtime() == -1;
    }

    public String getOrderEndTimeText() {
        return DateUtils.format(orderState.getOrderendtime());
    }

    public String formatTime(long time) {
        Logger.e(time + "---->" + DateUtils.format(time));
        return DateUtils.format(time);
    }

    /**
     * Builds a non-cancelable prompt on the current top activity; the right button looks up the
     * top activity again at click time and asks LoginHelper to reconnect from it.
     */
    public void showReconnectDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(ActivityStack.getInstance().getTopActivity());
        builder.setContent("已从个人中心断开，是否重新连接");
        builder.setCancelable(false);
        builder.setRightListener(new PromptDialog.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                LoginHelper.reconnect(ActivityStack.getInstance().getTopActivity());
            }
        });
        builder.build().show();
    }
}
