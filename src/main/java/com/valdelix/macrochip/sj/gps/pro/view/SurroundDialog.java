/*
 * Shows a dialog that asks for a whole-number radius and hands it to an OnInputListener. onCreate
 * inflates dialog_surround, turns off cancellation so back presses and outside touches do not
 * close it, and wires three handlers. Cancel simply dismisses, a text watcher enables confirm only
 * while the field holds text, and confirm validates the text and reports it. Set the listener with
 * setOnInputListener, which returns the dialog for chaining, before the user confirms; without
 * one, a valid radius is neither reported nor closes the dialog.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

public class SurroundDialog extends Dialog {

    private Context context;

    /**
     * Inclusive bounds checked on confirm: 5 and 100 pass, while 4 and 101 are rejected.
     */
    private static final int RADIUS_MIN = 5;
    private static final int RADIUS_MIX = 100;

    public SurroundDialog(Context context) {
        super(context, R.style.surroundDialog);
        this.context = context;
    }

    private View contentView;
    private EditText contentEt;
    private Button cancelBtn;
    private Button confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_surround, null);
        setContentView(contentView);
        setCancelable(false);
        contentEt = contentView.findViewById(R.id.content_et);
        cancelBtn = contentView.findViewById(R.id.cancel_btn);
        confirmBtn = contentView.findViewById(R.id.confirm_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only emptiness is checked here; whether the text is a number in range is left to
                // the confirm handler, and until the first edit the button keeps whatever enabled
                // state the layout gives it.
                if (editable.length() > 0) {
                    confirmBtn.setEnabled(true);
                } else {
                    confirmBtn.setEnabled(false);
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = contentEt.getText().toString();
                // Text that ObjectUtils.isInt rejects and a number outside 5 to 100 both show the
                // same toast, so that message has to cover both cases.
                if (ObjectUtils.isInt(content)) {
                    int radius = Integer.valueOf(content);
                    if (radius >= RADIUS_MIN && radius <= RADIUS_MIX) {
                        // dismiss sits inside the listener check, so the dialog stays open after a
                        // valid entry when no listener is set.
                        if (onInputListener != null) {
                            onInputListener.onInput(radius);
                            dismiss();
                        }
                    } else {
                        Toast.makeText(context, R.string.radius_should_not_be_greater_than, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.radius_should_not_be_greater_than, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public SurroundDialog setOnInputListener(OnInputListener listener) {
        this.onInputListener = listener;
        return this;
    }

    private OnInputListener onInputListener;

    public interface OnInputListener {
        void onInput(int radius);
    }

}
