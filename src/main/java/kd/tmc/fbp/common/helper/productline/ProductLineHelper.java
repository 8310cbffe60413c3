/*
 * Reports whether the license service's mode type is 2 or 4.
 */
package kd.tmc.fbp.common.helper.productline;

import kd.bos.license.api.ILicenseService;
import kd.bos.service.ServiceFactory;

public class ProductLineHelper {

    /**
     *  商业   模式类别 普通模式:1  本地开发模式:2  本地生产模式:3  开发云模式:4   生产云模式:5
     * @return 是否是星空中的商业模式
     */
    public static boolean isXK(){
       int modeType = ((ILicenseService) ServiceFactory.getService(ILicenseService.class)).getModeType();
        // Every other mode type yields false.
        if (modeType == 2 || modeType == 4) {
            return true;
        }else {
            return false;
        }
    }

}
