/*
 * On each connectivity-change broadcast where NetworkUtils reports a network type other than -1,
 * restores two connections. It reconnects the user session through LoginHelper if UserStateManager
 * reports it as disconnected, and re-initialises the WebJsAPI singleton when checkState(false)
 * returns false. Broadcasts with other actions are ignored.
 */
package com.elmevia.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elmevia.data.api.WebJsAPI;
import com.elmevia.manager.LoginHelper;
import com.elmevia.manager.UserStateManager;
import com.elmevia.util.NetworkUtils;

public class NetBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int type= NetworkUtils.getNetworkType();
            if (type!=-1){
                if (!UserStateManager.getInstance().isConnected()){
                    LoginHelper.reconnect(null);
                }
                if (!WebJsAPI.getInstance(null).checkState(false)){
                    WebJsAPI.getInstance(null).reInit();
                }
            }
        }
    }


    /**
     * 网络状态改变的监听接口
     */
    public interface NetworkChangeListener {
        void onNetworkChanged(int netMobile);
    }

}
