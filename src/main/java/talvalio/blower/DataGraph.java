/*
 * Holds a piecewise-linear schedule: Time lists segment durations in ms and Value the level
 * reached at the end of each, and Count must be set to the entry count after the lists are filled.
 * Update follows DataApp.Time_Game through the segments and interpolates CurValue, ramping from 0
 * before the first point. GraphUpdate turns the coming and past segments into two polylines of at
 * most 8 vertices inside a window 200 units tall, and Draw strokes them in red at an offset. Reset
 * rewinds to the first segment, while Start only clears the time base.
 */
package talvalio.blower;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

class DataGraph {

    /**
     * Update and GraphUpdate stop at Count, so list entries beyond it are ignored.
     */
    int         Count = 0;
    float       CurValue;
    ArrayList<Integer> Time = new ArrayList<>();
    ArrayList<Float>   Value = new ArrayList<>();

    /**
     * CurTime is ms into the current segment, LastTime the Time_Game at which that segment began,
     * and Point the index of the segment in progress.
     */
    private int   CurTime;
    private long  LastTime;
    private int   Point;
    private int   GraphCountUp;
    private int   GraphCountDown;
    private Vector[]  GraphUp = new Vector[8];
    private Vector[]  GraphDown;

    DataGraph(){
        GraphUp[0] = new Vector(0, 0);
        GraphUp[1] = new Vector(0, 0);
        GraphUp[2] = new Vector(0, 0);
        GraphUp[3] = new Vector(0, 0);
        GraphUp[4] = new Vector(0, 0);
        GraphUp[5] = new Vector(0, 0);
        GraphUp[6] = new Vector(0, 0);
        GraphUp[7] = new Vector(0, 0);
        GraphDown = new Vector[8];
        GraphDown[0] = new Vector(0, 0);
        GraphDown[1] = new Vector(0, 0);
        GraphDown[2] = new Vector(0, 0);
        GraphDown[3] = new Vector(0, 0);
        GraphDown[4] = new Vector(0, 0);
        GraphDown[5] = new Vector(0, 0);
        GraphDown[6] = new Vector(0, 0);
        GraphDown[7] = new Vector(0, 0);
        Reset();
    }

    void Reset(){
        CurTime = 0;
        CurValue = 0f;
        LastTime = 0;
        Point = 0;
        GraphCountUp = 0;
        GraphCountDown = 0;
    }
    void Start(){
        LastTime = 0;
    }

    /**
     * Moves to the current segment and interpolates CurValue. With Value [0.5, 1.0], Time [1000,
     * 2000] and Time_Game 2000, Point becomes 1, part is 0.5 and CurValue is 0.75.
     */
    public void Update() {
        float  part;

        CurTime = (int) (DataApp.Time_Game - LastTime);
        // Skips at most one segment that ended since the last frame; the block below can complete
        // one more.
        if(Point<Count){
            part = (float) CurTime / Time.get(Point);
            if(part>=1f){
                LastTime += Time.get(Point);
                Point++;
                CurTime = (int) (DataApp.Time_Game - LastTime);
            }
        }

        if(Point < Count){
            part = (float)CurTime/Time.get(Point);
            if(part>=1f){
                LastTime += Time.get(Point);
                CurValue = Value.get(Point);
                Point++;
            } else {
                // The first segment ramps up from 0 rather than from a previous value.
                if(Point==0){
                    CurValue = Value.get(0) * part;
                } else {
                    CurValue = Value.get(Point-1) +
                            ((Value.get(Point) - Value.get(Point-1)) * part);
                }
            }
        } else {
            // After the last segment the final value holds; an empty schedule gives 0.
            if(Count>0){
                CurValue = Value.get(Count-1);
            } else {
                CurValue = 0f;
            }
        }
    }

