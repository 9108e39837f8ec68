/*
 * Stand-in for the AdMob SDK (no network): any ad, banner or full-screen.
 */
package com.google.ads;

public interface Ad {
}
