// Stands in for asmack's org.jivesoftware.smack.SmackAndroid: Smack 3.2.1 needs no Android set-up here.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    private static SmackAndroid instance;

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) instance = new SmackAndroid();
        return instance;
    }
}