    void GraphUpdate()
    {
        int      i, j;
        Boolean  more;

        // Time maps to Y at 0.05 units per ms and values to X as 50 + value*60; Y 150 is now, the
        // future lies above and the past below.
        if(Point == 0){
            GraphUp[0].X = 50f;
        } else {
            GraphUp[0].X = 50f + Value.get(Point-1)*60f;
        }
        // The current segment began CurTime ms ago, so its start sits lower: 400 ms gives Y 170.
        GraphUp[0].Y = 150f + CurTime*0.05f;

        GraphCountUp = 0;
        more = true;
        j=1;
        for(i=Point; (i<Count) && more; i++){
            GraphUp[j].X = 50f + Value.get(i)*60;
            GraphUp[j].Y = GraphUp[j-1].Y - Time.get(i)*0.05f;
            if(GraphUp[j].Y < 0){
                more = false;
                // Clips the segment where it crosses Y 0 by linear interpolation between the two
                // vertices.
                GraphUp[j].X = GraphUp[j-1].X - (GraphUp[j-1].Y / (GraphUp[j-1].Y - GraphUp[j].Y))*(GraphUp[j-1].X - GraphUp[j].X);
                GraphUp[j].Y = 0;
            } else if(GraphUp[j].Y == 0){
                more = false;
            }
            j++;
            // Keeps j within the 8-slot array, so the extension below never writes past it.
            if(j>=GraphUp.length)
                more = false;
            GraphCountUp++;
        }
        // If the schedule ends below the top, a vertical line continues the last value up to Y 0.
        if(more){
            GraphUp[j].X = GraphUp[j-1].X;
            GraphUp[j].Y = 0;
            GraphCountUp++;
        }
        more = true;
        // A start older than 1000 ms falls at or below the bottom edge (150 + 1000*0.05 = 200), so
        // it is clipped at Y 200 and no past segments are drawn.
        if(GraphUp[0].Y >= 200){
            more = false;
            GraphUp[0].X = GraphUp[1].X +((200 - GraphUp[1].Y) / (GraphUp[0].Y - GraphUp[1].Y))*(GraphUp[0].X - GraphUp[1].X);
            GraphUp[0].Y = 200;
        }
        GraphDown[0].X = GraphUp[0].X;
        GraphDown[0].Y = GraphUp[0].Y;
        GraphCountDown = 0;
        j=1;
        // Walks backwards through earlier segment starts, each lower by the following duration; i
        // of -1 stands for the initial value 0 at X 50.
        for(i=Point-2; (i>=-1) && more; i--){
            if(i<0){
                GraphDown[j].X = 50;
            } else {
                GraphDown[j].X = 50f + Value.get(i) * 60;
            }
            GraphDown[j].Y = GraphDown[j-1].Y + Time.get(i+1)*0.05f;
            if(GraphDown[j].Y > 200){
                more = false;
                GraphDown[j].X = GraphDown[j-1].X - ((200 - GraphDown[j-1].Y) / (GraphDown[j].Y - GraphDown[j-1].Y))*(GraphDown[j-1].X - GraphDown[j].X);
                GraphDown[j].Y = 200;
            } else if(GraphDown[j].Y == 200){
                more = false;
            }
            j++;
            if(j>=GraphDown.length)
                more = false;
            GraphCountDown++;
        }

        // Extends the oldest point straight down to the bottom edge when clipping did not end the
        // walk.
        if(more){
            GraphDown[j].X = GraphDown[j-1].X;
            GraphDown[j].Y = 200;
            GraphCountDown++;
        }

    }

    public void Draw(Canvas canvas, Vector pos)
    {
        int    i;
        if(GraphCountUp>0){
            Paint p = new Paint();
            p.setColor(Color.RED);
            p.setStrokeWidth(2);

            // Each count is a number of line segments, so vertices 0 through count are joined;
            // points are shifted by pos plus 4 units.
            for(i=0; i<GraphCountUp; i++){
                canvas.drawLine(GraphUp[i].X+pos.X+4, GraphUp[i].Y+pos.Y+4, GraphUp[i+1].X+pos.X+4, GraphUp[i+1].Y+pos.Y+4, p);
            }
        }
        if(GraphCountDown>0){
            Paint p = new Paint();
            p.setColor(Color.RED);
            p.setStrokeWidth(2);

            for(i=0; i<GraphCountDown; i++){
                canvas.drawLine(GraphDown[i].X+pos.X+4, GraphDown[i].Y+pos.Y+4, GraphDown[i+1].X+pos.X+4, GraphDown[i+1].Y+pos.Y+4, p);
            }

        }
    }

}
