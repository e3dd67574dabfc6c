/*
 * After each change, sends the field's whole text to the engine's onInsertText on the GL thread.
 * disableListener turns this off and enableListener turns it back on; it starts on.
 */
package com.sylarix.bse;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** The hidden text field behind the game: while its listener is on, its text goes to the engine. */
public class GameEditText extends EditText {
	private boolean listening = true;

	public GameEditText(Context context) {
		super(context);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!listening)
					return;
				// Copied to a String on the UI thread, because the Editable can change again
				// before the GL thread runs the event.
				final String text = s.toString();
				GameActivity.getInstance().getView().queueEvent(new Runnable() {
					public void run() {
						EngineProxy.getInstance().onInsertText(text);
					}
				});
			}
		});
	}

	public void disableListener() {
		listening = false;
	}

	public void enableListener() {
		listening = true;
	}
}
