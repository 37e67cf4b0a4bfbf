/*
 * Shows the ring list for the stored phone number. RingListTask loads it behind a progress dialog,
 * then the list goes into a RecyclerView through a CrbtAdapter, or an empty-state view stacked in
 * the same FrameLayout is shown instead. The default-ring label is filled from the first list
 * entry, or from a WebJsAPI queryDefRing lookup when PhoneUtils returns type 2 for the number.
 * TextBean events on RxBus also overwrite the label. The activity is the adapter's count listener,
 * so when the adapter reports zero items the screen switches to the empty view.
 */
package com.elmevia.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import com.elmevia.R;
import com.elmevia.bean.RxBus;
import com.elmevia.bean.OrderTitleBean;
import com.elmevia.bean.TextBean;
import com.elmevia.adapter.CrbtAdapter;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.MobBizOperateResultEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.entity.RingListDataEntity;
import com.elmevia.holder.mine.VIPContentHolder;
import com.elmevia.request.RingListTask;
import com.elmevia.util.Logger;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.SpUtil;
import com.elmevia.util.ToastUtil;

import java.util.List;

/**
 * Passed as both the context and the OnCountChangedListener when the CrbtAdapter is built, so
 * adapter count changes come back through onCountChanged.
 */
public class MyringActivity extends AppCompatActivity implements CrbtAdapter.OnCountChangedListener {
    //crbt的rootview
    View crbtView;
    // 加载为空的根布局
    View emptyView;
    private ImageView backButton;
    //vip信息
    private VIPContentHolder vipHolder;
    //帧布局
    private FrameLayout contentLayout;
    //当前手机号码
    private String phone;
    private CrbtAdapter adapter;
    private RecyclerView ringList;
    private Handler handler;
    /**
     * Assigned only when loadDefaultRing subscribes, so it stays null unless the phone type is 2
     * and the list was non-empty; onDestroy checks it for that reason.
     */
    public Disposable disposable;
    /**
     * Handle of the RxBus TextBean subscription made in onCreate, disposed in onDestroy.
     */
    private Disposable textDisposable;
    private RingListTask task;
    private Button noRingButton;
    private TextView defaultRingText;
    /**
     * Created anew by each loadRingList call and dismissed by the list callbacks and by onDestroy.
     */
    ProgressDialog progressDialog = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_crbt);
        // Must run before the loaders and the bus subscription, because their callbacks write into
        // the views and the phone field that initViews sets up.
        initViews();
        loadRingList();
        // Every TextBean posted on the bus replaces the default-ring label. The raw Observer casts
        // each value, so the stream is expected to carry only TextBean items.
        RxBus.getInstance().toObservable(TextBean.class).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                textDisposable = d;
            }

            @Override
            public void onNext(Object value) {
                handleText((TextBean) value);
            }

            public void handleText(TextBean value) {
                defaultRingText.setText(value.getText());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void initViews() {
        crbtView = View.inflate(this, R.layout.hodler_crbt_view, null);
        emptyView = View.inflate(this, R.layout.hodler_notring, null);
        emptyView.setVisibility(View.GONE);
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        backButton = findViewById(R.id.iv_back);
        vipHolder = new VIPContentHolder(crbtView);
        defaultRingText = crbtView.findViewById(R.id.tv_default_ring);

        // The order of these two calls decides the stacking: emptyView goes last, so it lies over
        // crbtView once it is visible.
        contentLayout.addView(crbtView);
        contentLayout.addView(emptyView);

        noRingButton = emptyView.findViewById(R.id.btn_not_ring);
        /* 当前手机号码 */
        phone = SpUtil.getPhoneNumber("");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noRingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts an OrderTitleBean with label home_tag and order 1 for whatever subscriber
                // handles it, then closes this screen.
                OrderTitleBean bean = new OrderTitleBean();
                bean.setLabel("home_tag");
                bean.setOrder(1);
                RxBus.getInstance().post(bean);
                finish();
            }
        });
        /* 使用crbtView来特指crbt的页面 */
        ringList = crbtView.findViewById(R.id.lv_crbt_list1);
        ringList.setLayoutManager(new LinearLayoutManager(this));
        ringList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * Shows a cancelable progress dialog, then runs RingListTask with parameters built from the
     * phone type. Each callback switches to the UI thread before it touches views.
     */
    private void loadRingList() {
        Logger.e("mine===>getCrbtList");
        // 开启进度条
        progressDialog = new ProgressDialog(MyringActivity.this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading_data));
        progressDialog.show();
        task = new RingListTask();
        task.execute(new DisposableObserver() {
            @Override
            public void onNext(Object value) {
                handleRingList((RingListDataEntity) value);
            }

            public void handleRingList(final RingListDataEntity data) {
                Logger.e("mine===>getCrbtList onNext value=" + data);
                ToastUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        List<RingEntity> list = data.getList();
                        // With zero entries the list view is swapped for the empty view and no
                        // adapter is created.
                        if (list.size() == 0) {
                            crbtView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            adapter = new CrbtAdapter(list, MyringActivity.this, MyringActivity.this);
                            ringList.setAdapter(adapter);
                            // For phone type 2 the label waits for the server's default ring. For
                            // any other type it takes the name of list entry 0, which exists
                            // because the list is non-empty here.
                            if (PhoneUtils.getInstance().getPhoneType(phone) == 2) {
                                loadDefaultRing();
                            } else {
                                // 直接显示第一条
                                defaultRingText.setText(list.get(0).getName());
                            }
                            progressDialog.dismiss();
                        }
                    }
                });


            }

            @Override
            public void onError(final Throwable th) {
                ToastUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        crbtView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        }, RingListTask.RingListParams.create(PhoneUtils.getInstance().getPhoneType(phone)));
    }

    /**
     * Wraps the callback-based queryDefRing in an Observable. The request is started on the io
     * scheduler, and handleResult runs on the main thread because of observeOn, so it can set the
     * label directly.
     */
    public void loadDefaultRing() {
        /* 查询默认铃音 */
        Observable.create(new ObservableOnSubscribe<MobBizOperateResultEntity>() {
            @Override
            public void subscribe(final ObservableEmitter<MobBizOperateResultEntity> emitter) throws Exception {
                WebJsAPI.getInstance(getApplication()).queryDefRing(phone, new WebJsAPI.ResultCallback() {
                    @Override
                    public void onResult(MobBizOperateResultEntity obj) {
                        emitter.onNext(obj);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MobBizOperateResultEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(MobBizOperateResultEntity value) {
                handleResult(value);
            }

            @Override
            public void onError(Throwable e) {

            }

            public void handleResult(MobBizOperateResultEntity value) {
                // A null result, null data or an empty ring list leaves the label unchanged.
                if (value != null) {
                    MobBizOperateResultEntity.Data data = value.getData();
                    if (data != null && !data.getRingEntities().isEmpty()) {
                        String name = data.getRingEntities().get(0).getName();
                        defaultRingText.setText(name);
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Releases the Rx subscriptions, cancels the list task and closes the dialog so no callback
     * keeps working on the finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable!=null)
        disposable.dispose();
        textDisposable.dispose();
        task.cancel();
        progressDialog.dismiss();

    }

    @Override
    public void onCountChanged(int size) {
        Logger.e("xyz===>"+size);
        if (size==0){
            crbtView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
