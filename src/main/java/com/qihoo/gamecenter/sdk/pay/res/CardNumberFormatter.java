/*
 * Formats a card-number field so digits appear in groups of four, separated by single spaces,
 * while the user types. applyCardNumberFormat limits input to digits and spaces and caps the
 * length at the digit count plus separators. It then attaches a TextWatcher that rebuilds the
 * grouped text after each change and shifts the cursor past spaces that were inserted or removed.
 * The watcher detaches itself around its own setText so the rewrite does not trigger it again.
 */
package com.qihoo.gamecenter.sdk.pay.res;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.inputmethod.EditorInfo;

import com.qihoo.gamecenter.sdk.common.view.CustEditText;

public final class CardNumberFormatter
{
    private static CardNumberFormatter instance;

    private CardNumberFormatter()
    {
    }

    /**
     * Creates the instance on first call. It has no fields, so all per-field state lives in each
     * attached watcher.
     */
    public static CardNumberFormatter getInstance()
    {
        if (instance == null)
        {
            instance = new CardNumberFormatter();
        }
        return instance;
    }

    public final void applyCardNumberFormat(final CustEditText editTextview, int maxDigitCount)
    {
        editTextview.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        editTextview.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The cap is the digits plus one space per four digits, minus one when the last group is
        // full, because no space follows it. For example 16 digits give 16+4-1=19, and 19 digits
        // give 19+4=23 (four full groups and a group of three).
        int maxLength = maxDigitCount + maxDigitCount / 4;
        if (maxDigitCount % 4 == 0)
        {
            maxLength--;
        }
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        editTextview.setFilters(filterArray);
        editTextview.refreshState();
        editTextview.refreshDisplay();
        editTextview.addTextChangedListener(
                new TextWatcher()
                {
                    // Number of characters the last edit replaced, captured in beforeTextChanged.
                    // It is 0 for a pure insertion and 1 after a single backspace.
                    private int beforeLength = 0;

                    @Override
                    public final void afterTextChanged(Editable s)
                    {
                        int cusorPos = 0;
                        // Removed before setText below and re-added at the end, so the rewrite
                        // does not re-enter this method.
                        editTextview.removeTextChangedListener(this);
                        StringBuilder modifedStrBuilder = new StringBuilder();
                        int count = 0;
                        // Drops every existing space and puts one before each digit after the 4th,
                        // 8th, 12th and so on. Typing a fifth digit into "1234" gives "12345",
                        // which becomes "1234 5".
                        for (int i = 0; i < s.length(); i++)
                        {
                            if (s.charAt(i) == ' ')
                            {
                                continue;
                            }
                            else if (count % 4 == 0 && count > 0) // 每4个数字插入一空格
                            {
                                modifedStrBuilder.append(' ');
                            }
                            modifedStrBuilder.append(s.charAt(i));
                            count++;
                        }
                        String modifiedStr = modifedStrBuilder.toString();
                        int beforeCount = s.length();
                        int afterCount = modifiedStr.length();
                        int selectStart = editTextview.getSelectionStart();
                        // cusorPos is an offset added to the old selection. At the end of the text
                        // it becomes the growth in length: "12345" (5) becomes "1234 5" (6), so
                        // the cursor moves from 5 to 6.
                        if (selectStart == beforeCount) // 当前光标位置为输入结尾,则经过格式化字符串的末尾应为结束输入的正确位置
                        {
                            cusorPos = afterCount - beforeCount;
                        }
                        else if (selectStart < beforeCount && selectStart > 1) // 当前光标位置为编辑时,则在逐字符插入时,光标应自动跳到空格后边的真正可输入位置.
                        {
                            if (beforeLength > 0)
                            {
                                // The loop runs once, checking the character just before the
                                // cursor in the new text. If it is a space, the cursor moves back
                                // one so it sits before the space.
                                if (beforeLength == 1) // 按退格键删除
                                {
                                    for (int i = 0; i < beforeLength; i++)
                                    {
                                        if (modifiedStr.charAt(selectStart - 1 - i) == ' ')
                                        {
                                            --cusorPos;
                                        }
                                    }
                                }
                                else if (beforeLength > 1 && selectStart % 5 == 0) // 跳过空格删除
                                {
                                    cusorPos = -1;
                                }
                            }
                            else if (selectStart % 5 == 0)
                            {
                                cusorPos = 1;
                            }
                        }
                        editTextview.setText(modifiedStr);
                        editTextview.setSelection(selectStart + cusorPos);
                        editTextview.refreshState();
                        editTextview.refreshDisplay();
                        editTextview.addTextChangedListener(this);
                    }

                    @Override
                    public final void beforeTextChanged(CharSequence s, int start, int count,
                            int after)
                    {
                        // Records how many characters the coming edit replaces, for
                        // afterTextChanged to read.
                        beforeLength = count;
                    }

                    @Override
                    public final void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }
                }
        );
    }
}
