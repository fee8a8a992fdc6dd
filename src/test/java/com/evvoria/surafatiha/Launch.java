/*
 * Starts QuranReader through Robolectric's full activity setup and waits for its first background
 * load. It then prints the sura title, the sura text and the Arabic and English text of the
 * laid-out list rows, and draws the window into a PNG.
 */
package com.evvoria.surafatiha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.sura.fatiha.recitation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Opens the app as the launcher does, prints what its screen shows and saves a screenshot to
 * target/launch.png. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		QuranReader reader = Robolectric.buildActivity(QuranReader.class).setup().get();
		// Blocks until the loading dialog closes, so the text and lists printed below are already
		// filled in.
		QuranReaderTest.awaitLoad();

		System.out.println(((TextView) reader.findViewById(R.id.tvSurahName)).getText());
		System.out.println(((TextView) reader.findViewById(R.id.tvSurah)).getText());
		for (int list : new int[] { R.id.lvTranslator, R.id.lvRecitor }) {
			ListView lv = reader.findViewById(list);
			// getChildCount counts only the rows the ListView has created, so rows below the
			// screen are not printed.
			for (int i = 0; i < lv.getChildCount(); i++) {
				View row = lv.getChildAt(i);
				System.out.println(((TextView) row.findViewById(R.id.tvArabic)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.tvEnglish)).getText());
			}
		}

		View screen = reader.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and native graphics mode paints real
		// pixels into it.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
