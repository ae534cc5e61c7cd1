/*
 * Gives the scheduled repository importer its access to the model: it logs in under a system
 * identity, reads repository configurations from tagged packages, runs a service import and logs
 * out again. Each public method runs in its own new transaction. The session id returned by login
 * is what runServiceImport and logout take. getRepoConfigs turns every child package of a
 * configuration root into a RepoConfig by reading tag values of one stereotype assignment through
 * getStringTagValue and getRefTagValue. runServiceImport runs the import and then writes the new
 * commit id back into that configuration package's tag value.
 */
package de.vw.exam.server.serviceimport.repo.requester.exam;

import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.BASELINE_SUFFIX_TAGDEF_UUID;
import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.LAST_COMMIT_ID_TAGDEF_UUID;
import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.MDL_CFG_GROUP_NAME_TAGDEF_UUID;
import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.PLATFORM_PCKG_TAGDEF_UUID;
import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.READER_GROUP_TAGDEF_UUID;
import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.REPO_BRANCH_NAME_TAGDEF_UUID;
import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.REPO_CONFIG_STEREO_UUID;
import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.REPO_DIR_NAME_TAGDEF_UUID;
import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.REPO_REL_PATH_TAGDEF_UUID;
import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.REPO_URL_TAGDEF_UUID;

import de.vw.exam.server.bo.modelling.modelapi.api.FullNameModelAPIFetcher;
import de.vw.exam.server.bo.modelling.modelapi.api.IChangeModelAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.IServiceImportAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.ServiceImportInfos;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.ModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.VersionConfigAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.core.idgenerator.RandomIDGenerator;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tag.TagStereotypeAssignmentSO;
import de.vw.exam.server.data.design.so.tag.TagValueSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.data.design.util.SOUtil;
import de.vw.exam.server.serviceimport.repo.requester.LogCode;
import de.vw.exam.server.serviceimport.repo.requester.RepoRequesterException;
import de.vw.exam.server.serviceimport.repo.requester.models.RepoConfig;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.annotation.ExamInterceptors;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.common.em.CreateCurrentEntityManagerInterceptor;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Facade for all project EXAM access to model content.
 */
@Singleton
@LocalBean
@ExamInterceptors(CreateCurrentEntityManagerInterceptor.class)
public class ExamModel {
    private static final ExamLogger LOG = ExamLogger.getLogger(ExamModel.class);

    /**
     * Container session context; runServiceImport uses it to mark its transaction for rollback
     * when anything fails.
     */
    @Resource
    private SessionContext sc;

    /**
     * Element lookups by UUID, by parent and by id; also backs the full-name fetchers used to read
     * tag assignments.
     */
    @EJB(lookup = "java:global/exam/ModelAPILocal")
    private ModelAPILocal modelAPI;

    @EJB(lookup = "java:global/exam/VersionConfigAPILocal")
    private VersionConfigAPILocal versionConfigAPI;

    @EJB(lookup = "java:global/exam/GeneratorModelAPILocal")
    private GeneratorModelAPILocal generatorModelAPI;

    /**
     * Persists the modified tag assignments carrying the new commit id.
     */
    @EJB(lookup = "java:global/exam/ChangeModelAPILocal")
    private IChangeModelAPI changeModelAPI;

    /**
     * Runs the service import itself for a session.
     */
    @EJB(lookup = "java:global/exam/ServiceImportAPILocal")
    private IServiceImportAPI svcImport;

