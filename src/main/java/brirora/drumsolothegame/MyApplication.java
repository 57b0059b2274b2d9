package brirora.drumsolothegame;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Aplicación: ejecuta tareas fuera del hilo de UI e inicializa la publicidad.
 */
public class MyApplication extends Application {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Ejecuta la tarea en un hilo de fondo
    public void ejecutaTask(Runnable tarea) {
        executor.execute(tarea);
    }

    // Inicializa el SDK de anuncios y después ejecuta la tarea indicada
    public void inicializaAnuncios(Runnable alTerminar) {
        MobileAds.initialize(this);
        alTerminar.run();
    }
}
