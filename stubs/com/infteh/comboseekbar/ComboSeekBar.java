/*
 * Stand-in for the ComboSeekBar library, which no registry here serves: the plain SeekBar that the
 * layout inflates. The app only calls SeekBar's own members on it.
 */
package com.infteh.comboseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ComboSeekBar extends SeekBar {

	public ComboSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
