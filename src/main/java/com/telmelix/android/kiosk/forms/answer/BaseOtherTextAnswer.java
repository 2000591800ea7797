/*
 * Adds an optional free-text "other" choice: a flag for whether it is chosen and the text typed
 * for it.
 */
package com.telmelix.android.kiosk.forms.answer;

public abstract class BaseOtherTextAnswer extends FormAnswer
{
    public boolean isOtherSelected;
    public String other;
}
