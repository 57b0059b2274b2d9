package brirora.drumsolothegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        context = GameHost.freshProcess();
        prefs = context.getSharedPreferences("Preferencias", 0);
    }

    @Test
    public void linksOpenTheirPagesAndStampTheAdTime() {
        Social social = Robolectric.buildActivity(Social.class).setup().get();
        social.findViewById(R.id.youtube).performClick();
        Intent page = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("www.youtube.com", page.getData().getHost());
        assertTrue(System.currentTimeMillis() - prefs.getLong("tiempo_anuncio", 0) < 5000);

        social.findViewById(R.id.email).performClick();
        Intent chooser = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());

        social.findViewById(R.id.backButtonSocial).performClick();
        assertTrue(social.isFinishing());
    }

    @Test
    public void privacyButtonShowsInTheEuOnlyWithoutPremiumAndOpensTheConsentForm() {
        assertEquals(View.GONE, Robolectric.buildActivity(Social.class).setup().get().findViewById(R.id.gdpr).getVisibility());

        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("es");
        Social social = Robolectric.buildActivity(Social.class).setup().get();
        View gdpr = social.findViewById(R.id.gdpr);
        assertEquals(View.VISIBLE, gdpr.getVisibility());
        gdpr.performClick();
        Intent consent = shadowOf(social).getNextStartedActivity();
        assertEquals(Consentimiento.class.getName(), consent.getComponent().getClassName());

        Consentimiento form = Robolectric.buildActivity(Consentimiento.class, consent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.runFor(50);
        assertTrue(form.isFinishing());

        prefs.edit().putBoolean("isPremium", true).commit();
        assertEquals(View.GONE, Robolectric.buildActivity(Social.class).setup().get().findViewById(R.id.gdpr).getVisibility());
    }
}
