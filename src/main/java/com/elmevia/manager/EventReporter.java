/*
 * Builds one tab-separated analytics line per call and sends it as the info parameter of a GET
 * request to a fixed reporting endpoint. The public report methods chain down to
 * reportEventWithDetails, and each fills a missing argument with an empty string. buildLogLine
 * reads the timestamp, device id, stored uid, phone number and network type at call time. RxJava
 * runs the request on a new thread and only logs the outcome on the main thread, so callers never
 * wait and never learn whether delivery worked. The nested classes hold string constants to pass
 * as arguments.
 */
package com.elmevia.manager;

import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.elmevia.data.net.HttpClient;
import com.elmevia.util.DateUtils;
import com.elmevia.util.DeviceUtils;
import com.elmevia.util.Logger;
import com.elmevia.util.NetworkUtils;
import com.elmevia.util.SpUtil;
import okhttp3.Response;

/**
 * <ul>
 * <strong>Description : 事件上报管理</strong>
 * </ul>
 */

public class EventReporter {
    /*日志上报地址*/
    private static final String URL_REPORT_EVENT = "http://203.0.113.74:8080/l/addLog.htm?";

    /*日志 event/visit*/
    public class LogTypes {
        /*进入页面调用*/
        public static final String visitType = "Visit";
        /*点击事件调用*/
        public static final String eventType = "Event";
    }

    /*部分失败码*/
    public class FailureKeys {
        /**
         * Plain string constants; when one is passed as the errCode argument of
         * reportEventWithDetails, buildLogLine writes it into the ninth tab-separated field of the
         * line.
         */
        public static final String jsInitFailed = "jsinitFailed";//js初始化失败
        public static final String bindFailed = "bindFailed";//绑定失败

        public static final String loginFailed = "loginFailed";//登录失败
        public static final String openCrbtFailed = "openCrbtFailed";//开通彩铃失败
    }

    /*页面名称*/
    public class PageNames {
        /**
         * Display-name constants; one passed as the pageName argument of reportEventWithDetails
         * reaches buildLogLine as trackingCodes, so it ends up in the fifteenth tab-separated
         * field, not next to the event name.
         */
        public static final String myDiyPage = "我的DIY页";
        public static final String personalDataPage = "个人资料页";
        public static final String myLikePage = "我的点赞页";
        public static final String cutPage = "剪辑页";
        public static final String recordPage = "录制页";
        public static final String loginPage = "登录页";
        public static final String upgradeVipPage = "升级会员页";
        public static final String setRingPage = "设铃页";
        public static final String libraryRecommendPage = "铃声库-推荐页";
        public static final String libraryRankPage = "铃声库-排行页";
        public static final String librarySubjectPage = "铃声库-专题页";
        public static final String libraryCategoryPage = "铃声库-分类页";
        public static final String surpriseRich = "惊喜-真有钱";
        public static final String surpriseFun = "惊喜-真好玩";
        public static final String myDiyRecord = "我的DIY-录制";
        public static final String myDiyCut = "我的DIY-剪辑";
        public static final String mySingleLikePage = "我的单曲点赞页";
        public static final String mySubjectLikePage = "我的专题点赞页";
        public static final String dailyTenDetailPage = "日推十首详情页";
        public static final String dailyOneDetailPage = "日推一首详情页";
        public static final String constellationDetailPage = "星座详情页";
        public static final String rankDetailPage = "排行详情页";
        public static final String subjectDetailPage = "专题详情页";
        public static final String categoryDetailPage = "分类详情页";
        public static final String richActivityDetailPage = "真有钱活动详情页";
        public static final String funActivityDetailPage = "真好玩活动详情页";
        public static final String settingsPage = "设置页";
        public static final String unsubscribePage = "退订页";
        public static final String minePage = "我的页";
        public static final String openServiceDialog = "开业务弹窗";
        public static final String changeNumberPage = "更换号码页";
        public static final String searchPage = "搜索页";
        public static final String diy = "DIY";
        public static final String myCrbtPage = "我的彩铃页";
    }

