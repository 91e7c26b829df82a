/*
 * A dialog with one vertical radio button per label. Checking a button reports its position to the
 * listener and closes the dialog. selectIndex presets the checked button with the listener
 * detached, so the preset neither reports a choice nor closes the dialog.
 */
package com.brabefen.mrstudio.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brabefen.ahstudio.R;

import java.util.ArrayList;

public class SingleChoiceDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {
    private OnChoiceListener listener = null;
    private RadioGroup group = null;
    private ArrayList<RadioButton> buttons = null;
    private int selectedIndex = 0;

    public SingleChoiceDialog(Context context, String[] labels) {
        super(context, R.style.common_dlg);
        group = new RadioGroup(context);
        setContentView(group);
        group.setOrientation(RadioGroup.VERTICAL);
        group.setOnCheckedChangeListener(this);
        buildButtons(labels);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup gives each added button without an id a generated one, and checkedId is
        // matched against those ids to recover the position. For example, checking the third
        // button reports 1 after... rather, it reports 2.
        if (listener != null) {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).getId() == checkedId) {
                    listener.onChoice(i);
                    break;
                }
            }
        }
        // The dialog closes on every check change that arrives while the listener is attached,
        // even when no OnChoiceListener is set.
        dismiss();
    }

    public void selectIndex(int index) {
        // Detaching the listener keeps clearCheck and setChecked from calling onCheckedChanged.
        // The finally block restores it even if the index is negative and get throws.
        group.setOnCheckedChangeListener(null);
        try {
            group.clearCheck();
            // An index at or beyond the button count leaves nothing checked. For example, index 3
            // with three labels clears the check.
            if (index < buttons.size()) {
                buttons.get(index).setChecked(true);
            }
        } finally {
            group.setOnCheckedChangeListener(this);
        }
    }

    public void setListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    private void buildButtons(String[] labels) {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        params.setMargins(5, 10, 5, 10);
        buttons = new ArrayList<>();
        // An empty label array produces an empty group, so no choice can be made.
        for (String label : labels) {
            RadioButton button = new RadioButton(getContext());
            button.setText(label);
            buttons.add(button);
            group.addView(button, params);
        }
    }

    public interface OnChoiceListener {
        void onChoice(int selectedIndex);
    }
}
