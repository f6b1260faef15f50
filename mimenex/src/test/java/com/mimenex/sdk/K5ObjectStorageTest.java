/*
 * Unit-tests K5ObjectStorage.processResponse on hand-built HTTP responses, without sending
 * requests. A success response turns its status, headers and JSON body into fields of one
 * JSONObject; an error status throws K5ObjectStorageException carrying that status.
 */
package com.mimenex.sdk;

import static org.junit.jupiter.api.Assertions.*;

import com.mimenex.plugin.K5ClientConfiguration;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class K5ObjectStorageTest {

    /**
     * The configuration is empty because processResponse only reads the response it is given.
     */
    private final K5ObjectStorage storage = new K5ObjectStorage(new K5ClientConfiguration());

    @Test
    void processResponseReadsJsonListingWithCount() throws Exception {
        String body = "[{\"name\":\"a\",\"bytes\":\"3\"},{\"name\":\"b\",\"bytes\":\"4\"}]";
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.addHeader("X-Container-Object-Count", "2");
        response.addHeader("Content-Length", String.valueOf(body.length()));
        response.addHeader("Content-Type", "application/json; charset=utf-8");
        response.addHeader("Etag", "abc");
        response.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));

        // Mapping checked: status to responsecode, X-Container-Object-Count to count, Content-Type
        // without its charset to content_type, Etag to hash, and the body array to data.
        JSONObject result = storage.processResponse(response);
        assertEquals(200, result.getInt("responsecode"));
        assertEquals(2, result.getInt("count"));
        assertEquals("application/json", result.getString("content_type"));
        assertEquals("abc", result.getString("hash"));
        assertEquals("b", result.getJSONArray("data").getJSONObject(1).getString("name"));

        BasicHttpResponse large = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // 3,000,000,000 is above the int maximum of 2,147,483,647, so the length must be read and
        // kept as a long.
        large.addHeader("Content-Length", "3000000000");
        assertEquals(3000000000L, storage.processResponse(large).getLong("bytes"));
    }

    @Test
    void processResponseThrowsOnErrorStatus() {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 409, "Conflict");
        K5ObjectStorageException e = assertThrows(K5ObjectStorageException.class, () -> storage.processResponse(response));
        // The thrown exception keeps the HTTP status, 409, as its error code.
        assertEquals(409, e.getErrorCode());
    }
}
