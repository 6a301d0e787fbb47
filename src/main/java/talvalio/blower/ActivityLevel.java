/*
 * Level-select screen. onCreate stacks the game view and a bottom-centred banner ad in one
 * RelativeLayout. The view lays out the DataApp.Levels entries as a grid of tiles in rows of four,
 * and each frame draws every tile with its state (locked, selectable, stars earned) and a
 * two-digit number. Update watches for a fresh touch on an enabled tile, stores its index in
 * DataApp.Level and opens the game screen 200 ms later.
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityLevel extends AppCompatActivity {

    GraphicsView GView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so Init can decode bitmaps through DataApp.Res for this activity.
        DataApp.Res = getResources();
        DataApp.context = this;

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        AdView AV = new AdView(this);
        AV.setAdSize(AdSize.BANNER);
        AV.setAdUnitId("ca-app-pub-0000000000000000/0000000001");

        RelativeLayout Layout = new RelativeLayout(this);
        Layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        AdRequest adRequest = new AdRequest.Builder().build();
        AV.loadAd(adRequest);

        GView = new GraphicsView(this);

        // The banner wraps its content and is pinned to the bottom centre of the full-screen
        // layout.
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        Params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Adding the game view before the ad places the ad above it in drawing order, over the
        // bottom of the screen.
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

        Bitmap Texture_Tile_BG;
        Bitmap Texture_Tile_Stars_0;
        Bitmap Texture_Tile_Stars_1;
        Bitmap Texture_Tile_Stars_2;
        Bitmap Texture_Tile_Stars_3;
        Bitmap Texture_Text;

        /**
         * Digit bitmaps 0 to 9, indexed by digit value when tile numbers are drawn.
         */
        ArrayList<Bitmap> Texture_Tile;

        /**
         * Scratch position reused by Init for the grid origin and by DrawTile for the star and
         * digit offsets.
         */
        Vector Position_tmp = new Vector(0, 0);

        /**
         * Touch state from the previous Update, used so a held finger triggers only once.
         */
        Boolean Touch_Hold = false;

        /**
         * Index of the tile picked on this screen, or -1; that tile is drawn with the default
         * paint instead of Paint_NoSelect.
         */
        int Touch_Level;

        //******************************************************************************************

        public GraphicsView(Context context) {
            super(context);
        }

        //******************************************************************************************

        public void Back() {
            super.Back();

            DataApp.Navigate(ActivityMain.class);
        }

        //******************************************************************************************/

        void Init(Canvas Canvas) {
            super.Init(Canvas);

            Texture_Tile_BG = BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_tile_bg);

            Texture_Tile = new ArrayList<Bitmap>();
            Texture_Tile.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_0));
            Texture_Tile.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_1));
            Texture_Tile.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_2));
            Texture_Tile.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_3));
            Texture_Tile.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_4));
            Texture_Tile.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_5));
            Texture_Tile.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_6));
            Texture_Tile.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_7));
            Texture_Tile.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_8));
            Texture_Tile.add(BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_9));

            Texture_Tile_Stars_0 = BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_stars_0);
            Texture_Tile_Stars_1 = BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_stars_1);
            Texture_Tile_Stars_2 = BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_stars_2);
            Texture_Tile_Stars_3 = BitmapFactory.decodeResource(DataApp.Res, R.drawable.level_stars_3);

            // Places the first column so that four tiles at a 100 px pitch are centred on the
            // screen: the offset w + 100 + (100 - w)/2 equals (300 + w)/2, so a tile width of 80
            // gives Center.X - 190, half the row span of 380.
            Position_tmp.X = DataApp.Screen_Center.X - (Texture_Tile_BG.getWidth() + 100 + (100 - Texture_Tile_BG.getWidth())/2);
            // Row 0 sits so that a tile's centre would be 200 px above the screen centre; each
            // later row is 100 px lower.
            Position_tmp.Y = DataApp.Screen_Center.Y - (Texture_Tile_BG.getHeight()/2 + 200);

            // Lays out Level_Count/4 rows of four using integer division; the level at row j,
            // column i is index j*4 + i.
            for (int j = 0; j < DataApp.Level_Count/4; j++) {

                for (int i = 0; i < 4; i++) {
                    // Column 0 of every row starts at the grid origin X.
                    if (i == 0) {
                        DataApp.Levels[j*4 + i].Position.X = Position_tmp.X;
                    } else {
                        DataApp.Levels[j*4 + i].Position.X = DataApp.Levels[i - 1].Position.X + 100;
                    }

                    DataApp.Levels[j*4 + i].Position.Y = Position_tmp.Y + j * 100;
                }
            }

            Texture_Text = BitmapFactory.decodeResource(DataApp.Res, R.drawable.text_level);

            // No tile is selected yet, so every enabled tile starts out drawn with Paint_NoSelect.
            Touch_Level = -1;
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

            DataApp.getTexture_BG().setBounds(0, 0, Canvas.getWidth(), Canvas.getHeight());
            DataApp.getTexture_BG().draw(Canvas);

            Canvas.drawBitmap(DataApp.getTexture_Plate(), DataApp.Position_Plate.X, DataApp.Position_Plate.Y, null);

            Canvas.drawBitmap(Texture_Text, DataApp.Position_Plate.X, DataApp.Position_Plate.Y, null);

            // Tiles are drawn in index order at the positions fixed in Init.
            for (int i = 0; i < DataApp.Level_Count; i++) {
                DrawTile(Canvas, i);
            }

            invalidate();
        }

        protected void DrawTile(Canvas Canvas, int Num) {
            // An enabled tile uses full paint only when it is the picked tile and shows stars once
            // played; a locked tile gets Paint_Disable and no stars.
            if (DataApp.Levels[Num].Enable) {
                Canvas.drawBitmap(Texture_Tile_BG, DataApp.Levels[Num].Position.X, DataApp.Levels[Num].Position.Y, (Touch_Level == Num) ? null : DataApp.Paint_NoSelect);

                if (DataApp.Levels[Num].Used) {
                    Position_tmp.X = DataApp.Levels[Num].Position.X + 8;
                    Position_tmp.Y = DataApp.Levels[Num].Position.Y + 40;
                    // Any star count other than 1, 2 or 3, including 0, falls to default and draws
                    // the empty-stars bitmap.
                    switch (DataApp.Levels[Num].Stars) {
                        default: {
                            Canvas.drawBitmap(Texture_Tile_Stars_0, Position_tmp.X, Position_tmp.Y, null);
                        }
                        break;

                        case 1: {
                            Canvas.drawBitmap(Texture_Tile_Stars_1, Position_tmp.X, Position_tmp.Y, null);
                        }
                        break;

                        case 2: {
                            Canvas.drawBitmap(Texture_Tile_Stars_2, Position_tmp.X, Position_tmp.Y, null);
                        }
                        break;

                        case 3: {
                            Canvas.drawBitmap(Texture_Tile_Stars_3, Position_tmp.X, Position_tmp.Y, null);
                        }
                        break;
                    }
                }
            } else {
                Canvas.drawBitmap(Texture_Tile_BG, DataApp.Levels[Num].Position.X, DataApp.Levels[Num].Position.Y, DataApp.Paint_Disable);
            }

            Position_tmp.X = DataApp.Levels[Num].Position.X + 17;
            Position_tmp.Y = DataApp.Levels[Num].Position.Y + 10;

            // Numbers are shown 1-based: index 11 becomes 12, drawn as digit 12/10 = 1 and then 12
            // - 1*10 = 2, 20 px to its right. With only ten digit bitmaps, numbers must stay below
            // 100.
            Num++;

            Canvas.drawBitmap(Texture_Tile.get(Num/10), Position_tmp.X, Position_tmp.Y, null);

            Position_tmp.X = Position_tmp.X + 20;

            Canvas.drawBitmap(Texture_Tile.get(Num - Num/10*10), Position_tmp.X, Position_tmp.Y, null);
        }

        //******************************************************************************************

        public void Update() {
            super.Update();

            // Acts only on the frame where the touch starts, meaning Touch is true now and was
            // false at the last Update.
            if (DataApp.Touch && !Touch_Hold) {
                for (int i = 0; i < DataApp.Level_Count; i++) {
                    // Locked tiles are ignored, and hit testing uses the size of the tile
                    // background.
                    if ((DataApp.Levels[i].Enable) && (DataApp.Levels[i].Touched(Texture_Tile_BG.getWidth(), Texture_Tile_BG.getHeight()))) {
                        if (DataApp.Sound) {
                            DataApp.Sounds.Play(TypeSound.sound_click);
                        }
                        Touch_Level = i;
                        // DataApp.Level carries the chosen index to the game screen.
                        DataApp.Level = i;

                        // Navigation waits 200 ms on a Timer thread, so the click sound and the
                        // highlighted tile show before the screen changes.
                        new Timer().schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        DataApp.Navigate(ActivityGame.class);
                                    }
                                },
                                200
                        );

                    // Stops at the first matching tile, so one touch schedules only one
                    // navigation.
                    break;
                    }
                }
            }
            // Recorded after handling so the next Update can tell a new press from a held one.
            Touch_Hold = DataApp.Touch;
        }

    }

}
