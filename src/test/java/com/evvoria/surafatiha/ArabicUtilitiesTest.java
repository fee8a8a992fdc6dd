package com.evvoria.surafatiha;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The joining rules of ArabicUtilities.reshape
 */
public class ArabicUtilitiesTest {

	@Test
	public void lettersTakeTheirJoiningForms() {
		// beh alone, then initial, medial and final
		assertEquals("\ufe8f", ArabicUtilities.reshape("\u0628"));
		assertEquals("\ufe91\ufe92\ufe90", ArabicUtilities.reshape("\u0628\u0628\u0628"));
		// a space, a digit or alef wasla joins nothing
		assertEquals("\ufe8f \ufe8f1\ufe8f\u0671", ArabicUtilities.reshape("\u0628 \u06281\u0628\u0671"));
	}

	@Test
	public void harakatStayAndDoNotBreakJoining() {
		// Lam stays medial and heh final although shadda, fatha and kasra stand between them; the
		// leading alef joins nothing after it.
		assertEquals("\ufe8d\ufedf\ufee0\u0651\u064e\ufeea\u0650",
				ArabicUtilities.reshape("\u0627\u0644\u0644\u0651\u064e\u0647\u0650"));
		assertEquals("\ufead\u064e\ufe8f\u0651\u0650",
				ArabicUtilities.reshape("\u0631\u064e\u0628\u0651\u0650"));
	}

	@Test
	public void rightJoiningLettersEndARun() {
		// beh joins dal, dal joins no beh after it; hamza joins nothing
		assertEquals("\ufe91\ufeaa\ufe8f", ArabicUtilities.reshape("\u0628\u062f\u0628"));
		assertEquals("\ufe8f\ufe80\ufe8f", ArabicUtilities.reshape("\u0628\u0621\u0628"));
	}

	@Test
	public void lamAlefBecomesLigature() {
		assertEquals("\ufefb", ArabicUtilities.reshape("\u0644\u0627"));
		// The fatha moves after the final ligature, and the beh after the ligature is isolated.
		assertEquals("\ufe91\ufefc\u064e\ufe8f", ArabicUtilities.reshape("\u0628\u0644\u064e\u0627\u0628"));
		// The ligatures follow the order of ALEFS: madda gives FEF5, hamza above FEF7 and hamza
		// below FEF9.
		assertEquals("\ufef7\ufef5\ufef9", ArabicUtilities.reshape("\u0644\u0623\u0644\u0622\u0644\u0625"));
	}
}
