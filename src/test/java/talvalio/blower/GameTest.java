/*
 * Plays real levels end to end through Phone: touches steer the ball, each frame advances time by
 * 16 ms, and colours read from the drawn screen confirm the post, help and panel states. steer is
 * a small controller that decides each frame whether to hold the touch. steerIntoZone repeats
 * steer until the view reports Game_Play. launchWith marks the previous level as used in
 * preferences before launching, so the wanted tile is enabled. Panel buttons are tapped at fixed
 * game coordinates, and Robolectric shadows stand in for the sensors and media players.
 */
package talvalio.blower;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Post colours as the tests see them: red before the first touch, yellow while rising, green
     * once the ball is in the zone.
     */
    static final int POST_RED = 0xFFE53935, POST_YELLOW = 0xFFFDD835, POST_GREEN = 0xFF43A047;

    /** One frame of a player who holds the touch while the ball would sink below targetY. */
    static void steer(Phone phone, ActivityGame.GraphicsView g, float targetY) throws Exception {
        float y = g.Ball.Position.Y, speed = g.Ball.Speed.Y;
        // Y grows downward. When falling, it holds if the ball would pass the target within 0.25
        // s. When rising, y − v²/1176 is the top the ball reaches coasting against 588 units/s²
        // (v²/(2·588)); for example speed −294 rises 73.5 more, so it keeps holding while that top
        // is still below the target.
        boolean hold = speed > 0 ? y + 0.25f * speed > targetY : y - speed * speed / 1176f > targetY;
        // Events are sent only when the decision changes, so each one is a real press or release.
        if (hold != DataApp.Touch)
            phone.touch(hold ? ACTION_DOWN : ACTION_UP, 240, 700);
        phone.frame();
    }

    static void steerIntoZone(Phone phone, ActivityGame.GraphicsView g) throws Exception {
        // Allows up to 200 frames, about 3.2 s of game time, before the assertion fails.
        for (int i = 0; i < 200 && !g.Game_Play; i++)
            steer(phone, g, g.Position_Game.Y);
        assertTrue(g.Game_Play);
    }

    /** Starts the app with the level before number won, so that number's tile is enabled. */
    static Phone launchWith(int number) throws Exception {
        // Preference keys are zero-based: level n has index n − 1, so the key n − 2 marks the
        // level before. For example launchWith(4) sets level_used_2, which enables index 3, level
        // 4.
        MenuTest.prefs().edit().putBoolean("level_used_" + (number - 2), true).commit();
        return Phone.launch();
    }

    static int post(Phone phone, ActivityGame.GraphicsView g) {
        // The post's colour is sampled 50 right and 8 down from its position.
        return phone.pixel(g.Position_Post.X + 50, g.Position_Post.Y + 8);
    }

    @Test
    public void touchLiftsTheBallIntoTheZoneAndTheTimerRuns() throws Exception {
        Phone phone = Phone.launch();
        ActivityGame.GraphicsView g = phone.openLevel(1);
        assertEquals(R.raw.level_1, g.Level.Res);
        assertEquals(POST_RED, post(phone, g));
        // the tap-the-screen help of level 1 is drawn until the first touch
        assertTrue(Color.red(phone.pixel(g.Help_1.Position.X + 100, g.Help_1.Position.Y + 10)) > 200);

        float start = g.Ball.Position.Y;
        phone.touch(ACTION_DOWN, 240, 700);
        phone.frames(10);
        // Ten frames of holding lift the ball, since a smaller Y is higher.
        assertTrue(g.Ball.Position.Y < start);
        assertEquals(POST_YELLOW, post(phone, g));
        phone.touch(ACTION_UP, 240, 700);
        float speed = g.Ball.Speed.Y;
        phone.frames(3);
        // After release the downward speed grows.
        assertTrue(g.Ball.Speed.Y > speed);
        phone.frames(40);
        // After 40 more frames the help is no longer drawn red.
        assertTrue(Color.red(phone.pixel(g.Help_1.Position.X + 100, g.Help_1.Position.Y + 10)) < 100);

        steerIntoZone(phone, g);
        // One more frame lets the post redraw in green.
        phone.frame();
        assertEquals(POST_GREEN, post(phone, g));
        int left = g.Time_Left;
        for (int i = 0; i < 80; i++)
            steer(phone, g, g.Position_Game.Y);
        // Time_Left falls while the ball is kept in the zone.
        assertTrue(g.Time_Left < left);
    }

    @Test
    public void tiltWindAndFanMoveTheBall() throws Exception {
        Phone phone = launchWith(4);
        ActivityGame.GraphicsView g = phone.openLevel(4);
        steerIntoZone(phone, g);
        assertEquals(0f, g.Ball.Speed.X, 0f);
        SensorManager sensors = (SensorManager) phone.activity.getSystemService(Context.SENSOR_SERVICE);
        // A tilt reading with x = 3 is expected to push the ball left (negative Speed.X) within
        // five frames.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{3f, 9f, 0f}).build());
        phone.frames(5);
        assertTrue(g.Ball.Speed.X < 0);

        // Level 7 has wind, which is positive after 60 frames and drives the ball right.
        phone = launchWith(7);
        g = phone.openLevel(7);
        steerIntoZone(phone, g);
        for (int i = 0; i < 60; i++)
            steer(phone, g, g.Position_Game.Y);
        assertTrue(g.Level.Wind.CurValue > 0);
        assertTrue(g.Ball.Speed.X > 0);

        phone = launchWith(11);
        g = phone.openLevel(11);
        steerIntoZone(phone, g);
        for (int i = 0; i < 60; i++)
            steer(phone, g, g.Position_Game.Y);
        phone.touch(ACTION_DOWN, 240, 700);
        // The amplitude and speed are read before the frame that applies the fan.
        float amplitude = g.Level.Amplitude.CurValue, speed = g.Ball.Speed.Y;
        phone.frame();
        assertTrue(amplitude > 0);
        // Over one 16 ms frame with the touch held, the speed changes by (588 − 800·(2 +
        // amplitude))·0.016. For example, amplitude 0.4 gives (588 − 1920)·0.016 ≈ −21.3, which is
        // upward.
        assertEquals((588 - 800 * (2 + amplitude)) * 0.016f, g.Ball.Speed.Y - speed, 0.01f);
    }

    @Test
    public void winningSavesTheLevelAndNextStartsTheFollowingOne() throws Exception {
        Phone phone = launchWith(2);
        ActivityGame.GraphicsView g = phone.openLevel(2);
        steerIntoZone(phone, g);
        // Steers toward each star in turn (index capped at 2), offset from the zone's centre.
        // Every rise in score must equal that star's value, and the loop ends when the state
        // leaves Play.
        int taken = 0;
        while (DataApp.Type_StatGame == TypeStatGame.Play) {
            int score = DataApp.Score;
            ObjStar star = g.Level.Stars.get(Math.min(taken, 2));
            steer(phone, g, g.Position_Game.Y + star.Position.Y);
            if (DataApp.Score != score) {
                assertEquals(score + star.Score, DataApp.Score);
                taken++;
            }
        }
        assertEquals(TypeStatGame.Win, DataApp.Type_StatGame);
        assertEquals(3, taken);
        // After 40 frames the win panel shows its green at (110, 300).
        phone.frames(40);
        assertEquals(0xFF2E7D32, phone.pixel(110, 300));
        // Next keeps the same view and loads the following level: DataApp.Level becomes 2, which
        // is level 3 with the level_3 resource.
        phone.tap(240, 393); // Next
        assertEquals(2, DataApp.Level);
        assertEquals(R.raw.level_3, g.Level.Res);

        // The relaunch reads progress from preferences: level 2 is used with record 30 and 3
        // stars, level 3 is enabled and level 4 is not.
        Phone.launch();
        assertTrue(DataApp.Levels[1].Used);
        assertEquals(30, DataApp.Levels[1].Record);
        assertEquals(3, DataApp.Levels[1].Stars);
        assertTrue(DataApp.Levels[2].Enable);
        assertFalse(DataApp.Levels[3].Enable);
    }

    @Test
    public void leavingTheZoneLosesAndRestartBringsTheLevelBack() throws Exception {
        Phone phone = Phone.launch();
        ActivityGame.GraphicsView g = phone.openLevel(1);
        steerIntoZone(phone, g);
        // Releasing lets the ball fall out of the zone, which loses the game.
        phone.touch(ACTION_UP, 240, 700);
        phone.waitFor(() -> DataApp.Type_StatGame == TypeStatGame.Lose);
        phone.frames(40);
        assertEquals(0xFFC62828, phone.pixel(110, 300));

        // Restart on the lose panel is at the same point as Resume on the pause panel.
        phone.tap(240, 237); // Restart
        phone.waitFor(() -> DataApp.Type_StatGame == TypeStatGame.Resume);
        // Restart puts the ball back at Position_Start and counts down in blue above the zone
        // before play starts again on the same level.
        assertEquals(g.Position_Start.Y, g.Ball.Position.Y, 0f);
        assertFalse(g.Game_Play);
        assertEquals(0xFF1E88E5, phone.pixel(g.Position_Game.X, g.Position_Game.Y - 30)); // 3-2-1
        phone.waitFor(() -> DataApp.Type_StatGame == TypeStatGame.Play);
        assertEquals(0, DataApp.Level);
        steerIntoZone(phone, g);
    }

    @Test
    public void backPausesResumeCountsDownAndMainLeaves() throws Exception {
        Phone phone = Phone.launch();
        ActivityGame.GraphicsView g = phone.openLevel(1);
        steerIntoZone(phone, g);
        // The touch is released before Back, so the still ball can show that the pause holds it.
        phone.touch(ACTION_UP, 240, 700);
        phone.back();
        assertEquals(TypeStatGame.Pause, DataApp.Type_StatGame);
        float y = g.Ball.Position.Y;
        phone.frames(20);
        assertEquals(y, g.Ball.Position.Y, 0f);
        // The pause panel is grey at (110, 300).
        assertEquals(0xFF455A64, phone.pixel(110, 300));

        phone.tap(240, 237); // Resume
        phone.waitFor(() -> DataApp.Type_StatGame == TypeStatGame.Resume);
        // Resume starts a countdown from 3 before the state returns to Play.
        assertEquals(3, g.Timer_Resume);
        phone.waitFor(() -> DataApp.Type_StatGame == TypeStatGame.Play);
        phone.frame();
        assertTrue(g.Ball.Position.Y != y);

        phone.back();
        // The first Back pauses, and a second Back while paused resumes.
        phone.back(); // Back on the panel resumes too
        assertEquals(TypeStatGame.Resume, DataApp.Type_StatGame);
        phone.back();
        phone.frames(20);
        // Main on the pause panel leads to the title screen.
        phone.tap(240, 357); // Main
        phone.next();
        assertTrue(phone.activity instanceof ActivityMain);
    }

    @Test
    public void leavingTheAppPausesTheGameItsFanAndTiltUntilResumeAndClosingReleasesThePlayers() throws Exception {
        // Sound is on, so the fan's media players run.
        MenuTest.prefs().edit().putBoolean("set_sound", true).commit();
        Phone phone = Phone.launch();
        ActivityGame.GraphicsView g = phone.openLevel(1);
        SensorManager sensors = (SensorManager) phone.activity.getSystemService(Context.SENSOR_SERVICE);
        steerIntoZone(phone, g);
        // Keeps the ball in the zone until the fan sound starts.
        for (int i = 0; i < 200 && !g.Sound_Fan.isPlaying(); i++)
            steer(phone, g, g.Position_Game.Y);
        assertTrue(g.Sound_Fan.isPlaying());

        // Stopping the activity stops the fan and unregisters every sensor listener.
        phone.controller.pause().stop();
        assertFalse(g.Sound_Fan.isPlaying());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Coming back registers one listener again, and the game returns paused; the fan plays
        // again only after Resume.
        phone.controller.restart().resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        phone.frames(40);
        assertEquals(TypeStatGame.Pause, DataApp.Type_StatGame);
        phone.tap(240, 237); // Resume
        phone.waitFor(() -> DataApp.Type_StatGame == TypeStatGame.Resume);
        assertTrue(g.Sound_Fan.isPlaying());

        // Destroying the activity leaves both media players in the END state.
        phone.controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(g.Sound_Fan).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(g.Sound_Fan_Raise).getState());
    }

    @Test
    public void unreadableLevelDataShowsTheErrorAndOkReturnsToLevelSelect() throws Exception {
        Phone phone = Phone.launch();
        // A sound resource cannot be parsed as level data; the finally block puts level_1 back
        // even when openLevel throws.
        DataApp.Levels[0].Res = R.raw.sound_click;
        try {
            phone.openLevel(1);
        } finally {
            DataApp.Levels[0].Res = R.raw.level_1;
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message names the level by its 1-based number.
        assertEquals("Error load data of level 1", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.next();
        assertTrue(phone.activity instanceof ActivityLevel);
    }

}
