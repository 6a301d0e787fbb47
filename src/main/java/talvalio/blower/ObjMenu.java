/*
 * Runs the in-game panel for the Pause, Win and Lose states. Each entry call lays out the buttons
 * for its state and starts a slide-in from above. Update animates the slide and, once the panel is
 * in place, handles taps. Draw paints the panel for whatever DataApp.Type_StatGame currently
 * holds, so the entry call must match that state. Taps act by writing DataApp.Type_StatGame_Next
 * for the game loop to pick up, or by navigating to the main activity, sometimes after an
 * interstitial ad. Enable also means the slide has finished: input is read only while it is true.
 */
package talvalio.blower;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class ObjMenu
{
    /**
     * Touch state from the previous enabled frame. A tap counts only on the frame where the touch
     * begins.
     */
    private Boolean Touch_Hold=false;
    private Bitmap Texture_Pause;
    private Bitmap Texture_Win;
    private Bitmap Texture_Lose;

    private ObjBut Button_Resume;
    private ObjBut Button_Next;
    private ObjBut Button_MenuMain;
    private ObjBut Button_Restart;

    private Bitmap Texture_Star_0;
    private Bitmap Texture_Star_1;
    private Bitmap Texture_Star_2;
    private Bitmap Texture_Star_3;

    /**
     * Digit bitmaps indexed by their value, 0 to 9, for DrawScore.
     */
    private ArrayList<Bitmap> Texture_Digit;

    private Vector Position_BG;
    private Vector Position_Stars;
    private Vector Position_Score;
    private Vector Position_Score_Count;

    /**
     * False while the panel slides in. Update sets it true when the slide reaches 0, and only from
     * then on are taps handled.
     */
    private Boolean Enable;

    /**
     * Trans_Start is the vertical canvas offset when the slide begins, and it is negative so the
     * panel starts above the screen. Trans_Cur moves from it to 0.
     */
    private int Trans_Start;
    private int Trans_Cur;

    /**
     * Slide start on DataApp.Time, and slide length in ms.
     */
    private long Timer_Start;
    private int Time_Raise;

    private int Score;
    private int Stars;

    /**
     * Second three-digit number shown on the win panel, as passed to Win.
     */
    private int Score_Count;

    ObjMenu()
    {
        Texture_Pause=BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_pause_bg);
        Texture_Win=BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_win_bg);
        Texture_Lose=BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_lose_bg);

        Button_Resume=new ObjBut(R.drawable.game_menu_but_resume);
        Button_Next=new ObjBut(R.drawable.game_menu_but_next);
        Button_MenuMain=new ObjBut(R.drawable.game_menu_but_main);
        Button_Restart=new ObjBut(R.drawable.game_menu_but_restart);

        Texture_Star_0=BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_stars_0);
        Texture_Star_1=BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_stars_1);
        Texture_Star_2=BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_stars_2);
        Texture_Star_3=BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_stars_3);

        Texture_Digit=new ArrayList<Bitmap>();

        Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_digit_0));
        Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_digit_1));
        Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_digit_2));
        Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_digit_3));
        Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_digit_4));
        Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_digit_5));
        Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_digit_6));
        Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_digit_7));
        Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_digit_8));
        Texture_Digit.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_menu_digit_9));

        // X values centre the pieces by subtracting half of their fixed widths (290, 208, 168).
        // The score count digits start 12 px right of centre.
        Position_BG = new Vector(DataApp.Screen_Center.X - 290 / 2, 120);
        Position_Stars = new Vector(DataApp.Screen_Center.X - 208 / 2, Position_BG.Y + 78);
        Position_Score = new Vector(DataApp.Screen_Center.X - 168 / 2, Position_BG.Y + 189);
        Position_Score_Count = new Vector(DataApp.Screen_Center.X + 24 / 2, Position_Score.Y);

        Enable = false;

        Trans_Start = 0;
        Trans_Cur = 0;

        Timer_Start = 0;
        Time_Raise = 0;

        Score = 0;
        Stars = 0;

        Score_Count = 0;

        // One vector reused by every DrawScore call.
        Position_tmp=new Vector(0,0);

        Reset();
    }

    /**
     * Stacks Resume, Restart and Main 60 px apart, starting 92 px below the panel top, and starts
     * a 200 ms slide. Trans_Start is -(panel Y + panel height), which puts the panel's bottom edge
     * at y 0. For a 300 px tall bitmap that is -(120 + 300) = -420.
     */
    void Pause()
    {
        Reset();

        Button_Resume.Position.X = DataApp.Screen_Center.X - Button_Resume.Texture.getWidth() / 2;
        Button_Resume.Position.Y = Position_BG.Y + 92;

        Button_Restart.Position.X = DataApp.Screen_Center.X - Button_Restart.Texture.getWidth() / 2;
        Button_Restart.Position.Y = Button_Resume.Position.Y + 60;

        Button_MenuMain.Position.X = DataApp.Screen_Center.X - Button_MenuMain.Texture.getWidth() / 2;
        Button_MenuMain.Position.Y = Button_Restart.Position.Y + 60;

        Trans_Start = (int)(-Position_BG.Y - Texture_Pause.getHeight());
        Trans_Cur = Trans_Start;

        Timer_Start = DataApp.Time;
        Time_Raise = 200;
    }

    /**
     * Takes the score from DataApp.Score and keeps stars and score_count for Draw. Places Next 248
     * px below the panel top, with Restart and Main below it. Then starts a 500 ms slide and plays
     * the win sound if sound is on.
     */
    void Win(int stars,int score_count)
    {
        Reset();

        Score = DataApp.Score;
        Stars = stars;

        Score_Count=score_count;

            Button_Next.Position.X = DataApp.Screen_Center.X - Button_Next.Texture.getWidth() / 2;
            Button_Next.Position.Y = Position_BG.Y + 248;

            Button_Restart.Position.X = DataApp.Screen_Center.X - Button_Restart.Texture.getWidth() / 2;
            Button_Restart.Position.Y = Button_Next.Position.Y + 60;

            Button_MenuMain.Position.X = DataApp.Screen_Center.X - Button_MenuMain.Texture.getWidth() / 2;
            Button_MenuMain.Position.Y = Button_Restart.Position.Y + 60;

            Trans_Start = (int)(-Position_BG.Y - Texture_Win.getHeight());
            Trans_Cur = Trans_Start;

        Timer_Start = DataApp.Time;
        Time_Raise = 500;

        if (DataApp.Sound)
            DataApp.Sounds.Play(TypeSound.sound_win);
    }

    /**
     * Same as Pause but without Resume. Restart sits at panel top + 92 and Main 60 px lower, the
     * slide lasts 500 ms, and the lose sound plays if sound is on.
     */
    void Lose()
    {
        Reset();

        Button_Restart.Position.X = DataApp.Screen_Center.X - Button_Restart.Texture.getWidth() / 2;
        Button_Restart.Position.Y = Position_BG.Y + 92;

        Button_MenuMain.Position.X = DataApp.Screen_Center.X - Button_MenuMain.Texture.getWidth() / 2;
        Button_MenuMain.Position.Y = Button_Restart.Position.Y + 60;

        Trans_Start = (int)(-Position_BG.Y - Texture_Lose.getHeight());
        Trans_Cur = Trans_Start;

        Timer_Start = DataApp.Time;
        Time_Raise = 500;

        if (DataApp.Sound)
            DataApp.Sounds.Play(TypeSound.sound_lose);
    }

    /**
     * Clearing Enable makes the next panel slide in before it accepts input. All four button touch
     * flags are cleared as well.
     */
    private void Reset()
    {
        Enable = false;

        Button_Next.Touch = false;
        Button_Restart.Touch = false;
        Button_MenuMain.Touch = false;
        Button_Resume.Touch = false;
    }

    /**
     * The listener is set before any show, so closing the ad navigates to the main activity. At
     * level index 10 or above with a loaded ad, the ad is shown. Otherwise navigation runs after
     * 200 ms on a java.util.Timer thread.
     */
    private void Act_Main()
    {
        DataApp.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                DataApp.Navigate(ActivityMain.class);
            }
        });

            if (DataApp.Level >= 10 && DataApp.mInterstitialAd.isLoaded())
                DataApp.mInterstitialAd.show();
            else
                new Timer().schedule(new TimerTask() { public void run() {DataApp.Navigate(ActivityMain.class); } }, 200);
    }

    /**
     * Advances only when a next level exists and is enabled. With Level_Count 20, index 19 never
     * advances. After advancing it asks the game loop to load the new level.
     */
    private void Act_Next()
    {
        if (DataApp.Level<DataApp.Level_Count-1 && DataApp.Levels[DataApp.Level+1].Enable)
        {
            DataApp.Level++;
            DataApp.Type_StatGame_Next=TypeStatGame.Level;
        }
    }

    /**
     * Restart and Resume only request the next state. The game loop reads Type_StatGame_Next.
     */
    private void Act_Restart()
    {
        DataApp.Type_StatGame_Next=TypeStatGame.Restart;
    }

    private void Act_Resume()
    {
        DataApp.Type_StatGame_Next=TypeStatGame.Resume;
    }

    public void Update()
    {
        if (Enable)
        {
            // Only the first frame of a touch is handled, so one tap fires a button once.
            if (DataApp.Touch && !Touch_Hold)
            {
                switch (DataApp.Type_StatGame)
                {
                    case Win:
                        // This repeats the check in Act_Next, so a tap on the greyed-out Next does
                        // nothing. The listener is set before show, so closing the ad runs
                        // Act_Next.
                        if (Button_Next.Touched() && DataApp.Level<DataApp.Level_Count-1 && DataApp.Levels[DataApp.Level+1].Enable)
                        {
                            DataApp.mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed()
                                {
                                    Act_Next();
                                }
                            });

                            if (DataApp.Level >=10 && DataApp.mInterstitialAd.isLoaded())
                                DataApp.mInterstitialAd.show();
                            else
                                Act_Next();
                        }
                        // The delayed actions run 200 ms later on the Timer's own thread, not in
                        // this frame.
                        if (Button_Restart.Touched())
                            new Timer().schedule(new TimerTask() { public void run() {Act_Restart(); } }, 200);
                        if (Button_MenuMain.Touched())
                            Act_Main();
                        break;
                    case Pause:
                        if (Button_Restart.Touched())
                            new Timer().schedule(new TimerTask() { public void run() {Act_Restart(); } }, 200);
                        if (Button_Resume.Touched())
                            new Timer().schedule(new TimerTask() { public void run() {Act_Resume();} }, 200);
                        if (Button_MenuMain.Touched())
                            Act_Main();
                        break;
                    case Lose:
                        if (Button_Restart.Touched())
                            new Timer().schedule(new TimerTask() { public void run() {Act_Restart(); } }, 200);
                        if (Button_MenuMain.Touched())
                            Act_Main();
                        break;
                }
            }

            // Updated only while enabled. During the slide it keeps its last value.
            Touch_Hold = DataApp.Touch;
        }
        else
        {
            // Linear slide, equal to Trans_Start * (1 - elapsed / Time_Raise). With Trans_Start
            // -420 and Time_Raise 200, 100 ms in gives -420 + 210 = -210. Once it reaches 0 it is
            // clamped there and input opens.
            Trans_Cur = Trans_Start - (int)((float)(DataApp.Time - Timer_Start) / Time_Raise * Trans_Start);

            if (Trans_Cur >= 0)
            {
                Trans_Cur = 0;
                Enable = true;
            }
        }
    }

    /**
     * Draws Score as three digits 24 px apart, hundreds first, with leading zeros: 57 shows as 0,
     * 5, 7. This works only for 0 to 999, because any other value gives an index outside 0 to 9.
     */
    private void DrawScore(Canvas canvas)
    {
        Position_tmp.X=Position_Score.X;
        Position_tmp.Y=Position_Score.Y;

        int hundreds=Score/100;
        canvas.drawBitmap(Texture_Digit.get(hundreds), Position_tmp.X, Position_tmp.Y, null);
        Position_tmp.X += 24;
        int tens=(Score-hundreds*100)/10;
        canvas.drawBitmap(Texture_Digit.get(tens), Position_tmp.X, Position_tmp.Y, null);
        Position_tmp.X += 24;
        int units = Score - hundreds * 100 - tens * 10;
        canvas.drawBitmap(Texture_Digit.get(units), Position_tmp.X, Position_tmp.Y, null);

        Position_tmp.X=Position_Score_Count.X;
        Position_tmp.Y=Position_Score_Count.Y;

        // The second number, score_count, is drawn the same way at Position_Score_Count.
        hundreds=Score_Count/100;
        canvas.drawBitmap(Texture_Digit.get(hundreds), Position_tmp.X, Position_tmp.Y, null);
        Position_tmp.X+=24;
        tens=(Score_Count-hundreds*100)/10;
        canvas.drawBitmap(Texture_Digit.get(tens), Position_tmp.X, Position_tmp.Y, null);
        Position_tmp.X+=24;
        units=Score_Count-hundreds*100-tens*10;
        canvas.drawBitmap(Texture_Digit.get(units), Position_tmp.X, Position_tmp.Y, null);
    }

    private Vector Position_tmp;

    /**
     * The canvas stays translated by Trans_Cur after this call, so anything drawn on it afterwards
     * is shifted too.
     */
    public void Draw(Canvas canvas)
    {
        canvas.translate(0, Trans_Cur);

        switch (DataApp.Type_StatGame)
            {
            case Pause:
                canvas.drawBitmap(Texture_Pause, Position_BG.X, Position_BG.Y, null);
                Button_MenuMain.Draw(canvas);
                Button_Restart.Draw(canvas);
                Button_Resume.Draw(canvas);
                break;
            case Win:
                canvas.drawBitmap(Texture_Win, Position_BG.X, Position_BG.Y, null);
                Button_MenuMain.Draw(canvas);
                Button_Restart.Draw(canvas);

                // Without an enabled next level, Next is drawn with DataApp.Paint_Disable,
                // matching the check that ignores taps on it.
                if (DataApp.Level<DataApp.Level_Count-1 && DataApp.Levels[DataApp.Level+1].Enable)
                    Button_Next.Draw(canvas);
                else
                    canvas.drawBitmap(Button_Next.Texture, Button_Next.Position.X, Button_Next.Position.Y, DataApp.Paint_Disable);

                // A star count above 2 falls to the default and shows the three-star image.
                switch (Stars)
                {
                case 0:
                    canvas.drawBitmap(Texture_Star_0,Position_Stars.X,Position_Stars.Y,null);
                    break;
                case 1:
                    canvas.drawBitmap(Texture_Star_1,Position_Stars.X,Position_Stars.Y,null);
                    break;
                case 2:
                    canvas.drawBitmap(Texture_Star_2,Position_Stars.X,Position_Stars.Y,null);
                    break;
                default:
                    canvas.drawBitmap(Texture_Star_3,Position_Stars.X,Position_Stars.Y,null);
                    break;
                }

                DrawScore(canvas);
                break;
            case Lose:
                canvas.drawBitmap(Texture_Lose, Position_BG.X, Position_BG.Y, null);
                Button_MenuMain.Draw(canvas);
                Button_Restart.Draw(canvas);
                break;
        }
    }
}
