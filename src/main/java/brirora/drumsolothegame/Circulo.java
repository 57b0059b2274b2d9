package brirora.drumsolothegame;

/**
 * Zona de pulsación circular de un botón, calculada a partir de su caja en pantalla.
 */
public class Circulo {

    float centroX;
    float centroY;
    float radio;

    public Circulo(int x, int y, int ancho, int alto, int tipo) {
        centroX = x + ancho / 2.0f;
        centroY = y + alto / 2.0f;
        radio = Math.min(ancho, alto) / 2.0f;
    }

    // Verdadero si el punto está dentro del círculo
    public boolean PuntoDentroCirculo(int x, int y) {
        float dx = x - centroX;
        float dy = y - centroY;
        return dx * dx + dy * dy <= radio * radio;
    }
}
