/*
 * Draws a gauge: the background, then the slice of Texture running from x 150 right for positive
 * or left for negative Value at 187.5 units per 1.0 (0.4 gives 150 to 225); zero draws the
 * background only.
 */
package talvalio.blower;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

class ObjArrow {
    Vector  Position;
    Bitmap Texture;
    Bitmap Texture_BG;
    private Rect    Src = new Rect(0, 0, 0, 0);
    private Rect    Dst = new Rect(0, 0, 0, 0);

    public void Draw(Canvas canvas, float Value)
    {
        canvas.drawBitmap(Texture_BG, Position.X, Position.Y, null);

        if(Value > 0){
            Src.set(150, 0, ((int)(150f*Value*1.25))+150, 25);
        } else if(Value < 0){
            Src.set(((int)(150f*Value*1.25))+150, 0, 150, 25);
        } else {
            return;
        }
        Dst.set((int)Position.X+Src.left, (int)Position.Y+Src.top, (int)Position.X+Src.right, (int)Position.Y+Src.bottom);
        canvas.drawBitmap(Texture, Src, Dst, null);
    }
}
