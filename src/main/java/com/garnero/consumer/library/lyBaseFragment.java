/*
 * A base fragment that gives subclasses a form helper, which shows or hides a label depending on
 * whether its field holds text. Views are looked up in the public fragment view, which a subclass
 * must assign before calling initTextField.
 */
package com.garnero.consumer.library;

import android.app.Activity;
import android.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

abstract public class lyBaseFragment extends Fragment {
    /**
     * This is the root view for every lookup; it is null until a subclass sets it, and
     * initTextField needs it.
     */
    public View fragment;

    /**
     * Shows label labelId only while field fieldId holds non-blank text. Both are looked up inside
     * fragment, not the activity.
     */
    public void initTextField(int fieldId, final int labelId) {

        EditText inputText = (EditText) fragment.findViewById(fieldId);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is looked up again on each text change, in the fragment's view rather
                // than the activity.
                TextView label = (TextView) fragment.findViewById(labelId);
                if (s == null || "".equals(s.toString().trim())) {
                    label.setVisibility(View.INVISIBLE);
                } else {
                    label.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    protected void sendBatchUserAgentsDetails(Activity activity) {

    }
}
