/*
 * Runs the S3 library against a local S3Proxy server that is started once for the class. It drives
 * CSearchObject and S3MultipartReadClient in endpoint mode, and also tests the CAAmazonUtils
 * helpers for error mapping, region and name conversion, and log pruning. Several tests change
 * mutable statics and restore them in finally blocks, so tests running in parallel could see each
 * other's values.
 */
package com.ca.AmazonLibrary;

import static org.junit.jupiter.api.Assertions.*;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;
import com.ca.CACloudPluginInterface.common.RefObject;
import com.mimenex.plugin.K5PluginLibrary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.gaul.s3proxy.S3Proxy;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.s3.S3StandIn;

class AmazonLibraryTest {

    static S3Proxy proxy;
    static CAmazonS3PlugInConfig config;

    @BeforeAll
    static void startStandIn() throws Exception {
        // The credentials here must match the ones configFor puts in every config. The assertions
        // below expect the seed directory to hold a bucket "backups" with objects root1 and root2.
        proxy = S3StandIn.start(0, "access", "secret", Path.of("../stubs/s3-seed"));
        config = configFor("backups");
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        proxy.stop();
    }

    /**
     * No region is set, and callers always pass true for the Walrus flag, so SetS3Client builds a
     * path-style client aimed at the proxy's port.
     */
    static CAmazonS3PlugInConfig configFor(String bucket) {
        CAmazonS3PlugInConfig c = new CAmazonS3PlugInConfig();
        c.setEndpoint("http://127.0.0.1:" + proxy.getPort());
        c.setAccessKey("access");
        c.setSecretKey("secret");
        c.setBucket(bucket);
        return c;
    }

    /** A bucket of the test's own, filled through the library's own S3 client. */
    static CSearchObject newBucket(String bucket, Map<String, Map<String, String>> objects, byte[] content) {
        // m_s3Client is protected, and this test shares its package, so the library's own client
        // creates the bucket and uploads each object with the same content and its own user
        // metadata.
        CSearchObject search = new CSearchObject(bucket, configFor(bucket), true);
        search.m_s3Client.createBucket(bucket);
        objects.forEach((key, meta) -> {
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setUserMetadata(meta);
            metadata.setContentLength(content.length);
            search.m_s3Client.putObject(bucket, key, new ByteArrayInputStream(content), metadata);
        });
        return search;
    }

    @Test
    void bucketExistsOrNot() throws Exception {
        // IsBucketExist reports through ERRORID values rather than a boolean.
        assertEquals(ERRORID.BUCKET_EXISTED, new CSearchObject("backups", config, true).IsBucketExist());
        assertEquals(ERRORID.BUCKET_NOT_EXISTED, new CSearchObject("nosuchbucket", config, true).IsBucketExist());
    }

    @Test
    void objectExistsOnlyForTheExactKey() throws Exception {
        CSearchObject search = new CSearchObject("backups", config, true);
        assertTrue(search.IsObjectExist("root1"));
        assertFalse(search.IsObjectExist("missing"));
        // "root" is a prefix of root1 but not an exact key, so it must not count as existing.
        assertFalse(search.IsObjectExist("root"));
    }

    @Test
    void subListGivesTheRootsKeyedByRootValue() throws Exception {
        int maxKeys = CAAmazonUtils.MAX_KEYS_TRANSACTION;
        // A page size of 1 makes the listing fetch one key per request, so paging across both root
        // objects is exercised.
        CAAmazonUtils.MAX_KEYS_TRANSACTION = 1;
        try {
            TreeMap<String, JMetaDataList> roots = new CSearchObject("backups", config, true).GetObjectSubList("backups");
            assertEquals(Arrays.asList("c:/backups/root1", "c:/backups/root2"), Arrays.asList(roots.keySet().toArray()));
            assertEquals("tester", roots.get("c:/backups/root2").metaDataList.get("owner"));
        } finally {
            CAAmazonUtils.MAX_KEYS_TRANSACTION = maxKeys;
        }
    }

    @Test
    void subListWithMetadataKeepsTheLastListedObject() throws Exception {
        // Both objects are expected under the single key "name", and b, which is listed after a,
        // supplies the surviving value "2".
        CSearchObject search = newBucket("metadata", Map.of("a", Map.of("k", "1"), "b", Map.of("k", "2")), new byte[] {1});
        TreeMap<String, JMetaDataList> result = search.GetObjectSubList("name", new String[] {"k"}, new JMetaDataList());
        assertEquals(1, result.size());
        assertEquals("2", result.get("name").metaDataList.get("k"));
    }

    @Test
    void multipartReadCopiesARangeSpanningSeveralParts() throws Exception {
        byte[] content = new byte[3 * 1024 * 1024 + 500];
        // A fixed seed gives the same content on every run.
        new Random(7).nextBytes(content);
        newBucket("large", Map.of("big", Map.of()), content);
        int partSize = CAS3Constants.PART_SIZE_VALUE;
        // A tiny part size forces many parts. The read below covers bytes 100 through 2,097,551,
        // crossing the 1,048,576 and 2,097,152 boundaries.
        CAS3Constants.PART_SIZE_VALUE = 1;
        try {
            S3MultipartReadClient client = new S3MultipartReadClient("big", configFor("large"), true);
            int offset = 100, size = 2 * 1024 * 1024 + 300;
            byte[] buffer = new byte[size];
            client.ReadObjectContent(buffer, offset, new RefObject<Long>((long) size));
            client.closeObject("big", true);
            // The buffer must equal exactly the object's slice from offset to offset plus size.
            assertArrayEquals(Arrays.copyOfRange(content, offset, offset + size), buffer);
        } finally {
            CAS3Constants.PART_SIZE_VALUE = partSize;
        }
    }

