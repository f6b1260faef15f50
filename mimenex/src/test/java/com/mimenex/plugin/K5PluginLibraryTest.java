/*
 * Runs K5PluginLibrary end to end the way the backup server calls it, against a K5StandIn server
 * that is started once for the whole class and stopped after it. The class-wide state is the
 * server, an install folder holding the Config files that K5Init reads, and a counter that gives
 * each test its own container name. Before each test, K5Init runs with a fresh container, so every
 * test starts with an initialised plug-in and an empty container. The helpers build the
 * configuration XML and metadata arrays, do a checked whole-object write, and look up a metadata
 * value.
 */
package com.mimenex.plugin;

import static org.junit.jupiter.api.Assertions.*;

import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.common.Bucket;
import com.ca.CACloudPluginInterface.common.CCreateFnValue;
import com.ca.CACloudPluginInterface.common.CGObjectMetaDataFnValue;
import com.ca.CACloudPluginInterface.common.CObjectSubListElement;
import com.ca.CACloudPluginInterface.common.CPluginMetaData;
import com.ca.CACloudPluginInterface.common.CRObjectByNameFnValue;
import com.ca.CACloudPluginInterface.common.CReadObjectFnValue;
import com.ca.CACloudPluginInterface.common.CRetGetSubMetaDataList;
import com.ca.CACloudPluginInterface.common.CWObjectHandleFnValue;
import com.ca.CACloudPluginInterface.common.RefObject;
import com.mimenex.sdk.K5AuthRequest;
import com.mimenex.sdk.K5ObjectStorage;
import com.mimenex.sdk.K5ObjectStorageException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.k5.K5StandIn;

/**
 * Drives the plug-in through K5PluginLibrary as the backup server does, against the K5 stand-in.
 */
class K5PluginLibraryTest {

    /**
     * Shared by all tests: it is created in startStandIn and stopped in stopStandIn, so no test
     * may stop it.
     */
    static K5StandIn standIn;
    /**
     * Plug-in install root: K5Init reads Config/FujitsuK5.properties and the log4j file under it,
     * and initCreatesTheContainerOrRefusesWhenNotAllowed expects a PlugIn log folder to appear
     * here.
     */
    static Path install;
    /**
     * Static because JUnit makes a new test instance per test, so an instance counter would
     * restart and names would repeat across tests.
     */
    static int containerCount;

    String container;
    K5PluginLibrary plugin;

    @BeforeAll
    static void startStandIn(@TempDir Path dir) throws Exception {
        // The region, contract, user, password and project given here match the values configXml
        // writes, so K5Init authenticates unless a test passes another password; the port is read
        // back later through getPort.
        standIn = K5StandIn.start(0, "jp-east-1", "contract", "user", "secret", "project", dir.resolve("k5.p12").toFile());
        // The client's TLS connections to the server need its certificate, which is in this
        // keystore, so it becomes the JVM-wide trust store before any plug-in call.
        System.setProperty("javax.net.ssl.trustStore", standIn.getKeyStore().getAbsolutePath());
        install = dir.resolve("install");
        Files.createDirectories(install.resolve("Config"));
        // Resolved against the working directory, so the tests must run from the module folder
        // that holds Config.
        Files.copy(Path.of("Config/log4j-FujitsuK5.properties"), install.resolve("Config/log4j-FujitsuK5.properties"));
        // One retry with zero sleep keeps failing calls short; sdkCalls depends on this for its
        // 409 retry to end within its timeout.
        Files.writeString(install.resolve("Config/FujitsuK5.properties"), "RETRY_COUNT=1\nRETRY_SLEEP_TIME=0\n");
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        standIn.stop();
    }

    /**
     * A null dontCreate leaves out DontCreateBucket, so K5Init may create the container. The proxy
     * URL points at the server's port, so every service call goes through it.
     */
    static String configXml(String container, String password, String dontCreate) {
        return "<CloudConfig><VendorName Name=\"FujitsuK5\">"
                + "<ContainerName>" + container + "</ContainerName><Region>jp-east-1</Region>"
                + (dontCreate == null ? "" : "<DontCreateBucket>" + dontCreate + "</DontCreateBucket>")
                + "<ProxyServer><ProxyServerURL>http://127.0.0.1:" + standIn.getPort() + "</ProxyServerURL></ProxyServer>"
                + "<UserName>user</UserName><UserPassword>" + password + "</UserPassword>"
                + "<ContractNumber>contract</ContractNumber><ProjectId>project</ProjectId>"
                + "</VendorName></CloudConfig>";
    }

