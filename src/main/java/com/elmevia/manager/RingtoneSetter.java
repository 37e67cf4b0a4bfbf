/*
 * Runs the flows that set a crbt on the carrier side and that set the device's own sounds. setRing
 * and dispatchSetRing check IDs. dispatchSetRing then branches on the PhoneUtils phone type, may
 * run a user-state check, and opens an OpenDialog whose result events either reopen that dialog or
 * reach setCrbt. setCrbt sends a SetCrbtRequest and turns its result code into a prompt or a
 * toast. downloadAndSetRing reuses or downloads an mp3, then either opens EditRingActivity or goes
 * through setRingFromFile to setSystemRingtone, which re-registers the file in MediaStore and
 * rewrites the default sound settings. confirmDeleteRing asks first, then deletes a ring remotely
 * and removes it from the caller's list.
 */
package com.elmevia.manager;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Toast;

import com.elmevia.R;
import com.elmevia.bean.BaseBean;
import com.elmevia.bean.BizEvent;
import com.elmevia.bean.RxBus;
import com.elmevia.bean.TextBean;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.cache.StorageDirs;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.FileUrlEntity;
import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.entity.ResultEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.net.HttpClient;
import com.elmevia.data.net.callback.FileDownloadCallback;
import com.elmevia.dialog.DownloadDialog;
import com.elmevia.dialog.OpenDialog;
import com.elmevia.dialog.PromptDialog;
import com.elmevia.request.CheckUserStateTask;
import com.elmevia.request.FileUrlTask;
import com.elmevia.request.SetCrbtRequest;
import com.elmevia.request.WebJsRequestTask;
import com.elmevia.ui.activity.EditRingActivity;
import com.elmevia.util.Logger;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.SpUtil;
import com.elmevia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Request;
import okhttp3.Call;

import java.io.File;
import java.util.List;
import io.reactivex.observers.DisposableObserver;

/**
 * Process-wide singleton with no instance fields, so all per-flow state lives in locals and in
 * callback closures, and overlapping flows do not share state through it.
 */
