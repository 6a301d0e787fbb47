/*
 * Main menu. onCreate loads saved data through DataApp.Load, then shows the game view with a
 * banner ad pinned to the bottom centre. The view builds Play, Settings and Help buttons in Init
 * and draws them over the shared background and plate on every frame. In Update, a fresh touch on
 * a button opens the level, settings or help screen 200 ms later.
 */
package talvalio.blower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityMain extends AppCompatActivity {

    GraphicsView GView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataApp.Res = getResources();
        DataApp.context = this;

        // Load runs before the view is built, so DataApp is filled in before any screen reads it;
        // the level screen reads DataApp.Levels without loading them itself.
        DataApp.Load();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        AdView AV = new AdView(this);
        AV.setAdSize(AdSize.BANNER);
        AV.setAdUnitId("ca-app-pub-0000000000000000/0000000002");

        RelativeLayout Layout = new RelativeLayout(this);
        Layout.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        AdRequest adRequest = new AdRequest.Builder().build();
        AV.loadAd(adRequest);

        GView = new GraphicsView(this);

        // The banner wraps its content and is pinned to the bottom centre of the full-screen
        // layout.
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        Params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The view is added first, so the ad draws on top of it.
        Layout.addView(GView);
        Layout.addView(AV, Params);

        setContentView(Layout);

    }

    @Override
    public void onBackPressed() {
        GView.Back();
    }

    //**********************************************************************************************

    public class GraphicsView extends GraphicsViewBase {

        ObjBut Button_Play;
        ObjBut Button_Settings;
        ObjBut Button_Help;

        Bitmap Texture_Text;

        /**
         * Touch state from the previous Update, so a held finger does not fire a button again on
         * later frames.
         */
        Boolean Touch_Hold = false;

        //******************************************************************************************

        public GraphicsView(Context context) {
            super(context);
        }

        //******************************************************************************************

        public void Back() {
            // Unlike the other screens, Back here only calls the base version and navigates
            // nowhere.
            super.Back();
        }

        //******************************************************************************************/

        void Init(Canvas Canvas) {
            super.Init(Canvas);

            // Загружаем кнопки
            Button_Play = new ObjBut(R.drawable.but_play);
            Button_Settings = new ObjBut(R.drawable.but_set);
            Button_Help = new ObjBut(R.drawable.but_help);

            // Позиционируем кнопки
            Button_Play.Position.X = DataApp.Screen_Center.X - (Button_Play.Texture.getWidth()/2);
            // Play's bottom edge sits 100 px above the screen centre, and Settings and Help follow
            // at 100 px steps; e.g. Play at Y = 200 puts Settings at 300 and Help at 400, all
            // sharing Play's X.
            Button_Play.Position.Y = DataApp.Screen_Center.Y - (Button_Play.Texture.getHeight()) - 100;

            Button_Settings.Position.X = Button_Play.Position.X;
            Button_Settings.Position.Y = Button_Play.Position.Y + 100;

            Button_Help.Position.X = Button_Play.Position.X;
            Button_Help.Position.Y = Button_Play.Position.Y + 200;

            // Загружаем текст
            Texture_Text = BitmapFactory.decodeResource(DataApp.Res, R.drawable.text_title);
         }

        //******************************************************************************************

        @Override
        protected void onDraw(Canvas Canvas) {
            if (DataApp.Exit) {
                return;
            }

            if (!super.Draw(Canvas)) {
                invalidate();
                return;
            }

            // Layers are painted back to front: the background stretched to the canvas, then the
            // plate, the title text and the buttons.
            DataApp.getTexture_BG().setBounds(0, 0, Canvas.getWidth(), Canvas.getHeight());
            DataApp.getTexture_BG().draw(Canvas);

            Canvas.drawBitmap(DataApp.getTexture_Plate(), DataApp.Position_Plate.X, DataApp.Position_Plate.Y, null);

            Canvas.drawBitmap(Texture_Text, DataApp.Position_Plate.X, DataApp.Position_Plate.Y, null);

            Button_Play.Draw(Canvas);
            Button_Settings.Draw(Canvas);
            Button_Help.Draw(Canvas);

            invalidate();
        }

        //******************************************************************************************

        public void Update() {
            super.Update();

            // Acts only on the frame where the touch begins.
            if (DataApp.Touch && !Touch_Hold) {
                // Each button is checked separately. A hit schedules its screen change 200 ms
                // later on a Timer thread instead of navigating at once.
                if (Button_Play.Touched()){
                    new Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    DataApp.Navigate(ActivityLevel.class);
                                }
                            },
                            200
                    );
                }

                if (Button_Settings.Touched()){
                    new Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    DataApp.Navigate(ActivitySet.class);
                                }
                            },
                            200
                    );
                }

                if (Button_Help.Touched()){
                    new Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    DataApp.Navigate(ActivityHelp.class);
                                }
                            },
                            200
                    );
                }

            }
            // Stored after the checks so the next frame can see whether the touch is new.
            Touch_Hold = DataApp.Touch;
        }

    }

}
