/*
 * Common base for a form question: it keeps the context, question, answer, theme colours and
 * target layouts, and adds its views into llMain in call order. The constructor registers a
 * validation callback on the answer that shows or hides tvError, so a subclass only has to call
 * addErrorView while building to get error display. addQuestion is the abstract entry point where
 * subclasses build their views.
 */
package com.telmelix.android.kiosk.forms.questions;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.callback.FormAnswerValidationCallback;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.base.listener.FormHandleCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public abstract class BaseQuestion
{
	protected final DBFormQuestionModel question;

	protected final Context				 context;

	protected final LayoutInflater		 inflater;

	protected final FormHandleCallback	 formHandleCallback;

	protected final CardView			 cardView;

	protected final LinearLayout		 rootLayout, llMain;

	protected int						 themeBgColor, themeScreenColor, themeTextColor;

	protected final FormAnswer			 answer;

	protected TextView					 tvError;

	public BaseQuestion(Context context, DBFormQuestionModel question, FormAnswer answer, int themeBgColor, int themeScreenColor, int themeTextColor, LinearLayout rootLayout, CardView cardView, LinearLayout llMain, FormHandleCallback formHandleCallback)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.question = question;
		this.answer = answer;
		this.themeBgColor = themeBgColor;
		this.themeScreenColor = themeScreenColor;
		this.themeTextColor = themeTextColor;
		this.rootLayout = rootLayout;
		this.cardView = cardView;
		this.llMain = llMain;
		this.formHandleCallback = formHandleCallback;

		// With no answer, no callback is set, and validation results never reach tvError.
		if(answer != null)
			answer.callback = new FormAnswerValidationCallback()
		{
			@Override
			public void onError()
			{
				onValidationError();
			}

			@Override
			public void onSuccess()
			{
				onValidationSuccess();
			}
		};
	}

	protected void onValidationError()
	{
		// Both handlers do nothing until addErrorView has created tvError.
		if(tvError != null)
		{
			// For example, a reason of "Required" shows "Error : Required".
			final String errorMsg = "Error : " + answer.reason;
			tvError.setText(errorMsg);
			tvError.setVisibility(View.VISIBLE);
		}
	}

	protected void onValidationSuccess()
	{
		if(tvError != null)
			tvError.setVisibility(View.GONE);
	}

	protected void addErrorView()
	{
		// Creates the error label with empty text, which onValidationError fills in later.
		addErrorView("");
	}

	protected void addErrorView(String message)
	{
		tvError = addTextView(message, 14, R.color.vp_red);
	}

	protected TextView addTextView(String message, int fontSize, int labelColor)
	{
		// The label is inflated with llMain as parent for layout params but not attached, then
		// added at the end, so labels appear below the views added earlier.
		final TextView tvLabel = (TextView) inflater.inflate(R.layout.form_textview, llMain, false);

		final int space = Math.round(tvLabel.getResources().getDimension(R.dimen.space_4));
		ViewUtils.applyMargin(tvLabel, new BoxSpace(space));

		tvLabel.setText(message);

		tvLabel.setTextColor(ContextCompat.getColor(context, labelColor));
		ScaleFactorUtils.setTextSize(context, tvLabel, TypedValue.COMPLEX_UNIT_SP, fontSize);

		llMain.addView(tvLabel);

		return tvLabel;
	}

	protected void hideSoftKeyboard(View view)
	{
		if(view != null)
		{
			// Hides the soft keyboard for the window holding the view; a null view is ignored.
			final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Empty default that subclasses may override.
	 */
	protected void validateQuestion()
	{

	}

	public abstract void addQuestion();
}
