/*
 * Exposes a JMX operation that starts a repository import for one model. Created at deployment as
 * a singleton, it registers itself with the MBean server after construction and unregisters before
 * it is destroyed. run checks the model id, resolves it to a unique model id, and passes that id
 * with the package id to RepoRequestWorker.
 */
package de.vw.exam.server.serviceimport.repo.requester.mxbean;

import com.actimem.jmx.metadata.AnnotatedStandardMXBean;

import de.vw.exam.server.serviceimport.repo.requester.LogCode;
import de.vw.exam.server.serviceimport.repo.requester.RepoRequestWorker;
import de.vw.exam.server.serviceimport.repo.requester.RepoRequesterException;
import de.vw.exam.server.shared.common.AdminBeansUtil;
import de.vw.exam.server.shared.common.MBeanUtil;
import de.vw.exam.server.shared.common.em.EntityManagerFactoryInitializerLocal;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.shared.common.util.StringUtil;

import java.util.Collection;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.management.NotCompliantMBeanException;

@Singleton
@Startup
@LocalBean
public class RepoReqAdmin implements RepoRequesterMXBean {

    private static final ExamLogger LOGGER = ExamLogger.getLogger(RepoReqAdmin.class);
    private static final String MBEAN_NAME = "ServiceImport_RepoRequester";

    /**
     * Used only in log messages.
     */
    private final String name = getClass().getSimpleName();

    @EJB
    private RepoRequestWorker repoRequestWorker;

    @EJB(lookup = "java:global/exam/EntityManagerFactoryInitializerLocal")
    EntityManagerFactoryInitializerLocal emfInitializer;

    /**
     * Registers this EJB as MBean.
     */
    @PostConstruct
    public void registerInJMX() {
        LOGGER.info(LogCode.REPO_REQUESTER, "Registering %s at MBeanServer for JMX access.", name);
        try {
            // A failed registration is only logged, so the bean still starts but offers no JMX
            // operation.
            MBeanUtil.registerMBean(new AnnotatedStandardMXBean(this, RepoRequesterMXBean.class), MBEAN_NAME);
        } catch (NotCompliantMBeanException e) {
            LOGGER.error(LogCode.REPO_REQUESTER, e, "Failed to register %s at MBeanServer for JMX access.", getClass().getSimpleName());
        }
    }

    /**
     * Unregisters this Bean from the MBeanServer
     */
    @PreDestroy
    public void unregisterFromJMX() {
        LOGGER.info(LogCode.REPO_REQUESTER, "Unregistering %s at MBeanServer from JMX access.", name);
        MBeanUtil.unregisterMBean(MBEAN_NAME);
    }

    @Override
    public void run(String modelId, String configPackageRootUuid) {
        try {
            // An empty model id is rejected before any lookup.
            if (StringUtil.isEmpty(modelId)) {
                throw new RepoRequesterException("No Model provided!");
            }

            Collection<String> uniqueModelIds = AdminBeansUtil.getUniqueModelIds(emfInitializer, new String[] { modelId });

            // If the lookup finds no model, run returns without doing anything or reporting it; if
            // several are found, only the first is used.
            if (!uniqueModelIds.isEmpty()) {
                String uniqueModelId = uniqueModelIds.iterator().next();
                repoRequestWorker.run(uniqueModelId, configPackageRootUuid);
            }

        } catch (RuntimeException | RepoRequesterException e) {
            throw MBeanUtil.logAndCreateJMXRuntimeException(LogCode.REPO_REQUESTER, getClass(), e, "Failed to execute operation.");
        }
    }
}
