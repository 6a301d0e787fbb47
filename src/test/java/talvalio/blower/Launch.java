package talvalio.blower;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/** The start command (README): opens the app from the launcher, draws a second of frames, saves the screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Phone phone = Phone.launch();
        phone.frames(60);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            phone.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + phone.activity.getClass().getSimpleName() + " written to target/screen.png");
    }
}
