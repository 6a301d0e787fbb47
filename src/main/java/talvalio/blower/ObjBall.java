/*
 * Draws the texture so that the point Origin inside the bitmap lands on Position.
 */
package talvalio.blower;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class ObjBall {
    Bitmap Texture;
    Vector Position;
    Vector Origin;
    Vector Speed;

    public void Draw(Canvas canvas)
    {
        canvas.drawBitmap(Texture, Position.X - Origin.X, Position.Y - Origin.Y, null);
    }
}
