/*
 * Drives the menu screens through Phone: title, help, settings with its sound switch and reset
 * dialog, the level screen, the game's sounds and the ad banners. prefs opens the same default
 * preferences that Settings writes, so tests seed progress before Phone.launch and read it back
 * afterwards. playWithSound plays one scripted game of level 2 and returns eight sound facts,
 * which soundsPlayOnlyWhenSoundIsOn compares as one string with sound on and with sound off.
 * sounds reaches the private SoundPool of DataApp.Sounds by reflection, and Streams supplies the
 * win's stream id and the stopped streams.
 */
package talvalio.blower;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * This is the store that DataApp.Settings writes, as MenuRulesTest shows.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Taps 20 units inside the button's top-left corner.
     */
    static void tap(Phone phone, ObjBut button) throws Exception {
        phone.tap(button.Position.X + 20, button.Position.Y + 20);
    }

    @Test
    public void helpOpensFromTheTitleAndBackReturns() throws Exception {
        Phone phone = Phone.launch();
        tap(phone, ((ActivityMain) phone.activity).GView.Button_Help);
        phone.next();
        ActivityHelp.GraphicsView help = ((ActivityHelp) phone.activity).GView;
        // The help panel is drawn in light grey at its position.
        assertEquals(0xFFECEFF1, phone.pixel(help.Position_Help.X + 20, help.Position_Help.Y + 20));
        phone.back();
        phone.next();
        assertTrue(phone.activity instanceof ActivityMain);
    }

    @Test
    public void soundButtonSwitchesAndBackSavesTheChoice() throws Exception {
        Phone phone = Phone.launch();
        assertFalse(DataApp.Sound);
        tap(phone, ((ActivityMain) phone.activity).GView.Button_Settings);
        phone.next();
        ObjBut sound = ((ActivitySet) phone.activity).GView.Button_Sound_On;
        int off = phone.pixel(sound.Position.X + 20, sound.Position.Y + 10);
        // The sound button is drawn reddish while off and greenish once tapped on.
        assertTrue(Color.red(off) > Color.green(off));
        tap(phone, sound);
        assertTrue(DataApp.Sound);
        int on = phone.pixel(sound.Position.X + 20, sound.Position.Y + 10);
        assertTrue(Color.green(on) > Color.red(on));
        // Back from settings saves the choice. Clearing DataApp.Sound and relaunching shows that
        // it is loaded again from preferences.
        phone.back();
        phone.next();
        assertTrue(phone.activity instanceof ActivityMain);
        assertTrue(prefs().getBoolean("set_sound", false));
        DataApp.Sound = false;
        Phone.launch();
        assertTrue(DataApp.Sound);
    }

    static AlertDialog askReset(Phone phone) throws Exception {
        tap(phone, ((ActivitySet) phone.activity).GView.Button_Reset);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void resetAsksAndYesForgetsEveryLevelWhileNoKeepsThem() throws Exception {
        // Levels 1 and 2 are marked as played, each with stars and a record.
        prefs().edit().putBoolean("level_used_0", true).putInt("level_stars_0", 3).putInt("level_record_0", 40)
                .putBoolean("level_used_1", true).putInt("level_stars_1", 1).putInt("level_record_1", 5).commit();
        Phone phone = Phone.launch();
        tap(phone, ((ActivityMain) phone.activity).GView.Button_Settings);
        phone.next();
        AlertDialog dialog = askReset(phone);
        assertEquals("Reset progress", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("The progress of every level will be reset. Are you sure?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // No closes the dialog and keeps the progress; level 3 stays enabled because level 2 was
        // played.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.frames(2);
        assertFalse(dialog.isShowing());
        assertEquals(40, DataApp.Levels[0].Record);
        assertTrue(DataApp.Levels[2].Enable);

        dialog = askReset(phone);
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Yes clears every level, so only the first stays enabled, and the relaunch shows the
        // cleared state was saved.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.frames(2);
        for (int i = 0; i < DataApp.Level_Count; i++) {
            assertFalse(DataApp.Levels[i].Used);
            assertEquals(0, DataApp.Levels[i].Stars + DataApp.Levels[i].Record);
            assertEquals(i == 0, DataApp.Levels[i].Enable);
        }
        Phone.launch();
        assertFalse(DataApp.Levels[1].Enable);
        assertEquals(0, DataApp.Levels[0].Record);
    }

    @Test
    public void levelScreenEnablesWonLevelsAndTheNextAndStartsATappedOne() throws Exception {
        // Level 1 is marked as won with 2 stars.
        prefs().edit().putBoolean("level_used_0", true).putInt("level_stars_0", 2).commit();
        Phone phone = Phone.launch();
        tap(phone, ((ActivityMain) phone.activity).GView.Button_Play);
        phone.next();
        assertTrue(phone.activity instanceof ActivityLevel);
        // Back from the level screen returns to the title, and Play opens the level screen again.
        phone.back();
        phone.next();
        tap(phone, ((ActivityMain) phone.activity).GView.Button_Play);
        phone.next();

        ObjLevel first = DataApp.Levels[0], second = DataApp.Levels[1], third = DataApp.Levels[2];
        // On the first tile the first star slot is gold and the third is dark grey.
        assertEquals(0xFFFFC107, phone.pixel(first.Position.X + 19, first.Position.Y + 53)); // 2 of 3 stars
        assertEquals(0xFF424242, phone.pixel(first.Position.X + 61, first.Position.Y + 53));
        // Tile backgrounds have their blue channel scaled by 230/255 for the enabled level 2 and
        // by 180/255 for the locked level 3; for example 249 becomes 224 and 175, within 2.
        assertEquals(Color.blue(0xFF90CAF9) * 230 / 255, Color.blue(phone.pixel(second.Position.X + 4, second.Position.Y + 70)), 2);
        assertEquals(Color.blue(0xFF90CAF9) * 180 / 255, Color.blue(phone.pixel(third.Position.X + 4, third.Position.Y + 70)), 2);
        // Tiles in a row are 100 apart, and index 19 sits 400 below index 3 in the same column.
        assertEquals(100f, DataApp.Levels[5].Position.X - DataApp.Levels[4].Position.X, 0f);
        assertEquals(400f, DataApp.Levels[19].Position.Y - DataApp.Levels[3].Position.Y, 0f);
        assertEquals(DataApp.Levels[3].Position.X, DataApp.Levels[19].Position.X, 0f);

        phone.tap(third.Position.X + 40, third.Position.Y + 40);
        // 400 ms of real time is longer than the app's 200 ms Timer, so no activity started means
        // the locked tile ignored the tap.
        Thread.sleep(400);
        phone.frames(2);
        assertNull(shadowOf(phone.activity).getNextStartedActivity());
        phone.tap(second.Position.X + 40, second.Position.Y + 40);
        phone.next();
        assertTrue(phone.activity instanceof ActivityGame);
        // DataApp.Level is zero-based, so level 2 is 1.
        assertEquals(1, DataApp.Level);
    }

    /**
     * Reads the private static field sp, so get(null) needs no instance.
     */
    static ShadowSoundPool sounds() throws Exception {
        Field pool = DataApp.Sounds.class.getDeclaredField("sp");
        pool.setAccessible(true);
        return shadowOf((android.media.SoundPool) pool.get(null));
    }

    /** Level 2 with one star taken, won, restarted and lost; the click, taken star, win, lose and fan sounds, and the win's stop. */
    static boolean[] playWithSound(boolean sound) throws Exception {
        // Marking level 1 as played enables the level 2 tile.
        prefs().edit().putBoolean("set_sound", sound).putBoolean("level_used_0", true).commit();
        Phone phone = Phone.launch();
        // Clears the played record so only this run's sounds count.
        sounds().clearPlayed();
        ActivityGame.GraphicsView g = phone.openLevel(2);
        boolean click = sounds().wasResourcePlayed(R.raw.sound_click);
        GameTest.steerIntoZone(phone, g);
        boolean raise = g.Sound_Fan_Raise.isPlaying();
        ObjStar star = g.Level.Stars.get(0);
        // Steers toward the first star until the score rises.
        while (DataApp.Score == 0)
            GameTest.steer(phone, g, g.Position_Game.Y + star.Position.Y);
        boolean taken = sounds().wasResourcePlayed(R.raw.sound_star);
        boolean fan = false;
        while (DataApp.Type_StatGame == TypeStatGame.Play) {
            GameTest.steer(phone, g, g.Position_Game.Y);
            // This window is about one 16 ms frame just after 3 s, when the 2500 ms clip that
            // Phone gives every media player has ended; the loop fan alone should be playing.
            if (DataApp.Time_Game > 3000 && DataApp.Time_Game < 3020)  // the rising sound's 2.5 s are over
                fan = g.Sound_Fan.isPlaying() && !g.Sound_Fan_Raise.isPlaying();
        }
        boolean win = sounds().wasResourcePlayed(R.raw.sound_win);
        // Taken right after the win so the id belongs to the win sound.
        int winStream = Streams.last;
        phone.frames(40);
        // Restart on the win panel is at Y 453, lower than on the lose and pause panels.
        phone.tap(240, 453); // Restart
        phone.waitFor(() -> DataApp.Type_StatGame == TypeStatGame.Resume);
        phone.waitFor(() -> DataApp.Type_StatGame == TypeStatGame.Play);
        // One frame of touch lifts the ball briefly; after release it falls out of the zone and
        // the game is lost.
        phone.touch(ACTION_DOWN, 240, 700);
        phone.frame();
        phone.touch(ACTION_UP, 240, 700);
        phone.waitFor(() -> DataApp.Type_StatGame == TypeStatGame.Lose);
        boolean winStopped = win && Streams.stopped.contains(winStream); // the lose panel stops the win's stream
        // The order is click, rising fan, star, looping fan, win, lose, fan still playing after
        // the loss, and win stopped.
        return new boolean[]{click, raise, taken, fan, win, sounds().wasResourcePlayed(R.raw.sound_lose), g.Sound_Fan.isPlaying(), winStopped};
    }

    @Test
    public void soundsPlayOnlyWhenSoundIsOn() throws Exception {
        boolean[] on = playWithSound(true);
        // With sound on, everything but a fan still playing after the loss is true.
        assertEquals("[true, true, true, true, true, true, false, true]", java.util.Arrays.toString(on));
        boolean[] off = playWithSound(false);
        assertEquals("[false, false, false, false, false, false, false, false]", java.util.Arrays.toString(off));
    }

    /**
     * Searches the view tree depth-first for an AdView.
     */
    static boolean hasBanner(View view) {
        if (view instanceof AdView)
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasBanner(((ViewGroup) view).getChildAt(i)))
                    return true;
        return false;
    }

    static boolean hasBanner(Activity activity) {
        return hasBanner(activity.getWindow().getDecorView());
    }

    @Test
    public void adsStandInShowsBannersAndItsInterstitialNeverHoldsMainOrNext() throws Exception {
        // launchWith(11) enables level 11; the title screen shows a banner.
        Phone phone = GameTest.launchWith(11);
        assertTrue(hasBanner(phone.activity));
        phone.openLevel(1);
        // The game of level 1 shows no banner.
        assertFalse(hasBanner(phone.activity));
        phone.back();
        phone.frames(20);
        phone.tap(240, 357); // Main
        phone.next();
        tap(phone, ((ActivityMain) phone.activity).GView.Button_Play);
        phone.next();
        assertTrue(hasBanner(phone.activity));
        ObjLevel tile = DataApp.Levels[10];
        phone.tap(tile.Position.X + 40, tile.Position.Y + 40);
        phone.next();
        // The game of level 11 is expected to show a banner.
        assertTrue(hasBanner(phone.activity));
        phone.back();
        phone.frames(20);
        // Main from level 11's pause panel still reaches the title screen.
        phone.tap(240, 357); // Main, level 11
        phone.next();
        assertTrue(phone.activity instanceof ActivityMain);

        ActivityGame.GraphicsView g = phone.openLevel(11);
        // Requests a win directly, without playing.
        DataApp.Type_StatGame_Next = TypeStatGame.Win;
        phone.frames(40);
        // Next from level 11 loads level 12 in the same view.
        phone.tap(240, 393); // Next, level 11
        assertEquals(11, DataApp.Level);
        assertEquals(R.raw.level_12, g.Level.Res);
    }
}
