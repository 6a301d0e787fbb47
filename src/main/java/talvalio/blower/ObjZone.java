/*
 * Plain holder pairing a bitmap with its position.
 */
package talvalio.blower;

import android.graphics.Bitmap;

class ObjZone
{
    Vector Position;

    Bitmap Texture;
}
