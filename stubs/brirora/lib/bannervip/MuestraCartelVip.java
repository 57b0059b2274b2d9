// Stand-in for the maker's VIP-offer library (not served): opens the offer screen, which returns
// RESULT_OK to the caller's onActivityResult when the player accepts it.
package brirora.lib.bannervip;

import android.app.Activity;
import android.content.Intent;

public class MuestraCartelVip {
    public void openVipforResult(Activity activity, int requestCode, int[] options, String price, boolean dark) {
        activity.startActivityForResult(new Intent(activity, CartelVipActivity.class)
                .putExtra(CartelVipActivity.EXTRA_PRICE, price), requestCode);
    }
}
