/*
 * Passes a number and its verification code to the repository's checkVcode, answered on the main
 * thread through BaseTask.
 */
package com.elmevia.request;

import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.repository.DataRepository;

import io.reactivex.Observable;

/**
 * Checks the verification code sent to a number; an item means the code is right.
 */
public class LoginRequest extends BaseTask<ResponseEntity, LoginRequest.LoginParams> {
    @Override
    Observable<ResponseEntity> buildObservable(LoginParams params) {
        return DataRepository.getInstance().checkVcode(params.phone, params.vcode);
    }

    /**
     * The only way to build params, since their constructor is private; neither value is checked
     * here.
     */
    public static LoginParams createParams(String phone, String vcode) {
        return new LoginParams(phone, vcode);
    }

    public static class LoginParams {
        String phone;
        String vcode;

        private LoginParams(String phone, String vcode) {
            this.phone = phone;
            this.vcode = vcode;
        }
    }
}