    private final Map<String, Long> uuidToIdCache = new HashMap<>();

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public String login(String modelId) {
        LOG.info(LogCode.REPO_REQUESTER, "Login to model %s", modelId);

        // Fixed system identity for the scheduled import.
        String userId = "EXAMScheduledImport";
        String userRole = "SYSTEM";
        // The language comes from the JVM default locale, e.g. en_US.
        String language = Locale.getDefault().toString();
        // A fresh random run id is generated on every login.
        String runId = RandomIDGenerator.get().randomUUID();

        // Opens the generator session; the id returned here is the one runServiceImport and logout
        // expect.
        String sessionId = generatorModelAPI.login(modelId, userId, userRole, language, runId);

        // Add the Selected Version Pickers
        VersionPickerKind lat = VersionPickerKind.LATEST;
        // Every LATEST picker found for the model under "Main" is registered in the CallerContext
        // with its own id, target branch and domain.
        List<XmVersionPickerPO> pickers = versionConfigAPI.findVersionPicker(modelId, "Main", lat);
        for (XmVersionPickerPO p : pickers) {
            CallerContext.addVersionPicker(new VersionPicker(p.getId(), p.getTargetBranchId(), p.getDomainId(), lat, true));
        }

        // add the DefaultPicker
        Long defaultPickerId = modelAPI.findElementIdByUUID("defa1174-d1c4-3700-0000-000000000000");
        // The default picker is added only when its element exists; it is registered as
        // NON_VERSIONED on branch 1 with no domain.
        if (!IdUtil.isNull(defaultPickerId)) {
            CallerContext.addVersionPicker(new VersionPicker(IdUtil.asVAL(defaultPickerId), 1, null, VersionPickerKind.NON_VERSIONED, true));
        }

        return sessionId;
    }

