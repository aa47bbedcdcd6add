/*
 * Gathers static helpers for the app's screens: short and long toasts, an MD5 hex digest, pulling
 * a four-character code out of an SMS text, the logged-in check that can open LoginActivity,
 * starting the Qupai recorder and handling what it returns, green keyword spans, and readers that
 * turn one JSON reply into entity lists. The readers share parse, which turns malformed JSON into
 * an empty object, so they add nothing instead of throwing. The two name lookups rebuild the
 * exam-room or university lists from log.txt on every call. Apart from the fixed JIBIE table,
 * nothing is kept between calls.
 */
package com.mivarex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.activity.video.FaBuVideoActivity;
import com.mivarex.entity.ArtTypeEntity;
import com.mivarex.entity.BaseArtTypeEntity;
import com.mivarex.entity.HotTeachersEntity;
import com.mivarex.entity.KaoChangEntity;
import com.mivarex.entity.UniversityEntity;
import com.teltaro.comment.Contant;
import com.teltaro.comment.RequestCode;
import com.teltaro.result.RecordResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the screens: toasts, the login check, the recorder start, keyword highlighting
 * and the readers of the home feed's reply that FamousTeacherFragment keeps in log.txt.
 */
public class Utils {

    /**
     * Grade names are indexed by level id minus one, so id 1 is the first entry and id 20 the
     * last; getJiBieFromKaochangId guards that range.
     */
    private static final String[] JIBIE = {"一级", "二级", "三级", "四级", "五级", "六级", "七级", "八级", "九级", "十级",
            "十一级", "十二级", "十三级", "十四级", "十五级", "十六级", "十七级", "十八级", "十九级", "二十级"};

