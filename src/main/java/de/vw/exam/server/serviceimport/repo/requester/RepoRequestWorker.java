package de.vw.exam.server.serviceimport.repo.requester;

import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.PROPERTY_SERVICEIMPORT_REPO_DIR;

import de.vw.exam.server.bo.modelling.modelapi.api.ServiceImportInfos;
import de.vw.exam.server.serviceimport.repo.requester.exam.ExamModel;
import de.vw.exam.server.serviceimport.repo.requester.git.PlatformGitRepo;
import de.vw.exam.server.serviceimport.repo.requester.models.ImportVersionInfo;
import de.vw.exam.server.serviceimport.repo.requester.models.RepoConfig;
import de.vw.exam.server.shared.common.log.ExamLogger;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * BEAN concurrency lets calls enter in parallel; the AtomicBoolean below is what keeps runs from
 * overlapping.
 */
@LocalBean
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class RepoRequestWorker {

	private static final ExamLogger LOG = ExamLogger.getLogger(RepoRequestWorker.class);

	/** hold if there is currently a RepoRequest running. */
	private volatile AtomicBoolean isAlreadyRunning = new AtomicBoolean(false);

	@EJB
	private ExamModel examModel;

	/**
	 * Start requesting Repositories and import services. Failures of a single
	 * Repository are logged and the remaining Repositories are still handled.
	 *
	 * @param modelId ID of the model to log in to
	 * @param configPackageRootUuid uuid of the package holding the Repository configurations
	 * @throws RepoRequesterException if another RepoRequest is already running
	 */
	@TransactionAttribute(value = TransactionAttributeType.NEVER)
	public void run(String modelId, String configPackageRootUuid) throws RepoRequesterException {
		String sessionId = null;
		// Only the caller that flips false to true proceeds; every other caller is rejected
		// instead of queued.
		boolean succeeded = isAlreadyRunning.compareAndSet(false, true);
		if (!succeeded) {
			throw new RepoRequesterException("Another RepoRequest is already running. Please wait until it finished and try again.");
		}

		try {
			// login at Service model, iterate over defined Repository configurations
			sessionId = examModel.login(modelId);
			List<RepoConfig> repoConfigs = examModel.getRepoConfigs(sessionId, configPackageRootUuid);
			LOG.info(LogCode.REPO_REQUESTER, "Found %d valid Repository Configuration(s)", repoConfigs.size());
			for (RepoConfig repoCfg : repoConfigs) {
				// A failing Repository is logged and skipped so the remaining configurations are
				// still imported.
				try {
					handleRepo(sessionId, repoCfg);
				} catch (RepoRequesterException e) {
					LOG.error(LogCode.REPO_REQUESTER, e, "Failed to run ServiceImport for %s", repoCfg);
				}
			}
		} finally {
			// The nested finally resets the flag even when logout throws; otherwise every later
			// run would be rejected.
			try {
				// sessionId stays null if login threw, so there is no session to log out.
				if (sessionId != null) {
					examModel.logout(sessionId);
				}
			} finally {
				isAlreadyRunning.set(false);
			}
		}
	}

	/**
	 * Handle one Repository.
	 *
	 * 1. Clone the repository.
	 *
	 * 2. Get all tags that are not already imported into the model.
	 *
	 * 3. Update local tree to each not-yet imported tag and start the ImportJob.
	 *
	 * @param sessionId session at the service model
	 * @param repoCfg the Repository configuration to handle
	 * @throws RepoRequesterException
	 */
	private void handleRepo(String sessionId, RepoConfig repoCfg) throws RepoRequesterException {
		// Read for every Repository, so a missing property makes each Repository fail separately
		// and be logged.
		File repoParentDir = getRepoParentDir();
		LOG.info(LogCode.REPO_REQUESTER, "Handle Repository Configuration %s", repoCfg);

		// try-with-resources closes the Git repository even when a checkout or import throws.
		try (PlatformGitRepo gitRepo = new PlatformGitRepo(repoCfg)) {
			gitRepo.createAndFetchRepo(repoParentDir);
			List<ImportVersionInfo> commitsToImport = gitRepo.getCommitsToImport();
			LOG.info(LogCode.REPO_REQUESTER, "Found %d new tag(s) in Repository", commitsToImport.size());

			for (ImportVersionInfo version : commitsToImport) {
				LOG.info(LogCode.REPO_REQUESTER, "Update local working copy to %s", version.getTag());
				// Checkouts happen one after another in the same working copy, so each import must
				// finish reading servicesDir before the next checkout.
				File servicesDir = gitRepo.checkoutVersion(version);

				// send one ImportJob for every not imported commit
				ServiceImportInfos svcImportInfos = new ServiceImportInfos();
				svcImportInfos.setLocalPath(servicesDir);
				svcImportInfos.setModelConfigGroup(repoCfg.getMdlConfigGroupName());
				// The tag name becomes the model configuration name.
				svcImportInfos.setModelConfigName(version.getTag());
				svcImportInfos.setPlatformPackageId(repoCfg.getPlatformRootPckgId());
				svcImportInfos.setReaderGroupId(repoCfg.getReaderGrpId());
				svcImportInfos.setBaselineSuffix(repoCfg.getBaselineSuffix());
				// start ImportJob
				this.examModel.runServiceImport(sessionId, svcImportInfos, repoCfg.getRepoConfigPckgId(), version.getCommitRevision().getName());
			}
			// Reached only when every tag was imported; the first exception skips the remaining
			// tags of this Repository.
			LOG.info(LogCode.REPO_REQUESTER, "Finished ServiceImport for %d tag(s) of %s", commitsToImport.size(), repoCfg);
		}
	}

	/**
	 * Extract the base directory for cloned repositories.
	 *
	 * @return the parent directory for cloned repositories
	 */
	private static File getRepoParentDir() throws RepoRequesterException {
		String filePath = System.getProperty(PROPERTY_SERVICEIMPORT_REPO_DIR);
		// Only null is rejected; an empty value still yields a File.
		if (filePath == null) {
			throw new RepoRequesterException(String.format("The directory for local git Repositories is not configured. Please set the Systemproperty %s to a valid path.", PROPERTY_SERVICEIMPORT_REPO_DIR));
		}

		return new File(filePath);
	}
}
