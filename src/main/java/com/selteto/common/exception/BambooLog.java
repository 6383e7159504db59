/*
 * Holds one error report entry (module, error type, tag, log text) stamped with its creation time
 * and a random int, and turns it to and from a JSON string. ErrorReporter builds one entry per
 * report, stores it and sends it. create rebuilds an entry from the text written by serialization,
 * so both must use the same keys. Two entries count as the same when time and random match,
 * whatever their text.
 */
package com.selteto.common.exception;

import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BambooLog {
    private static final String TAG = "BambooLog";
     private ErrorReporter.ErrorType errorType;
     private String model;
     private String tag;
     private String logs;
     private long time;
     private int random;
     private static final String SEPARATOR = "&";

    /**
     * Used by create, which fills the fields from JSON; time and random stay 0 until their keys
     * are read.
     */
    public BambooLog() {
    }

    public BambooLog(String model, ErrorReporter.ErrorType errorType, String tag, String logs) {
        this.model = model;
        this.errorType = errorType;
        this.tag = tag;
        this.logs = logs;
        this.time = System.currentTimeMillis();
        // A fresh Random per entry, so two entries made in the same millisecond still differ
        // unless the ints collide.
        this.random = new Random().nextInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BambooLog bambooLog = (BambooLog) o;
        // Model, type, tag and logs are ignored, so an entry read back by create equals the one it
        // was saved from as long as time and random survived.
        return time == bambooLog.time && random == bambooLog.random;
    }

    @Override
    public int hashCode() {

        return Objects.hash(time, random);
    }

    /**
     * A null field is left out of the JSON, since JSONObject.put with a null value removes the
     * key; create reads such a gap back only for tag.
     */
    public String serialization() {
        JSONObject object = new JSONObject();
        try {
            object.put("model", model);
            object.put("errorType", errorType);
            object.put("time", time);
            object.put("random", random);
            object.put("tag", tag);
            object.put("logs", logs);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return object.toString();
    }

    public static BambooLog create(String serialization) {
        // A missing tag stays null; any other missing field or a bad JSON string is caught below,
        // and a partly filled entry is still returned. An unknown errorType name throws
        // IllegalArgumentException, which is not caught here.
        if (serialization == null) return null;
        BambooLog log = new BambooLog();
        JSONObject object;
        try {
            object = new JSONObject(serialization);
            log.setModel(object.getString("model"));
            // Expects the constant's name, e.g. "CRASH", as written by serialization.
            log.setErrorType(ErrorReporter.ErrorType.valueOf(object.getString("errorType")));
            log.setTime(object.getLong("time"));
            log.setRandom(object.getInt("random"));
            log.setTag(object.optString("tag", null));
            log.setLogs(object.getString("logs"));
        } catch (JSONException e) {
           e.printStackTrace();
        }
        return log;
    }

    @Override
    public String toString() {
        // Leaves out tag and the possibly long logs text.
        return "BambooLog{" +
                "model='" + model + '\'' +
                ", errorType=" + errorType +
                ", time=" + time +
                ", random=" + random +
                '}';
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setErrorType(ErrorReporter.ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorReporter.ErrorType getErrorType() {
        return errorType;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public String getLogs() {
        return logs;
    }

    /**
     * Private, so only create can restore a saved time and random; code outside cannot change an
     * entry's identity after construction.
     */
    private void setTime(long time) {
        this.time = time;
    }

    private void setRandom(int random) {
        this.random = random;
    }

    public int getRandom() {
        return random;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
