/*
 * Keeps emoji out of the text field with an input filter that both constructors install. Each
 * insertion is scanned char by char. If any char counts as emoji, the whole insertion is replaced
 * by nothing and a short toast is shown.
 */
package com.ixtetia.international.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * An EditText that refuses emoji: typed or pasted text holding an emoji is dropped with a toast.
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        this(context, null);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the inserted range start..end is checked; text already in dest is left
                // alone.
                for (int i = start; i < end; i++) {
                    if (isEmoji(source.charAt(i))) {
                        Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
                        // Returning an empty string drops the entire insertion, so a paste of
                        // three letters and one matching symbol inserts none of them; null keeps
                        // the input as typed.
                        return "";
                    }
                }
                return null;
            }
        }});
    }

    /** Surrogates (emoji outside the BMP) and the BMP's symbol blocks used for emoji. */
    private static boolean isEmoji(char c) {
        // Any half of a surrogate pair matches, so every character outside the BMP is refused, not
        // only emoji.
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0x200D || c == 0xFE0F;
    }
}
