/*
 * Shows a bitmap overlay that fades in over 500 ms, stays fully opaque, then fades out over its
 * last 500 ms, all timed by the shared clock DataApp.Time. Start arms it, Update recomputes Alpha
 * each frame, and Draw paints Texture at Position with that alpha. The caller sets Position and
 * Texture before Draw. A held overlay stays at 255 until Stop turns it into a plain fade-out. A
 * start with once set blocks every later Start until Reset clears the flag.
 */
package talvalio.blower;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

class ObjHelp {
    Vector Position;
    Bitmap Texture;
    ObjHelp()
    {
        paint=new Paint();
        Reset();
    }
    private Paint paint;
    private int Alpha;
    private Boolean Enable;
    private Boolean Once;
    private Boolean Hold;

    void Reset()
    {
        Enable=false;
        Once=false;
        Hold=false;
        TimeStart=0;
        TimeLife=0;
        TimeRaise=0;
        TimeFade=0;
        Alpha=0;
    }

    private long TimeStart;
    private int TimeLife;

    /**
     * time is the whole lifetime in ms, with fade-in and fade-out included. The call is ignored
     * after an earlier Start with once=true.
     */
    void Start(int time,Boolean hold,Boolean once)
    {
        if (!Once)
        {
            Enable = true;

            Hold = hold;
            Once = once;

            TimeStart = DataApp.Time;
            TimeLife = time;
            TimeRaise = 500;
            TimeFade = 500;
            Alpha = 255;
        }
    }
    private int TimeRaise;
    private int TimeFade;

    /**
     * Only a held overlay reacts. Restarting the clock with TimeLife equal to TimeFade and no
     * raise sends Update straight into the fade-out, so 250 ms later alpha is 127.
     */
    void Stop()
    {
        if (Hold)
        {
            Hold = false;

            TimeStart = DataApp.Time;
            TimeRaise = 0;
            TimeLife = TimeFade;
        }
    }

    public void Update()
    {
        if (Enable) {
            int elapsed;

            if (!Hold)
            {
                elapsed = (int)(DataApp.Time - TimeStart);

                // Fade-out covers the last TimeFade ms. For example, TimeLife 3000 at 2750 ms
                // gives 250/500*255 = 127. Below 5 the overlay switches itself off.
                if (elapsed > TimeLife - TimeFade)
                {
                    Alpha = (int)((float)(TimeLife - elapsed) / TimeFade * 255.0f);

                    if (Alpha < 5)
                    {
                        Alpha = 0;
                        Enable = false;
                    }
                }
                else
                if (elapsed < TimeRaise)
                {
                    // Fade-in is linear: 250 ms into the 500 ms raise gives 127, and values above
                    // 250 snap to 255.
                    Alpha = (int)((float)elapsed / TimeRaise * 255.0f);

                    if (Alpha > 250)
                        Alpha = 255;
                }
                else
                    Alpha = 255;
            }
            else
                Alpha = 255;
        }
    }

    public void Draw(Canvas canvas)
    {
        if (Enable)
        {
            paint.setAlpha(Alpha);
            canvas.drawBitmap(Texture, Position.X, Position.Y, paint);
        }
    }
}
