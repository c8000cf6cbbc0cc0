/*
 * Keeps cloud configuration in one multi-process MMKV store and serves reads from it. fetchConfig
 * reads a JSON file on a pool thread and hands it to updateLocalConfig. That method writes each
 * entry through MmkvConfigHelper, then removes the keys the pass did not write. refreshConfig
 * starts this for the file in the app's private config directory. Reads go per key through
 * getConfigValue, or per section through getRawValue and getConfigInfos, all against the
 * singleton's single store opened in its constructor.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarivik.cloudconfig.debug.DebugConfig;
import com.drarivik.cloudconfig.env.CloudConfigEnv;
import com.drarivik.cloudconfig.model.ConfigInfo;
import com.drarivik.cloudconfig.util.CloudConfigLog;
import com.drarivik.cloudconfig.util.JsonFileUtils;
import com.drarivik.cloudconfig.util.MmkvConfigHelper;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudConfigCache {
    /**
     * volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile CloudConfigCache instance;
    private MMKV mmkv = null;
    private CloudConfigCache() {
        initMmkv();
    }

    public static CloudConfigCache getInstance() {
        if (instance == null) {
            synchronized (CloudConfigCache.class) {
                if (instance == null) {
                    instance = new CloudConfigCache();
                }
            }
        }
        return instance;
    }

    private void initMmkv() {
        if (mmkv == null) {
            // Multi-process mode lets other processes of the app open the same store by this ID
            // and see its writes.
            mmkv = MMKV.mmkvWithID(CloudConfigEnv.getStoragePrefix() + "_cloudmsgadv", MMKV.MULTI_PROCESS_MODE);
        }
    }

    public String getConfigValue(Integer funcType, String section, String key) {
        String mmkey = MmkvConfigHelper.buildKey(funcType, section, key);
        // An absent key yields null rather than any default, so callers such as ConfigValueReader
        // can apply their own fallback.
        if(!mmkv.containsKey(mmkey)){
            return null;
        }
        String value = mmkv.getString(mmkey, null);
        CloudConfigLog.log("cloudconfig_getData","func_type="+funcType+"\r\n section="+section+"\r\n key="+key+"\r\n mmkey="+mmkey+"\r\n value="+value);
        return value;
    }

    public List<ConfigInfo> getConfigInfos(Integer funcType, String section) {
        String data = getRawValue(funcType, section);
        if(data == null) {
            CloudConfigLog.log("cloudconfig_infoList", "func_type=" + funcType + "\r\n section=" + section + "\r\n data=" + data);
            // Returns null, not an empty list, when the section has no stored data.
            return null;
        }
        int priority = getPriority(funcType, section);

        // The whole section data becomes one ConfigInfo with an empty id, so a non-null result
        // always holds exactly one entry.
        ConfigInfo info = new ConfigInfo();
        info.setId("");
        info.setFuncType(funcType);
        info.setPriority(priority);
        info.setSection(section);
        info.setKeyValue(data);
        List<ConfigInfo> infoList = new ArrayList<>();
        infoList.add(info);

        CloudConfigLog.log("cloudconfig_infoList","func_type="+funcType+"\r\n section="+section+"\r\n data="+data);
        return infoList;
    }

    private int getPriority(Integer funcType, String section) {
        return MmkvConfigHelper.getPriority(mmkv, funcType, section);
    }

    public String getRawValue(Integer funcType, String section) {
        String value = MmkvConfigHelper.getSectionData(mmkv, funcType, section);
        CloudConfigLog.log("cloudconfig_getData2","func_type="+funcType+"\r\n section="+section+",key=\r\n value="+ value);
        return value;
    }


    /**
     * Saves every entry of "data", then deletes keys not written in this pass. A null object, or a
     * missing or empty array, leaves the store unchanged; an entry that fails to parse ends the pass
     * and deletes nothing.
     */
    public synchronized void updateLocalConfig(JSONObject jsonObject) {
        if(jsonObject == null) {
            return;
        }

        // curKeys is filled before any write, so it holds only keys that existed before this pass;
        // validKeys collects the keys the save helpers report writing.
        List<String> curKeys = new ArrayList<>();
        List<String> validKeys = new ArrayList<>();
        try {
            // collect all current local keys
            String[] keys = mmkv.allKeys();
            if(keys != null){
                curKeys.addAll(Arrays.asList(keys));

            }

            // fetch and update config by "data" field
            JSONArray array = jsonObject.optJSONArray("data");

            if(array == null || array.length() == 0) {
                // Clearing curKeys makes the finally block, which still runs after this return,
                // remove nothing.
                curKeys.clear();
                return;
            }


            for(int i=0; i<array.length(); i++) {
                // getJSONObject on a non-object entry, or get on a missing "key_value", throws,
                // ending the loop in the catch below with earlier entries already saved.
                JSONObject obj = array.getJSONObject(i);
                ConfigInfo info = new ConfigInfo();
                info.setId(obj.optString("id", ""));
                // optInt yields 0 for a missing or non-numeric field.
                info.setFuncType(obj.optInt("func_type"));
                info.setPriority(obj.optInt("priority"));
                info.setSection(obj.optString("section"));
                info.setKeyValue(obj.get("key_value").toString());

                // The helper judges the value text to choose between storing it as individual keys
                // or as one section value.
                if(MmkvConfigHelper.isKeyValueData(info.getKeyValue())){
                    List<String> vKeys = MmkvConfigHelper.saveKeyValueConfig(mmkv,info);
                    validKeys.addAll(vKeys);

                } else {
                    List<String> vKeys = MmkvConfigHelper.saveSectionConfig(mmkv,info);
                    validKeys.addAll(vKeys);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // an unfinished pass wrote only some keys, so none of the others is stale
            curKeys.clear();
        } finally {
            // remove local keys that are no longer present in the config
            Collection<String> staleKeys = getStaleKeys(curKeys,validKeys);
            MmkvConfigHelper.removeKeys(mmkv,staleKeys);
            if(DebugConfig.isDebug()){
                // Debug-only log of one fixed section, read back after the update.
                String sdata =  "updataLocalConfig--->" + getRawValue(3, "1");
                CloudConfigLog.log("cloudconfig_update",sdata);
            }
        }

    }

    /**
     * Subtracts validKeys from all in place and returns that same list; a null all gives null and
     * a null validKeys removes nothing.
     */
    private Collection<String> getStaleKeys(List<String> all, List<String> validKeys) {
        if(all == null){
            return null;
        }
        if(validKeys == null){
            return all;
        }
        for (int i = 0; i < validKeys.size(); i++) {
            String key = validKeys.get(i);
            if(!TextUtils.isEmpty(key)){
                // Empty keys are skipped, and each valid key removes one matching entry from the
                // list.
                all.remove(key);
            }
        }
        return all;
    }


    public void fetchConfig(String fileName) {
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        // The read and update run off the caller's thread; because updateLocalConfig is
        // synchronized, overlapping fetches apply one at a time.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = JsonFileUtils.readJsonFromFile(fileName);
                updateLocalConfig(jsonObject);
            }
        });
    }

    public void refreshConfig() {
        // If building the path failed it is "", and fetchConfig returns without reading anything.
        fetchConfig(getConfigFilePath());
    }

    public boolean isCacheEmpty() {
        // Counts every key in the store, whatever section or func type it belongs to.
        return mmkv.count()==0;
    }

    public String getConfigFilePath() {
        try {
            Context context = CloudConfigEnv.getContext();
            // getDir creates the directory when it does not exist yet.
            File configDir = context.getDir("deep_cloud_config", Context.MODE_PRIVATE);
            String absolutePath = configDir.getAbsolutePath();
            return absolutePath + File.separator + "cloudmsgadv.json";
        } catch (Exception e) { }
        // Any exception while building the path ends up here as an empty path.
        return "";
    }
}
