/*
 * ARouter path replace service registered at /__router__/replace. forUri takes its uri from the
 * custom IPathReplaceService when one is set; otherwise from Router's replace table, or the
 * incoming uri when the table gives nothing. packageUri then normalises that uri to the project's
 * scheme and the router group authority. forString passes paths through unchanged.
 */
package com.cyvonex.android.router;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;
import com.alibaba.android.arouter.utils.TextUtils;

@Route(path = "/__router__/replace")
public class RouterPathReplaceService implements PathReplaceService {

	@Override
	public Uri forUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		if (Router.getInstance().pathReplaceService != null) {
			Uri  builderUri = Router.getInstance().pathReplaceService.doReplace(uri);
			Router.getInstance().debug("Use custom replace strategy ![" + uri.toString() + "]==>["+builderUri.toString()+"]");
			uri = packageUri(builderUri) ;
		}else{
			// A null result means no table is configured. A table miss returns the uri itself, and
			// both cases are then packaged.
			Uri replaceUri  = Router.getInstance().processPathReplace(uri);
			if (replaceUri == null) {
				Router.getInstance().debug("No replace strategy ![" + uri.toString() + "]");				
				uri = packageUri(uri);
			}else{
				Router.getInstance().debug("Use mapconfig replace strategy ![" + uri.toString() + "]==>["+replaceUri.toString()+"]");
				uri = packageUri(replaceUri);
			}
		}
		return uri;
	}

	@Override
	public String forString(String path) {
		return path ;
	}

	@Override
	public void init(Context context) {

	}

	private Uri packageUri(Uri uri){
		Uri.Builder ub = uri.buildUpon();			
		if(TextUtils.isEmpty(uri.getScheme())){
			ub = ub.scheme(Router.getInstance().projectScheme) ; 
		}
		if (TextUtils.isEmpty(uri.getHost())) {
			ub = ub.authority(R.ROUTER_GROUP_NAME) ;
		}else if (!uri.getHost().contains(".")) {
			ub = ub.path(uri.getHost()+uri.getPath()).authority(R.ROUTER_GROUP_NAME) ;
		}
		return ub.build();
	}
}
