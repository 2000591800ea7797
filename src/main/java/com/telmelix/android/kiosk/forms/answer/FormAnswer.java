/*
 * Base for every answer type. It carries the answer's view, a validity flag with its reason, and a
 * validation callback. Each subclass decides what it prints and when it counts as invalid.
 */
package com.telmelix.android.kiosk.forms.answer;

import android.view.View;

import com.telmelix.android.kiosk.forms.callback.FormAnswerValidationCallback;
import com.telmelix.android.kiosk.model.ui.print.PrintData;

import java.util.List;

public abstract class FormAnswer
{
    public View view;
    public boolean                    isValid;
    public String reason;
    public FormAnswerValidationCallback callback;

    public abstract void addPrintContent (List<PrintData.BasePrintContent> printContents);

    /**
     * True means the answer must be rejected. Each subclass sets its own rule, and several combine
     * a non-empty value with isValid being false.
     */
    public abstract boolean invalidAnswer ();
}
