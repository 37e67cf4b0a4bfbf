/*
 * Lets the user pick which sound slots (ringtone, notification, alarm) one ring is set as, then
 * applies each pick. Checkbox toggles add or remove RingtoneManager type constants in
 * selectedTypes. On confirm, an Observable emits every selected type and reports a click event for
 * each. Its subscriber calls RingtoneSetter.downloadAndSetRing once per emitted type. initViews
 * must run before any checkbox or button callback, since it creates the map those callbacks read.
 */
package com.elmevia.dialog;

import android.content.Context;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.elmevia.R;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.RingtoneSetter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SetRingDialog extends BaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox ringCheckBox, smsCheckBox, alarmCheckBox;
    private TextView confirmView, cancelView;


    // Selected ring types: 1 = ringtone, 2 = notification, 4 = alarm
    Map<Integer, Integer> selectedTypes;
    /**
     * These identify the ring and the page it came from, and they go unchanged to both the event
     * report and RingtoneSetter.
     */
    private String ringId, ringName, source;

    public SetRingDialog(@NonNull Context context, String ringId, String ringName, String source) {
        super(context, R.style.open_dialog);
        this.ringId = ringId;
        this.ringName = ringName;
        this.source = source;
    }

    @Override
    protected void initViews() {
        ringCheckBox = findView(R.id.cb_ring_tong);
        smsCheckBox = findView(R.id.cb_sms);
        alarmCheckBox = findView(R.id.cb_alarm);
        confirmView = findView(R.id.tv_confirm);
        cancelView = findView(R.id.tv_cancel);
        ringCheckBox.setOnCheckedChangeListener(this);
        smsCheckBox.setOnCheckedChangeListener(this);
        alarmCheckBox.setOnCheckedChangeListener(this);
        // The map is created here rather than in the constructor; the check listeners set above
        // fire only on user toggles, which come after this runs.
        selectedTypes = new HashMap<>();
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Key and value are the same type constant, so the map acts as a set: rechecking a box
        // overwrites its entry and each type appears at most once.
        switch (buttonView.getId()) {
            case R.id.cb_ring_tong: {
                if (isChecked) {
                    selectedTypes.put(RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_RINGTONE);
                } else {
                    selectedTypes.remove(RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case R.id.cb_sms: {
                if (isChecked) {
                    selectedTypes.put(RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    selectedTypes.remove(RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case R.id.cb_alarm: {
                if (isChecked) {
                    selectedTypes.put(RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_ALARM);
                } else {
                    selectedTypes.remove(RingtoneManager.TYPE_ALARM);
                }
            }
            break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // No scheduler is given, so the create block and the consumer run synchronously on
                // the click thread and interleave. Each onNext runs accept before that type's
                // event is reported, and the order of types follows HashMap iteration, which is
                // not defined.
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        Iterator<Map.Entry<Integer, Integer>> iterator = selectedTypes.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, Integer> e2 = iterator.next();
                            e.onNext(e2.getValue());
                            // Any value other than ringtone or notification is reported as
                            // click_set_alarm. The details end with a trailing pipe, so ring 42
                            // named Bell gives "42|Bell|".
                            EventReporter.getInstance().reportEventWithDetails(e2.getValue() == RingtoneManager.TYPE_RINGTONE ? "click_set_ring_tone" : e2.getValue() == RingtoneManager.TYPE_NOTIFICATION ? "click_set_notification" : "click_set_alarm", source, ringId + "|" + ringName + "|");
                        }
                    }
                }).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        RingtoneSetter.getInstance().downloadAndSetRing(getContext(), ringId, ringName, source, integer, false);
                        // dismiss runs after every emitted type, so with two boxes checked it is
                        // called twice. With none checked nothing is emitted and the dialog stays
                        // open.
                        dismiss();
                    }
                });
                break;
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_set_ring;
    }
}
