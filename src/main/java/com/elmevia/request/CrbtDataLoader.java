/*
 * Picks which DataRepository request supplies ring data, from the number's phone type, the
 * requested mode and type, and the VIP and CRBT flags held by UserStateManager.
 */
package com.elmevia.request;

import com.elmevia.data.repository.DataRepository;
import com.elmevia.manager.UserStateManager;
import com.elmevia.util.PhoneUtils;

import io.reactivex.Observable;

/**
 * 根据号码类型和用户彩铃状态选择铃声数据请求
 *
 */
public class CrbtDataLoader extends BaseTask<Object, CrbtDataLoader.LoadParams> {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_CRBT = 2;
    public static final int TYPE_ORDER = 3;
    public static final int TYPE_SONG = 4;
    public static final int TYPE_PLAYLIST = 5;
    public static final int TYPE_SEARCH_ALL = 6;

    /**
     * The VIP/CRBT branching only applies when getPhoneType returns 0, mode is 5 and type is not
     * 2 (TYPE_CRBT); every other combination goes straight to getCrbtData.
     */
    @Override
    Observable<Object> buildObservable(LoadParams params) {
        // Traced: phone type 0, mode 5, type 4 calls getCrbtData(mobile, 4) when VIP and CRBT
        // open; getRingData(mobile, extra, 1, 1) when CRBT is closed; getRingDataByMode(mobile,
        // "0", extra) when CRBT is open but not VIP.
        if (PhoneUtils.getInstance().getPhoneType(params.mobile) == 0 && params.mode == 5
                && params.type != 2) {
            if (UserStateManager.getInstance().isVip() && UserStateManager.getInstance().isCrbtOpen()){
                return DataRepository.getInstance().getCrbtData(params.mobile, params.type);
            }
            else if (!UserStateManager.getInstance().isCrbtOpen()) {
                return DataRepository.getInstance().getRingData(params.mobile, params.extra, 1, 1);//非CRBT用户
            }
            else {
                return DataRepository.getInstance().getRingDataByMode(params.mobile, "0", params.extra);//CRBT用户，但不是VIP用户
            }
        } else {
            return DataRepository.getInstance().getCrbtData(params.mobile, params.type);
        }
    }

    public static class LoadParams {
        /**
         * The outer class reads these private fields directly, which Java allows for a nested
         * class.
         */
        private String mobile;
        private int type;
        private int mode;
        private String extra;

        public LoadParams(String mobile, int type, int mode, String extra) {
            this.mode = mode;
            this.mobile = mobile;
            this.type = type;
            this.extra = extra;
        }

        /**
         * Static factory with the same argument order as the constructor.
         */
        public static LoadParams create(String mobile, int type, int mode, String extra) {
            return new LoadParams(mobile, type, mode, extra);
        }
    }
}
