/*
 * Keeps one Activity per string key, normally the class name, in a single shared map so screens
 * can be finished individually, all at once, or all but one. getInstance creates that instance
 * lazily on first call, and every later call returns the same map. Registering keeps the first
 * Activity stored under a key. The del methods finish activities before dropping them from the
 * map. delActivityKey only forgets the entry, which suits an Activity that is about to finish
 * itself.
 */
package com.fendevio.sdk.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Activity对象管理器
 * 此类保留activity类名与activit对象集合，便于对activity进行方便管理
 */
public class ActivityUtil {

    /**
     * Shared instance; it stays null until the first getInstance call.
     */
    private static ActivityUtil activityUtils;

    private final String TAG = "ActivityUtil";

    private Map<String, Activity> activityMap = new HashMap<String, Activity>();

    public static ActivityUtil getInstance(){
        if(activityUtils == null){
            activityUtils = new ActivityUtil();
        }
        return activityUtils;
    }
    /**
     * 添加activity对象保存
     * @param key   类名
     * @param value activity对象
     */
    public void addActivity(String key, Activity value) {
        // A key already present keeps its original Activity, so a second add under the same class
        // name is ignored.
        Activity activity = activityMap.get(key);
        if(activity == null)
            activityMap.put(key, value);
    }

    /**
     * 清空所有activity对象
     */
    public void clear(){
        activityMap.clear();
    }
    /**
     * 删除相应activity对象
     *
     * @param key 类名
     */
    public void delActivity(String key) {
        Activity activity = activityMap.get(key);
        // An Activity that is already finishing is only removed; any other is finished first, so
        // the map entry is dropped either way.
        if(activity != null){
            if(activity.isFinishing()){
                activityMap.remove(key);
            }else{
                activity.finish();
                activityMap.remove(key);
            }
        }
    }
    /**
     * 删除所有activity对象
     */
    public void delActivityAll() {
        // Removing through the iterator rather than the map lets entries be dropped while looping
        // without a ConcurrentModificationException.
        Iterator<Entry<String, Activity>> it = activityMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<String, Activity> entry = it.next();
            entry.getValue().finish();
            it.remove();
        }
    }

    /**
     * 删除相应key对象
     *
     * @param key 类名
     */
    public void delActivityKey(String key) {
        activityMap.remove(key);
    }

    /**
     * 结束键名与指定类名不同的所有activity，并清空集合
     *
     * @param key 不结束的activity类
     */
    public void delActivityOne(Class key) {

        Iterator<Entry<String, Activity>> it = activityMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<String, Activity> entry = it.next();
            // The Activity whose key equals the given class name survives the finish, but the
            // remove below still runs for it, so the map ends up empty.
            if(entry != null && !entry.getKey().equals(key.getName())){
                entry.getValue().finish();
            }
            it.remove();
        }
    }

}
