/*
 * Copies, syncs, deletes and resolves URLs for attachment records of the bos_attachment entity
 * that belong to bills. Bill-to-bill copies query or load the source bill's attachment rows, build
 * new rows aimed at the target bill, and save them. The sync and delete paths run in their own new
 * transaction. The in-memory copy path downloads each file from the attachment file service and
 * turns it into a temp-cache upload map through newModelTempFile. No state is shared between calls
 * except the logger and constants.
 */
package kd.tmc.fbp.common.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.sdk.annotation.SdkDeprecated;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 附件操作帮助类
 */
public class TmcAttachmentHelper {

	private static Log logger = LogFactory.getLog(TmcAttachmentHelper.class);
	private final static String SEPARATOR = "/";
	/**
	 * Entity that holds attachment rows; each row points at its bill through FBillType (entity
	 * name) and FInterID (bill id as text).
	 */
	private final static String ATTA_ENTITY = "bos_attachment";
	/**
	 * Marker substring that getRealPath uses to tell which relative paths need the domain root
	 * prepended.
	 */
	public static final String PRE_INSDATA_SYMBOL = "icons/pc/other";

	/**
	 * 获取附件
	 * 
	 * @param entityName：实体名
	 * @param bizBillIds：实体主键
	 * @return
	 */
	public static Map<String, List<Map<String, Object>>> getAttachments(String entityName, Long[] bizBillIds) {
		// Reads only the panel named attachmentpanel; the trailing false is passed straight
		// through to the platform helper.
		return AttachmentServiceHelper.getAttachments(entityName, bizBillIds, "attachmentpanel", false);
	}

	/**
	 * 附件复制
	 * 
	 * @param sourceBillName
	 * @param sourceBillId
	 * @param sourceAttachPanel
	 * @param targetBillName
	 * @param targetBillId
	 * @param targetAttachPanel
	 */
	public static void copyAttachment(String sourceBillName, long sourceBillId, String sourceAttachPanel,
			String targetBillName, long targetBillId, String targetAttachPanel) {
		// A null file-id set means no FFileId filter, so every attachment on the source panel is
		// copied.
		copyAttachmentByFileId(sourceBillName, sourceBillId, sourceAttachPanel, null,
				targetBillName, targetBillId, targetAttachPanel);
	}

