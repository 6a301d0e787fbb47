/*
 * Sound identifiers, each with a fixed integer index returned by getValue.
 */
package talvalio.blower;

enum TypeSound
{
    sound_click(0),
    sound_star(1),
    sound_win(2),
    sound_lose(3);

    private final int value;

    private TypeSound(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
