/*
 * Wraps an Android Dialog around the ast_mob_sdk_dialog_alert layout, finding its title, message,
 * input and two buttons by resource name once, in the constructor. Callers set the texts and
 * buttons, then call show. The setters change the views directly, so they also work while the
 * dialog is showing.
 */
package com.brarorio.ast.hwsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarorio.ast.hwsdk.activity.BaseActivity;

/**
 * The SDK's alert: a title, a message, an optional text field (shown by setHint) and up to two
 * buttons (shown by setPositive/setNegative). Layout ast_mob_sdk_dialog_alert.
 */
public class AstDialog {
    private final Dialog dialog;
    private final TextView title, info;
    private final EditText input;
    private final Button positive, negative;

    public AstDialog(Context context) {
        dialog = new Dialog(context);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root's own layout parameters from the XML are not
        // applied.
        View view = LayoutInflater.from(context).inflate(BaseActivity.getResIdByName(context, "layout", "ast_mob_sdk_dialog_alert"), null);
        dialog.setContentView(view);
        title = (TextView) view.findViewById(BaseActivity.getResIdByName(context, "id", "ast_dialog_title"));
        info = (TextView) view.findViewById(BaseActivity.getResIdByName(context, "id", "ast_dialog_info"));
        input = (EditText) view.findViewById(BaseActivity.getResIdByName(context, "id", "ast_dialog_input"));
        positive = (Button) view.findViewById(BaseActivity.getResIdByName(context, "id", "ast_dialog_positive"));
        negative = (Button) view.findViewById(BaseActivity.getResIdByName(context, "id", "ast_dialog_negative"));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setInfo(String text) {
        info.setText(text);
    }

    /** Shows the text field with this hint. */
    public void setHint(String hint) {
        input.setHint(hint);
        input.setVisibility(View.VISIBLE);
    }

    /** What was typed in the text field. */
    public String getHintInput() {
        // Gives an empty string when nothing was typed or the field was never shown.
        return input.getText().toString();
    }

    public void setPositive(String label, View.OnClickListener listener) {
        setButton(positive, label, listener);
    }

    public void setNegative(String label, View.OnClickListener listener) {
        setButton(negative, label, listener);
    }

    private void setButton(Button button, String label, View.OnClickListener listener) {
        button.setText(label);
        // A later call replaces both the label and the listener. A click does not dismiss the
        // dialog by itself, so the listener must call dismiss.
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Closes the wrapped Dialog; the same AstDialog can be shown again by calling show.
        dialog.dismiss();
    }
}