    /**
     * Get all Service Import Configuration in a Configuration Root Package
     *
     * @param configRootUuid
     *            The UUID of the configuration Root Package
     * @return a List of all Configuration defined in the root package
     * @throws RepoRequesterException
     *             if the configuration root package does not exist or is not visible.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<RepoConfig> getRepoConfigs(String sessionId, String configRootUuid) throws RepoRequesterException {
        List<RepoConfig> result = new ArrayList<>();

        // Find the Configuration Root Package
        Map<Long, IElement> elmts = modelAPI.findElementsByUUID(Arrays.asList(configRootUuid), EnumSet.of(ElementKind.PACKAGE), false);
        // An empty map means no package element matched the given UUID.
        if (elmts.isEmpty()) {
            throw new RepoRequesterException("Could not find the Configuration Root Package with UUID " + configRootUuid);
        }

        // The lookup used a single UUID, so only the first match is taken.
        IElement cfgRootPckg = elmts.values().iterator().next();
        // A found element without a version exists in the model but is not visible in this
        // session, which is reported separately from a missing package.
        if (!cfgRootPckg.hasVersion()) {
            throw new RepoRequesterException("The Configuration Root Package with UUID " + configRootUuid + " exists, but is not visible");
        }

        // Only direct child packages of the root are treated as configurations; with no children
        // the result is an empty list.
        Map<Long, IElement> cfgPckgList = modelAPI.findElementsByParentId(cfgRootPckg.getPOId(), EnumSet.of(ElementKind.PACKAGE), false);

        for (IElement cfgPckg : cfgPckgList.values()) {
            // A package that fails to parse is logged and skipped, so one bad configuration does
            // not stop the others; the returned list holds only the packages that parsed.
            try {
                result.add(parseRepoCfg(cfgPckg));
            } catch (Exception e) {
                LOG.error(LogCode.REPO_REQUESTER, e,  "Failed to parse Repository Configuration for " + cfgPckg.getName());
            }
        }

        return result;
    }

    private RepoConfig parseRepoCfg(IElement cfgPckg) throws RepoRequesterException {
        // Tag values are read from the package's current version.
        IElementVersionPO cfgPckgElmt = cfgPckg.getVersion();

        IFullNameFetcher fullName = new FullNameModelAPIFetcher(modelAPI, cfgPckgElmt);
        TagAssignmentsSO tagAssignsSO = SOGetterSetter.getTagAssignmentsSO(fullName, cfgPckgElmt);

        // Every tag value below is read from the repository configuration stereotype's assignment
        // on this package.
        TagStereotypeAssignmentSO assignmentSO = SOUtil.getAssign(tagAssignsSO, getXmlId(REPO_CONFIG_STEREO_UUID));

        RepoConfig repoConfig = new RepoConfig();
        repoConfig.setRepoConfigPckgId(cfgPckg.getId());

        // URL, branch, relative path and directory name are required; a missing or empty value
        // throws, and getRepoConfigs then skips this package.
        String urlTagValue = getStringTagValue(assignmentSO, REPO_URL_TAGDEF_UUID, "Repo URL", false);
        // Replaces every doubled at sign with a single one, scanning left to right, e.g.
        // "user@@host" becomes "user@host" and "a@@@b" becomes "a@@b".
        repoConfig.setRepoUrl(urlTagValue.replace(String.valueOf(new char[] { '@', '@' }), String.valueOf('@')));

        repoConfig.setBranchName(getStringTagValue(assignmentSO, REPO_BRANCH_NAME_TAGDEF_UUID, "Branch name", false));

        repoConfig.setRepoRelPath(getStringTagValue(assignmentSO, REPO_REL_PATH_TAGDEF_UUID, "Repo RelPath", false));

        repoConfig.setRepoDirName(getStringTagValue(assignmentSO, REPO_DIR_NAME_TAGDEF_UUID, "Repo Directory Name", false));

        // Optional: null when the tag is absent or empty.
        repoConfig.setLastCommitId(getStringTagValue(assignmentSO, LAST_COMMIT_ID_TAGDEF_UUID, "Last Imorted CommitId", true));

        repoConfig.setReaderGrpId(getStringTagValue(assignmentSO, READER_GROUP_TAGDEF_UUID, "Reader Group", true));
        // The platform root package is stored as a reference inside the tag text and is required.
        repoConfig.setPlatformRootPckgId(getRefTagValue(assignmentSO, PLATFORM_PCKG_TAGDEF_UUID, "Platform Root Package", false));
        repoConfig.setMdlConfigGroupName(getStringTagValue(assignmentSO, MDL_CFG_GROUP_NAME_TAGDEF_UUID, "ModelConfig Groupname", false));

        repoConfig.setBaselineSuffix(getStringTagValue(assignmentSO, BASELINE_SUFFIX_TAGDEF_UUID, "Baseline Suffix", true));

        return repoConfig;
    }

    /**
     * If the Tag Value it is a Reference than the TagValue hold a reference to an element. This method extracts out of the TagValue the
     * string which is the ID of the element. If no reference or more references than 1 are found, an exception is thrown.
     *
     * @param assignmentSO
     * @param tagDefUuid
     * @param name
     * @param nullAllowed
     * @return The UUID of the element stored in the reference
     * @throws RepoRequesterException
     *             if no Tag Value or nos reference or more than one reference is stored in the TagValue
     */
    private String getRefTagValue(TagStereotypeAssignmentSO assignmentSO, String tagDefUuid, String name, boolean nullAllowed)
            throws RepoRequesterException {

        // The raw text is read first; with nullAllowed false, a missing or empty value already
        // throws here.
        String pckIdValueStr = getStringTagValue(assignmentSO, tagDefUuid, name, nullAllowed);

        // Extracts the element references embedded in the tag text.
        List<String> pckIdList = TextWithLinksUtil.getReferences(pckIdValueStr);

        // No reference found: null is returned if allowed, otherwise this throws.
        if (pckIdList.size() == 0) {
            if (nullAllowed) {
                return null;
            }
            throw new RepoRequesterException(String.format("TagValue for TagDefinition  '%s'(%s) does not contain a reference.", name, tagDefUuid));
        }

        // Exactly one reference yields its id; text holding two or more references throws below.
        if (pckIdList.size() == 1) {
            return pckIdList.get(0);
        }
        throw new RepoRequesterException(String.format("TagValue for TagDefinition  '%s'(%s) contains more than 1 reference", name, tagDefUuid));
    }

