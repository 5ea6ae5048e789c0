/*
 * Base message with version, type, packet id, sender and target, converted to and from a
 * JSONObject of string fields. toJson() fills unset fields with defaults from UserManager and a
 * random id, and fromJson() reads them back.
 */
package com.lenovo.anyshare.sdk.internal;

import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Packet {
    private int version;
    private String msgType;
    private String from;
    private String packetId;
    private String to;

    public Packet(String msgType) {
        this.msgType = msgType;
    }

    public final String getMsgType() {
        return this.msgType;
    }

    public final String getFrom() {
        return this.from;
    }

    public final void setTo(String identity) {
        this.to = identity;
    }

    public final String getTo() {
        return this.to;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();

        // An unset sender falls back to the local user id, which is also written as identity. An
        // unset packet id gets a new random UUID on every call, since it is never stored.
        String from = this.from;
        if (TextUtils.isEmpty(from)) {
            from = UserManager.getLocalUserId();
        }
        String nickName = UserManager.getLocalUser().nickname;
        String to = this.to;
        if (TextUtils.isEmpty(to)) {
            to = "";
        }
        String packetId = this.packetId;
        if (TextUtils.isEmpty(packetId)) {
            packetId = UUID.randomUUID().toString();
        }
        // Always writes version 1, whatever was parsed into the version field.
        data.put("version", Integer.toString(1));
        data.put("msg_type", this.msgType);
        data.put("packet_id", packetId);
        data.put("from", from);
        data.put("to", to);

        data.put("identity", from);
        data.put("nickname", nickName);
        return data;
    }

    public void fromJson(JSONObject data) throws JSONException {
        if (data.has("version")) {
            try {
                this.version = Integer.parseInt(data.getString("version"));
            } catch (NumberFormatException ignore) {
            }
        }
        // packet_id, from and to are required: getString throws JSONException when one is missing,
        // while a bad version is skipped. A target of all, in any case, becomes empty, the same as
        // toJson()'s default.
        this.packetId = data.getString("packet_id");
        this.from = data.getString("from");
        this.to = data.getString("to");
        if (this.to.equalsIgnoreCase("all"))
            this.to = "";
    }
}
