/*
 * Read-only view over one JSON object of the playlist's media array. Each getter looks up one
 * fixed key with optString, so a number such as 10 comes back as the text "10". Nothing is parsed
 * or cached, so later changes to the wrapped JSONObject show through.
 */
package app.core.common.data;

import org.json.JSONObject;

/**
 * One object of the playlist's "Media" array. An absent field reads as ""; Headers keeps its JSON
 * text.
 */
public class MediaItem
{
    /**
     * Stored as passed in; every getter reads it on each call.
     */
    private final JSONObject json;

    public MediaItem(JSONObject json)
    {
        this.json = json;
    }

    public String getMediaNo()
    {
        return json.optString("MediaNo");
    }

    public String getName()
    {
        return json.optString("MediaName");
    }

    public String getUrl()
    {
        return json.optString("MediaUrl");
    }

    public String getType()
    {
        return json.optString("MediaType");
    }

    public String getPlayer()
    {
        return json.optString("Player");
    }

    public String getPlayerControl()
    {
        return json.optString("PlayerControl");
    }

    public String getHeaders()
    {
        // PlayerUtils.requestHeaders, used by both playback and LinkResolver, parses this text
        // back into header pairs.
        return json.optString("Headers");
    }

    public String getUserAgent()
    {
        return json.optString("UserAgent");
    }

    public String getCategoryId()
    {
        return json.optString("CategoryId");
    }

    public String getLogo()
    {
        return json.optString("Logo");
    }

    public String getDescription()
    {
        return json.optString("Description");
    }

    public String getCatchupDay()
    {
        return json.optString("CatchupDay");
    }

    public String getCatchupDuration()
    {
        return json.optString("CatchupDuration");
    }

    public String getCatchupDate()
    {
        return json.optString("CatchupDate");
    }

    public String getCatchupSource()
    {
        return json.optString("CatchupSource");
    }
}
