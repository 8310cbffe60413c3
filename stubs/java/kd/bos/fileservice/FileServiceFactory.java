/*
 * Stands in for the platform's file service factory: the attachment file service over the folder
 * named by the system property kd.fileservice.attachmentRoot (default kd-attachments under
 * java.io.tmpdir).
 */
package kd.bos.fileservice;

import java.nio.file.Paths;

public class FileServiceFactory {

    public static FileService getAttachmentFileService() {
        String defaultRoot = Paths.get(System.getProperty("java.io.tmpdir"), "kd-attachments").toString();
        return new FileService(Paths.get(System.getProperty("kd.fileservice.attachmentRoot", defaultRoot)));
    }
}
