/*
 * Keeps a local JGit clone of one configured branch in step with its remote, lists the tagged
 * commits newer than the last imported one, and writes the configured subfolder of a chosen tagged
 * version into the working tree. createAndFetchRepo must run first, because it opens or clones
 * into the gitRepo field that getCommitsToImport, checkoutVersion and close all use. The usual
 * order is createAndFetchRepo, then getCommitsToImport, then checkoutVersion for each returned
 * entry, then close. JGit failures are rethrown as RepoRequesterException, with the
 * configuration's toString in the message.
 */
package de.vw.exam.server.serviceimport.repo.requester.git;

import de.vw.exam.server.serviceimport.repo.requester.LogCode;
import de.vw.exam.server.serviceimport.repo.requester.RepoRequesterException;
import de.vw.exam.server.serviceimport.repo.requester.models.ImportVersionInfo;
import de.vw.exam.server.serviceimport.repo.requester.models.RepoConfig;
import de.vw.exam.server.shared.common.log.ExamLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CleanCommand;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

public class PlatformGitRepo implements AutoCloseable {

    private static final ExamLogger LOG = ExamLogger.getLogger(PlatformGitRepo.class);
    private static final String SYSTEM_PROPERTY_GIT_USER = "de.vw.exam.server.serviceimport.repo.requester.git.user";
    private static final String SYSTEM_PROPERTY_GIT_PASSWORD = "de.vw.exam.server.serviceimport.repo.requester.git.password";

    /**
     * Supplies the URL, local folder name, branch, last imported commit and subfolder path for
     * every operation.
     */
    private RepoConfig config;
    /**
     * Null until createAndFetchRepo opens or clones the repository, and null again after a
     * successful close.
     */
    private Git gitRepo;

    public PlatformGitRepo(RepoConfig config) {
        this.config = config;
    }

    Git getJGitRepo() {
        return gitRepo;
    }

    public void createAndFetchRepo(File localPath) throws RepoRequesterException {

        // The clone lives in a subfolder named by the configuration, e.g. localPath "/data" and
        // repo dir name "svc" give "/data/svc".
        File repoDir = new File(localPath, config.getRepoDirName());

        boolean localRepoAlreadyExists;
        // Git.open throws an IOException when the folder holds no repository, so that exception is
        // the signal to clone instead.
        try {
            gitRepo = Git.open(repoDir);
            localRepoAlreadyExists = true;

        } catch (IOException e) {
            // IOException indicates that there is no local repository yet.
            localRepoAlreadyExists = false;
        }

        if (!localRepoAlreadyExists) {
            LOG.info(LogCode.REPO_REQUESTER, "No local git repository in %s. Clone it from remote. This may take a while...", repoDir);
            gitRepo = cloneRepository(repoDir);
        } else {
            LOG.info(LogCode.REPO_REQUESTER, "Found local git repository in %s. Fetch new commits...", repoDir);

            try {
                FetchCommand fetchCmd = gitRepo.fetch();
                fetchCmd.setProgressMonitor(new LogProgressMonitor("fetch"));
                fetchCmd.setCredentialsProvider(createCredentialsProvider());
                // For branch "main" the refspec is "refs/heads/main:origin/main", so the fetched
                // commit is stored under the name that the reset below targets.
                fetchCmd.setRefSpecs(new RefSpec(config.getRefHeadBranchName() + ":" + config.getOriginBranchName()));
                fetchCmd.call();
            } catch (GitAPIException e) {
                throw createFailException("Failed to fetch Repository", e);
            }
        }

        try {
            // Both the clone path and the fetch path end here, so the current branch is then set
            // to the commit named by getOriginBranchName.
            gitRepo.reset().setRef(config.getOriginBranchName()).call();
        } catch (GitAPIException e) {
            throw createFailException("Could not Reset local clone to " + config.getOriginBranchName(), e);
        }
    }

    private Git cloneRepository(File repoDir) throws RepoRequesterException {
        String repoUrl = config.getRepoUrl();

        CloneCommand cloneCmd = Git.cloneRepository();
        cloneCmd.setURI(repoUrl);
        cloneCmd.setCredentialsProvider(createCredentialsProvider());
        // Clone writes no files; checkoutVersion later fills in only the configured subfolder.
        cloneCmd.setNoCheckout(true);
        // Only the configured branch is cloned, not every remote branch.
        cloneCmd.setBranchesToClone(Collections.singleton(config.getRefHeadBranchName()));
        cloneCmd.setDirectory(repoDir);
        cloneCmd.setProgressMonitor(new LogProgressMonitor("clone"));

        try {
            return cloneCmd.call();
        } catch (GitAPIException e) {
            throw createFailException("Failed to Clone Repository", e);
        }
    }

    /**
     * Reads the user and password from two JVM system properties; if either is missing it returns
     * null, so the command gets no explicit credentials.
     */
    private static CredentialsProvider createCredentialsProvider() {
        String user = System.getProperty(SYSTEM_PROPERTY_GIT_USER);
        String password = System.getProperty(SYSTEM_PROPERTY_GIT_PASSWORD);
        if (user != null && password != null) {
            return new UsernamePasswordCredentialsProvider(user, password);
        }
        return null;
    }

