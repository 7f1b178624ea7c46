/*
 * Attaches a TextWatcher that rewrites the field's text as digits grouped in fours.
 */
package com.weldaza.fma.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextUtils {
    /**
     * Keeps a card number grouped in fours while it is typed: "4111111111" reads "4111 1111 11".
     */
    public static void addCardNumberFormatter(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Set while the text is being replaced, because replace() runs afterTextChanged again.
            // The flag ends that nested call at once and so prevents endless recursion.
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                // Any non-digit is dropped, including the spaces added on an earlier pass and
                // pasted dashes, so the grouping is always rebuilt from the digits alone.
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    // A space goes before the digits at index 4, 8, 12 and so on. "411111" becomes
                    // "4111 11".
                    if (i > 0 && i % 4 == 0) {
                        grouped.append(' ');
                    }
                    grouped.append(digits.charAt(i));
                }
                // The text is written back only when it differs from the grouped form. This also
                // stops the loop once the text is already formatted.
                if (!grouped.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), grouped);
                    formatting = false;
                }
            }
        });
    }
}
