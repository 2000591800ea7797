/*
 * Builds the question cards of a form page, keeps each question's answer in one static map keyed
 * by question id, validates those answers and turns them into a JSON response that is stored and
 * uploaded. addQuestion picks a widget from the type slug and the parsed config, restores any
 * saved answer into it, and installs listeners that rewrite the answer and its isValid flag on
 * each edit. isValidPage reads the map to find the first failing question and colours cards
 * through each answer's callback. submitForm serialises the map, saves the response locally and
 * clears the map; submitAllPendingForms retries stored responses and deletes their captured files.
 */
package com.telmelix.android.kiosk.misc.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIConstant;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.contact.ContactUtil;
import com.telmelix.android.kiosk.forms.FormInputType;
import com.telmelix.android.kiosk.forms.adapter.GridRecyclerAdapter;
import com.telmelix.android.kiosk.forms.answer.CameraAnswer;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.answer.MultipleTextAnswer;
import com.telmelix.android.kiosk.forms.answer.MultipleTextArrayAnswer;
import com.telmelix.android.kiosk.forms.answer.PaymentAnswer;
import com.telmelix.android.kiosk.forms.answer.PhoneNumberAnswer;
import com.telmelix.android.kiosk.forms.answer.SingleTextAnswer;
import com.telmelix.android.kiosk.forms.answer.VerificationAnswer;
import com.telmelix.android.kiosk.forms.callback.FormAnswerValidationCallback;
import com.telmelix.android.kiosk.forms.callback.FormSubmitCallback;
import com.telmelix.android.kiosk.forms.callback.GridCallback;
import com.telmelix.android.kiosk.forms.callback.ValidationCallback;
import com.telmelix.android.kiosk.forms.config.ConfigCamera;
import com.telmelix.android.kiosk.forms.config.ConfigCheckBox;
import com.telmelix.android.kiosk.forms.config.ConfigCheckBoxGrid;
import com.telmelix.android.kiosk.forms.config.ConfigDate;
import com.telmelix.android.kiosk.forms.config.ConfigDropDown;
import com.telmelix.android.kiosk.forms.config.ConfigEmail;
import com.telmelix.android.kiosk.forms.config.ConfigLinearScale;
import com.telmelix.android.kiosk.forms.config.ConfigLongText;
import com.telmelix.android.kiosk.forms.config.ConfigMultiChoice;
import com.telmelix.android.kiosk.forms.config.ConfigMultipleChoiceGrid;
import com.telmelix.android.kiosk.forms.config.ConfigNumber;
import com.telmelix.android.kiosk.forms.config.ConfigShortText;
import com.telmelix.android.kiosk.forms.config.ConfigTime;
import com.telmelix.android.kiosk.forms.config.ConfigWebUrl;
import com.telmelix.android.kiosk.forms.model.FormPackageItem;
import com.telmelix.android.kiosk.forms.model.FormSubmitResultType;
import com.telmelix.android.kiosk.forms.model.GridItem;
import com.telmelix.android.kiosk.forms.model.GridItemType;
import com.telmelix.android.kiosk.forms.model.HeaderSize;
import com.telmelix.android.kiosk.forms.model.VerifiedData;
import com.telmelix.android.kiosk.forms.questions.PaymentQuestion;
import com.telmelix.android.kiosk.forms.questions.PhoneQuestion;
import com.telmelix.android.kiosk.forms.questions.VerificationQuestion;
import com.telmelix.android.kiosk.model.api.APIFormResponseModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.db.DBFormResponseModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.CameraCaptureResultCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraVideoCaptureResultCallback;
import com.telmelix.android.kiosk.ui.base.listener.FormHandleCallback;
import com.telmelix.android.kiosk.ui.dialog.InputDialog;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.AppTextButton;
import com.telmelix.android.kiosk.ui.view.RectHLayout;
import com.telmelix.android.kiosk.ui.view.RectWLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one answer map. Only submitForm and clearAnswers
 * empty it.
 */
public class FormUtils {

    /**
     * Maps DBFormQuestionModel.id to its answer. An entry outlives the views that edit it, which
     * is how a rebuilt question shows earlier input. Most listeners look the entry up again by id
     * on each event instead of keeping their own reference.
     */
    private static final HashMap<Integer, FormAnswer> mapQuestionAnswers = new HashMap<>();
    /**
     * A grid column header that starts with this data URI prefix is drawn as a STICKER item
     * instead of text.
     */
    private static final String PREFIX_STICKER = "data:image";

    /**
     * Overload that passes a null FormHandleCallback. With it null, the photo and video open
     * buttons only write a message to their error view.
     */
    public static void addQuestion(Context context, int position, LinearLayout container, final DBFormQuestionModel question, DBTypeModel typeModel,
            int themBgColor, int themeScreenColor, int themeTextColor) {

        addQuestion(context, position, container, question, typeModel, themBgColor, themeScreenColor, themeTextColor, null);
    }

    /**
     * Builds one question card and appends it to container. It inflates the card, adds the title
     * and an optional grey description, then adds the input widget for the type. A question whose
     * config is empty gets a card with only the title and description.
     */
    public static void addQuestion(Context context, int position, LinearLayout container, final DBFormQuestionModel question, DBTypeModel typeModel,
            int themeBgColor, int themeScreenColor, int themeTextColor, FormHandleCallback formHandleCallback) {
        // When any of these is null, or the slug maps to no type or to NONE, nothing is added and
        // no answer entry is created.
        if (container == null || question == null || typeModel == null) {
            return;
        }
        FormInputType formInputType = FormInputType.getByName(typeModel.slug);
        if (formInputType == null || formInputType == FormInputType.NONE) {
            return;
        }
        // The answer is created or reused before any view is built. A question whose config turns
        // out empty below still has an entry that isValidPage and submitForm will read.
        FormAnswer formAnswer = getFormAnswer(question, formInputType);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Both dimensions are rounded to whole pixels. space_4 is reused as the margin, padding
        // and corner radius of the card and its text; space_3 goes in as the last setCardViewProps
        // argument.
        int radius = Math.round(context.getResources().getDimension(R.dimen.space_3));
        int cornerRadius = Math.round(context.getResources().getDimension(R.dimen.space_4));

        // Inflated with attachToRoot false, so the layout params come from container. The card is
        // attached only after its widget is in contentLayout, or at the empty-config return below.
        View view = inflater.inflate(R.layout.theme2_form_qa_item, container, false);
        ViewUtils.applyMargin(view, new BoxSpace(cornerRadius));

        CardView cardView = view.findViewById(R.id.card_view);
        BoxSpace margin = new BoxSpace(cornerRadius);
        BoxSpace padding = new BoxSpace(cornerRadius);
        ViewUtils.setCardViewProps(cardView, margin, padding, cornerRadius, radius);

        LinearLayout contentLayout = view.findViewById(R.id.main_layout);
        ViewUtils.applyMarginAndPadding(contentLayout, new BoxSpace(cornerRadius), new BoxSpace(cornerRadius));

        TextView textView = (TextView) inflater.inflate(R.layout.form_textview, contentLayout, false);
        ViewUtils.applyMargin(textView, new BoxSpace(cornerRadius));
        // Required questions get a leading asterisk: a title Name is shown as * Name.
        textView.setText((question.is_required ? "* " : "") + question.title);
        textView.setTextColor(ContextCompat.getColor(context, R.color.vp_black));
        ScaleFactorUtils.setTextSize(context, textView, TypedValue.COMPLEX_UNIT_SP, 13);
        contentLayout.addView(textView);

        if (!TextUtils.isEmpty(question.description)) {
            TextView tvDesc = (TextView) inflater.inflate(R.layout.form_textview, contentLayout, false);
            ViewUtils.applyMargin(tvDesc, new BoxSpace(cornerRadius));
            tvDesc.setText(question.description);
            tvDesc.setTextColor(ContextCompat.getColor(context, R.color.vp_grey));
            ScaleFactorUtils.setTextSize(context, tvDesc, TypedValue.COMPLEX_UNIT_SP, 11);
            contentLayout.addView(tvDesc);
        }

        // No input widget can be built without a config, so the card keeps only the title and
        // description.
        if (TextUtils.isEmpty(question.config)) {
            container.addView(view);
            return;
        }

        // Each case parses the config JSON into its own Config type and passes the shared card
        // pieces to a builder, which appends its widget to contentLayout. A type with no case here
        // adds only the title card.
        switch (formInputType) {
            case SHORT_TEXT:
                ConfigShortText shortText = ConfigShortText.parse(question.config);
                addShortText(question, themeBgColor, themeScreenColor, themeTextColor, shortText, inflater, container, cardView, contentLayout);
                break;
            case LONG_TEXT:
                ConfigLongText longText = ConfigLongText.parse(question.config);
                addLongText(question, themeBgColor, themeScreenColor, themeTextColor, longText, inflater, container, cardView, contentLayout);
                break;
            case NUMBER:
                ConfigNumber configNumber = ConfigNumber.parse(question.config);
                addNumber(question, themeBgColor, themeScreenColor, themeTextColor, configNumber, inflater, container, cardView, contentLayout);
                break;
            case EMAIL:
                ConfigEmail configEmail = ConfigEmail.parse(question.config);
                addEmail(question, themeBgColor, themeScreenColor, themeTextColor, configEmail, inflater, container, cardView, contentLayout);
                break;
            // Phone, verification and payment questions are built by their own question classes.
            // These get the answer object and the FormHandleCallback directly.
            case PHONE:
                new PhoneQuestion(context, question, formAnswer, themeBgColor, themeScreenColor, themeTextColor, container, cardView,
                        contentLayout, formHandleCallback).addQuestion();
                break;
            case VERIFICATION:
                new VerificationQuestion(context, question, formAnswer, themeBgColor, themeScreenColor, themeTextColor, container, cardView, contentLayout, formHandleCallback).addQuestion();
                break;
            case PAYMENT:
                new PaymentQuestion(context, question, formAnswer, themeBgColor, themeScreenColor, themeTextColor, container, cardView, contentLayout, formHandleCallback).addQuestion();
                break;
            case CAMERA:
                // The camera config is parsed with the context, and its mode chooses the photo or
                // the video widget. A mode that matches neither case adds no widget.
                ConfigCamera configCamera = ConfigCamera.parse(context, question.config);
                switch (configCamera.mode) {
                    case PHOTO:
                        addCamera(context, position, question, themeBgColor, themeScreenColor, themeTextColor, configCamera, inflater,
                                container, cardView, contentLayout, formHandleCallback);
                        break;
                    case VIDEO:
                        addVideo(context, position, question, themeBgColor, themeScreenColor, themeTextColor, configCamera, inflater,
                                container, cardView, contentLayout, formHandleCallback);
                        break;
                }
                break;
            case WEB_URL:
                ConfigWebUrl configWebUrl = ConfigWebUrl.parse(question.config);
                addWebUrl(question, themeBgColor, themeScreenColor, themeTextColor, configWebUrl, inflater, container, cardView, contentLayout);
                break;
            case DATE:
                ConfigDate configDate = ConfigDate.parse(question.config);
                addDate(context, question, configDate, inflater, container, cardView, contentLayout);
                break;
            case TIME:
                ConfigTime configTime = ConfigTime.parse(question.config);
                addTime(context, question, configTime, inflater, container, cardView, contentLayout);
                break;
            case MULTIPLE_CHOICE:
                ConfigMultiChoice configMultiChoice = ConfigMultiChoice.parse(question.config);
                addMultiChoice(question, themeBgColor, themeScreenColor, themeTextColor, configMultiChoice, inflater, container, cardView, contentLayout);
                break;
            case CHECKBOX:
                ConfigCheckBox configCheckBox = ConfigCheckBox.parse(question.config);
                addCheckbox(question, themeBgColor, themeScreenColor, themeTextColor, configCheckBox, inflater, container, cardView, contentLayout);
                break;
            case DROPDOWN:
                ConfigDropDown configDropDown = ConfigDropDown.parse(question.config);
                addDropDown(context, question, configDropDown, inflater, container, cardView, contentLayout);
                break;
            case LINEAR_SCALE:
                ConfigLinearScale configLinearScale = ConfigLinearScale.parse(question.config);
                addLinearScale(context, question, configLinearScale, inflater, container, cardView, contentLayout);
                break;
            case MULTIPLE_CHOICE_GRID:
                ConfigMultipleChoiceGrid configMultipleChoiceGrid = ConfigMultipleChoiceGrid.parse(question.config);
                addMultiChoiceGrid(context, question, configMultipleChoiceGrid, inflater, container, cardView, contentLayout);
                break;
            case CHECKBOX_GRID:
                ConfigCheckBoxGrid configCheckBoxGrid = ConfigCheckBoxGrid.parse(question.config);
                addCheckboxGrid(context, question, configCheckBoxGrid, inflater, container, cardView, contentLayout);
                break;
        }

        // Added last, so the card is complete before it enters the container.
        container.addView(view);
    }

