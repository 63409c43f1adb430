/*
 * Builds a dialog entirely in code and exposes setters for its parts. builder() must run first,
 * because it creates all the views and the Dialog that every other method uses. Each button is
 * wrapped so the caller's listener runs before the dialog is dismissed. show() sizes the window to
 * four fifths of the screen width after showing it.
 */
package com.welleno.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a message or an input line, and a negative and a positive button; either
 * button runs its listener (if any) and closes the dialog.
 */
public class CustomAlertDialog {

	private final Context context;
	/**
	 * Null until builder() runs.
	 */
	private Dialog dialog;
	private TextView titleView;
	private TextView messageView;
	private EditText inputView;
	private Button negativeButton;
	private Button positiveButton;

	public CustomAlertDialog(Context context) {
		this.context = context;
	}

	public CustomAlertDialog builder() {
		// 16 dp in px, used for padding.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// Bottom padding is half the others, which leaves less space under the buttons.
		root.setPadding(pad, pad, pad, pad / 2);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, pad, 0, pad);
		inputView = new EditText(context);
		// Hidden until setHint switches to input mode.
		inputView.setVisibility(View.GONE);
		LinearLayout buttons = new LinearLayout(context);
		// The negative button is added first, so it sits left of the positive one.
		negativeButton = addButton(buttons);
		positiveButton = addButton(buttons);
		root.addView(titleView);
		root.addView(messageView);
		root.addView(inputView);
		root.addView(buttons);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		return this;
	}

	private Button addButton(LinearLayout parent) {
		Button button = new Button(context);
		// Zero width with weight 1 gives the two buttons equal halves of the row.
		parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/** For a long, multi-line message: aligns it to the left. */
	public void prepare() {
		// Only changes the alignment of the message.
		messageView.setGravity(Gravity.START);
	}

	/** Switches to input mode: an edit line with this hint instead of the message. */
	public void setHint(String hint) {
		messageView.setVisibility(View.GONE);
		inputView.setVisibility(View.VISIBLE);
		inputView.setHint(hint);
	}

	public String getInput() {
		return inputView.getText().toString();
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(negativeButton, text, listener);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(positiveButton, text, listener);
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismissal follows the listener, so the listener can still read getInput().
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
		// The width is set after show(): a 1080 px wide screen gives 1080 * 4 / 5 = 864 px, and
		// the height wraps the content.
		dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/** True when it was showing and is now dismissed. */
	public boolean dismissIfShowing() {
		if (!dialog.isShowing()) {
			return false;
		}
		dialog.dismiss();
		return true;
	}
}
