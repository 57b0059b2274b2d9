package brirora.drumsolothegame;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would (run by name, see README): the main menu after its splash,
 * printed and saved as target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchExample {

    @Test
    public void start() throws Exception {
        // The host's part: Robolectric's MediaPlayer has no media of its own.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        DrumGameMain main = Robolectric.buildActivity(DrumGameMain.class).setup().get();
        long end = System.currentTimeMillis() + 4100;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        int[] ids = {R.id.main_play_button, R.id.main_training_button, R.id.main_options_button,
                R.id.main_exit_button, R.id.sign_in_button, R.id.sign_out_button, R.id.testBuyPremium,
                R.id.barrasuperior, R.id.splash_en_main};
        for (int id : ids) {
            View view = main.findViewById(id);
            System.out.println(main.getResources().getResourceEntryName(id) + ": "
                    + (view.isShown() ? "shown" : "hidden"));
        }
        System.out.println("input enabled: " + main.inputEnabled);

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
