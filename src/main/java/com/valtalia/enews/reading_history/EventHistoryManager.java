/*
 * Keeps the reading history as a JSONArray of converted events, read from history.json when the
 * singleton is first created and rewritten whole after every change. addEntry converts and
 * appends, and clear replaces the array. Both then call persist while holding the instance lock,
 * so file writes happen one at a time.
 */
package com.valtalia.enews.reading_history;

import android.util.Log;

import com.valtalia.enews.protocol.files.FileBatchIO;
import com.valtalia.enews.protocol.files.FileManager;
import com.valtalia.enews.protocol.files.JsonFileBatchIO;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventHistoryManager {

    private static final String TAG = EventHistoryManager.class.getCanonicalName();

    private static EventHistoryManager mHistoryManager;
    private File file;
    private JSONArray elements = null;

    private EventHistoryManager() {
    }

    public static EventHistoryManager getInstance() {
        synchronized (EventHistoryManager.class) {
            if (mHistoryManager == null) {
                mHistoryManager = new EventHistoryManager();
                mHistoryManager.initialize();
            }
            return mHistoryManager;
        }
    }

    /**
     * Runs once, inside getInstance's class lock. A missing file, or one without an elements key,
     * yields an empty array. A file that fails to parse has its raw text logged and becomes a
     * RuntimeException.
     */
    private void initialize() {
        this.file = FileManager.getInstance().getFile("history.json");
        if (this.file.exists()) {
            try {
                JSONObject jsonObject = JsonFileBatchIO.read(this.file);
                if (jsonObject.has("elements")) {
                    this.elements = jsonObject.getJSONArray("elements");
                }
            } catch (JSONException e) {
                Log.e(TAG, this.file.getPath() + " : "
                        + "File contents that has JSONException : "
                        + FileBatchIO.readText(this.file));
                throw new RuntimeException("Could not parse history.json from '"
                        + this.file.getPath() + "'", e);
            }
        }
        if (this.elements == null) {
            this.elements = new JSONArray();
        }
    }

    /**
     * The synchronized block re-enters the lock already held by the public methods. The whole
     * array is written under an elements key. A write failure becomes a RuntimeException after the
     * caller has already changed the array in memory.
     */
    private void persist() {
        synchronized (this) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (this.elements != null) {
                    jsonObject.put("elements", this.elements);
                }
                JsonFileBatchIO.write(jsonObject, this.file);
            } catch (Exception e) {
                throw new RuntimeException("Could not persist '"
                        + this.file.getPath() + "'", e);
            }
        }
    }

    public synchronized void addEntry(CCIEventModelParent event, Converter converter) {
        JSONObject obj = null;
        try {
            // A JSONException from the converter is only logged, and then nothing is appended or
            // written.
            obj = converter.convert(event);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException during conversion from reading history" +
                    " model to json object. " + e.getStackTrace());
        }
        if (obj != null) {
            elements.put(obj);
            persist();
        }
    }

    public synchronized void clear(){
    	this.elements = new JSONArray();
    	persist();
    }
    
    public synchronized String getAsJsonString(){
    	// After clear this yields [] rather than an empty string.
    	if (this.elements==null){
    		return "";
    	}
    	else{
    		return this.elements.toString();
    	}
    }
}
