/*
 * Defines the single JMX operation for this import. The annotations give JMX clients readable
 * parameter names and descriptions for the model id and the root package holding one package per
 * repository.
 */
package de.vw.exam.server.serviceimport.repo.requester.mxbean;

import com.actimem.jmx.metadata.Description;
import com.actimem.jmx.metadata.Name;

import javax.management.MXBean;

@MXBean
@Description("JMX Interface for monitoring EXAM Generator.")
public interface RepoRequesterMXBean {

    @Description("Checks all configured Repositories for new Versions and imports them.")
    public void run(@Name("modelId") @Description("The EXAM Model into which the services are imported.") String modelId,
                    @Name("configPackageRootUuid") @Description("The UUID of the Package which contains another Package for each Repository.") String configPackageRootUuid);

}