    /**
     * Returns the existing entry for the question id if there is one, so a repeat call keeps the
     * earlier answer even if the type passed now differs. Otherwise it picks a new answer object
     * by type: checkbox keeps a list, both grid types keep lists per row, camera keeps files. All
     * other types, including date, time, dropdown, scale and multiple choice, share
     * SingleTextAnswer.
     */
    private static FormAnswer getFormAnswer(DBFormQuestionModel question, FormInputType formInputType) {
        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        if (formAnswer != null) {
            return formAnswer;
        }
        switch (formInputType) {
            case PHONE:
                formAnswer = new PhoneNumberAnswer();
                break;
            case VERIFICATION:
                formAnswer = new VerificationAnswer();
                break;
            case PAYMENT:
                formAnswer = new PaymentAnswer();
                break;
            case CAMERA:
                formAnswer = new CameraAnswer();
                break;
            case CHECKBOX:
                formAnswer = new MultipleTextAnswer();
                break;
            case MULTIPLE_CHOICE_GRID:
            case CHECKBOX_GRID:
                formAnswer = new MultipleTextArrayAnswer();
                break;
            default:
                formAnswer = new SingleTextAnswer();
                break;
        }
        mapQuestionAnswers.put(key, formAnswer);
        return formAnswer;
    }

