// Stand-in for the Facebook Audience Network Ad: only a type here, the ad a listener is told about.
package com.facebook.ads;

public interface Ad {
}