public class RingtoneSetter {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RingtoneSetter instance;

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists. The
     * inner test stops two threads that both passed the outer test from each building an instance.
     */
    public static RingtoneSetter getInstance()
    {
        if (instance == null)
        {
            synchronized (RingtoneSetter.class)
            {
                if (instance == null)
                {
                    instance = new RingtoneSetter();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private RingtoneSetter(){
    }

    /**
     * Skips the phone-type routing and user-state check of dispatchSetRing and calls setCrbt
     * directly with setType 1. Phone type 2 sends ringid and any other type sends crbtid, but only
     * crbtid is checked for emptiness.
     */
    public void setRing(final Context context, final String ringid, final String crbtid, final String mobileNum,
                        final String pageName, final String ringName){
        // Created before the check but shown only after the check passes, so an early return
        // leaves nothing on screen.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据加载中，请稍后");
        Logger.e("====>onClick pageName " + pageName);
        Logger.e("====>onClick  iv_set_crbt PhoneType MOB");
        // An empty crbtid raises the "cannot set" toast from isRingIdValid and sends nothing.
        if (isRingIdValid(crbtid))
        {
            // Replaces the message set at creation before show, so only this text is ever
            // displayed.
            progressDialog.setMessage("努力加载中，请稍后");
        }
        else
        {
            return;
        }
        // The dialog is handed to setCrbt, whose callbacks are responsible for cancelling it.
        progressDialog.show();
        setCrbt(context, progressDialog, mobileNum, PhoneUtils.getInstance().getPhoneType(mobileNum) == 2 ?
                ringid : crbtid, ringName, 1);
    }

    /**
     * Routes by phone type. Type -1 (lookup failed) goes straight to the open dialog with an empty
     * phone. Type 2 needs both IDs valid and proceeds only when WebJsAPI reports ready. Any other
     * type needs only ringid. getPhoneType is evaluated up to twice per call.
     */
    public void dispatchSetRing(final Context context, final String ringid, final String crbtid, final String mobileNum,
                                final String pageName, final String ringName)
    {
        Logger.e("====>onClick  iv_set_crbt");
        Logger.e("====>onClick iv_set_crbt " + pageName);
        Logger.e("====>onClick iv_set_crbt name" + ringName);
        if (PhoneUtils.getInstance().getPhoneType(mobileNum) == -1) {//获取失败
            Logger.e("====>onClick  iv_set_crbt PhoneType ERROR");
            if (!isRingIdsValid(ringid, crbtid)) {
                return;
            }
            showOpenDialog(context, "", ringid, crbtid, ringName, pageName);
        } else if (PhoneUtils.getInstance().getPhoneType(mobileNum) == 2) {
            Logger.e("====>onClick  iv_set_crbt PhoneType MOB");
            // When WebJsAPI is not ready, the method returns with no toast, dialog or log beyond
            // the lines above.
            if (WebJsAPI.getInstance(null).isReady()) {
                if (!isRingIdsValid(ringid, crbtid)) {
                    return;
                }
                executeCheckUserState(context, mobileNum, ringid, crbtid, 0,
                        WebJsAPI.getInstance(context), ringName, pageName);
            }
        } else {//UM|TEL
            Logger.e("====>onClick  iv_set_crbt PhoneType UM|TEL");
            if (!isRingIdValid(ringid)) {
                return;
            }
            // This branch binds WebJsAPI to ToastUtil's context, not to the caller's context.
            executeCheckUserState(context, mobileNum, ringid, crbtid, 0,
                    WebJsAPI.getInstance(ToastUtil.getContext()), ringName, pageName);
        }
    }

    /**
     * Also used by setRing and confirmDeleteRing. On a null or empty ID it shows a toast and
     * reports a non-fatal error to the analytics service before returning false.
     */
    public boolean isRingIdValid(String crbtid) {
        if (TextUtils.isEmpty(crbtid))
        {
            ToastUtil.showToast("该首铃音暂无法设置，换一首试试呦");
            MobclickAgent.reportError(ToastUtil.getContext(), "setRing exception[checkRingId ringId isEmpty ringId=" + crbtid);
            return false;
        }
        return true;
    }

    /**
     * Both IDs must be non-empty, and crbtid must be exactly 32 or 12 characters long. For
     * example, a 20-character crbtid fails even though it is non-empty. Because || short-circuits,
     * length() only runs after the emptiness test, so a null crbtid never reaches it.
     */
    private boolean isRingIdsValid(String ringid, String crbtid)
    {
        if (TextUtils.isEmpty(ringid) || TextUtils.isEmpty(crbtid)
                || !(crbtid.length() == 32 || crbtid.length() == 12))
        {
            ToastUtil.showToast("该首铃音暂无法设置，换一首试试呦");
            MobclickAgent.reportError(ToastUtil.getContext(), "setRing exception[checkRingId ringId||springId isEmpty ringId=" + ringid
                    + " springId=" + crbtid);
            return false;
        }
        return true;
    }


    /**
     * Wraps CheckUserStateTask in a progress dialog. On success the OpenDialog gets the mobile
     * number. On error it gets an empty phone, so the dialog opens without a number. onComplete
     * only cancels the progress dialog.
     */
    private void executeCheckUserState(final Context context, final String mobile, final String ringid, final String crbtid, int flag, WebJsAPI webJsAPI, final String ringName, final String pageName) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据加载中，请稍后");
        progressDialog.show();
        Logger.e("====>executeCheckUserState phone=" + mobile + " type=" + flag);
        CheckUserStateTask mCheckUserStateTask = new CheckUserStateTask();
        mCheckUserStateTask.execute(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object value) {
                // Cancelled before the OpenDialog appears so the two dialogs do not stack.
                progressDialog.cancel();
                showOpenDialog(context, mobile, ringid, crbtid, ringName, pageName);
                Logger.e("====>executeCheckUserState onNext value=" + value);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("====>executeCheckUserState onError e=" + e);
                progressDialog.cancel();
                showOpenDialog(context, "", ringid, crbtid, ringName, pageName);
            }

            @Override
            public void onComplete() {
                progressDialog.cancel();
                Logger.e("====>executeCheckUserState onComplete");
            }
        }, CheckUserStateTask.CheckUserStateParams.create(mobile, 0, webJsAPI));
    }

    /**
     * Builds a fresh OpenDialog and reacts to its result events. Type 1 reopens it with the stored
     * user's mobile. Type 3 with inProgress 1, or type 6, closes it and either calls setCrbt for a
     * VIP or reopens it for the event's phone. Type 9 reopens it with the event's phone. Each
     * reopen is a recursive call that builds a new dialog and a new listener.
     */
    private void showOpenDialog(final Context context, String phone, final String ringid, final String crbtid, final String ringName, final String pageName) {
        Logger.e("====>showOpenDialog phone=" + phone);
        final OpenDialog openDialog = new OpenDialog(context, phone, pageName, ringName);
        if (openDialog.isShowing()) {
            openDialog.dismiss();
        }
        openDialog.setOnReciveResultListener(new OpenDialog.OnResultListener() {

            @Override
            public void onResult(BizEvent bizEvent) {
                if (bizEvent.getOperateType() == 1) {
                    openDialog.cancel();
                    String phone = UserStateManager.getInstance().getUser(true).getMobile();
                    showOpenDialog(context, phone, ringid, crbtid, ringName, pageName);
                } else if ((bizEvent.getOperateType() == 3 && bizEvent.getInProgress() == 1)
                        || bizEvent.getOperateType() == 6) {
                    openDialog.cancel();
                    if (UserStateManager.getInstance().isVip()) {
                        ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("数据加载中，请稍后");
                        progressDialog.show();
                        String phone = "";
                        // Without a stored mobile, the number carried on the event is used;
                        // otherwise the account's number takes precedence.
                        if(!UserStateManager.getInstance().hasMobile()){
                            phone = bizEvent.getPhone();
                        }else {
                            phone = UserStateManager.getInstance().getUser(true).getMobile();
                        }
                        // Here phone type 2 sends crbtid and any other type sends ringid, always
                        // with setType 1.
                        setCrbt(context, progressDialog, phone,
                                PhoneUtils.getInstance().getPhoneType(phone) == 2 ? crbtid : ringid, ringName, 1);
                    } else {
                        showOpenDialog(context, bizEvent.getPhone(), ringid, crbtid, ringName, pageName);
                    }

                } else if(bizEvent.getOperateType() == 9){
                    String phone = UserStateManager.getInstance().getUser(true).getMobile();
                    // The new dialog is opened before the current one is cancelled.
                    showOpenDialog(context, bizEvent.getPhone(), ringid, crbtid, ringName, pageName);
                    openDialog.cancel();
                }
            }
        });
        openDialog.show();
    }

    /**
     * Shows a confirmation prompt whose right button shows the progress dialog and calls setCrbt.
     * text is passed on as the name that setCrbt posts on success.
     */
    private void showSetCrbtDialog(final Context context, final String phone, final String ringid, final String crbtid, final String text) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据加载中，请稍后");
        Logger.e("====>showSetCrbtDialog phone=" + phone);
        PromptDialog.Builder builder = new PromptDialog.Builder(context);
        // The spans below use fixed character offsets into the formatted prompt, so setSpan throws
        // IndexOutOfBoundsException if the formatted text is shorter than 44 characters.
        SpannableString str = new SpannableString(ToastUtil.getString(R.string.dialog_setcrbt_prompt, phone));
        ForegroundColorSpan phoneColorSpan = new ForegroundColorSpan(ToastUtil.getColor(R.color.open_dialog_prompt_text_phone_color));
        StrikethroughSpan tipStrikeSpan = new StrikethroughSpan();
        str.setSpan(phoneColorSpan, 36, 40, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置指定位置textview的颜色
        // From offset 44 to the end, the text gets both a strikethrough and the colour span.
        // SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end join these spans.
        str.setSpan(tipStrikeSpan, 44, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(new ForegroundColorSpan(ToastUtil.getColor(R.color.open_dialog_prompt_text_phone_color)),
                44, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setContent(str);
        builder.setRightListener(new PromptDialog.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                progressDialog.show();
                setCrbt(context, progressDialog, phone,
                        PhoneUtils.getInstance().getPhoneType(phone) == 2 ? crbtid : ringid, text, 1);
            }
        });
        PromptDialog dialog = builder.build();
        dialog.show();
    }


    /**
     * Static, so it can be reached without the singleton. It sends phone, id and setType through
     * SetCrbtRequest. Result 1 shows a review-pending prompt and posts a TextBean carrying text on
     * RxBus. Codes 1003, 1004, 1006, 1007 and 1008 each toast their own string resource, and any
     * other code shows the generic failure dialog. onNext tolerates a null progressDialog, but
     * onError and onComplete call isShowing on it, so callers pass a real dialog.
     */
    public static void setCrbt(final Context context, final ProgressDialog progressDialog, String phone, String id, final String text, final int setType) {
        Logger.e("====>setCrbt phone=" + phone + " ringId=" + id);
        SetCrbtRequest setCrbtRequest = new SetCrbtRequest();
        setCrbtRequest.execute(new DisposableObserver<ResultEntity>() {
            @Override
            public void onNext(ResultEntity value) {
                Logger.e("====>setCrbt onNext value=" + value);
                if (value.getRes() == 1) {
                    PromptDialog.Builder builder = new PromptDialog.Builder(context);
                    builder.setTitle("设置彩铃");
                    builder.setContent("您设置的彩铃已提交审核,审核通过后即可生效。可能需要1-2小时,部分省份需24小时,请耐心等待一下。");
                    builder.setHideButtons(true);
                    builder.setRightText("确定");
                    // Posted only on result 1, so RxBus subscribers hear about the new ring name
                    // only on success.
                    RxBus.getInstance().post(new TextBean(text));
                    PromptDialog dialog = builder.build();
                    dialog.show();
                } else if (value.getRes() == 1003) {
                    ToastUtil.showToast(R.string.set_crbt_buzhichi);
                } else if (value.getRes() == 1004) {
                    ToastUtil.showToast(R.string.set_crbt_dgsb);
                } else if (value.getRes() == 1006) {
                    ToastUtil.showToast(R.string.set_crbt_shenhe);
                } else if (value.getRes() == 1007) {
                    ToastUtil.showToast(R.string.set_crbt_lygq);
                } else if (value.getRes() == 1008) {
                    ToastUtil.showToast(R.string.set_crbt_bcz);
                } else {
                    showSetCrbtFailDialog(context);
                }
                // Cancelled after every result code, whether it succeeded or not.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("====>setCrbt onError  e=" + e + "thread=" + Thread.currentThread().getName());
                if (TextUtils.isEmpty(e.getMessage())) {
                    ToastUtil.getString(R.string.set_crbt_fail);
                }
                // Every error, with or without a message, ends in the generic failure dialog.
                showSetCrbtFailDialog(context);
                Logger.e("====>setCrbt thread=" + Thread.currentThread().getName());
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onComplete() {
                Logger.e("====>setCrbt onComplete ");
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        }, SetCrbtRequest.SetCrbtParams.create(phone, id, setType));
    }

    /**
     * Static so that the static setCrbt callbacks can call it. It shows a single-button prompt
     * listing possible causes.
     */
    private static void showSetCrbtFailDialog(Context context) {
        PromptDialog.Builder builder = new PromptDialog.Builder(context);
        builder.setTitle("sorry ~亲，彩铃设置失败咯");
        builder.setContent("可能是因为：\n1. 网络连接超时，请稍后再试~\n2. 您的彩铃铃音库已满，请登录个人中心进行删除~\n3.您还未开通彩铃功能，请详询本地运营商。");
        builder.setHideButtons(true);
        builder.setRightText("朕知道了");
        PromptDialog dialog = builder.build();
        dialog.show();
    }


    /**
     * Caches each ring as ringId + ".mp3" in the music directory, so a repeat call skips the
     * network. With edit set, a cached file under 10240 bytes is rejected with a toast instead of
     * being opened for editing. Without edit, a cached file of any size goes to setRingFromFile.
     * type is later compared with the RingtoneManager TYPE_ constants.
     */
    public void downloadAndSetRing(final Context context, String songId, final String ringId, final String filename,
                                   final int type, final boolean edit)
    {
        final String filePath = StorageDirs.getInstance().getMusicDir();
        final File oldFile = new File(filePath, ringId + ".mp3");
        if (oldFile.exists()) {
            if (edit) {
                if(oldFile.length() < 10240){
                    Toast.makeText(context, "选择失败，换一首试试吧!", Toast.LENGTH_LONG).show();
                }else {
                    Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(oldFile));
                    intent.setClass(context, EditRingActivity.class);
                    context.startActivity(intent);
                }
            } else {
                setRingFromFile(oldFile, context, type);
            }
        } else {
            // Shown only on the download path. The error callbacks and onAfter cancel it.
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(ToastUtil.getString(R.string.loading_data));
            dialog.show();

            // FileUrlTask resolves songId to a download URL. Only the first entry of the returned
            // list is used, so an empty list throws inside onNext.
            DisposableObserver<DataEntity<FileUrlEntity>> observer = new DisposableObserver<DataEntity<FileUrlEntity>>() {

                @Override
                public void onNext(DataEntity<FileUrlEntity> listDataEntity) {
                    // 下载铃音文件到本地后再设置或编辑
                    HttpClient.get().url(listDataEntity.getList().get(0).getUrl()).build()
                            .execute(new FileDownloadCallback(filePath, ringId + ".mp3") {
                                DownloadDialog downloadDialog = null;

                                @Override
                                public void inProgress(float progress, long total, int id) {
                                    super.inProgress(progress, total, id);
                                }

                                // Left empty; onAfter instead looks up the saved file by its path.
                                @Override
                                public void onResponse(File file, int id) {
                                }

                                @Override
                                public void onBefore(Request response, int id) {
                                    super.onBefore(response, id);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    dialog.cancel();
                                    if(edit){
                                        ToastUtil.showToast("铃声导出失败,换一首试试");
                                    }else {
                                        ToastUtil.showToast("设置失败,换一首试试");
                                    }
                                }

                                @Override
                                public void onAfter(int id) {
                                    super.onAfter(id);
                                    dialog.cancel();
                                    // The file is rechecked by path, so if nothing was written
                                    // nothing is opened or set.
                                    File newFile = new File(filePath, ringId + ".mp3");
                                    if (newFile.exists()) {
                                        if (edit) {
                                            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(newFile));
                                            intent.setClass(context, EditRingActivity.class);
                                            context.startActivity(intent);
                                        } else {
                                            setRingFromFile(newFile, context, type);
                                        }
                                    }
                                }

                            });
                }

                @Override
                public void onError(Throwable e) {
                    // A failed URL lookup always shows the set-failure text, even when edit is
                    // true.
                    dialog.cancel();
                    ToastUtil.showToast("设置失败,换一首试试");
                }

                @Override
                public void onComplete() {

                }
            };
            // Starts the chain: URL lookup, then download, then edit or set.
            new FileUrlTask().execute(observer, FileUrlTask.FileUrlParams.create(FileUrlTask.TYPE_DOWNLOAD, songId));
        }
    }

    /**
     * Public entry point that forwards unchanged to confirmDeleteRing.
     */
    public void deleteRing(final Context context, final List<RingEntity> list, RingEntity entity, String mobileNum, final int position) {
        confirmDeleteRing(context, list, entity, mobileNum, position);
    }


    /**
     * Picks springid for phone type 2 and ringid otherwise, checks it, and asks for confirmation;
     * only the confirm button sends the WebJsRequestTask. list and position are captured now and
     * used when the request completes, so the list must not be reordered while the request is in
     * flight.
     */
    private void confirmDeleteRing(final Context context, final List<RingEntity> list, RingEntity entity, final String mobileNum, final int position) {
        String ringid = PhoneUtils.getInstance().getPhoneType(mobileNum) == 2 ?
                entity.getSpringid() : entity.getRingid();
        if (!isRingIdValid(ringid)) {
            return;
        }
        PromptDialog.Builder builder = new PromptDialog.Builder(context);
        builder.setContentRes(R.string.delete_crbt_ask);

        builder.setRightListener(new PromptDialog.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {

                final ProgressDialog dialog1 = new ProgressDialog(context);
                dialog1.setMessage(ToastUtil.getString(R.string.loading_data));
                dialog1.show();

                DisposableObserver<ResponseEntity> observer = new DisposableObserver<ResponseEntity>() {
                    @Override
                    public void onNext(ResponseEntity s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(e != null){
                            String msg  = e.getMessage();
                            // One specific server message gets its own toast, and the generic
                            // delete-failed toast still follows it.
                            if(!TextUtils.isEmpty(msg) && msg.equals("系统赠送铃音不能被删除")) {
                                ToastUtil.showToast("系统赠送铃音不能被删除");
                            }
                        }
                        if (dialog1 != null && dialog1.isShowing()) {
                            dialog1.cancel();
                        }
                        ToastUtil.showToast("删除失败");
                    }

                    // Success is signalled by onComplete rather than onNext. The entry at position
                    // is removed and a plain BaseBean is posted to RxBus subscribers.
                    @Override
                    public void onComplete() {
                        if (dialog1 != null && dialog1.isShowing()) {
                            dialog1.cancel();
                        }
                        ToastUtil.showToast("删除成功");
                        list.remove(position);
                        RxBus.getInstance().post(new BaseBean());
                    }
                };
                new WebJsRequestTask().execute(observer, WebJsRequestTask.WebJsRequestParams.create(mobileNum, ringid));
            }
        });
        PromptDialog dialog =  builder.build();
        dialog.show();
    }


