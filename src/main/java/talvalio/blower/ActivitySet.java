/*
 * Settings screen with a sound toggle and a progress reset. While the screen is open, the sound
 * flag lives only in DataApp.Sound; it is written to DataApp.Settings in Back, on the way to the
 * main menu. Reset asks for confirmation in an AlertDialog and, if accepted, clears every level's
 * stored used flag, stars and record, then calls DataApp.Load.
 */
package talvalio.blower;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class ActivitySet extends AppCompatActivity {

    GraphicsView GView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DataApp.context must be this activity, because the reset dialog is built on it.
        DataApp.Res = getResources();
        DataApp.context = this;

        GView = new GraphicsView(this);
        setContentView(GView);
    }

    @Override
    public void onBackPressed() {
        GView.Back();
    }

    //**********************************************************************************************

    public class GraphicsView extends GraphicsViewBase {

        ObjBut Button_Sound_Off;
        ObjBut Button_Sound_On;
        ObjBut Button_Reset;

        Bitmap Texture_Text;

        Boolean Touch_Hold = false;

        //******************************************************************************************

        public GraphicsView(Context context) {
            super(context);
        }

        //******************************************************************************************

        public void Back() {
            // Toggles in Update only change DataApp.Sound; Back is where that value is saved to
            // Settings before returning to the menu.
            super.Back();

            //Сохранить состояние звука
            DataApp.Settings.setSound(DataApp.Sound);

            DataApp.Navigate(ActivityMain.class);
        }

        //******************************************************************************************

        void Init(Canvas Canvas) {
            super.Init(Canvas);

            // Загружаем кнопки
            Button_Sound_On = new ObjBut(R.drawable.but_sound_on);
            Button_Sound_Off = new ObjBut(R.drawable.but_sound_off);
            Button_Reset = new ObjBut(R.drawable.but_reset);

            // Позиционируем кнопки
            Button_Sound_On.Position.X = DataApp.Screen_Center.X - (Button_Sound_On.Texture.getWidth()/2);
            // The sound button's bottom edge sits 100 px above the screen centre, and Reset sits
            // 100 px below it at the same X.
            Button_Sound_On.Position.Y = DataApp.Screen_Center.Y - (Button_Sound_On.Texture.getHeight()) - 100;

            Button_Sound_Off.Position.X = Button_Sound_On.Position.X;
            // Off shares On's position, and onDraw shows only one of them depending on
            // DataApp.Sound.
            Button_Sound_Off.Position.Y = Button_Sound_On.Position.Y;

            Button_Reset.Position.X = Button_Sound_On.Position.X;
            Button_Reset.Position.Y = Button_Sound_On.Position.Y + 100;

            // Загружаем текст
            Texture_Text = BitmapFactory.decodeResource(DataApp.Res, R.drawable.text_set);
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

            // The drawn image follows the in-memory flag, so a toggle shows on the next frame.
            if (DataApp.Sound) {
                Button_Sound_On.Draw(Canvas);
            } else {
                Button_Sound_Off.Draw(Canvas);
            }

            Button_Reset.Draw(Canvas);

            invalidate();
        }

        //******************************************************************************************

        public void Update() {
            super.Update();

            if (DataApp.Touch && !Touch_Hold) {
                // Only Button_Sound_On is hit-tested, but it has the same position as
                // Button_Sound_Off, so a touch there flips the flag whichever image is shown.
                if (Button_Sound_On.Touched()){
                    DataApp.Sound = !DataApp.Sound;
                }

                if (Button_Reset.Touched()){
                    // Built on DataApp.context, which onCreate set to this activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DataApp.context);
                    builder.setTitle( ActivitySet.this.getString(R.string.text_reset_title) );
                    builder.setMessage( ActivitySet.this.getString(R.string.text_reset_text) );
                    builder.setPositiveButton( ActivitySet.this.getString(R.string.but_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears stored progress for each index from 0 to Level_Count - 1,
                            // then runs DataApp.Load, the same step ActivityMain takes at
                            // start-up.
                            for (int i = 0; i < DataApp.Level_Count; i ++) {
                                DataApp.Settings.setLevelUsed(i , false);
                                DataApp.Settings.setLevelStars(i, 0);
                                DataApp.Settings.setLevelRecord(i, 0);
                            }
                            DataApp.Load();
                        }
                    });
                    // A null listener on No just closes the dialog without changing anything.
                    builder.setNegativeButton( ActivitySet.this.getString(R.string.but_no), null );
                    builder.show();
                }
            }
            // Updated after handling, so keeping a finger down neither toggles sound again nor
            // reopens the dialog.
            Touch_Hold = DataApp.Touch;
        }

    }

}
