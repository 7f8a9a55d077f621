// Stand-in for the support library's ViewPager.PageTransformer (obfuscated name af), as this app calls it.
package android.support.v4.view;

import android.view.View;

public interface af {

    void a(View page, float position);
}
