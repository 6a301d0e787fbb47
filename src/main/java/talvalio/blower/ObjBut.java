/*
 * Image button in logical units. Touched reports a press strictly inside the bitmap bounds, plays
 * the click when sound is on and records Touch; Draw shows full brightness only while that touch
 * is held, and otherwise dims the image through Paint_NoSelect.
 */
package talvalio.blower;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

class ObjBut {
    Bitmap  Texture;
    public Vector  Position;
    Boolean         Touch;

    ObjBut(int res){
        Texture = BitmapFactory.decodeResource(DataApp.Res, res);
        Position = new Vector();
        Touch = false;
    }

    Boolean Touched(){
        if(!DataApp.Touch){
            return false;
        }
        // Edges are excluded; both the touch position and Position are in logical units.
        if( (DataApp.Touch_Pos.X > Position.X) && (DataApp.Touch_Pos.X < (Position.X + Texture.getWidth())) &&
                (DataApp.Touch_Pos.Y > Position.Y) && (DataApp.Touch_Pos.Y < (Position.Y + Texture.getHeight())) )
        {
            if(DataApp.Sound)
                DataApp.Sounds.Play(TypeSound.sound_click);
            Touch = true;
            return true;
        } else {
            Touch = false;
            return false;
        }
    }

    void Draw(Canvas canvas)
    {
        if(Touch && DataApp.Touch){
            canvas.drawBitmap(Texture, Position.X, Position.Y, null);
        } else {
            canvas.drawBitmap(Texture, Position.X, Position.Y, DataApp.Paint_NoSelect);
        }
    }}
