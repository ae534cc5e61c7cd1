package de.vw.exam.server.serviceimport.repo.requester;

/**
 * Keys of system properties read at run time, and UUIDs that identify model elements; the UUIDs
 * must match those stored in the model.
 */
public interface RepRequesterConstants {
	/** system property to configure the base directory for local copies of repositories. */
	final static String PROPERTY_SERVICEIMPORT_REPO_DIR = "de.vw.exam.server.serviceimport.repo.requester.path";
	/** system property to configure the model that should be used for service import. */
	final static String PROPERTY_SERVICEIMPORT_MODELNAME = "de.vw.exam.server.serviceimport.repo.requester.model";
	/** system property to configure the package where the repo requester configuration is stored in the model (uuid). */
	final static String PROPERTY_SERVICEIMPORT_CONFIGPACKAGE_UUID = "de.vw.exam.server.serviceimport.repo.requester.cfgPckUuid";

	/** stereotype uuid of Repository configurations */
	final static String REPO_CONFIG_STEREO_UUID = "7a9dcadb-44e8-4d2b-bbab-0212c3dde3c4";

	// #########################################
	// # Tag definition UUIDs:					#
	// #########################################
	final static String BASELINE_SUFFIX_TAGDEF_UUID = "04d8b8ae-37e2-40d5-bc67-06e2a528d65e";
	/**
	 * Tag definitions read from each Repository configuration element that carries the stereotype
	 * above.
	 */
	final static String LAST_COMMIT_ID_TAGDEF_UUID = "0cbb1629-4b02-4907-939e-bb814c06f2cd";
	final static String MDL_CFG_GROUP_NAME_TAGDEF_UUID = "f592b17e-0843-4878-a8d6-267e92dac3e4";
	final static String PLATFORM_PCKG_TAGDEF_UUID = "a614c13f-3045-4d1a-9d8a-95b3ea1078a2";
	final static String READER_GROUP_TAGDEF_UUID = "39de1a5d-89ba-465b-8208-69478e022c25";
	final static String REPO_BRANCH_NAME_TAGDEF_UUID = "4f21fb11-dbeb-40e0-aeae-fcec99e4b7a2";
	final static String REPO_DIR_NAME_TAGDEF_UUID = "91b60eb5-73a2-4285-aabd-efc159bec37b";
	final static String REPO_REL_PATH_TAGDEF_UUID = "f3b099d9-f4de-415f-a51d-393f04c09c83";
	final static String REPO_URL_TAGDEF_UUID = "55c478fb-c8f7-4e40-bddb-0d8c6dcbc713";
}
