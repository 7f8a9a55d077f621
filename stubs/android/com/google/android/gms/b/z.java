// Stand-in for a Play services internal class (obfuscated name z) that the project's class y creates; only its constructor is called.
package com.google.android.gms.b;

class z {
}
