/*
 * Describes an installed application as a content item of type APP, adding package name, version
 * code and name, an install location and a category. Values come either from properties, with
 * defaults for absent keys, or from JSON, which writeToJson mirrors with the same keys. The
 * category type is taken only from properties and never goes to or from JSON. Items compare by
 * version code alone.
 */
package com.lenovo.content.item;

import android.util.SparseArray;

import com.lenovo.anyshare.sdk.internal.AppCategory;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentObject;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的ContentItem
 * 
 */
public class AppItem extends ContentItem {
    protected String        packageName;
    protected int           versionCode;
    protected String        versionName;
    protected AppCategoryLocation    categoryLocation;
    protected AppCategory.Type     categoryType;

    public AppItem(JSONObject jsonObject) throws JSONException {
        super(ContentType.APP, jsonObject);
    }

    public AppItem(ContentProperties properties) {
        super(ContentType.APP, properties);
    }

    @Override
    protected void readFromProperties(ContentProperties properties) {
        super.readFromProperties(properties);
        packageName = properties.getString("package_name", "");
        versionCode = properties.getInt("version_code", 0);
        versionName = properties.getString("version_name", "");
        // Both casts assume the stored object has the matching enum type; a value of another type
        // makes the cast throw ClassCastException.
        categoryLocation = (AppCategoryLocation) properties.getObject("category_location", AppCategoryLocation.UNKNOWN);
        categoryType = (AppCategory.Type) properties.getObject("category_type", AppCategory.Type.OTHER);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
    
    public AppCategoryLocation getCategoryLocation() {
        return categoryLocation;
    }

    public AppCategory.Type getCategoryType() {
        return categoryType;
    }

    /**
     * Orders items by version code only: 5 against 3 gives 2, so the first sorts after. Any
     * argument that is not an AppItem of type APP, null included, throws
     * UnsupportedOperationException.
     */
    @Override
    public int compareTo(ContentObject object) {
        if (!(object instanceof AppItem)) {
            throw new UnsupportedOperationException();
        }
        if (object.getContentType() != ContentType.APP) {
            throw new UnsupportedOperationException();
        }
        int targetVersionCode = ((AppItem) object).getVersionCode();
        return this.versionCode - targetVersionCode;
    }

    @Override
    protected void readFromJson(JSONObject jsonObject) throws JSONException {
        super.readFromJson(jsonObject);
        // Package name and version code are required, and reading them throws JSONException when
        // they are absent; version name and location are optional.
        packageName = jsonObject.getString("packagename");
        versionName = jsonObject.has("versionname") ? jsonObject.getString("versionname") : "";
        versionCode = jsonObject.getInt("versioncode");
        if (jsonObject.has("location")) {
            // A code with no matching constant, such as 7, yields null here rather than UNKNOWN.
            categoryLocation = AppCategoryLocation.fromCode(jsonObject.getInt("location"));
        } else {
            categoryLocation = AppCategoryLocation.UNKNOWN;
        }
    }

    @Override
    protected void writeToJson(JSONObject jsonObject) throws JSONException {
        super.writeToJson(jsonObject);
        jsonObject.put("packagename", packageName);
        jsonObject.put("versionname", versionName);
        jsonObject.put("versioncode", versionCode);
        // Skipping a null location keeps the output readable by readFromJson, which then falls
        // back to UNKNOWN.
        if (categoryLocation != null) {
            jsonObject.put("location", categoryLocation.getCode());
        }
    }

    public static enum AppCategoryLocation {

        UNKNOWN(0),
        SYSTEM(1),
        SDCARD(2),
        ZIP(3);

        /**
         * Filled once when the enum class initialises, after all constants exist, so fromCode can
         * look codes up without scanning values().
         */
        private static SparseArray<AppCategoryLocation> locationByCode;
        static {
            locationByCode = new SparseArray<AppCategoryLocation>();
            for (AppCategoryLocation location : AppCategoryLocation.values()) {
                locationByCode.put(location.code, location);
            }
        }

        private int code;

        private AppCategoryLocation(int code) {
            this.code = code;
        }

        public static AppCategoryLocation fromCode(int code) {
            // The boxed Integer is unboxed back to int for SparseArray.get, which returns null
            // when the code has no entry.
            return locationByCode.get(Integer.valueOf(code));
        }

        public int getCode() {
            return code;
        }
    }
}
