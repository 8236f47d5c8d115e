/*
 * Stand-in for the ad service's request, which is not rebuilt here; AdView.loadAd ignores it.
 */
package com.google.ads;

public class AdRequest {
}
