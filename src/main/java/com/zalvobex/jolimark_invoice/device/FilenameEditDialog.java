/*
 * A dialog that edits a file name in an EditText with confirm, cancel and delete controls. Outside
 * touches do not close it. The caller sets one click listener for all three controls and reads the
 * trimmed text back.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;

public class FilenameEditDialog extends DialogBase {

    private Button confirmButton, cancelButton;
    private TextView hintTextView, deleteTextView;
    private EditText editText;

    public FilenameEditDialog(Context context) {
        super(context);
        // Overrides the base default of true, so only the buttons or the back key can close this
        // dialog.
        setCanceledOnTouchOutside(false);
        deleteTextView = getDialog().findViewById(R.id.delete_tv);
        editText = getDialog().findViewById(R.id.et_second);
        hintTextView = getDialog().findViewById(R.id.tv_hint);
        // The ids bt_confirm1 and bt_cancel1 differ from the ones the base class binds, so nothing
        // here dismisses automatically. The caller's listener has to call dismiss().
        confirmButton = getDialog().findViewById(R.id.bt_confirm1);
        cancelButton = getDialog().findViewById(R.id.bt_cancel1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_filename_edit;
    }


    /**
     * One listener serves all three views, so it should tell them apart by view id.
     */
    public void setClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
        deleteTextView.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    public void setFilename(String string) {
        editText.setText(string);
        // Moves the cursor to the end of the new text, for example to position 8 after "abc.jpeg".
        editText.setSelection(editText.length());
    }

    public void setInitialText(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    public void clearText() {
        editText.setText("");
    }

    public String  getText() {
       // Leading and trailing spaces are removed, so input of only spaces returns an empty string.
       return editText.getText().toString().trim();
    }


}