    /**
     * On Android 6.0 (API 23) and later, writing system settings needs the WRITE_SETTINGS grant.
     * Without it the user is sent to the grant screen and the ring is not set, so the caller has
     * to trigger this again afterwards.
     */
    public void setRingFromFile(File filePath, Context context, int type){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  //判断是否为6.0以上系统
        {
            if (!(Settings.System.canWrite(context))) { //判断如果没有取得权限，则跳转系统页面


                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else {
                // For example, a path ending in /music/abc.mp3 splits on '/' to give abc.mp3 as
                // the title.
                String[] name = filePath.toString().split("/");
                String lastName = name[name.length - 1];
                setSystemRingtone(context, type,filePath.toString(), lastName);
            }

        }else {
            String[] name = filePath.toString().split("/");
            String lastName = name[name.length - 1];
            setSystemRingtone(context, type,filePath.toString(), lastName);
        }
    }

    /**
     * Static helper outside the ringtone flow. It returns true when anything, file or directory,
     * exists at the path.
     */
    public static boolean fileExists(String strFile) {
        File f = new File(strFile);
        return  f.exists();
    }

    /**
     * Reads the current default URIs first so it can tell whether the old MediaStore row for this
     * path was a default. It then deletes that row and inserts a fresh one. Any default that
     * pointed at the old row's ID moves to the new URI, along with the type that was requested.
     */
    public void setSystemRingtone(Context context, int type, String realPath, String songName) {
        Uri ringtoneUri;
        Uri smsUri;
        Uri alarmUri;

        ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        smsUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        alarmUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);

        File k = new File(realPath);
        ContentValues values = new ContentValues();
        // DATA ties the row to the file path, and the query and delete below match on it. All four
        // IS_ flags are set, so one row is listed as ringtone, notification, alarm and music at
        // once.
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, songName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.MediaColumns.SIZE, k.length());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        //获取音频文件的URI
        Uri SourceFileuri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        String curRingid = null;
        Uri newRingUri = null;

