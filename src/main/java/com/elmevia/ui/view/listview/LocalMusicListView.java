/*
 * Lists local music. Tapping a row plays its file path through the shared player and stores the
 * entity on that row's holder. It then redraws every row so each holder can show the play state.
 * The subclass's item type is passed to each holder, and a type of 1 turns off playback on tap.
 */
package com.elmevia.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elmevia.R;
import com.elmevia.data.entity.MusicEntity;
import com.elmevia.holder.BaseHolder;
import com.elmevia.holder.LocalMusicItemHodler;
import com.elmevia.player.PlayerManager;

import java.util.List;

/**
 * 本地音乐列表，点击条目播放本地文件
 */
public abstract class LocalMusicListView extends BaseListView<MusicEntity> {

    public LocalMusicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalMusicListView(Context context) {
        super(context);
    }

    /**
     * 交给每个LocalMusicItemHodler；为1时点击不播放
     */
    protected abstract int getRingItemType();

    @Override
    protected void onItemClick(View view, int position, List<MusicEntity> list) {
        if (getRingItemType() == 1) {
            return;
        }
        // The tag is the holder the base adapter stored. Any other tag is ignored, and nothing
        // plays.
        Object tag = view.getTag();
        if (tag instanceof LocalMusicItemHodler) {
            MusicEntity musicEntity = list.get(position);
            PlayerManager.getInstance().playFile(musicEntity.getPath());
            ((LocalMusicItemHodler) tag).playingMusic = musicEntity;
            notifyPlayStatus();
        }
    }

    @Override
    protected BaseHolder<MusicEntity> getItemViewHolder() {
        return new LocalMusicItemHodler(inflate(getContext(), R.layout.holder_music_item_view, null), getRingItemType());
    }
}
