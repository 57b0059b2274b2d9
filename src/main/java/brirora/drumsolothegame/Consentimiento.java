package brirora.drumsolothegame;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.ump.UserMessagingPlatform;

/**
 * Muestra el formulario de opciones de privacidad y se cierra cuando el usuario lo cierra.
 */
public class Consentimiento extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserMessagingPlatform.showPrivacyOptionsForm(this, error -> finish());
    }
}
