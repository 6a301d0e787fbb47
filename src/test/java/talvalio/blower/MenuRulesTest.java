/*
 * Checks menu rules without drawing: the hit test of buttons and level tiles, which tiles are
 * enabled from saved progress, and how DataApp.Settings maps onto preference keys and behaves
 * without a context. touchAt writes the shared touch state that Touched reads, so each check sets
 * it first.
 */
package talvalio.blower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    /**
     * Touched reads these globals rather than an event, so a hit test needs only this state.
     */
    static void touchAt(float x, float y) {
        DataApp.Touch = true;
        DataApp.Touch_Pos.X = x;
        DataApp.Touch_Pos.Y = y;
    }

    @Test
    public void buttonsAndTilesTakeTouchesInsideTheirEdgesOnly() throws Exception {
        Phone.launch();
        ObjBut button = new ObjBut(R.drawable.but_play); // 240 x 80
        button.Position.X = 100;
        button.Position.Y = 200;
        ObjLevel tile = new ObjLevel(R.raw.level_1);
        tile.Position.X = 100;
        tile.Position.Y = 200;
        // The box spans 100 to 340 in X and 200 to 280 in Y. Points half a unit inside each edge
        // count as touches; points exactly on an edge do not, so the bounds are strict.
        float[][] inside = {{100.5f, 240}, {339.5f, 240}, {200, 200.5f}, {200, 279.5f}};
        float[][] edges = {{100, 240}, {340, 240}, {200, 200}, {200, 280}};
        for (float[] at : inside) {
            touchAt(at[0], at[1]);
            assertTrue(button.Touched());
            assertTrue(tile.Touched(240, 80));
        }
        for (float[] at : edges) {
            touchAt(at[0], at[1]);
            assertFalse(button.Touched());
            assertFalse(tile.Touched(240, 80));
        }
        touchAt(200, 240);
        // A released touch at the centre is not a touch.
        DataApp.Touch = false;
        assertFalse(button.Touched());
    }

    @Test
    public void aLevelIsEnabledWhenFirstPlayedOrAfterAPlayedOne() throws Exception {
        // Indexes 4 and 19 are marked used; together with index 0 and index 5, the one after index
        // 4, they are the indexes expected to be enabled.
        MenuTest.prefs().edit().putBoolean("level_used_4", true).putBoolean("level_used_19", true).commit();
        Phone.launch();
        boolean[] expected = new boolean[DataApp.Level_Count];
        expected[0] = expected[4] = expected[5] = expected[19] = true;
        for (int i = 0; i < DataApp.Level_Count; i++)
            assertEquals("level " + (i + 1), expected[i], DataApp.Levels[i].Enable);
    }

    @Test
    public void settingsUseZeroBasedPreferenceKeysAndNeedAContext() throws Exception {
        Phone.launch();
        // Each setter puts the index it is given into the key as is.
        DataApp.Settings.setSound(true);
        DataApp.Settings.setLevelUsed(0, true);
        DataApp.Settings.setLevelRecord(3, 120);
        DataApp.Settings.setLevelStars(3, 2);
        assertTrue(MenuTest.prefs().getBoolean("set_sound", false));
        assertTrue(MenuTest.prefs().getBoolean("level_used_0", false));
        assertEquals(120, MenuTest.prefs().getInt("level_record_3", 0));
        assertEquals(2, MenuTest.prefs().getInt("level_stars_3", 0));

        // With the context and the preferences reference cleared, the getters return their
        // defaults and the setter writes nothing, so the stored stars stay at 2.
        Phone.set(DataApp.class, "context", null);
        Phone.set(DataApp.Settings.class, "prefs", null);
        assertFalse(DataApp.Settings.getSound());
        assertFalse(DataApp.Settings.getLevelUsed(0));
        assertEquals(0, DataApp.Settings.getLevelRecord(3));
        DataApp.Settings.setLevelStars(3, 1);
        assertEquals(2, MenuTest.prefs().getInt("level_stars_3", 0));
    }
}
