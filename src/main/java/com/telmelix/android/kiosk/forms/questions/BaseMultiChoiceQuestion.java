package com.telmelix.android.kiosk.forms.questions;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.cardview.widget.CardView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.misc.util.FormUtils;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.base.listener.FormHandleCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

abstract class BaseMultiChoiceQuestion<T> extends BaseQuestion
{
	BaseMultiChoiceQuestion(Context context, DBFormQuestionModel question, FormAnswer answer, int themePrimaryColor, int themeSecondaryColor, int themeHeadingColor, LinearLayout rootLayout, CardView cardView, LinearLayout llMain, FormHandleCallback updateSelectedInterface)
	{
		super(context, question, answer, themePrimaryColor, themeSecondaryColor, themeHeadingColor, rootLayout, cardView, llMain, updateSelectedInterface);
	}

	void addMultiChoiceRadioButton(T[] options, int inputType, String otherHint, T selectedAnswer, String inputAnswer)
	{
		// Nothing is added when options is null or empty, even if an other hint is present.
		if(options != null && options.length > 0)
		{
			final int space = Math.round(llMain.getResources().getDimension(R.dimen.space_4));

			final LinearLayout llLayoutRadio = (LinearLayout) inflater.inflate(R.layout.form_radio_group, llMain, false);
			ViewUtils.applyMargin(llLayoutRadio, new BoxSpace(space));

			final RadioGroup radioGroup = llLayoutRadio.findViewById(R.id.radio_group);
			final EditText etOther = llLayoutRadio.findViewById(R.id.et_other);
			ViewUtils.applyMargin(etOther, new BoxSpace(space));
			// The other field stays hidden unless a hint turns it on below.
			etOther.setVisibility(View.GONE);

			// Ids start at 1 and advance for every option, including skipped blanks. For example,
			// options A, blank, C get ids 1 and 3, and the other entry gets 4.
			int i = 0;
			for(final T option : options)
			{
				i++;

				//  Adding option value into options.
				if(isEmpty(option))
					continue;
				addRadioButton(etOther, selectedAnswer, inputAnswer, radioGroup, option, "", i, false);
			}

			if(!TextUtils.isEmpty(otherHint))
			{
				i++;

				//  Adding other value into options.
				{
					etOther.setVisibility(View.VISIBLE);
					// The caller's input type applies only to the free-text field, not to the
					// fixed options.
					etOther.setInputType(inputType);
					addRadioButton(etOther, selectedAnswer, inputAnswer, radioGroup, null, otherHint, i, true);
				}
			}

			llMain.addView(llLayoutRadio);
		}
	}

