/*
 * Shows a local song row with its 1-based rank, name and singer, and swaps the rank for an
 * animated playing icon on the row judged to be playing. The check compares song names with
 * playingMusic, a field of this holder set whenever a bind happens while the player is idle. Which
 * row is marked therefore depends on the item this reused holder last saw in that state.
 */
package com.elmevia.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.MusicEntity;
import com.elmevia.player.PlayerManager;
import com.elmevia.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 本地音乐
 */

public class LocalMusicItemHodler extends BaseHolder<MusicEntity> implements View.OnClickListener{

    public static final int STATE_PLAYING = 0x000;
    public static final int STATE_IDLE = 0x001;
    public MusicEntity playingMusic;
    public TextView rankText;
    public ImageView playIcon;
    public TextView songNameText;
    public TextView singerText;
    public TextView updateText;
    public TextView selectText;

    public LocalMusicItemHodler(View itemView,int type) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        playIcon = findView(R.id.iv_play);
        rankText = findView(R.id.tv_rank);
        songNameText = findView(R.id.tv_ring_name);
        singerText = findView(R.id.tv_ring_singer);
        selectText = findView(R.id.tv_select_ring);
        updateText = findView(R.id.tv_update_ring);
    }

    @Override
    protected void onDataBound() {
        // position is 0-based from setData, so the first row shows "1".
        rankText.setText(""+(position+1));
        songNameText.setText(data.getSong());
        singerText.setText(data.getSinger());
        if (PlayerManager.getInstance().isPlaying()){
            // The row is marked only if playingMusic is non-null and its song name equals this
            // item's; two entries sharing a song name are both marked.
            if (playingMusic != null && playingMusic.getSong().equals(data.getSong())){
                //正在播放
                showPlaying(true);
            }
            else {
                showPlaying(false);
            }
        }
        else {
            showPlaying(false);
            // Recorded only when nothing plays, and only within this holder instance.
            playingMusic = data;
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void showPlaying(final boolean playing) {
        // The visibility and image changes are handed to ToastUtil.runOnUiThread rather than
        // applied inline.
        ToastUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    playIcon.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);
                    // Glide decodes the drawable as an animated GIF and caches its source data on
                    // disk.
                    Glide.with(ToastUtil.getContext())
                            .load(R.drawable.btn_playing)
                            .asGif()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(playIcon);
                } else {
                    playIcon.setVisibility(View.GONE);
                    rankText.setVisibility(View.VISIBLE);
                    // The icon is reset to the static play image while hidden, replacing the GIF
                    // before the row is reused.
                    playIcon.setImageResource(R.drawable.btn_play);//非播放状态更改图标为播放按钮
                }
            }
        });
    }
}
