package stubs.s3;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * Stand-in for the S3 service on this machine: starts S3Proxy with an in-memory store on
 * http://127.0.0.1:PORT, with the given keys, and loads the seed folder into it. Each folder of the
 * seed is a bucket, each file under it an object keyed by its path inside the bucket; a file X.meta
 * beside X (Java properties) gives X's user metadata and is not uploaded itself.
 *
 * Usage: S3StandIn PORT ACCESS_KEY SECRET_KEY SEED_DIR
 */
public class S3StandIn {

    public static void main(String[] args) throws Exception {
        S3Proxy proxy = start(Integer.parseInt(args[0]), args[1], args[2], Path.of(args[3]));
        System.out.println("S3 stand-in at http://127.0.0.1:" + proxy.getPort());
    }

    /** Starts the service; port 0 takes a free port, which getPort() then tells. */
    public static S3Proxy start(int port, String accessKey, String secretKey, Path seedDir) throws Exception {
        BlobStore blobStore = ContextBuilder.newBuilder("transient").credentials(accessKey, secretKey)
                .build(BlobStoreContext.class).getBlobStore();
        if (seedDir != null) {
            seed(blobStore, seedDir);
        }
        S3Proxy proxy = S3Proxy.builder().blobStore(blobStore)
                .endpoint(URI.create("http://127.0.0.1:" + port))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, accessKey, secretKey)
                .build();
        proxy.start();
        while (!proxy.getState().equals("STARTED")) {
            Thread.sleep(10);
        }
        return proxy;
    }

    private static void seed(BlobStore blobStore, Path seedDir) throws IOException {
        List<Path> buckets;
        try (Stream<Path> list = Files.list(seedDir)) {
            buckets = list.filter(Files::isDirectory).collect(Collectors.toList());
        }
        for (Path bucket : buckets) {
            String bucketName = bucket.getFileName().toString();
            blobStore.createContainerInLocation(null, bucketName);
            List<Path> files;
            try (Stream<Path> walk = Files.walk(bucket)) {
                files = walk.filter(Files::isRegularFile).filter(p -> !p.toString().endsWith(".meta"))
                        .collect(Collectors.toList());
            }
            for (Path file : files) {
                String key = bucket.relativize(file).toString().replace(File.separatorChar, '/');
                blobStore.putBlob(bucketName, blobStore.blobBuilder(key).payload(Files.readAllBytes(file))
                        .userMetadata(metadataOf(file)).build());
            }
        }
    }

    private static Map<String, String> metadataOf(Path file) throws IOException {
        Map<String, String> metadata = new HashMap<>();
        Path metaFile = file.resolveSibling(file.getFileName() + ".meta");
        if (Files.exists(metaFile)) {
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(metaFile)) {
                properties.load(reader);
            }
            properties.stringPropertyNames().forEach(name -> metadata.put(name, properties.getProperty(name)));
        }
        return metadata;
    }
}
