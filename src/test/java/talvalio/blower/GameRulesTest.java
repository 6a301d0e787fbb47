/*
 * Checks game rules without playing a level: how a level resource parses into a DataLevel, how
 * DataGraph follows and clips its curve, and how a win turns the score into stars and a record.
 * The helper graph builds a DataGraph by hand, and at samples it by writing the shared clock
 * DataApp.Time_Game before each Update. vertices reads the private clip buffers by reflection.
 * Each test starts with Phone.launch, so DataApp's static state and resources are set up before
 * anything is read.
 */
package talvalio.blower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @Test
    public void levelFilesParseIntoFlagsTracksAndStars() throws Exception {
        // Resets DataApp's static state and starts the app, so raw resources can be read.
        Phone.launch();
        // Level 1 is expected to have a Time_Life of 10000, no amplitude, wind or tilt, and empty
        // tracks, stars and star total.
        DataLevel tutorial = new DataLevel(R.raw.level_1);
        assertEquals(10000, tutorial.Time_Life);
        assertFalse(tutorial.Amplitude_en || tutorial.Wind_en || tutorial.Accel_en);
        assertEquals(0, tutorial.Amplitude.Count + tutorial.Wind.Count + tutorial.Stars.size() + tutorial.Score_Count);

        // Level 12 turns on all three effects; the checks pick the first amplitude point (1383,
        // 0.40), wind point 14 (-0.30), star 2 at (38, 17) and a star total of 90.
        DataLevel level = new DataLevel(R.raw.level_12);
        assertEquals(30000, level.Time_Life);
        assertTrue(level.Amplitude_en && level.Wind_en && level.Accel_en);
        assertEquals(22, level.Amplitude.Count);
        assertEquals(1383, (int) level.Amplitude.Time.get(0));
        assertEquals(0.40f, level.Amplitude.Value.get(0), 1e-6f);
        assertEquals(17, level.Wind.Count);
        assertEquals(-0.30f, level.Wind.Value.get(14), 1e-6f);
        assertEquals(6, level.Stars.size());
        assertEquals(90, level.Score_Count);
        ObjStar star = level.Stars.get(2);
        assertEquals(38f, star.Position.X, 0f);
        assertEquals(17f, star.Position.Y, 0f);
    }

    /**
     * Fills the parallel Time and Value lists and sets Count to match, which are the fields a
     * parsed level would fill.
     */
    static DataGraph graph(int[] times, float[] values) {
        DataGraph graph = new DataGraph();
        for (int i = 0; i < times.length; i++) {
            graph.Time.add(times[i]);
            graph.Value.add(values[i]);
        }
        graph.Count = times.length;
        return graph;
    }

    /**
     * Update reads the global clock rather than taking an argument, so the time must be written
     * first; the sample is then read from CurValue.
     */
    static float at(DataGraph graph, long time) {
        DataApp.Time_Game = time;
        graph.Update();
        return graph.CurValue;
    }

    @Test
    public void graphInterpolatesEachSegmentAndHoldsTheLastValue() throws Exception {
        Phone.launch();
        DataGraph graph = graph(new int[]{1000, 2000}, new float[]{0.5f, 1.0f});
        assertEquals(0.25f, at(graph, 500), 1e-6f);   // the first segment ramps up from 0
        assertEquals(0.75f, at(graph, 2000), 1e-6f);
        // From the last point on, the value stays at the last value, 1.0.
        assertEquals(1.0f, at(graph, 3000), 1e-6f);
        assertEquals(1.0f, at(graph, 9000), 1e-6f);

        // A new graph is built so that this sample is its first Update.
        graph = graph(new int[]{1000, 2000}, new float[]{0.5f, 1.0f});
        assertEquals(0.625f, at(graph, 1500), 1e-6f);  // one long frame crosses a segment end
        // A graph with no points yields 0.
        assertEquals(0f, at(graph(new int[0], new float[0]), 500), 0f);
    }

    /**
     * Copies count + 1 entries, so the count field is treated as the index of the last vertex; the
     * test below expects 3 vertices in the Up buffer.
     */
    static Vector[] vertices(DataGraph graph, String name) throws Exception {
        Field points = DataGraph.class.getDeclaredField("Graph" + name);
        Field count = DataGraph.class.getDeclaredField("GraphCount" + name);
        points.setAccessible(true);
        count.setAccessible(true);
        return Arrays.copyOf((Vector[]) points.get(graph), count.getInt(graph) + 1);
    }

    @Test
    public void graphIsClippedToItsBox() throws Exception {
        Phone.launch();
        DataGraph graph = graph(new int[]{1000, 4000}, new float[]{0.5f, -0.5f});
        // Time 0 is set before GraphUpdate builds the vertices from the current state.
        at(graph, 0);
        graph.GraphUpdate();
        Vector[] up = vertices(graph, "Up");
        assertEquals(3, up.length);
        assertEquals(150f, up[0].Y, 1e-4f);
        assertEquals(80f, up[1].X, 1e-4f);
        assertEquals(50f, up[2].X, 1e-4f);  // the segment to X 20, Y -100 cut at Y 0
        assertEquals(0f, up[2].Y, 0f);
        Vector[] down = vertices(graph, "Down");
        assertEquals(50f, down[1].X, 0f);
        assertEquals(200f, down[1].Y, 0f);

        // Time 4500 is past the last point at 4000.
        at(graph, 4500);
        graph.GraphUpdate();
        up = vertices(graph, "Up");
        assertEquals(42.5f, up[0].X, 1e-4f); // the current point, 325 down, cut at Y 200
        assertEquals(200f, up[0].Y, 0f);
        // Nothing lies below the clip line here, so the Down buffer holds a single vertex.
        assertEquals(1, vertices(graph, "Down").length);
    }

    /**
     * Puts the game in Play with a score and asks for Win as the next state; one frame lets the
     * app carry out the change.
     */
    static void win(Phone phone, int score) throws Exception {
        DataApp.Type_StatGame = TypeStatGame.Play;
        DataApp.Score = score;
        DataApp.Type_StatGame_Next = TypeStatGame.Win;
        phone.frame();
    }

    @Test
    public void winStarsFollowTheScoreAndOnlyABetterScoreReplacesTheRecord() throws Exception {
        Phone phone = GameTest.launchWith(2);
        ActivityGame.GraphicsView g = phone.openLevel(2);
        // Levels is zero-based, so index 1 is level 2.
        ObjLevel level = DataApp.Levels[1];
        win(phone, 20);
        assertEquals(2, level.Stars);
        assertEquals(20, level.Record);
        // A lower score keeps both the record of 20 and the 2 stars.
        win(phone, 10);
        assertEquals(2, level.Stars);
        assertEquals(20, level.Record);
        // 29 becomes the new record but still gives 2 stars; the next win with 30 reaches 3.
        win(phone, 29);
        assertEquals(2, level.Stars);
        assertEquals(29, level.Record);
        win(phone, 30);
        assertEquals(3, level.Stars);
        g.Level.Score_Count = 0;  // a level without stars gives all three
        win(phone, 30);
        assertEquals(3, level.Stars);
        // A fresh launch reads the record and stars back from preferences, so both were saved.
        Phone.launch();
        assertEquals(30, DataApp.Levels[1].Record);
        assertEquals(3, DataApp.Levels[1].Stars);
    }
}
