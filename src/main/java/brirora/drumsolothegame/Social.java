/*
 * Shows a screen of image buttons that open outside profile and website links in a viewer, compose
 * an email through a chooser, go back, or start a consent screen. onCreate loads the layout,
 * routes every button to this activity's single onClick switch, and hides the consent button
 * unless isEU returns true and the stored "isPremium" flag is false. Most link clicks and the back
 * click first save the current time through PonTiempoUltimoAnuncio in the "Preferencias" file, the
 * same file onCreate reads the premium flag from. Country detection checks the SIM country first
 * and then the network country.
 */
package brirora.drumsolothegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Social Activity
 * Shows social network links and the consent button for EU users
 */
public class Social extends AppCompatActivity implements View.OnClickListener {

    ImageView facebookButton, twitterButton, googlePlusButton, youtubeButton,
            emailButton, briroraButton;
    Button backButton,
            gdprButton;        //información cookies (solo visible en la UE y sin premium)
    /**
     * Boxed flag filled in onCreate from preferences; it stays null until then.
     */
    Boolean isPremium;

    /**
     * Two-letter codes, compared against the country strings the telephony service reports.
     */
    private enum EUCountry{
        AT, BE, BG, HR, CY, CZ, DK, EE, FI, FR, DE, GR, HU, IE, IT, LV, LT, LU, MT, NL, PL, PT, RO, SK, SI, ES, SE, GB, UK, EL, IS, LI, NO;

        /**
         * Scans every constant in order and returns true on the first name that matches ignoring
         * case, or false otherwise. A null or unknown string gives false, and "es" matches ES and
         * gives true.
         */
        public static boolean isEuCountry(String name) {
            EUCountry[] countries = values();
            int count = countries.length;
            int index = 0;

            while(index < count) {
                EUCountry countryCode = countries[index];
                if (countryCode.name().equalsIgnoreCase(name)) {
                    return true;
                }
                ++index;
            }

            return false;
        }
    }

    /**
     * Returns true as soon as either the SIM or the network country is in EUCountry. Otherwise the
     * result depends on which lookups threw. A SIM lookup that throws keeps the starting value
     * true, and a network lookup that throws forces true. A SIM lookup that completes without a
     * listed code, followed by a network step that completes without a match, gives false. For
     * example, SIM "us" and network "us" give false, while SIM "us" with a throwing network lookup
     * gives true.
     */
    public static boolean isEU(Activity activity) {
        // Step 1) Use SIM country info if present.
        boolean isEU = true;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telephonyManager.getSimCountryIso();
            if(simCountry != null && simCountry.length() == 2 && EUCountry.isEuCountry(simCountry.toUpperCase())) {
                return true;
            }
            // Reached when the SIM lookup completed but gave no listed code, including a null
            // value or one whose length is not two.
            isEU = false;
        } catch (Exception simException) {
        }

        // Step 2) Use registered operator network location info if present (not on CDMA or without phone).
        try {
            TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
            // CDMA phones and devices without a phone are skipped because their network country is
            // not usable.
            if(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if(networkCountry != null && networkCountry.length() == 2 && EUCountry.isEuCountry(networkCountry.toUpperCase())) {
                    return true;
                }
            }
        } catch (Exception networkException) {
            isEU = true;
        }

        // Step 3) Unable to accurately determine the location, so make the user go through the flow
        return isEU;
    }


    /**
     * Saves the current wall-clock time in milliseconds under "tiempo_anuncio". commit writes
     * synchronously on the calling thread, so the value is stored before the startActivity or back
     * navigation that follows each call.
     */
    public void PonTiempoUltimoAnuncio() {
        long tiempo_anuncio = System.currentTimeMillis();
        SharedPreferences.Editor ps = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
        ps.putLong("tiempo_anuncio", tiempo_anuncio);
        ps.commit();
    }


    /*OCULTA BARRA*/
    void hideSystemUi() {
        // These immersive flags need API 19, so older devices keep their normal system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_IMMERSIVE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }

    }


    /**
     * Buttons listener.
     * @param v Button pushed
     */
    @Override
    public void onClick(View v) {
        Uri uri=null;
        Intent intent;
        // Each case matches a view id wired in onCreate. Any other id falls to the default case
        // and does nothing.
        final int id = v.getId();
        switch (id)
        {

            case R.id.facebook:
                PonTiempoUltimoAnuncio();
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/exampledeveloper/"));
                startActivity(intent);
                break;

            case R.id.twitter:
                PonTiempoUltimoAnuncio();
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://twitter.com/exampledeveloper"));
                startActivity(intent);
                break;

            case R.id.googlep:
                PonTiempoUltimoAnuncio();
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://plus.google.com/u/0/000000000000000000000"));
                startActivity(intent);
                break;

            case R.id.youtube:
                PonTiempoUltimoAnuncio();
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.youtube.com/channel/UC0000000000000000000000"));
                startActivity(intent);
                break;

            // The consent click starts the consent screen without recording a time.
            case R.id.gdpr:
                pideConsentimiento();
                break;

            case R.id.brirora:
                PonTiempoUltimoAnuncio();
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.developer.example"));
                startActivity(intent);
                break;

            case R.id.email:

                // The subject is percent-encoded so its spaces and slashes stay inside the mailto
                // query. The body is left empty.
                uri = Uri.parse("mailto:info@developer.example?subject=" +
                        Uri.encode("Comments/Suggestions/Bugs DSTG26 2.4")
                        + "&body=");

                // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the
                // chooser asks the user to pick one each time. This case records no time.
                intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(Intent.createChooser(intent, "Send email"));
                break;

            case R.id.backButtonSocial:
                PonTiempoUltimoAnuncio();
                // Leaves through the normal back handling only after the time has been saved.
                super.onBackPressed();
                break;

            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the layout is set, so the flags apply to the window's decor view from the
        // start.
        hideSystemUi();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social);

        facebookButton = findViewById(R.id.facebook);
        facebookButton.setOnClickListener(this);
        twitterButton = findViewById(R.id.twitter);
        twitterButton.setOnClickListener(this);
        googlePlusButton = findViewById(R.id.googlep);
        googlePlusButton.setOnClickListener(this);
        youtubeButton = findViewById(R.id.youtube);
        youtubeButton.setOnClickListener(this);
        emailButton = findViewById(R.id.email);
        emailButton.setOnClickListener(this);
        briroraButton = findViewById(R.id.brirora);
        briroraButton.setOnClickListener(this);
        backButton = findViewById(R.id.backButtonSocial);
        backButton.setOnClickListener(this);
        gdprButton = findViewById(R.id.gdpr);
        gdprButton.setOnClickListener(this);

        SharedPreferences ps = getSharedPreferences("Preferencias", MODE_PRIVATE);
        // Defaults to false when the key is absent, so a fresh install counts as non-premium.
        isPremium = ps.getBoolean("isPremium", false);

        //GDPR: consent button only for non-premium users in the EU
        if (!isEU(Social.this) || isPremium)
            gdprButton.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts Consentimiento on top of this screen, which stays on the back stack.
     */
    public void pideConsentimiento() {
        Intent intent = new Intent(this, Consentimiento.class);
        startActivity(intent);

    }
}
