package com.cyvonex.android.router;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class Router {

    private static class RouterHolder {
        public final static Router instance = new Router();
    }

    public static Router getInstance() {
        return RouterHolder.instance;
    }

    /**
     * ARouter.init runs before getInstance(), so the holder's constructor fetches an initialised
     * ARouter. A null or empty scheme keeps the default.
     */
    public static void init(Application application,String projectScheme){
        ARouter.init(application);
        if (!TextUtils.isEmpty(projectScheme)) {
            getInstance().projectScheme = projectScheme ;
        }
    }

    /**
     * Passing false changes nothing, so debug mode cannot be switched back off here.
     */
    public static void setDebug(boolean isDebugs){
        if (isDebugs) {
            ARouter.openDebug();
            ARouter.openLog();
            ARouter.printStackTrace();
        }
    }

    public static void setExcutor(ThreadPoolExecutor excutor){
        ARouter.setExecutor(excutor);
    }

    public static void setLogger(ILogger logger){
        ARouter.setLogger(logger);
    }

    /**
     * RouterPathReplaceService.packageUri applies this to uris that have no scheme.
     */
    String projectScheme = "cyvonex";

    IPathReplaceService pathReplaceService;
    IDegradeStrategy degradeStrategy;

    private HashMap<String, String> degradeServiceMap;
    private HashMap<String, String> replaceServiceMap;
    private String defaultDegradeStrategy;

    private ARouter _Router;

    private Router() {
        _Router = ARouter.getInstance();
    }

    public void setDegradeServiceMap(HashMap<String, String> degradeServiceMap,
                                     String defaultDegradeStrategy) {
        this.degradeServiceMap = degradeServiceMap;
        this.defaultDegradeStrategy = defaultDegradeStrategy;
    }

    public void setReplaceServiceMap(HashMap<String, String> replaceServiceMap) {
        this.replaceServiceMap = replaceServiceMap;
    }

    Uri processPathReplace(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (replaceServiceMap == null || replaceServiceMap.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(uri.getScheme()).append("://").append(uri.getAuthority()).append(uri.getPath());
        String targetRoute = replaceServiceMap.get(sb.toString());
        if (!TextUtils.isEmpty(targetRoute)) {
            uri = Uri.parse(targetRoute);
        }
        return uri;
    }

    /**
     * Every miss falls back to the default route, which is null when no default strategy was
     * given.
     */
    Uri processPathDegrade(Uri uri) {
        Uri tmp ;
        if (uri == null) {
            tmp = getDefaultDegradeRoute() ;
            return tmp;
        }
        if (degradeServiceMap == null || degradeServiceMap.isEmpty()) {
            tmp = getDefaultDegradeRoute() ;
            return tmp;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(uri.getScheme()).append("://").append(uri.getAuthority()).append(uri.getPath());
        String targetRoute = degradeServiceMap.get(sb.toString());
        if (!TextUtils.isEmpty(targetRoute)) {
            uri = Uri.parse(targetRoute);
        }else{
            uri = getDefaultDegradeRoute() ;
        }
        return uri;
    }

    Uri getDefaultDegradeRoute(){
        return TextUtils.isEmpty(defaultDegradeStrategy)
                ? null :  Uri.parse(defaultDegradeStrategy);
    }

    /**
     * user can custom path replace strategy
     */
    public void setPathReplaceService(IPathReplaceService pathReplaceService) {
        this.pathReplaceService = pathReplaceService;
    }

    /**
     * user can custom degrade strategy
     */
    public void setDegradeService(IDegradeStrategy degradeService) {
        this.degradeStrategy = degradeService;
    }

    /**
     * An empty path goes through build(Uri) with null and yields an empty postcard.
     */
    public Postcard build(String path) {
        Postcard p  ;
        if (TextUtils.isEmpty(path)) {
            p = build((Uri)null);
        }else{
            Uri uri = Uri.parse(path);
            p = build(uri);
        }
        return p ;
    }

    /**
     * Build postcard by uri
     */
    public Postcard build(Uri uri) {
        Postcard p = null ;
        if (uri == null) {
            // A null or empty uri gives a Postcard that ARouter did not build, carrying an empty
            // original-uri extra.
            p = Router.createEmptyPostCard(""); 
        }else if (TextUtils.isEmpty(uri.toString())) {
            p = Router.createEmptyPostCard(""); 
        }else{
            p = _Router.build(uri);
            // The original uri is kept so that degrade handling can rebuild it after a lost
            // navigation.
            p.withString("NTeRQWvye18AkPd6G", uri.toString());
        }
       return p;
    }

    /**
     * Creates an empty postcard that keeps the original uri under the reserved key.
     */
    public static Postcard createEmptyPostCard(String orginUri) {
        if (com.alibaba.android.arouter.utils.TextUtils.isEmpty(orginUri)) {
            orginUri = "";
        }
        Postcard p = new Postcard();
        p.withString("NTeRQWvye18AkPd6G", orginUri);
        return p;
    }

    /**
     * Pending interceptor stacks are discarded along with ARouter's state.
     */
    public void destory() {
        _Router.destroy();
        InterceptorCacheStack.getInstance().clear();
    }

    public void inject(Object o) {
        _Router.inject(o);
    }

    void debug(String msg) {
        _Router.logger.debug(_Router.logger.getDefaultTag(), msg);

    }

    void error(String msg){
        _Router.logger.error(_Router.logger.getDefaultTag(), msg);
    }

}
