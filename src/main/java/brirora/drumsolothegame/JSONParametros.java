/*
 * Gson fills these fields from the JSON by field name, and callers read them through the getters.
 * Every value is kept as a String, including the times and the yes/no flags, so each caller parses
 * what it needs.
 */
package brirora.drumsolothegame;

/**
 * Parámetros de configuración del servidor (el objeto "mensaje" del JSON), leídos con Gson.
 */
public class JSONParametros {

    /**
     * A key missing from the JSON leaves its field null, and the matching getter then returns
     * null.
     */
    String tiempoSinAnuncios;
    String tiempoSinAnunciosFinal;
    String tiempoSinAnunciosInicial;
    String primeraRed;
    String segundaRed;
    String terceraRed;
    String primeraRedFinal;
    String segundaRedFinal;
    String terceraRedFinal;
    String siAnuncioHome;
    String siAnuncioFinal;
    String urlImagenCross;
    String urlCrossGP;

    /**
     * Each getter returns its field unchanged, with no parsing or default value.
     */
    public String dameTiempoSinAnuncios() {
        return tiempoSinAnuncios;
    }

    public String dameTiempoSinAnunciosFinal() {
        return tiempoSinAnunciosFinal;
    }

    public String dameTiempoSinAnunciosInicial() {
        return tiempoSinAnunciosInicial;
    }

    public String damePrimeraRed() {
        return primeraRed;
    }

    public String dameSegundaRed() {
        return segundaRed;
    }

    public String dameTerceraRed() {
        return terceraRed;
    }

    public String damePrimeraRedFinal() {
        return primeraRedFinal;
    }

    public String dameSegundaRedFinal() {
        return segundaRedFinal;
    }

    public String dameTerceraRedFinal() {
        return terceraRedFinal;
    }

    public String dameSiAnuncioHome() {
        return siAnuncioHome;
    }

    public String dameSiAnuncioFinal() {
        return siAnuncioFinal;
    }

    public String dameUrlImagenCross() {
        return urlImagenCross;
    }

    public String dameUrlCrossGP() {
        return urlCrossGP;
    }
}
