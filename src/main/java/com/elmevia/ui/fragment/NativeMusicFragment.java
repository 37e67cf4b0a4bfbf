package com.elmevia.ui.fragment;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elmevia.R;
import com.elmevia.adapter.MusicAdapter;
import com.elmevia.data.entity.MusicEntity;
import com.elmevia.player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs on the device (MediaStore), each with a "select" button that opens it in
 * EditRingActivity (MusicAdapter in select mode); a tap plays the song (again: stops it).
 * MusicAdapter also posts an instance of this class on RxBus as the sign that a song went to the
 * editor, so the constructor does nothing.
 */
public class NativeMusicFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_native_music, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_music);
        listView.setEmptyView(view.findViewById(R.id.tv_music_empty));
        final List<MusicEntity> musicList = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                musicList.add(new MusicEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        final MusicAdapter adapter = new MusicAdapter(getActivity(), musicList, RingtoneManager.TYPE_RINGTONE, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean again = "1".equals(musicList.get(position).getState());
                for (MusicEntity music : musicList) {
                    music.setState(null);
                }
                if (again) {
                    PlayerManager.getInstance().stop();
                } else {
                    musicList.get(position).setState("1");
                    PlayerManager.getInstance().playFile(musicList.get(position).getPath());
                }
                adapter.setPlaying(!again);
            }
        });
        return view;
    }
}
