/*
 * Launches the app and checks that the title screen's play, settings and help buttons are each
 * drawn dimmed.
 */
package talvalio.blower;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTitleScreenWithItsButtons() throws Exception {
        Phone phone = Phone.launch();
        assertTrue(phone.activity instanceof ActivityMain);
        ActivityMain.GraphicsView view = ((ActivityMain) phone.activity).GView;
        for (ObjBut button : new ObjBut[]{view.Button_Play, view.Button_Settings, view.Button_Help}) {
            // a released button is drawn dimmed to 230/255 (Paint_NoSelect)
            int texture = button.Texture.getPixel(button.Texture.getWidth() / 2, 8);
            // Samples the same spot on screen: the button's left edge plus half its width, eight
            // pixels below its top.
            int drawn = phone.pixel(button.Position.X + button.Texture.getWidth() / 2f, button.Position.Y + 8);
            // Each channel should be scaled by 230/255, within 2 for rounding, so a green of 255
            // should read 230.
            assertEquals(Color.green(texture) * 230 / 255, Color.green(drawn), 2);
            assertEquals(Color.blue(texture) * 230 / 255, Color.blue(drawn), 2);
        }
    }
}