    @Test
    void multipartReadErrors() {
        CCloudException missing = assertThrows(CCloudException.class, () -> new S3MultipartReadClient("missing", config, true)
                .ReadObjectContent(new byte[3], 0, new RefObject<Long>(3L)));
        // A missing object surfaces as OBJECTNOTPRESENT, not as a raw S3 exception.
        assertEquals(ERRORID.OBJECTNOTPRESENT, missing.ErrorValue.ErrorId);

        S3MultipartReadClient client = new S3MultipartReadClient("root1", config, true);
        CCloudException e = assertThrows(CCloudException.class, () -> client.ReadObjectContent(null, 0, new RefObject<Long>(4L)));
        assertEquals(ERRORID.NULLBUFFER, e.ErrorValue.ErrorId);
        // A 3-byte buffer for a 4-byte request fails before any download.
        e = assertThrows(CCloudException.class, () -> client.ReadObjectContent(new byte[3], 0, new RefObject<Long>(4L)));
        assertEquals(ERRORID.NOT_ENOUGH_BUFFER, e.ErrorValue.ErrorId);
    }

    @Test
    void objectExistGivesUpAfterItsRetriesWithTheMappedError() {
        int sleep = CAS3Constants.RETRY_SLEEP_TIME_VALUE;
        // With 0, CheckRetryCondition sleeps retryCount times 0 times 60 times 1000, which is 0
        // ms, so all retries run at once.
        CAS3Constants.RETRY_SLEEP_TIME_VALUE = 0;
        try {
            CCloudException e = assertThrows(CCloudException.class,
                    () -> new CSearchObject("nosuchbucket", config, true).IsObjectExist("x"));
            // After retrying, the error is mapped from the S3 failure rather than left as a retry
            // error.
            assertEquals(ERRORID.BUCKET_NOT_EXISTED, e.ErrorValue.ErrorId);
        } finally {
            CAS3Constants.RETRY_SLEEP_TIME_VALUE = sleep;
        }
    }

    @Test
    void clearOldLogFilesKeepsTheNewest(@TempDir Path dir) throws Exception {
        int keep = K5PluginLibrary.AMAZON_LOG_MAX_BACKUP_NUMBER;
        // Four files get modification times of 1,000,000 to 4,000,000 ms. With a limit of 2, only
        // Amazon-3 and Amazon-4, the newest two, should remain.
        K5PluginLibrary.AMAZON_LOG_MAX_BACKUP_NUMBER = 2;
        try {
            for (int i = 1; i <= 4; i++) {
                File f = Files.createFile(dir.resolve("Amazon-" + i + ".log")).toFile();
                f.setLastModified(1_000_000L * i);
            }
            // Other.log lacks the Amazon- prefix and must survive pruning.
            Files.createFile(dir.resolve("Other.log"));
            CAAmazonUtils.clearOldLogFiles("unused", dir.toString());
            String[] left = dir.toFile().list();
            // File.list gives no fixed order, so the names are sorted before comparing.
            Arrays.sort(left);
            assertArrayEquals(new String[] {"Amazon-3.log", "Amazon-4.log", "Other.log"}, left);
        } finally {
            K5PluginLibrary.AMAZON_LOG_MAX_BACKUP_NUMBER = keep;
        }
    }

    @Test
    void errorMappingByCodeAndByCause() {
        assertEquals(ERRORID.OBJECTNOTPRESENT, CAAmazonUtils.GetPlugInError("NoSuchKey"));
        assertEquals(ERRORID.PROVIDER_ACCOUNTERROR, CAAmazonUtils.GetPlugInError("SignatureDoesNotMatch"));
        assertEquals(ERRORID.PROXYAUTHENTICATIONERROR, CAAmazonUtils.GetPlugInError("AccessDenied"));
        // Code matching is case-sensitive, so lowercase "nosuchkey" falls through to the generic
        // PROVIDERERROR.
        assertEquals(ERRORID.PROVIDERERROR, CAAmazonUtils.GetPlugInError("nosuchkey"));

        // When there is no code, the cause's type picks the error, and an exception without a
        // cause gives HTTPERROR.
        assertEquals(ERRORID.HTTP_CONNECT_FAILED, CAAmazonUtils.GetPlugInError(new RuntimeException(new ConnectException())));
        assertEquals(ERRORID.NETWORK_ERROR, CAAmazonUtils.GetPlugInError(new RuntimeException(new UnknownHostException())));
        assertEquals(ERRORID.HTTPERROR, CAAmazonUtils.GetPlugInError(new RuntimeException("no cause")));
    }

    @Test
    void regionAndNameConversions() {
        assertEquals(Regions.EU_WEST_1, CAAmazonUtils.GetAmzRegion(CAAmazonUtils.ConvertRegiontoCCI("EU")));
        assertEquals(Regions.US_WEST_2, CAAmazonUtils.GetAmzRegion(CAAmazonUtils.ConvertRegiontoCCI("US-WEST-2")));
        // An unknown region converts to an empty string, and GetAmzRegion maps empty to US_EAST_1.
        assertEquals("", CAAmazonUtils.ConvertRegiontoCCI("mars-1"));
        assertEquals(Regions.US_EAST_1, CAAmazonUtils.GetAmzRegion(""));

        assertEquals("c:/data/a", CAAmazonUtils.StringConversionforS3("C:\\Data\\A"));
        // The flag picks what a tilde becomes: '#' when true, '>' when false. Backslashes become
        // slashes and the text is lowercased either way.
        assertEquals("c:/a#b", CAAmazonUtils.StringConversionforWalrus("C:\\A~B", true));
        assertEquals("c:/a>b", CAAmazonUtils.StringConversionforWalrus("C:\\A~B", false));
        assertEquals("mybucket", CAAmazonUtils.StringConversionforBucket("MyBucket"));
    }
}