    /** A fresh container for each test, created by K5Init. */
    @BeforeEach
    void init() {
        // Pre-increment gives test1, test2 and so on, never reusing a container from an earlier
        // test.
        container = "test" + (++containerCount);
        plugin = new K5PluginLibrary();
        // Every test needs this call to succeed first; with DontCreateBucket absent, it creates
        // the container.
        assertEquals(ERRORID.NOERROR, plugin.K5Init(configXml(container, "secret", null), install.toString()).ErrorId);
    }

    /**
     * Arguments alternate name, value: ("owner","tester","kind","full") gives two entries. Integer
     * division drops an odd trailing key, and no arguments give an empty array.
     */
    static CPluginMetaData[] metadata(String... keyValues) {
        CPluginMetaData[] metadata = new CPluginMetaData[keyValues.length / 2];
        for (int i = 0; i < metadata.length; i++) {
            metadata[i] = new CPluginMetaData();
            metadata[i].szPropertyName = keyValues[2 * i];
            metadata[i].val.szProperty = keyValues[2 * i + 1];
        }
        return metadata;
    }

    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    CWObjectHandleFnValue write(String name, String content, String... keyValues) {
        // content.length() counts chars, not bytes. It matches the UTF-8 byte count here only
        // because every caller passes ASCII text.
        CWObjectHandleFnValue result = plugin.WriteObject(name, bytes(content), content.length(), metadata(keyValues));
        assertEquals(ERRORID.NOERROR, result.errorValue.ErrorId);
        return result;
    }

    static String value(CPluginMetaData[] values, String key) {
        // The key match ignores case. get() throws when no entry has the key, so a missing key
        // fails the test instead of returning null.
        return Arrays.stream(values).filter(m -> m.szPropertyName.equalsIgnoreCase(key)).findFirst().get().val.szProperty;
    }

    @Test
    void initCreatesTheContainerOrRefusesWhenNotAllowed() {
        assertTrue(plugin.IsValidContainer(container).isExist);
        // A container that exists is reported with isExist true and the BUCKET_EXISTED id, not
        // NOERROR.
        assertEquals(ERRORID.BUCKET_EXISTED, plugin.IsValidContainer(container).errorValue.ErrorId);
        assertEquals(ERRORID.NOERROR, plugin.K5DeInit().ErrorId);

        K5PluginLibrary refusing = new K5PluginLibrary();
        // With DontCreateBucket TRUE and no such container, K5Init reports BUCKET_NOT_EXISTED;
        // IsValidContainer on the same name then answers NOERROR.
        assertEquals(ERRORID.BUCKET_NOT_EXISTED, refusing.K5Init(configXml("notcreated", "secret", "TRUE"), install.toString()).ErrorId);
        assertEquals(ERRORID.NOERROR, refusing.IsValidContainer("notcreated").errorValue.ErrorId);
        // The log folder is expected even after the refused start.
        assertTrue(Files.isDirectory(install.resolve("PlugIn/FujitsuK5/Log")));

        // no Config folder: the log set-up fails, the rest of the start goes on
        assertEquals(ERRORID.NOERROR, new K5PluginLibrary().K5Init(configXml(container, "secret", null), install.resolve("noconfig").toString()).ErrorId);
    }

    @Test
    void checkConnectivity() {
        assertEquals(ERRORID.NOERROR, plugin.CheckConnectivity().ErrorId);
        K5PluginLibrary wrong = new K5PluginLibrary();
        wrong.K5Init(configXml(container, "wrong", null), install.toString());
        // A wrong password makes K5Init still return, but the connectivity check maps the auth
        // failure to ACCESS_DENIED.
        assertEquals(ERRORID.ACCESS_DENIED, wrong.CheckConnectivity().ErrorId);
    }

