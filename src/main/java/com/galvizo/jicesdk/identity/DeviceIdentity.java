package com.galvizo.jicesdk.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

import com.galvizo.jicesdk.util.CookieCodec;
import com.galvizo.jicesdk.util.Hasher;

public class DeviceIdentity {
    static String idfa = "";
    private static String uuid = "";
    private static String installId = "";
    private static DeviceIds cachedIds = null;

    public static String readCookieFromStorage() {
        //如果SDCARD存在则直接读取读取SDCARD目录
        try {
            if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
                File exist = new File(Environment.getExternalStorageDirectory(), ".adm_cookie");

                String cookie = readFile(exist);
                if (TextUtils.isEmpty(cookie)) {
                    //遍历SDCARD下所有可读的目录，寻找cookie
                    File[] files = Environment.getExternalStorageDirectory().listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.isDirectory() && file.canRead()) {
                                File f = new File(file, ".adm_cookie");
                                cookie = readFile(f);
                                if (!TextUtils.isEmpty(cookie)) {
                                    return cookie;
                                }
                            }

                        }
                    }

                }
                return cookie;
            }

        } catch (Throwable uuee) {
            return null;
        }
        return null;
    }

    public static String getInstallId(Context context) {
        try {
            if(TextUtils.isEmpty(installId)){
                SharedPreferences sp = context.getSharedPreferences("pref.adm.cookie", Context.MODE_PRIVATE);
                if (sp != null) {
                    installId = sp.getString("it", null);
                    if(TextUtils.isEmpty(installId)){
                        installId = String.valueOf(System.currentTimeMillis());
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("it", installId);
                        editor.commit();
                    }
                }

            }
        }catch (Exception e){

        }
        return  installId;
    }

    private static String readAdmidBySource(Context context, int source) {
        switch (source) {
            case 1:
                //读取sharedPreferences source
                return readAdmidFromPrefs(context);
            case 2:
                return readCookieFromRoots();
            case 3:
                return readCookieFromStorage();

        }
        return null;
    }

    private static String getCachedId(Context context, String field) {
        if (cachedIds == null) {
            loadIds(context);
        }
        if (cachedIds != null) {
            if (field.equals("mac")) {
                return cachedIds.getDeviceMac();
            } else if (field.equals("imsi")) {
                return cachedIds.getImsi();
            } else if (field.equals("imei")) {
                return cachedIds.getImei();
            } else if (field.equals("androidID")) {
                return cachedIds.getAndroidId();
            } else if (field.equals("idfa")) {
                return cachedIds.getAndroidIDFA();
            } else if (field.equals("mac1")) {
                return cachedIds.getMac1();
            } else if (field.equals("uuid")) {
                return cachedIds.getUuid();
            }
        }
        return null;
    }

    public static String getOrCreateId(Context context, String field, String... orders) {
        String value = null;
        try {
            value = getCachedId(context, field);

            if (TextUtils.isEmpty(value)) {
                if (cachedIds == null) {
                    cachedIds = new DeviceIds();
                }
                if (field.equals("mac")) {
                    value = DeviceInfo.getMac(context);
                    cachedIds.setDeviceMac(value);
                } else if (field.equals("imei")) {
                    value = DeviceInfo.getImei(context);
                    cachedIds.setImei(value);
                } else if (field.equals("imsi")) {
                    value = DeviceInfo.getImsi(context);
                    cachedIds.setImsi(value);
                } else if (field.equals("androidID")) {
                    value = DeviceInfo.getAndroidId(context);
                    cachedIds.setAndroidId(value);
                } else if (field.equals("idfa")) {
                    if (TextUtils.isEmpty(idfa)) {
                        fetchIdfaAsync(context);
                    }
                    value = idfa;
                    cachedIds.setAndroidIDFA(value);
                } else if (field.equals("mac1")) {
                    value = DeviceInfo.getMac1();
                    cachedIds.setMac1(value);
                } else if (field.equals("uuid")) {
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = generateDeviceId(context);
                    }
                    value = uuid;
                    cachedIds.setUuid(value);
                }

                if (!TextUtils.isEmpty(value)) {
                    storeCookieField(context, field, value);//存入磁盘！！！！
                }
            }
        } catch (Throwable th) {
        }

        return value;

    }


    private static String readFile(File file) {
        String ret = null;
        FileInputStream fis = null;
        try {
            if (file != null && file.isFile() && file.exists()) {
                int size = Long.valueOf(file.length()).intValue();
                byte[] buffer = new byte[size];
                fis = new FileInputStream(file);
                fis.read(buffer);
                ret = new String(buffer);
                return ret;
            }
        } catch (Exception e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {

                }
            }
        }

        return null;
    }

    private static String computeAdmid(String mac, String imei, String androidId) {
        String admid = null;
        try {
            if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(imei) && !TextUtils.isEmpty(androidId)) {
                admid = Hasher.hash("android|" + mac + "|" + imei + "|" + androidId);
            }
        } catch (Exception e) {

        }
        return admid;
    }

    private static String getStringValue(JSONObject json, String key) {
        String value = "";
        try {
            value = json.optString(key);
        } catch (Exception e) {

        }
        return value;
    }

    private static void restoreIdsFromJson(Context context,JSONObject extendedJson) {

        // 1. 解析字段并处理异常
        String imsi = getStringValue(extendedJson, "imsi");
        String imei = getStringValue(extendedJson, "imei");
        String android_id = getStringValue(extendedJson, "androidID");
        String android_idfa = getStringValue(extendedJson, "idfa");
        String mac = getStringValue(extendedJson, "mac");
        String uuid = getStringValue(extendedJson, "uuid");
        String mac1 = getStringValue(extendedJson, "mac1");
        String admidstored = getStringValue(extendedJson, "admid");

        try {
            // 2. 尝试获取 admidstored
            if (TextUtils.isEmpty(admidstored)) {
                String tmpAdmid = computeAdmid(mac, imei, android_id);  // computeAdmid 不抛异常
                if (!TextUtils.isEmpty(tmpAdmid)) {
                    extendedJson.put("admid", tmpAdmid);
                    String encoded = CookieCodec.encode(urlEncode(extendedJson.toString()));
                    if (!TextUtils.isEmpty(encoded)) {
                        saveAdmidToPrefs(context,encoded);
                    }
                }
            } else {
                // 3. 校验 admidstored 一致性
                String tmpAdmid = computeAdmid(mac, imei, android_id);
                if (!TextUtils.isEmpty(tmpAdmid) && !tmpAdmid.equalsIgnoreCase(admidstored)) {
                    storeCookieField(context,"admid", "");
                    cachedIds = null;
                    return;
                }
            }

            // 4. 组装 cachedIds
            cachedIds = new DeviceIds();
            cachedIds.setImsi(imsi);
            cachedIds.setImei(imei);
            cachedIds.setAndroidId(android_id);
            cachedIds.setAndroidIDFA(android_idfa);
            cachedIds.setDeviceMac(mac);
            cachedIds.setUuid(uuid);
            cachedIds.setMac1(mac1);
        } catch (Exception e) {

        }
    }

    private static void writeFile(File file, String txt) {
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            fos = new FileOutputStream(file);
            fos.write(txt.getBytes());
        } catch (Exception e) {
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
        }
    }

    public static void writeCookieToRoots(String cookie) {
        try {
            if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
                //遍历根目录下所有的目录
                File[] roots = new File("/").listFiles();

                //删除之前存储的文件
                for (File file : roots) {
                    if (file.isDirectory() && file.canRead() && !file.getAbsolutePath().contains("/sdcard")) {
                        File f = new File(file, ".adm_cookie");
                        if (f != null && f.exists()) {
                            f.delete();
                        }
                    }

                }
                //找到所有存储位置
                Set<String> roots_set = new HashSet<String>();
                for (File file : roots) {
                    if (file.isDirectory() && file.canWrite() && !file.getAbsolutePath().contains("/sdcard") && !roots_set.contains(file.getAbsolutePath())) {
                        File f = new File(file, ".adm_cookie");
                        writeFile(f, cookie);
                        roots_set.add(file.getAbsolutePath());
                        if (roots_set.size() >= CookieConfig.MAX_COPIES) break;
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    public static String readCookieFromRoots() {

        try {
            if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
                //在遍历所有的目录，寻找key
                File[] roots = new File("/").listFiles();
                if (roots != null) {
                    for (File file : roots) {
                        if (file.isDirectory() && file.canRead() && !file.getAbsolutePath().contains("/sdcard")) {
                            String cookie = readFile(new File(file, ".adm_cookie"));
                            if (!TextUtils.isEmpty(cookie)) {
                                return cookie;
                            }
                        }

                    }
                }

            }
        } catch (Throwable e) {
        }

        return null;
    }


    public static String readAdmidFromPrefs(Context mContext) {
        try {
            SharedPreferences p = mContext.getSharedPreferences("pref.adm.cookie", Context.MODE_PRIVATE);
            if (p != null) {
                return p.getString("admid" ,null);
            }

        } catch (Exception e) {

        }
        return null;
    }

    private static String mergeCookieField(String oldValue, String field, String value) {
        String idnewvalue = "";


        try {
            JSONObject extendedJson = null;

            if (TextUtils.isEmpty(oldValue)) {
                extendedJson = new JSONObject();
            } else {
                try {
                    String json = CookieCodec.decode(oldValue);
                    if (json != null) {
                        json = urlDecode(json);
                        extendedJson = new JSONObject(json);
                    }
                } catch (Throwable e) {

                }
            }

            if (extendedJson == null) {
                extendedJson = new JSONObject();
            }
            extendedJson.put(field, value);


            String text = urlEncode(extendedJson.toString());
            if (text != null) {
                idnewvalue = CookieCodec.encode(text);
            }



        } catch (Exception e) {
            return "";
        }

        return idnewvalue;


    }

    private static void saveAdmidToPrefs(Context mContext,String admidmsg) {


        try {
            SharedPreferences p = mContext.getSharedPreferences("pref.adm.cookie", Context.MODE_PRIVATE);
            if (p != null) {
                SharedPreferences.Editor editor = p.edit();

                editor.putString("admid", admidmsg);
                editor.commit();
            }

        } catch (Exception e) {

        }

    }

    static void storeCookieField(Context context, String field, String value) {
        try {
            String oldValue = readAdmidFromPrefs(context);
            String idnewvalue = mergeCookieField(oldValue, field, value);
            //写入prefs
            if (!TextUtils.isEmpty(idnewvalue)) {
                saveAdmidToPrefs(context, idnewvalue);
            }

        } catch (Exception e) {

        }


    }

    static void storeCookieFieldToRoots(String field, String value) {
        try {
            String oldValue = readCookieFromRoots();
            String idnewvalue = mergeCookieField(oldValue, field, value);
            if (!TextUtils.isEmpty(idnewvalue)) {
                writeCookieToRoots(idnewvalue);
            }
        } catch (Exception e) {

        }
        try {
            String oldValue = readCookieFromStorage();
            String idnewvalue = mergeCookieField(oldValue, field, value);
            if (!TextUtils.isEmpty(idnewvalue)) {
                writeCookieToExternalStorage(idnewvalue);
            }
        } catch (Exception e) {

        }
    }

    private static String urlEncode(String value) {
        String ret = "";
        try {
            ret = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return ret;
    }

    private static void fetchIdfaAsync(Context context) {

        new Thread(new IdfaFetcher(context)).start();

    }

    private static String generateDeviceId(Context context) {
        try {
            String result = "";
            String imei = null;
            String androidID = null;
            String mac = null;
            String mac1 = null;
            String ifida = null;
            if (cachedIds != null) {
                imei = cachedIds.getImei();
                if (TextUtils.isEmpty(imei)) {
                    androidID = cachedIds.getAndroidId();

                    if (TextUtils.isEmpty(androidID)) {
                        mac = cachedIds.getDeviceMac();
                        if (TextUtils.isEmpty(mac)) {
                            mac1 = cachedIds.getMac1();
                            if (TextUtils.isEmpty(mac1)) {
                                ifida = cachedIds.getAndroidIDFA();
                            }
                        }
                    }

                }
            }
            // A fresh cache (created empty by getOrCreateId) holds no id, so ask the device then.
            if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(androidID) && TextUtils.isEmpty(mac) && TextUtils.isEmpty(mac1) && TextUtils.isEmpty(ifida)) {
                imei = DeviceInfo.getImei(context);
                if (TextUtils.isEmpty(imei)) {
                    androidID = DeviceInfo.getAndroidId(context);
                    if (TextUtils.isEmpty(androidID)) {
                        mac = DeviceInfo.getMac(context);
                        if (TextUtils.isEmpty(mac)) {
                            mac1 = DeviceInfo.getMac1();
                            if (TextUtils.isEmpty(mac1)) {
                                ifida = idfa;
                            }
                        }
                    }

                }
            }
            if (!TextUtils.isEmpty(imei)) {
                result = imei;
            } else if (!TextUtils.isEmpty(androidID)) {
                result = androidID;
            } else if (!TextUtils.isEmpty(mac)) {
                result = mac;
            } else if (!TextUtils.isEmpty(mac1)) {
                result = mac1;
            } else if (!TextUtils.isEmpty(ifida)) {
                result = ifida;
            }

            if (TextUtils.isEmpty(result)) {

                //随机生成一个device id, 规则如下：
                //1、13位毫秒数，变成16进制存入uuid；
                //再生成一个随机数（开头为1-19，后接8位0-9），变成16进制存入uuid；
                //uuid = 毫秒数.随机数
                long timeStamp = System.currentTimeMillis();  //毫秒数
                String timeStampHex = Long.toHexString(timeStamp);
                String hash = "";
                Random random = new Random();
                int randNum = random.nextInt(19) + 1; //1-19随机数
                hash += randNum;
                for (int i = 0; i < 8; i++) {
                    hash += random.nextInt(10);
                }//开头1-19，后接8位0-9的随机数
                long randMillHash = Long.parseLong(hash);
                hash = Long.toHexString(randMillHash);  //随机数转成16进制字符串
                result = timeStampHex + "." + hash;
            }
            return result;
        } catch (Exception e) {
        }
        return "";

    }

    private static String urlDecode(String value) {
        String ret = "";
        try {
            ret = URLDecoder.decode(value, "UTF-8");

        } catch (Exception e) {

        }
        return ret;

    }

    private static void loadIds(Context context) {
        try {
            // Only the app-private prefs: copies on shared storage can be read or forged by other apps.
            String value = readAdmidBySource(context, 1);
            if (!TextUtils.isEmpty(value)) {
                String json = CookieCodec.decode(value);
                if(json==null){
                    json = "";
                }else{
                    json = urlDecode(json);
                }

                if(!TextUtils.isEmpty(json)) {
                    restoreIdsFromJson(context,new JSONObject(json));
                }

            }


        } catch (Throwable e) {

        }

    }

    private static void writeCookieToExternalStorage(String cookie) {
        try {
            if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
                //在遍历所有的目录，寻找cookie
                File[] files = Environment.getExternalStorageDirectory().listFiles();
                //删除之前存储的文件
                for (File file : files) {
                    if (file.isDirectory() && file.canRead()) {
                        File f = new File(file, ".adm_cookie");
                        if (f != null && f.exists()) {
                            f.delete();
                        }
                    }

                }
                //尝试用sd card 路径
                String cookie_storage = Environment.getExternalStorageDirectory().getAbsolutePath();

                File f = new File(cookie_storage, ".adm_cookie");
                writeFile(f, cookie);

                Set<String> roots_set = new HashSet<String>();
                for (File file : files) {
                    if (file.isDirectory() && file.canWrite() && !file.getAbsolutePath().equalsIgnoreCase(cookie_storage) && !roots_set.contains(file.getAbsolutePath())) {
                        f = new File(file, ".adm_cookie");
                        writeFile(f, cookie);
                        roots_set.add(file.getAbsolutePath());
                        if (roots_set.size() >= CookieConfig.MAX_COPIES) break;
                    }
                }


            }
        } catch (Exception e) {

        }

    }


}
