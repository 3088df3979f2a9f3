package com.cyvonex.android.router;

import android.net.Uri;

/**
 * A custom path replace strategy: RouterPathReplaceService uses the uri it returns.
 */
public interface IPathReplaceService {

    Uri doReplace(Uri uri);
}