    /*埋点上报事件名称*/
    public class TrackingEvents {
        /**
         * Event identifiers; the value given to reportEvent or its siblings becomes keyCodes in
         * buildLogLine and so the eighth field of the line. Values containing dots, such as the
         * doSetRing variants, are placed into the line unchanged.
         */
        public static final String doOpenServe = "doOpenServe";
        public static final String clickUnsubscribeButton = "click_unsubscribe_button";//退订
        public static final String clickCancelUnsubscribeButton = "click_cancel_unsubscribe_button";//退订-取消(弹框)
        public static final String clickConfirmUnsubscribeButton = "click_confirm_unsubscribe_button";//退订-确认退订
        public static final String regularUser = "regularuser";
        public static final String openSuccess = "open_success";//开通成功
        public static final String openInProcess = "open_inProcess";//开通中...
        public static final String openFail = "open_fail";//开通失败
        public static final String cannotOrder = "cannotOrder";
        public static final String clickMobCancelSubscribe = "click_mobCancelSubscribe";
        public static final String clickMobContinueSubscribe = "click_mobContinueSubscribe";
        public static final String clickCancelSubscribe = "click_cancelSubscribe";//开通pop->点击取消按钮
        public static final String clickContinueSubscribe = "click_continueSubscribe";//开通pop->点击确认按钮
        public static final String clickHelpButton = "click_help_button";//点击帮助
        public static final String clickFeedbackButton = "click_feedback_button";//操作反馈
        public static final String clickCloseOpenDialog = "click_close_open_dialog";//关闭开业务弹窗
        public static final String clickMoreButton = "click_more_button";//更多
        public static final String clickSetRingTone = "click_set_ring_tone";//设置为铃声
        public static final String clickSetNotification = "click_set_notification";//设置为通知
        public static final String clickSetAlarm = "click_set_alarm";//设置为闹钟
        public static final String clickSingleLike = "click_single_like";//单曲点赞
        public static final String clickItunesSetRing = "click_itunes_set_ring";//iTunes设铃教程链接
        public static final String clickIcloudSetRing = "click_icloud_set_ring";//iCloud设铃教程链接
        public static final String clickAddIcloudDriveButton = "click_add_icoud_drive_button";//添加iCloud Drive
        public static final String clickConfirmButton = "click_confirm_button";//确认
        public static final String clickCancelButton = "click_cancel_button";//取消
        public static final String clickTabRecommend = "click_tab_recommend";//铃声库-推荐tab
        public static final String clickMyDiyDeleteRing = "click_myDiy_deleteRing";//删除
        public static final String clickChangePhoneNumber = "click_change_phonenumber";//更换号码
        public static final String clickToLike = "click_to_like";
        public static final String clickCutAlertConfirm = "click_cutAlert_confirm";//剪辑未保存确认
        public static final String clickCutAlertCancel = "click_cutAlert_cancel";//剪辑未保存取消
        public static final String clickRecordAlertConfirm = "click_recordAlert_confirm";//录制未保存确认
        public static final String clickRecordAlertCancel = "click_recordAlert_cancel";//录制未保存取消
        public static final String clickMyDiySetRing = "click_myDiy_setRing";//设铃
        public static final String clickMyDiyMore = "click_myDiy_more";//更多
        public static final String clickMyDiySetRingTone = "click_myDiyset_ring_tone";//设置为铃声
        public static final String clickMyDiySetAlarm = "click_myDiyset_alarm";//设置为闹钟
        public static final String clickMyDiyItunesSetRing = "click_myDiy_itunes_set_ring";//iTunes设铃教程链接
        public static final String clickMyDiyIcloudSetRing = "click_myDiy_icloud_set_ring";//iCloud设铃教程链接
        public static final String clickMyDiyCut = "click_myDiy_cut";//剪辑
        public static final String clickSingleSetButton = "click_single_set_btn";//单曲设铃
        public static final String clickLoginDialog = "click_login_dialog";//登录弹框
        public static final String vipUser = "vip_user";//会员用户类型
        public static final String user = "user";//非会员用户类型
        public static final String closeLogin = "close_login";//关闭登录(弹框)
        public static final String getVcode = "get_vcode";//获取验证码
        public static final String listed = "listed";//上架
        public static final String unlisted = "unlisted";//未上架
        public static final String cancelPay = "cancel_pay";//取消充值
        public static final String loginSuccess = "login_success";//登录成功
        public static final String loginFail = "login_fail";//登录失败
        public static final String clickMine = "click_mine";//我的
        public static final String clickHotSearch = "click_hot_search";//点击热门搜索
        public static final String clickToSearch = "click_to_search";//点击搜索进行搜索
        public static final String clickTellEditer = "click_tell_editer";//未上架版本，点击编辑提示
        public static final String clickRecordButton = "click_record_button";//点击开始录制
        public static final String clickCutButton = "click_cut_button";//点击剪辑
        public static final String clickSingleCut = "click_single_cut";//单曲剪辑
        public static final String clickBackButton = "click_back_button";//点击返回
        public static final String clickAuditionButton = "click_audition_button";//点击播放试听
        public static final String clickSaveButton = "click_save_button";//点击保存
        public static final String clickFinishButton = "click_finish_button";//点击完成录制
        public static final String clickRerecordingButton = "click_rerecording_button";//点击重新录制
        public static final String clickMyCrbt = "click_my_crbt";//点击彩铃
        public static final String clickMyRingTone = "click_my_ring_tone";//点击我的铃声
        public static final String clickMyAlarm = "click_my_alarm";//点击我的闹钟
        public static final String clickSetRingCourse = "click_set_ring_course";//点击设铃教程
        public static final String clickMyDiy = "click_my_diy";//点击我的DIY
        public static final String clickMyLike = "click_my_like";//点击我的点赞
        public static final String clickSystemSettings = "click_system_settings";//点击系统设置
        public static final String clickLoginButton = "click_login_button";//点击立即登录
        public static final String clickTakePhoto = "click_take_photo";//我的-->换头像-->拍照
        public static final String clickMsgButton = "click_msg_button";//点击通知消息
        public static final String clickPersonalData = "click_personal_data";//点击个人资料
        public static final String clickRingtoneLibrary = "click_ringtone_library";//点击铃声库
        public static final String clickMakeDiyRing = "click_make_diy_ring";//点击制作DIY铃声
        public static final String clickEditButton = "click_edit_button";//编辑
        public static final String clickSubjectLike = "click_subject_like";//专题点赞
        public static final String clickTabRank = "click_tab_rank";//铃声库-排行tab
        public static final String homePage = "home_page";//主页
        public static final String category = "category";
        public static final String doSetRingDoNot = "doSetRing.doNOT";
        public static final String doSetRingSuccess = "doSetRing_success";//设铃成功
        public static final String doSetRingFail = "doSetRing_fail";//设铃失败
        public static final String clickUpgradeButton = "click_upgrade_button";//立即升级
        public static final String clickLogOff = "click_log_off";//点击注销
        public static final String clickExitDialogCancel = "click_exit_dialog_cancel";//点击直接退出的取消
        public static final String clickExitDialogConfirm = "click_exit_dialog_confirm";//点击直接退出的确定
        public static final String login = "login";
        public static final String newBindingNotVip = "new_binding_not_vip";//新用户注册非开通高级会员
        public static final String oldBindingNotVip = "old_binding_not_vip";//已注册用户未开通高级会员
        public static final String oldBindingVip = "old_binding_vip";//已注册用户已开通高级会员
        public static final String clickBack = "click_back";//点击返回
        public static final String bindFail = "bind_fail";//绑定失败
        public static final String bindSuccess = "bind_success";//绑定成功
        public static final String clickTabSubject = "click_tab_subject";//点击专题
        public static final String clickTabClass = "click_tab_class";//点击分类
        public static final String clickRecommendBanner = "click_recommend_banner";//点击banner
        public static final String clickRecommendTen = "click_recommend_ten";//点击推荐十首
        public static final String clickRecommendOne = "click_recommend_one";//点击推荐一首
        public static final String clickPlayRing = "click_play_ring";//试听
        public static final String doSetRingDoOk = "doSetRing.doOK";
        public static final String doSetRing = "doSetRing";//点击一键设铃
        public static final String doDown = "doDown";//点击下载
        public static final String clickMoreClass = "click_more_class";// 点击 更多分类
        public static final String clickClassItem = "click_class_item";// 点击分类大按钮
        public static final String clickConstellationItem = "click_constellation_item";//点击星座item
        public static final String keepTime = "keep_time";//播放时长
        public static final String clickShare = "click_share";// 点击分享按钮
        public static final String shareSuccess = "share_success";// 分享成功
        public static final String clickSingleShare = "click_single_share";//点击单曲的分享按钮
        public static final String clickShareApp = "click_shareApp";// 点击分享app按钮
        public static final String clickRankItem = "click_rank_item";// 点击排行榜item
        public static final String clickSubjectItem = "click_subject_item";// 点击专题 item
        public static final String clickActivityItem = "click_activity_item";// 点击 活动item
        public static final String doSendCheckcodeBefore = "doSendCheckcode.before";//点击获取验证码前
        public static final String inputVcodeError = "input_vcode_error";// 输入的验证码错误
        public static final String getVcodeFail = "get_vcode_fail";//获取验证码失败
        public static final String doSendCheckcode = "doSendCheckcode";
    }

