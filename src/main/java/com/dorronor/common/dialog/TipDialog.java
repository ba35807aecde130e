/*
 * A two-button dialog. The message and button wiring happen in onCreate, which runs on the first
 * show. setMessage and setSettextcolor must therefore be called before show to take effect, and
 * both return the dialog for chaining.
 */
package com.dorronor.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dorronor.waimai.R;

/**
 * A message with a confirm and a cancel button; each button closes the dialog and tells the
 * listener which one was pressed.
 */
public class TipDialog extends Dialog {

    public interface setTipDialogCilck {
        void setPositiveListener();

        void setNegativeListener();
    }

    /**
     * Lets the caller restyle the two buttons (text, colour) before the dialog shows.
     */
    public interface TipPositiveAndtipNegativecolor {
        void settingAllcolor(TextView positive, TextView negative);
    }

    private final setTipDialogCilck listener;
    /**
     * A null message leaves the message view empty.
     */
    private String message;
    private TipPositiveAndtipNegativecolor textColorSetter;

    public TipDialog(Context context, setTipDialogCilck listener) {
        super(context, R.style.Dialog);
        this.listener = listener;
    }

    public TipDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TipDialog setSettextcolor(TipPositiveAndtipNegativecolor setter) {
        this.textColorSetter = setter;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip_layout);
        ((TextView) findViewById(R.id.tv_tip_message)).setText(message);
        TextView positive = findViewById(R.id.tv_tip_positive);
        TextView negative = findViewById(R.id.tv_tip_negative);
        // The setter runs before the click listeners are set, so it may restyle the buttons, but
        // any click listener it sets is replaced.
        if (textColorSetter != null) {
            textColorSetter.settingAllcolor(positive, negative);
        }
        positive.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so a listener that opens another
            // dialog or screen does so after this one is gone. With a null listener, the buttons
            // only close the dialog.
            dismiss();
            if (listener != null) listener.setPositiveListener();
        });
        negative.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.setNegativeListener();
        });
    }
}
