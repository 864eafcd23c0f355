// Stand-in for the MoPub SDK: initialisation finishes at once and no ad is served.
package com.mopub.common;

public interface SdkInitializationListener {

    void onInitializationFinished();
}
