/*
 * Lists the saved rings of one type from SaveRingDao in a ListView, reloading them in onResume.
 * The rings list is shared with the inner DiyRingAdapter, which also reads the editing flag, so
 * every change to either is followed by notifyDataSetChanged. Two RxBus subscriptions, held in one
 * CompositeDisposable and cleared in onDestroyView, switch edit mode and close the song picker.
 * The picker is a NativeMusicFragment placed as a child fragment in fl_diy_pick. getIndex decides
 * the saved-ring type, the texts, the event labels and what the bottom button opens.
 */
package com.elmevia.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.bean.IndexFlagBean;
import com.elmevia.bean.RxBus;
import com.elmevia.data.db.SaveRingDao;
import com.elmevia.data.entity.SaveRingEntity;
import com.elmevia.dialog.ShareDialog;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.RingtoneSetter;
import com.elmevia.player.PlayerManager;
import com.elmevia.ui.activity.EditRingActivity;
import com.elmevia.ui.activity.ReaudioActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Page 0 of My DIY: the saved cuts (SaveRingDao type "0"). MyReadFragment shows the recordings
 * (page and type 1) the same way. A row plays or stops when tapped, and can be set as ringtone or
 * alarm, shared, or opened in the editor. In edit mode, which MyDiyActivity switches per page with
 * an IndexFlagBean, taps select rows and "delete" removes them with their files. The bottom button
 * opens the device's songs to cut (here) or the recorder (MyReadFragment).
 */
