/*
 * Stands in for the platform's service factory. The one service is the license service, whose
 * mode type is the system property kd.license.modeType (default 1).
 */
package kd.bos.service;

import kd.bos.exception.KDBizException;
import kd.bos.license.api.ILicenseService;

public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == ILicenseService.class) {
            ILicenseService license = () -> Integer.parseInt(System.getProperty("kd.license.modeType", "1"));
            return (T)license;
        }
        throw new KDBizException("No service " + serviceClass.getName() + ".");
    }
}
