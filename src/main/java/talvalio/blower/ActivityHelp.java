/*
 * Shows a static help screen. onCreate points DataApp's shared resources and context at this
 * activity, then installs a GraphicsView that draws the shared background, plate, help text and a
 * help picture on every frame. Init, onDraw, Update and Back each extend the GraphicsViewBase
 * versions and call them first. The back key is routed into Back, which returns to the main menu.
 */
package talvalio.blower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivityHelp extends AppCompatActivity {
    GraphicsView GView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the view is built, since Init decodes its bitmaps through DataApp.Res for
        // this activity.
        DataApp.Res = getResources();
        DataApp.context = this;

        GView = new GraphicsView(this);
        setContentView(GView);
    }

    @Override
    public void onBackPressed() {
        // The back key is handed to the view instead of finishing the activity, so Back decides
        // where to go.
        GView.Back();
    }

    //**********************************************************************************************

    public class GraphicsView extends GraphicsViewBase {

        Bitmap Texture_Help;
        Bitmap Texture_Text;

        Vector Position_Help;

        //******************************************************************************************

        public GraphicsView(Context context) {
            super(context);
        }

        //******************************************************************************************

        public void Back() {
            super.Back();

            DataApp.Navigate(ActivityMain.class);
        }

        //******************************************************************************************

        void Init(Canvas Canvas) {
            super.Init(Canvas);

            Texture_Help = BitmapFactory.decodeResource(DataApp.Res, R.drawable.help);
            Texture_Text = BitmapFactory.decodeResource(DataApp.Res, R.drawable.text_help);

            // Centres the help picture horizontally and puts it 125 px below the plate's top; e.g.
            // a 300 px wide picture with a screen centre of 360 lands at X = 210.
            Position_Help = new Vector(DataApp.Screen_Center.X - Texture_Help.getWidth()/2, DataApp.Position_Plate.Y + 125);
        }

        //******************************************************************************************

        @Override
        protected void onDraw(Canvas Canvas) {
            // Once DataApp.Exit is set, nothing is drawn and no further redraw is requested, which
            // ends the frame loop.
            if (DataApp.Exit) {
                return;
            }

            // When the base Draw returns false, the frame is skipped but another redraw is still
            // queued.
            if (!super.Draw(Canvas)) {
                invalidate();
                return;
            }

            DataApp.getTexture_BG().setBounds(0, 0, Canvas.getWidth(), Canvas.getHeight());
            DataApp.getTexture_BG().draw(Canvas);

            //Отрисовываем внешнюю обшивку
            Canvas.drawBitmap(DataApp.getTexture_Plate(), DataApp.Position_Plate.X, DataApp.Position_Plate.Y, null);

            //отрисовываем текст
            Canvas.drawBitmap(Texture_Text, DataApp.Position_Plate.X, DataApp.Position_Plate.Y, null);

            //Картинка помощи
            Canvas.drawBitmap(Texture_Help, Position_Help.X, Position_Help.Y, null);

            // Invalidating at the end of every frame keeps onDraw running continuously.
            invalidate();
        }

        //******************************************************************************************

        public void Update() {
            super.Update();

        }

    }

}
