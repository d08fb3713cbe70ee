/*
 * EditText that undoes any insertion of two or more characters containing a character outside the
 * allowed set, shows a toast and puts the cursor at the end. beforeTextChanged saves the text, and
 * onTextChanged checks only the inserted range and restores the saved text. suppressChange makes
 * the watcher skip the callbacks fired by its own setText.
 */
package com.galvizo.babygrowth.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galvizo.babygrowth.app.AppHelper;

public class ContainsEmojiEditText extends EditText {
    private Context context;
    // 文本变化前的光标位置
    private int lastSelectionEnd;
    private String lastText;// 文本变化前的内容
    // 为true时忽略下一次文本变化（由setText恢复文本时触发）
    private boolean suppressChange;

    public ContainsEmojiEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addEmojiWatcher();
    }

    private void addEmojiWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!suppressChange) {
                    lastSelectionEnd = getSelectionEnd(); // 标记改变前的位置
                    lastText = s.toString();// 将改变前的文本内容保存到lastText中
                }
            }

            // s：改变后的字符序列，start：字符起始位置，before：表示被改变的字符数量，count：当前添加的字符数量
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!suppressChange) {
                    // 新增至少两个字符且其中含有表情时，恢复为改变前的文本
                    if (count >= 2 && containsEmoji(s.subSequence(start, start + count).toString())) {
                        // Set before setText so the callbacks it triggers skip both the save and
                        // the check.
                        suppressChange = true; // 避免setText后循环调用beforeTextChanged,onTextChanged
                        AppHelper.showToast("不支持输入Emoji表情符号");
                        setText(lastText);
                        CharSequence text = getText();
                        // 确保光标始终显示在文本最末端
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                } else {
                    // Cleared on the first onTextChanged after setText, so later edits are checked
                    // again.
                    suppressChange = false; // setText引起的这次变化已跳过，恢复监听
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 判断字符是否为有效的普通字符
    private static boolean isValidChar(char c) {
        // Rejects control chars below 0x20 other than tab, LF and CR, the surrogate halves 0xD800
        // to 0xDFFF, and 0xFFFE and 0xFFFF, so every char of a surrogate pair fails.
        return (c == 0) || (c == 0x9) || (c == 0xA) || (c == 0xD) || ((c >= 0x20)
                && (c <= 0xD7FF)) || ((c >= 0xE000) && (c <= 0xFFFD)) || ((c >= 0x10000)
                && (c <= 0x10FFFF));
    }

    // 字符串中存在无效字符时视为包含表情
    public static boolean containsEmoji(String source) {
        // Stops at the first rejected char; an empty string returns false.
        boolean containsEmoji = false;
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) {
                containsEmoji = true;
                break;
            }
        }
        return containsEmoji;
    }
}
