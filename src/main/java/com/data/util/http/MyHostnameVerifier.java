/*
 * Accepts a TLS host name only when it is exactly "localhost"; any other host, including null, is
 * rejected.
 */
package com.data.util.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class MyHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String host,SSLSession sess){
        if("localhost".equals(host))
            return true;
        else return false;
    }
}
