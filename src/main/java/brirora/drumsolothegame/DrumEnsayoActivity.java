package brirora.drumsolothegame;

/**
 * Pantalla de ensayo: toca la canción elegida igual que DrumGameActivity.
 */
public class DrumEnsayoActivity extends DrumGameActivity {
}
