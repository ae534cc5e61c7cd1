package de.vw.exam.server.serviceimport.repo.requester;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.hamcrest.CoreMatchers.endsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertThrows;

import de.vw.exam.server.bo.modelling.modelapi.api.ServiceImportAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.ModelAPILocal;
import de.vw.exam.server.data.design.so.tag.TagStereotypeAssignmentSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.data.design.util.SOUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.embeddable.EJBContainer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import org.eclipse.jgit.api.Git;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the module as its container joins it: OpenEJB embedded with this module and the stand-in
 * module exam, on the sample model with configurations added here, and git repositories made here,
 * each with v1, an untagged commit and v2.
 */
public class RepoRequesterTest {
	/**
	 * Prefix of the system properties the cron job reads, such as PREFIX + ".model", PREFIX +
	 * ".cfgPckUuid" and PREFIX + ".schedule.year".
	 */
	private static final String PREFIX = "de.vw.exam.server.serviceimport.repo.requester";

	/**
	 * Static, so one folder holds the repositories, the model file and the clones for the whole
	 * class.
	 */
	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();

	private static EJBContainer container;
	/**
	 * Kept so that the first test can add commits and tags to this repository after the container
	 * has started.
	 */
	private static Git jmxRepo;

	@EJB
	private RepoRequestCronJob cronJob;

	@EJB
	private ModelAPILocal modelAPI;

	@BeforeClass
	public static void startContainer() throws Exception {
		// jmx gets its own repository because the first test adds commits to it; shared serves the
		// timer and good configurations, which are never changed.
		jmxRepo = createRepo("jmx");
		createRepo("shared");
		// badUrl points to a folder that is never created, so its clone fails, and noUrl gets no
		// repoUrl line. faultRoot's own lines are written twice with equal values, so the
		// properties keep one copy. hiddenRoot has visible=false, so its version is hidden.
		String model = new String(Files.readAllBytes(Paths.get("stubs/sample-model.properties")), UTF_8) + config("jmxRoot", "jmx", "jmx")
				+ config("timerRoot", "timer", "shared") + config("faultRoot", "badUrl", "missing") + config("faultRoot", "good", "shared")
				+ config("faultRoot", "noUrl", null) + "element.hiddenRoot.uuid=hiddenRoot\nelement.hiddenRoot.kind=PACKAGE\nelement.hiddenRoot.visible=false\n";
		File modelFile = TMP.newFile("model.properties");
		Files.write(modelFile.toPath(), model.getBytes(UTF_8));
		System.setProperty(ModelAPILocal.PROPERTY_MODEL_FILE, modelFile.getPath());
		// A configuration's clone goes into a subfolder named by its repoDirName; for jmx that is
		// clones/jmx, which the first test fetches into directly.
		System.setProperty(RepRequesterConstants.PROPERTY_SERVICEIMPORT_REPO_DIR, TMP.newFolder("clones").getPath());
		// keeps the default schedule from firing during the tests
		System.setProperty(PREFIX + ".schedule.year", "2100");
		// Must come last: ModelAPILocal reads the model file named by the property when it starts,
		// so the properties have to be set first.
		container = EJBContainer.createEJBContainer();
	}

	@AfterClass
	public static void closeContainer() {
		container.close();
	}

	@Before
	public void inject() throws Exception {
		// JUnit makes a new instance for each test, so the @EJB fields of each instance are
		// injected here by binding it under "inject".
		container.getContext().bind("inject", this);
	}

