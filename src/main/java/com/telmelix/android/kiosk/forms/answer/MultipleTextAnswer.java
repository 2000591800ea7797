/*
 * Collects chosen text options as strings, plus an optional "other" text.
 */
package com.telmelix.android.kiosk.forms.answer;

import android.text.TextUtils;

import com.telmelix.android.kiosk.model.ui.print.PrintData;

import java.util.List;

public class MultipleTextAnswer extends BaseMultipleAnswer<String>
{
    @Override
    boolean equals (String answer1, String answer2)
    {
        // Plain string equality, so options differing only in case count as different answers.
        return answer1.equals(answer2);
    }

    @Override
    public boolean invalidAnswer ()
    {
        return false;
    }

    @Override
    public void addPrintContent (List<PrintData.BasePrintContent> printContents)
    {
        // Empty options are skipped. The "other" text prints last, and only when it is selected
        // and not empty.
        for (String str : listAnswer)
        {
            if (TextUtils.isEmpty(str)) continue;

            PrintData.addPrintTextContent(printContents, str);
        }

        if (isOtherSelected && !TextUtils.isEmpty(other))
        {
            PrintData.addPrintTextContent(printContents, other);
        }
    }
}
