/*
 * Checks the title screen: its font, the sound switch and the sounds it controls, and new game
 * with and without a network. The title activity swaps fragments in fragmentPlaceHolder, and shown
 * reads which one is there, so a test can tell title page from team setup after a tap or a back
 * press.
 */
package com.caldanix.biblequiz;

import static com.caldanix.biblequiz.AppDriver.launch;
import static com.caldanix.biblequiz.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caldanix.biblequiz.ui.Typefaces;
import com.caldanix.biblequiz.util.ServerCommunicationObject;
import com.caldanix.biblequiz.util.SoundManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** Jobs 1, 2, 3 and 14: the title screen, sound on/off, a new game and the sounds. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest
{
    @Rule
    public final AppDriver driver = new AppDriver();

    private static Fragment shown(FragmentActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceHolder);
    }

    @Test
    public void startShowsTheTitleInItsFont() throws Exception
    {
        FragmentActivity title = (FragmentActivity) launch();

        assertTrue(shown(title) instanceof TitlePageFragment);
        TextView text = title.findViewById(R.id.textTitle);
        assertNotNull(Typefaces.get(title, "fonts/test.ttf"));
        // assertSame holds only if Typefaces.get returns the same object for a path on each call,
        // the one set on the title text.
        assertSame(Typefaces.get(title, "fonts/test.ttf"), text.getTypeface());
    }

    @Test
    public void soundButtonFlipsThePreferenceAndSilencesTheButtons() throws Exception
    {
        FragmentActivity title = (FragmentActivity) launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(title);
        ImageView sound = title.findViewById(R.id.imgSound);
        ShadowSoundPool pool = driver.soundPool();
        // Sound starts on, shown by the sound icon.
        assertEquals(R.drawable.sound, shadowOf(sound.getDrawable()).getCreatedFromResId());

        tap(sound);

        // The default passed here is true, so false can only come from the tap storing it.
        assertFalse(prefs.getBoolean("SoundPref", true));
        assertEquals(R.drawable.no_sound, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // Earlier plays are cleared so only the new-game tap is judged.
        pool.clearPlayed();
        tap(title.findViewById(R.id.btnNewGame));
        assertFalse(pool.wasResourcePlayed(R.raw.blip_click));

        // Back returns to the title page, whose views are new, so the sound icon is found again.
        title.onBackPressed();
        AppDriver.idle(0);
        sound = title.findViewById(R.id.imgSound);
        tap(sound);
        // Here the default is false, so true proves the second tap stored it.
        assertTrue(prefs.getBoolean("SoundPref", false));
        assertEquals(R.drawable.sound, shadowOf(sound.getDrawable()).getCreatedFromResId());
        tap(title.findViewById(R.id.btnNewGame));
        assertTrue(pool.wasResourcePlayed(R.raw.blip_click));
    }

    @Test
    public void newGameWithoutNetworkSaysSoAndStays() throws Exception
    {
        FragmentActivity title = (FragmentActivity) launch();
        ConnectivityManager cm = (ConnectivityManager) title.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        tap(title.findViewById(R.id.btnNewGame));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title.getString(R.string.errNoConnection), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        // The game does not move to team setup without a connection.
        assertTrue(shown(title) instanceof TitlePageFragment);
        tap(dialog.findViewById(R.id.btnConfirm));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newGameOpensTeamSetupAndFetchesTheQuestions() throws Exception
    {
        FragmentActivity title = AppDriver.newGame();

        assertTrue(shown(title) instanceof SetupTeamsFragment);
        ServerCommunicationObject server = ServerCommunicationObject.getInstance();
        // A null error string means the fetch started by new game succeeded.
        assertNull(server.getErrorString());
        assertEquals("Noa", server.getQuestions().getJSONArray("Level1").getJSONObject(0).getString("Ans1"));

        title.onBackPressed();
        // Back from team setup shows the title page again.
        AppDriver.idle(0);
        assertTrue(shown(title) instanceof TitlePageFragment);
    }

    @Test
    public void soundManagerPlaysEachOfTheNineSounds() throws Exception
    {
        Context c = launch();
        ShadowSoundPool pool = driver.soundPool();

        SoundManager.playButton(c);
        SoundManager.playButtonConfirm(c);
        SoundManager.playButtonError(c);
        SoundManager.playCorrectAnswer(c);
        SoundManager.playWrongAnswer(c);
        SoundManager.playFlip(c);
        SoundManager.playTimeUp(c);
        SoundManager.playClock(c);
        SoundManager.playFastClock(c);

        // Listed in call order, but each assert only checks that its resource was played at some
        // point during the test.
        int[] sounds = {R.raw.blip_click, R.raw.melodic_affirm, R.raw.bass_affirm, R.raw.correct, R.raw.game_over,
                        R.raw.swoosh, R.raw.timeup, R.raw.clock, R.raw.fastclock};
        for (int sound : sounds)
        {
            assertTrue(pool.wasResourcePlayed(sound));
        }
    }
}
