/*
 * Unit-tests the K5Util helpers without any network. ParseXML is checked on generated
 * configuration XML, StringConversionforK5 on names, and processException on how exceptions map to
 * ERRORID values. The xml helper's vendorAttributes argument lets a test omit the Name attribute
 * on VendorName.
 */
package com.mimenex.plugin;

import static org.junit.jupiter.api.Assertions.*;

import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.mimenex.sdk.K5ObjectStorageException;

import org.junit.jupiter.api.Test;

class K5UtilTest {

    /**
     * The proxy block always holds user, password and domain; only the URL and the
     * DontCreateBucket element vary.
     */
    static String xml(String vendorAttributes, String proxyUrl, String dontCreate) {
        return "<Config><VendorName" + vendorAttributes + ">"
                + "<ContainerName>backups</ContainerName><Region>jp-east-1</Region>"
                + (dontCreate == null ? "" : "<DontCreateBucket>" + dontCreate + "</DontCreateBucket>")
                + "<ProxyServer><ProxyServerURL>" + proxyUrl + "</ProxyServerURL>"
                + "<ProxyUserName>pu</ProxyUserName><ProxyPassword>pp</ProxyPassword><ProxyDomain>pd</ProxyDomain></ProxyServer>"
                + "<UserName>user</UserName><UserPassword>secret</UserPassword>"
                + "<ContractNumber>contract</ContractNumber><ProjectId>project</ProjectId>"
                + "</VendorName></Config>";
    }

    @Test
    void parseXmlReadsEverySetting() throws Exception {
        K5ClientConfiguration c = K5Util.ParseXML(xml(" Name=\"K5\"", "http://proxy.local:3128", null));
        assertEquals("backups", c.getBucketName());
        assertEquals("jp-east-1", c.getRegion());
        // The vendor URL is built from the region, not read from the XML.
        assertEquals("https://objectstorage.jp-east-1.cloud.global.fujitsu.com", c.getVendorUrl());
        assertTrue(c.isCreateBucket());
        assertEquals("proxy.local", c.getProxyHost());
        assertEquals(3128, c.getProxyPort());
        assertEquals("pu", c.getProxyUsername());
        assertEquals("pp", c.getProxyPassword());
        assertEquals("pd", c.getProxyDomain());
        assertEquals("user", c.getUsername());
        assertEquals("secret", c.getPassword());
        assertEquals("contract", c.getContractNumber());
        assertEquals("project", c.getProjectId());
    }

    @Test
    void parseXmlProxyWithoutPortAndDontCreateBucket() throws Exception {
        K5ClientConfiguration c = K5Util.ParseXML(xml(" Name=\"K5\"", "http://proxy.local", "true"));
        assertEquals("proxy.local", c.getProxyHost());
        // With no port in the proxy URL, the port defaults to 80.
        assertEquals(80, c.getProxyPort());
        assertFalse(c.isCreateBucket());
        // Only a true value, in any case, turns bucket creation off; "no" leaves it on.
        assertTrue(K5Util.ParseXML(xml(" Name=\"K5\"", "http://p", "no")).isCreateBucket());
    }

    @Test
    void parseXmlWithoutVendorAttributesOrBrokenXml() throws Exception {
        K5ClientConfiguration c = K5Util.ParseXML(xml("", "http://proxy.local:3128", null));
        // Without a Name attribute on VendorName, no setting is read, so the getters return null
        // instead of throwing.
        assertNull(c.getBucketName());
        assertNull(c.getUsername());
        // Broken XML is wrapped in CCloudException with UNKNOWN_ERROR.
        CCloudException e = assertThrows(CCloudException.class, () -> K5Util.ParseXML("<Config><VendorName>"));
        assertEquals(ERRORID.UNKNOWN_ERROR, e.ErrorValue.ErrorId);
    }

    @Test
    void stringConversionAndExceptionMapping() {
        assertEquals("c:/data/a", K5Util.StringConversionforK5("C:\\Data\\A"));
        assertEquals(" ", K5Util.StringConversionforK5(" "));
        // Blank input comes back unchanged, and null comes back as null.
        assertNull(K5Util.StringConversionforK5(null));

        // Of the cases tested, only status 401 maps to ACCESS_DENIED. A 404, the code 0 from a
        // wrapped exception, and a plain exception all give UNKNOWN_ERROR.
        assertEquals(ERRORID.ACCESS_DENIED, K5Util.processException(new K5ObjectStorageException(401, "Unauthorized", null)));
        assertEquals(ERRORID.UNKNOWN_ERROR, K5Util.processException(new K5ObjectStorageException(404, "Not Found", null)));
        assertEquals(ERRORID.UNKNOWN_ERROR, K5Util.processException(new K5ObjectStorageException(new RuntimeException("x"))));
        assertEquals(ERRORID.UNKNOWN_ERROR, K5Util.processException(new IllegalStateException()));
    }
}