	@Test
	public void runOverJmxImportsNewTagsOldestFirstAndStoresTheLastCommit() throws Exception {
		// The first run imports v1 before v2. v2's list has no a.yaml, because it was removed, and
		// it has draft.yaml from the untagged commit in between.
		run("ServiceModel", "jmxRoot");
		assertEquals(asList("jmx/v1 [a.yaml]", "jmx/v2 [b.yaml, draft.yaml]"), imports("jmx"));
		// The annotated tag is peeled with ^{commit} because the stored value is compared with the
		// commit id, not with the id of the tag object.
		assertEquals(jmxRepo.getRepository().resolve("v2^{commit}").getName(), lastCommitId("jmx"));

		commit(jmxRepo, "specs/c.yaml", "rel/v3");
		run("ServiceModel", "jmxRoot");
		// v1 and v2 still appear only once, so the second run imported only the new tag rel/v3;
		// the slash in the tag name is kept in the line.
		assertEquals(asList("jmx/v1 [a.yaml]", "jmx/v2 [b.yaml, draft.yaml]", "jmx/rel/v3 [b.yaml, c.yaml, draft.yaml]"), imports("jmx"));
		assertEquals(jmxRepo.getRepository().resolve("rel/v3^{commit}").getName(), lastCommitId("jmx"));

		// git fetches v4 into the clone first, as a loose ref that JGit lists unpeeled
		commit(jmxRepo, "specs/d.yaml", "v4");
		// Needs a git executable on the path; the exit code 0 is asserted so that a failed fetch
		// stops the test here.
		assertEquals(0, new ProcessBuilder("git", "fetch", "-q", "--tags").directory(new File(TMP.getRoot(), "clones/jmx")).inheritIO().start().waitFor());
		run("ServiceModel", "jmxRoot");
		assertEquals(asList("jmx/v1 [a.yaml]", "jmx/v2 [b.yaml, draft.yaml]", "jmx/rel/v3 [b.yaml, c.yaml, draft.yaml]", "jmx/v4 [b.yaml, c.yaml, d.yaml, draft.yaml]"),
				imports("jmx"));
	}

	@Test
	public void timeoutImportsOnlyWhenModelAndConfigPackageAreSet() {
		// Model unset with a root set, then model set with an empty root: the assertion after the
		// second call shows that neither call imported anything. A null Timer is passed.
		System.setProperty(PREFIX + ".cfgPckUuid", "timerRoot");
		cronJob.timout(null);
		System.setProperty(PREFIX + ".model", "ServiceModel");
		System.setProperty(PREFIX + ".cfgPckUuid", "");
		cronJob.timout(null);
		assertEquals(emptyList(), imports("timer"));

		System.setProperty(PREFIX + ".cfgPckUuid", "timerRoot");
		// The finally block clears both properties even if timout throws, so they are not left set
		// for the other tests.
		try {
			cronJob.timout(null);
		} finally {
			System.clearProperty(PREFIX + ".model");
			System.clearProperty(PREFIX + ".cfgPckUuid");
		}
		assertEquals(asList("timer/v1 [a.yaml]", "timer/v2 [b.yaml, draft.yaml]"), imports("timer"));
	}

	@Test
	public void runRefusesAnEmptyModelAndAMissingOrHiddenConfigurationRoot() {
		// Only the end of each message is checked, so any prefix the requester puts in front of it
		// is accepted.
		assertRunFails("", "jmxRoot", "No Model provided!");
		assertRunFails("ServiceModel", "noSuchRoot", "Could not find the Configuration Root Package with UUID noSuchRoot");
		assertRunFails("ServiceModel", "hiddenRoot", "The Configuration Root Package with UUID hiddenRoot exists, but is not visible");
	}

	@Test
	public void configurationWithoutRequiredTagAndRepositoryThatCannotBeClonedFailAlone() throws Exception {
		// badUrl comes first, noUrl lacks its Repo URL tag
		run("ServiceModel", "faultRoot");
		// run would throw if either faulty configuration stopped it; instead, good is still
		// imported in full.
		assertEquals(asList("good/v1 [a.yaml]", "good/v2 [b.yaml, draft.yaml]"), imports("good"));
	}

