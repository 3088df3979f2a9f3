/*
 * Builds and sends "app_click" analytics events: a caller fills a Builder with a click id and any
 * optional fields, then passes it to sensorClick, which turns it into a JSONObject and hands it to
 * SensorsDataUtils.track with the application object. Only fields that were set end up as
 * properties in the event.
 */
package com.cyvonex.song.helper;

import com.cyvonex.sensors_data.SensorsDataUtils;
import com.cyvonex.song.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsClickHelper {

    private static final String EVENT = "app_click";

    private static final String PROPERTY_CLICK_ID = "click_id";
    private static final String PROPERTY_CLASS_ID = "app_class_id";
    private static final String PROPERTY_TYPE = "class_type";
    private static final String PROPERTY_COMBINE_TYPE = "combine_type";
    private static final String PROPERTY_STATUS_CODE = "app_status_code";
    private static final String PROPERTY_STATUS_DESCRIPTION = "app_status_description";
    private static final String SPEED = "speed";
    private static final String MODE = "mode";

    /**
     * A null builder is ignored and no event is tracked.
     */
    public static void sensorClick(Builder builder){
        if(builder!=null){
            SensorsDataUtils.track(BaseApplication.getApplication(), EVENT, builder.build());
        }
    }

    public static class Builder{

        private String clickId;
        private String classId;
        /**
         * Boxed Integer so an unset field stays null and is left out of the JSON, while type(0)
         * still sends 0.
         */
        private Integer type;
        private Integer combineType;
        private Integer statusCode;
        private String statusDescription;
        private Integer speed;
        private Integer mode;

        /**
         * The click id is required at construction but may still be null, in which case click_id
         * is omitted.
         */
        public Builder(String clickId) {
            this.clickId = clickId;
        }

        public Builder classId(String classId) {
            this.classId = classId;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder combineType(int combineType) {
            this.combineType = combineType;
            return this;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder statusDescription(String statusDescription) {
            this.statusDescription = statusDescription;
            return this;
        }
        
        /**
         * Unlike the int setters, speed and mode take Integer, so passing null clears a value set
         * earlier and drops the key.
         */
        public Builder speed(Integer speed){
            this.speed = speed;
            return this;
        }
        
        public Builder mode(Integer mode){
            this.mode = mode;
            return this;
        }

        /**
         * Writes each non-null field under its property key, e.g. new Builder("play").type(2)
         * yields {"click_id":"play","class_type":2}; a JSONException is swallowed, returning
         * whatever keys were put before it.
         */
        public JSONObject build() {
            JSONObject jsonObject = new JSONObject();
            try {
                if (clickId != null) {
                    jsonObject.put(PROPERTY_CLICK_ID, clickId);
                }
                if (classId != null) {
                    jsonObject.put(PROPERTY_CLASS_ID, classId);
                }
                if (type != null) {
                    jsonObject.put(PROPERTY_TYPE, type);
                }
                if (combineType != null) {
                    jsonObject.put(PROPERTY_COMBINE_TYPE, combineType);
                }
                if (statusCode != null) {
                    jsonObject.put(PROPERTY_STATUS_CODE, statusCode);
                }
                if (statusDescription != null) {
                    jsonObject.put(PROPERTY_STATUS_DESCRIPTION, statusDescription);
                }
                if(speed!=null){
                    jsonObject.put(SPEED, speed);
                }
                if(mode!=null){
                    jsonObject.put(MODE, mode);
                }
            } catch (JSONException e) {
            }
            return jsonObject;
        }
    }

}
