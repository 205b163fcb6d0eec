/*
 * Builds a registry of module services: each service interface's canonical name maps to an
 * implementation class name, and init loads, instantiates and initialises one instance per entry
 * and stores it under that interface name. getService looks instances up by interface class, so it
 * returns an instance only after init has run. If the mapped class cannot be loaded, init tries a
 * fallback class named after the interface itself, and throws if that also fails.
 */
package com.telmeno.core.base.services;

import android.app.Application;

import androidx.annotation.NonNull;

import com.telmeno.core.base.services.base.IModuleService;
import com.telmeno.core.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ModuleService {

    /**
     * Keys are interface canonical names and values are implementation class names loaded by
     * reflection; the static block fills it and the rest of the class only reads it.
     */
    private static final Map<String, String> implClassNames;


    static {
        implClassNames = new HashMap<>();
        implClassNames.put(IModuleSceneAdService.class.getCanonicalName(), unnamed.StringDecoder.decode(""));
        implClassNames.put(ISdkConfigService.class.getCanonicalName(), unnamed.StringDecoder.decode(""));
        implClassNames.put(IUserService.class.getCanonicalName(), unnamed.StringDecoder.decode(""));
        implClassNames.put(ISupportService.class.getCanonicalName(), unnamed.StringDecoder.decode(""));
        implClassNames.put(IWeChatService.class.getCanonicalName(), unnamed.StringDecoder.decode(""));
        implClassNames.put(IAliSdkService.class.getCanonicalName(), unnamed.StringDecoder.decode(""));
        implClassNames.put(IInnerBuyService.class.getCanonicalName(), unnamed.StringDecoder.decode(""));
    }

    
    /**
     * Filled only by init and keyed like implClassNames; whether it is empty is what stops init
     * from running a second time.
     */
    private static final Map<String, IModuleService> serviceInstances = new HashMap<>();


    @NonNull
    private static IModuleService instantiateService(String className){
        // Fallback class name is the interface's canonical name followed by a decoded suffix.
        String dummy = className + unnamed.StringDecoder.decode("");
        IModuleService service;
        try{
            Class<?> clazz = Class.forName(dummy);
            // newInstance needs an accessible no-arg constructor, and the cast fails for a class
            // that does not implement IModuleService; the catch handles either case.
            service = (IModuleService) clazz.newInstance();
        }catch (Exception e){
            e.printStackTrace();
            // Rethrown unchecked so that a missing fallback aborts init instead of storing a null
            // service.
            throw new IllegalStateException(unnamed.StringDecoder.decode("") + dummy + unnamed.StringDecoder.decode("") + className + unnamed.StringDecoder.decode("") + e.getMessage());
        }
        return service;
    }


    @NonNull
    public static <T extends IModuleService> T getService(Class<T> serviceClass){
        // The cast is unchecked because of erasure; an interface that init never stored gives null
        // from the map lookup.
        return (T) serviceInstances.get(serviceClass.getCanonicalName());
    }

    
    public static void init(Application context) {
        // Once any service is stored, later calls return here, even if an earlier run threw
        // partway through.
        if(!serviceInstances.isEmpty()){
            return;
        }
        // Services are initialised in HashMap iteration order, which does not follow the order of
        // the put calls.
        for(Map.Entry<String, String> entry: implClassNames.entrySet()){
            String key = entry.getKey();
            String className = entry.getValue();
            IModuleService service = null;
            try{

                Class<?> clazz = Class.forName(className);
                service = (IModuleService) clazz.newInstance();
            }catch (Exception e) {
                // The fallback's IllegalStateException is not caught here, so it propagates out of
                // init and skips the entries that remain.
                LogUtils.logw(null, unnamed.StringDecoder.decode("") + className + unnamed.StringDecoder.decode(""));
                service = instantiateService(key);
            }
            // A service is stored only after its own init returns, so getService never hands out
            // one whose init threw.
            service.init(context);
            serviceInstances.put(key, service);
        }
    }
}
