// Stand-in for the VIP-offer library's screen: the offer with its price, Accept and Close.
package brirora.lib.bannervip;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CartelVipActivity extends Activity {
    public static final String EXTRA_PRICE = "price";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(40, 20, 60));
        TextView offer = new TextView(this);
        offer.setTextColor(Color.WHITE);
        offer.setText("VIP: no ads " + getIntent().getStringExtra(EXTRA_PRICE));
        layout.addView(offer);
        addButton(layout, "Accept", RESULT_OK);
        addButton(layout, "Close", RESULT_CANCELED);
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String word, int result) {
        Button button = new Button(this);
        button.setText(word);
        button.setOnClickListener(v -> {
            setResult(result);
            finish();
        });
        layout.addView(button);
    }
}
