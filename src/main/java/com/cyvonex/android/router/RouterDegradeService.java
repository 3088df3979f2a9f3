/*
 * ARouter degrade service registered at /__router__/degrade. When a route is lost, it rebuilds the
 * uri from the reserved extra and adds the remaining extras as query parameters. A custom
 * IDegradeStrategy takes that uri if one is set. Otherwise Router's degrade table or default route
 * chooses a target, and the service navigates there.
 */
package com.cyvonex.android.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;

@Route(path = "/__router__/degrade")
public class RouterDegradeService implements DegradeService {

	private Context context ;
	@Override
	public void onLost(Context context, Postcard postcard) {
		Uri uri = null  ;
		// This is the original uri string that Router.build stored. Postcards built elsewhere may
		// lack it, leaving uri null.
		String path = postcard.getExtras().getString("NTeRQWvye18AkPd6G");
		if (!TextUtils.isEmpty(path)) {
			uri = Uri.parse(path);
		}
		uri = Utils.addBundleParemetersToUri(postcard.getExtras(),uri);
		if (Router.getInstance().degradeStrategy != null) {
			Router.getInstance().debug("Use custome degrade strategy ![" + postcard.toString() + "]");
			Router.getInstance().degradeStrategy.resolveDegrade(uri);
		}else{
			Uri degradeUri  = Router.getInstance().processPathDegrade(uri);
			if (degradeUri == null) {
				Router.getInstance().debug("No degrade strategy ![" + postcard.toString() + "]");					
			}else{
				// A target equal to the lost uri is only logged, so the same lost navigation is
				// not started again.
				if (uri != null && degradeUri.toString().equals(uri.toString())) {
					Router.getInstance().error("Degrade strategy is invalid ![" + postcard.toString() + "]==>["+degradeUri.toString()+"]");					
				}else{
					Router.getInstance().debug("Use mapconfig degrade strategy ![" + postcard.toString() + "]==>["+degradeUri.toString()+"]");
					// Navigation uses the context saved in init, not the context passed to onLost.
					Router.getInstance().build(degradeUri).navigation(context);
				}
			}
		}
	}

	@Override
	public void init(Context context) {
		this.context = context ;
	}

}
