/*
 * Holds one text answer, or the "other" text when that choice is selected.
 */
package com.telmelix.android.kiosk.forms.answer;

import android.text.TextUtils;

import com.telmelix.android.kiosk.model.ui.print.PrintData;

import java.util.List;

public class SingleTextAnswer extends BaseOtherTextAnswer
{
    public String text;

    @Override
    public boolean invalidAnswer ()
    {
        // Invalid only when text was entered and not flagged valid. Empty text is never invalid.
        return !TextUtils.isEmpty(text) && !isValid;
    }

    @Override
    public void addPrintContent (List<PrintData.BasePrintContent> printContents)
    {
        // When "other" is selected its text is printed instead of the chosen text.
        PrintData.addPrintTextContent(printContents, isOtherSelected ? other : text);
    }
}
