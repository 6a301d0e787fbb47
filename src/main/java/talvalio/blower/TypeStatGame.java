/*
 * Game states. Menu actions request Restart, Resume or Level as the next one.
 */
package talvalio.blower;

enum TypeStatGame
{
    Resume,
    Play,
    Pause,
    Win,
    Lose,
    Restart,
    Level
}