    /**
     * Single-line text input. The config's min and max become the character-count bounds that
     * addEditText enforces.
     */
    private static void addShortText(DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor, ConfigShortText shortText,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {

        int lines = 1;
        int inputType = InputType.TYPE_CLASS_TEXT;

        addEditText(question, themeBgColor, themeScreenColor, themeTextColor, inflater, container, cardView, contentLayout, shortText.placeholder, lines, shortText.min,
                shortText.max, inputType);
    }

    /**
     * Uses the multiline layout and the overload that sets no input type, so the keyboard type
     * comes from that layout. The line count comes from the config, and no extra validation
     * callback runs.
     */
    private static void addLongText(DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor, ConfigLongText longText,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {

        EditText editText = (EditText) inflater.inflate(R.layout.form_edit_text_multiline, contentLayout, false);

        addEditText(editText, themeBgColor, themeScreenColor, themeTextColor, question, container, cardView, contentLayout, longText.placeholder, longText.lines,
                longText.min, longText.max, null);
    }

    /**
     * Same as the next overload with no extra validation, so any non-empty text of at least min
     * characters is valid.
     */
    private static void addEditText(DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor, LayoutInflater inflater,
            LinearLayout container, CardView cardView, LinearLayout contentLayout, String placeholder, int lines, int min, int max, int inputType) {

        addEditText(question, themeBgColor, themeScreenColor, themeTextColor, inflater, container, cardView, contentLayout, placeholder, lines, min, max, inputType, null);
    }

    /**
     * Inflates the single-line layout and sets inputType before addCustomKeyboard reads it. That
     * method saves the value for the input dialog, then sets the field itself to TYPE_NULL.
     */
    private static void addEditText(DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor, LayoutInflater inflater,
            LinearLayout container, CardView cardView, LinearLayout contentLayout, String placeholder, int lines, int min, int max, int inputType,
            ValidationCallback validationCallback) {
        EditText editText = (EditText) inflater.inflate(R.layout.form_edit_text, contentLayout, false);
        editText.setInputType(inputType);
        addEditText(editText, themeBgColor, themeScreenColor, themeTextColor, question, container, cardView, contentLayout, placeholder, lines, min, max, validationCallback);
    }

    /**
     * Core text-field builder. It restores stored text, installs an error callback on the
     * SingleTextAnswer, routes typing through the input dialog and applies the max length filter.
     * The watcher rebuilds the answer on every change: it clears reason and isValid, sets a reason
     * for empty or too-short input, and only otherwise asks validationCallback or marks the answer
     * valid.
     */
    private static void addEditText(EditText editText, int themeBgColor, int themeScreenColor, int themeTextColor, DBFormQuestionModel question,
            LinearLayout container, CardView cardView, LinearLayout contentLayout, String placeholder, int lines, int min, int max,
            ValidationCallback validationCallback) {
        BoxSpace margin = new BoxSpace(Math.round(editText.getResources().getDimension(R.dimen.space_4)));
        ViewUtils.applyMargin(editText, margin);

        // Setting lines and maxLines to the same value fixes the height at exactly that many rows,
        // for example 1 for short text.
        editText.setLines(lines);
        editText.setMaxLines(lines);
        editText.setHint(placeholder);

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        // Only a SingleTextAnswer is restored and given a callback. If another answer type sits
        // under this id, the field starts empty and the card is never recoloured.
        if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
            SingleTextAnswer singleTextAnswer = (SingleTextAnswer) formAnswer;
            if (singleTextAnswer != null) {
                String storeAnswer = singleTextAnswer.text;
                if (!TextUtils.isEmpty(storeAnswer)) {
                    // Moves the cursor to the end of the restored text.
                    editText.setText(storeAnswer);
                    editText.setSelection(storeAnswer.length());
                }
            }
            // isValidPage calls these two methods. onError shows the stored reason, or the generic
            // no-field message when reason is empty, and turns the card red. onSuccess turns the
            // card white and clears the field error.
            singleTextAnswer.callback = new FormAnswerValidationCallback() {
                @Override
                public void onError() {
                    String error = singleTextAnswer.reason;
                    editText.setError(TextUtils.isEmpty(error) ? LocalizeStringUtils.getString(editText.getContext(), R.string.msg_no_field) : error);
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_red));
                }

                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_white));
                    editText.setError(null);
                }
            };
        }
        // Typing happens in a dialog, not in the field. This watcher is handed to that dialog; it
        // is not registered on the EditText here.
        addCustomKeyboard(editText, themeBgColor, themeScreenColor, themeTextColor, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text is trimmed first, so whitespace-only input counts as empty and length is
                // measured without surrounding spaces.
                String answer = editText.getText().toString().trim();
                int key = question.id;
                FormAnswer formAnswer = mapQuestionAnswers.get(key);
                SingleTextAnswer singleTextAnswer = null;
                if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
                    singleTextAnswer = (SingleTextAnswer) formAnswer;
                }
                singleTextAnswer.text = answer;
                singleTextAnswer.reason = "";
                // Validity starts false on every edit, so each early return below leaves the
                // answer invalid with the reason it just set.
                singleTextAnswer.isValid = false;
                if (TextUtils.isEmpty(answer)) {
                    formAnswer.reason = LocalizeStringUtils.getString(editText.getContext(), R.string.msg_no_field);
                    return;
                }
                int len = answer.length();
                // min is a character count. With min 3, typing ab gives length 2, reason
                // err_min_limit and isValid false. Typing abc goes on to the validation callback.
                if (len < min) {
                    formAnswer.reason = LocalizeStringUtils.getString(editText.getContext(), R.string.err_min_limit);
                    return;
                }
                // Type checks such as number range, e-mail or URL run only after the empty and
                // length checks pass. A check that rejects writes its own reason.
                if (validationCallback != null) {
                    singleTextAnswer.isValid = validationCallback.isValid(singleTextAnswer);
                } else {
                    singleTextAnswer.isValid = true;
                }
            }
        });

        // A max of zero or less means no length limit. The filter is set after addCustomKeyboard,
        // but getInput reads getFilters when the field is tapped, so the dialog still enforces it.
        if (max > 0) {
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
        }
        contentLayout.addView(editText);
    }

    /**
     * Replaces the soft keyboard with InputDialog. The field's current input type is saved before
     * the field is set to TYPE_NULL, and each tap opens the dialog with the saved type so the
     * dialog offers the matching keyboard.
     */
    public static void addCustomKeyboard(EditText editText, int themeBgColor, int themeScreenColor, int themeTextColor, TextWatcher watcher) {
        if (editText == null) {
            return;
        }
        int inputType = editText.getInputType();
        editText.setInputType(InputType.TYPE_NULL);
        addCustomKeyboard(editText, themeBgColor, themeScreenColor, themeTextColor, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInput(editText, inputType, themeBgColor, themeScreenColor, themeTextColor, watcher);
            }
        });
    }

    /**
     * Makes the field non-focusable but clickable, so a tap fires onClickListener instead of
     * placing a cursor. A null listener changes only these two flags.
     */
    public static void addCustomKeyboard(EditText editText, int themeBgColor, int themeScreenColor, int themeTextColor, View.OnClickListener onClickListener) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(false);
        editText.setClickable(true);
        if (onClickListener != null) {
            editText.setOnClickListener(onClickListener);
        }
    }

    /**
     * Opens InputDialog with the field's current text, hint, filters and the given input type.
     * When the dialog closes with a string, that string replaces the field's text. The field needs
     * a hint, because toString is called on it.
     */
    public static void getInput(EditText editText, int inputType, int themeBgColor, int themeScreenColor, int themeTextColor, TextWatcher watcher) {
        Context context = editText.getContext();
        InputDialog.show(context, themeBgColor, themeScreenColor, themeTextColor,
                editText.getText().toString(), editText.getHint().toString(), inputType, editText.getFilters(),
                LocalizeStringUtils.getString(context, R.string.txt_done), watcher,
                new InputDialog.Callback() {
                    @Override
                    public void onClose(String s) {
                        editText.setText(s);
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
    }

    /**
     * Reuses the text pipeline with digit counts as the length bounds, then checks the numeric
     * range in the callback. With min 10 and max 500, the min length is 2 and the max length is 3.
     * So 7 fails as too short, 1000 cannot be typed, and 600 passes the length check but fails the
     * range with err_invalid_number.
     */
    private static void addNumber(DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor, ConfigNumber configNumber,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {

        int lines = 1;
        // These are string lengths of the bounds, not the bounds themselves. A negative bound
        // counts its minus sign: -5 has length 2.
        int min = String.valueOf(configNumber.min).length();
        int max = String.valueOf(configNumber.max).length();
        int inputType = InputType.TYPE_CLASS_NUMBER;

        addEditText(question, themeBgColor, themeScreenColor, themeTextColor, inflater, container, cardView, contentLayout, configNumber.placeholder, lines, min, max, inputType,
                new ValidationCallback() {
                    @Override
                    public boolean isValid(FormAnswer answer) {
                        if (answer instanceof SingleTextAnswer) {
                            SingleTextAnswer singleTextAnswer = (SingleTextAnswer) answer;
                            String text = singleTextAnswer.text;
                            // Text that does not parse as an int returns false without setting a
                            // reason. The watcher has already cleared the reason, so the error
                            // shown is the generic no-field message.
                            try {
                                int parseInt = Integer.parseInt(text);
                                if (parseInt >= configNumber.min && parseInt <= configNumber.max) {
                                    return true;
                                }
                            } catch (NumberFormatException e) {
                                return false;
                            }
                            singleTextAnswer.reason = LocalizeStringUtils.getString(container.getContext(), R.string.err_invalid_number);
                        }
                        return false;
                    }
                });
    }

    /**
     * E-mail field: plain text input with the config's length bounds, accepted only when
     * ContactUtil.isEmailValid passes.
     */
    private static void addEmail(DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor, ConfigEmail configEmail,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {

        int lines = 1;
        int min = configEmail.min;
        int max = configEmail.max;
        int inputType = InputType.TYPE_CLASS_TEXT;

        addEditText(question, themeBgColor, themeScreenColor, themeTextColor, inflater, container, cardView, contentLayout, configEmail.placeholder, lines, min, max, inputType,
                new ValidationCallback() {
                    @Override
                    public boolean isValid(FormAnswer answer) {
                        if (answer instanceof SingleTextAnswer) {
                            SingleTextAnswer singleTextAnswer = (SingleTextAnswer) answer;
                            String text = singleTextAnswer.text;
                            if (!ContactUtil.isEmailValid(text)) {
                                singleTextAnswer.reason = LocalizeStringUtils.getString(container.getContext(), R.string.err_invalid_email);
                                return false;
                            }
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * Photo question with an open-camera button, a preview area sized from the config, and a
     * remove button. A capture is written as a JPEG file whose path is added to the CameraAnswer;
     * remove deletes that file and resets the answer. When the question is at position 0 and
     * auto_open is set, the camera opens at once.
     */
    private static void addCamera(Context context, int position, DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor,
            ConfigCamera configCamera, LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout, FormHandleCallback formHandleCallback) {
        LinearLayout cameraLayout = (LinearLayout) inflater.inflate(R.layout.form_camera, contentLayout, false);

        int space2 = Math.round(context.getResources().getDimension(R.dimen.space_2));
        int space4 = Math.round(context.getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(context.getResources().getDimension(R.dimen.space_8));

        ViewUtils.applyPadding(cameraLayout, new BoxSpace(space4));

        RectWLayout rwlImage = cameraLayout.findViewById(R.id.layout_image);
        ViewUtils.applyMargin(rwlImage, new BoxSpace(space4));
        ImageView ivImage = cameraLayout.findViewById(R.id.image);

        // preview_width is a percentage. With preview_width 80, width 640 and height 480, ratioX
        // is 0.8 and ratioY is 480 * 0.8 / 640 = 0.6. The preview keeps the capture's aspect ratio
        // at 80 percent width.
        float ratioX = (configCamera.preview_width / 100f); // width
        float ratioY = (configCamera.height * ratioX) / configCamera.width;

        rwlImage.setRatioX(ratioX);
        rwlImage.setRatioY(ratioY);
        rwlImage.postInvalidate();

        AppTextButton openCamera = new AppTextButton(cameraLayout.findViewById(R.id.tv_open_camera));
        AppTextButton tvRemove = new AppTextButton(cameraLayout.findViewById(R.id.tv_remove));
        ViewUtils.applyMargin(cameraLayout.findViewById(R.id.tv_remove), new BoxSpace(space4, space2));

        AppCompatTextView tvError = cameraLayout.findViewById(R.id.tv_error);
        ViewUtils.applyMargin(tvError, new BoxSpace(0, space8));
        tvError.setVisibility(View.GONE);

        // The open button uses text size 28 and the remove button 12. The remove button stays
        // hidden until an image exists.
        float textSize = 28;
        openCamera.setTextProperty(context, R.color.vp_red, R.color.vp_red, R.color.vp_white, textSize, configCamera.open_camera_label, null);
        openCamera.setPadding(16, 8, 16, 8);
        textSize = 12;
        tvRemove.setTextProperty(context, R.color.vp_red, R.color.vp_red, R.color.vp_white, textSize, configCamera.delete_label, null);
        tvRemove.setVisibility(false);

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        // If files were already captured for this question, the first one is shown and the open
        // button is hidden, so a rebuilt card shows the saved photo.
        if (formAnswer != null && formAnswer instanceof CameraAnswer) {
            CameraAnswer cameraAnswer = (CameraAnswer) formAnswer;
            ArrayList<File> files = cameraAnswer.files;
            if (files != null && !files.isEmpty()) {
                File file = files.get(0);
                rwlImage.setVisibility(View.VISIBLE);
                tvRemove.setVisibility(true);
                ImageUtils.setImageUri(context, ivImage, ImageUtils.getUriFromFile(context, file));
                openCamera.setVisibility(false);
            }
            // Camera answers only recolour the card; they show no field error text.
            cameraAnswer.callback = new FormAnswerValidationCallback() {
                @Override
                public void onError() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_red));
                }

                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_white));
                }
            };
        }
        openCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a FormHandleCallback the camera cannot be opened, so the error view gets
                // a message and nothing else happens.
                if (formHandleCallback == null) {
                    ViewUtils.setText(tvError, "Question Type:- Camera Not Supported in this theme.");
                    return;
                }
                tvError.setVisibility(View.GONE);
                // The photo request passes an empty string where the video request passes an
                // output file name. Here the photo is saved from the returned bitmap instead.
                formHandleCallback.openSelfieMode(new CameraCaptureModel(question.form_id, formHandleCallback.getFormPage().title,
                        question.title, configCamera.cancel_label, configCamera.capture_photo_label, configCamera.bg_image_label, configCamera.overlay_image_label,
                        configCamera.width, configCamera.height,
                        configCamera.disable_mirror, configCamera.overlay_zoom, configCamera.feed_width, configCamera.preview_width, "", configCamera.duration,
                        configCamera.cameras, configCamera.multi_camera), new CameraCaptureResultCallback() {
                    @Override
                    public void onCapturePhoto(Bitmap bitmap) {
                        // A null bitmap is ignored. The views switch to the preview before the
                        // file is written. Any exception while writing is only printed, and the
                        // answer keeps its earlier state.
                        if (bitmap != null) {
                            rwlImage.setVisibility(View.VISIBLE);
                            tvRemove.setVisibility(true);
                            ivImage.setImageBitmap(bitmap);
                            openCamera.setVisibility(false);
                            try {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // The bitmap is encoded to JPEG at quality 100 in memory, then
                                // written in one call.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                int key = question.id;
                                FormAnswer formAnswer = mapQuestionAnswers.get(key);
                                if (formAnswer != null && formAnswer instanceof CameraAnswer) {
                                    CameraAnswer cameraAnswer = (CameraAnswer) formAnswer;
                                    // The name index is files.size() + 1, so the first capture
                                    // uses index 1. The directory comes from FileUtils.getFilesDir
                                    // for the question's catalog_id.
                                    File output = new File(FileUtils.getFilesDir(context, question.catalog_id),
                                            CameraAnswer
                                                    .localFileName(question.form_id, question.form_question_version_id, cameraAnswer.files.size() + 1));
                                    output.createNewFile();
                                    IOUtils.writeStream(new FileOutputStream(output), byteArray);

                                    // Both the file and the bitmap are kept, and the answer
                                    // becomes valid with an empty reason.
                                    cameraAnswer.addFile(output);
                                    cameraAnswer.addBitmap(bitmap);
                                    cameraAnswer.isValid = true;
                                    cameraAnswer.reason = "";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        // This must follow setOnClickListener, because callOnClick runs whatever listener is set
        // at that moment. Only the question at position 0 can auto-open.
        if (position == 0 && configCamera.auto_open) {
            openCamera.callOnClick();
        }
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remove restores the empty state: the preview is hidden and cleared, and the open
                // button comes back.
                tvRemove.setVisibility(false);
                rwlImage.setVisibility(View.GONE);
                ivImage.setImageBitmap(null);
                openCamera.setVisibility(true);
                int key = question.id;
                FormAnswer formAnswer = mapQuestionAnswers.get(key);
                if (formAnswer != null && formAnswer instanceof CameraAnswer) {
                    CameraAnswer cameraAnswer = (CameraAnswer) formAnswer;
                    ArrayList<File> files = cameraAnswer.files;
                    // Only the first file is deleted from storage. Then cleanDirectory runs and
                    // the whole list is cleared. The answer is left invalid.
                    if (files != null && !files.isEmpty()) {
                        File file = files.get(0);
                        FileUtils.deleteFile(context, file);
                        FileUtils.cleanDirectory(context);
                        files.clear();
                    }
                    cameraAnswer.isValid = false;
                    cameraAnswer.reason = "";
                }
            }
        });
        contentLayout.addView(cameraLayout);
    }

    /**
     * Video question, laid out like the photo question, but recordings are played through
     * formHandleCallback into flVideo. The recorder gets a fixed output name with index 1, and a
     * finished file is added to the CameraAnswer. Remove calls removeVideo and deletes the stored
     * file.
     */
    private static void addVideo(Context context, int position, DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor,
            ConfigCamera configCamera, LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout, FormHandleCallback formHandleCallback) {
        LinearLayout cameraLayout = (LinearLayout) inflater.inflate(R.layout.form_video, contentLayout, false);

        int space2 = Math.round(context.getResources().getDimension(R.dimen.space_2));
        int space4 = Math.round(context.getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(context.getResources().getDimension(R.dimen.space_8));

        ViewUtils.applyPadding(cameraLayout, new BoxSpace(space4));

        RectHLayout rectLayout = cameraLayout.findViewById(R.id.rect_layout);
        // The ratio is width over height: 1280 by 720 gives about 1.78. Multiplying by 1f forces
        // float division, so 1280/720 is not cut to 1.
        rectLayout.setRatioX(configCamera.width * 1f / (configCamera.height * 1f));
        rectLayout.postInvalidate();
        FrameLayout flVideo = cameraLayout.findViewById(R.id.layout_video);

        AppTextButton openCamera = new AppTextButton(cameraLayout.findViewById(R.id.tv_open_camera));
        AppTextButton tvRemove = new AppTextButton(cameraLayout.findViewById(R.id.tv_remove));
        ViewUtils.applyMargin(cameraLayout.findViewById(R.id.tv_remove), new BoxSpace(space4, space2));

        AppCompatTextView tvError = cameraLayout.findViewById(R.id.tv_error);
        ViewUtils.applyMargin(tvError, new BoxSpace(0, space8));
        tvError.setVisibility(View.GONE);

        float textSize = 28;
        openCamera.setTextProperty(context, R.color.vp_red, R.color.vp_red, R.color.vp_white, textSize, configCamera.open_camera_label, null);
        openCamera.setPadding(16, 8, 16, 8);
        textSize = 12;
        tvRemove.setTextProperty(context, R.color.vp_red, R.color.vp_red, R.color.vp_white, textSize, configCamera.delete_label, null);
        tvRemove.setVisibility(false);

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        // There is no separate null test here, but instanceof is false for null, so the result is
        // the same. A stored video is played at once through formHandleCallback.
        if (formAnswer instanceof CameraAnswer) {
            CameraAnswer cameraAnswer = (CameraAnswer) formAnswer;
            ArrayList<File> files = cameraAnswer.files;
            if (files != null && !files.isEmpty()) {
                File video = files.get(0);
                formHandleCallback.playVideo(flVideo, video);
                tvRemove.setVisibility(true);
                openCamera.setVisibility(false);
            }
            cameraAnswer.callback = new FormAnswerValidationCallback() {
                @Override
                public void onError() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_red));
                }

                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_white));
                }
            };
        }
        openCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (formHandleCallback == null) {
                    ViewUtils.setText(tvError, "Question Type:- Camera Not Supported in this theme.");
                    return;
                }
                tvError.setVisibility(View.GONE);
                formHandleCallback.openVideoRecord(new CameraCaptureModel(question.form_id, formHandleCallback.getFormPage().title,
                        question.title, configCamera.cancel_label, configCamera.capture_photo_label, configCamera.bg_image_label, configCamera.overlay_image_label,
                        configCamera.width, configCamera.height,
                        configCamera.disable_mirror, configCamera.overlay_zoom, configCamera.feed_width, configCamera.preview_width,
                        CameraAnswer.localFileName(question.form_id, question.form_question_version_id, 1), configCamera.duration,
                        configCamera.cameras, configCamera.multi_camera), new CameraVideoCaptureResultCallback() {
                    // A non-empty error is shown as a toast and stored as the answer's reason with
                    // isValid false, so isValidPage will turn the card red.
                    @Override
                    public void onRecordingError(String error) {
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtils.toast(context, "onRecordingError = " + error);
                        }
                        int key = question.id;
                        FormAnswer formAnswer = mapQuestionAnswers.get(key);
                        if (formAnswer instanceof CameraAnswer) {
                            CameraAnswer cameraAnswer = (CameraAnswer) formAnswer;
                            cameraAnswer.isValid = false;
                            cameraAnswer.reason = error;
                        }
                    }

                    @Override
                    public void onRecordingComplete(File file) {
                        // rectLayout is made visible again because remove hides it. The finished
                        // file is then played and added to the answer as its valid value.
                        ToastUtils.toast(context, "onRecordComplete");
                        rectLayout.setVisibility(View.VISIBLE);
                        tvRemove.setVisibility(true);
                        formHandleCallback.playVideo(flVideo, file);
                        openCamera.setVisibility(false);

                        int key = question.id;
                        FormAnswer formAnswer = mapQuestionAnswers.get(key);
                        if (formAnswer instanceof CameraAnswer) {
                            CameraAnswer cameraAnswer = (CameraAnswer) formAnswer;
                            cameraAnswer.addFile(file);
                            cameraAnswer.isValid = true;
                            cameraAnswer.reason = "";
                        }
                    }
                });
            }
        });
        if (position == 0 && configCamera.auto_open) {
            openCamera.callOnClick();
        }
        // Calls removeVideo on the callback, then deletes the first stored file, empties the list
        // and leaves the answer invalid.
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvRemove.setVisibility(false);
                rectLayout.setVisibility(View.GONE);
                formHandleCallback.removeVideo();
                openCamera.setVisibility(true);
                int key = question.id;
                FormAnswer formAnswer = mapQuestionAnswers.get(key);
                if (formAnswer instanceof CameraAnswer) {
                    CameraAnswer cameraAnswer = (CameraAnswer) formAnswer;
                    ArrayList<File> files = cameraAnswer.files;
                    if (files != null && !files.isEmpty()) {
                        File file = files.get(0);
                        FileUtils.deleteFile(context, file);
                        FileUtils.cleanDirectory(context);
                        files.clear();
                    }
                    cameraAnswer.isValid = false;
                    cameraAnswer.reason = "";
                }
            }
        });
        contentLayout.addView(cameraLayout);
    }

    /**
     * URL field: text input with the URI variation, passed on as the dialog's input type. It is
     * accepted only when URLUtil.isValidUrl returns true.
     */
    private static void addWebUrl(DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor, ConfigWebUrl configWebUrl,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {

        int lines = 1;
        int min = configWebUrl.min;
        int max = configWebUrl.max;
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;

        addEditText(question, themeBgColor, themeScreenColor, themeTextColor, inflater, container, cardView, contentLayout, configWebUrl.placeholder, lines, min, max, inputType,
                new ValidationCallback() {
                    @Override
                    public boolean isValid(FormAnswer answer) {
                        if (answer != null && answer instanceof SingleTextAnswer) {
                            SingleTextAnswer singleTextAnswer = (SingleTextAnswer) answer;
                            String url = singleTextAnswer.text;
                            if (!URLUtil.isValidUrl(url)) {
                                singleTextAnswer.reason = LocalizeStringUtils.getString(container.getContext(), R.string.err_invalid_url);
                                return false;
                            }
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * Date field: an EditText that takes no typing and opens a date picker on tap. The stored text
     * is restored, and setDate writes back either the picker's result or N/A.
     */
    private static void addDate(Context context, DBFormQuestionModel question, ConfigDate configDate,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {

        EditText editText = (EditText) inflater.inflate(R.layout.form_edit_text, contentLayout, false);
        BoxSpace margin = new BoxSpace(Math.round(editText.getResources().getDimension(R.dimen.space_4)));
        ViewUtils.applyMargin(editText, margin);

        // TYPE_NULL together with the non-focusable, clickable setup below means a tap only opens
        // the picker.
        editText.setInputType(InputType.TYPE_NULL);

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        String storeAnswer = "";
        if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
            SingleTextAnswer singleTextAnswer = (SingleTextAnswer) formAnswer;
            storeAnswer = singleTextAnswer.text;
            singleTextAnswer.callback = new FormAnswerValidationCallback() {
                @Override
                public void onError() {
                    String error = singleTextAnswer.reason;
                    editText.setError(TextUtils.isEmpty(error) ? LocalizeStringUtils.getString(context, R.string.msg_no_field) : error);
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_red));
                }

                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_white));
                }
            };
        }
        // storeAnswer stays empty when the entry is not a SingleTextAnswer.
        editText.setText(storeAnswer);
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDateDialog(question, context, configDate, editText);
            }
        });
        contentLayout.addView(editText);
    }

    /**
     * Sets the picker's range from the config's min, max, past and future, relative to now. If now
     * is before min, the max is the config max when future is allowed; otherwise the answer
     * becomes N/A with no dialog. If now is after max, the max is the config max when past is
     * allowed; otherwise N/A. If now is inside the range, the min becomes now unless past is
     * allowed, and the max becomes now unless future is allowed.
     */
    private static void openDateDialog(DBFormQuestionModel question, Context context, ConfigDate configDate, EditText editText) {
        Calendar calendar = Calendar.getInstance();
        Date currentTime = calendar.getTime();
        // Both bounds are parsed with PATTERN_4 and may be null. A null bound skips its case below
        // and is not applied to the picker.
        Date minDailog = TimeUtils.getDate(configDate.min, TimeUtils.Pattern.PATTERN_4);
        Date maxDailog = TimeUtils.getDate(configDate.max, TimeUtils.Pattern.PATTERN_4);

        boolean isNAValid = false;
        Date enableTimeInFutureOnCurrentDate = currentTime;
        if (minDailog != null && currentTime.before(minDailog)) {
            enableTimeInFutureOnCurrentDate = configDate.future ? maxDailog : currentTime;
            isNAValid = !configDate.future;
        } else if (maxDailog != null && currentTime.after(maxDailog)) {
            enableTimeInFutureOnCurrentDate = configDate.past ? maxDailog : currentTime;
            isNAValid = !configDate.past;
        } else {
            // With past false and future true inside the range, minDailog becomes now and the max
            // stays the config max, so only dates from today up to the max can be picked.
            minDailog = configDate.past ? minDailog : currentTime;
            enableTimeInFutureOnCurrentDate = configDate.future ? maxDailog : currentTime;
        }

        // N/A is stored as a valid answer, and no picker is shown.
        if (isNAValid) {
            setDate(question, context, editText, LocalizeStringUtils.getString(context, R.string.txt_na));
            return;
        }

        // The picker opens on today's date. The chosen date is formatted with PATTERN_3, which can
        // differ from the PATTERN_4 used for the config bounds.
        DatePickerDialog picker = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        // A new Calendar keeps the current time of day; only year, month and day
                        // are replaced. PATTERN_3 decides how much of that appears in the text.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DATE, dayOfMonth);
                        Date date = calendar.getTime();
                        String sDate = TimeUtils.getDateAsText(date, TimeUtils.Pattern.PATTERN_3);
                        setDate(question, context, editText, sDate);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = picker.getDatePicker();
        // The picker bounds are the epoch milliseconds of the computed dates.
        if (minDailog != null) {
            datePicker.setMinDate(minDailog.getTime());
        }
        if (enableTimeInFutureOnCurrentDate != null) {
            datePicker.setMaxDate(enableTimeInFutureOnCurrentDate.getTime());
        }
        picker.show();
    }

    /**
     * Writes the text to both the field and the answer and marks the answer valid. The entry for
     * this id must be a SingleTextAnswer.
     */
    private static void setDate(DBFormQuestionModel question, Context context, EditText editText, String date) {
        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        SingleTextAnswer singleTextAnswer = null;
        if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
            singleTextAnswer = (SingleTextAnswer) formAnswer;
        }
        editText.setText(date);
        singleTextAnswer.text = date;
        singleTextAnswer.isValid = true;
    }

    /**
     * Time field built like the date field, but it opens a 24-hour time picker.
     */
    private static void addTime(Context context, DBFormQuestionModel question, ConfigTime configTime,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {

        EditText editText = (EditText) inflater.inflate(R.layout.form_edit_text, contentLayout, false);
        BoxSpace margin = new BoxSpace(Math.round(editText.getResources().getDimension(R.dimen.space_4)));
        ViewUtils.applyMargin(editText, margin);

        editText.setInputType(InputType.TYPE_NULL);

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        String storeAnswer = "";
        if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
            SingleTextAnswer singleTextAnswer = (SingleTextAnswer) formAnswer;
            storeAnswer = singleTextAnswer.text;
            singleTextAnswer.callback = new FormAnswerValidationCallback() {
                @Override
                public void onError() {
                    String error = singleTextAnswer.reason;
                    editText.setError(TextUtils.isEmpty(error) ? LocalizeStringUtils.getString(context, R.string.msg_no_field) : error);
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_red));
                }

                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_white));
                }
            };
        }
        editText.setText(storeAnswer);
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimeDialog(question, context, configTime, editText);
            }
        });
        contentLayout.addView(editText);
    }

    /**
     * The picker starts at the current hour and minute in 24-hour mode. The config bounds are
     * resolved only after a time is chosen, each placed on today's date at that moment.
     */
    private static void openTimeDialog(DBFormQuestionModel question, Context context, ConfigTime configTime, EditText editText) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hh, int mm) {
                long min = getTimeInMillis(configTime.min);
                long max = getTimeInMillis(configTime.max);
                setTime(question, context, editText, hh, mm, 0, min, max);
            }
        }, hour, minute, true);
        mTimePicker.show();
    }

    /**
     * Parses a config time with PATTERN_6 and moves it onto today's date, so it can be compared in
     * milliseconds with the chosen time. A missing or unparseable value returns 0, which setTime
     * treats as no bound.
     */
    private static long getTimeInMillis(String time) {
        Date date = TimeUtils.getDate(time, TimeUtils.Pattern.PATTERN_6);
        if (date == null) {
            return 0;
        }
        Calendar currentCal = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.YEAR, currentCal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
        cal.set(Calendar.DATE, currentCal.get(Calendar.DATE));
        return cal.getTimeInMillis();
    }

    /**
     * Builds today's date at hh:mm:ss and checks it against the bounds; a bound of 0 is skipped.
     * With min 09:00 and a chosen 08:30, time is below minTime. The field then shows err_min_time,
     * and the answer becomes invalid but keeps its previous text.
     */
    private static void setTime(DBFormQuestionModel question, Context context, EditText editText, int hh, int mm, int ss, long minTime, long maxTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hh);
        calendar.set(Calendar.MINUTE, mm);
        calendar.set(Calendar.SECOND, ss);
        long time = calendar.getTimeInMillis();

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        SingleTextAnswer singleTextAnswer = null;
        if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
            singleTextAnswer = (SingleTextAnswer) formAnswer;
        }
        if (minTime > 0 && time < minTime) {
            editText.setError(LocalizeStringUtils.getString(context, R.string.err_min_time));
            singleTextAnswer.isValid = false;
            return;
        }
        if (maxTime > 0 && time > maxTime) {
            editText.setError(LocalizeStringUtils.getString(context, R.string.err_max_time));
            singleTextAnswer.isValid = false;
            return;
        }

        // Only an in-range time is formatted with PATTERN_6, shown, and stored as valid.
        String sTime = TimeUtils.getMillisAsText(time, TimeUtils.Pattern.PATTERN_6);
        editText.setText(sTime);
        singleTextAnswer.text = sTime;
        singleTextAnswer.isValid = true;
    }

    /**
     * Radio-button question. Each option becomes a button whose id is its 1-based position. A
     * non-empty other label adds one more button with id options.length + 1 and shows a free-text
     * field tied to it. The chosen option or other text is restored from the stored
     * SingleTextAnswer.
     */
    private static void addMultiChoice(DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor, ConfigMultiChoice configMultiChoice,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {
        // With no options there is no widget at all, even if an other label is configured.
        if (configMultiChoice.options == null || configMultiChoice.options.length <= 0) {
            return;
        }

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        String storeAnswer = "";
        String storeAnswerOther = "";
        boolean isOtherOptionSelected = false;
        if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
            SingleTextAnswer singleTextAnswer = (SingleTextAnswer) formAnswer;
            storeAnswer = singleTextAnswer.text;
            storeAnswerOther = singleTextAnswer.other;
            isOtherOptionSelected = singleTextAnswer.isOtherSelected;
            singleTextAnswer.callback = new FormAnswerValidationCallback() {
                @Override
                public void onError() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_red));
                }

                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_white));
                }
            };
        }

        int space4 = Math.round(contentLayout.getResources().getDimension(R.dimen.space_4));

        LinearLayout radioGroupLayout = (LinearLayout) inflater.inflate(R.layout.form_radio_group, contentLayout, false);
        ViewUtils.applyMargin(radioGroupLayout, new BoxSpace(space4));
        RadioGroup radioGroup = radioGroupLayout.findViewById(R.id.radio_group);
        EditText etOther = radioGroupLayout.findViewById(R.id.et_other);
        ViewUtils.applyMargin(etOther, new BoxSpace(space4));
        etOther.setVisibility(View.GONE);
        int length = configMultiChoice.options.length;
        // Empty options are skipped but keep their number. [Red, "", Blue] gives Red id 1 and Blue
        // id 3, and other gets id 4.
        for (int index = 0; index < length; index++) {
            String option = configMultiChoice.options[index];
            if (!TextUtils.isEmpty(option)) {
                addRadioButton(question, themeBgColor, themeScreenColor, themeTextColor, inflater, etOther, storeAnswer, radioGroup, option, "", index + 1, false);
            }
        }

        if (!TextUtils.isEmpty(configMultiChoice.other)) {
            etOther.setVisibility(View.VISIBLE);
            // For the other button, the storeAnswer argument is the saved other text only when
            // other was the selected choice, while option is always the saved other text. So the
            // text field is refilled either way, but the other button is checked only when other
            // was selected.
            addRadioButton(question, themeBgColor, themeScreenColor, themeTextColor, inflater, etOther, isOtherOptionSelected && !TextUtils.isEmpty(storeAnswerOther) ? storeAnswerOther :
                    "", radioGroup, storeAnswerOther, configMultiChoice.other, configMultiChoice.options.length + 1, true);
        }
        contentLayout.addView(radioGroupLayout);
    }

    /**
     * Adds one radio button to the group. For the other entry, option carries the saved free text
     * and other carries the label, and typing in the free-text field selects this button.
     * radioGroup.check runs before the checked listener is attached, so restoring a choice does
     * not rewrite the answer.
     */
    private static void addRadioButton(DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor, LayoutInflater inflater, EditText etOther,
            String storeAnswer, RadioGroup radioGroup, String option, String other, int count, boolean isOther) {
        final RadioButton button = (RadioButton) inflater.inflate(R.layout.form_radio_button, radioGroup, false);

        if (isOther) {
            button.setId(count);
            button.setText(other);
            etOther.setLines(1);
            etOther.setMaxLines(1);
            etOther.setHint(other);
            if (!TextUtils.isEmpty(option)) {
                etOther.setText(option);
            }
            addCustomKeyboard(etOther, themeBgColor, themeScreenColor, themeTextColor, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Starting to type in the other field first selects the other button.
                    if (radioGroup.getCheckedRadioButtonId() != count) {
                        radioGroup.check(count);
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String answer = etOther.getText().toString().trim();
                    if (!TextUtils.isEmpty(answer)) {
                        if (radioGroup.getCheckedRadioButtonId() != count) {
                            radioGroup.check(count);
                        }
                    }
                    int key = question.id;
                    FormAnswer formAnswer = mapQuestionAnswers.get(key);
                    SingleTextAnswer singleTextAnswer = null;
                    if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
                        singleTextAnswer = (SingleTextAnswer) formAnswer;
                    }
                    // Typing other text clears the regular choice. isValid then comes out true
                    // exactly when the other text is non-empty. Text empty, other selected and
                    // other Blue gives valid; an empty other field gives invalid.
                    singleTextAnswer.text = "";
                    singleTextAnswer.other = answer;
                    singleTextAnswer.isOtherSelected = true;
                    singleTextAnswer.isValid = TextUtils.isEmpty(singleTextAnswer.text) && (!singleTextAnswer.isOtherSelected || TextUtils.isEmpty(singleTextAnswer.other)) ?
                            false : true;
                }
            });
            radioGroup.addView(button);

            String sOther = etOther.getText().toString();
            // The other button is checked only when the field text equals the storeAnswer
            // argument, that is, when saved other text exists and other was selected.
            if (!TextUtils.isEmpty(sOther) && sOther.equals(storeAnswer)) {
                radioGroup.check(count);
            }
        } else {
            button.setId(count);
            button.setText(option);
            radioGroup.addView(button);
            // A saved choice is re-checked by an exact string match with the stored text.
            if (option.equals(storeAnswer)) {
                radioGroup.check(count);
            }
        }

        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChange) {
                // The listener also fires on uncheck. Only the newly checked button updates the
                // answer, and RadioGroup keeps it the single selection.
                if (isChange) {
                    if (isOther) {
                        etOther.clearFocus();
                        etOther.requestFocus();
                    }
                    int key = question.id;
                    FormAnswer formAnswer = mapQuestionAnswers.get(key);
                    SingleTextAnswer singleTextAnswer = null;
                    if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
                        singleTextAnswer = (SingleTextAnswer) formAnswer;
                        if (isOther) {
                            singleTextAnswer.text = "";
                            singleTextAnswer.other = etOther.getText().toString().trim();
                            singleTextAnswer.isOtherSelected = true;
                        } else {
                            // Picking a normal option keeps the old other text but marks other as
                            // unselected, so submitForm ignores it.
                            singleTextAnswer.text = option;
                            singleTextAnswer.isOtherSelected = false;
                        }
                    }
                    // Option Red gives text Red, which is valid. Choosing other with an empty
                    // field gives empty text and empty other, which is invalid.
                    singleTextAnswer.isValid = TextUtils.isEmpty(singleTextAnswer.text) && (!singleTextAnswer.isOtherSelected || TextUtils.isEmpty(singleTextAnswer.other)) ?
                            false : true;
                }
            }
        });
    }

    /**
     * Checkbox question that keeps the selected options in a MultipleTextAnswer, plus an optional
     * other text. Each option gets its own CheckBox directly in contentLayout, and the other
     * option adds an EditText below its box.
     */
    private static void addCheckbox(DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor, ConfigCheckBox configCheckBox,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        final MultipleTextAnswer multipleTextAnswer;
        if (formAnswer != null && formAnswer instanceof MultipleTextAnswer) {
            multipleTextAnswer = (MultipleTextAnswer) formAnswer;
            multipleTextAnswer.callback = new FormAnswerValidationCallback() {
                @Override
                public void onError() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_red));
                }

                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_white));
                }
            };
        } else {
            multipleTextAnswer = null;
        }

        // With no options the method returns after the callback is installed, so no boxes are
        // added, not even other.
        if (configCheckBox.options == null || configCheckBox.options.length <= 0) {
            return;
        }

        for (String option : configCheckBox.options) {
            if (!TextUtils.isEmpty(option)) {
                addCheckbox(question, themeBgColor, themeScreenColor, themeTextColor, inflater, contentLayout, multipleTextAnswer, option, "", false, false);
            }
        }

        if (!TextUtils.isEmpty(configCheckBox.other)) {
            // The other box is restored as checked only if other was selected and its saved text
            // is non-empty.
            addCheckbox(question, themeBgColor, themeScreenColor, themeTextColor, inflater, contentLayout, multipleTextAnswer, multipleTextAnswer.other, configCheckBox.other,
                    true, multipleTextAnswer.isOtherSelected);
        }
    }

    /**
     * Adds one CheckBox and, for other, its text field. The listeners use multipleTextAnswer as
     * passed in rather than reading the map again. The checked state is set before the listener is
     * attached, so restoring does not add options twice.
     */
    private static void addCheckbox(DBFormQuestionModel question, int themeBgColor, int themeScreenColor, int themeTextColor, LayoutInflater inflater, LinearLayout container,
            MultipleTextAnswer multipleTextAnswer, String option, String other, boolean isOther, boolean selected) {
        final CheckBox cb = (CheckBox) inflater.inflate(R.layout.form_check_box, container, false);
        BoxSpace margin = new BoxSpace(Math.round(container.getResources().getDimension(R.dimen.space_4)));
        ViewUtils.applyMargin(cb, margin);
        if (isOther) {
            cb.setText(other);
            cb.setChecked(selected && !TextUtils.isEmpty(option));
        } else {
            cb.setText(option);
            // With no stored answer the box keeps its inflated selected state; otherwise it is
            // checked when the option is in the stored list.
            cb.setChecked(multipleTextAnswer == null ? cb.isSelected() : multipleTextAnswer.contains(option));
        }

        container.addView(cb);

        EditText etOther = null;
        if (isOther) {
            etOther = (EditText) inflater.inflate(R.layout.form_edit_text, container, false);
            margin = new BoxSpace(Math.round(etOther.getResources().getDimension(R.dimen.space_4)));
            ViewUtils.applyMargin(etOther, margin);
            etOther.setLines(1);
            etOther.setMaxLines(1);
            etOther.setHint(other);
            if (!TextUtils.isEmpty(option)) {
                etOther.setText(option);
            }
            final EditText finalEtOther = etOther;
            addCustomKeyboard(etOther, themeBgColor, themeScreenColor, themeTextColor, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Typing in the other field first checks its box, and the checked listener
                    // below then records isOtherSelected.
                    if (!cb.isChecked()) {
                        cb.setChecked(true);
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String answer = finalEtOther.getText().toString().trim();
                    if (!cb.isChecked()) {
                        cb.setChecked(true);
                    }
                    multipleTextAnswer.other = answer;
                    multipleTextAnswer.isOtherSelected = true;
                    // Valid when at least one option is listed, or other is selected and has text.
                    // An empty list with other selected and other Tea gives valid; an empty list
                    // with the other text cleared gives invalid.
                    multipleTextAnswer.isValid = multipleTextAnswer.listAnswer.isEmpty() && (!multipleTextAnswer.isOtherSelected || TextUtils.isEmpty(multipleTextAnswer.other)) ?
                            false : true;
                }
            });
            container.addView(etOther);
        }
        final EditText finalEtOther1 = etOther;
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChange) {
                if (isChange) {
                    // Checking other copies the field's text untrimmed, while the watcher stores
                    // it trimmed.
                    if (isOther) {
                        finalEtOther1.clearFocus();
                        finalEtOther1.requestFocus();
                        multipleTextAnswer.other = finalEtOther1.getText().toString();
                        multipleTextAnswer.isOtherSelected = true;
                    } else {
                        multipleTextAnswer.add(option);
                    }
                } else {
                    // Unchecking other keeps its text but marks it unselected. Unchecking an
                    // option removes it from the list.
                    if (isOther) {
                        multipleTextAnswer.isOtherSelected = false;
                    } else {
                        multipleTextAnswer.remove(option);
                    }
                }
                multipleTextAnswer.isValid = multipleTextAnswer.listAnswer.isEmpty() && (!multipleTextAnswer.isOtherSelected || TextUtils.isEmpty(multipleTextAnswer.other)) ?
                        false : true;
            }
        });
    }

    /**
     * Dropdown question. A localized select prompt sits at position 0: choosing it clears and
     * invalidates the answer, and any real option stores its text as valid.
     */
    private static void addDropDown(Context context, DBFormQuestionModel question, ConfigDropDown configDropDown,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {

        String[] options = getOptions(context, configDropDown);
        if (options == null || options.length <= 0) {
            return;
        }
        // Only the closed spinner view gets black text; the dropdown rows keep the default look.
        ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(context, R.color.vp_black));
                return view;
            }
        };

        Spinner spinner = (Spinner) inflater.inflate(R.layout.form_spinner, contentLayout, false);
        int space4 = Math.round(contentLayout.getResources().getDimension(R.dimen.space_4));
        BoxSpace margin = new BoxSpace(space4);
        ViewUtils.applyMargin(spinner, margin);
        spinner.setAdapter(adapter);
        contentLayout.addView(spinner);

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        String storeAnswer = "";
        if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
            SingleTextAnswer singleTextAnswer = (SingleTextAnswer) formAnswer;
            storeAnswer = singleTextAnswer.text;
            // Restores the stored text by exact match over the options, the prompt included. If
            // nothing matches, the spinner stays at position 0.
            int pos = -1;
            int i = 0;
            for (String option : options) {
                if (option.equals(storeAnswer)) {
                    pos = i;
                    break;
                }
                i++;
            }
            if (pos >= 0) {
                spinner.setSelection(pos);
            }
            singleTextAnswer.callback = new FormAnswerValidationCallback() {
                @Override
                public void onError() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_red));
                }

                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_white));
                }
            };
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Object object = spinner.getItemAtPosition(position);
                if (object != null && object instanceof String) {
                    String text = (String) object;
                    int key = question.id;
                    FormAnswer formAnswer = mapQuestionAnswers.get(key);
                    SingleTextAnswer singleTextAnswer = null;
                    if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
                        singleTextAnswer = (SingleTextAnswer) formAnswer;
                    }
                    // Position 0 is the prompt. With options Select, Small, Large, picking Small
                    // at position 1 stores Small as valid.
                    if (position < 1) {
                        singleTextAnswer.isValid = false;
                        singleTextAnswer.text = "";
                    } else {
                        singleTextAnswer.isValid = true;
                        singleTextAnswer.text = text;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Returns null when the config has no options, and addDropDown then skips the question.
     * Otherwise every option moves up one place: [A, B] becomes [Select, A, B], with the localized
     * prompt first.
     */
    private static String[] getOptions(Context context, ConfigDropDown configDropDown) {
        if (configDropDown.options == null || configDropDown.options.length < 1) {
            return null;
        }
        String[] options = new String[configDropDown.options.length + 1];
        options[0] = LocalizeStringUtils.getString(context, R.string.txt_select);
        for (int i = 1; i < options.length; i++) {
            options[i] = configDropDown.options[i - 1];
        }
        return options;
    }

    /**
     * Linear scale drawn as a grid: a header row of numbers, then a row of radios between the
     * start and end labels. With start_with_zero false and end 5, the values 1 to 5 give 5 + 2 = 7
     * columns. Row one is a blank, 1 to 5, and a blank; row two is start_label, five radios and
     * end_label. With start_with_zero true and end 5, there are 6 values and 8 columns.
     */
    private static void addLinearScale(Context context, DBFormQuestionModel question, ConfigLinearScale configLinearScale,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {

        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.form_recycler_view, contentLayout, false);
        int columnCount = configLinearScale.start_with_zero ? (configLinearScale.end + 1) : configLinearScale.end;

        columnCount = columnCount + 2; // start and end label columns
        GridLayoutManager lm = new GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        String storeAnswer = "";

        if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
            SingleTextAnswer singleTextAnswer = (SingleTextAnswer) formAnswer;
            storeAnswer = singleTextAnswer.text;
            singleTextAnswer.callback = new FormAnswerValidationCallback() {
                @Override
                public void onError() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_red));
                }

                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_white));
                }
            };
        }

        ArrayList<GridItem> listItems = new ArrayList<>();
        listItems.add(new GridItem(GridItemType.TEXT, "", Gravity.NO_GRAVITY));
        int i = configLinearScale.start_with_zero ? 0 : 1;
        // Header cells use the configured header size and sit bottom-centred above their radios.
        for (; i <= configLinearScale.end; i++) {
            listItems.add(new GridItem(GridItemType.TEXT, String.valueOf(i), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, HeaderSize.getByName(configLinearScale.header_size)));
        }
        listItems.add(new GridItem(GridItemType.TEXT, "", Gravity.NO_GRAVITY));
        listItems.add(new GridItem(GridItemType.TEXT, configLinearScale.start_label, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        i = configLinearScale.start_with_zero ? 0 : 1;
        for (; i <= configLinearScale.end; i++) {
            String value = String.valueOf(i);
            // A radio is restored as checked when the stored text equals its value string.
            boolean isChecked = TextUtils.isEmpty(storeAnswer) ? false : storeAnswer.equals(value);
            // Each radio carries its number as its text and belongs to row 1.
            listItems.add(new GridItem(GridItemType.RADIO, value, Gravity.CENTER, 1, isChecked));
        }

        listItems.add(new GridItem(GridItemType.TEXT, configLinearScale.end_label, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        recyclerView.setAdapter(new GridRecyclerAdapter(context, inflater, listItems, new GridCallback() {

            @Override
            public void onChanged(int row, String text, boolean isChecked) {
                // Unchecks are ignored. The checked radio's value string, such as 4, becomes the
                // answer.
                if (!isChecked) {
                    return;
                }
                int key = question.id;
                FormAnswer formAnswer = mapQuestionAnswers.get(key);
                SingleTextAnswer singleTextAnswer = null;
                if (formAnswer != null && formAnswer instanceof SingleTextAnswer) {
                    singleTextAnswer = (SingleTextAnswer) formAnswer;
                }
                singleTextAnswer.text = text;
                singleTextAnswer.isValid = true;
            }
        }));
        contentLayout.addView(recyclerView);
    }

    /**
     * Grid in which each row allows one column. A blank corner cell and the column headers,
     * stickers included, form the first grid row. Each row then gets its label and one radio per
     * column, with rows numbered from 1. Columns A, B and rows R1, R2 give 3 grid columns and the
     * items blank, A, B, R1, A, B, R2, A, B.
     */
    private static void addMultiChoiceGrid(Context context, DBFormQuestionModel question, ConfigMultipleChoiceGrid configMultipleChoiceGrid,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {
        if (configMultipleChoiceGrid.rows == null || configMultipleChoiceGrid.rows.length <= 0 || configMultipleChoiceGrid.columns == null || configMultipleChoiceGrid.columns.length <= 0) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.form_recycler_view, contentLayout, false);
        int columnCount = configMultipleChoiceGrid.columns.length + 1;

        GridLayoutManager lm = new GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        final MultipleTextArrayAnswer multipleTextArrayAnswer;

        if (formAnswer != null && formAnswer instanceof MultipleTextArrayAnswer) {
            multipleTextArrayAnswer = (MultipleTextArrayAnswer) formAnswer;
            multipleTextArrayAnswer.callback = new FormAnswerValidationCallback() {
                @Override
                public void onError() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_red));
                }

                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_white));
                }
            };
        } else {
            multipleTextArrayAnswer = null;
        }

        ArrayList<GridItem> listItems = new ArrayList<>();
        listItems.add(new GridItem(GridItemType.TEXT, "", Gravity.NO_GRAVITY));
        for (String column : configMultipleChoiceGrid.columns) {
            if (isSticker(column)) {
                listItems.add(new GridItem(GridItemType.STICKER, column, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, HeaderSize.getByName(configMultipleChoiceGrid.header_size)));
            } else {
                listItems.add(new GridItem(GridItemType.TEXT, column, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, HeaderSize.getByName(configMultipleChoiceGrid.header_size)));
            }
        }
        // len counts the corner cell plus the headers, so i from 1 to len - 1 visits each column
        // header.
        int len = listItems.size();
        int count = 0;
        for (String row : configMultipleChoiceGrid.rows) {
            listItems.add(new GridItem(GridItemType.TEXT, row, Gravity.LEFT | Gravity.CENTER_VERTICAL));
            int startIndex = 1;
            for (int i = startIndex; i < len; i++) {
                GridItem columnGridItem = listItems.get(i);
                String columnHeader = columnGridItem.text;
                // A radio is restored when the stored answer holds this column header for row
                // count + 1. Without an answer entry, all radios start unchecked.
                boolean isChecked = multipleTextArrayAnswer == null ? false : multipleTextArrayAnswer.contains(count + startIndex, columnHeader);
                listItems.add(new GridItem(GridItemType.RADIO, columnHeader, Gravity.CENTER, (count + startIndex), isChecked));
            }
            count++;
        }
        // Called with 1 and the row count, while the checkbox grid passes the column count.
        // submitForm checks textArrayLen above 1 to decide whether to emit nested arrays.
        multipleTextArrayAnswer.init(1, count);
        recyclerView.setAdapter(new GridRecyclerAdapter(context, inflater, listItems, new GridCallback() {

            @Override
            public void onChanged(int row, String text, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                int key = question.id;
                FormAnswer formAnswer = mapQuestionAnswers.get(key);
                MultipleTextArrayAnswer multipleTextArrayAnswer = null;
                if (formAnswer != null && formAnswer instanceof MultipleTextArrayAnswer) {
                    multipleTextArrayAnswer = (MultipleTextArrayAnswer) formAnswer;
                }

                // The chosen column is added to its row. The answer is valid only when every row
                // key in mapTextList has a non-empty list; otherwise the reason becomes
                // err_all_field_required. R1 answered with R2 empty gives invalid.
                multipleTextArrayAnswer.add(row, text);
                Set<Integer> set = multipleTextArrayAnswer.mapTextList.keySet();
                boolean valid = true;
                for (Integer integer : set) {
                    ArrayList<String> list = multipleTextArrayAnswer.mapTextList.get(integer);
                    if (list == null || list.isEmpty()) {
                        valid = false;
                        break;
                    }
                }
                multipleTextArrayAnswer.isValid = valid;
                if (!valid) {
                    multipleTextArrayAnswer.reason = LocalizeStringUtils.getString(context, R.string.err_all_field_required);
                }
            }
        }));
        // Added with match-parent width and wrap-content height, so the grid spans the card.
        contentLayout.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * An empty or null header is never a sticker.
     */
    private static boolean isSticker(String column) {
        if (TextUtils.isEmpty(column)) {
            return false;
        }
        return column.startsWith(PREFIX_STICKER);
    }

    /**
     * Checkbox grid built like the multiple-choice grid, except that the cells are checkboxes,
     * unchecking removes the column from that row, and init receives the column count.
     */
    private static void addCheckboxGrid(Context context, DBFormQuestionModel question, ConfigCheckBoxGrid configCheckBoxGrid,
            LayoutInflater inflater, LinearLayout container, CardView cardView, LinearLayout contentLayout) {

        if (configCheckBoxGrid.rows == null || configCheckBoxGrid.rows.length <= 0 || configCheckBoxGrid.columns == null || configCheckBoxGrid.columns.length <= 0) {
            return;
        }

        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.form_recycler_view, contentLayout, false);
        int columnCount = configCheckBoxGrid.columns.length + 1;

        GridLayoutManager lm = new GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        int key = question.id;
        FormAnswer formAnswer = mapQuestionAnswers.get(key);
        final MultipleTextArrayAnswer multipleTextArrayAnswer;

        if (formAnswer != null && formAnswer instanceof MultipleTextArrayAnswer) {
            multipleTextArrayAnswer = (MultipleTextArrayAnswer) formAnswer;
            multipleTextArrayAnswer.callback = new FormAnswerValidationCallback() {
                @Override
                public void onError() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_red));
                }

                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.vp_white));
                }
            };
        } else {
            multipleTextArrayAnswer = null;
        }

        ArrayList<GridItem> listItems = new ArrayList<>();
        listItems.add(new GridItem(GridItemType.TEXT, "", Gravity.NO_GRAVITY));
        for (String column : configCheckBoxGrid.columns) {
            if (isSticker(column)) {
                listItems.add(new GridItem(GridItemType.STICKER, column, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, HeaderSize.getByName(configCheckBoxGrid.header_size)));
            } else {
                listItems.add(new GridItem(GridItemType.TEXT, column, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, HeaderSize.getByName(configCheckBoxGrid.header_size)));
            }
        }
        int len = listItems.size();
        int count = 0;
        for (String row : configCheckBoxGrid.rows) {
            listItems.add(new GridItem(GridItemType.TEXT, row, Gravity.LEFT | Gravity.CENTER_VERTICAL));
            int startIndex = 1;
            for (int i = startIndex; i < len; i++) {
                GridItem columnGridItem = listItems.get(i);
                String columnHeader = columnGridItem.text;
                boolean isChecked = multipleTextArrayAnswer == null ? false : multipleTextArrayAnswer.contains(count + startIndex, columnHeader);
                listItems.add(new GridItem(GridItemType.CHECKBOX, columnHeader, Gravity.CENTER, (count + startIndex), isChecked));
            }
            count++;
        }

        // len - 1 is the number of column headers: 2 for columns A, B.
        multipleTextArrayAnswer.init(len - 1, count);
        recyclerView.setAdapter(new GridRecyclerAdapter(context, inflater, listItems, new GridCallback() {

            @Override
            public void onChanged(int row, String text, boolean isChecked) {
                int key = question.id;
                FormAnswer formAnswer = mapQuestionAnswers.get(key);
                MultipleTextArrayAnswer multipleTextArrayAnswer = null;
                if (formAnswer != null && formAnswer instanceof MultipleTextArrayAnswer) {
                    multipleTextArrayAnswer = (MultipleTextArrayAnswer) formAnswer;
                }
                // Both checks and unchecks update the row, and validity is worked out again each
                // time, so clearing a row's last box makes the answer invalid.
                if (isChecked) {
                    multipleTextArrayAnswer.add(row, text);
                } else {
                    multipleTextArrayAnswer.remove(row, text);
                }
                Set<Integer> set = multipleTextArrayAnswer.mapTextList.keySet();
                boolean valid = true;
                for (Integer integer : set) {
                    ArrayList<String> list = multipleTextArrayAnswer.mapTextList.get(integer);
                    if (list == null || list.isEmpty()) {
                        valid = false;
                        break;
                    }
                }
                multipleTextArrayAnswer.isValid = valid;
                if (!valid) {
                    multipleTextArrayAnswer.reason = LocalizeStringUtils.getString(context, R.string.err_all_field_required);
                }
            }
        }));
        contentLayout.addView(recyclerView);
    }

    /**
     * Builds the title card for the form and a second card for the page. Each card is hidden when
     * neither of its text views is visible after ViewUtils.setText, and the form card is also
     * hidden when is_title_visible is false.
     */
    public static void addHeader(Context context, LinearLayout container, DBFormModel form, DBFormPageModel formPage) {
        if (container == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.form_header, container, false);

        int radius = Math.round(context.getResources().getDimension(R.dimen.space_3));
        int cornerRadius = Math.round(context.getResources().getDimension(R.dimen.space_4));

        ViewUtils.applyMargin(view, new BoxSpace(cornerRadius));

        CardView cardView = view.findViewById(R.id.card_view_form);
        BoxSpace margin = new BoxSpace(cornerRadius);
        BoxSpace padding = new BoxSpace(cornerRadius);
        ViewUtils.setCardViewProps(cardView, margin, padding, cornerRadius, radius);

        ViewUtils.applyPadding(view.findViewById(R.id.title_layout), new BoxSpace(cornerRadius));

        TextView tvFormTitle = view.findViewById(R.id.form_title);
        ViewUtils.applyMargin(tvFormTitle, new BoxSpace(cornerRadius));
        TextView tvFormDesc = view.findViewById(R.id.form_description);
        ViewUtils.applyMargin(tvFormDesc, new BoxSpace(cornerRadius));

        CardView cvFormPage = view.findViewById(R.id.card_view_form_page);
        ViewUtils.setCardViewProps(cvFormPage, new BoxSpace(cornerRadius), new BoxSpace(cornerRadius), cornerRadius, radius);

        ViewUtils.applyMarginAndPadding(view.findViewById(R.id.form_page_layout), new BoxSpace(cornerRadius), new BoxSpace(cornerRadius));

        TextView tvFormPageTitle = view.findViewById(R.id.form_page_title);
        ViewUtils.applyMargin(tvFormPageTitle, new BoxSpace(cornerRadius));
        TextView tvFormPageDesc = view.findViewById(R.id.form_page_description);
        ViewUtils.applyMargin(tvFormPageDesc, new BoxSpace(cornerRadius));

        ViewUtils.setText(tvFormTitle, form.title);
        ViewUtils.setText(tvFormDesc, form.description);

        ViewUtils.setText(tvFormPageTitle, formPage.title);
        ViewUtils.setText(tvFormPageDesc, formPage.description);

        // Visibility is read after setText, so it reflects whatever those calls did with empty
        // titles or descriptions.
        boolean isValidCardView = tvFormTitle.getVisibility() == View.VISIBLE || tvFormDesc.getVisibility() == View.VISIBLE;
        cardView.setVisibility(isValidCardView ? View.VISIBLE : View.GONE);

        isValidCardView = tvFormPageTitle.getVisibility() == View.VISIBLE || tvFormPageDesc.getVisibility() == View.VISIBLE;
        cvFormPage.setVisibility(isValidCardView ? View.VISIBLE : View.GONE);

        if (!form.is_title_visible) {
            cardView.setVisibility(View.GONE);
        }
        container.addView(view);
    }

    /**
     * Footer card showing the form's footer title and description. It is hidden when neither text
     * view is visible after setText, and null arguments add nothing.
     */
    public static void addFooter(Context context, DBFormModel form, LinearLayout container) {
        if (context == null || form == null || container == null) {
            return;
        }
        int radius = Math.round(context.getResources().getDimension(R.dimen.space_3));
        int cornerRadius = Math.round(context.getResources().getDimension(R.dimen.space_4));

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.form_footer, container, false);

        ViewUtils.applyMargin(view, new BoxSpace(cornerRadius));

        CardView cardView = view.findViewById(R.id.card_view_footer);
        BoxSpace margin = new BoxSpace(cornerRadius);
        BoxSpace padding = new BoxSpace(cornerRadius);
        ViewUtils.setCardViewProps(cardView, margin, padding, cornerRadius, radius);

        ViewUtils.applyMarginAndPadding(view.findViewById(R.id.footer_title_layout), new BoxSpace(cornerRadius), new BoxSpace(cornerRadius));

        TextView tvFooterTitle = view.findViewById(R.id.footer_title);
        ViewUtils.applyMargin(tvFooterTitle, new BoxSpace(cornerRadius));
        TextView tvFooterDesc = view.findViewById(R.id.footer_description);
        ViewUtils.applyMargin(tvFooterDesc, new BoxSpace(cornerRadius));

        ViewUtils.setText(tvFooterTitle, form.footer_title);
        ViewUtils.setText(tvFooterDesc, form.footer_description);

        boolean isValidCardView = tvFooterTitle.getVisibility() == View.VISIBLE || tvFooterDesc.getVisibility() == View.VISIBLE;
        cardView.setVisibility(isValidCardView ? View.VISIBLE : View.GONE);

        container.addView(view);
    }

    /**
     * Returns the first question on the page that fails, or null when all pass or the list is
     * empty. A question with no answer entry fails without any callback. Required questions need
     * isValid; optional ones fail only when invalidAnswer says so. Passing questions get onSuccess
     * until the first failure, after which later cards keep their previous colour.
     */
    public static DBFormQuestionModel isValidPage(ArrayList<DBFormQuestionModel> listFormQuestions) {
        if (listFormQuestions != null && !listFormQuestions.isEmpty()) {
            for (DBFormQuestionModel dbFormQuestionModel : listFormQuestions) {
                int key = dbFormQuestionModel.id;
                FormAnswer formAnswer = mapQuestionAnswers.get(key);

                if (formAnswer == null) {
                    return dbFormQuestionModel;
                }

                if (dbFormQuestionModel.is_required) {
                    if (!formAnswer.isValid) {
                        if (formAnswer.callback != null) {
                            formAnswer.callback.onError();
                        }
                        return dbFormQuestionModel;
                    }
                } else if (formAnswer.invalidAnswer()) {
                    if (formAnswer.callback != null) {
                        formAnswer.callback.onError();
                    }
                    return dbFormQuestionModel;
                }

                if (formAnswer.callback != null) {
                    formAnswer.callback.onSuccess();
                }
            }
        }
        return null;
    }

    /**
     * Serialises every question's answer into one JSON document, saves it as a pending
     * DBFormResponseModel, empties the answer map and reports through callback. In the output,
     * text holds form_response and form_question_responses, files maps response keys to the paths
     * of captures to upload, and local_files lists every capture path for later deletion.
     */
    public static void submitForm(Context context, int productId, DBFormModel form, ArrayList<DBFormQuestionModel> listFormQuestions, FormSubmitCallback.Callback callback) {
        if (form == null || listFormQuestions == null || listFormQuestions.isEmpty()) {
            // callback must not be null. Empty input reports INVALID_DATA and stores nothing.
            callback.onSubmit(FormSubmitResultType.INVALID_DATA, null, null, "Empty Form or Empty Questions.");
            return;
        }
        String answer = "";
        try {
            JSONObject mainJSONObject = new JSONObject();
            JSONObject mainDataJSONObject = new JSONObject();
            JSONObject filesJSONObject = new JSONObject();
            JSONArray allLocalFileJSONArray = new JSONArray();

            JSONObject formJSONObject = new JSONObject();
            // On a new key, accumulate works like put. Each key here appears once, so every value
            // stays a single value.
            formJSONObject.accumulate("form_id", form.id);
            formJSONObject.accumulate("form_version_id", form.version_id);
            formJSONObject.accumulate("source", "kiosk_app_android");
            formJSONObject.accumulate("kiosk_id", SettingHelper.getKioskId(context));
            formJSONObject.accumulate("product_id", productId);
            // submitted_at is the device time in GMT, as given by TimeUtils.
            formJSONObject.accumulate("submitted_at", TimeUtils.getDeviceTimeInGMT());

            JSONArray formQuestionJSONArray = new JSONArray();
            int totalQuestion = listFormQuestions.size();
            // Counts answered questions whose isValid is false. Questions without a map entry
            // count toward totalQuestion but never as invalid.
            int invalidQuestion = 0;

            for (DBFormQuestionModel dbFormQuestionModel : listFormQuestions) {
                JSONObject formQuestionJSONObject = new JSONObject();
                formQuestionJSONObject.accumulate("form_question_id", dbFormQuestionModel.id);
                formQuestionJSONObject.accumulate("form_question_version_id", dbFormQuestionModel.form_question_version_id);
                formQuestionJSONObject.accumulate("form_question_archive_id", dbFormQuestionModel.form_question_archive_id);

                JSONArray responseJSONArray = new JSONArray();
                int key = dbFormQuestionModel.id;
                FormAnswer formAnswer = mapQuestionAnswers.get(key);
                // A question with no answer entry still produces an object with an empty response
                // array.
                if (formAnswer != null) {
                    invalidQuestion = invalidQuestion + (formAnswer.isValid ? 0 : 1);
                    if (formAnswer instanceof SingleTextAnswer) {
                        SingleTextAnswer singleTextAnswer = (SingleTextAnswer) formAnswer;
                        String text = singleTextAnswer.text;
                        String other = singleTextAnswer.isOtherSelected ? singleTextAnswer.other : "";
                        // Other text wins when other is selected and non-empty. Text Red with
                        // other not selected gives Red; empty text with other selected as Teal
                        // gives Teal; both empty give an empty string.
                        text = TextUtils.isEmpty(text) && TextUtils.isEmpty(other) ? "" : TextUtils.isEmpty(other) ? text : other;
                        responseJSONArray.put(text);
                    } else if (formAnswer instanceof PhoneNumberAnswer) {
                        PhoneNumberAnswer phoneNumberAnswer = (PhoneNumberAnswer) formAnswer;
                        responseJSONArray.put(phoneNumberAnswer.getPhoneNumber());
                        // A phone response is two strings: the number, then verified or
                        // not-verified.
                        responseJSONArray.put(phoneNumberAnswer.isVerified() ? "verified" : "not-verified");
                    } else if (formAnswer instanceof VerificationAnswer) {
                        VerificationAnswer verificationAnswer = (VerificationAnswer) formAnswer;
                        // A verified secret sends the masked value and reference id stored with
                        // the verification. Otherwise StringUtils masks the raw secret and the
                        // reference id is empty. The response is the masked secret, the status and
                        // the reference id.
                        boolean isValidSecret = verificationAnswer.isVerifiedSecret();
                        String maskSecret;
                        String referenceId;
                        if (isValidSecret) {
                            VerifiedData verifiedData = verificationAnswer.getVerified(verificationAnswer.secret);
                            maskSecret = verifiedData.secretMasked;
                            referenceId = verifiedData.referenceId;
                        } else {
                            maskSecret = StringUtils.maskedText(verificationAnswer.secret);
                            referenceId = "";
                        }
                        responseJSONArray.put(maskSecret);
                        responseJSONArray.put(isValidSecret ? "verified" : "not-verified");
                        responseJSONArray.put(referenceId);
                    } else if (formAnswer instanceof PaymentAnswer) {
                        PaymentAnswer paymentAnswer = (PaymentAnswer) formAnswer;
                        ArrayList<FormPackageItem> listPackageItems = paymentAnswer.listAnswer;
                        if (listPackageItems != null && !listPackageItems.isEmpty()) {
                            for (FormPackageItem packageItem : listPackageItems) {
                                JSONArray packageItemArray = packageItem.getAnswerJSONArray();
                                if (packageItemArray != null) {
                                    responseJSONArray.put(packageItemArray);
                                }
                            }
                        }
                        // A selected other amount becomes one more package item with id -1, an
                        // empty name, the parsed price and quantity 1. Text that does not parse as
                        // a double is skipped after the exception is printed.
                        if (paymentAnswer.isOtherSelected) {
                            try {
                                double otherPrice = Double.parseDouble(paymentAnswer.other);
                                JSONArray array = new FormPackageItem(-1, "", otherPrice, 1).getAnswerJSONArray();
                                if (array != null) {
                                    responseJSONArray.put(array);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // An answer with no packages and no other amount sends one empty string,
                        // so the response is never an empty array.
                        if (responseJSONArray.length() < 1) {
                            responseJSONArray.put("");
                        }
                    } else if (formAnswer instanceof CameraAnswer) {
                        // The config is parsed again only to read file_upload.
                        ConfigCamera configCamera = ConfigCamera.parse(context, dbFormQuestionModel.config);

                        CameraAnswer cameraAnswer = (CameraAnswer) formAnswer;
                        ArrayList<File> files = cameraAnswer.files;
                        if (files != null && !files.isEmpty()) {
                            int index = 1;
                            for (File file : files) {
                                // The index grows only for files that exist, so the keys run from
                                // 1 without gaps. Every existing file goes into local_files, but
                                // it goes into files for upload only when file_upload is set.
                                if (file != null && file.exists() && file.length() >= 0) {
                                    String fileNameAsKey = CameraAnswer.fileNameAsResponseKey(dbFormQuestionModel.form_question_version_id, index++);
                                    if (configCamera.file_upload) {
                                        filesJSONObject.accumulate(fileNameAsKey, file.getAbsolutePath());
                                    }
                                    allLocalFileJSONArray.put(file.getAbsolutePath());
                                }
                            }
                        }
                    } else if (formAnswer instanceof MultipleTextAnswer) {
                        MultipleTextAnswer multipleTextAnswer = (MultipleTextAnswer) formAnswer;
                        ArrayList<String> listAnswer = multipleTextAnswer.listAnswer;
                        if (listAnswer != null && !listAnswer.isEmpty()) {
                            for (String option : listAnswer) {
                                responseJSONArray.put(option);
                            }
                        }
                        // Checked options come first, in list order, then the other text if
                        // selected and non-empty. With nothing selected, the response is one empty
                        // string.
                        String other = multipleTextAnswer.other;
                        if (multipleTextAnswer.isOtherSelected && !TextUtils.isEmpty(other)) {
                            responseJSONArray.put(other);
                        }
                        if (responseJSONArray.length() < 1) {
                            responseJSONArray.put("");
                        }
                    } else if (formAnswer instanceof MultipleTextArrayAnswer) {
                        MultipleTextArrayAnswer multipleTextArrayAnswer = (MultipleTextArrayAnswer) formAnswer;
                        TreeMap<Integer, ArrayList<String>> list = multipleTextArrayAnswer.mapTextList;
                        Set<Integer> keySet = list.keySet();
                        // Rows are emitted in ascending key order of the TreeMap. With
                        // textArrayLen above 1, each row becomes a nested array of its selections,
                        // or [""] when it has none; otherwise a row gives only its first
                        // selection, or an empty string. Row 1 with A and row 2 empty gives [[A],
                        // [""]] in nested form and [A, ""] in flat form.
                        boolean has2DArray = multipleTextArrayAnswer.textArrayLen > 1;
                        if (keySet != null && !keySet.isEmpty()) {
                            for (Integer integer : keySet) {
                                ArrayList<String> options = list.get(integer);
                                if (has2DArray) {
                                    JSONArray array = new JSONArray();
                                    if (options != null && !options.isEmpty()) {
                                        for (String option : options) {
                                            array.put(option);
                                        }
                                    }
                                    if (array.length() < 1) {
                                        array.put("");
                                    }
                                    responseJSONArray.put(array);
                                } else {
                                    String option = "";
                                    if (options != null && !options.isEmpty()) {
                                        option = options.get(0);
                                    }
                                    responseJSONArray.put(option);
                                }
                            }
                        }
                    }
                }
                formQuestionJSONObject.accumulate("response", responseJSONArray);
                formQuestionJSONArray.put(formQuestionJSONObject);
            }
            mainDataJSONObject.accumulate("form_response", formJSONObject);
            mainDataJSONObject.accumulate("form_question_responses", formQuestionJSONArray);
            mainJSONObject.accumulate("text", mainDataJSONObject);
            mainJSONObject.accumulate("files", filesJSONObject);
            mainJSONObject.accumulate("local_files", allLocalFileJSONArray);

            answer = mainJSONObject.toString();
            // The submit is refused with INVALID_FIELD only when every question has an entry and
            // every entry is invalid, and the answers are kept. With 3 questions and 3 invalid
            // answers it is refused; with 2 invalid it is saved.
            if (invalidQuestion == totalQuestion) {
                callback.onSubmit(FormSubmitResultType.INVALID_FIELD, null, null, null);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onSubmit(FormSubmitResultType.JSON_ERROR, null, null, null);
            return;
        }

        // The response is stored before any upload attempt, so it remains in the database whether
        // the upload below is skipped, fails or succeeds.
        DBFormResponseModel formResponse = new DBFormResponseModel();
        formResponse.catalog_id = form.catalog_id;
        formResponse.form_id = form.id;
        formResponse.response = answer;
        DatabaseClient.insertFormResponse(context, formResponse);


        // A shallow copy keeps the answer objects for the callback after the shared map is cleared
        // for the next form.
        HashMap<Integer, FormAnswer> formMapQuestionAnswer = new HashMap<>();
        formMapQuestionAnswer.putAll(mapQuestionAnswers);

        mapQuestionAnswers.clear();

        // Looks up the last stored response for this catalog; the upload result below removes or
        // updates the row with its id.
        DBFormResponseModel currentFormResponse = DatabaseClient.getLastFormResponse(context, form.catalog_id);

        // If the caller caches responses, or no stored row is found, success is reported at once
        // and submitAllPendingForms sends the queue for form.catalog_id. Otherwise this response
        // is uploaded at once on the foreground API thread.
        if (callback.isCacheFormResponse() || currentFormResponse == null) {
            callback.onSubmit(FormSubmitResultType.SUCCESS, formMapQuestionAnswer, null, null);
            submitAllPendingForms(context, form.catalog_id);
        } else {
            submitFormResponse(context, formResponse, APIThread.THREAD_TYPE.FOREGROUND_THREAD, new APIClientCallBack() {
                @Override
                public void onApiClientSuccess(String response, APIClientCallBack.TAG tag) {
                    // api_client_failed means the request itself failed; it is replaced by the
                    // generic error text.
                    if ("api_client_failed".equalsIgnoreCase(response)) {
                        response = LocalizeStringUtils.getString(context, R.string.err_something_went_wrong);
                    } else {
                        APIFormResponseModel model = APIFormResponseModel.parse(response);
                        String status = model.status;
                        // On server success, the caller is told through ViewUtils.runOnUiThread,
                        // the stored row and its local files are deleted, and the other pending
                        // responses for the kiosk catalog from SettingHelper are submitted.
                        if ("success".equalsIgnoreCase(status)) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSubmit(FormSubmitResultType.SUCCESS, formMapQuestionAnswer, model, null);
                                }
                            });
                            DatabaseClient.removeFormResponse(context, currentFormResponse.id);
                            clearFormLocalFiles(context, formResponse);
                            submitAllPendingForms(context, SettingHelper.getKioskCatalogId(context));
                            return;
                        } else if (!TextUtils.isEmpty(model.message)) {
                            response = model.message;
                        }
                    }
                    // The error goes to the caller through ViewUtils.runOnUiThread, and the
                    // message is saved on the stored row, which is not removed.
                    if (!TextUtils.isEmpty(response)) {
                        String finalErrorMsg = response;
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSubmit(FormSubmitResultType.ERROR, formMapQuestionAnswer, null, finalErrorMsg);
                            }
                        });
                        DatabaseClient.updateStatusFormResponse(context, currentFormResponse.id, response);
                    }
                }
            });
        }
    }

    /**
     * Sends the pending responses with no completion callback.
     */
    public static void submitAllPendingForms(Context context, int catalogId) {
        submitAllPendingForms(context, catalogId, null);
    }

    /**
     * A call made on the main thread is moved to the API SYNC_THREAD under
     * THREAD_WHAT_SUBMIT_FORM. From any other thread, the work runs directly on the caller's
     * thread.
     */
    public static void submitAllPendingForms(Context context, int catalogId, APIClientCallBack apiClientCallBack) {
        if ((Looper.getMainLooper() == Looper.myLooper())) {
            APIThread.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    doTaskSubmitForm(context, catalogId, apiClientCallBack);
                }
            }, APIConstant.THREAD_WHAT_SUBMIT_FORM, APIThread.THREAD_TYPE.SYNC_THREAD);
            return;
        }
        doTaskSubmitForm(context, catalogId, apiClientCallBack);
    }

    /**
     * Submits every pending response for the catalog with THREAD_TYPE.NONE. An empty queue reports
     * api_client_failed at once. A Bundle holds the total, processed and submitted counts shared
     * by the callbacks for each response. When the last callback arrives, api_client_success is
     * reported only if every row was removed; otherwise api_client_failed.
     */
    private static void doTaskSubmitForm(Context context, int catalogId, APIClientCallBack apiClientCallBack) {
        ArrayList<DBFormResponseModel> list = DatabaseClient.getPendingFormResponses(context, catalogId);
        if (list == null || list.isEmpty()) {
            if (apiClientCallBack != null) {
                apiClientCallBack.onApiClientSuccess("api_client_failed", APIClientCallBack.TAG.CATALOG_FORM_RESPONSE);
            }
            return;
        }

        final Bundle bInfo = new Bundle();
        bInfo.putInt("response_count", list.size());
        bInfo.putInt("response_process_count", 0);
        bInfo.putInt("response_submit_count", 0);
        APIClientCallBack apiClientCallBack1 = new APIClientCallBack() {
            @Override
            public void onApiClientSuccess(String response, TAG tag) {
                // The processed count is raised locally and stored only while responses remain.
                // With 3 pending and 2 removed, the third callback sees processed 3 equal to total
                // 3 and submitted 2, so it sends api_client_failed.
                int responseCount = bInfo.getInt("response_count");
                int responseProcessCount = bInfo.getInt("response_process_count") + 1;
                int responseSubmitCount = bInfo.getInt("response_submit_count");
                if (responseProcessCount == responseCount) {
                    if (responseSubmitCount == responseCount) {
                        if (apiClientCallBack != null) {
                            apiClientCallBack.onApiClientSuccess("api_client_success", APIClientCallBack.TAG.CATALOG_FORM_RESPONSE);
                        }
                    } else {
                        if (apiClientCallBack != null) {
                            apiClientCallBack.onApiClientSuccess("api_client_failed", APIClientCallBack.TAG.CATALOG_FORM_RESPONSE);
                        }
                    }
                    return;
                }
                bInfo.putInt("response_process_count", responseProcessCount);
            }
        };
        for (DBFormResponseModel dbFormResponseModel : list) {
            submitFormResponse(context, dbFormResponseModel, APIThread.THREAD_TYPE.NONE, new APIClientCallBack() {
                @Override
                public void onApiClientSuccess(String response, TAG tag) {
                    if ("api_client_failed".equalsIgnoreCase(response)) {
                        // If the request fails or the body does not parse, the row is kept and the
                        // raw response is stored as its status.
                        DatabaseClient.updateStatusFormResponse(context, dbFormResponseModel.id, response);
                    } else {
                        JSONObject jsonObject = JSONReader.getJSONObject(response);
                        if (jsonObject == null) {
                            DatabaseClient.updateStatusFormResponse(context, dbFormResponseModel.id, response);
                        } else {
                            String status = JSONReader.getString(jsonObject, "status");
                            String message = JSONReader.getString(jsonObject, "message");
                            // A status of success or fail removes the stored row, counts as
                            // submitted and deletes its local files. Any other status keeps the
                            // row and saves the server message on it.
                            if ("success".equalsIgnoreCase(status) || "fail".equalsIgnoreCase(status)) {
                                DatabaseClient.removeFormResponse(context, dbFormResponseModel.id);
                                int totalSubmit = bInfo.getInt("response_submit_count");
                                bInfo.putInt("response_submit_count", (totalSubmit + 1));
                                clearFormLocalFiles(context, dbFormResponseModel);
                            } else {
                                DatabaseClient.updateStatusFormResponse(context, dbFormResponseModel.id, message);
                            }
                        }
                    }
                    // Runs after the row has been updated or removed, so the counters already
                    // include this response.
                    apiClientCallBack1.onApiClientSuccess(response, tag);
                }
            });
        }
    }

    /**
     * Deletes every path listed under local_files in the stored JSON, then cleans the directory
     * once. Responses without captures skip both steps.
     */
    private static void clearFormLocalFiles(Context context, DBFormResponseModel formResponse) {
        JSONObject jsonObject = JSONReader.getJSONObject(formResponse.response);
        JSONArray jsonArray = JSONReader.getJSONArray(jsonObject, "local_files");
        if (jsonArray != null && jsonArray.length() > 0) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                String path = JSONReader.getString(jsonArray, i);
                File file = new File(path);
                FileUtils.deleteFile(context, file);
            }
            FileUtils.cleanDirectory(context);
        }
    }

    /**
     * Sends the stored JSON string with its catalog and form ids. A null row or an empty response
     * returns without calling apiClientCallBack.
     */
    private static void submitFormResponse(Context context, DBFormResponseModel dbFormResponseModel, APIThread.THREAD_TYPE threadType, APIClientCallBack apiClientCallBack) {
        if (dbFormResponseModel == null || TextUtils.isEmpty(dbFormResponseModel.response)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("response", dbFormResponseModel.response);
        params.putInt("catalog_id", dbFormResponseModel.catalog_id);
        params.putInt("form_id", dbFormResponseModel.form_id);

        APIClient.submitFormResponse(context, apiClientCallBack, params, threadType);
    }

    /**
     * Discards all answers. Files captured by camera answers are deleted first, with the directory
     * cleaned after each such answer, and then the map is emptied. Other answer types are simply
     * dropped with the map.
     */
    public static void clearAnswers(Context context) {
        if (!mapQuestionAnswers.isEmpty()) {
            for (Integer answer : mapQuestionAnswers.keySet()) {
                FormAnswer formAnswer = mapQuestionAnswers.get(answer);
                if (!(formAnswer instanceof CameraAnswer)) {
                    continue;
                }
                CameraAnswer cameraAnswer = (CameraAnswer) formAnswer;
                ArrayList<File> files = cameraAnswer.files;
                if (files == null || files.isEmpty()) {
                    continue;
                }
                for (File file : files) {
                    FileUtils.deleteFile(context, file);
                }
                FileUtils.cleanDirectory(context);
            }
        }
        mapQuestionAnswers.clear();
    }
}