	/**
	 * 附件复制，目前提供按照附件fileid过滤，复制储存相同原始附件的复制
	 * 
	 * @param sourceBillName
	 * @param sourceBillId
	 * @param sourceAttachPanel
	 * @param srcUrlSet
	 * @param targetBillName
	 * @param targetBillId
	 * @param targetAttachPanel
	 */
	public static void copyAttachmentByFileId(String sourceBillName, long sourceBillId, String sourceAttachPanel, Set<String> srcUrlSet, 
			String targetBillName, long targetBillId, String targetAttachPanel) {
		// Used only to pre-allocate primary keys for the new rows.
		ORM orm = ORM.create();

		List<QFilter> filters = new ArrayList<>(5);
		filters.add(new QFilter("FInterID", "=", String.valueOf(sourceBillId)));
		filters.add(new QFilter("FBillType", "=", sourceBillName));
		filters.add(new QFilter("fattachmentpanel", "=", sourceAttachPanel));
		// An empty or null set adds no filter rather than matching nothing, so it behaves like the
		// unfiltered overload.
		if(EmptyUtil.isNoEmpty(srcUrlSet)) {
			filters.add(new QFilter("FFileId", "in", srcUrlSet));
		}
		String selectFields = "fattachmentname,fnumber,fextname,fattachmentsize,fdescription,FFileId";
		DynamicObjectCollection attachments = QueryServiceHelper.query(ATTA_ENTITY, selectFields,
				filters.toArray(new QFilter[0]));
		// Only the first three filters are logged, so the optional FFileId filter never appears in
		// this message.
		logger.info("@@copyAttachment过滤条件:" + filters.get(0) + "&" + filters.get(1) + "&" + filters.get(2) + "查询到附件"
				+ attachments.size() + "个");

		List<DynamicObject> attchList = new ArrayList<>(attachments.size());
		// One id is generated per queried row, so index never runs past the array.
		long[] ids = orm.genLongIds("bos_attachment", attachments.size());
		int index = 0;
		for (DynamicObject attach : attachments) {
			String name = (String) attach.get("fattachmentname");
			DynamicObject dynamicObject = TmcDataServiceHelper.newDynamicObject(ATTA_ENTITY);
			dynamicObject.set("id", ids[index++]);
			dynamicObject.set("FNUMBER", attach.get("fnumber"));
			dynamicObject.set("FBillType", targetBillName);
			dynamicObject.set("FInterID", String.valueOf(targetBillId));
			Date today = new Date();
			dynamicObject.set("FModifyTime", today);
			dynamicObject.set("fcreatetime", today);
			dynamicObject.set("FaliasFileName", name);
			logger.info("@@附件名称:" + name);
			dynamicObject.set("FAttachmentName", name);
			dynamicObject.set("FExtName", attach.get("fextname"));
			dynamicObject.set("FATTACHMENTSIZE", attach.get("fattachmentsize"));
			dynamicObject.set("FCREATEMEN", RequestContext.get().getCurrUserId());
			dynamicObject.set("fattachmentpanel", targetAttachPanel);
			dynamicObject.set("fdescription", attach.get("fdescription"));
			// The new row reuses the source FFileId, so both bills point at the same stored file
			// and no file bytes are copied.
			dynamicObject.set("FFileId", attach.get("FFileId"));
			attchList.add(dynamicObject);
		}
		// Skips the save call when the query found nothing.
		if (attchList.size() > 0) {
			SaveServiceHelper.save(attchList.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * 文件复制（用于将新单据新附件控件中的文件转为 开户申请 保存后原附件控件显示的状态）
	 * 
	 * @param attachments：要复制的文件列表
	 * @param entityName：附件复制到哪个单据中
	 * @return 复制后的文件列表
	 */
	@SuppressWarnings("deprecation")
	public static List<Map<String, Object>> copyAttachment(List<Map<String, Object>> attachments, String entityName) {
		// Each file is downloaded fully into memory, then re-published to the temp file cache; the
		// result keeps the input order.
		List<Map<String, Object>> attaList = new ArrayList<>(attachments.size());
		for (int i = 0; i < attachments.size(); i++) {
			Map<String, Object> attachmentInfo = attachments.get(i);
			String fileName = (String) attachmentInfo.get("name");
			String originalUid = (String) attachmentInfo.get("uid");
			String fileType = (String) attachmentInfo.get("type");
			AttachmentDto attachmentDto = AttachmentServiceHelper
					.getAttachmentInfoByAttPk(attachmentInfo.get("attPkId"));
			String url = attachmentDto.getResourcePath();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The download writes into an in-memory buffer, whose bytes then back the stream
			// handed to newModelTempFile.
			FileServiceFactory.getAttachmentFileService().download(url, out, null);
			InputStream in = new ByteArrayInputStream(out.toByteArray());
			attaList.add(newModelTempFile(fileName, fileType, in, originalUid, entityName));
			try {
				in.close();
			} catch (IOException ioException) {
				logger.error(ioException.getMessage());
			}
		}
		return attaList;
	}

	/**
	 * 创建生成一个临时文件 （将新单据新附件控件中的文件转为 开户申请 保存后原附件控件显示的状态）
	 */
	public static Map<String, Object> newModelTempFile(String fileName, String fileType, InputStream in,
			String originalUid, String entityName) {
		// Builds the upload-style map a panel shows for a newly uploaded file; the same timestamp
		// is used for createdate, lastModified and the uid.
		Map<String, Object> map = new HashMap<>(16);
		// 文件所属的实体
		map.put("entityNum", entityName);
		long time = System.currentTimeMillis();
		map.put("createdate", time);
		map.put("lastModified", time);
		map.put("name", fileName);
		try {
			// For a ByteArrayInputStream this is the full byte count; it must be read before
			// saveAsUrl consumes the stream.
			map.put("size", in.available());
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		map.put("status", "success");
		map.put("type", fileType);
		// 文件uid
		StringBuilder uid = new StringBuilder();
		uid.append("rc-upload-");
		uid.append(time);
		uid.append("-");
		String numberIndex = null;
		// The uid keeps the source uid's part after the last hyphen, e.g. originalUid
		// "rc-upload-111-7" with time 1700 gives "rc-upload-1700-7".
		int index = originalUid.lastIndexOf("-");
		if (index != -1) {
			numberIndex = originalUid.substring(index + 1);
		}
		uid.append(numberIndex);
		map.put("uid", uid.toString());
		// 组装URL
		StringBuilder newUrl = new StringBuilder();
		newUrl.append(RequestContext.get().getClientFullContextPath());
		// Ensures exactly one separator between the context path and the cache URL when the
		// context path lacks a trailing slash.
		if (!newUrl.toString().endsWith(SEPARATOR)) {
			newUrl.append(SEPARATOR);
		}
		TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
		// The stream is stored under the file name with a lifetime argument of 7200 (2 * 60 * 60),
		// and a relative URL comes back.
		String tempUrl = tempFileCache.saveAsUrl(fileName, in, 2 * 60 * 60);
		newUrl.append(tempUrl);
		map.put("url", newUrl.toString());
		return map;
	}

	/**
	 * 下载文件
	 * 
	 * @param desPlace：电子回单下载在服务器上的位置
	 * @param realUploadUrl：文件在容器上的相对路径
	 */
	@SdkDeprecated
	public static OutputStream downloadFile(String desPlace, String realUploadUrl) {
		// Returns the stream that was written to, without closing it, so the caller owns closing
		// it; errors are only logged.
		OutputStream out = null;
		try {
			FileService fs = FileServiceFactory.getAttachmentFileService();// 获取附件的文件服务
			String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36";
			try {
				out = new FileOutputStream(desPlace);
			} catch (FileNotFoundException e) {
				logger.error("根据目标路径创建文件输出流出错 {}", e.getMessage());
			}
			fs.download(realUploadUrl, out, userAgent);
		} catch (Exception e) {
			logger.error("执行download下载操作出错 {}", e.getMessage());
		}
		return out;
	}

	/**
	 * 从文件服务器下载文件并写入到文件输出流中
	 * 
	 * @param outStream，文件输出流
	 * @param relativeUrl，文件保存在文件服务器上的地址
	 * @param targetPdfRoute，文件要保存到服务器上的地址
	 * @return
	 */
	@SdkDeprecated
	public static File getFile(OutputStream outStream, String relativeUrl, String targetPdfRoute) {
		// Reads the whole remote stream into one buffer, writes it to outStream, and returns a File
		// for targetPdfRoute; on any exception it logs and returns null.
		FileService fileService = FileServiceFactory.getAttachmentFileService();
		try (InputStream inputStream = fileService.getInputStream(relativeUrl);) {
			byte[] buffer = inputStream.readAllBytes();
			File targetFile = new File(targetPdfRoute);
			outStream.write(buffer);
			return targetFile;
		} catch (Exception e) {
			logger.error("从容器获取电子回单pdf失败 {}", e.getMessage());
			return null;
		}
	}

	/**
	 * 将附件相对路径转换为绝对路径(URL)
	 * 
	 * @param relativePath
	 * @return
	 */
	public static String getRealPath(String relativePath) {
		// Blank input gives an empty string, not null.
		if (EmptyUtil.isBlank(relativePath)) {
			return "";
		}
		String rootUrl = UrlService.getDomainContextUrl();
		// Drops one trailing slash so that joining with a relative path that starts with one gives
		// a single separator.
		if (rootUrl.endsWith(SEPARATOR)) {
			rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
		}
		// Only paths with the marker and without the root already in them are prefixed, e.g. root
		// "R/" trimmed to "R" and "/icons/pc/other/a.png" give "R/icons/pc/other/a.png".
		if (!relativePath.contains(PRE_INSDATA_SYMBOL) || relativePath.contains(rootUrl)) {
			return relativePath;
		}
		return rootUrl + relativePath;
	}

	/**
	 * 同步原单附件
	 * 
	 * @param srcData  来源单据
	 * @param targetEntity 目标单据实体
	 * @param targetPkId:  目标单据pkid
	 */
	public static void setAttachments(DynamicObject srcData, String targetEntity, Long targetPkId) {
		Long srcId = srcData.getLong("id");
		// Does nothing when EmptyUtil treats the source id as empty, so unsaved source bills copy
		// no attachments.
		if (EmptyUtil.isNoEmpty(srcId)) {
			String srcEntity = srcData.getDynamicObjectType().getName();
			String srcPkId = String.valueOf(srcId);
			setAttachments(srcEntity, srcPkId, targetEntity, targetPkId);
		}
	}

	/**
	 * 同步原单附件
	 * 
	 * @param srcEntity  来源单据实体
	 * @param srcPkId    来源单据pkid
	 * @param targetEntity 目标单据实体
	 * @param targetPkId:  目标单据pkid
	 */
	public static void setAttachments(String srcEntity, String srcPkId, String targetEntity, Long targetPkId) {
		// Matches every attachment of the source bill across all panels, since no panel filter is
		// applied.
		QFilter qFilter = new QFilter("FBillType", "=", srcEntity)
				.and("FInterID", "=", srcPkId);
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(ATTA_ENTITY);
		// Loads all declared fields of the attachment entity so that clone carries the full row,
		// file reference included.
		DynamicObject[] attachments = BusinessDataServiceHelper.load(ATTA_ENTITY, 
				String.join(",", dataEntityType.getFields().keySet()), qFilter.toArray());
		if(EmptyUtil.isEmpty(attachments)) {
			return;
		}
		List<DynamicObject> insertAttachs = new ArrayList<>(attachments.length);
		for (DynamicObject attachment : attachments) {
			// Only the owning bill is changed on the clone; panel, file id and the other fields
			// stay as in the source.
			DynamicObject newAttach = TmcDataServiceHelper.clone(attachment);
			newAttach.set("FBillType", targetEntity);
			newAttach.set("FInterID", targetPkId);
			insertAttachs.add(newAttach);
		}		
		// requiresNew runs the save in its own transaction, separate from any caller transaction;
		// a failure marks it for rollback and the exception is rethrown to the caller.
		try(TXHandle tx = TX.requiresNew()) {
			try {
				if (!insertAttachs.isEmpty()) {
					SaveServiceHelper.save(insertAttachs.toArray(new DynamicObject[0]));
				}
			} catch (Exception e) {
				logger.error("同步附件异常：" + srcEntity + e);
				tx.markRollback();
				throw e;
			}
		}
	}

	/**
	 * 同步原单附件
	 * @param srcData 来源单据
	 * @param targetEntity 目标单据
	 * @param targetPkId 目标id
	 * @param srcAttachPanel 来源附件标签
	 * @param tagAttachPanel 目标附件标签
	 */
	public static void setAttachments(DynamicObject srcData, String targetEntity, Long targetPkId, String srcAttachPanel,
			String tagAttachPanel) {
		// Copies only the source panel's attachments, each placed on the target panel.
		copyAttachment(srcData.getDynamicObjectType().getName(), srcData.getLong("id"), srcAttachPanel, targetEntity,
				targetPkId, tagAttachPanel);
	}
	 
	/**
	 * 删除附件
	 * @param srcEntity  来源单据实体
	 * @param srcPkId    来源单据pkid
	 * @param tarEntity 目标单据实体
	 * @param tarPkId:  目标单据pkid
	 */
	public static void deleteAttachment(String srcEntity, Object srcPkId, String tarEntity, Object tarPkId) {
		// The uid list comes from the source bill's attachmentpanel, but removal targets the
		// target bill, so only target attachments whose uid matches a source uid are removed.
		List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(srcEntity, srcPkId,"attachmentpanel");
		if(EmptyUtil.isEmpty(attachments)) {
			return;
		}
		// Removals share one new transaction, so one failing remove rolls back all earlier ones in
		// this call.
		try (TXHandle tx = TX.requiresNew()) {
			try {
				for (int i = 0; i < attachments.size(); i++) {
					Map<String, Object> attMap = attachments.get(i);
					Object uid = attMap.get("uid"); 
					if(null != uid) {
						AttachmentServiceHelper.remove(tarEntity, tarPkId, uid);
					}
				}
			} catch (Exception e) {
				logger.error("删除附件异常：" + srcEntity + e);
				tx.markRollback();
				throw e;
			}
		}
	}
	
	/**
	 * 获取对应的源单实体
	 * @param srcBill
	 * @param srcEntity
	 * @return
	 */
	public static String getOppositeEntity(DynamicObject srcBill, String srcEntity) {
		// Resolves the counterpart entity on the other side of an inner-unit loan/investment pair,
		// returning an empty string when there is none.
		if(EmptyUtil.isAnyoneEmpty(srcBill, srcEntity)) return "";
		// ifm_initbill maps before the creditortype checks, so it never needs that property.
		if("ifm_initbill".equals(srcEntity)) {//上线单
			return "cfm_loancontractbill";//贷款合同
		}
		// Bills without a creditortype property, or whose creditor is not an inner unit, have no
		// counterpart.
		if(!srcBill.getDynamicObjectType().getProperties().containsKey("creditortype")) {
			return "";
		}
		if(!CreditorTypeEnum.isInnerUnit(srcBill.getString("creditortype"))){ //非内部单位
			return ""; 
		}
		String oppositeEntity;
		switch(srcEntity){
			case "cfm_initbill":
			case "cfm_contract_apply":
				oppositeEntity = "cim_invest_contract";
				break;
			case "cim_contract_apply":
				oppositeEntity = "cfm_loancontractbill";
				break;
			case "cim_apply_loanbill":
				oppositeEntity = "cfm_loanbill";
				break;
			case "cfm_apply_loanbill":
				oppositeEntity = "cim_invest_loanbill";
				break;
			default:
				oppositeEntity = "";				
		}
		return oppositeEntity;
	}
}
