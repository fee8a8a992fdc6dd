/*
 * Shows one surah as tappable, colored Arabic text built from asset files, with lists of
 * translators and reciters that reload the text and choose which asset folder ayah taps play from.
 * onCreate runs init, which sets fonts, the font-size bar, both name lists and a banner, then
 * plays an opening tone and starts SurahReader with the surah number, an audio flag and a list
 * index. The background task plays a name tone and calls getSurah. getSurah reads lines through
 * readSurah, groups them with getAyahFromWords and attaches click and color spans. mediaPlayer is
 * shared by load and tap threads behind the synchronized playTone and stopSound, while recitation
 * is refilled by each load and read by later taps.
 */
package com.evvoria.surafatiha;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsavio.sura.fatiha.recitation.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.infteh.comboseekbar.ComboSeekBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class QuranReader extends Activity implements SeekBar.OnSeekBarChangeListener,
		AdapterView.OnItemClickListener {

	private MediaPlayer mediaPlayer;

	/**
	 * Asset file names under recitation/<type>/<surah>, replaced on each getSurah call; a tap on
	 * the part at index pos plays the name at that same index, so the part order must match the
	 * listing order.
	 */
	private String[] recitation;

	private ListView lvTranslator, lvRecitor;
	private TextView tvSurah, tvSurahName;
	private boolean isTranslation;
	private ComboSeekBar fontSeek;
	/**
	 * Set to 1 in onCreate; it names both the surah text file and the folder under each reciter or
	 * translator.
	 */
	private int suraPosition;
	private boolean isAudioAvailable;

	/**
	 * Set true at the end of every load and false in onCreate and onBackPressed. A reciter name
	 * tone plays only when it is true, so the first load plays none, and onDestroy plays the
	 * shut-off tone only when it is false.
	 */
	private boolean isFirst;

	/**
	 * Fixed sizes cap the asset name lists. A longer list file throws, is caught and logged, and
	 * leaves only the first entries filled. Shorter files leave null slots, which the adapters leave
	 * out.
	 */
	private String[] recitersArabic = new String[18];
	private String[] recitersEnglish = new String[18];
	private String[] translatorOrignal = new String[20];
	private String[] translatorEnglish = new String[20];

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quran_reader);
		suraPosition = 1;
		isAudioAvailable = true;
		init();
		tvSurahName.setText("الفاتحة");
		// The first load plays no name tone, since isTranslation and isFirst are both false, so
		// the task does not cut this tone off.
		playTone("recitation/open.mp3");
		isFirst = false;
		isTranslation = false;
		// Params are the surah number, 1 for audio or 0 for text only, and the list index, here 0,
		// the first reciter.
		new SurahReader().execute(suraPosition, isAudioAvailable ? 1 : 0, 0);
	}

	@Override
	public void onBackPressed() {
		// Clearing isFirst makes onDestroy play the shut-off tone when leaving by back.
		isFirst = false;
		finish();
		super.onBackPressed();
	}

	/**
	 * Initialize UI and variables
	 */
	private void init() {

		Typeface externalFont = Typeface.createFromAsset(getAssets(),
				"fonts/PDMS_IslamicFont.ttf");
		tvSurah = findViewById(R.id.tvSurah);
		tvSurah.setTypeface(externalFont, Typeface.BOLD);
		tvSurah.setMovementMethod(LinkMovementMethod.getInstance());

		tvSurahName = findViewById(R.id.tvSurahName);
		tvSurahName.setTypeface(externalFont, Typeface.BOLD);

		fontSeek = findViewById(R.id.seekFont);
		fontSeek.setOnSeekBarChangeListener(this);
		// Progress 0..50 maps to text sizes 25..75 in onProgressChanged.
		fontSeek.setMax(50);

		fontSeek.setKeyProgressIncrement(1);

		// Filled before the adapter is built, because the adapter reads these arrays by reference
		// when it counts and draws rows.
		loadTranslatorName();
		lvTranslator = findViewById(R.id.lvTranslator);
		lvTranslator.setAdapter(new TypeAdapter(this, translatorOrignal,
				translatorEnglish, true));
		lvTranslator.setOnItemClickListener(this);

		loadRecitorsName();
		lvRecitor = findViewById(R.id.lvRecitor);
		lvRecitor.setAdapter(new TypeAdapter(this, recitersArabic,
				recitersEnglish, false));
		lvRecitor.setOnItemClickListener(this);

		LinearLayout adLayout = findViewById(R.id.adLayout);

		adView = new AdView(this);
		adView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.adMobBanner));

		adLayout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	/**
	 * Load Translator name from text file
	 */
	private void loadTranslatorName() {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				getAssets().open("language/language.txt")))) {
			String str = "";
			int i = 0;
			while ((str = br.readLine()) != null) {
				// Each line is "arabic,english"; the English part later names the tone file and
				// the recitation folder. A line without a comma throws, which ends loading at that
				// line.
				String[] data = str.split(",");
				translatorOrignal[i] = data[0];
				translatorEnglish[i] = data[1];
				i++;
			}
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
	}

	/**
	 * Load Reciter name from text file
	 */
	private void loadRecitorsName() {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				getAssets().open("qari/qari.txt")))) {
			String str = "";
			int i = 0;
			while ((str = br.readLine()) != null) {
				// Same line format as the translator list; the English name picks files under
				// qari/ and recitation/.
				String[] data = str.split(",");
				recitersArabic[i] = data[0];
				recitersEnglish[i] = data[1];
				i++;
			}
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		// False after a back press, or when the screen is destroyed before its first load
		// finishes.
		if (!isFirst) {
			playTone("recitation/ShutOff.mp3");
			// Nothing releases the tone's player after this, so it releases itself once played.
			mediaPlayer.setOnCompletionListener(MediaPlayer::release);
		}
		if (adView != null)
			adView.destroy();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playing tone when the screen leaves the foreground.
		stopSound();
		if (adView != null)
			adView.pause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	/**
	 * Join words to ayahs so as to make each ayah clickable
	 * 
	 * @param surah
	 *            words in String ArrayList
	 * @return ayah in String ArrayList
	 */
	private ArrayList<String> getAyahFromWords(ArrayList<String> surah) {
		ArrayList<String> ayah = new ArrayList<String>();
		String tmp = "";
		// Example: parts "a ", "b(1) ", "c " give one entry "a b(1) "; "c " never meets a ")" and
		// is not returned.
		for (int i = 0; i < surah.size(); i++) {
			if (surah.get(i).contains(")")) {
				tmp = tmp + surah.get(i);
				ayah.add(tmp);
				tmp = "";
			} else {
				tmp = tmp + surah.get(i);
			}
		}
		return ayah;
	}

	/**
	 * Reads the surah line by line from the text file quran/ with the given
	 * surah position as file name
	 */
	private ArrayList<String> readSurah(int surahPosstion) {
		ArrayList<String> surah = new ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				getAssets().open("quran/" + surahPosstion + ".txt"),
				"UTF-16"))) {
			String str = "";
			// Counts only marked lines, so the n-th line with the mark gets number n, however many
			// unmarked lines come between.
			int i = 1;
			while ((str = br.readLine()) != null) {
				str = ArabicUtilities.reshape(str);
				str = str.trim().replaceAll("\\s+", " ");
				// a line with the end-of-ayah mark gets the ayah number in
				// arabic numerals instead
				if (str.contains("۝")) {
					str = str.replace("۝", "");
					surah.add(str + "(" + convertIntoArabicNumeral(i) + ") ");
					i++;
				} else
					surah.add(str + " ");

			}
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
		return surah;
	}

	/**
	 * Convert english numeral into arabic numeral
	 */
	private String convertIntoArabicNumeral(int eng) {
		String arabic = "";

		String num = String.valueOf(eng);
		final char[] NUMERALS = { '\u0660', '\u0661', '\u0662', '\u0663',
				'\u0664', '\u0665', '\u0666', '\u0667', '\u0668', '\u0669' };

		// Example: 12 becomes "12", whose digits 1 and 2 each index NUMERALS and are joined in
		// order; a one-digit value indexes the table directly.
		if (num.length() == 1) {
			arabic = String.valueOf(NUMERALS[eng]);
		} else {
			for (int i = 0; i < num.length(); i++) {
				int no = Integer.parseInt(num.substring(i, i + 1));
				arabic = arabic + String.valueOf(NUMERALS[no]);
			}
		}

		return arabic;
	}

	/**
	 * Get surah from Assets
	 * 
	 * @param surah
	 *            -Surah
	 * @param type
	 *            - Name of translator or reciter
	 */
	private SpannableStringBuilder getSurah(int surah, final String type) {

		// A part or word containing any of these strings is colored rgb(165,0,0) instead of a
		// random color.
		String findAllahName[] = { "\ufee0\u0651\u064e\ufeea", "\u0671\ufedf\ufee0\ufeea", "\ufead\u064e\ufe8f\u0651" };
		SpannableStringBuilder builder = new SpannableStringBuilder();

		final int[] color = { Color.BLACK, Color.rgb(46, 88, 0),
				Color.rgb(00, 18, 85) };

		Random rnd = new Random();
		try {
			// If listing fails, recitation keeps the value from the previous load.
			recitation = getAssets().list("recitation/" + type + "/" + surah);
		} catch (IOException e) {
			e.printStackTrace();
		}

		ArrayList<String> parts = readSurah(surah);

		// Under the "Ibrahim" folder each line stays its own clickable part; for any other type,
		// lines are joined into ayahs, so each part maps to one file in recitation.
		if (!type.equalsIgnoreCase("Ibrahim"))
			parts = getAyahFromWords(parts);

		int flag = 0;

		for (int i = 0; i < parts.size(); i++) {
			builder.append(parts.get(i) + " ");
			final int pos = i;
			final int endPos;
			// For a part that holds the ayah number, the click span stops 6 characters before the
			// builder's end.
			if (parts.get(i).contains(")"))
				endPos = builder.length() - 6;
			else
				endPos = builder.length();
			// Start offset example: the builder was 10 long, a part of 8 characters plus a space
			// makes 19, and 19 - 8 - 1 = 10, the part's first character. pos is fixed per part, so
			// a tap plays recitation[pos] from whatever array is present at tap time.
			builder.setSpan(new WordSpan(this) {
				@Override
				public void onClick(View widget) {
					if (recitation.length > pos)
						playTone("recitation/" + type + "/" + surah + "/"
								+ recitation[pos]);
				}
			}, builder.length() - parts.get(i).length() - 1, endPos, flag);
			// When the part holds a listed string, it is split on spaces and each word is colored
			// alone; otherwise one random color covers the part up to endPos.
			if (parts.get(i).contains(findAllahName[0])
					|| parts.get(i).contains(findAllahName[1])
					|| parts.get(i).contains(findAllahName[2])) {
				String[] tmp = parts.get(i).split(" ");
				for (int j = 0; j < tmp.length; j++) {
					if (tmp[j].contains(findAllahName[0])
							|| tmp[j].contains(findAllahName[1])
							|| tmp[j].contains(findAllahName[2])) {
						// Same base as the click span: with builder 19 long, a part of 8 and the
						// word at index 3 of the part, start is 11 + 3 - 1 = 13 and end is 11 + 3
						// + the word's length.
						int start = (builder.length() - parts.get(i).length())
								+ (parts.get(i).indexOf(tmp[j])) - 1;
						int end = (builder.length() - parts.get(i).length())
								+ (parts.get(i).indexOf(tmp[j]) + tmp[j]
										.length());
						builder.setSpan(new ForegroundColorSpan(Color.rgb(165,
								0, 0)), start, end, flag);
					} else {
						// Words holding ")" get no random color here.
						if (!tmp[j].contains(")")) {
							int start = (builder.length() - parts.get(i)
									.length()) + (parts.get(i).indexOf(tmp[j]))
									- 1;
							int end = (builder.length() - parts.get(i)
									.length())
									+ (parts.get(i).indexOf(tmp[j]) + tmp[j]
											.length());

							builder.setSpan(new ForegroundColorSpan(
									color[rnd.nextInt(color.length)]), start,
									end, flag);
						}
					}
				}
			} else {
				builder.setSpan(
						new ForegroundColorSpan(
								color[rnd.nextInt(color.length)]),
						(builder.length() - parts.get(i).length()) - 1,
						endPos, flag);
			}
		}
		return builder;
	}

	/**
	 * play Assets Tones
	 * 
	 * @param id
	 *            :name of tone
	 */
	private synchronized void playTone(String id) {
		try {
			// Any previous player is released first, so only one sound plays at a time. Loads and
			// taps call this from two threads, so it holds the lock that stopSound takes. Every
			// failure, such as a missing asset, is silently ignored.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			AssetFileDescriptor descriptor;
			descriptor = getAssets().openFd(id);
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.setVolume(1f, 1f);
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
		} catch (Exception e) {

		}
	}

	/**
	 * stop Sound
	 */
	private synchronized void stopSound() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Change font Size
		tvSurah.setTextSize(progress + 25);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// Both lists share this handler; isTranslation is set before the task starts because
		// doInBackground reads it to choose the folder and tone.
		switch (a.getId()) {
		case R.id.lvTranslator:
			// set translation true
			isTranslation = true;
			// position indexes the English name array this list's adapter shows.
			new SurahReader().execute(suraPosition, isAudioAvailable ? 1 : 0,
					position);
			break;
		case R.id.lvRecitor:
			// set translation false
			isTranslation = false;
			new SurahReader().execute(suraPosition, isAudioAvailable ? 1 : 0,
					position);
			break;
		}

	}

	/**
	 * Load al-quran in background
	 * 
	 */
	private class SurahReader extends
			AsyncTask<Integer, String, SpannableStringBuilder> {

		/**
		 * Shown in onPreExecute and dismissed in onPostExecute on the UI thread; it cannot be
		 * cancelled, so input waits for the load.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(QuranReader.this);
			pd.setCancelable(false);
			pd.setTitle("Loading...");
			pd.setMessage("Please wait..");
			pd.setIndeterminate(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
		}

		@Override
		protected SpannableStringBuilder doInBackground(Integer... params) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			// params[0] is the surah, params[1] the audio flag, params[2] the list row. A
			// translation load always plays the translator's name tone; a reciter load plays its
			// tone only after the first load.
			if (params[1] == 1) {
				if (isTranslation) {
					playTone("language/" + translatorEnglish[params[2]]
							+ ".mp3");
					sb = getSurah(params[0], translatorEnglish[params[2]]);
				} else {
					// Your Recitation is pressed
					if (isFirst) {
						playTone("qari/" + recitersEnglish[params[2]] + ".mp3");
					}
					sb = getSurah(params[0], recitersEnglish[params[2]]);
				}
			} else {
				// Only surah Text without translation or recitation
				ArrayList<String> words = readSurah(params[0]);
				for (int i = 0; i < words.size(); i++) {
					sb.append(words.get(i));
				}
			}
			// Set on every load, so later reciter picks play the reciter's name tone.
			isFirst = true;
			return sb;
		}

		@Override
		protected void onPostExecute(SpannableStringBuilder result) {
			super.onPostExecute(result);
			// The spans reach the view here on the UI thread; the LinkMovementMethod set in init
			// makes them respond to taps.
			tvSurah.setText(result);
			pd.dismiss();
		}
	}
}