public class MyCutFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The adapter's only data: it is cleared and refilled in place, never replaced, and holds the
     * per-row select and isPlay flags.
     */
    private final List<SaveRingEntity> rings = new ArrayList<>();
    /**
     * Holds both RxBus subscriptions; clear() disposes them when the view goes, so no event
     * reaches a destroyed view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DiyRingAdapter adapter;
    private TextView makeButton;
    private TextView deleteButton;
    private View pickContainer;
    /**
     * Read by onItemClick and by the adapter's getView; changed only through setEditing.
     */
    private boolean editing;

    /**
     * The page of MyDiyActivity, which is also the saved-ring type.
     */
    protected int getIndex() {
        // Also picks the entry of the diy_empty and diy_make arrays, so those arrays need at least
        // getIndex() + 1 entries.
        return 0;
    }

    private String getPageName() {
        // Index 0 gives the cut page name; any other index gives the record page name.
        return getIndex() == 0 ? EventReporter.PageNames.myDiyCut : EventReporter.PageNames.myDiyRecord;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_diy, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_diy);
        TextView emptyText = (TextView) view.findViewById(R.id.tv_diy_empty);
        makeButton = (TextView) view.findViewById(R.id.tv_diy_make);
        deleteButton = (TextView) view.findViewById(R.id.tv_diy_delete);
        pickContainer = view.findViewById(R.id.fl_diy_pick);
        emptyText.setText(getResources().getStringArray(R.array.diy_empty)[getIndex()]);
        makeButton.setText(getResources().getStringArray(R.array.diy_make)[getIndex()]);
        listView.setEmptyView(emptyText);
        adapter = new DiyRingAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        makeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        disposables.add(RxBus.getInstance().toObservable(IndexFlagBean.class).subscribe(new Consumer<IndexFlagBean>() {
            @Override
            public void accept(IndexFlagBean bean) {
                // Every page receives each IndexFlagBean, and only the page whose index matches
                // acts on it; a null enabled value counts as false.
                if (bean.getIndex() == getIndex()) {
                    setEditing(Boolean.TRUE.equals(bean.getEnabled()));
                }
            }
        }));
        // MusicAdapter posts a NativeMusicFragment when a song goes to the editor: the picker closes.
        disposables.add(RxBus.getInstance().toObservable(NativeMusicFragment.class).subscribe(new Consumer<NativeMusicFragment>() {
            @Override
            public void accept(NativeMusicFragment fragment) {
                closePicker();
            }
        }));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The editor and the recorder add rows while this page is away.
        loadRings();
    }

    /**
     * MyDiyActivity leaves edit mode when the page changes, so the page left behind does too.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Checking editing first also keeps setEditing, which touches the buttons, from running
        // before the view exists, since editing only turns true after onCreateView.
        if (!isVisibleToUser && editing) {
            setEditing(false);
        }
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    private void loadRings() {
        // The type is the index as a string, "0" here and "1" for recordings; a null result leaves
        // the list empty.
        List<SaveRingEntity> found = new SaveRingDao(getActivity()).findByType("" + getIndex());
        rings.clear();
        if (found != null) {
            rings.addAll(found);
        }
        // With no rows, the ListView shows emptyText instead.
        adapter.notifyDataSetChanged();
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
        // Selections are cleared on both entering and leaving edit mode, so a delete only takes
        // rows chosen in the current session.
        for (SaveRingEntity ring : rings) {
            ring.setSelect(false);
        }
        // Edit mode swaps the make button for the delete button.
        deleteButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        makeButton.setVisibility(editing ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SaveRingEntity ring = rings.get(position);
        if (editing) {
            // A null select flag counts as unselected, so the first tap on a row selects it.
            ring.setSelect(!Boolean.TRUE.equals(ring.getSelect()));
        } else if ("1".equals(ring.getIsPlay())) {
            PlayerManager.getInstance().stop();
            ring.setIsPlay(null);
        } else {
            // At most one row is marked playing: every mark is cleared before this row is marked
            // and its file handed to the player.
            for (SaveRingEntity other : rings) {
                other.setIsPlay(null);
            }
            ring.setIsPlay("1");
            PlayerManager.getInstance().playFile(ring.getUrl());
        }
        // Each branch only changes entity flags, so this refresh is what redraws the checkboxes
        // and name colours.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_diy_make:
                // On the recordings page the button opens the recorder; on the cut page it opens
                // the picker, or closes it if it is already shown.
                if (getIndex() == 1) {
                    EventReporter.getInstance().reportEventWithLabel("click_record_button", getPageName());
                    startActivity(new Intent(getActivity(), ReaudioActivity.class));
                } else if (pickContainer.getVisibility() == View.VISIBLE) {
                    closePicker();
                } else {
                    EventReporter.getInstance().reportEventWithLabel("click_cut_button", getPageName());
                    // replace drops any picker already in the container before adding a new one.
                    getChildFragmentManager().beginTransaction().replace(R.id.fl_diy_pick, new NativeMusicFragment()).commit();
                    pickContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_diy_delete:
                deleteSelected();
                break;
        }
    }

    private void closePicker() {
        Fragment picker = getChildFragmentManager().findFragmentById(R.id.fl_diy_pick);
        if (picker != null) {
            // commitAllowingStateLoss does not throw if the fragment state has already been saved;
            // this method also runs from an RxBus event.
            getChildFragmentManager().beginTransaction().remove(picker).commitAllowingStateLoss();
        }
        pickContainer.setVisibility(View.GONE);
    }

    /**
     * Each selected row is reported, removed from the DAO by its name, and has the file at its url
     * deleted.
     */
    private void deleteSelected() {
        SaveRingDao dao = new SaveRingDao(getActivity());
        for (SaveRingEntity ring : rings) {
            if (Boolean.TRUE.equals(ring.getSelect())) {
                EventReporter.getInstance().reportEventWithLabel("click_myDiy_deleteRing", getPageName());
                dao.deleteByName(ring.getName());
                new File(ring.getUrl()).delete();
            }
        }
        // Reloading first lets setEditing clear the flags on the rows that remain.
        loadRings();
        setEditing(false);
        // Resets MyDiyActivity's edit button.
        RxBus.getInstance().post(getActivity());
    }

    private void chooseRingType(final SaveRingEntity ring) {
        EventReporter.getInstance().reportEventWithLabel("click_myDiy_setRing", getPageName());
        // Choice 0 sets the file as ringtone; any other choice sets it as alarm.
        new AlertDialog.Builder(getActivity()).setItems(R.array.diy_set_types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventReporter.getInstance().reportEventWithLabel(which == 0 ? "click_myDiyset_ring_tone" : "click_myDiyset_alarm", getPageName());
                RingtoneSetter.getInstance().setRingFromFile(new File(ring.getUrl()), getActivity(),
                        which == 0 ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_ALARM);
            }
        }).show();
    }

    /**
     * Reads the fragment's rings and editing fields directly instead of keeping a copy of its own.
     */
    private class DiyRingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rings.size();
        }

        @Override
        public Object getItem(int position) {
            return rings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, which shift after a reload or a delete.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused, and every field and listener is set again below, so a
            // reused row keeps nothing from the ring it showed before.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_diy_ring, parent, false);
            }
            final SaveRingEntity ring = rings.get(position);
            CheckBox select = (CheckBox) view.findViewById(R.id.cb_diy_select);
            TextView name = (TextView) view.findViewById(R.id.tv_diy_name);
            // Checkboxes only show in edit mode, but their checked state follows the select flag
            // either way.
            select.setVisibility(editing ? View.VISIBLE : View.GONE);
            select.setChecked(Boolean.TRUE.equals(ring.getSelect()));
            name.setText(ring.getName());
            // The playing row's name is drawn in the theme colour, the others in the title colour.
            name.setTextColor(getResources().getColor("1".equals(ring.getIsPlay()) ? R.color.theme_color : R.color.title_color));
            ((TextView) view.findViewById(R.id.tv_diy_time)).setText(ring.getTime());
            // The listeners are bound again on each call and capture this position's ring, so a
            // reused row acts on the ring it now shows.
            view.findViewById(R.id.tv_diy_set).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseRingType(ring);
                }
            });
            view.findViewById(R.id.tv_diy_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareDialog(getActivity(), ring.getShareUrl(), ring.getName(), ring.getName(), null,
                            getPageName(), "", "click_share", null).show();
                }
            });
            view.findViewById(R.id.tv_diy_cut).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.getInstance().reportEventWithLabel("click_myDiy_cut", getPageName());
                    // ACTION_EDIT with the file's Uri, made explicit by setClass, so only
                    // EditRingActivity receives it.
                    Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(ring.getUrl())));
                    intent.setClass(getActivity(), EditRingActivity.class);
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
