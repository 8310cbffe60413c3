/*
 * Stands in for the platform's license service.
 */
package kd.bos.license.api;

public interface ILicenseService {

    /**
     * @return the mode type: 1 normal, 2 local development, 3 local production, 4 cloud
     *         development, 5 cloud production
     */
    int getModeType();
}
