/*
 * Runs one level of a ball game: touching the screen blows the fan so the ball rises against a
 * downward pull, and the player must keep the ball inside a target zone while the level clock
 * runs. The activity routes lifecycle events, the back key and accelerometer readings into shared
 * DataApp fields. GraphicsView redraws every frame from onDraw and advances the game in Update.
 * Game flow is a two-field state machine: code writes DataApp.Type_StatGame_Next, and Update runs
 * that state's entry actions and then copies it into Type_StatGame. Init must have run before
 * Update or onDraw use textures, sound players or Level.
 */
package talvalio.blower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class ActivityGame extends AppCompatActivity {

    /**
     * The single game view; onPause, onDestroy and onBackPressed reach its sound players and its
     * Back handler through this field.
     */
    GraphicsView GView;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * One listener instance, so onPause unregisters exactly the object that onResume registered.
     */
    AccelChange accelChange = new AccelChange();

    /*****************************************************************************/
    /********************************* WORK **************************************/
    /*****************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set before GraphicsView is built, because Init and Reset decode bitmaps and create media
        // players through DataApp.Res and DataApp.context.
        DataApp.Res = getResources();
        DataApp.context = this;

        // For Accelerometer
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The default accelerometer; it is only listened to between onResume and onPause.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        GView = new GraphicsView(this);

        // DataApp.Level is an array index, so from the sixth level on (index above 4) the view is
        // wrapped in a RelativeLayout with a bottom-centred banner; lower levels show the game
        // view alone.
        if(DataApp.Level > 4)
        {
            MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");

            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            RelativeLayout layout = new RelativeLayout(this);
            layout.setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // The game view is added first so that the banner, added second, is drawn over it.
            layout.addView(GView);
            layout.addView(adView, params);

            setContentView(layout);
        }
        else {
            setContentView(GView);
        }

        // Created before any frame is drawn, because Reset(true) loads a new interstitial request
        // each time a level is set up.
        DataApp.mInterstitialAd = new InterstitialAd(this);
        DataApp.mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the accelerometer updates, so DataApp.Accel_X keeps its last value until onResume
        // registers the listener again.
        sensorManager.unregisterListener(accelChange);
        // Leaving the app pauses the game as Back does, and the fan with it; Resume on the panel
        // starts the fan again.
        if(DataApp.Type_StatGame == TypeStatGame.Play || DataApp.Type_StatGame == TypeStatGame.Resume)
            DataApp.Type_StatGame_Next = TypeStatGame.Pause;
        // Init creates the players on the first drawn frame.
        if(GView.Sound_Fan != null)
        {
            // Init creates both players together, so a non-null Sound_Fan means Sound_Fan_Raise
            // exists as well.
            if(GView.Sound_Fan.isPlaying())
                GView.Sound_Fan.pause();
            if(GView.Sound_Fan_Raise.isPlaying())
                GView.Sound_Fan_Raise.pause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The sampling period is 10000 microseconds, that is 10 ms. The listener is registered
        // while the activity is resumed.
        sensorManager.registerListener(accelChange, sensor, 10000);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Players exist only if Init ran; once released they must not be started or paused again.
        if(GView.Sound_Fan != null)
        {
            GView.Sound_Fan.release();
            GView.Sound_Fan_Raise.release();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back never finishes the activity here; it only toggles between pause and resume through
        // GraphicsView.Back.
        GView.Back();
    }

    /*****************************************************************************/
    /********************************  UTIL **************************************/
    /*****************************************************************************/
    private class AccelChange implements SensorEventListener
    {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // The x reading is scaled by 0.1, so with gravity near 9.8 m/s² a fully sideways tilt
            // gives about ±0.98. UpdatePlay treats this as the share of the downward pull that
            // moves from the y axis to the x axis.
            DataApp.Accel_X = event.values[0] * 0.1f;
        }
    }

    /**
     * Holds the level's textures, screen positions, game objects and fan sounds. Init fills them
     * once, and Reset puts the level back to its start. Update runs the state machine and, in
     * Play, the ball physics of UpdatePlay. onDraw paints the current state and invalidates the
     * view to request the next frame.
     */
    public class GraphicsView extends GraphicsViewBase
    {
        /*****************************************************************************/
        /******************************* DATA ****************************************/
        /*****************************************************************************/

        // DATA - SCENE
        // Textures
        Bitmap Texture_Vent;
        /**
         * Post overlays drawn over the vent: red before the first touch, yellow while the ball is
         * still heading for the zone, green once play has begun.
         */
        Bitmap Texture_Post_G, Texture_Post_Y, Texture_Post_R;
        Bitmap Texture_Star;
        Bitmap Texture_Graph, Texture_Graph_Off;
        Bitmap Texture_Record;
        Bitmap Texture_Score;
        /**
         * Ten bitmaps at indexes 0 to 9; DrawRecord and DrawScore select one per decimal digit.
         */
        ArrayList<Bitmap> Texture_Digit;
        Bitmap Texture_Timer;
        /**
         * Timer digits, indexed the same way and used only by DrawTimer.
         */
        ArrayList<Bitmap> Texture_Timer_Digit;
        // Positions
        Vector Position_Vent;
        Vector Position_Post;
        Vector Position_Graph_L, Position_Graph_R;
        Vector Position_Record;
        Vector Position_Score;
        Vector Position_Timer;
        // Other
        DataLevel Level;
        /**
         * Scratch vector reused by the three Draw helpers to step across digit positions, so no
         * Vector is allocated per frame.
         */
        Vector Position_tmp;

        // DATA - OBJECTS
        // Objects
        ObjBall Ball;
        ObjZone Zone;
        ObjArrow Arrow;
        ObjHelp Help_1, Help_2, Help_3;
        // Positions
        Vector Position_Start;
        Vector Position_Game;
        // Other
        Boolean Game_Start, Game_Init, Game_Begin, Game_Play;
        long Timer_Pause = 0;

        // DATA - RESUME
        int Timer_Resume;
        /**
         * Length of the resume countdown in DataApp.Time units; Reset sets it to 1000, and Update
         * splits it into thirds for the 3-2-1 images.
         */
        int Timer_Resume_End;
        long Timer_Resume_Start;
        Vector Position_Return;
        Bitmap Texture_Return_1, Texture_Return_2, Texture_Return_3;
        /**
         * Whole seconds left, drawn as three digits by DrawTimer, so it must stay between 0 and
         * 999.
         */
        int Time_Left;

        // DATA - MENU
        ObjMenu Menu;

        // DATA - SOUND
        MediaPlayer Sound_Fan_Raise, Sound_Fan;
        /**
         * Milliseconds left of the fan start-up sound. Once it falls to 0 or below, the looping
         * fan sound takes over.
         */
        int Timer_Sound_Fan;

        /**
         * Volume 1 is used while no finger is down and volume 2 while the screen is touched.
         */
        float Sound_Fan_Vol_1 = 0.7f, Sound_Fan_Vol_2 = 1.0f;

        /*****************************************************************************/
        /**************************** BASE METHODS ***********************************/
        /*****************************************************************************/

        // CONSTRUCTOR
        public GraphicsView(Context context)
        {
            // Only the game objects are made here; their textures and positions are set in Init,
            // which needs a canvas for the screen measurements.
            super(context);
            Ball = new ObjBall();
            Zone = new ObjZone();
            Arrow = new ObjArrow();
            Help_1 = new ObjHelp();
            Help_2 = new ObjHelp();
            Help_3 = new ObjHelp();
        }

        @Override
        public void Back()
        {
            super.Back();
            // Play and Resume both lead to Pause, and Pause leads to Resume. Win, Lose and any
            // other state ignore Back here.
            switch(DataApp.Type_StatGame)
            {
                case Play:
                case Resume:
                    DataApp.Type_StatGame_Next = TypeStatGame.Pause;
                    break;

                case Pause:
                    DataApp.Type_StatGame_Next = TypeStatGame.Resume;
                    break;
            }
        }

        @Override
        void Init(Canvas canvas)
        {
            // Loads every bitmap and player and derives all positions from the screen size and the
            // texture sizes. It ends with Reset(true), so Level and the game state exist before
            // the first Update.
            super.Init(canvas);

            // Load Textures
            Texture_Vent = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_vent);

            Texture_Post_G = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_post_green);
            Texture_Post_Y = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_post_yellow);
            Texture_Post_R = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_post_red);

            Texture_Star = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_star);

            Texture_Graph = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_graph);
            Texture_Graph_Off = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_graph_off);

            Texture_Record = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_record);

            Texture_Score = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_score);
            Texture_Digit = new ArrayList<Bitmap>();
            Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_score_0));
            Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_score_1));
            Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_score_2));
            Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_score_3));
            Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_score_4));
            Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_score_5));
            Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_score_6));
            Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_score_7));
            Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_score_8));
            Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_score_9));

            Texture_Timer = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_timer_bg);
            Texture_Timer_Digit = new ArrayList<Bitmap>();
            Texture_Timer_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_timer_0));
            Texture_Timer_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_timer_1));
            Texture_Timer_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_timer_2));
            Texture_Timer_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_timer_3));
            Texture_Timer_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_timer_4));
            Texture_Timer_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_timer_5));
            Texture_Timer_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_timer_6));
            Texture_Timer_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_timer_7));
            Texture_Timer_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_timer_8));
            Texture_Timer_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_timer_9));

            Ball.Texture =  BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_ball);
            Zone.Texture =  BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_zone);
            Arrow.Texture =  BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_arrow);
            Arrow.Texture_BG =  BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_arrow_bg);

            Texture_Return_1 = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_return_1);
            Texture_Return_2 = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_return_2);
            Texture_Return_3 = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_return_3);

            // Set Positions
            Position_Vent = new Vector(DataApp.Screen_Center.X - 199.0f, DataApp.Screen_Size.Y - Texture_Vent.getHeight());
            // Both names refer to the same Vector object, so the posts are always drawn exactly
            // over the vent, and moving one moves the other.
            Position_Post = Position_Vent;

            Position_Graph_L = new Vector(30, DataApp.Screen_Size.Y - 290);
            // Mirrors the left graph: 30 px in from the right edge and at the same height.
            Position_Graph_R = new Vector((DataApp.Screen_Size.X - 30 - Texture_Graph.getWidth()), Position_Graph_L.Y);

            Position_Record = new Vector(5, 10);
            Position_Score = new Vector(DataApp.Screen_Size.X - 190, 10);
            // The timer sits just right of the left graph's x and 52 px below the top of the vent.
            Position_Timer = new Vector(Position_Graph_L.X + 4, Position_Vent.Y + 52);

            // The ball starts centred on the vent, 161 px below its top edge and raised by half
            // the ball height; Reset sends the ball back here.
            Position_Start = new Vector(DataApp.Screen_Center.X, Position_Vent.Y + 161 - (Ball.Texture.getHeight() / 2));
            // Centre of play, halfway between the top of the vent and 75 px below the record
            // panel. Example: vent top 1200, record top 10 and height 40 give 1200 − (1200 − 10 −
            // 40 − 75) / 2 = 662.5, the midpoint of 125 and 1200.
            Position_Game = new Vector(DataApp.Screen_Center.X, Position_Vent.Y - (Position_Vent.Y - Position_Record.Y - Texture_Record.getHeight() - 75) / 2.0f);

            Position_tmp = new Vector(0.0f, 0.0f);

            // Correct Positions
            Ball.Origin = new Vector(Ball.Texture.getWidth() / 2, Ball.Texture.getHeight() / 2);
            // A new Vector that copies the coordinates, so moving the ball never changes
            // Position_Start.
            Ball.Position = new Vector(Position_Start.X, Position_Start.Y);
            Ball.Speed = new Vector(0.0f, 0.0f);
            Arrow.Position = new Vector(DataApp.Screen_Center.X - (Arrow.Texture.getWidth() / 2), 70);
            // Top-left corner chosen so that the zone texture is centred on Position_Game;
            // UpdatePlay measures the ball's distance from that centre.
            Zone.Position  = new Vector(Position_Game.X - (Zone.Texture.getWidth() / 2), Position_Game.Y - (Zone.Texture.getHeight() / 2));
            Position_Return = new Vector(Position_Game.X - (Texture_Return_1.getWidth() / 2), Position_Game.Y - (Texture_Return_1.getHeight() / 2));

            // Init Menu
            Menu = new ObjMenu();

            // Correct positions of Stars
            ObjStar.position.X = Position_Game.X;
            // ObjStar.position is static, so every star shares this reference point.
            ObjStar.position.Y = Position_Game.Y;

            // Init Sound
            Sound_Fan_Raise = MediaPlayer.create(DataApp.context, R.raw.sound_fan_raise);
            Sound_Fan = MediaPlayer.create(DataApp.context, R.raw.sound_fan);
            // Only the steady fan sound loops; the start-up sound plays once, and UpdatePlay
            // switches from one to the other when Timer_Sound_Fan runs out.
            Sound_Fan.setLooping(true);
            Timer_Sound_Fan = 0;

            // Reset
            Reset(true);
        }

        void Reset()
        { Reset(false); }

        /**
         * With level_new it reloads the level data and the help hints for DataApp.Level. Either
         * way it resets the score, clock, ball, countdown and volumes, and returns the state to
         * Play with the game not yet started.
         */
        void Reset(Boolean level_new)
        {
            if(level_new)
            {
                // Builds a fresh DataLevel from the resource of the selected level entry.
                Level = new DataLevel(DataApp.Levels[DataApp.Level].Res);

                DataApp.mInterstitialAd.loadAd(new AdRequest.Builder().build());

                // Only levels 0, 1, 3, 6 and 10 get hints, and UpdatePlay starts the same helper
                // objects for the same levels.
                if(DataApp.Level == 0)
                {
                    Help_1.Reset();
                    Help_1.Texture = BitmapFactory.decodeResource(DataApp.Res, R.drawable.help_tapscreen);
                    Help_1.Position = new Vector(Position_Game.X + 15, Position_Game.Y + 160);

                    Help_2.Reset();
                    Help_2.Texture = BitmapFactory.decodeResource(DataApp.Res, R.drawable.help_zone);
                    Help_2.Position = new Vector(Position_Game.X - 99, Position_Game.Y - 50);

                    Help_3.Reset();
                    Help_3.Texture = BitmapFactory.decodeResource(DataApp.Res, R.drawable.help_timer);
                    Help_3.Position = new Vector(15, Position_Graph_L.Y - 38);
                }
                else
                if(DataApp.Level == 1)
                {
                    Help_1.Reset();
                    Help_1.Texture = BitmapFactory.decodeResource(DataApp.Res, R.drawable.help_stars);
                    Help_1.Position = new Vector(Position_Game.X - 99, Position_Game.Y - 50);
                }
                else
                if(DataApp.Level == 3)
                {
                    Help_1.Reset();
                    Help_1.Texture = BitmapFactory.decodeResource(DataApp.Res, R.drawable.help_rotate);
                    Help_1.Position = new Vector(Position_Game.X - 99, Position_Game.Y - 50);
                }
                else
                if(DataApp.Level == 6)
                {
                    Help_1.Reset();
                    Help_1.Texture = BitmapFactory.decodeResource(DataApp.Res, R.drawable.help_graph_wind);
                    Help_1.Position = new Vector(Position_Graph_L.X - 16, Position_Graph_L.Y + 13 - Help_1.Texture.getHeight());

                    Help_2.Reset();
                    Help_2.Texture = BitmapFactory.decodeResource(DataApp.Res, R.drawable.help_graph_wind);
                    Help_2.Position = new Vector(DataApp.Screen_Center.X + 25, Arrow.Position.Y + Arrow.Texture.getHeight() - 8);
                }
                else
                if(DataApp.Level == 10)
                {
                    Help_1.Reset();
                    Help_1.Texture = BitmapFactory.decodeResource(DataApp.Res, R.drawable.help_graph_fan);
                    Help_1.Position = new Vector(Position_Graph_R.X - 100, Position_Graph_R.Y + 13 - Help_1.Texture.getHeight());
                }
            }

            // Time_Game counts milliseconds of actual play and is compared with Level.Time_Life in
            // UpdatePlay.
            DataApp.Time_Game = 0;
            DataApp.Time_Game_Start = 0;
            DataApp.Score = 0;
            Level.Reset();

            // Reset Ball
            Ball.Position = new Vector(Position_Start.X, Position_Start.Y);
            Ball.Speed = new Vector(0.0f, 0.0f);

            // Resume
            Timer_Resume_End = 1000;
            Timer_Resume_Start = 0;
            Timer_Resume = 0;

            // Time Left
            Time_Left = Level.Time_Life / 1000;

            // State of Game
            DataApp.Type_StatGame = TypeStatGame.Play; // Current
            // Current and next are set equal, so the following Update runs no transition.
            DataApp.Type_StatGame_Next = DataApp.Type_StatGame; // Next

            // Reset Volume
            Sound_Fan_Raise.setVolume(Sound_Fan_Vol_1, Sound_Fan_Vol_1);
            // Both players go back to the quieter idle volume until the next touch.
            Sound_Fan.setVolume(Sound_Fan_Vol_1, Sound_Fan_Vol_1);

            // Reset
            Game_Start = false;
            Game_Init = false;
            Game_Begin = false;
            Game_Play = false;
        }

        /*****************************************************************************/
        /********************************* DRAW **************************************/
        /*****************************************************************************/
        @Override
        protected void onDraw(Canvas canvas)
        {
            // Returns without invalidate, so no further frame is requested once Exit is set.
            if(DataApp.Exit)
                return;

            // When the base draw step reports false, a new frame is still requested but nothing is
            // painted this time.
            if(!super.Draw(canvas))
            { invalidate();  return ; }

            // The clock advances only in Play after the ball has entered the zone. Time_Draw is
            // multiplied by 1000 to give milliseconds, so 0.016 adds 16.
            if(DataApp.Type_StatGame == TypeStatGame.Play && Game_Play)
                DataApp.Time_Game += (int)(DataApp.Time_Draw * 1000.0f);

            // Draw background
            DataApp.getTexture_BG().setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            DataApp.getTexture_BG().draw(canvas);

            // Draw vent
            canvas.drawBitmap(Texture_Vent, Position_Vent.X, Position_Vent.Y, null);

            // Draw post
            switch(DataApp.Type_StatGame)
            {
                // In Play the post shows green after the ball reaches the zone, yellow while it is
                // still heading there, and red before the first touch.
                case Play:
                    if(Game_Begin || Game_Play)
                    {
                        if(Game_Play)
                            canvas.drawBitmap(Texture_Post_G, Position_Post.X, Position_Post.Y, null);
                        else
                            canvas.drawBitmap(Texture_Post_Y, Position_Post.X, Position_Post.Y, null);
                    }
                    else
                        canvas.drawBitmap(Texture_Post_R, Position_Post.X, Position_Post.Y, null);
                    break;

                // The three posts are painted in order at one spot, each over the last; Lose
                // paints red then yellow. Pause and Resume draw no post.
                case Win:
                    canvas.drawBitmap(Texture_Post_R, Position_Post.X, Position_Post.Y, null);
                    canvas.drawBitmap(Texture_Post_G, Position_Post.X, Position_Post.Y, null);
                    canvas.drawBitmap(Texture_Post_Y, Position_Post.X, Position_Post.Y, null);
                    break;

                case Lose:
                    canvas.drawBitmap(Texture_Post_R, Position_Post.X, Position_Post.Y, null);
                    canvas.drawBitmap(Texture_Post_Y, Position_Post.X, Position_Post.Y, null);
                    break;
            }

            // Draw record
            DrawRecord(canvas);

            // Draw score
            DrawScore(canvas);

            // Draw timer
            DrawTimer(canvas);

            // Draw zone
            canvas.drawBitmap(Zone.Texture, Zone.Position.X, Zone.Position.Y, null);

            // Draw stars
            for(ObjStar obj : Level.Stars)
                obj.Draw(canvas);

            // Draw graphs and arrows
            if(Level.Wind_en)
            {
                // Wind graph on the left; the arrow points according to the current wind value
                // that UpdatePlay applies to the ball.
                canvas.drawBitmap(Texture_Graph, Position_Graph_L.X, Position_Graph_L.Y, null);
                Level.Wind.Draw(canvas, Position_Graph_L);
                Arrow.Draw(canvas, Level.Wind.CurValue);
            }
            else
                canvas.drawBitmap(Texture_Graph_Off, Position_Graph_L.X, Position_Graph_L.Y, null);

            // Amplitude graph on the right; its current value strengthens each touch in
            // UpdatePlay.
            if(Level.Amplitude_en)
            {
                canvas.drawBitmap(Texture_Graph, Position_Graph_R.X, Position_Graph_R.Y, null);
                Level.Amplitude.Draw(canvas, Position_Graph_R);
            }
            else
                canvas.drawBitmap(Texture_Graph_Off, Position_Graph_R.X, Position_Graph_R.Y, null);

            // Draw ball
            Ball.Draw(canvas);

            // Draw help
            Help_1.Draw(canvas);
            Help_2.Draw(canvas);
            Help_3.Draw(canvas);

            // Draw Resume
            if(DataApp.Type_StatGame == TypeStatGame.Resume)
                if(Timer_Resume > 0)
                    switch(Timer_Resume)
                    {
                        // During Resume, Timer_Resume counts 3, 2, 1 and selects the matching
                        // image; 0 draws nothing.
                        case 1:
                            canvas.drawBitmap(Texture_Return_1, Position_Return.X, Position_Return.Y, null);
                            break;

                        case 2:
                            canvas.drawBitmap(Texture_Return_2, Position_Return.X, Position_Return.Y, null);
                            break;

                        case 3:
                            canvas.drawBitmap(Texture_Return_3, Position_Return.X, Position_Return.Y, null);
                            break;
                    }

            // Draw menu
            switch(DataApp.Type_StatGame)
            {
                // The menu is drawn on top of the scene only in Pause, Win and Lose, the same
                // states in which Update passes control to Menu.Update.
                case Pause:
                case Win:
                case Lose:
                    Menu.Draw(canvas);
                    break;
            }

            // Always requests the next frame, which keeps drawing, and through the base class
            // updating, running continuously.
            invalidate();
        }

        void DrawRecord(Canvas canvas)
        {
            canvas.drawBitmap(Texture_Record, Position_Record.X, Position_Record.Y, null);

            Position_tmp.X = Position_Record.X;
            Position_tmp.Y = Position_Record.Y;

            Position_tmp.X += Texture_Record.getWidth();

            // Splits the record into decimal digits, for example 257 gives 2, then (257 − 200) /
            // 10 = 5, then 7. Values outside 0 to 999 would index past the ten digit bitmaps.
            int hundreds = DataApp.Levels[DataApp.Level].Record / 100;
            canvas.drawBitmap(Texture_Digit.get(hundreds), Position_tmp.X, Position_tmp.Y, null);
            // Each score digit is 24 px wide.
            Position_tmp.X += 24;

            int tens = (DataApp.Levels[DataApp.Level].Record - hundreds * 100) / 10;
            canvas.drawBitmap(Texture_Digit.get(tens), Position_tmp.X, Position_tmp.Y, null);
            Position_tmp.X += 24;

            int units = (DataApp.Levels[DataApp.Level].Record - hundreds * 100 - tens * 10);
            canvas.drawBitmap(Texture_Digit.get(units), Position_tmp.X, Position_tmp.Y, null);
        }

        void DrawScore(Canvas canvas)
        {
            canvas.drawBitmap(Texture_Score, Position_Score.X, Position_Score.Y, null);

            Position_tmp.X = Position_Score.X;
            Position_tmp.Y = Position_Score.Y;

            Position_tmp.X += Texture_Score.getWidth();

            // Same three-digit split as DrawRecord, applied to the running score; it needs 0 to
            // 999.
            int hundreds = DataApp.Score / 100;
            canvas.drawBitmap(Texture_Digit.get(hundreds), Position_tmp.X, Position_tmp.Y, null);
            Position_tmp.X += 24;

            int tens = (DataApp.Score - hundreds * 100) / 10;
            canvas.drawBitmap(Texture_Digit.get(tens), Position_tmp.X, Position_tmp.Y, null);
            Position_tmp.X += 24;

            int units = (DataApp.Score - hundreds * 100 - tens * 10);
            canvas.drawBitmap(Texture_Digit.get(units), Position_tmp.X, Position_tmp.Y, null);
        }

        void DrawTimer(Canvas canvas)
        {
            canvas.drawBitmap(Texture_Timer, Position_Timer.X, Position_Timer.Y, null);

            Position_tmp.X = Position_Timer.X;
            Position_tmp.Y = Position_Timer.Y;

            Position_tmp.X += 17;
            Position_tmp.Y += 6;

            // Same split with 26 px steps, starting 17 px right and 6 px down inside the timer
            // background.
            int hundreds = (int)(Time_Left / 100.0f);
            canvas.drawBitmap(Texture_Timer_Digit.get(hundreds), Position_tmp.X, Position_tmp.Y, null);
            Position_tmp.X += 26;

            int tens = (int)((Time_Left - hundreds * 100) / 10.0f);
            canvas.drawBitmap(Texture_Timer_Digit.get(tens), Position_tmp.X, Position_tmp.Y, null);
            Position_tmp.X += 26;

            int units = (Time_Left - hundreds * 100 - tens * 10);
            canvas.drawBitmap(Texture_Timer_Digit.get(units), Position_tmp.X, Position_tmp.Y, null);
        }

        /*****************************************************************************/
        /******************************** UPDATE *************************************/
        /*****************************************************************************/
        public void UpdatePlay()
        {
            // The first Play update after a reset starts the fan sound and the hints, then sets
            // Game_Init as its last step. If an exception is thrown before that, it is logged and
            // the whole block runs again on the next update.
            try
            {
                if(!Game_Init)
                {
                    if(DataApp.Sound)
                    {
                        Sound_Fan_Raise.seekTo(0);
                        Sound_Fan_Raise.start();
                        // About 2.5 seconds of start-up sound before the loop takes over; the
                        // timer is not set when sound is off, so no switch happens.
                        Timer_Sound_Fan = 2500;
                    }

                    if(DataApp.Level == 0)
                    {
                        Help_1.Start(1000, true, true);
                        Help_2.Start(1000, true, true);
                        Help_3.Start(1000, true, true);
                    }
                    else
                    if(DataApp.Level == 1)
                    {
                        Help_1.Start(1000, true, true);
                    }
                    else
                    if(DataApp.Level == 3)
                    {
                        Help_1.Start(1000, true, true);
                    }
                    else
                    if(DataApp.Level == 6)
                    {
                        Help_1.Start(1000, true, true);
                        Help_2.Start(1000, true, true);
                    }
                    else
                    if(DataApp.Level == 10)
                    {
                        Help_1.Start(1000, true, true);
                    }
                    Game_Init = true;
                }
            }
            catch (Exception e)
            { Log.d("Error 1", e.getMessage()); }

            // Sound
            if(Timer_Sound_Fan > 0)
            {
                // Compound assignment narrows the float back to int, so a frame of 0.0167 s takes
                // 16 off the timer.
                Timer_Sound_Fan -= DataApp.Time_Draw * 1000.0f;
                if(Timer_Sound_Fan <= 0)
                {
                    Sound_Fan_Raise.pause();
                    Sound_Fan.start();
                }
            }

            // Touch
            if(DataApp.Touch)
            {
                // A finger on the screen raises the volume; the start-up player is adjusted only
                // while it is still the one sounding.
                if(Timer_Sound_Fan > 0)
                    Sound_Fan_Raise.setVolume(Sound_Fan_Vol_2, Sound_Fan_Vol_2);
                Sound_Fan.setVolume(Sound_Fan_Vol_2, Sound_Fan_Vol_2);

                // Thrust is upward (negative y). It is 1600 px/s² without amplitude, or 800·(2 +
                // CurValue) with it, against the 588 px/s² downward pull applied below.
                if(Level.Amplitude_en)
                    Ball.Speed.Y -= 800 * DataApp.Time_Draw * (2 + Level.Amplitude.CurValue);
                else
                    Ball.Speed.Y -= 800 * DataApp.Time_Draw * 2;
                // The first touch hides the hints and releases the ball; until then the physics
                // below does not run.
                if(!Game_Start)
                {
                    Help_1.Stop();
                    Help_2.Stop();
                    Help_3.Stop();
                    Game_Start = true;
                    Game_Begin = true;
                }
            }
            else
            {
                if(Timer_Sound_Fan > 0)
                    Sound_Fan_Raise.setVolume(Sound_Fan_Vol_1, Sound_Fan_Vol_1);
                Sound_Fan.setVolume(Sound_Fan_Vol_1, Sound_Fan_Vol_1);
            }

            // Ball
            if(Game_Begin || Game_Play)
            {
                // Wind
                if(Level.Wind_en)
                    Ball.Speed.X += DataApp.Time_Draw * Level.Wind.CurValue * 160;

                // Accelerometer
                if(Level.Accel_en)
                {
                    // 6·98 = 588 px/s² of pull is split by tilt: with Accel_X at 0.5, x speed
                    // changes by −294 px/s² and y speed gains 294 px/s².
                    Ball.Speed.X -= DataApp.Time_Draw * 1 * 6 * 98 * DataApp.Accel_X;
                    Ball.Speed.Y += DataApp.Time_Draw * 1 * 6 * 98 * (1.0f - Math.abs(DataApp.Accel_X));
                }
                else
                    Ball.Speed.Y += DataApp.Time_Draw * 98 * 6;
                // Speed is updated first and the new speed then moves the position by one frame
                // step.
                Ball.Position.X += Ball.Speed.X * DataApp.Time_Draw;
                Ball.Position.Y += Ball.Speed.Y * DataApp.Time_Draw;

                // Check Game over - player lose
                if(Ball.Position.X < 0 || Ball.Position.Y < 0 || Ball.Position.X > DataApp.Screen_Size.X || Ball.Position.Y > DataApp.Screen_Size.Y)
                    DataApp.Type_StatGame_Next = TypeStatGame.Lose;

                // Distance from the zone centre, truncated to whole pixels.
                int distance = (int) Math.sqrt(Math.pow(Ball.Position.X - Position_Game.X, 2) + Math.pow(Ball.Position.Y - Position_Game.Y, 2));

                // Once playing, the player loses as soon as the distance passes the zone radius.
                // Entering needs the ball 10·Scale inside the radius, so the ball cannot start
                // play right on the edge.
                if(Game_Play)
                {
                    // Check outside zone - player lose
                    if(distance > Zone.Texture.getWidth() / 2)
                        DataApp.Type_StatGame_Next = TypeStatGame.Lose;
                    // Stars
                    for(ObjStar obj : Level.Stars)
                        if(obj.Update(Ball.Position))
                        {
                            // The star's Score adds to DataApp.Score, which DrawScore shows and
                            // the Win transition rates.
                            DataApp.Score += obj.Score;
                            if(DataApp.Sound)
                                DataApp.Sounds.Play(TypeSound.sound_star);
                        }

                    // Update level state
                    if(Level.Update(Level.Time_Life)) // Game over - player win
                    {
                        // The level reports completion, which sets the Win transition and empties
                        // the timer display.
                        DataApp.Type_StatGame_Next = TypeStatGame.Win;
                        Time_Left = 0;
                    }
                    else
                    {
                        // Update time
                        Time_Left = (int)((Level.Time_Life - DataApp.Time_Game) / 1000) + 1;
                        // Remaining milliseconds are cut to whole seconds and 1 is added, so 30000
                        // − 12500 = 17500 shows 18. The clamp keeps the digit index non-negative.
                        if(Time_Left < 0)
                            Time_Left = 0;
                    }
                }
                else
                {
                    // Check Game Play - ball in zone and began play
                    if(distance < (Zone.Texture.getWidth() / 2) - (10 * Scale))
                    {
                        // Entering the zone starts play: the post turns green, Level.Start runs,
                        // and the start time is recorded.
                        Game_Begin = false;
                        Game_Play = true;
                        Level.Start();
                        DataApp.Time_Game_Start = DataApp.Time;
                    }
                }
            }

            // The graphs advance on every Play update, even before the first touch.
            Level.GraphUpdate();

            // Help
            Help_1.Update();
            Help_2.Update();
            Help_3.Update();
        }

        @Override
        public void Update()
        {
            // Entry actions run once, only when Next differs from the current state; after them
            // the current state is replaced with Next and the per-state work below runs.
            super.Update();

            // If next State changed
            if(DataApp.Type_StatGame != DataApp.Type_StatGame_Next)
            {
                // Lose, Pause and Win silence both fan players and all effect sounds before
                // showing the menu.
                switch(DataApp.Type_StatGame_Next)
                {
                    case Lose:
                        if(Sound_Fan.isPlaying())
                            Sound_Fan.pause();
                        if(Sound_Fan_Raise.isPlaying())
                            Sound_Fan_Raise.pause();
                        DataApp.Sounds.StopAll();
                        Menu.Lose();
                        break;

                    case Pause:
                        if(Sound_Fan.isPlaying())
                            Sound_Fan.pause();
                        if(Sound_Fan_Raise.isPlaying())
                            Sound_Fan_Raise.pause();
                        DataApp.Sounds.StopAll();
                        Menu.Pause();
                        break;

                    // The fan restarts only when resuming from Pause with sound on. When coming
                    // from Restart or Level the state is already Play, so UpdatePlay starts the
                    // sound again.
                    case Resume:
                        if(DataApp.Type_StatGame == TypeStatGame.Pause)
                            if(DataApp.Sound)
                                Sound_Fan.start();
                        Timer_Resume_Start = DataApp.Time;
                        break;

                    case Win:
                        if(Sound_Fan.isPlaying())
                            Sound_Fan.pause();
                        if(Sound_Fan_Raise.isPlaying())
                            Sound_Fan_Raise.pause();
                        DataApp.Sounds.StopAll();

                        // Three stars when the level has no score points. Otherwise it is the
                        // score's share of Score_Count times three, truncated: 7 of 10 gives 2.1,
                        // so 2 stars, and 3 of 10 gives 0.
                        int stars = 3;

                        // Set stars if we have score points
                        if(Level.Score_Count > 0)
                            stars = (int)(((float)DataApp.Score / Level.Score_Count) * 3);

                        // Set level used and enabled
                        if(!DataApp.Levels[DataApp.Level].Used)
                        {
                            // The first win marks the level used, saves this, and unlocks the next
                            // level unless this is the last one.
                            DataApp.Levels[DataApp.Level].Used = true;
                            DataApp.Settings.setLevelUsed(DataApp.Level, true);
                            if(DataApp.Level < DataApp.Level_Count - 1) // Enable next level
                                DataApp.Levels[DataApp.Level + 1].Enable = true;
                        }

                        // If score more best score
                        if(DataApp.Score >= DataApp.Levels[DataApp.Level].Record)
                        {
                            // A score equal to the record also counts, and the stars are stored
                            // only with a new or equal record.
                            DataApp.Levels[DataApp.Level].Record = DataApp.Score;
                            DataApp.Settings.setLevelRecord(DataApp.Level, DataApp.Score);

                            DataApp.Levels[DataApp.Level].Stars = stars;
                            DataApp.Settings.setLevelStars(DataApp.Level, stars);
                        }

                        Menu.Win(stars, Level.Score_Count);

                        break;
                }

                // Set Next as Current
                DataApp.Type_StatGame = DataApp.Type_StatGame_Next;
            }

            // Per-state work for this update, based on the state just set above.
            switch(DataApp.Type_StatGame)
            {
                case Play:
                    UpdatePlay();
                    break;

                case Resume:
                    // The countdown image follows elapsed time: 400 of 1000 gives 3 − (int)1.2 =
                    // 2, and 800 gives 1. Past 1000 the countdown clears and the game returns to
                    // Play.
                    if(DataApp.Time - Timer_Resume_Start > Timer_Resume_End)
                    {
                        Timer_Resume = 0;
                        DataApp.Type_StatGame_Next = TypeStatGame.Play;
                    }
                    else
                        Timer_Resume = 3 - (int)( ((float)(DataApp.Time - Timer_Resume_Start) / Timer_Resume_End) * 3);
                    break;

                case Pause:
                case Win:
                case Lose:
                    Menu.Update();
                    break;

                // Reset leaves the state at Play; setting Next to Resume then runs the 3-2-1
                // countdown before play continues.
                case Restart:
                    Reset();
                    DataApp.Type_StatGame_Next = TypeStatGame.Resume;
                    break;

                // Same as Restart, but it also reloads the level data and hints for DataApp.Level
                // first.
                case Level:
                    Reset(true);
                    DataApp.Type_StatGame_Next = TypeStatGame.Resume;
                    break;
            }
        }
    }
}
