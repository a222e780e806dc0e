// Stand-in for the ad SDK's Ad: no network, no ads.
package com.google.ads;

public interface Ad {
}
