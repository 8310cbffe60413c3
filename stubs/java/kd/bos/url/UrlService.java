/*
 * Stands in for the platform's URL service: the domain context URL from the system property
 * kd.url.domainContextUrl (default http://localhost:8080/ierp/).
 */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("kd.url.domainContextUrl", "http://localhost:8080/ierp/");
    }
}
