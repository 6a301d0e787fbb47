/*
 * Mutable 2D float pair whose fields callers change in place.
 */
package talvalio.blower;

class Vector
{
    float X;
    float Y;

    Vector () { X = 0; Y = 0; }

    Vector(float x, float y) { X = x; Y = y; }
}