    @Test
    void wholeWriteThenReadByNameWithChosenMetadata() {
        // The stored name and handle are the path lower-cased with backslashes turned to slashes:
        // C:\Backups\File1 becomes c:/backups/file1.
        assertEquals("c:/backups/file1", write("C:\\Backups\\File1", "hello world", "owner", "tester", "kind", "full").objHandle);
        byte[] buffer = new byte[11];
        // Arguments are name, buffer, object offset 0, length 11, and the metadata keys whose
        // values come back in read.values.
        CRObjectByNameFnValue read = plugin.ReadObjectByName("C:\\Backups\\File1", buffer, 0, 11, new String[] {"owner", "kind"});
        assertEquals(ERRORID.NOERROR, read.errorValue.ErrorId);
        assertEquals("hello world", new String(buffer, StandardCharsets.UTF_8));
        assertEquals(11, read.bytesRead);
        assertEquals("tester", value(read.values, "owner"));
        assertEquals("full", value(read.values, "kind"));

        // UpdateObject takes the converted handle and the original name; the later read of File1
        // checks that the content was replaced.
        assertEquals(ERRORID.NOERROR, plugin.UpdateObject("c:/backups/file1", "C:\\Backups\\File1", bytes("second text"), 11, null).errorValue.ErrorId);
        assertEquals(ERRORID.NOERROR, plugin.WriteCachedObject("cached", bytes("abc"), 3, metadata("k", "1")).errorValue.ErrorId);
        assertEquals(ERRORID.NOERROR, plugin.UpdateCachedObjectByName("cached", bytes("abd"), 3, null).ErrorId);
        assertEquals(ERRORID.NOERROR, plugin.UpdateCachedObjectByHandle("cached", "cached", bytes("abe"), 3, metadata("k", "2")).ErrorId);
        // Three updates came before this read; only the last, "abe" with k=2, should be visible.
        CRObjectByNameFnValue cached = plugin.ReadObjectByHandle("cached", buffer = new byte[3], 0, 3, new String[] {"k"});
        assertEquals("abe", new String(buffer, StandardCharsets.UTF_8));
        assertEquals("2", value(cached.values, "k"));
        plugin.ReadObjectByName("C:\\Backups\\File1", buffer = new byte[11], 0, 11, null);
        assertEquals("second text", new String(buffer, StandardCharsets.UTF_8));

        // only the first size bytes of the buffer are stored
        assertEquals(ERRORID.NOERROR, plugin.WriteObject("padded", bytes("abc and more"), 3, null).errorValue.ErrorId);
        // The buffer is 12 bytes but the object holds 3, so bytesRead reports 3.
        assertEquals(3, plugin.ReadObjectByName("padded", new byte[12], 0, 12, null).bytesRead);
    }

    @Test
    void stepByStepWriteThenReadThroughAHandle() {
        // Step-by-step path: create a handle, set metadata, write, then close. The content and
        // metadata are read back later only through a second handle.
        CCreateFnValue created = plugin.CreateObject("Step");
        assertEquals(ERRORID.NOERROR, created.errorValue.ErrorId);
        assertEquals(ERRORID.NOERROR, plugin.SetObjectMetaData(created.objHandle, "owner", "tester").ErrorId);
        assertEquals(ERRORID.NOERROR, plugin.WriteObject(created.objHandle, bytes("step by step"), 12).ErrorId);
        assertEquals(ERRORID.NOERROR, plugin.CloseObject(created.objHandle).ErrorId);
        assertEquals(ERRORID.NOERROR, plugin.CreateCachedObject("Step").errorValue.ErrorId);
        // The second argument is passed as false. The read below still returns the first content,
        // so this create-and-close leaves the stored object unchanged.
        plugin.CloseObject("step", false);

        CCreateFnValue opened = plugin.OpenObject("Step");
        // The handle is the converted, lower-cased name, as with whole writes.
        assertEquals("step", opened.objHandle);
        byte[] buffer = new byte[12];
        CReadObjectFnValue read = plugin.ReadObject(opened.objHandle, buffer, 12, 0);
        assertEquals(ERRORID.NOERROR, read.errorValue.ErrorId);
        assertEquals(12, read.sizeRead);
        assertEquals("step by step", new String(buffer, StandardCharsets.UTF_8));
        CGObjectMetaDataFnValue all = plugin.GetObjectMetaData(opened.objHandle);
        assertEquals(ERRORID.NOERROR, all.errorValue.ErrorId);
        // Two values: owner, plus the root property that holds the name as given, "Step".
        assertEquals(2, all.values.length);
        assertEquals("tester", value(all.values, "owner"));
        assertEquals("Step", value(all.values, K5Constants.RootPropertyName_NEW));
        // Single-key lookup matches OWNER to owner, ignoring case.
        assertEquals("tester", plugin.GetObjectMetaData(opened.objHandle, "OWNER").value);
        assertEquals(ERRORID.NOERROR, plugin.CloseObject(opened.objHandle).ErrorId);
    }

