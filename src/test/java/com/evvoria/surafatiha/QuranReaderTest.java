/*
 * Drives the QuranReader activity under Robolectric with shadowed media players, checking the
 * title, lists, ad, sura text and colours, the sounds that picks and taps start, the font size and
 * the lifecycle. setUp installs the media-player hooks before building the activity, so each
 * player the app creates lands in players and each asset source becomes a string of its offset.
 * source() rebuilds that string to compare against. Tests that reload the text go through pick,
 * which waits on awaitLoad.
 */
package com.evvoria.surafatiha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.melsavio.sura.fatiha.recitation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's jobs, each through the running app
 */
@RunWith(RobolectricTestRunner.class)
public class QuranReaderTest {

	/**
	 * Players in creation order; the last one is taken as the current sound, and the list is
	 * thread-safe so it can be read while the create listener appends.
	 */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
	private ActivityController<QuranReader> controller;
	private QuranReader reader;
	private TextView tvSurah;

	/**
	 * Lets the running SurahReader finish on its own thread, then runs its result on the main
	 * thread
	 */
	static void awaitLoad() throws InterruptedException {
		// Polls at most 1000 times, 10 ms apart, idling the main looper each round so the result
		// posted back can run and dismiss the dialog; it fails if the dialog is still showing
		// after about ten seconds.
		Dialog loading = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 1000 && loading.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(loading.isShowing());
	}

	@Before
	public void setUp() throws Exception {
		// Every sound opens, and an asset is told apart by its offset in the packed assets
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// setup runs the activity through create, start and resume, which begins the first load
		// that awaitLoad below waits out.
		controller = Robolectric.buildActivity(QuranReader.class).setup();
		reader = controller.get();
		tvSurah = reader.findViewById(R.id.tvSurah);
		awaitLoad();
	}

	private void assertPlays(String asset) throws IOException {
		// Only the newest player is checked: it must be STARTED and read the given asset.
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(source(asset), shadowOf(player).getDataSource());
	}

	private DataSource source(String asset) throws IOException {
		try (AssetFileDescriptor descriptor = reader.getAssets().openFd(asset)) {
			// Matches the transform installed in setUp, so equal offsets mean the same packed
			// asset.
			return DataSource.toDataSource("asset@" + descriptor.getStartOffset());
		}
	}

	private WordSpan[] spans() {
		Spanned text = (Spanned) tvSurah.getText();
		WordSpan[] spans = text.getSpans(0, text.length(), WordSpan.class);
		// getSpans gives no text order, so sorting by start makes index n the nth ayah or word in
		// the text.
		Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
		return spans;
	}

	private void pick(int list, int position) throws InterruptedException {
		ListView lv = reader.findViewById(list);
		// A null view and id 0 are enough to run the list's click listener for that position; the
		// load it starts is then waited out.
		lv.performItemClick(null, position, 0);
		awaitLoad();
	}

	private View row(int list, int position) {
		ListView lv = reader.findViewById(list);
		// Builds a fresh row from the adapter, so the check does not depend on which rows are laid
		// out.
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void openShowsTitleListsAdAndLoading() throws Exception {
		assertEquals("الفاتحة", ((TextView) reader.findViewById(R.id.tvSurahName)).getText()
				.toString());
		assertPlays("recitation/open.mp3");

		// Each list shows just the entries of its file, so no row picks an empty slot
		assertEquals(2, ((ListView) reader.findViewById(R.id.lvTranslator)).getCount());
		assertEquals(2, ((ListView) reader.findViewById(R.id.lvRecitor)).getCount());
		View translation = row(R.id.lvTranslator, 1);
		assertEquals("اردو", ((TextView) translation.findViewById(R.id.tvArabic)).getText());
		assertEquals("Urdu", ((TextView) translation.findViewById(R.id.tvEnglish)).getText());
		// Translation rows carry the left tag and reciter rows the right tag.
		assertEquals(R.drawable.tag_left, shadowOf(translation.findViewById(R.id.type)
				.getBackground()).getCreatedFromResId());
		View reciter = row(R.id.lvRecitor, 1);
		assertEquals("إبراهيم", ((TextView) reciter.findViewById(R.id.tvArabic)).getText());
		assertEquals("Ibrahim", ((TextView) reciter.findViewById(R.id.tvEnglish)).getText());
		assertEquals(R.drawable.tag_right, shadowOf(reciter.findViewById(R.id.type)
				.getBackground()).getCreatedFromResId());

		View ad = ((LinearLayout) reader.findViewById(R.id.adLayout)).getChildAt(0);
		assertEquals("Ad", ((AdView) ad).getText().toString());

		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf(loading).getTitle());
		assertFalse(loading.isShowing());
	}