    public static void shortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** The MD5 of a text, as 32 lower-case hex digits (passwords and SMS codes are sent so). */
    public static String stringToMD5(String string) {
        try {
            // A null text throws inside the try and, like an unavailable digest, comes back as a
            // null result.
            byte[] hash = java.security.MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xFF keeps negative bytes positive, so byte -1 prints as ff rather
                // than a sign-extended value. %02x pads small values, so 10 prints as 0a, and the
                // 16 bytes always give 32 digits.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The 4-digit code in an SMS text (the last one, if several), or "". */
    public static String getDynamicPassword(String str) {
        // The class also takes dots, so a run such as 12.5 is one four-character match. Runs of
        // any other length are passed over.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[0-9\\.]+").matcher(str);
        String dynamicPassword = "";
        // Every match is scanned, and a later four-character one overwrites an earlier one: in
        // "code 1234, ref 5678, 5 min" the result is 5678, and with no such run the result stays
        // "".
        while (m.find()) {
            if (m.group().length() == 4) {
                dynamicPassword = m.group();
            }
        }
        return dynamicPassword;
    }

    /** True when nobody is logged in ("0" or empty user id). */
    public static boolean checkUserIdIsInValid() {
        String myId = SharedPrefer.getUserId();
        // An empty id or the literal "0" both mean logged out; any other value, even one that is
        // not a number, counts as logged in.
        return myId.length() <= 0 || myId.equals("0");
    }

    /** Opens the login screen and returns true when nobody is logged in. */
    public static boolean checkIfNeedToGoRegister(Context context) {
        if (checkUserIdIsInValid()) {
            Intent intent = new Intent(context, LoginActivity.class);
            // The caller gets true and should stop its own action, since the user is now on the
            // login screen.
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /** Opens the recorder; its result comes back to the activity's onActivityResult. */
    public static void recordVideo(Context context, int waterMarkPosition) {
        // Without a registered QupaiService the method only shows a toast and returns.
        QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
        if (null == teltaroService) {
            Toast.makeText(context, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
            return;
        }
        VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                .setOutputDurationLimit(600.0F)
                .setOutputVideoBitrate(Contant.DEFAULT_BITRATE)
                .setHasImporter(true)
                .setWaterMarkPath(Contant.WATER_MARK_PATH)
                .setWaterMarkPosition(waterMarkPosition)
                .setHasEditorPage(false)
                .build();
        // The session has to be initialised with these settings before the record page is shown.
        teltaroService.initRecord(info);
        final Context ctx = context;
        // The cast means context must be an Activity. The page answers with request code
        // RECORDE_SHOW, which handOnRecording checks.
        teltaroService.showRecordPage((Activity) context, RequestCode.RECORDE_SHOW, false, new FailureCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(ctx, "onFailure:" + msg + "CODE" + code, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * An older screen's recording: a clip of 10 s or more goes to the publish screen (true); a
     * shorter one is deleted from the drafts and recorded again.
     */
    public static boolean handOnRecording(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any other request, or a recording that did not end with RESULT_OK, is reported as not
        // handled and left to the caller.
        if (requestCode != RequestCode.RECORDE_SHOW || resultCode != Activity.RESULT_OK) {
            return false;
        }
        RecordResult result = new RecordResult(data);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(result.getPath());
        String videoTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration is in milliseconds and integer division truncates, so 9999 ms counts as 9 s
        // and is rejected, while 10000 ms passes.
        if (Integer.valueOf(videoTime) / 1000 < 10) {
            Toast.makeText(activity, "发布作品不能少于10秒钟哦", Toast.LENGTH_LONG).show();
            // The short clip is removed from the drafts before the recorder is reopened with
            // watermark position 1.
            AlibabaSDK.getService(QupaiService.class).deleteDraft(activity.getApplicationContext(), data);
            recordVideo(activity, 1);
            return false;
        }
        ArrayList<String> list = new ArrayList<String>();
        // Takes thumbnail entries 1 through 8, eight paths in all; entry 0 is not passed on.
        for (int i = 1; i <= 8; i++) {
            list.add(result.getThumbnail()[i]);
        }
        Intent intent = new Intent(activity, FaBuVideoActivity.class);
        intent.putStringArrayListExtra("list", list);
        intent.putExtra("path", result.getPath());
        intent.putExtra("intentType", 1);
        activity.startActivity(intent);
        return true;
    }

    /** The text with every occurrence of key in green. */
    public static SpannableStringBuilder highlight(String text, String key) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // A null text gives an empty builder, and a null or empty key returns the text unstyled,
        // which also keeps the indexOf loop from never advancing.
        if (text == null || key == null || key.length() == 0) {
            return builder;
        }
        int start = text.indexOf(key);
        while (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(Color.rgb(43, 182, 115)), start, start + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search restarts after the end of each match, so matches never overlap: in "aaaa"
            // the key "aa" colours 0–2 and 2–4, in "aaa" only 0–2.
            start = text.indexOf(key, start + key.length());
        }
        return builder;
    }

    /**
     * Returns the map's key view, so later changes to the map show through it.
     */
    public static Collection getMapKey(Map map) {
        return map.keySet();
    }

    /** "artTypeMap" of the home reply: artList_N → sub-categories. */
    public static void getArtTypeMap(String json, Map<String, List<ArtTypeEntity>> map) {
        JSONObject job = parse(json).optJSONObject("artTypeMap");
        if (job == null) {
            return;
        }
        // Keys are looked up by number from 1 up to the object's size, so an object of three
        // entries is read as artList_1 to artList_3. A key outside that pattern is never read, and
        // a number with no value still gets an empty list in the map.
        for (int i = 1; i < job.length() + 1; i++) {
            List<ArtTypeEntity> list = new ArrayList<ArtTypeEntity>();
            JSONArray array = job.optJSONArray("artList_" + i);
            // A missing or non-array value leaves that list empty. Fields absent from an item read
            // as 0 or "" through the opt getters.
            for (int j = 0; array != null && j < array.length(); j++) {
                JSONObject obj = array.optJSONObject(j);
                ArtTypeEntity entity = new ArtTypeEntity();
                entity.setArtType(obj.optInt("artType"));
                entity.setId(obj.optInt("id"));
                entity.setName(obj.optString("name"));
                list.add(entity);
            }
            map.put("artList_" + i, list);
        }
    }

    /** "baseArtTypeList" of the home reply: the main categories. */
    public static void getArtList(String json, List<BaseArtTypeEntity> list) {
        // Appends to the caller's list without clearing it, so calling twice with one reply lists
        // every category twice.
        JSONArray array = parse(json).optJSONArray("baseArtTypeList");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            BaseArtTypeEntity entity = new BaseArtTypeEntity();
            entity.setId(obj.optInt("id"));
            entity.setName(obj.optString("name"));
            list.add(entity);
        }
    }

    /** "kaoChangMap" of the home reply: kaoList_N → exam rooms. */
    public static void getKaoChangList(String json, Map map) {
        JSONObject job = parse(json).optJSONObject("kaoChangMap");
        if (job == null) {
            return;
        }
        // Uses the same numbering as getArtTypeMap with kaoList_ keys; the raw map receives
        // List<KaoChangEntity> values.
        for (int i = 1; i < job.length() + 1; i++) {
            List<KaoChangEntity> list = new ArrayList<KaoChangEntity>();
            JSONArray array = job.optJSONArray("kaoList_" + i);
            for (int j = 0; array != null && j < array.length(); j++) {
                JSONObject obj = array.optJSONObject(j);
                KaoChangEntity entity = new KaoChangEntity();
                entity.setId(obj.optInt("id"));
                entity.setName(obj.optString("name"));
                entity.setSubArtType(obj.optInt("subArtType"));
                entity.setLevelEndId(obj.optInt("levelEndId"));
                entity.setLevelStartId(obj.optInt("levelStartId"));
                list.add(entity);
            }
            map.put("kaoList_" + i, list);
        }
    }

    /** "kaoUniversityMap" of the home reply: kaoUniversityList_N → universities. */
    public static void getUniversityList(String json, Map map) {
        JSONObject job = parse(json).optJSONObject("kaoUniversityMap");
        if (job == null) {
            return;
        }
        for (int i = 1; i < job.length() + 1; i++) {
            List<UniversityEntity> list = new ArrayList<UniversityEntity>();
            JSONArray array = job.optJSONArray("kaoUniversityList_" + i);
            for (int j = 0; array != null && j < array.length(); j++) {
                JSONObject obj = array.optJSONObject(j);
                UniversityEntity entity = new UniversityEntity();
                entity.setId(obj.optInt("id"));
                entity.setName(obj.optString("name"));
                list.add(entity);
            }
            map.put("kaoUniversityList_" + i, list);
        }
    }

    public static void getHotWordsList(String json, List<String> list) {
        // hotWords may arrive as an array or as a string holding one; the array helper accepts
        // both.
        JSONArray array = array(parse(json), "hotWords");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
    }

    public static void getHotTeachers(String json, List<HotTeachersEntity> list) {
        JSONArray array = array(parse(json), "hotTeachers");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            HotTeachersEntity entity = new HotTeachersEntity();
            entity.setNickName(obj.optString("nickName"));
            entity.setImgUri(obj.optString("imgUri"));
            entity.setTeacherId(obj.optInt("teacherId"));
            entity.setArtType(obj.optInt("artType"));
            entity.setLevelName(obj.optString("levelName"));
            list.add(entity);
        }
    }

    /** The name of the exam room with this id, from the stored home reply. */
    public static String getKaoChangNameFromKaochangId(int kaochangId) {
        // The whole stored reply is reread and reparsed on each call. A missing file or an unknown
        // id gives "".
        String json = SDCardUtil.ReadStoragePublic("log.txt");
        if (json != null) {
            Map<String, List<KaoChangEntity>> map = new java.util.HashMap<String, List<KaoChangEntity>>();
            getKaoChangList(json, map);
            // HashMap order is not fixed, so if two lists hold the same id, which of their names
            // is returned is not defined.
            for (List<KaoChangEntity> list : map.values()) {
                for (KaoChangEntity entity : list) {
                    if (entity.getId() == kaochangId) {
                        return entity.getName();
                    }
                }
            }
        }
        return "";
    }

    /** The name of the university with this id, from the stored home reply. */
    public static String getSchoolNameFromKaochangId(int universityId) {
        String json = SDCardUtil.ReadStoragePublic("log.txt");
        if (json != null) {
            Map<String, List<UniversityEntity>> map = new java.util.HashMap<String, List<UniversityEntity>>();
            getUniversityList(json, map);
            for (List<UniversityEntity> list : map.values()) {
                for (UniversityEntity entity : list) {
                    if (entity.getId() == universityId) {
                        return entity.getName();
                    }
                }
            }
        }
        return "";
    }

    /** The grade name (一级 … 二十级) of a level id. */
    public static String getJiBieFromKaochangId(int levelId) {
        // For example, 3 gives 三级, while 0, negative ids and 21 or more give "".
        return levelId >= 1 && levelId <= JIBIE.length ? JIBIE[levelId - 1] : "";
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON yields an empty object, so callers find no fields and add nothing.
            return new JSONObject();
        }
    }

    /** An array field, given either as a JSON array or as a string holding one. */
    private static JSONArray array(JSONObject job, String key) {
        JSONArray array = job.optJSONArray(key);
        // optString gives "" for a missing key, so a missing value, or one that is neither a list
        // nor a string starting with [, returns null. A string that starts with [ but does not
        // parse also returns null, while "[\"a\",\"b\"]" becomes a two-element array.
        if (array == null && job.optString(key).startsWith("[")) {
            try {
                array = new JSONArray(job.optString(key));
            } catch (JSONException e) {
                return null;
            }
        }
        return array;
    }
}
