/*
 * Holds one level's resource id, record, stars and flags. Touched reports whether the current
 * touch lies strictly inside a Width by Height box at Position.
 */
package talvalio.blower;

class ObjLevel
{
    ObjLevel(int res)
    {
        Position=new Vector(0, 0);
        Res = res;
        Record=0;
        Stars=0;
        Used=false;
        Enable=false;
    }

    Vector Position;
    int Res;
    int Record;
    int Stars;
    Boolean Used;
    Boolean Enable;

    Boolean Touched(int Width,int Height)
    {
        return DataApp.Touch_Pos.X>Position.X && DataApp.Touch_Pos.X<Position.X+Width &&
                DataApp.Touch_Pos.Y>Position.Y && DataApp.Touch_Pos.Y<Position.Y+Height;
    }
}
