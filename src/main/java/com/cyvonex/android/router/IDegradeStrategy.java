package com.cyvonex.android.router;

import android.net.Uri;

/**
 * A custom degrade strategy: RouterDegradeService hands it each uri that has no page.
 */
public interface IDegradeStrategy {

    void resolveDegrade(Uri uri);
}