	/**
	 * Inflates one radio button with the given id into the group. The other variant also wires
	 * etOther so that typing selects this button and reports the typed text. The saved selection
	 * is restored from isCheckedRadioButton, and the other button is checked only when its field
	 * already holds text.
	 */
	void addRadioButton(final EditText etOther, T selectedAnswer, final String inputAnswer, final RadioGroup rgRadio, final T option, final String text, final int id, final boolean isOther)
	{
		final RadioButton rb = (RadioButton) inflater.inflate(R.layout.form_radio_button, rgRadio, false);

		if(isOther)
		{
			rb.setId(id);
			rb.setText(text);

			//  Other input is a single line only
			etOther.setLines(1);
			etOther.setMaxLines(1);
			etOther.setHint(text);

			// A saved other answer is put into the field before the watcher is handed to
			// addCustomKeyboard.
			if(!TextUtils.isEmpty(inputAnswer))
				etOther.setText(inputAnswer);

			final TextWatcher textWatcher = new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{
					// Starting to type selects the other button, so the text belongs to a checked
					// choice.
					if(rgRadio.getCheckedRadioButtonId() != id)
						rgRadio.check(id);
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{

				}

				@Override
				public void afterTextChanged(Editable editable)
				{
					final String inputAnswer = getEditText(etOther);
					// After each edit, non-empty text selects the other button again, and the
					// current text is reported even when empty, so clearing the field still
					// updates the answer.
					if(!TextUtils.isEmpty(inputAnswer))
					{
						if(rgRadio.getCheckedRadioButtonId() != id)
							rgRadio.check(id);
					}
					onUpdateMultiChoiceRadioButton(null, inputAnswer, true);
				}
			};
			FormUtils.addCustomKeyboard(etOther, themeBgColor, themeScreenColor, themeTextColor, textWatcher);

			// The button is added before the check below, so the id belongs to a child of the
			// group.
			rgRadio.addView(rb);

			//  Check and default select radio button
			{
				final String editText = getEditText(etOther);
				if(!TextUtils.isEmpty(editText))
					if(isCheckedRadioButton(null, editText, true))
						rgRadio.check(id);
			}
		}
		else
		{
			rb.setId(id);
			rb.setText(getText(option));
			rgRadio.addView(rb);

			//  Find default selected radio button
			if(isCheckedRadioButton(option, null, false))
				rgRadio.check(id);
		}

		// The listener is attached after the default check, so restoring the saved selection does
		// not call onUpdateMultiChoiceRadioButton.
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				// Only the newly checked button reports; the button the group unchecks is ignored.
				if(b)
				{
					if(isOther)
					{
						// Clearing and then requesting focus puts the cursor in the other field
						// for typing.
						etOther.clearFocus();
						etOther.requestFocus();
						onUpdateMultiChoiceRadioButton(null, getEditText(etOther), true);
					}
					else
					{
						onUpdateMultiChoiceRadioButton(option, null, false);
					}
				}
			}
		});
	}

	/**
	 * Adds one checkbox for each non-blank option, then the other checkbox; inputAnswer only fills
	 * the other field.
	 */
	void addMultiChoiceCheckbox(T[] options, int inputType, String otherHint, String inputAnswer)
	{
		if(options != null && options.length > 0)
		{
			for(final T option : options)
			{
				//  Adding option value into options.
				if(isEmpty(option))
					continue;
				addCheckbox(option, inputAnswer, inputType, "", false);
			}

			if(!TextUtils.isEmpty(otherHint))
			{
				//  Adding other value into options.
				addCheckbox(null, inputAnswer, inputType, otherHint, true);
			}
		}
	}

	/**
	 * Inflates a checkbox into llMain. For the other option an EditText is added directly beneath
	 * it, and both the box and the field report through onUpdateMultiChoiceCheckbox.
	 */
	void addCheckbox(final T option, String inputAnswer, int inputType, String text, final boolean isOther)
	{
		final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.form_check_box, llMain, false);
		EditText etOther = null;

		if(isOther)
		{
			checkBox.setText(text);
			// The initial state is set before any listener is attached, so it does not report an
			// update.
			checkBox.setChecked(isCheckedCheckBox(checkBox, null, inputAnswer, true));
		}
		else
		{
			checkBox.setText(getText(option));
			checkBox.setChecked(isCheckedCheckBox(checkBox, option, null, false));
		}

		llMain.addView(checkBox);

		if(isOther)
		{
			//  Add edit text when this is other option
			etOther = (EditText) inflater.inflate(R.layout.form_edit_text, llMain, false);
			ViewUtils.applyMargin(etOther, new BoxSpace(Math.round(etOther.getResources().getDimension(R.dimen.space_4))));
			etOther.setInputType(inputType);
			//  Single line max
			etOther.setLines(1);
			etOther.setMaxLines(1);
			etOther.setHint(text);

			if(!TextUtils.isEmpty(inputAnswer))
				etOther.setText(inputAnswer);

			final EditText finalEtOther = etOther;
			final TextWatcher textWatcher = new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{
					// Typing ticks the other checkbox first, which fires the checkbox listener
					// attached below.
					if(!checkBox.isChecked())
						checkBox.setChecked(true);
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{

				}

				@Override
				public void afterTextChanged(Editable editable)
				{
					final String inputAnswer = getEditText(finalEtOther);
					if(!TextUtils.isEmpty(inputAnswer))
						if(!checkBox.isChecked())
							checkBox.setChecked(true);

					// The other entry is reported as selected with the latest text, even when that
					// text is empty.
					onUpdateMultiChoiceCheckbox(null, inputAnswer, true, true);
				}
			};
			FormUtils.addCustomKeyboard(finalEtOther, themeBgColor, themeScreenColor, themeTextColor, textWatcher);
			llMain.addView(finalEtOther);
		}
		// Non-other checkboxes pass a null field here, and getEditText returns an empty string for
		// it.
		final EditText finalEtOther = etOther;
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				// Focus moves to the other field only when it is ticked; unticking still reports,
				// with isSelected false.
				if(b && isOther)
				{
					finalEtOther.clearFocus();
					finalEtOther.requestFocus();
				}
				onUpdateMultiChoiceCheckbox(option, getEditText(finalEtOther), isOther, b);
			}
		});
	}

	/**
	 * Returns the trimmed text of a field, or an empty string for null; both option kinds use it.
	 */
	private String getEditText(EditText editText)
	{
		if(editText == null)
			return "";

		return editText.getText().toString().trim();
	}

	/**
	 * Subclass hooks: isEmpty filters options, getText gives the label, the isChecked methods
	 * restore saved state, and the onUpdate methods receive each change.
	 */
	abstract boolean isEmpty(T option);

	abstract void onUpdateMultiChoiceRadioButton(T option, String otherAnswer, boolean isOther);

	abstract void onUpdateMultiChoiceCheckbox(T option, String otherAnswer, boolean isOther, boolean isSelected);

	abstract boolean isCheckedCheckBox(CheckBox checkBox, T option, String otherAnswer, boolean isOther);

	abstract boolean isCheckedRadioButton(T option, String otherAnswer, boolean isOther);

	abstract String getText(T option);
}
