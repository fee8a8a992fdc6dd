package com.evvoria.surafatiha;

/**
 * Reshapes Arabic letters into their joined presentation forms
 * 
 */
public class ArabicUtilities {

	private static final char FIRST_LETTER = '\u0621';

	/**
	 * How many presentation forms each letter from U+0621 to U+064A has, in the order of Arabic
	 * Presentation Forms-B: 1 for hamza, which joins nothing, 2 for letters that join only to the
	 * letter before them, 4 for letters that join on both sides, 0 for letters without forms.
	 */
	private static final String FORMS = "122224242444442222444444440000004444444224";

	/**
	 * The alefs that a lam before them turns into the lam-alef ligature, in the ligature's order
	 */
	private static final String ALEFS = "\u0622\u0623\u0625\u0627";

	private static final char LAM = '\u0644';

	/**
	 * Replace each Arabic letter with its isolated, final, initial or medial form
	 * 
	 * @param text
	 *            plain Arabic text
	 * @return text in presentation forms; harakat and other characters stay as they are
	 */
	public static String reshape(String text) {
		// Empty text gives an empty string.
		StringBuilder shaped = new StringBuilder();
		// Whether the last letter joins to the letter after it
		boolean joinsNext = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int forms = forms(c);
			// Harakat lie past the end of FORMS and count zero forms, so this test must come
			// before the next one; otherwise a haraka would end the run and break the joining.
			if (isHaraka(c)) {
				shaped.append(c);
				continue;
			}
			if (forms == 0) {
				shaped.append(c);
				joinsNext = false;
				continue;
			}
			int next = nextLetter(text, i);
			if (c == LAM && next >= 0 && ALEFS.indexOf(text.charAt(next)) >= 0) {
				// Example: a lam after beh and before alef U+0627, at index 3, gives 0xFEF5 + 6 +
				// 1 = 0xFEFC, the final ligature.
				shaped.append((char) (0xFEF5 + 2 * ALEFS.indexOf(text.charAt(next))
						+ (joinsNext ? 1 : 0)));
				// The harakat between lam and alef stay after the ligature
				shaped.append(text, i + 1, next);
				i = next;
				// The ligature ends in alef, which never joins the letter after it.
				joinsNext = false;
				continue;
			}
			// The next letter takes a join only if it has a final form, so hamza and letters
			// without forms stop the run.
			boolean joinsAfter = forms == 4 && next >= 0 && forms(text.charAt(next)) > 1;
			int form = (joinsNext ? 1 : 0) + (joinsAfter ? 2 : 0);
			// Isolated, final, initial, medial; a letter with fewer forms is never initial
			shaped.append((char) (isolated(c) + form));
			joinsNext = joinsAfter;
		}
		return shaped.toString();
	}

	private static boolean isHaraka(char c) {
		return c >= '\u064b' && c <= '\u0652';
	}

	private static int forms(char c) {
		if (c < FIRST_LETTER || c >= FIRST_LETTER + FORMS.length())
			return 0;
		return FORMS.charAt(c - FIRST_LETTER) - '0';
	}

	/**
	 * Isolated form of a letter: the forms of all letters before it come first
	 */
	private static int isolated(char c) {
		// Example: beh U+0628 comes after 1+2+2+2+2+4+2 = 15 forms, giving 0xFE8F.
		int form = 0xFE80;
		for (char letter = FIRST_LETTER; letter < c; letter++)
			form += forms(letter);
		return form;
	}

	/**
	 * Index of the next character after i that is not a haraka, or -1 at the end of the text
	 */
	private static int nextLetter(String text, int i) {
		for (int j = i + 1; j < text.length(); j++) {
			if (!isHaraka(text.charAt(j)))
				return j;
		}
		return -1;
	}
}
