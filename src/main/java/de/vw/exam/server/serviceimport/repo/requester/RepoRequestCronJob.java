package de.vw.exam.server.serviceimport.repo.requester;

import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.PROPERTY_SERVICEIMPORT_CONFIGPACKAGE_UUID;
import static de.vw.exam.server.serviceimport.repo.requester.RepRequesterConstants.PROPERTY_SERVICEIMPORT_MODELNAME;

import de.vw.exam.server.bo.modelling.modelapi.api.BaseCronJob;
import de.vw.exam.server.shared.common.em.EntityManagerFactoryInitializerLocal;
import de.vw.exam.server.shared.common.log.ExamLogger;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Cron job for Repository request of modeled service specifications. This
 * Singleton EJB triggers the {@link RepoRequestWorker} at configured time(s).
 *
 */
@Singleton
@Startup
@LocalBean
public class RepoRequestCronJob extends BaseCronJob {
	// #########################################
	// # Constants and member variables        #
	// #########################################

	private static final String PROPERTY_PREFIX = "de.vw.exam.server.serviceimport.repo.requester";

	/**
	 * Log messages from this job use the REPO_REQUESTER code.
	 */
	private static final ExamLogger LOG = ExamLogger.getLogger(RepoRequestCronJob.class);

	/**
	 * Keys are relative to PROPERTY_PREFIX; a key that is absent yields null from
	 * getSchedulingPropertyDefault.
	 */
	private static final Map<String, String> DEFAULT_VALUES = new HashMap<>();

	static {
		// register default values
		DEFAULT_VALUES.put(".schedule.hour", "23");
		// By default the job fires at hour 23 on weekdays, on any day of the month.
		DEFAULT_VALUES.put(".schedule.dayOfWeek", "Mon-Fri");
		DEFAULT_VALUES.put(".schedule.dayOfMonth", "*");
	}

	// #########################################
	// # EJB References                        #
	// #########################################

	@EJB
	private RepoRequestWorker repoRequestWorker;

	@EJB(lookup = "java:global/exam/EntityManagerFactoryInitializerLocal")
	private EntityManagerFactoryInitializerLocal entityMgrFactoryInit;

	@Resource
	private SessionContext sc;

	// #########################################
	// # Constructor                           #
	// #########################################

	public RepoRequestCronJob() {
		// Passes the log code the base job uses for its own messages.
		super(LogCode.REPO_REQUESTER);
	}

	// #########################################
	// # Public API (EJB and proxy services)   #
	// #########################################

	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@PostConstruct
	public void init() {
		// Schedules the timer from properties under PROPERTY_PREFIX, falling back to
		// DEFAULT_VALUES.
		super.initTimer(sc, PROPERTY_PREFIX);
	}

	/**
	 * Triggered by the javax.ejb.Timer specified in @PostConstruct this method
	 * runs the {@link RepoRequestWorker} if the model and the configuration
	 * package are configured.
	 *
	 * @param timer the Timer that invoke this method
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@Timeout
	public void timout(Timer timer) {
		// check if system is configured to do anything
		String modelName = System.getProperty(PROPERTY_SERVICEIMPORT_MODELNAME);
		// A model name that is unset or empty skips the run, so the timer keeps firing without
		// doing anything until it is configured.
		if (modelName == null || modelName.isEmpty()) {
			LOG.info(LogCode.REPO_REQUESTER, "The Model where the Repository Requester should import the services into is not configured (%s). Skip importing anything.", PROPERTY_SERVICEIMPORT_MODELNAME);
			return;
		}

		String configPckgUuid = System.getProperty(PROPERTY_SERVICEIMPORT_CONFIGPACKAGE_UUID);
		if (configPckgUuid == null || configPckgUuid.isEmpty()) {
			LOG.info(LogCode.REPO_REQUESTER, "The package where the Repository Configuration is stored in the model is not configured (%s). Skip importing anything.", PROPERTY_SERVICEIMPORT_CONFIGPACKAGE_UUID);
			return;
		}

		// now handle Repositories for modeled service specifications
		try {
			// Throws RepoRequesterException when a previous run is still active; that exception is
			// only logged here, so the overlapping tick is simply dropped.
			this.repoRequestWorker.run(modelName, configPckgUuid);
		} catch (RuntimeException | RepoRequesterException e) {
			// Catching RuntimeException as well keeps a failed run from escaping the timeout
			// method.
			LOG.error(LogCode.REPO_REQUESTER, e, "RepoRequester Cron Job failed!");
		}
	}

	@Override
	public String getSchedulingPropertyDefault(String property) {
		return DEFAULT_VALUES.get(property);
	}

}
