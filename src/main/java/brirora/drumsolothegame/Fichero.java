package brirora.drumsolothegame;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Partitura de una canción: el instrumento de cada nota y su tiempo en milisegundos.
 */
public class Fichero implements Serializable {

    private static final long serialVersionUID = 1L;

    ArrayList instrumentos = new ArrayList();
    ArrayList tiempos_grabados = new ArrayList();
}