    /**
     * Walks the log from HEAD and keeps only commits that carry a tag, returning them oldest first
     * with the short tag name. When lastCommitId is set, that commit and everything reachable from
     * it are left out, so only newer commits are seen; when it is null, the whole history from
     * HEAD is walked.
     */
    public List<ImportVersionInfo> getCommitsToImport() throws RepoRequesterException {

        List<ImportVersionInfo> result = new ArrayList<>();

        try {
            LogCommand logCmd = gitRepo.log();
            ObjectId head = gitRepo.getRepository().resolve("HEAD");
            if (config.getLastCommitId() != null) {
                // ObjectId.fromString needs a full 40-digit hex id; a malformed value throws, and
                // the catch below wraps it.
                logCmd.addRange(ObjectId.fromString(config.getLastCommitId()), head);
            }
            Iterable<RevCommit> newLogEntries = logCmd.call();

            // Keying tags by commit id lets each log entry be matched with one map lookup.
            Map<ObjectId, Ref> tagMap = getTags();

            for (RevCommit commit : newLogEntries) {
                if (tagMap.containsKey(commit.getId())) {
                    ImportVersionInfo verInfo = new ImportVersionInfo();

                    verInfo.setCommitRevision(commit);
                    verInfo.setTag(null);

                    Ref ref = tagMap.get(commit.getId());

                    // extract tag name
                    String tagNameFullname = ref.getName(); // refs/tags/tagname
                    // Keeps all text after "refs/tags/", so "refs/tags/a/b" yields "a/b".
                    String tagName = tagNameFullname.substring(Constants.R_TAGS.length());
                    verInfo.setTag(tagName);

                    // The log yields newer commits first, so inserting at index 0 reverses the
                    // order: tagged commits A (older) and B (newer) give the list [A, B].
                    result.add(0, verInfo);
                }
            }

            return result;

        } catch (Exception e) {
            throw createFailException("Failed to get Tags", e);
        }
    }

    /**
     * Maps each tag's target commit id to its ref. An annotated tag points at a tag object, so its
     * peeled id is used; a lightweight tag has no peeled id and uses its own object id. When two
     * tags name the same commit, the one put last replaces the other.
     */
    private Map<ObjectId, Ref> getTags() throws GitAPIException, IOException {
        List<Ref> tagList = gitRepo.tagList().call();

        Map<ObjectId, Ref> tagMap = new HashMap<>();

        for (Ref ref : tagList) {

            ObjectId commitId;
            // A loose ref is listed unpeeled, so it is peeled here.
            ref = gitRepo.getRepository().getRefDatabase().peel(ref);

            if (ref.getPeeledObjectId() != null) {
                commitId = ref.getPeeledObjectId();
            } else {
                commitId = ref.getObjectId();
            }

            tagMap.put(commitId, ref);
        }
        return tagMap;
    }

    /**
     * Runs three steps in order: reset to the tag, restore the configured subfolder's files from
     * the version's commit, then delete untracked files and folders so leftovers are removed.
     * Returns the subfolder's path inside the working tree. It needs createAndFetchRepo to have
     * run and needs both the tag and the commit set on the version.
     */
    public File checkoutVersion(ImportVersionInfo version) throws RepoRequesterException {

        ResetCommand resetCmd = gitRepo.reset();
        resetCmd.setRef(version.getTag());
        try {
            resetCmd.call();
        } catch (GitAPIException e) {
            throw createFailException("Failed to Reset Working Copy for " + version.getTag(), e);
        }

        CheckoutCommand checkoutCmd = gitRepo.checkout();
        checkoutCmd.addPath(config.getRepoRelPath());
        // The files come from this commit even though the reset used the tag name; for entries
        // built by getCommitsToImport, both name the same commit.
        checkoutCmd.setStartPoint(version.getCommitRevision());
        checkoutCmd.setProgressMonitor(new LogProgressMonitor("checkout"));

        try {
            checkoutCmd.call();
        } catch (GitAPIException e) {
            throw createFailException("Failed to Checkout Working Copy for " + version.getTag(), e);
        }

        CleanCommand cleanCmd = gitRepo.clean();
        cleanCmd.setCleanDirectories(true);

        try {
            cleanCmd.call();
        } catch (NoWorkTreeException | GitAPIException e) {
            throw createFailException("Failed to Clean Working Copy for " + version.getTag(), e);
        }

        return new File(gitRepo.getRepository().getWorkTree(), config.getRepoRelPath());
    }

    @Override
    public void close() throws RepoRequesterException {
        if (gitRepo != null) {
            try {
                gitRepo.close();
            } catch (Exception e) {
                throw createFailException("Failed to close Repository", e);
            }
            gitRepo = null;
        }
    }

    /**
     * Builds the message "msg; RepoConfig: <config>", writes "<empty>" when there is no
     * configuration, and keeps the cause.
     */
    private RepoRequesterException createFailException(String msg, Exception e) {
        StringBuilder message = new StringBuilder();
        message.append(msg);
        message.append("; RepoConfig: ");
        if (config != null) {
            message.append(config.toString());
        } else {
            message.append("<empty>");
        }
        return new RepoRequesterException(message.toString(), e);
    }
}
