/*
 * Constructs P with the given Context and a new z.
 */
package com.google.android.gms.b;

import android.content.Context;

final class y extends P {

    public y(Context ctx) {
        super(ctx, new z());
    }

}