	@Test
	public void suraShowsNumberedAyahsAndGodsNameInRed() {
		Spanned text = (Spanned) tvSurah.getText();
		String shown = text.toString();
		// God's name with shadda before fatha, as the sura file writes it
		String god = ArabicUtilities.reshape("\u0627\u0644\u0644\u0651\u064e\u0647\u0650");
		assertTrue(shown.startsWith(ArabicUtilities.reshape("\u0628\u0650\u0633\u0652\u0645\u0650 ") + god));
		int from = 0;
		// split("") yields the seven digits one by one; each marker must come strictly after the
		// one before, so they appear once each and in order.
		for (String number : "١٢٣٤٥٦٧".split("")) {
			int at = shown.indexOf("(" + number + ")", from);
			assertTrue(number, at > from);
			from = at;
		}
		// Nothing after the seventh marker opens another bracket.
		assertEquals(-1, shown.indexOf("(", from + 1));

		ForegroundColorSpan[] first = text.getSpans(0, 1, ForegroundColorSpan.class);
		// The first letter may take any of these three colours.
		assertTrue(Arrays.asList(Color.BLACK, Color.rgb(46, 88, 0), Color.rgb(0, 18, 85))
				.contains(first[0].getForegroundColor()));
		int godAt = shown.indexOf(god);
		ForegroundColorSpan[] name = text.getSpans(godAt, godAt + 1, ForegroundColorSpan.class);
		assertEquals(Color.rgb(165, 0, 0), name[0].getForegroundColor());
	}

	@Test
	public void pickingReciterPlaysIntroAndMapsAyahsOrWords() throws Exception {
		// Ibrahim loads 29 word spans, and its clip names are unpadded (29), while Yusuf loads 7
		// ayah spans with two-digit names (07).
		pick(R.id.lvRecitor, 1);
		assertPlays("qari/Ibrahim.mp3");
		WordSpan[] words = spans();
		assertEquals(29, words.length);
		words[28].onClick(tvSurah);
		assertPlays("recitation/Ibrahim/1/29.mp3");

		pick(R.id.lvRecitor, 0);
		assertPlays("qari/Yusuf.mp3");
		WordSpan[] ayahs = spans();
		assertEquals(7, ayahs.length);
		ayahs[6].onClick(tvSurah);
		assertPlays("recitation/Yusuf/1/07.mp3");
	}

	@Test
	public void pickingTranslationPlaysItAndMapsAyahs() throws Exception {
		// A translation also maps ayahs, here the third ayah to clip 03.
		pick(R.id.lvTranslator, 1);
		assertPlays("language/Urdu.mp3");
		WordSpan[] ayahs = spans();
		assertEquals(7, ayahs.length);
		ayahs[2].onClick(tvSurah);
		assertPlays("recitation/Urdu/1/03.mp3");
	}

	@Test
	public void tappingAyahReplacesPlayingSound() throws Exception {
		MediaPlayer open = players.get(players.size() - 1);
		spans()[1].onClick(tvSurah);
		assertPlays("recitation/Yusuf/1/02.mp3");
		// END shows the opening player was released before the new clip started.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(open).getState());
	}

	@Test
	public void tapsWithoutPlayableClipPlayNothing() throws Exception {
		// A word span from the word-by-word load reads the clip list of the load after it
		pick(R.id.lvRecitor, 1);
		// Span 20 of the 29 word spans, later tapped against Yusuf's seven clips, must create no
		// player.
		WordSpan pastLast = spans()[20];
		pick(R.id.lvRecitor, 0);
		int created = players.size();
		pastLast.onClick(tvSurah);
		assertEquals(created, players.size());

		// A clip that the player refuses is skipped, and the next tap plays again
		ShadowMediaPlayer.addException(source("recitation/Yusuf/1/01.mp3"),
				new IOException("refused"));
		spans()[0].onClick(tvSurah);
		assertFalse(players.get(players.size() - 1).isPlaying());
		// A later tap on another ayah still plays its clip.
		spans()[3].onClick(tvSurah);
		assertPlays("recitation/Yusuf/1/04.mp3");
	}

	@Test
	public void seekBarSetsFontSize() {
		SeekBar seek = reader.findViewById(R.id.seekFont);
		assertEquals(50, seek.getMax());
		seek.setProgress(10);
		// Progress 10 gives a 35 sp font, compared in pixels through scaledDensity.
		assertEquals(35 * reader.getResources().getDisplayMetrics().scaledDensity,
				tvSurah.getTextSize(), 0.01);
	}

	@Test
	public void pauseResumeAndBack() throws Exception {
		MediaPlayer open = players.get(players.size() - 1);
		AdView ad = (AdView) ((LinearLayout) reader.findViewById(R.id.adLayout)).getChildAt(0);
		// Pausing releases the playing sound and disables the ad, and resuming enables it again.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(open).getState());
		assertFalse(ad.isEnabled());
		controller.resume();
		assertTrue(ad.isEnabled());

		// A pause that comes while a picked translation is starting its sound still stops it
		CountDownLatch starting = new CountDownLatch(1), paused = new CountDownLatch(1);
		// This listener signals that a player exists, then holds its thread up to 300 ms, so the
		// pause below lands between creation and start.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			starting.countDown();
			try {
				paused.await(300, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}
		});
		((ListView) reader.findViewById(R.id.lvTranslator)).performItemClick(null, 1, 0);
		// Waits until the translation's player has been created.
		starting.await();
		controller.pause();
		// Lets the held thread go on only after the pause has run.
		paused.countDown();
		awaitLoad();
		MediaPlayer picked = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(picked).getState());
		controller.resume();

		reader.onBackPressed();
		assertTrue(reader.isFinishing());
		// Finishing and tearing down the activity starts the closing sound.
		controller.pause().stop().destroy();
		assertPlays("recitation/ShutOff.mp3");
	}
}
