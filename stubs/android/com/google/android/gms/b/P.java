// Stand-in for a Play services internal class (obfuscated name P) that the project's class y extends; only its constructor is called.
package com.google.android.gms.b;

import android.content.Context;

class P {

    final Context context;
    final z inner;

    P(Context context, z inner) {
        this.context = context;
        this.inner = inner;
    }
}
