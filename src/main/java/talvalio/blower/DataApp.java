/*
 * Keeps the game's shared state in static fields: touch input, score, screen metrics, frame
 * timing, the level table, cached textures and paints, which views and game objects read and write
 * directly. Load copies the sound setting and per-level progress from preferences into Levels,
 * decides which levels are enabled, then stops any sound streams. Settings and Sounds both depend
 * on context: Settings gets the default SharedPreferences from it lazily, and Sounds loads its
 * four clips from it when the class is first used. Navigate treats context as the current
 * Activity, starting the target and finishing the current one.
 */
package talvalio.blower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.InterstitialAd;

class DataApp {

    static float Accel_X = 0.0f;
    /**
     * Written by GraphicsViewBase.onTouchEvent; Touch_Pos is already in logical units, multiplied
     * by the view's Scale.
     */
    static Boolean Touch = false;
    static Vector Touch_Pos = new Vector(0.0f, 0.0f);

    static int Score = 0;
    static int Level;

    static Resources Res;
    static Context context;
    /**
     * After GraphicsViewBase.Init these are in logical units, so the width is always 480 and the
     * center is half of each side.
     */
    static Vector Screen_Size = new Vector(0, 0);
    static Vector Screen_Center = new Vector(0, 0);
    /**
     * Filled once, by getTexture_Plate, when the plate bitmap is first decoded.
     */
    static Vector Position_Plate = new Vector(0, 0);
    /**
     * Stays null until Load runs, and ObjBut.Touched unboxes it, so Load must come before any
     * button is tested.
     */
    static Boolean Sound;
    static Boolean Exit = false;

    static TypeStatGame Type_StatGame;
    static TypeStatGame Type_StatGame_Next;
    /**
     * Time is the view's drawing time in ms set by GraphicsViewBase.Draw, and Time_Draw is the gap
     * since the previous frame in seconds (16 ms gives 0.016); DataGraph and DataLevel measure
     * level progress against Time_Game.
     */
    static long Time;
    static long Time_Game;
    static long Time_Game_Start;
    static float Time_Draw;

    static InterstitialAd mInterstitialAd;

    private static BitmapDrawable Texture_BG = null;
    private static Bitmap Texture_Plate = null;

    static Paint Paint_Disable = new Paint();
    static Paint Paint_NoSelect;
    static {
        // MULTIPLY by 180/255 darkens each channel to about 70%; Paint_NoSelect's 230/255 gives
        // about 90%, which ObjBut uses for an unpressed button.
        Paint_Disable.setColorFilter(new PorterDuffColorFilter(Color.argb(255, 180, 180, 180), PorterDuff.Mode.MULTIPLY));
        Paint_NoSelect = new Paint();
        Paint_NoSelect.setColorFilter(new PorterDuffColorFilter(Color.argb(255, 230, 230, 230), PorterDuff.Mode.MULTIPLY));
    }

