// Stand-in for the Facebook Audience Network SDK, which is given a stand-in here: an ad.
package com.facebook.ads;

public interface Ad {
}
