/*
 * Stand-in for the uzmap module engine's UZModuleContext (host program): one script call, holding
 * its JSON arguments. Results go back to whoever made the call: they are kept in order, and the
 * host's part may subclass it to pass them on.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UZModuleContext extends JSONObject {
    private final List<JSONObject> results = new ArrayList<>();

    public UZModuleContext(String json) throws JSONException {
        super(json);
    }

    /**
     * @param delete true when the call ends with this result, false to keep the callback
     */
    public void success(JSONObject ret, boolean delete) {
        results.add(ret);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        try {
            results.add(new JSONObject(ret == null ? "{}" : ret.toString()).put("err", err));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What has come back to the caller so far, in order; an error's err object stands under "err".
     */
    public List<JSONObject> results() {
        return results;
    }
}
