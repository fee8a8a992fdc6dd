/*
 * Clickable span that draws its text in a fixed brown color, without underline and in a font
 * loaded from assets; onClick does nothing, so callers override it per span, as getSurah does.
 */
package com.evvoria.surafatiha;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span drawn in the Islamic font without underline
 */
public class WordSpan extends ClickableSpan {
	private Typeface externalFont;

	/**
	 * Each span loads the font from assets again, once per part in getSurah.
	 */
	public WordSpan(Context context) {
		externalFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/PDMS_IslamicFont.ttf");
	}

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.rgb(82, 71, 10));
		ds.setUnderlineText(false);
		ds.setTypeface(externalFont);
	}
}
