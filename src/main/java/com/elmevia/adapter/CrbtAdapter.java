/*
 * Lists the user's ringback rings with a 1-based rank and two actions per row. Delete picks
 * springid or ringid by phone type, asks for confirmation, calls WebJsRequestTask, and on
 * completion removes the ring, reports the new count and refreshes. Set-default asks for
 * confirmation, then for phone type 2 calls SetCrbtService and turns its result code into a dialog
 * or toast; any other type goes to RingtoneSetter.setRing. The rings list is the caller's own
 * reference, so removals here change it too.
 */
package com.elmevia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.bean.TextBean;
import com.elmevia.bean.RxBus;
import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.entity.ResultEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.dialog.PromptDialog;
import com.elmevia.manager.RingtoneSetter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.request.SetCrbtService;
import com.elmevia.request.WebJsRequestTask;
import com.elmevia.util.Logger;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.ToastUtil;

import java.util.List;
import io.reactivex.observers.DisposableObserver;

/**
 * crbt适配器
*/
public class CrbtAdapter extends RecyclerView.Adapter<CrbtAdapter.MyHodler> {

    /**
     * Stored as passed in, not copied; a successful delete removes from this same list object.
     */
    private List<RingEntity> rings;
    private Context context;
    /**
     * Told the remaining ring count after each successful delete; null is allowed and then
     * skipped.
     */
    public OnCountChangedListener listener;

