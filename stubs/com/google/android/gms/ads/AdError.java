// Stand-in for AdMob's AdError: the stand-in ads never fail, so none is made.
package com.google.android.gms.ads;

public class AdError {
}
