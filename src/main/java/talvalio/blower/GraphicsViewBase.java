/*
 * Base view for game screens that maps physical pixels to a logical space 480 units wide, times
 * frames into DataApp and records touches. Draw returns true only from its third call on: the
 * first runs Init, the second is skipped, and later calls run Update and scale the canvas so
 * subclasses can draw in logical units.
 */
package talvalio.blower;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

abstract class GraphicsViewBase extends View {
    long                Time_Last = 0;
    float               Scale = 1.0f;
    float               Scale_Draw = 1.0f;
    Boolean             First = true;
    Boolean             Start = true;

    void Init(Canvas canvas)
    {
        DataApp.Screen_Size.X = canvas.getWidth();
        DataApp.Screen_Size.Y = canvas.getHeight();

        // Logical screen width is fixed at 480 units
        Scale = 480f / DataApp.Screen_Size.X;
        // A 1080x1920 canvas gives Scale 0.444 and a logical size of 480x853.3.
        Scale_Draw = 1f / Scale;
        DataApp.Screen_Size.X  *= Scale;
        DataApp.Screen_Size.Y *= Scale;
        DataApp.Screen_Center.X = DataApp.Screen_Size.X/2f;
        DataApp.Screen_Center.Y = DataApp.Screen_Size.Y/2f;
    }

    protected Boolean Draw(Canvas canvas)
    {
        int v;
        Boolean        result;
        result = false;
        DataApp.Time = this.getDrawingTime();
        // On the first call Time_Last is 0, so this delta spans the whole drawing time.
        v = (int) (DataApp.Time - Time_Last);
        Time_Last = this.getDrawingTime();
        DataApp.Time_Draw = v * 0.001f;
        if(First){
            Init(canvas);
            First = false;
        } else
        if(Start){
            Start = false;
        } else {
            Update();
            canvas.scale(Scale_Draw, Scale_Draw);
            result = true;
        }
        return result;
    }

    public GraphicsViewBase(Context context){
        super(context);
    }

    public void Update()
    {
    }

    public void Back() {}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            DataApp.Touch = true;
            DataApp.Touch_Pos.X = event.getX()*Scale;
            DataApp.Touch_Pos.Y = event.getY()*Scale;
        } else
        if((event.getAction() == MotionEvent.ACTION_UP ) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
            DataApp.Touch = false;
        }
        return true;
    }

}
