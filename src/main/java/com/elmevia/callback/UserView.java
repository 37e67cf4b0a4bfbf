/*
 * Callbacks for user account flows. Results arrive as messages paired with int codes, as user
 * entities with a code and a count, as session id and time-out strings, or as a clearSession
 * request.
 */
package com.elmevia.callback;

import com.elmevia.data.entity.UserEntity;

public interface UserView extends ContainerView {

    void showError(String phone, String errorTips);

    void showWarning(String warningTips);

    void showMessage(String message);

    void showUser(UserEntity userEntity, int code, int count);

    void showUserDetail(String msg, UserEntity result, int iRet, int iCount);

    void showWarningCode(String errorTips, int iRet);

    void showErrorCode(String errorTips, int iRet);

    void showCode(String msg, int iRet);

    void clearSession();

    void showStatus(String msg, int iRet);

    void showNotice(String msg, int iRet);

    void showDetail(String sessionId, String timeOut);

    void showResult(String errorTips, int iRet);

    void showErrorDetail(String phone);
}
