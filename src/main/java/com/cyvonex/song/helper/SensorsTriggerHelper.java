/*
 * Sends "app_trigger" analytics events in the same way click events are sent: a Builder collects a
 * trigger id and optional class, type and status fields, build() converts the set ones to a
 * JSONObject, and sensorTrigger passes it to SensorsDataUtils.track.
 */
package com.cyvonex.song.helper;

import com.cyvonex.sensors_data.SensorsDataUtils;
import com.cyvonex.song.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsTriggerHelper {

    private static final String EVENT = "app_trigger";

    /**
     * The constructor argument is sent under "trigger_id", not "click_id".
     */
    private static final String PROPERTY_TRIGGER_ID = "trigger_id";
    private static final String PROPERTY_CLASS_ID = "app_class_id";
    private static final String PROPERTY_TYPE = "class_type";
    private static final String PROPERTY_COMBINE_TYPE = "combine_type";
    private static final String PROPERTY_STATUS_CODE = "app_status_code";
    private static final String PROPERTY_STATUS_DESCRIPTION = "app_status_description";

    /**
     * Does nothing for a null builder; the JSON is built only when this is called.
     */
    public static void sensorTrigger(Builder builder) {
        if(builder != null){
            SensorsDataUtils.track(BaseApplication.getApplication(), EVENT, builder.build());
        }
    }

    public static class Builder {

        private String triggerId;
        private String classId;
        /**
         * Integer fields stay null until their setter runs, which is how build() tells an unset
         * value from 0.
         */
        private Integer type;
        private Integer combineType;
        private Integer statusCode;
        private String statusDescription;

        /**
         * A null trigger id is accepted and simply leaves trigger_id out of the event.
         */
        public Builder(String triggerId) {
            this.triggerId = triggerId;
        }

        public Builder classId(String classId) {
            this.classId = classId;
            return this;
        }

        /**
         * Setters take int and box it, so once set a numeric field can't be cleared through the
         * builder.
         */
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
         * Adds only non-null fields; e.g. new Builder("banner").statusCode(200) gives
         * {"trigger_id":"banner","app_status_code":200}. A JSONException is caught and ignored, so
         * the object keeps the keys added before it.
         */
        public JSONObject build() {
            JSONObject jsonObject = new JSONObject();
            try {
                if (triggerId != null) {
                    jsonObject.put(PROPERTY_TRIGGER_ID, triggerId);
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
            } catch (JSONException e) {
            }
            return jsonObject;
        }
    }

}
