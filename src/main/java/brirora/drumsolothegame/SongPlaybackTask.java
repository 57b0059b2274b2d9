package brirora.drumsolothegame;

import java.util.ArrayList;
import java.util.TimerTask;

// Background thread that plans and displays the notes for the current song.
class SongPlaybackTask extends TimerTask {

    DrumGameActivity activity;
    ArrayList timestamps;
    ArrayList drumIndices;

    public SongPlaybackTask(DrumGameActivity activity, ArrayList timestamps, ArrayList drumIndices) {
        this.activity = activity;
        this.timestamps = timestamps;
        this.drumIndices = drumIndices;
    }

    public void run() {

        // Runs a single pass over the song.
        int pass = 0;
        // The body runs once, because pass becomes 1 at its end.
        while (pass == 0)
        {
            activity.HiloJuego();
            try {
                ((Long) timestamps.get(0)).longValue();
            }catch (Exception e)
            {
                activity.onSongDataError(activity.levelNumber);
            }


            //Comprueba que los fuchero le llegan bien creo que así la app no explota
            try{
                // Fails if the list is empty or the first entry is not a Long. In that case
                // playing is cleared and nothing is shown.
                long milisecond_inicio = (long) timestamps.get(0);
            }catch (Exception e)
            {
                activity.playing = false;
                return;
            }

            //Fin comprobación ficheros

            long milisecond_inicio = (long) timestamps.get(0);
            // Paired with milisecond_inicio to compare elapsed wall time against song time for
            // drift correction.
            long tiempo_inicio = System.currentTimeMillis(); //milisegundos desde 1970

            // Posts run on the UI thread in order, so the drums are laid out before the first note
            // appears.
            activity.runOnUiThread(new StartBeatTask(this));

            // Record when we present the first note to the user.
            activity.runOnUiThread(new RecordStartTimeTask(this));

            // Start playback after a delay
            new Thread(new DelayedPlayerStartTask(this)).start();

            // Milliseconds the loop runs behind the song; each sleep is shortened by it. With
            // notes at 500 and 510 and an offset of 4, the sleep is 6 ms. It is skipped when the
            // result is not positive.
            long offset_juego = 0;
            // Starts at 1 because note 0 is shown by RecordStartTimeTask.
            for (int i = 1; i < drumIndices.size(); i++) {
                //si el juego no empezo, o se acabo, o está pausado sale
                if ((!activity.playing) || (activity.paused))
                    {
                        // Returning here skips ResetFlagTask and FinishSongTask, so gameLevelIndex
                        // is not advanced on pause or stop.
                        return;
                    }

                // Dormir hasta el tiempo de ese frame.
                try
                {
                    //Si los beats son (500,510,520) -> (10, 10) resta (delay 1, delay2)
                    if((long)timestamps.get(i) -(long)timestamps.get(i-1)-offset_juego>0)
                        Thread.sleep((long)timestamps.get(i) - (long)timestamps.get(i - 1)-offset_juego);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //si el juego no empezo, o se acabo, o está pausado sale
                if ((!activity.playing) || (activity.paused))
                {
                    return;
                }


                //a partir de los tres segundos mide el offset entre el tiempo de ejecución y el real
                try {
                    // Drift is measured only after the player passes 3000 ms. Before that,
                    // offset_juego stays 0.
                    if (activity.songPlayer.getCurrentPosition() > 3000) {

                        // After 10,000 ms of wall time, at a note 9,950 ms past the first, the
                        // offset is 50. The next sleep is then 50 ms shorter.
                        long tiempo_JuegoMenosReal = (System.currentTimeMillis() - tiempo_inicio) - ((long) timestamps.get(i) - milisecond_inicio);
                        offset_juego = tiempo_JuegoMenosReal;
                        try {
                            activity.setTimeOffset(tiempo_JuegoMenosReal);
                        } catch (Exception e) {
                        }
                    }
                }catch(Exception e){}
                //fin comparación tiempo real con de juego

                    activity.runOnUiThread(new BeatHitTask(this, i));
            }

            pass++;

            try {
                // 400 ms pause after the last note before the end-of-song steps.
                Thread.sleep(400);
            } catch (Exception e) {
            }
        }

        //hilo que pasa a false el flag de juego en marcha
        new Thread(new ResetFlagTask(this)).start();


        // Stop playback at the end of the song.
        activity.runOnUiThread(new FinishSongTask(this));

    }
}