    /**
     * Shared by every set-default request. Each confirmation replaces it, and the callbacks
     * dismiss whichever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;

    public CrbtAdapter(List<RingEntity> rings, Context context, OnCountChangedListener l) {
        this.rings = rings;
        this.context = context;
        this.listener = l;
    }

    @Override
    public MyHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MyHodler holder, int position) {
        bindHolder(holder, position);
    }

    public MyHodler createHolder(ViewGroup parent, int viewType) {
        return new MyHodler(LayoutInflater.from(context).inflate(R.layout.item_crbt_view, parent, false));
    }

    public void bindHolder(MyHodler hodler, final int position) {
        // Rank is the position plus one, so the first row shows "1". A full refresh after a delete
        // renumbers the remaining rows.
        hodler.rankView.setText((position + 1) + "");
        hodler.ringNameView.setText(rings.get(position).getName());
        hodler.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete goes on only for a logged-in user who has a non-empty mobile number. The
                // number is needed to choose the ring id and to build the request.
                if (!UserStateManager.getInstance().isLoggedIn(true)) {
                    return;
                }

                String mobile = UserStateManager.getInstance().getUser(true).getMobile();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToast("用户信息异常");
                    return;
                }

                confirmDelete(context, mobile, position);
            }
        });

        hodler.setDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike delete, this click does not check the mobile number; setDefaultRing does
                // its own login check before showing the dialog.
                String mobile = UserStateManager.getInstance().getUser(true).getMobile();

                setDefaultRing(rings.get(position), mobile);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rings.size();
    }

    public class MyHodler extends RecyclerView.ViewHolder {

        TextView rankView;
        TextView ringNameView;
        TextView setDefaultView;
        ImageView deleteView;

        public MyHodler(View view) {
            super(view);
            rankView = (TextView) view.findViewById(R.id.tv_rank);
            ringNameView = (TextView) view.findViewById(R.id.tv_ring_name);
            setDefaultView = (TextView) view.findViewById(R.id.tv_set_default);
            deleteView = (ImageView) view.findViewById(R.id.tv_delete);
        }
    }

    /**
     * 确认删除对话框
     */
    private void confirmDelete(final Context context, final String mobile, final int position) {

        // The entity is kept so that completion removes this exact ring even if its index has
        // changed in the meantime.
        final RingEntity ring = rings.get(position);
        String ringId = "";
        // Phone type 2 identifies the ring by springid; any other type uses ringid.
        if (PhoneUtils.getInstance().getPhoneType(mobile) == 2) {
            ringId = rings.get(position).getSpringid();
        } else {
            ringId = rings.get(position).getRingid();
        }


        // If RingtoneSetter rejects the chosen id, the method returns without showing any dialog
        // or message.
        if (!RingtoneSetter.getInstance().isRingIdValid(ringId)) {
            return;
        }

        PromptDialog.Builder builder = new PromptDialog.Builder(context);
        builder.setContentRes(R.string.delete_crbt_ask);

        // ringId is reassigned above, so it is not effectively final. This final copy lets the
        // anonymous listener capture it.
        final String finalRingId = ringId;
        builder.setRightListener(new PromptDialog.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {


                // A local dialog, separate from the progressDialog field, so a delete and a
                // set-default in flight do not close each other's dialog.
                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(ToastUtil.getString(R.string.loading_data));
                dialog.show();

                //调用删除接口
                new WebJsRequestTask().execute(new DisposableObserver() {
                    @Override
                    public void onComplete() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                        ToastUtil.showToast("删除成功");

                        // Removes the ring itself: the index may have moved while the request
                        // was running.
                        CrbtAdapter.this.rings.remove(ring);
                        // The listener gets the size after removal; deleting the last of 3 rings
                        // reports 2.
                        if (listener != null) {
                            listener.onCountChanged(rings.size());
                        }
                        // Positions shift after a removal, and both the rank text and the captured
                        // click positions depend on them, so every row is rebound.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(Object response) {
                        // Each emission is cast to ResponseEntity; the list changes only in
                        // onComplete.
                        handleResponse((ResponseEntity) response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // One specific server message gets its own toast, and the general failure
                        // toast always follows it. Any other message, or a null error, shows only
                        // the general toast.
                        if (e != null) {
                            String msg = e.getMessage();
                            if (!TextUtils.isEmpty(msg)) {
                                if (msg.equals("系统赠送铃音不能被删除")) {
                                    ToastUtil.showToast("系统赠送铃音不能被删除");
                                }
                            }
                        }

                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }

                        ToastUtil.showToast("删除失败");
                    }

                    public void handleResponse(ResponseEntity entity) {

                    }
                }, WebJsRequestTask.WebJsRequestParams.create(mobile, finalRingId));
            }
        });
        builder.build().show();
    }

    /**
     * 设置默认彩铃
     *
     * @param ring   要设置的彩铃
     * @param mobile 用户手机号
     */
    public void setDefaultRing(final RingEntity ring, final String mobile) {
        // Returns silently when not logged in. Otherwise the ring fields are read now into finals,
        // so the dialog listener sees the values from when the dialog opened.
        if (!UserStateManager.getInstance().isLoggedIn(true)) {
            return;
        }
        final String ringid = ring.getRingid();
        final String springid = ring.getSpringid();
        final String sourceid = ring.getSourceid();
        final String name = ring.getName();

        PromptDialog.Builder builder = new PromptDialog.Builder(context);
        builder.setContent("确定设置为当前默认彩铃吗？");
        builder.setRightListener(new PromptDialog.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {

                // Same phone-type test as delete. Type 2 sends ringid to SetCrbtService, and every
                // other type passes springid and sourceid to RingtoneSetter.
                if (PhoneUtils.getInstance().getPhoneType(mobile) == 2) {

                    // Cancelable, so the user can close it before a result arrives.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage("努力加载中，请稍后");
                    progressDialog.show();

                    new SetCrbtService().execute(new DisposableObserver() {
                        @Override
                        public void onComplete() {
                            Logger.e("ResultEntity===>");

                            progressDialog.dismiss();

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("ResultEntity===>" + e.getMessage());
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((ResultEntity) o);

                        }

                        public void handleResult(ResultEntity entity) {
                            Logger.e("ResultEntity===>" + entity);
                            // Code 1 is success: it shows a confirmation dialog and posts a
                            // TextBean carrying the ring name on RxBus. Codes 1003, 1004, 1006,
                            // 1007 and 1008 each show their own string resource, and any other
                            // code shows nothing.
                            if (entity.getRes() == 1) {
                                //显示成功
                                final PromptDialog.Builder builder = new PromptDialog.Builder(context);
                                builder.setTitle("最亲爱的VIP会员");
                                builder.setContent("恭喜您，默认彩铃设置成功，12小时内生效，请耐心等待哈~！");
                                builder.setHideButtons(true);
                                builder.setRightText("朕知道了");
                                RxBus.getInstance().post(new TextBean(name));
                                builder.build().show();
                            } else if (entity.getRes() == 1003) {
                                ToastUtil.showToast(R.string.set_crbt_buzhichi);
                            } else if (entity.getRes() == 1004) {
                                ToastUtil.showToast(R.string.set_crbt_dgsb);
                            } else if (entity.getRes() == 1006) {
                                ToastUtil.showToast(R.string.set_crbt_shenhe);
                            } else if (entity.getRes() == 1007) {
                                ToastUtil.showToast(R.string.set_crbt_lygq);
                            } else if (entity.getRes() == 1008) {
                                ToastUtil.showToast(R.string.set_crbt_bcz);
                            }
                            // Dismissed after any code, handled or not. onComplete and onError
                            // dismiss the same field as well.
                            progressDialog.dismiss();
                        }


                    }, SetCrbtService.SetDefaultRingParams.create(ringid));
                } else {
                    //设置彩铃
                    RingtoneSetter.getInstance().setRing(context, springid, sourceid, mobile, "我的彩铃", ring.getName());
                }
            }
        });

        builder.build().show();
    }

    /**
     * Called with the new ring count after each successful delete.
     */
    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }
}
