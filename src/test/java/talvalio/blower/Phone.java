package talvalio.blower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as a phone would under Robolectric: launcher start, drawn frames, touches, navigation. */
class Phone {
    static final float PX = 1.5f; // device pixels per logical unit on a 720 px wide screen

    ActivityController<? extends Activity> controller;
    Activity activity;
    Bitmap screen;

    /** Starts the app as a fresh process would: DataApp's static state back to its first values. */
    static Phone launch() throws Exception {
        set(DataApp.class, "context", null);
        set(DataApp.class, "Res", null);
        set(DataApp.class, "Texture_BG", null);
        set(DataApp.class, "Texture_Plate", null);
        set(DataApp.Settings.class, "prefs", null);
        DataApp.Touch = false;
        DataApp.Level = 0;
        DataApp.Accel_X = 0;
        ShadowChoreographer.setPaused(true); // frames come from frame() alone, 16 ms apart
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Phone phone = new Phone();
        phone.open(intent);
        return phone;
    }

    static void set(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(cls, intent).setup();
        activity = controller.get();
        frames(3);
    }

    GraphicsViewBase view() throws Exception {
        return (GraphicsViewBase) activity.getClass().getDeclaredField("GView").get(activity);
    }

    /** Draws one 16 ms frame, as the display would, into screen. */
    void frame() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Object attachInfo = field(View.class, "mAttachInfo").get(root);
        field(attachInfo.getClass(), "mDrawingTime").setLong(attachInfo, SystemClock.uptimeMillis());
        if (screen == null)
            screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
    }

    void frames(int count) throws Exception {
        for (int i = 0; i < count; i++)
            frame();
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Puts a finger down (or lifts it) at a point in the game's 480-unit coordinates. */
    void touch(int action, float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * PX, y * PX, 0));
    }

    void tap(float x, float y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** Waits for the activity that the app starts (on its 200 ms Timer) and opens it. */
    Phone next() throws Exception {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        open(intent[0]);
        return this;
    }

    /** Draws frames, letting real time pass for the app's Timer threads, until the condition holds. */
    void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("waited 3 s in vain");
            Thread.sleep(5);
            frame();
        }
    }

    /** Presses and releases the Back key. */
    void back() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    /** From the title screen: Play, then the tile of level number (1-based) on the level screen. */
    ActivityGame.GraphicsView openLevel(int number) throws Exception {
        ObjBut play = ((ActivityMain) activity).GView.Button_Play;
        tap(play.Position.X + 10, play.Position.Y + 10);
        next();
        ObjLevel tile = DataApp.Levels[number - 1];
        tap(tile.Position.X + 10, tile.Position.Y + 10);
        next();
        return ((ActivityGame) activity).GView;
    }

    /** The colour drawn at a point in the game's 480-unit coordinates. */
    int pixel(float x, float y) {
        return screen.getPixel((int) (x * PX), (int) (y * PX));
    }
}
