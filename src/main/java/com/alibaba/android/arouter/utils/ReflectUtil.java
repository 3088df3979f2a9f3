/*
 * Calls a method on a provider, choosing it from an "action" parameter that is read from the
 * postcard's uri query or, failing that, from its String-only extras. invokeProvider lets only
 * PROVIDER postcards through to providerCall. providerCall gets the key/value map from
 * readParameters and looks for a declared method named after the action whose parameters are all
 * String and each annotated with @Parameter. It then invokes that method with the value stored
 * under each annotation's name. Whenever a step finds nothing, the provider object itself is
 * returned instead of a method result.
 */
package com.alibaba.android.arouter.utils;

import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Parameter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;

public class ReflectUtil {
	
	/**
	 * invoke provider service
	 */
	public static Object invokeProvider(Postcard postcard){
		Object result = null;
		if (postcard == null) {
			return result;
		}
		//check type, a non-provider postcard is handed back unchanged
		RouteType type = postcard.getType();
		if (type != RouteType.PROVIDER) {
			return postcard;
		}
		try {
			result = providerCall(postcard);
		} catch (Exception e) {
			// A failing call is only printed, so the caller gets null.
			e.printStackTrace();
		}
		return result;
	}
	
	private static Object providerCall(Postcard postcard) throws InvocationTargetException, IllegalAccessException {
		Object result = null;
		if (postcard == null) {
			return result;
		}
		IProvider provider = postcard.getProvider();
		if(provider == null){
			return result;
		}
		//when no action can be resolved the provider itself is returned
		Uri uri = postcard.getUri();
		if (uri == null) {
			return provider;
		}
		HashMap<String, String> parameters = readParameters(postcard);
		if (parameters == null || parameters.isEmpty()) {
			return provider;
		}
		//check parameters action
		String action = parameters.get("action");
		if (android.text.TextUtils.isEmpty(action)) {
			return provider;
		}
		//get method and check method,method's parmeter types
		Class<?> clazz = provider.getClass();
		Method[] methods = clazz.getDeclaredMethods();
		if (methods == null || methods.length == 0) {
			return provider;
		}
		// One entry is the action itself. For {action, id, name} this gives 2, so only
		// two-parameter overloads qualify.
		int parametersSize = parameters.size() -1;
		Method method = null;
		for(Method m : methods){
			if (!m.getName().equals(action)) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			int typelen = types.length;
			Annotation[][] annotations = m.getParameterAnnotations();
			int annotationlen = annotations.length;
			// When only "action" is present, the first zero-argument method with that name is
			// taken without any annotation checks.
			if (typelen == 0 && parametersSize == 0) {
				method = m;
				break;
			}else if(parametersSize == typelen && typelen == annotationlen){
				// annotationTypeVerify returns false for an empty array, so zero-parameter methods
				// can only match through the branch above.
				if (annotationTypeVerify(annotations) && parameterTypeVerify(types)) {
					method = m;
					break;
				}
			}
		}
		if (method == null) {
			return provider;
		}
		//invoke method
		if (parametersSize == 0) {
			result = method.invoke(provider);
		}else{
			Annotation[][] annotations = method.getParameterAnnotations();
			int annotationlen = annotations.length;
			// Arguments are filled in declared parameter order. A @Parameter name absent from the
			// map passes null. For ?action=login&user=a&pwd=b and login(@Parameter(name="user")
			// String, @Parameter(name="pwd") String), args becomes ["a","b"].
			String[] args = new String[annotationlen];
			int index = 0;
			for(Annotation[] as : annotations){
				for (Annotation an : as) {
					if (an instanceof Parameter) {
						String key = ((Parameter)an).name();
						String value = parameters.get(key);
						args[index++] = value;
						break;
					} 
				}
			}
			try {
				// Reflection or target exceptions are caught here, so result stays null.
				result = method.invoke(provider,(Object[])args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Query parameters win. The extras are read only when the uri has no query names, and then
	 * only if every extra is a String. Otherwise null is returned, which makes providerCall fall
	 * back to the provider.
	 */
	private static HashMap<String,String> readParameters(Postcard postcard){
		HashMap<String,String> parameters = null ;
		if (postcard == null) {  
			return parameters;
		}else{
			IProvider provider = postcard.getProvider();
			if (provider == null) {
				return parameters;
			}
		}
		Uri uri = postcard.getUri();
		if (uri == null) {
			return parameters;
		}
		parameters = new HashMap<>();
		
		Set<String> keys = uri.getQueryParameterNames();
		if (keys == null || keys.size() == 0) {
			//continue check parameters of bundle
			Bundle bundle = postcard.getExtras();
			if (bundle.size() == 0) {
				return null;
			}
			Set<String> bundleKeys = bundle.keySet();
			//Verify all parameters type is String
			boolean allStrings =true;
			for(String key : bundleKeys){
				Object o = bundle.get(key);
				if (!(o instanceof String)) {
					allStrings = false;
					break;
				}
			}
			if (!allStrings) {
				return null;
			}
			for(String key : bundleKeys){
				//reserved keys are not passed on as parameters
				if (!android.text.TextUtils.equals(key, "wmHzgD4lOj5o4241") && !android.text.TextUtils.equals(key, "NTeRQWvye18AkPd6G")) {
					String value = bundle.getString(key);
					parameters.put(key, value);
				}
			}
			return parameters;
		}
		for(String key : keys){
			// If a name repeats in the query, getQueryParameter yields its first value and the map
			// holds one entry.
			String value = uri.getQueryParameter(key);
			parameters.put(key, value);
		}
		return parameters;
	}

	/**
	 * Types are compared by class name, and every type must be exactly String. An empty or null
	 * array passes.
	 */
	private static boolean parameterTypeVerify(Class<?>[] types){
		if (types == null || types.length == 0) {
			return true;
		}
		boolean result = false;
		for (Class<?> type : types) {
			if (!type.getName().equals(String.class.getName())) {
				return result;
			}
		}
		return true;
	}
	
	private static boolean annotationTypeVerify(Annotation[][] annotations){
		if (annotations == null || annotations.length == 0) {
			return false;
		}
		boolean result = true;
		for (Annotation[] as : annotations) {
			boolean hasParameter = false;
			for (Annotation an : as) {
				if (an instanceof Parameter) {
					hasParameter = true;
					break;
				}
			}
			if (!hasParameter) {
				return false;
			}
		}
		return result;
	}
}