    @Test
    void objectExistsBeforeAndAfterDeletes() {
        assertFalse(plugin.IsObjectExist("a").isExist);
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            write(name, "x");
        }
        // Existence checks use the converted name, so "A" finds "a".
        assertTrue(plugin.IsObjectExist("A").isExist);
        assertEquals(ERRORID.NOERROR, plugin.DeleteObjectByName("a").ErrorId);
        // A handle array deletes several objects in one call.
        assertEquals(ERRORID.NOERROR, plugin.DeleteObjectByHandle(new String[] {"b", "c"}).ErrorId);
        assertEquals(ERRORID.NOERROR, plugin.DeleteObjectByHandle("d").ErrorId);
        assertEquals(ERRORID.NOERROR, plugin.DeleteCachedObjectByName("E").ErrorId);
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            assertFalse(plugin.IsObjectExist(name).isExist, name);
        }
        // Deleting an object that is already gone reports UNKNOWN_ERROR, not NOERROR.
        assertEquals(ERRORID.UNKNOWN_ERROR, plugin.DeleteObjectByName("a").ErrorId);
    }

    @Test
    void subListGivesTheRootsUnderEveryRootName() throws Exception {
        write("NewRoot", "n", "owner", "tester");
        write("dir/inner", "i");
        K5ClientConfiguration config = K5Util.ParseXML(configXml(container, "secret", null));
        // These objects go in through K5ObjectStorage directly, so the plug-in adds no metadata of
        // its own. One has no root property; the others carry the two older root property names.
        new K5ObjectStorage(config).uploadObject(container, "untagged", bytes("u"), Map.of("owner", "nobody"));
        new K5ObjectStorage(config).uploadObject(container, "old1", bytes("o"), Map.of(K5Constants.RootPropertyNameForK5, "Old1"));
        new K5ObjectStorage(config).uploadObject(container, "old2", bytes("o"), Map.of(K5Constants.RootPropertyNameOriginal, "Old2"));

        // The argument is not used for filtering. The expected list is NewRoot, Old1, Old2 in that
        // order, so dir/inner and untagged are not in it.
        CRetGetSubMetaDataList roots = plugin.GetObjectSubList("ignored");
        assertEquals(ERRORID.NOERROR, roots.errorValue.ErrorId);
        assertEquals(Arrays.asList("NewRoot", "Old1", "Old2"), Arrays.stream(roots.metaDat).map(e -> e.szFileName).toList());
        CObjectSubListElement newRoot = roots.metaDat[0];
        assertEquals("tester", value(newRoot.metaDat, "owner"));
    }

    @Test
    void sizeAndContainers() throws Exception {
        write("one", "12345");
        write("two", "123");
        // Sizes add up: 5 bytes plus 3 bytes gives 8.
        assertEquals(8, plugin.GetAllObjectsSize().size);
        Bucket[] buckets = plugin.GetListBuckets().buckets;
        assertTrue(Arrays.stream(buckets).anyMatch(b -> b.bucketName.equals(container)));
    }

    @Test
    void sameAccountAndFixedAnswers() {
        // Only the password differs between the false case and the true one; container name and
        // DontCreateBucket differ in the true case and do not matter.
        assertTrue(plugin.IsSameAccount(configXml("x", "secret", null), configXml("y", "secret", "TRUE")).isExist);
        assertFalse(plugin.IsSameAccount(configXml("x", "secret", null), configXml("x", "other", null)).isExist);

        assertEquals(5, plugin.GetRegions().regionsList.length);
        assertEquals("K5", plugin.GetUniqueAccountName().accountName);
        assertEquals("K5", plugin.GetOwnerName().accountName);
        assertEquals("jp-east-1", plugin.GetBucketRegion(container).objHandle);
        assertEquals(ERRORID.NOERROR, plugin.GetDefaultObjectSizeRange().errorValue.ErrorId);
        // Capabilities are reported as null, not as an empty object.
        assertNull(plugin.GetCloudPluginCapabilities());
    }

    @Test
    void sdkCalls() throws Exception {
        write("sdk", "sdk content");
        K5ClientConfiguration config = K5Util.ParseXML(configXml(container, "secret", null));
        String token = new K5AuthRequest(config).getAuthToken(false);
        assertNotNull(token);
        K5ObjectStorage storage = new K5ObjectStorage(config);
        // The raw SDK reads the object under its stored name, with the token just obtained.
        assertEquals("sdk content", new String(storage.getObject(container, "sdk", token), StandardCharsets.UTF_8));

        storage.createContainer("emptyone");
        // Deleting an empty container answers 204, carried in the responsecode field of the
        // returned JSON.
        assertEquals(204, storage.deleteContainer("emptyone").getInt("responsecode"));
        // 409, not empty: one retry after RETRY_SLEEP_TIME (0) minutes, then the failure
        assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> assertThrows(K5ObjectStorageException.class, () -> storage.deleteContainer(container)));
        // The container deleted above now answers 404, which surfaces as the exception's error
        // code.
        K5ObjectStorageException e = assertThrows(K5ObjectStorageException.class, () -> storage.isContainerExists("emptyone"));
        assertEquals(404, e.getErrorCode());
    }

    @Test
    void writeErrors() {
        // The checks run in order: an empty name gives INVALID_OBJECT_NAME; a null buffer, zero
        // size, or a size larger than the buffer (2 against 1 byte) each give UNKNOWN_ERROR.
        assertEquals(ERRORID.INVALID_OBJECT_NAME, plugin.WriteObject("", bytes("x"), 1, null).errorValue.ErrorId);
        assertEquals(ERRORID.UNKNOWN_ERROR, plugin.WriteObject("n", null, 1, null).errorValue.ErrorId);
        assertEquals(ERRORID.UNKNOWN_ERROR, plugin.WriteObject("n", bytes("x"), 0, null).errorValue.ErrorId);
        assertEquals(ERRORID.UNKNOWN_ERROR, plugin.WriteObject("n", bytes("x"), 2, null).errorValue.ErrorId);
        // None of the failed writes leaves an object named n behind.
        assertFalse(plugin.IsObjectExist("n").isExist);

        CCreateFnValue created = plugin.CreateObject("open");
        // An open handle blocks a second create of the same converted name, even in other case,
        // and blocks a whole write to it.
        assertEquals(ERRORID.OBJECT_OPENED_ALREADY, plugin.CreateObject("OPEN").errorValue.ErrorId);
        assertEquals(ERRORID.OBJECT_OPENED_ALREADY, plugin.WriteObject("open", bytes("x"), 1, null).errorValue.ErrorId);
        // Closed so the handle does not stay held by this plugin.
        plugin.CloseObject(created.objHandle);
    }

    @Test
    void readErrorsAndUnknownHandles() {
        write("short", "abc");
        assertEquals(ERRORID.UNKNOWN_ERROR, plugin.ReadObjectByName("missing", new byte[3], 0, 3, null).errorValue.ErrorId);
        byte[] buffer = new byte[10];
        // Asking for 10 bytes of a 3-byte object is not an error: it returns NOERROR with
        // bytesRead 3.
        CRObjectByNameFnValue past = plugin.ReadObjectByName("short", buffer, 0, 10, null);
        assertEquals(ERRORID.NOERROR, past.errorValue.ErrorId);
        assertEquals(3, past.bytesRead);
        // Offset 1 and length 2 of "abc" give "bc".
        CRObjectByNameFnValue chunk = plugin.ReadObjectByName("short", buffer = new byte[2], 1, 2, null);
        assertEquals(ERRORID.NOERROR, chunk.errorValue.ErrorId);
        assertEquals("bc", new String(buffer, StandardCharsets.UTF_8));
        // Asking for 3 bytes into a 2-byte buffer fails with NOT_ENOUGH_BUFFER before any read.
        assertEquals(ERRORID.NOT_ENOUGH_BUFFER, plugin.ReadObjectByName("short", new byte[2], 0, 3, null).errorValue.ErrorId);

        // a failed name-based read releases its handle
        K5Library library = new K5Library();
        library.init(configXml(container, "secret", null), install.toString());
        // This read fails. The next line proves the name is free again, since createObject on it
        // succeeds.
        assertEquals(ERRORID.UNKNOWN_ERROR, library.readObject("short", new byte[3], 0, new RefObject<Long>(3L),
                new String[] {K5Constants.RootPropertyName_NEW}, null));
        assertEquals(ERRORID.NOERROR, library.createObject("short", new StringBuilder()));
        library.closeObject("short");

        // metadata of an object deleted after it was opened
        CCreateFnValue opened = plugin.OpenObject("short");
        assertEquals(ERRORID.NOERROR, plugin.DeleteObjectByName("short").ErrorId);
        // The handle still exists but its object is gone, so the metadata lookup gives
        // UNKNOWN_ERROR rather than INVALIDHANDLE.
        assertEquals(ERRORID.UNKNOWN_ERROR, plugin.GetObjectMetaData(opened.objHandle).errorValue.ErrorId);

        // A handle never created gives INVALIDHANDLE for every handle-based call below.
        assertEquals(ERRORID.INVALIDHANDLE, plugin.WriteObject("nohandle", bytes("x"), 1).ErrorId);
        assertEquals(ERRORID.INVALIDHANDLE, plugin.SetObjectMetaData("nohandle", "k", "v").ErrorId);
        assertEquals(ERRORID.INVALIDHANDLE, plugin.ReadObject("nohandle", new byte[1], 1, 0).errorValue.ErrorId);
        assertEquals(ERRORID.INVALIDHANDLE, plugin.GetObjectMetaData("nohandle").errorValue.ErrorId);
        assertEquals(ERRORID.INVALIDHANDLE, plugin.GetObjectMetaData("nohandle", "k").errorValue.ErrorId);
    }
}