    /**
     * Created lazily by getInstance; the class has no instance fields, so every caller shares one
     * stateless reporter.
     */
    private static EventReporter instance;

    private EventReporter() {
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test under the class lock stops two threads that both saw null from each building
     * an object.
     */
    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 拼接以制表符分隔的上报日志行
     */
    private String buildLogLine(String logTypes, String keyCodes, String trackingCodes, String errCodes) {
        // Produces exactly eighteen fields joined by seventeen tabs: time, app id, log type,
        // device id, stored uid, phone number, an empty slot, keyCodes, errCodes, two empties,
        // network name, two empties, trackingCodes, then three empties. Anything parsing the line
        // depends on these positions, so inserting or moving a field shifts every later column.
        // Null arguments appear as the text null through string concatenation. For example,
        // keyCodes click_mine with the other two arguments empty puts click_mine in field eight
        // and leaves fields nine and fifteen empty.
        return DateUtils.formatTime(System.currentTimeMillis()) + "\t"
                + "YOUR_APP_ID" + "\t"
                + logTypes + "\t"
                + DeviceUtils.getDeviceId() + "\t"
                + SpUtil.getString("uid") + "\t"
                + SpUtil.getPhoneNumber("") + "\t"
                + "" + "\t"
                + keyCodes + "\t"
                + errCodes + "\t"
                + "" + "\t"
                + "" + "\t"
                + networkTypeName(NetworkUtils.getNetworkType()) + "\t"
                + "" + "\t"
                + "" + "\t"
                + trackingCodes + "\t"
                + "" + "\t"
                + "" + "\t"
                + "";
    }

    /*以|拼接各字段*/
    public static String joinFields(String userField, String devicesField, String opField, String trackField, String valueField, String keyField) {
        // Static and independent of the singleton; six values joined with pipes and no escaping,
        // so joinFields("a","b","c","d","e","f") returns a|b|c|d|e|f, and a null argument becomes
        // the text null.
        return userField + "|" + devicesField + "|" + opField + "|" + trackField + "|" + valueField + "|" + keyField;
    }

    /**
     * Only the codes 0, 11, 12 and 13 get a specific label; every other integer, negatives
     * included, falls to Unknown, so the network field always holds one of five labels.
     */
    private String networkTypeName(int type) {
        switch (type) {
            case 0:
                return "WIFI";
            case 11:
                return "2G";
            case 12:
                return "3G";
            case 13:
                return "4G";
            default:
                return "Unknown";
        }
    }

    /**
     * 埋点上报
     *
     * @param trackingEvent String 唯一标识
     */
    public void reportEvent(String trackingEvent) {
        // Equivalent to reportEventWithDetails(trackingEvent, "", ""), leaving fields nine and
        // fifteen of the line empty.
        reportEventWithLabel(trackingEvent, "");
    }

    public void reportEventWithLabel(String trackingEvent, String label) {
        // Supplies an empty error code; the label travels on as the pageName parameter and
        // therefore lands in field fifteen.
        reportEventWithDetails(trackingEvent, label, "");
    }

    public void reportEventWithDetails(String trackingEvent, String pageName, String errCode) {
        // The line is built here on the caller's thread, so the timestamp, uid and network type
        // reflect the moment of the call, not when the request later runs. Argument order shifts
        // between the methods: trackingEvent fills keyCodes (field eight) and pageName fills
        // trackingCodes (field fifteen).
        final String reportInfo = buildLogLine(LogTypes.eventType, trackingEvent, pageName, errCode);
        // Logged before any network work starts, so the built line shows up in the log even when
        // the request later fails.
        Logger.e("reportLog build=" + reportInfo);
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> e) throws Exception {
                // A blocking call is acceptable here because subscribeOn moves this subscribe body
                // onto a newly created thread. The endpoint passes through AppConfig.address
                // first, and the whole line goes as the single info parameter. Any exception
                // thrown by execute leaves subscribe and is routed to onError.
                Response response = HttpClient.get()
                        .url(com.elmevia.AppConfig.address(URL_REPORT_EVENT))
                        .addParam("info", reportInfo)
                        .build().execute();
                // Emits exactly one item and then completes; the response object is handed on
                // unchanged.
                e.onNext(response);//返回请求的结果
                e.onComplete();//结束
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    // The Disposable is not kept, so nothing cancels a report once started; each
                    // call runs to its end on its own thread.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object value) {
                        // observeOn delivers this on the Android main thread; the Observer is
                        // declared without a type argument, so the item arrives as Object and
                        // needs the cast.
                        onResponse((Response) value);
                    }

                    // Extra helper outside the Observer interface; it logs the Response as text
                    // without reading its body or checking its status, so an error status from the
                    // server still arrives here as a normal item.
                    public void onResponse(Response value) {
                        Logger.e("reportLog onNext value=" + value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures and exceptions from execute end here; they are logged
                        // and otherwise dropped, so the caller is never told that a report was
                        // lost.
                        Logger.e("reportLog onError value=" + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
