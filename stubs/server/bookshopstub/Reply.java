package bookshopstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The body every route answers with: {"success", "message", "error_code", "data"}. A failure with
 * error_code 0 only ever means "not signed in"; a success carries 0 and the app does not read it.
 */
class Reply {
    static final int NOT_SIGNED_IN = 0;
    static final int FAILED = 1;
    static final int SMS_CODE_NEEDED = 12;
    static final int PHONE_NEEDED = 13;

    final boolean success;
    final String message;
    final int errorCode;
    final JsonElement data;
    /**
     * A Set-Cookie header value to send with the reply, or null.
     */
    String cookie;

    private Reply(boolean success, String message, int errorCode, JsonElement data) {
        this.success = success;
        this.message = message;
        this.errorCode = errorCode;
        this.data = data == null ? new JsonObject() : data;
    }

    static Reply ok(String message, JsonElement data) {
        return new Reply(true, message, 0, data);
    }

    static Reply ok(String message) {
        return ok(message, null);
    }

    static Reply fail(String message) {
        return new Reply(false, message, FAILED, null);
    }

    static Reply fail(int errorCode, String message, JsonElement data) {
        return new Reply(false, message, errorCode, data);
    }

    static Reply notSignedIn() {
        return new Reply(false, "Oturumunuzun süresi doldu. Lütfen yeniden giriş yapın.", NOT_SIGNED_IN, null);
    }

    Reply withCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("success", success);
        json.addProperty("message", message);
        json.addProperty("error_code", errorCode);
        json.add("data", data);
        return json;
    }
}