    // Empty tag values are treated as missing; throws if a value is required.
    private String getStringTagValue(TagStereotypeAssignmentSO stereoAssignment, String tagDefUuid, String name, boolean nullAllowed)
            throws RepoRequesterException {
        String result = null;

        // The tag definition UUID is resolved to an XML id first, so an unknown UUID throws before
        // any value is read.
        TagValueSO tagValue = SOUtil.getTagValue(stereoAssignment, getXmlId(tagDefUuid));
        if (tagValue != null) {
            result = tagValue.getValue();
        }
        // Empty strings are normalised to null, so callers see null for both absent and empty
        // values.
        if (result == null || result.isEmpty()) {
            result = null;
            if (!nullAllowed) {
                throw new RepoRequesterException(String.format("No TagValue for TagDefinition '%s'(%s) found", name, tagDefUuid));
            }
        }
        return result;
    }

    /**
     * In a dedicated transaction run the Service Import for the given ServiceImportInfos
     *
     * @param sessionId
     *            the current session ID
     * @param infos
     *            the Data needed for the Serviceimport
     * @param repoConfigPckgId
     *            The configuration Package ID to which we have to store the CommitId of the imported commit.
     * @param newCommitId
     *            The commitId of the imported commit
     * @throws RepoRequesterException
     *             if any error occurs
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void runServiceImport(String sessionId, ServiceImportInfos infos, long repoConfigPckgId, String newCommitId) throws RepoRequesterException {
        try {
            LOG.info(LogCode.REPO_REQUESTER, "Start Service import for %s", infos.toString());
            // The import runs before the commit id is touched, so the id is only written after run
            // returns without an exception.
            svcImport.run(sessionId, infos);

            LOG.info(LogCode.REPO_REQUESTER, "Update last CommitId to %s", newCommitId);
            // Reloads the configuration package by its id so that the write goes to its current
            // version.
            IElementVersionPO cfgPckgElmt = modelAPI.getElementById(IdUtil.asPO(repoConfigPckgId)).getVersion();

            IFullNameFetcher fullName = new FullNameModelAPIFetcher(modelAPI, cfgPckgElmt);
            TagAssignmentsSO tagAssignsSO = SOGetterSetter.getTagAssignmentsSO(fullName, cfgPckgElmt);

            TagStereotypeAssignmentSO assignmentSO = SOUtil.getAssign(tagAssignsSO, getXmlId(REPO_CONFIG_STEREO_UUID));

            // Overwrites the last commit id in the in-memory tag assignments; the model only
            // changes through the save below.
            TagValueSO lastCommitIdValue = SOUtil.getTagValue(assignmentSO, getXmlId(LAST_COMMIT_ID_TAGDEF_UUID), true);
            lastCommitIdValue.setValue(newCommitId);

            // The whole tag assignment object is saved together with the lock value read from this
            // version.
            ModifySOData<TagAssignmentsSO> modifySOData = new ModifySOData<>(cfgPckgElmt.getId().getElementId(), tagAssignsSO, cfgPckgElmt.getLockv());

            SaveContext saveContext = new SaveContext();
            saveContext.addModifySOData(modifySOData);
            // Saves the change in the import session.
            changeModelAPI.saveOnImport(sessionId, saveContext);
        } catch (Exception e) {
            // A failure in the import or in storing the commit id marks this transaction for
            // rollback. It is then rethrown wrapped with the import infos, so the caller sees a
            // single exception type.
            sc.setRollbackOnly();
            throw new RepoRequesterException("Failed to import Services for " + infos, e);
        }

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void logout(String sessionId) {
        // Ends the generator session opened by login.
        generatorModelAPI.logout(sessionId);
    }

    private String getXmlId(String uuid) throws RepoRequesterException {
        // Converts a model UUID into the XML id form that the SOUtil lookups expect.
        return IdUtil.asXML(getIdByUuid(uuid));
    }

    private Long getIdByUuid(String uuid) throws RepoRequesterException {
        if (uuidToIdCache.containsKey(uuid)) {
            return uuidToIdCache.get(uuid);
        }

        // Queries the model for the element id of this UUID; when the lookup returns NULLID_PO the
        // method throws instead of returning an id.
        Long elmtId = modelAPI.findElementIdByUUID(uuid);
        if (elmtId == IdUtil.NULLID_PO) {
            throw new RepoRequesterException("Could not find Element with UUID " + uuid);
        }
        return elmtId;
    }
}
