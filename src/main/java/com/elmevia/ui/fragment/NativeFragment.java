/*
 * Lists the system sounds of one RingtoneManager type, taken from the manager's cursor in cursor
 * order, so a row's position is also the manager's index for getRingtone. At most one preview
 * plays at a time: ringtone and playingPosition describe it, onItemClick starts or toggles it, and
 * stopPreview, also called from onPause, ends it and clears the row's state.
 */
package com.elmevia.ui.fragment;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 系统自带: the system's own sounds of the ring type (argument "type", a RingtoneManager type). A
 * tap previews a sound (again: stops it); the row's button sets it as the type's default.
 */
public class NativeFragment extends Fragment implements AdapterView.OnItemClickListener {
    private RingtoneManager ringtoneManager;
    private List<MusicEntity> musicList = new ArrayList<>();
    private MusicAdapter adapter;
    private Ringtone ringtone;
    /**
     * Row of the sound now previewing, or -1 when none; stopPreview only resets a row state when
     * this is 0 or more.
     */
    private int playingPosition = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.frag_native, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_native);
        ringtoneManager = new RingtoneManager(getActivity());
        ringtoneManager.setType(type);
        // The field list outlives the view, so a view made again would otherwise show every sound
        // twice.
        musicList.clear();
        // RingtoneManager keeps its cursor, so it is not closed here.
        Cursor cursor = ringtoneManager.getCursor();
        while (cursor.moveToNext()) {
            musicList.add(new MusicEntity(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), "",
                    ringtoneManager.getRingtoneUri(cursor.getPosition()).toString()));
        }
        adapter = new MusicAdapter(getActivity(), musicList, type, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read before stopPreview, which clears ringtone and playingPosition; tapping the playing
        // row yields true, so the tap only stops it.
        boolean again = position == playingPosition && ringtone != null && ringtone.isPlaying();
        stopPreview();
        if (again) {
            return;
        }
        // Same index as the row, because musicList was filled in the cursor's order.
        ringtone = ringtoneManager.getRingtone(position);
        // null when the sound cannot be opened
        if (ringtone == null) {
            return;
        }
        ringtone.play();
        playingPosition = position;
        // State "1" together with setPlaying(true) marks the row as playing in MusicAdapter;
        // stopPreview sets "0" and false.
        musicList.get(position).setState("1");
        adapter.setPlaying(true);
    }

    private void stopPreview() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (playingPosition >= 0) {
            musicList.get(playingPosition).setState("0");
            playingPosition = -1;
            adapter.setPlaying(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page ends the sound, so a preview never keeps playing behind another screen.
        stopPreview();
    }
}