    /**
     * Decodes once and caches; returns null while Res is unset, and then retries on the next call.
     * The drawable tiles in both directions.
     */
    static BitmapDrawable getTexture_BG(){
        if(Texture_BG == null && Res != null){
            Texture_BG = new BitmapDrawable(BitmapFactory.decodeResource(Res, R.drawable.background));
            Texture_BG.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return Texture_BG;
    }
    static Bitmap getTexture_Plate(){
        if(Texture_Plate == null && Res != null){
            Texture_Plate = BitmapFactory.decodeResource(Res, R.drawable.plate);
            // Uses Screen_Center as it is at first decode and is never recomputed, so
            // GraphicsViewBase.Init should have run already; center 240 and a 200-wide plate give
            // X 140.
            Position_Plate.X = DataApp.Screen_Center.X - Texture_Plate.getWidth()/2;
            Position_Plate.Y = 20f;
        }
        return Texture_Plate;
    }

    static int    Level_Count;
    static ObjLevel[] Levels;

    static {
        // Index i holds level i+1; the same zero-based index is used for the per-level preference
        // keys in Load.
        Level_Count = 20;
        Levels = new ObjLevel[Level_Count];
        Levels[0] = new ObjLevel(R.raw.level_1);
        Levels[1] = new ObjLevel(R.raw.level_2);
        Levels[2] = new ObjLevel(R.raw.level_3);
        Levels[3] = new ObjLevel(R.raw.level_4);
        Levels[4] = new ObjLevel(R.raw.level_5);
        Levels[5] = new ObjLevel(R.raw.level_6);
        Levels[6] = new ObjLevel(R.raw.level_7);
        Levels[7] = new ObjLevel(R.raw.level_8);
        Levels[8] = new ObjLevel(R.raw.level_9);
        Levels[9] = new ObjLevel(R.raw.level_10);
        Levels[10] = new ObjLevel(R.raw.level_11);
        Levels[11] = new ObjLevel(R.raw.level_12);
        Levels[12] = new ObjLevel(R.raw.level_13);
        Levels[13] = new ObjLevel(R.raw.level_14);
        Levels[14] = new ObjLevel(R.raw.level_15);
        Levels[15] = new ObjLevel(R.raw.level_16);
        Levels[16] = new ObjLevel(R.raw.level_17);
        Levels[17] = new ObjLevel(R.raw.level_18);
        Levels[18] = new ObjLevel(R.raw.level_19);
        Levels[19] = new ObjLevel(R.raw.level_20);
    }

    static void Load(){
        int cnt;
        Sound = Settings.getSound();
        for(cnt = 0; cnt<Level_Count; cnt++){
            Levels[cnt].Used = Settings.getLevelUsed(cnt);
            Levels[cnt].Record = Settings.getLevelRecord(cnt);
            Levels[cnt].Stars = Settings.getLevelStars(cnt);
            // Level 0 is always enabled, and any other level is enabled if it or the one before it
            // is used: with only levels 0 and 1 used, levels 0 to 2 are enabled and 3 is not.
            Levels[cnt].Enable = (cnt == 0) || (Levels[cnt].Used) || (Levels[cnt-1].Used);
        }
        // The first use of Sounds here runs its static initializer, which loads the clips, so
        // context must already be set.
        DataApp.Sounds.StopAll();
    }

    static void Navigate(Class<? extends Activity> activity){
        // Throws ClassCastException unless context is an Activity; the new activity is started
        // before the old one is finished.
        Activity old = (Activity)context;
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
        old.finish();
    }

    /**
     * Keys are "set_sound" and "level_used_N", "level_record_N", "level_stars_N" with N
     * zero-based; writes go through apply(), which saves asynchronously.
     */
    static class Settings{
        private static SharedPreferences prefs;

        @NonNull
        static Boolean getPrefs(){
            // While context is null this returns false, so getters return their defaults (false or
            // 0) and setters do nothing.
            if(prefs == null && DataApp.context != null){
                prefs = PreferenceManager.getDefaultSharedPreferences(DataApp.context);
            }
            return (prefs != null);
        }

        @NonNull
        static Boolean getSound(){
            return getPrefs() ? prefs.getBoolean("set_sound", false) : false;
        }

        static void setSound(Boolean value){
            if(getPrefs())
                prefs.edit().putBoolean("set_sound", value).apply();
        }

        @NonNull
        static Boolean getLevelUsed(int num){
            return getPrefs() ? prefs.getBoolean("level_used_" + Integer.toString(num), false) : false;
        }

        static void setLevelUsed(int num, Boolean value){
            if(getPrefs())
                prefs.edit().putBoolean("level_used_" + Integer.toString(num), value).apply();
        }

        static int getLevelRecord(int num){
            return getPrefs() ? prefs.getInt("level_record_" + Integer.toString(num), 0) : 0;
        }

        static void setLevelRecord(int num, int value){
            if(getPrefs())
                prefs.edit().putInt("level_record_" + Integer.toString(num), value).apply();
        }

        static int getLevelStars(int num){
            return getPrefs() ? prefs.getInt("level_stars_" + Integer.toString(num), 0) : 0;
        }

        static void setLevelStars(int num, int value){
            if(getPrefs())
                prefs.edit().putInt("level_stars_" + Integer.toString(num), value).apply();
        }

    }
    static class Sounds{
        private static SoundPool sp;
        private static Boolean Init = false;
        /**
         * Indexed by TypeSound.getValue(), so those values must lie in 0..3 to fit the four slots.
         */
        private static int[] soundIds = new int[4];
        /**
         * The stream that play last started for each sound, indexed as soundIds. Stop and Volume
         * take these.
         */
        private static int[] streamIds = new int[4];

        static {
            if(!Init){
                Init = true;
                // API 21 and later use the builder with game usage attributes; older versions use
                // the constructor on the music stream; both cap playback at four streams.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes attrs = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();
                    sp = new SoundPool.Builder()
                            .setMaxStreams(4)
                            .setAudioAttributes(attrs)
                            .build();
                } else {
                    sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
                }
                soundIds[TypeSound.sound_click.getValue()] = sp.load(context, R.raw.sound_click, 1);
                soundIds[TypeSound.sound_star.getValue()] = sp.load(context, R.raw.sound_star, 1);
                soundIds[TypeSound.sound_win.getValue()] = sp.load(context, R.raw.sound_win, 1);
                soundIds[TypeSound.sound_lose.getValue()] = sp.load(context, R.raw.sound_lose, 1);
            }
        }

        static void Play(TypeSound id, float volume, Boolean loop){
            // A loop count of 100 repeats the clip 100 more times rather than forever; only the
            // newest stream id per sound is kept, so Volume and Stop reach just that instance.
            streamIds[id.getValue()] = sp.play(soundIds[id.getValue()], volume, volume, 1, loop ? 100 : 0, 1f);
        }

        static void Play(TypeSound id){
            Play(id, 1f, false);
        }

        static void Volume(TypeSound id, float volume){
            sp.setVolume(streamIds[id.getValue()], volume, volume);
        }

        static void Stop(TypeSound id){
            sp.stop(streamIds[id.getValue()]);
        }

        static void StopAll(){
            int cnt;
            for(cnt=0; cnt<streamIds.length; cnt++)
                sp.stop(streamIds[cnt]);
        }

    }
}
