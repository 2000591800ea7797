/*
 * Base for questions that are answered by typing into one EditText. etText is never assigned in
 * this class, so a subclass must set it before the helpers have any effect. The empty TextWatcher
 * hooks let subclasses react to typing. The hint, input type and line setters, and getText, check
 * etText for null first. The resource-id overloads resolve the string through LocalizeStringUtils
 * and then call the String versions.
 */
package com.telmelix.android.kiosk.forms.questions;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.ui.base.listener.FormHandleCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public abstract class BaseEditTextQuestion extends BaseQuestion implements TextWatcher
{
	protected EditText etText;

	public BaseEditTextQuestion(Context context, DBFormQuestionModel question, FormAnswer answer, int themePrimaryColor, int themeSecondaryColor, int themeHeadingColor, LinearLayout rootLayout, CardView cardView, LinearLayout llMain, FormHandleCallback updateSelectedInterface)
	{
		super(context, question, answer, themePrimaryColor, themeSecondaryColor, themeHeadingColor, rootLayout, cardView, llMain, updateSelectedInterface);
	}

	/**
	 * The hooks are empty so that subclasses override only the callback they need.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	public String getText()
	{
		if(etText == null)
			return "";

		// Surrounding whitespace is dropped, so an input of only spaces reads as an empty answer.
		return etText.getText().toString().trim();
	}

	public void setText(int resId)
	{
		setText(LocalizeStringUtils.getString(context, resId));
	}

	public void setText(String text)
	{
		ViewUtils.setText(etText, text, false);
	}

	public void setHint(int resId)
	{
		setHint(LocalizeStringUtils.getString(context, resId));
	}

	public void setHint(String hint)
	{
		if(etText != null)
			etText.setHint(hint);
	}

	public void setInputType(int inputType)
	{
		if(etText != null)
			etText.setInputType(inputType);
	}

	public void setLines(int lines)
	{
		if(etText != null)
			etText.setLines(lines);
	}

	public void setMaxLines(int maxLines)
	{
		// Builds radio-group or checkbox lists for a choice question whose option type T is left
		// to subclasses, plus an optional free-text "other" entry that appears only when a hint is
		// given. Subclasses decide which options are blank, how they are labelled and which are
		// preselected, and they receive every selection change through the onUpdate callbacks.
		// Typing into the other field turns on its radio button or checkbox, and checking that
		// entry moves focus to the field. FormUtils.addCustomKeyboard is given the theme colours
		// and the watcher that keeps the field and its button in sync.
		if(etText != null)
			etText.setMaxLines(maxLines);
	}
}
