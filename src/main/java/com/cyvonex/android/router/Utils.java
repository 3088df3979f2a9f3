package com.cyvonex.android.router;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

public class Utils {
	/**
	 * if bundle has parameter ,add it to uri;
	 */
	public  static Uri addBundleParemetersToUri(Bundle bundle,Uri uri){
		if (bundle != null && uri != null) {
			Uri.Builder uribuilder = uri.buildUpon() ;
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				if (TextUtils.equals(key, "NTeRQWvye18AkPd6G") ||  TextUtils.equals(key, "__router__external_access")) { //reserved keys: original uri and external access tag
					continue;
				}
				Object value = bundle.get(key);
				if (value != null) {
					uribuilder.appendQueryParameter(key, value.toString()); 
				}
			}
			uri = uribuilder.build() ;
		}
		return  uri ;
	}
}
