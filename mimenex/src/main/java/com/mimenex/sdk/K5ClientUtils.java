package com.mimenex.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.joda.time.format.DateTimeFormat;

/**
 * Stream and date helpers for the REST client.
 */
public class K5ClientUtils
{
    public static String fromStreamToString(InputStream in) throws IOException
    {
        return new String(fromStreamToByteArray(in), StandardCharsets.UTF_8);
    }

    public static byte[] fromStreamToByteArray(InputStream in) throws IOException
    {
        return in.readAllBytes();
    }

    /**
     * Reads a token time such as 2026-12-17T10:00:00.000000Z, in UTC.
     */
    public static Date getDateFromString(String date)
    {
        return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZoneUTC().parseDateTime(date).toDate();
    }
}