        try {
            // The query binds realPath while the delete uses the absolute path, so they match the
            // same row when realPath is already absolute. A null cursor throws inside the try and
            // is caught, which leaves newRingUri null so nothing below runs.
            Cursor cursor = context.getContentResolver().query(SourceFileuri, null,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{realPath}, null);
            if (cursor.moveToFirst()) {
                curRingid = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }
            //删除旧记录后重新插入
            context.getContentResolver().delete(SourceFileuri, MediaStore.MediaColumns.DATA + "=\""
                    + k.getAbsolutePath() + "\"", null);
            // If insert returns null, or any earlier step threw, no setting is changed and no
            // success toast appears.
            newRingUri = context.getContentResolver().insert(SourceFileuri, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String defRingId = "";
        String defSmsId = "";
        String defAlarmId = "";
        if (newRingUri != null) {
            if (ringtoneUri != null) {
                defRingId = ringtoneUri.getLastPathSegment();
            }
            if (smsUri != null) {
                defSmsId = smsUri.getLastPathSegment();
            }
            if (alarmUri != null) {
                defAlarmId = alarmUri.getLastPathSegment();
            }
            // curRingid stays null when no prior row existed, so no default (an unset one has an
            // empty ID) follows the new file then; only the chosen type does.
            if ((type == RingtoneManager.TYPE_RINGTONE) || defRingId.equals(curRingid)) {
                ringtoneUri = newRingUri;
            }
            if ((type == RingtoneManager.TYPE_NOTIFICATION) || defSmsId.equals(curRingid)) {
                smsUri = newRingUri;
            }
            if (type == RingtoneManager.TYPE_ALARM || defAlarmId.equals(curRingid)) {
                alarmUri = newRingUri;
            }


            // RINGTONE and ALARM_ALERT are written directly, while the notification sound is
            // written twice: once through RingtoneManager and once directly. A null URI is stored
            // as null.
            Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE,
                    ringtoneUri == null ? null : ringtoneUri.toString());
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, smsUri);
            Settings.System.putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND,
                    smsUri == null ? null : smsUri.toString());
            Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT,
                    alarmUri == null ? null : alarmUri.toString());
            Toast.makeText(context.getApplicationContext(), "设置铃声成功！", Toast.LENGTH_SHORT).show();

            // Records the song name per type in preferences under RINGTONE, SMS or ALARM. Any
            // other type value leaves preferences unchanged, although the settings above were
            // still written.
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    SpUtil.put("RINGTONE", songName);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    SpUtil.put("SMS", songName);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    SpUtil.put("ALARM", songName);
                    break;
                default:
                    break;
            }
        }
    }
}
