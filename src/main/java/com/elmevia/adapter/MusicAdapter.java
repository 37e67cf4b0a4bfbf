/*
 * Backs a ListView of local music entries, inflating one row per MusicEntity and caching its child
 * views in a MusicViewHolder kept as the row's tag. Each bind fills rank, song and singer, and
 * shows either the select button or the set-ringtone button depending on selectMode. It also
 * switches the play icon for songs whose state is "1". The set-ringtone button writes the song
 * path as the default ringtone of ringtoneType, asking for write-settings permission first on
 * Android 6.0 and later, while the select button opens EditRingActivity. setPlaying and
 * setSelectMode change adapter-wide state and re-bind the visible rows.
 */
package com.elmevia.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.MusicEntity;
import com.elmevia.bean.RxBus;
import com.elmevia.ui.activity.EditRingActivity;
import com.elmevia.ui.fragment.NativeMusicFragment;
import com.elmevia.util.ToastUtil;

import java.io.File;
import java.util.List;

public class MusicAdapter extends BaseAdapter{
    private List<MusicEntity> musicList;
    public Context context;
    private Boolean selectMode;
    /**
     * A single flag read by every row, so all songs whose state is "1" show the same play or stop
     * look.
     */
    private Boolean playing=false;
    /**
     * Passed as the type argument to RingtoneManager.setActualDefaultRingtoneUri; the constructor
     * always overwrites this 0 default.
     */
    private int ringtoneType=0;


    public MusicAdapter(Context context, List<MusicEntity> musicList, int ringtonType, Boolean selectMode) {
        this.musicList = musicList;
        this.context=context;
        ringtoneType=ringtonType;
        this.selectMode=selectMode;
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int i) {
        return musicList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MusicViewHolder viewHolder=null;
        // A null view means a new row, so the layout is inflated and the children are looked up
        // once; otherwise the holder stored in the recycled view's tag is reused.
        if (view==null){
            viewHolder=new MusicViewHolder();
            view=LayoutInflater.from(context).inflate(R.layout.holder_music_item_view,null);
            viewHolder.rank=(TextView) view.findViewById(R.id.tv_rank);
            viewHolder.ringName=(TextView) view.findViewById(R.id.tv_ring_name);
            viewHolder.singer=(TextView) view.findViewById(R.id.tv_ring_singer);
            viewHolder.updateButton=(TextView) view.findViewById(R.id.tv_update_ring);
            viewHolder.playIcon=(ImageView) view.findViewById(R.id.iv_play);
            viewHolder.selectButton=(TextView)view.findViewById(R.id.tv_select_ring);
            view.setTag(viewHolder);
        }else {
            viewHolder=(MusicViewHolder)view.getTag();
        }
        bindViewHolder(viewHolder,i,playing);
        return view;
    }

    private void bindViewHolder(final MusicViewHolder holder, final int position, final Boolean playing ) {
        // Recorded so the posted Runnable below can tell whether this holder was re-bound to
        // another position before it ran.
        holder.position = position;
        // Rank is 1-based: position 0 shows "1".
        holder.rank.setText(position+1+"");
        holder.ringName.setText((musicList.get(position).getSong()));
        holder.singer.setText((musicList.get(position).getSinger()));
        if (selectMode){
            holder.selectButton.setVisibility(View.VISIBLE);
            holder.updateButton.setVisibility(View.GONE);
        }else {
            holder.selectButton.setVisibility(View.GONE);
            holder.updateButton.setVisibility(View.VISIBLE);
        }
        // A null or empty state, or any value other than "1", takes the else branch, which shows
        // the rank instead of the play icon.
        if (!TextUtils.isEmpty(musicList.get(position).getState()) && musicList.get(position).getState().equals("1")) {
            ToastUtil.post(new Runnable() {
                @Override
                public void run() {
                    // A row recycled onto another song before this ran keeps that song's look.
                    if (holder.position != position) return;
                    if (playing) {
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.rank.setVisibility(View.GONE);
                        holder.playIcon.setImageResource(R.drawable.home_btn_play);

                    } else {
                        holder.playIcon.setVisibility(View.GONE);
                        holder.rank.setVisibility(View.VISIBLE);
                        holder.playIcon.setImageResource(R.drawable.home_btn_stop);
                    }
                }
            });

        }else {
            // Reset here because a recycled row may still carry the play-icon look of a song bound
            // to it before.
            holder.playIcon.setVisibility(View.GONE);
            holder.rank.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.drawable.home_btn_stop);
        }
        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //用来判断当前android版本
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    //如果写入设置是关闭的
                    if (!Settings.System.canWrite(context)){
                        //如果没有写入系统设置的权限，请求用户授权
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI opens the write-settings screen for this app only.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // NEW_TASK lets startActivity work when context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The ringtone is not set on this tap; after granting the permission, the
                        // user has to tap again.
                        context.startActivity(intent);
                    }else {
                        RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, Uri.parse(
                                musicList.get(position).getPath()));
                        ToastUtil.showToast("设置成功");
                    }
                }else {
                    RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, Uri.parse(
                            musicList.get(position).getPath()));
                    ToastUtil.showToast("设置成功");
                }
            }
        });
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path=musicList.get(position).getPath();
                // Takes the text after the last dot with its case kept: "a/b.flac" gives "flac",
                // "a/b.FLAC" gives "FLAC" and goes on to the editor, and a path without a dot
                // yields the whole path.
                String suffix=path.substring(path.lastIndexOf(".")+1);
                if (suffix.equals("flac")){
                    ToastUtil.showToast("目前暂不支持改格式的剪辑");
                }else {
                    RxBus.getInstance().post(new NativeMusicFragment());
                    // The file path becomes a file URI handed to EditRingActivity together with
                    // ACTION_EDIT.
                    Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(musicList.get(position).getPath())));
                    intent.setClass(context, EditRingActivity.class);
                    context.startActivity(intent);
                    // The row goes back to showing its rank once the editor has been opened.
                    holder.playIcon.setVisibility(View.GONE);
                    holder.rank.setVisibility(View.VISIBLE);
                    holder.playIcon.setImageResource(R.drawable.btn_play);
                }

            }
        });

    }

    public class MusicViewHolder{
        private int position;
        private TextView rank;
        private TextView ringName;
        private TextView singer;
        private TextView updateButton;
        private ImageView playIcon;
        private TextView selectButton;
    }

    /**
     * notifyDataSetChanged re-runs getView for the visible rows so the new flag reaches every
     * bind.
     */
    public void setPlaying(Boolean playing) {
        this.playing=playing;
        this.notifyDataSetChanged();
    }

    public void setSelectMode(Boolean selectMode) {
        this.selectMode = selectMode;
        this.notifyDataSetChanged();
    }
}
