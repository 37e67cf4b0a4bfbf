/*
 * Wraps one DataRepository user-info request whose type, keyword and mode come from a
 * UserLoadParams.
 */
package com.elmevia.request;

import com.elmevia.data.entity.UserEntity;
import com.elmevia.data.repository.DataRepository;

import io.reactivex.Observable;

/**
 * 请求用户信息的任务
 *
 */
public class UserDataLoader extends BaseTask<UserEntity,UserDataLoader.UserLoadParams>{


    public static final int TYPE_NONE = 0x00;
    public static final int TYPE_SEARCH = 0x01;
    public static final int TYPE_LIST = 0x02;


    /**
     * TYPE_DEFAULT equals TYPE_SEARCH, i.e. 1.
     */
    public static final int TYPE_DEFAULT = TYPE_SEARCH;


    /**
     * Requests the user of the params' type, keyword (such as a mobile number) and mode.
     */
    @Override
    Observable<UserEntity> buildObservable(UserLoadParams loadParams) {
        return DataRepository.getInstance().getUserInfo(loadParams.type, loadParams.keyword, loadParams.mode);
    }

    public static class UserLoadParams {

        /**
         * Package-private so the enclosing buildObservable can read them.
         */
        int type;
        String keyword;
        int mode;

        public UserLoadParams(int type, String keyword, int mode) {
            this.type = type;
            this.keyword = keyword;
            this.mode = mode;
        }

        public static UserLoadParams create(int type, String keyword, int mode) {
            return new UserLoadParams(type, keyword, mode);
        }

        /**
         * Shortcut for a lookup by mobile number: create("x") builds type 1, keyword "x", mode 1.
         */
        public static UserLoadParams create(String mobile) {
            return new UserLoadParams(TYPE_DEFAULT, mobile, 1);
        }
    }


}
