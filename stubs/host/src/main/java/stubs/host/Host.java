package stubs.host;

import com.amazonaws.http.IdleConnectionReaper;
import com.ca.AmazonLibrary.CAmazonS3PlugInConfig;
import com.ca.AmazonLibrary.CSearchObject;
import com.ca.AmazonLibrary.S3MultipartReadClient;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.CErrorValue;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;
import com.ca.CACloudPluginInterface.common.Bucket;
import com.ca.CACloudPluginInterface.common.CCreateFnValue;
import com.ca.CACloudPluginInterface.common.CGObjectMetaDataFnValue;
import com.ca.CACloudPluginInterface.common.CGetAccountSizeValue;
import com.ca.CACloudPluginInterface.common.CIsObjectExistFnValue;
import com.ca.CACloudPluginInterface.common.CObjectSubListElement;
import com.ca.CACloudPluginInterface.common.CPluginMetaData;
import com.ca.CACloudPluginInterface.common.CRObjectByNameFnValue;
import com.ca.CACloudPluginInterface.common.CReadObjectFnValue;
import com.ca.CACloudPluginInterface.common.CRetGetSubMetaDataList;
import com.ca.CACloudPluginInterface.common.CUniqueAccountValue;
import com.ca.CACloudPluginInterface.common.CWObjectHandleFnValue;
import com.ca.CACloudPluginInterface.common.ListBuckets;
import com.ca.CACloudPluginInterface.common.RefObject;
import com.mimenex.plugin.K5PluginLibrary;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the backup server that loads the K5 plug-in, and the S3 library's caller: creates
 * the project's classes as they would, makes one call per command and prints what comes back.
 *
 *   k5 CONFIG_XML INSTALL_DIR COMMAND [ARGS]
 *      check | write NAME FILE [KEY=VALUE ...] | put NAME FILE [KEY=VALUE ...] | read NAME SIZE [KEY ...]
 *      | open NAME SIZE | exists NAME | delete NAME | roots | size | containers | validate CONTAINER
 *      | same OTHER_CONFIG_XML | info
 *   amazon ENDPOINT ACCESS_KEY SECRET_KEY BUCKET COMMAND [ARGS]
 *      bucket | exists NAME | roots | meta NAME | read NAME OFFSET SIZE
 */
public class Host {

    public static void main(String[] args) throws Exception {
        if (args.length > 3 && args[0].equals("k5")) {
            k5(args);
        } else if (args.length > 5 && args[0].equals("amazon")) {
            amazon(args);
        } else {
            System.out.println("usage: k5 CONFIG_XML INSTALL_DIR COMMAND [ARGS] | amazon ENDPOINT ACCESS_KEY SECRET_KEY BUCKET COMMAND [ARGS]");
        }
    }

    private static void k5(String[] args) throws Exception {
        K5PluginLibrary plugin = new K5PluginLibrary();
        error("K5Init", plugin.K5Init(Files.readString(Path.of(args[1])), args[2]));
        String[] a = Arrays.copyOfRange(args, 4, args.length);
        switch (args[3]) {
            case "check":
                error("CheckConnectivity", plugin.CheckConnectivity());
                break;
            case "write": {
                byte[] data = Files.readAllBytes(Path.of(a[1]));
                CWObjectHandleFnValue r = plugin.WriteObject(a[0], data, data.length, metadata(a, 2));
                error("WriteObject", r.errorValue);
                System.out.println("handle: " + r.objHandle);
                break;
            }
            case "put": {
                byte[] data = Files.readAllBytes(Path.of(a[1]));
                CCreateFnValue created = plugin.CreateObject(a[0]);
                error("CreateObject", created.errorValue);
                System.out.println("handle: " + created.objHandle);
                for (CPluginMetaData m : metadata(a, 2)) {
                    error("SetObjectMetaData " + m.szPropertyName, plugin.SetObjectMetaData(created.objHandle, m.szPropertyName, m.val.szProperty));
                }
                error("WriteObject", plugin.WriteObject(created.objHandle, data, data.length));
                error("CloseObject", plugin.CloseObject(created.objHandle));
                break;
            }
            case "read": {
                byte[] buffer = new byte[Integer.parseInt(a[1])];
                CRObjectByNameFnValue r = plugin.ReadObjectByName(a[0], buffer, 0, buffer.length, Arrays.copyOfRange(a, 2, a.length));
                error("ReadObjectByName", r.errorValue);
                System.out.println("bytes read: " + r.bytesRead);
                content(r.errorValue, buffer);
                print(r.values);
                break;
            }
            case "open": {
                CCreateFnValue opened = plugin.OpenObject(a[0]);
                error("OpenObject", opened.errorValue);
                System.out.println("handle: " + opened.objHandle);
                byte[] buffer = new byte[Integer.parseInt(a[1])];
                CReadObjectFnValue r = plugin.ReadObject(opened.objHandle, buffer, buffer.length, 0);
                error("ReadObject", r.errorValue);
                System.out.println("size read: " + r.sizeRead);
                content(r.errorValue, buffer);
                CGObjectMetaDataFnValue m = plugin.GetObjectMetaData(opened.objHandle);
                error("GetObjectMetaData", m.errorValue);
                print(m.values);
                error("CloseObject", plugin.CloseObject(opened.objHandle));
                break;
            }
            case "exists": {
                CIsObjectExistFnValue r = plugin.IsObjectExist(a[0]);
                error("IsObjectExist", r.errorValue);
                System.out.println("exists: " + r.isExist);
                break;
            }
            case "delete":
                error("DeleteCachedObjectByName", plugin.DeleteCachedObjectByName(a[0]));
                break;
            case "roots": {
                CRetGetSubMetaDataList r = plugin.GetObjectSubList("");
                error("GetObjectSubList", r.errorValue);
                for (CObjectSubListElement root : r.metaDat == null ? new CObjectSubListElement[0] : r.metaDat) {
                    System.out.println("root: " + root.szFileName);
                    print(root.metaDat);
                }
                break;
            }
            case "size": {
                CGetAccountSizeValue r = plugin.GetAllObjectsSize();
                error("GetAllObjectsSize", r.errorValue);
                System.out.println("size: " + r.size);
                break;
            }
            case "containers": {
                ListBuckets r = plugin.GetListBuckets();
                error("GetListBuckets", r.errorValue);
                for (Bucket b : r.buckets == null ? new Bucket[0] : r.buckets) {
                    System.out.println("container: " + b.bucketName);
                }
                break;
            }
            case "validate": {
                CIsObjectExistFnValue r = plugin.IsValidContainer(a[0]);
                error("IsValidContainer", r.errorValue);
                System.out.println("isExist: " + r.isExist);
                break;
            }
            case "same": {
                CIsObjectExistFnValue r = plugin.IsSameAccount(Files.readString(Path.of(args[1])), Files.readString(Path.of(a[0])));
                error("IsSameAccount", r.errorValue);
                System.out.println("same account: " + r.isExist);
                break;
            }
            case "info": {
                System.out.println("regions: " + String.join(", ", plugin.GetRegions().regionsList));
                CUniqueAccountValue account = plugin.GetUniqueAccountName();
                System.out.println("unique account name: " + account.accountName);
                System.out.println("owner name: " + plugin.GetOwnerName().accountName);
                CCreateFnValue region = plugin.GetBucketRegion("");
                error("GetBucketRegion", region.errorValue);
                System.out.println("bucket region: " + region.objHandle);
                break;
            }
            default:
                System.out.println("unknown command " + args[3]);
        }
        error("K5DeInit", plugin.K5DeInit());
    }