	private static void run(String modelId, String configPackageRootUuid) throws Exception {
		// The signature has to be given as class names so that the MBean server can choose the
		// operation; the object name has to match the name the bean was registered under.
		ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("de.vw.exam:name=ServiceImport_RepoRequester"), "run",
				new Object[] { modelId, configPackageRootUuid }, new String[] { String.class.getName(), String.class.getName() });
	}

	private static void assertRunFails(String modelId, String configPackageRootUuid, String message) {
		// A runtime exception thrown by an MBean operation reaches the caller wrapped in
		// RuntimeMBeanException, so the message is read from its target exception.
		RuntimeMBeanException e = assertThrows(RuntimeMBeanException.class, () -> run(modelId, configPackageRootUuid));
		assertThat(e.getTargetException().getMessage(), endsWith(message));
	}

	private static List<String> imports(String group) {
		// Streaming over a Collections.synchronizedList needs a lock on the list itself, or an
		// import running at the same time could break the iteration.
		synchronized (ServiceImportAPILocal.IMPORTED) {
			// The slash keeps one group from matching another whose name it begins, so "jmx" picks
			// only lines such as "jmx/v1 [a.yaml]".
			return ServiceImportAPILocal.IMPORTED.stream().filter(line -> line.startsWith(group + "/")).collect(Collectors.toList());
		}
	}

	private String lastCommitId(String configUuid) {
		// The configuration's UUID is its key, such as "jmx". Its visible version gives the tag
		// assignments, from which the assignment of the repository configuration stereotype is
		// picked.
		TagStereotypeAssignmentSO assign = SOUtil.getAssign(SOGetterSetter.getTagAssignmentsSO(null, modelAPI.getElementById(modelAPI.findElementIdByUUID(configUuid)).getVersion()),
				IdUtil.asXML(modelAPI.findElementIdByUUID(RepRequesterConstants.REPO_CONFIG_STEREO_UUID)));
		return SOUtil.getTagValue(assign, IdUtil.asXML(modelAPI.findElementIdByUUID(RepRequesterConstants.LAST_COMMIT_ID_TAGDEF_UUID))).getValue();
	}

	/** A configuration package below root, named by key, for the repository repo (none: no Repo URL tag). */
	private static String config(String root, String key, String repo) {
		// repositoryConfiguration and each tag name after it are keys that ModelAPILocal looks up
		// as elements, so the sample model has to define them.
		String tag = "element." + key + ".tag.repositoryConfiguration.";
		// For config("jmxRoot", "jmx", "jmx") this gives jmxRoot and jmx as packages, with jmx
		// under jmxRoot, and jmx's tags: repoUrl set to the folder TMP/jmx, branch main, path
		// specs, and both the folder name and the group name set to jmx.
		return "element." + root + ".uuid=" + root + "\nelement." + root + ".kind=PACKAGE\nelement." + key + ".uuid=" + key + "\nelement." + key + ".kind=PACKAGE\nelement."
				+ key + ".parent=" + root + "\n" + (repo == null ? "" : tag + "repoUrl=" + new File(TMP.getRoot(), repo).getPath() + "\n") + tag + "repoBranchName=main\n" + tag
				+ "repoRelPath=specs\n" + tag + "repoDirName=" + key + "\n" + tag + "modelConfigGroupName=" + key + "\n" + tag
				+ "platformPackage=[[5b0c2b6e-1f4e-4a39-9d5c-6f1f0d6c2a10]]\n";
	}

	private static Git createRepo(String name) throws Exception {
		// The initial branch main matches repoBranchName=main in every configuration.
		Git git = Git.init().setDirectory(new File(TMP.getRoot(), name)).setInitialBranch("main").call();
		commit(git, "specs/a.yaml", "v1");
		// An untagged commit between the tags: its draft.yaml shows up in v2 and in every later
		// import.
		commit(git, "specs/draft.yaml", null);
		// rm stages the removal of a.yaml, so the commit for v2 records it and v2's tree holds
		// only b.yaml and draft.yaml.
		git.rm().addFilepattern("specs/a.yaml").call();
		commit(git, "specs/b.yaml", "v2");
		return git;
	}

	/** Commits a new file; tags the commit with an annotated tag, unless tag is null. */
	private static void commit(Git git, String path, String tag) throws Exception {
		File file = new File(git.getRepository().getWorkTree(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), path.getBytes(UTF_8));
		// Stages every new file below the work tree, here only the file just written.
		git.add().addFilepattern(".").call();
		git.commit().setMessage(path).call();
		if (tag != null) {
			git.tag().setName(tag).setMessage(tag).call();
		}
	}
}
