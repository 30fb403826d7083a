/*
 * Stand-in for androidx view binding's ViewBinding (an AAR that Maven Central doesn't serve).
 */
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
