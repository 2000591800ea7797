/*
 * Shows one text message in a theme5 content fragment. newInstance stores a catalog id and the
 * message as arguments. readArguments restores the message, findView binds the TextView, and
 * configView writes the message into it.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;

public class DisplayMessageFragment extends ContentFragment
{
	private static final String MESSAGE = "message";
	
	private String message;
	
	// widget
	private TextView tvMsg;
	
	public static DisplayMessageFragment newInstance(final int catalogId, final String msg)
	{
		Bundle b = new Bundle();
		b.putInt("catalog_id", catalogId);
		b.putString(MESSAGE, msg);
		
		DisplayMessageFragment f = new DisplayMessageFragment();
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void readArguments(Bundle bundle)
	{
		super.readArguments(bundle);
		
		// Bundle.getString returns "" when the key is missing or holds null, so newInstance(5,
		// null) shows an empty message.
		message = bundle.getString(MESSAGE, "");
	}
	
	@Override
	public void init() {

	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.theme5_layout_display_message;
	}
	
	@Override
	public void findView(final View rootView) {
		super.findView(rootView);

		tvMsg = (TextView) rootView.findViewById(R.id.msg);
	}
	
	@Override
	public void configView() {
		super.configView();

		// tvMsg stays null until findView runs, so findView must come before configView.
		tvMsg.setText(message);
	}
}
