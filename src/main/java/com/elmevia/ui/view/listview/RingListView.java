/*
 * Base list of ring items. A tap on a row starts playback of that ring through the shared
 * PlayerManager singleton and then rebinds all rows, unless the subclass reports row type 1. A tap
 * is dropped if it comes less than 700 ms after the previous tap. playRing records the holder and
 * entity it plays. It reports a click event only when playback actually starts, and installs a
 * listener that calls notifyPlayStatus on start, reset, error and completion. Subclasses choose
 * the row type through getRingItemType, which is also passed to every RingItemHolder.
 */
package com.elmevia.ui.view.listview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.elmevia.R;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.holder.BaseHolder;
import com.elmevia.holder.RingItemHolder;
import com.elmevia.manager.EventReporter;
import com.elmevia.player.PlayListener;
import com.elmevia.player.PlayerManager;
import com.elmevia.util.Logger;
import com.elmevia.util.ToastUtil;

import java.util.List;

public abstract class RingListView extends BaseListView<RingEntity> {

    /**
     * Time in ms of the most recent tap on a holder row, whether that tap was accepted or dropped;
     * it starts at 0, so the first tap always passes.
     */
    private long lastClickTime;

    public RingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingListView(Context context) {
        super(context);
    }

    /**
     * Sent as the page field of the click_play_ring event; it stays empty unless setPageName is
     * called.
     */
    private String pageName = "";

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    protected void initListView() {
        super.initListView();
        //设置分割线
        setDivider(new ColorDrawable(ToastUtil.getColor(R.color.ring_item_line)));//设置分割线颜色
        setDividerHeight(ToastUtil.dp2px(0.6f));//设置分割线的高度
    }

    @Override
    protected void onItemClick(View view, int position, List<RingEntity> list) {
        //类型为1的列表不处理点击播放
        if(getRingItemType()==1){
            return ;
        }
        Object tag = view.getTag();
        // Rows whose tag is not a RingItemHolder are ignored and leave lastClickTime unchanged.
        if (tag != null && tag instanceof RingItemHolder) {
            //700毫秒内的重复点击不处理
            long nowClickTime = System.currentTimeMillis();
            long sinceLastClick = nowClickTime-lastClickTime;
            if(sinceLastClick<700){
                // A dropped tap still moves the reference time, so steady fast tapping stays
                // ignored. For example, taps at 1000, 1500 and 2000 ms: only 1000 plays, because
                // each later tap is 500 ms after the one before it.
                lastClickTime=nowClickTime;
                return;
            }
            lastClickTime=nowClickTime;
            RingItemHolder itemHolder = (RingItemHolder) tag;
            // position indexes the list that was passed in directly, so it must be in range.
            RingEntity ringEntity = list.get(position);
            playRing(itemHolder, ringEntity);
            // Rebinds every row after the play request.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holder and entity of the ring last started by playRing; both are package-private and are set
     * only by playRing.
     */
    RingItemHolder playingHolder;
    RingEntity playingEntity;

    /**
     * 播放条目对应的铃声，并监听播放状态
     */
    public void playRing(RingItemHolder itemHolder, RingEntity ringEntity) {
        // On the first call both fields are seeded with the tapped item, even if the ring is
        // already playing and no new playback starts.
        if (playingHolder == null) {
            playingHolder = itemHolder;
        }
        if (playingEntity == null) {
            playingEntity = ringEntity;
        }
        //如果是当前播放中的歌曲则 不进行播放处理
        if (!PlayerManager.getInstance().isPlaying() || !PlayerManager.getInstance().getCurrentEntity().getRingid().equals(ringEntity.getRingid())) {
            //播放歌曲
            PlayerManager.getInstance().play(ringEntity);
            //记录当前播放的条目
            playingHolder = itemHolder;
            // This branch runs only when the player is idle or is playing a different ring id.
            // getCurrentEntity() is read only while isPlaying() is true, because || stops at the
            // first true operand.
            playingEntity = ringEntity;
            // The event carries id, name and singer joined by "|".
            EventReporter.getInstance().reportEventWithDetails("click_play_ring", pageName, ringEntity.getRingid() + "|" + ringEntity.getName() + "|" + ringEntity.getSonger());
        }
        // The listener is installed on every call, including the call that leaves an already
        // playing ring alone.
        PlayerManager.getInstance().setPlayListener(new PlayListener() {
            @Override
            public void onPrepared(RingEntity ringEntity) {
                Logger.e("ringlistview onPrepared==" + ringEntity.getName());
            }

            @Override
            public void onStart() {
                Logger.e("ringlistview onStart==");
                notifyPlayStatus();
            }

            @Override
            public void onReset() {
                Logger.e("ringlistview onReset==");
                notifyPlayStatus();
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.e("ringlistview onError == throwable=" + throwable);
                ToastUtil.showToast("铃音播放失败");
                notifyPlayStatus();
            }

            @Override
            public void onStop() {
                // Unlike start, reset, error and completion, a stop only logs and does not refresh
                // the rows.
                Logger.e("ringlistview onStop==");
            }

            @Override
            public void onComplete() {
                Logger.e("ringlistview onComplete==");
                notifyPlayStatus();
            }
        });
    }

    /**
     * Row type for this list: 1 turns off tap-to-play, and every value is handed to each
     * RingItemHolder.
     */
    protected abstract int getRingItemType();

    @Override
    protected BaseHolder<RingEntity> getItemViewHolder() {
        View view = inflate(getContext(), R.layout.holder_ring_item_view, null);
        return new RingItemHolder(view,getRingItemType(),this);
    }

    /**
     * Returns the dataList reference itself, so changes made through it affect the list the
     * adapter shows.
     */
    public List<RingEntity> getListData() {
        return dataList;
    }

}
