/*
 * Asks for a name for a saved audio file and returns it through the caller's Message. On confirm,
 * the trimmed name goes into message.obj, and the message is sent to its target only if the name
 * is non-empty and no file with that name exists in the matching folder. saveType picks both that
 * folder (CUT_DIR for the one compared label, RECORD_DIR otherwise) and which confirm and cancel
 * events are reported. Cancel closes the dialog without sending anything.
 */
package com.elmevia.dialog;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevia.R;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.RingtoneSetter;
import com.elmevia.util.AudioFileTypes;

import java.io.File;

public class SaveDialog extends BaseDialog implements View.OnClickListener {
    private TextView leftButton;
    private TextView rightButton;
    private EditText titleEdit;
    private ImageView deleteButton;

    /**
     * Sent only from a successful confirm, just before dismiss; its target receives the name as
     * obj.
     */
    private Message message;
    private String defaultName;
    /**
     * Compared with equals, so it must not be null. Any value other than the one compared label
     * counts as a recording.
     */
    private String saveType;

    public SaveDialog(@NonNull Context context, Message message, String defaultName, String saveType) {
        super(context, R.style.prompt_dialog);
        this.message = message;
        this.defaultName = defaultName;
        this.saveType = saveType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                if (saveType.equals("我的DIY-剪辑")) {
                    EventReporter.getInstance().reportEventWithLabel("click_cutAlert_confirm", saveType);
                } else {
                    EventReporter.getInstance().reportEventWithLabel("click_recordAlert_confirm", saveType);
                }
                // obj is set before validation, so a refused name still sits in message.obj until
                // the next confirm.
                message.obj = titleEdit.getText().toString().trim();
                // The empty check uses the trimmed name, so a name of only spaces is refused too.
                if (TextUtils.isEmpty(message.obj.toString())) {
                    Toast.makeText(getContext(), "您的大作还没有名字呢!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Duplicates are checked in the folder of the type being saved.
                if (fileExists(message.obj.toString(), saveType.equals("我的DIY-剪辑") ? AudioFileTypes.Folders.CUT_DIR : AudioFileTypes.Folders.RECORD_DIR)) {
                    Toast.makeText(getContext(), "文件名已存在,请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends before dismissing; the finish event is reported only on this path.
                message.sendToTarget();
                dismiss();
                EventReporter.getInstance().reportEventWithLabel("click_finish_button", saveType);
                break;

            case R.id.btn_left:
                // Closes without sending the message, so the target never hears about a cancel.
                dismiss();
                if (saveType.equals("我的DIY-剪辑")) {
                    EventReporter.getInstance().reportEventWithLabel("click_cutAlert_cancel", saveType);
                } else {
                    EventReporter.getInstance().reportEventWithLabel("click_recordAlert_cancel", saveType);
                }
                break;

            case R.id.iv_delete:
                // Only clears the text; a confirm right after is refused as an empty name.
                titleEdit.setText("");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_save;
    }

    @Override
    protected void initViews() {
        titleEdit = findView(R.id.et_title);
        leftButton = findView(R.id.btn_left);
        rightButton = findView(R.id.btn_right);
        deleteButton = findView(R.id.iv_delete);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Prefills the default name and places the cursor after it.
        titleEdit.setText(defaultName);
        titleEdit.setSelection(titleEdit.getText().length());
    }

    /**
     * Creates dir and any missing parents as a side effect, then checks dir + "/" + title +
     * suffix. The suffix is .wav for the record, cut and wav folders, .mp3 for the mp3 folder and
     * empty otherwise. For example, title "demo" in CUT_DIR checks CUT_DIR + "/demo.wav".
     */
    public Boolean fileExists(String title, String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String suffix = "";
        if (dir.equals(AudioFileTypes.Folders.RECORD_DIR) || dir.equals(AudioFileTypes.Folders.CUT_DIR)) {
            suffix = ".wav";
        } else if (dir.equals(AudioFileTypes.Folders.WAV_DIR)) {
            suffix = ".wav";
        } else if (dir.equals(AudioFileTypes.Folders.MP3_DIR)) {
            suffix = ".mp3";
        }
        String path = dir + "/" + title + suffix;
        return RingtoneSetter.fileExists(path);
    }
}
