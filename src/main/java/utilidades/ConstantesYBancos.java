package utilidades;

import android.util.Log;

/**
 * Constantes compartidas por las pantallas del juego.
 */
public class ConstantesYBancos {

    static final String TAG = "DrumGame";

    // Traza de depuración
    public static void Logg(String mensaje) {
        Log.d(TAG, mensaje);
    }
}
