/*
 * A collectible star that appears after Time_Start on DataApp.Time_Game and can be taken until
 * Time_End, fading over its last second if not taken. Update is called each frame with a probe
 * point. When the point comes within 40 px of the star's centre, Update records the take time and
 * returns true once. The taken star then grows and fades over 200 ms, then disables itself. The
 * static position is a shared offset added to every star's Position, and all stars share the
 * texture and paint. Draw uses the Dst rectangle that Update computed last.
 */
package talvalio.blower;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class ObjStar {
    static Bitmap texture = BitmapFactory.decodeResource(DataApp.Res, R.drawable.game_star);
    /**
     * Half the texture size, so Dst is centred on the star and scales about its centre.
     */
    private static Vector origin=new Vector(texture.getWidth()/2,texture.getHeight()/2);

    static Vector position=new Vector(0,0);
    private static Paint paint=new Paint();

    private static int  time_fade_take=200;
    private static int  time_fade_end=1000;

    int       Score;

    private Boolean Enable;
    private Boolean Enable_Draw;

    Vector Position;
    private Rect Dst;

    private int Time_Start;
    private int Time_End;

    private long Time_Take;

    private int Alpha;
    private float Scale;

    ObjStar(int time_start,int time_life,float x,float y,int score)
    {
        Score=score;

        Position=new Vector(x, y);
        Dst=new Rect(0,0,0,0);

        Time_Start=time_start;
        Time_End=Time_Start+time_life;

        Reset();
    }

    void Reset()
    {
        Enable=true;
        Enable_Draw = false;

        Time_Take=0;

        Alpha=0;
        Scale=1.0f;
    }

    public Boolean Update(Vector pos)
    {
        if (Enable) {
            if (Time_Take>0) {
                // The take fade runs on DataApp.Time, while appearance and lifetime use
                // DataApp.Time_Game.
                Alpha = (int) ((float) (Time_Take + time_fade_take - DataApp.Time) / time_fade_take * 255.0f);

                if (Alpha < 5)
                    Alpha = 0;

                // Scale grows from 1 at alpha 255 to 2.5 at alpha 0. Alpha 127 gives about 1.75.
                Scale = 1.0f + ((255.0f - Alpha) / 255.0f) * 1.5f;

                if (DataApp.Time > Time_Take + time_fade_take) {
                    Enable = false;
                }
            } else {
                if (DataApp.Time_Game > Time_Start) {
                    Alpha = 255;
                    Enable_Draw = true;

                    if (DataApp.Time_Game < Time_End && (int) Math.sqrt(Math.pow(((double) pos.X - (position.X + Position.X)), 2) +
                            Math.pow(((double) pos.Y - (position.Y + Position.Y)), 2)) < 40) {
                        Time_Take = DataApp.Time;
                        return true;
                    }

                    if (DataApp.Time_Game > Time_End - time_fade_end) {
                        // Over the last 1000 ms alpha falls linearly, so 250 ms before Time_End it
                        // is 63.
                        Alpha = (int) ((float) (Time_End - DataApp.Time_Game) / time_fade_end * 255.0f);

                        if (Alpha < 5)
                            Alpha = 0;
                    }
                }
            }

            if (Enable_Draw) {
                Dst.set(
                        (int) (position.X + Position.X - origin.X * Scale),
                        (int) (position.Y + Position.Y - origin.Y * Scale),
                        (int) (position.X + Position.X + origin.X * Scale),
                        (int) (position.Y + Position.Y + origin.Y * Scale)
                );
            }
        }

        return false;
    }

    public void Draw(Canvas canvas)
    {
        if (Enable&&Enable_Draw)
        {
            paint.setAlpha(Alpha);
            canvas.drawBitmap(texture, null, Dst, paint);
        }
    }
}