    private static void amazon(String[] args) throws Exception {
        CAmazonS3PlugInConfig config = new CAmazonS3PlugInConfig();
        config.setEndpoint(args[1]);
        config.setAccessKey(args[2]);
        config.setSecretKey(args[3]);
        config.setBucket(args[4]);
        CSearchObject search = new CSearchObject(args[4], config, true);
        try {
            amazon(config, search, args[5], Arrays.copyOfRange(args, 6, args.length));
        } catch (CCloudException e) {
            error(args[5], e.ErrorValue);
        } finally {
            // the SDK's connection reaper ignores interruption, so exec:java would wait 15 s for it
            IdleConnectionReaper.shutdown();
        }
    }

    private static void amazon(CAmazonS3PlugInConfig config, CSearchObject search, String command, String[] a) throws Exception {
        switch (command) {
            case "bucket":
                System.out.println("IsBucketExist: " + search.IsBucketExist());
                break;
            case "exists":
                System.out.println("exists: " + search.IsObjectExist(a[0]));
                break;
            case "roots":
                print("root", search.GetObjectSubList(""));
                break;
            case "meta":
                print("object", search.GetObjectSubList(a[0], new String[0], new JMetaDataList()));
                break;
            case "read": {
                S3MultipartReadClient reader = new S3MultipartReadClient(a[0], config, true);
                byte[] buffer = new byte[Integer.parseInt(a[2])];
                try {
                    reader.ReadObjectContent(buffer, Long.parseLong(a[1]), new RefObject<Long>((long) buffer.length));
                } finally {
                    reader.closeObject(a[0], true);
                }
                content(new CErrorValue(), buffer);
                break;
            }
            default:
                System.out.println("unknown command " + command);
        }
    }

    private static CPluginMetaData[] metadata(String[] a, int from) {
        CPluginMetaData[] metadata = new CPluginMetaData[a.length - from];
        for (int i = from; i < a.length; i++) {
            metadata[i - from] = new CPluginMetaData();
            metadata[i - from].szPropertyName = a[i].substring(0, a[i].indexOf('='));
            metadata[i - from].val.szProperty = a[i].substring(a[i].indexOf('=') + 1);
        }
        return metadata;
    }

    private static void error(String call, CErrorValue error) {
        System.out.println(call + ": " + error.ErrorId + (error.ErrorMsg == null ? "" : " (" + error.ErrorMsg + ")"));
    }

    private static void content(CErrorValue error, byte[] buffer) {
        if (error.ErrorId == ERRORID.NOERROR) {
            System.out.println("content: " + new String(buffer, StandardCharsets.UTF_8));
        }
    }

    private static void print(CPluginMetaData[] values) {
        for (CPluginMetaData m : values == null ? new CPluginMetaData[0] : values) {
            System.out.println("  " + m.szPropertyName + " = " + m.val.szProperty);
        }
    }

    private static void print(String label, TreeMap<String, JMetaDataList> list) {
        for (Map.Entry<String, JMetaDataList> e : list.entrySet()) {
            System.out.println(label + ": " + e.getKey());
            e.getValue().metaDataList.forEach((k, v) -> System.out.println("  " + k + " = " + v));
        }
    }
}
